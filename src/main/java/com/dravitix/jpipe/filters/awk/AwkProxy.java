/*
 * Reads an Awk filter's settings from XML into an AwkConfig, compiling each script text with a
 * Rhino Context, and writes the same config back out as XML elements. The Awk filter itself is
 * built lazily from the config the proxy holds. load replaces the config and clears both dirty
 * flags, and save clears them again after writing. The splitter reads and writes its own XML.
 */
package com.dravitix.jpipe.filters.awk;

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
  Handles the instantiation of the {@link Awk filter}. Caches
  the JavaScript scripts associated with the filter configuration.
 */
public class AwkProxy extends FilterProxy
{
	/** Creates a new instance of the class. */
	protected AwkProxy()
	{
		super();
	}

	/**
	  Sets the configuration for this filter. Unlike the
	  base class, this method also sets the same configuration
	  information on the owner filter if it was already
	  instantiated.

	  @param  config   Configuration for this filter
	 */
	public void setConfig( FilterConfig config )
	{
		// The base call copies the config's filter ID into the proxy. An Awk that is already built
		// also gets the new config, so the filter and the proxy stay in step.
		super.setConfig( config );
		if ( filter != null ) {
			((Awk)filter).setConfig( (AwkConfig) config );
		}
	}

	/**
	  Instantiate and obtain the {@link Awk} filter associated
	  with this proxy.

	  @return   Awk filter
	 */
	public Filter getFilter() throws FilterInitException
	{
		// The filter is built on the first call only; later calls return that same instance.
		if ( this.filter != null ) {
			return filter;
		}
		// The config must be an AwkConfig, or this cast throws ClassCastException.
		filter = new Awk( (AwkConfig) this.config );
		return this.filter;
	}

	/**
	  Initialize the proxy from configuration information
	  found at the start node of the Xml loader.
	 */
	public void load( XLookup lookup ) throws FilterInitException
	{
		// Each enter is paired with the exit in the finally block, so the context is released even
		// when a lookup or a compile throws.
		Context ctx = Context.enter();
		try {
			ctx.initStandardObjects();

			// The new config takes the proxy's current ID, so setId must be called before load for
			// the ID to carry over.
			AwkConfig awkConfig = new AwkConfig( getId() );

			// A missing or empty type gives no splitter. Only the exact values "regex" and
			// "positional" are accepted; any other value throws IllegalArgumentException rather
			// than FilterInitException.
			Node node = lookup.selectSingleNode( "splitter/@type" );
			String s;
			if ( node == null || (s = node.getNodeValue()) == null
			     || s.length() == 0 )
			{
				awkConfig.setSplitter( null );
			}
			else if ( s.equals( "regex" ) ) {
				node = lookup.selectSingleNode( "splitter" );
				// Pushing the splitter element makes it the context node, so the splitter
				// constructor's relative paths resolve against it; pop restores the previous
				// context.
				lookup.push( node );
				awkConfig.setSplitter( new RegexSplitter( lookup ) );
				lookup.pop();
			}
			else if ( s.equals( "positional" ) ) {
				node = lookup.selectSingleNode( "splitter" );
				lookup.push( node );
				awkConfig.setSplitter( new PositionalSplitter( lookup ) );
				lookup.pop();
			}
			else {
				throw new IllegalArgumentException(
					"Illegal value of 'type' attribute: " + s );
			}

			NodeList nlist = lookup.selectNodeList( "action" );
			int size = nlist.getLength();
			// pair counts only untyped actions, to name their scripts. For example, BEGIN,
			// untyped, untyped gives <action#1> and <action#2>.
			for ( int i = 0, pair = 0; i < size; ++i ) {

				Node curr = nlist.item( i );
				node = lookup.selectSingleNode( curr, "@type" );
				// An action without a type attribute is a pattern-action entry. If it has no
				// statement, the empty string is compiled.
				if ( node == null
				     || (s = node.getNodeValue()) == null )
				{
					++pair;
					node = lookup.selectSingleNode( curr,
								"statement/text()" );
					String stmt = "";
					if ( node != null ) {
						stmt = node.getNodeValue();
					}
					node = lookup.selectSingleNode( curr, "pattern/text()" );
					String pattern;
					// With no pattern text, the action is stored with a null pattern.
					if ( node == null || (pattern = node.getNodeValue()) == null ) {
						awkConfig.addAction(
							ctx.compileString( stmt,
								"<action#" + pair + ">", 0, null ) );
					}
					else {
						awkConfig.addAction(
							  ctx.compileString( pattern,
								"<pattern#" + pair + ">", 0, null ),
							  ctx.compileString( stmt,
								"<action#" + pair + ">", 0, null ) );
					}
				}
				else if ( s.equalsIgnoreCase( "BEGIN" ) ) {
					// BEGIN and END match case-insensitively, and a later one replaces an earlier
					// one. Any other type value is skipped without error.
					node = lookup.selectSingleNode( curr,
								"statement/text()" );
					String stmt;
					if ( node != null && (stmt = node.getNodeValue()) != null ) {
						awkConfig.setBeginStatement(
							ctx.compileString( stmt, "<BEGIN>", 0, null ) );
					}
				}
				else if ( s.equalsIgnoreCase( "END" ) ) {
					node = lookup.selectSingleNode( curr,
								"statement/text()" );
					String stmt;
					if ( node != null && (stmt = node.getNodeValue()) != null ) {
						awkConfig.setEndStatement(
							ctx.compileString( stmt, "<END>", 0, null ) );
					}
				}
			}

			// Unlike the default statement below, an empty EOF text is still compiled.
			node = lookup.selectSingleNode( "eof-stmt/statement/text()" );
			String stmt = null;
			if ( node != null && (stmt = node.getNodeValue()) != null ) {
				awkConfig.setEOFStatement(
					ctx.compileString( stmt, "<EOF>", 0, null ) );
			}
			else {
				awkConfig.setEOFStatement( null );
			}

			node = lookup.selectSingleNode( "default-stmt/statement/text()" );
			stmt = "";
			if ( node != null && (stmt = node.getNodeValue()) != null
			     && stmt.length() > 0 )
			{
				awkConfig.setDefaultStatement(
					ctx.compileString( stmt, "<DEFAULT>", 0, null ) );
			}
			else {
				awkConfig.setDefaultStatement( null );
			}

			// The config is assigned directly, not through setConfig, and both dirty flags are
			// cleared so a freshly loaded proxy reports clean.
			this.config = awkConfig;
			this.dirty = false;
			this.config.setDirty( false );
		}
		catch ( TransformerException ex ) {
			// XPath failures surface as FilterInitException with the original as cause.
			throw new FilterInitException( ex );
		}
		finally {
			Context.exit();
		}
	}

	/**
	 * Returning false here and in isSink marks this filter as neither source nor sink.
	 */
	public boolean isSource()
	{
		return false;
	}

	public boolean isSink()
	{
		return false;
	}

	public void save( Element parent ) throws FilterSaveException
	{
		Document doc = parent.getOwnerDocument();

		Context ctx = Context.enter();
		try {
			ctx.initStandardObjects();

			AwkConfig awkConfig = (AwkConfig) this.config;

			// The splitter appends its own splitter element to parent.
			if ( awkConfig.getSplitter() != null ) {
				awkConfig.getSplitter().save( parent );
			}

			/*
			  Handle the actions
			*/
			Script script;

			// Elements are written in this order: splitter, BEGIN, END, pattern actions, eof-stmt,
			// default-stmt.
			if ( (script = awkConfig.getBeginStatement()) != null ) {
				Element action = doc.createElement( "action" );
				action.setAttribute( "type", "BEGIN" );
				Element stmt = doc.createElement( "statement" );
				stmt.appendChild( doc.createTextNode(
					ctx.decompileScript( script, 2 ) ) );
				action.appendChild( stmt );
				parent.appendChild( action );
			}
			if ( (script = awkConfig.getEndStatement()) != null ) {
				Element action = doc.createElement( "action" );
				action.setAttribute( "type", "END" );
				Element stmt = doc.createElement( "statement" );
				stmt.appendChild( doc.createTextNode(
					ctx.decompileScript( script, 2 ) ) );
				action.appendChild( stmt );
				parent.appendChild( action );
			}
			int size = awkConfig.length();
			for ( int i = 0; i < size; ++i ) {
				Element action = doc.createElement( "action" );
				// A null pattern or action leaves out its child element, which load reads back as
				// null pattern or empty statement.
				if ( (script = awkConfig.getPattern( i )) != null ) {
					Element pattern = doc.createElement( "pattern" );
					pattern.appendChild( doc.createTextNode(
						ctx.decompileScript( script, 2 ) ) );
					action.appendChild( pattern );
				}
				if ( (script = awkConfig.getAction( i )) != null ) {
					Element stmt = doc.createElement( "statement" );
					stmt.appendChild( doc.createTextNode(
						ctx.decompileScript( script, 2 ) ) );
					action.appendChild( stmt );
				}
				parent.appendChild( action );
			}

			if ( (script = awkConfig.getEOFStatement()) != null ) {
				Element eofStmt = doc.createElement( "eof-stmt" );
				Element stmt = doc.createElement( "statement" );
				stmt.appendChild( doc.createTextNode(
					ctx.decompileScript( script, 2 ) ) );
				eofStmt.appendChild( stmt );
				parent.appendChild( eofStmt );
			}

			if ( (script = awkConfig.getDefaultStatement()) != null ) {
				Element defStmt = doc.createElement( "default-stmt" );
				Element stmt = doc.createElement( "statement" );
				stmt.appendChild( doc.createTextNode(
					ctx.decompileScript( script, 2 ) ) );
				defStmt.appendChild( stmt );
				parent.appendChild( defStmt );
			}

			// Saving counts as a checkpoint, so both dirty flags are reset.
			this.dirty = false;
			this.config.setDirty( false );
		}
		finally {
			Context.exit();
		}
	}
}
