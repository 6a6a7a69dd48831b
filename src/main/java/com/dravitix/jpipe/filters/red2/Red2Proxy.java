/*
 * Loads and saves the second record-editing filter's configuration as XML and creates its filter.
 * load compiles each script text with Rhino into a new Red2Config and swaps it in only after every
 * node has been read. save writes that config back in the same element layout that load reads.
 * getFilter builds a single Red2 lazily, and setConfig pushes later configs into it.
 */
package com.dravitix.jpipe.filters.red2;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.xml.XLookup;

import javax.xml.transform.TransformerException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Proxy class for the second version of the pattern matching filter.
 */
public class Red2Proxy extends FilterProxy {

	protected Red2Proxy() {}

	/**
	 * If the filter already exists, it is given the new config too, so the proxy and the filter
	 * hold the same one.
	 */
	public void setConfig( FilterConfig config ) {
		super.setConfig(config);
		if (filter!=null) {
			((Red2)filter).setConfig((Red2Config)config);
		}
	}

	public Filter getFilter() throws FilterInitException {
		if (filter!=null) {
			return filter; 
		}
		// Created once with the current config; later calls return this same instance.
		return filter = new Red2((Red2Config)config);
	}

	public void load( XLookup lookup ) throws FilterInitException {

		// Each Context.enter is matched by Context.exit in the finally block, which runs even when
		// a lookup or a compile fails.
		Context ctx = Context.enter();
		
		try {
			ctx.initStandardObjects();
			// Assigned to config only at the end, so a failure part way through leaves the
			// previous config in place.
			Red2Config red2Config = new Red2Config(getId());

			// Get the action nodes.
			NodeList nlist = lookup.selectNodeList("action");
			int size=nlist.getLength();
			// Counts only untyped action nodes, to number their script names; for example, a BEGIN
			// node followed by two untyped nodes yields <pattern#1> and <pattern#2>.
			int pair=0;
			for (int i=0; i<size; i++) {
				Node curr=nlist.item(i);
				Node node=lookup.selectSingleNode(curr,"@type");
				String s;
				// A missing type attribute marks a pattern/action pair; type values other than
				// BEGIN or END, compared without regard to case, are skipped.
				if (node==null || (s=node.getNodeValue())==null) {
					// No type attribute: this must be a regular pattern/action pair.
					pair++;
					Node stmtNode=lookup.selectSingleNode(curr,"statement/text()");
					// An absent statement compiles as an empty script rather than dropping the
					// action.
					String stmt="";
					if (stmtNode!=null) {
						stmt=stmtNode.getNodeValue();
					}
					
					Node patternNode = lookup.selectSingleNode(curr,"pattern/text()");
					String pattern;
					if (patternNode!=null && (pattern=patternNode.getNodeValue())!=null) {
							red2Config.addAction(
									ctx.compileString(pattern, "<pattern#"+pair+">", 0, null),
									ctx.compileString(stmt, "<action#"+pair+">", 0, null) );
					} else {
						// No pattern given, add the action alone.
						red2Config.addAction(
								ctx.compileString(stmt, "<action#"+pair+">", 0, null) );
					}
					
				} else if (s.equalsIgnoreCase("BEGIN")) {
					Node stmtNode=lookup.selectSingleNode(curr,"statement/text()");
					String stmt;
					// If several BEGIN nodes have text, the last one wins; the same holds for END.
					if (stmtNode!=null && (stmt=stmtNode.getNodeValue())!=null) {
						// Add the begin statement.
						red2Config.setBeginStatement(ctx.compileString(stmt, "<BEGIN>", 0, null));
					}
				} else if (s.equalsIgnoreCase("END")) {
					Node stmtNode=lookup.selectSingleNode(curr,"statement/text()");
					String stmt;
					if (stmtNode!=null && (stmt=stmtNode.getNodeValue())!=null) {
						// Add the end statement.
						red2Config.setEndStatement(ctx.compileString(stmt, "<END>", 0, null));
					}
				} 				
			}

			// get the eof statement
			Node node=lookup.selectSingleNode("eof-stmt/statement/text()");
			String stmt=null;
			if (node!=null && (stmt=node.getNodeValue())!=null) {
				// Set the EOF statement.
				red2Config.setEOFStatement(ctx.compileString(stmt, "<EOF>", 0, null));
			} else {
				red2Config.setEOFStatement(null);
			}

			// get the default statement
			Node defaultNode=lookup.selectSingleNode("default-stmt/statement/text()");
			String defaultStmtText="print(input);"; 
			// The default script is set only for a present, non-empty text node; otherwise the new
			// config's default script stays null.
			if (defaultNode!=null && (defaultStmtText=defaultNode.getNodeValue())!=null && defaultStmtText.length()>0) {
				// Set the default statement.
				red2Config.setDefaultStatement(ctx.compileString(defaultStmtText, "<DEFAULT>", 0, null));
			}
			

			// Set config and clear configuration changed flag.
			config=red2Config;
			// Cleared on both the proxy and the config, because each setter above marked the new
			// config as changed.
			dirty=false;
			config.setDirty(false);

		} catch (TransformerException ex) {
			// XPath lookup errors are wrapped; Rhino compile errors are not caught here and pass
			// to the caller.
			throw new FilterInitException(ex);
		} finally {
			Context.exit();
		}
	}

	public boolean isSource() {
		return false;
	}
	
	public boolean isSink() {
		return false;
	}
	
	/**
	 * Writes BEGIN and END as typed action elements, then each pair in index order, then eof-stmt
	 * and default-stmt; each script's text is regenerated from the compiled script with an indent
	 * of 2.
	 */
	public void save( Element parent ) throws FilterSaveException {
		Document doc=parent.getOwnerDocument();
		Context ctx=Context.enter();
		try {
			ctx.initStandardObjects();
			Red2Config red2Config=(Red2Config)config;
			Script script;
			if ((script=red2Config.getBeginStatement())!=null) {
				Element action=doc.createElement("action");
				action.setAttribute("type", "BEGIN");
				Element stmt=doc.createElement("statement");
				stmt.appendChild(doc.createTextNode(ctx.decompileScript(script,2)));
				action.appendChild(stmt);
				parent.appendChild(action);
			}
			if ((script=red2Config.getEndStatement())!=null) {
				Element action=doc.createElement("action");
				action.setAttribute("type", "END");
				Element stmt=doc.createElement("statement");
				stmt.appendChild(doc.createTextNode(ctx.decompileScript(script,2)));
				action.appendChild(stmt);
				parent.appendChild(action);
			}
			int size=red2Config.length();
			for (int i=0; i<size; i++) {
				Element action=doc.createElement("action");
				// The pattern element is left out for actions that have none, which load reads
				// back as an action alone.
				if ((script=red2Config.getPattern(i))!=null) {
					Element pattern=doc.createElement("pattern");
					pattern.appendChild(doc.createTextNode(ctx.decompileScript(script,2)));
					action.appendChild(pattern);
				}
				if ((script=red2Config.getAction(i))!=null) {
					Element stmt=doc.createElement("statement");
					stmt.appendChild(doc.createTextNode(ctx.decompileScript(script,2)));
					action.appendChild(stmt);					
				}
				parent.appendChild(action);
			}
			if ((script=red2Config.getEOFStatement())!=null) {
				Element eofStmt=doc.createElement("eof-stmt");
				Element stmt=doc.createElement("statement");
				stmt.appendChild(doc.createTextNode(ctx.decompileScript(script,2)));
				eofStmt.appendChild(stmt);
				parent.appendChild(eofStmt);
			}
			// Save the default statement.
			if ((script=red2Config.getDefaultStatement())!=null) {
				Element defStmt=doc.createElement("default-stmt");
				Element stmt=doc.createElement("statement");
				stmt.appendChild(doc.createTextNode(ctx.decompileScript(script,2)));
				defStmt.appendChild(stmt);
				parent.appendChild(defStmt);
			}
			
			// Clear saved config flag.
			dirty=false;
			config.setDirty(false);
			
		} finally {
			Context.exit();
		}
	}

}
