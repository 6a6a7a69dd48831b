/*
 * Connects the file finder to its XML description: load builds a FindFileConfig from the options,
 * begin-stmt, end-stmt, pattern and start-dir nodes and compiles each script with Rhino, while
 * save writes the same structure back. getFilter creates the FindFile lazily from the current
 * config, and setConfig passes a new config to a filter that already exists so both stay in step.
 * load and save each enter a Rhino Context and exit it in finally.
 */
package com.dravitix.jpipe.filters.ffind;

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
 * Proxy for file finder filter.
 * 
 * 
 */
public class FindFileProxy extends FilterProxy {
	
	protected FindFileProxy() {
	}
	
	public void setConfig(final FilterConfig config) {
		super.setConfig(config);
		if (filter != null) {
			((FindFile) filter).setConfig((FindFileConfig) config);
		}
	}
	
	/**
	 * Get the wrapped filter, if one has been set, otherwise, create one from
	 * current configuration parameters.
	 * 
	 * @return The wrapped filter instance.
	 * @throws FilterInitException
	 */
	public Filter getFilter() throws FilterInitException {
		// Once created, the same filter is returned on every call; later config changes reach it
		// only through setConfig.
		if (filter != null) {
			return filter;
		} else {
			return (filter = new FindFile((FindFileConfig) config));
		}
	}
	
	public void load(final XLookup lookup) throws FilterInitException {
		// compileString needs a Context entered on this thread; the finally block pairs it with
		// exit even when load throws.
		final Context ctx = Context.enter();
		try {
			ctx.initStandardObjects();
			final FindFileConfig fsConfig = new FindFileConfig(getId());
			
			// establish depth first flag <+>
			Node node;
			String value;
			// new Boolean(value) is true only for "true" in any case, so "yes" or "1" give false;
			// a missing or empty attribute gives true.
			if (((node = lookup.selectSingleNode("options/@depth-first")) != null) && (value = node.getNodeValue()) != null && value.length() > 0) {
				fsConfig.setDepthFirst(new Boolean(value).booleanValue());
			} else {
				fsConfig.setDepthFirst(true);
			}
			// </+>
			
			// establish max depth (values <= 0 mean no limit) <+>
			if (((node = lookup.selectSingleNode("options/@max-depth")) != null) && (value = node.getNodeValue()) != null && value.length() > 0) {
				// When the attribute is absent the config keeps its default of -1, which FindFile
				// treats as no limit.
				fsConfig.setMaxDepth(Integer.parseInt(value));
			}
			// </+>
			
			// compile scripts <+>
			String stmt;
			if (((node = lookup.selectSingleNode("begin-stmt/text()")) != null) && ((stmt = node.getNodeValue()) != null) && (stmt.length() > 0)) {
				// The names <BEGIN>, <END> and <PATTERN> label each script in Rhino error
				// messages, with lines counted from 0.
				fsConfig.setBeginStatement(ctx.compileString(stmt, "<BEGIN>", 0, null));
			}
			if (((node = lookup.selectSingleNode("end-stmt/text()")) != null) && ((stmt = node.getNodeValue()) != null) && (stmt.length() > 0)) {
				fsConfig.setEndStatement(ctx.compileString(stmt, "<END>", 0, null));
			}
			if (((node = lookup.selectSingleNode("pattern/text()")) != null) && ((stmt = node.getNodeValue()) != null) && (stmt.length() > 0)) {
				fsConfig.setPattern(ctx.compileString(stmt, "<PATTERN>", 0, null));
			} else {
				// The pattern is the one required script; without it load fails.
				throw new FilterInitException(Messages.getString("patternRequired"));
			}
			// </+>
			
			// add start directories <+>
			final NodeList nlist = lookup.selectNodeList("start-dir/@dir");
			for (int i = 0, size = nlist.getLength(); i < size; i++) {
				// Entries with a null value are skipped; an empty string is still added.
				if (((node = nlist.item(i)) != null) && (value = node.getNodeValue()) != null) {
					fsConfig.addStartDir(value);
				}
			}
			// </+>
			
			this.config = fsConfig;
			// The config is assigned only after every element has been read, so a failed load
			// keeps the previous config; the setters marked it dirty, and both flags are cleared
			// because it matches the XML.
			dirty = false;
			config.setDirty(false);
			
		} catch (TransformerException ex) {
			// XPath failures from the lookup are wrapped as an init failure.
			throw new FilterInitException(ex);
		} finally {
			Context.exit();
		}
	}
	
	/**
	 * @return true always - a file finder is a source
	 */
	public boolean isSource() {
		return true;
	}
	
	/**
	 * @return false always - a file finder is not a sink
	 */
	public boolean isSink() {
		return false;
	}
	
	public void save(final Element parent) throws FilterSaveException {
		final Document doc = parent.getOwnerDocument();
		final Context ctx = Context.enter();
		Script stmt;
		
		try {
			ctx.initStandardObjects();
			final FindFileConfig fsConfig = (FindFileConfig) config;
			
			// save configuration settings <+>
			final Element options = doc.createElement("options");
			options.setAttribute("depth-first", Boolean.toString(fsConfig.getDepthFirst()));
			// A limit of 0 or less is not written and reloads as -1, which keeps the same no-limit
			// meaning.
			if (fsConfig.getMaxDepth() > 0) {
				options.setAttribute("max-depth", Integer.toString(fsConfig.getMaxDepth()));
			}
			parent.appendChild(options);
			// </+>
			
			// store scripts and start directories <+>
			if ((stmt = fsConfig.getBeginStatement()) != null) {
				final Element expr = doc.createElement("begin-stmt");
				// The text is regenerated from the compiled Script with an indent of 2, so its
				// layout can differ from the text that was loaded.
				expr.appendChild(doc.createTextNode(ctx.decompileScript(stmt, 2)));
				parent.appendChild(expr);
			}
			
			if ((stmt = fsConfig.getEndStatement()) != null) {
				final Element expr = doc.createElement("end-stmt");
				expr.appendChild(doc.createTextNode(ctx.decompileScript(stmt, 2)));
				parent.appendChild(expr);
			}
			
			if ((stmt = fsConfig.getPattern()) != null) {
				final Element expr = doc.createElement("pattern");
				expr.appendChild(doc.createTextNode(ctx.decompileScript(stmt, 2)));
				parent.appendChild(expr);
			}
			
			// One start-dir element per directory, in the order they were added.
			for (int i = 0, size = fsConfig.length(); i < size; i++) {
				final Element startDir = doc.createElement("start-dir");
				startDir.setAttribute("dir", fsConfig.getStartDir(i));
				parent.appendChild(startDir);
			}
			// </+>
			
			dirty = false;
			// After saving, the in-memory state matches the XML, so both dirty flags are cleared.
			config.setDirty(false);
		} finally {
			Context.exit();
		}
	}
}
