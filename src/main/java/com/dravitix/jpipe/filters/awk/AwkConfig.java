package com.dravitix.jpipe.filters.awk;

import com.dravitix.jpipe.filters.FilterConfig;

import java.util.ArrayList;

import org.mozilla.javascript.Script;

/**
  Holds configuration parameters for the Awk filter.
 */
public class AwkConfig
	extends FilterConfig
{
	/** Splitter that breaks up a line into columns as desired. */
	private Splitter splitter;

	/** Statement associated with <tt>BEGIN</tt> block. */
	private Script beginStmt;

	/** Statement associated with the <tt>END</tt> block. */
	private Script endStmt;

	/** Statement associated with the <tt>EOF</tt> block. */
	private Script eofStmt;

	/** Statement to be executed when no pattern matches. */
	private Script defaultStmt;

	/** Cached actions as compiled script objects. */
	private ArrayList actions;

	/**
	  Internal class which holds pattern-action tuple.
	 */
	private static class PatternAction
	{
		/** Compiled pattern. <tt>null</tt> means none. */
		public Script pattern;

		/** Compiled action. */
		public Script action;

		/** Constructor. */
		public PatternAction( Script pattern, Script action )
		{
			this.pattern = pattern;
			this.action = action;
		}

		/** Constructor. Pattern is <tt>null</tt>. */
		public PatternAction( Script action )
		{
			this.pattern = null;
			this.action = action;
		}
	}

	/**
	  Creates a new instance of the config.
	 */
	public AwkConfig( String name )
	{
		// The name becomes the filter ID; no splitter and an empty action list by default.
		super( name );
		this.splitter = null;
		this.actions = new ArrayList();
	}

	/**
	  Assign the splitter instance used to parse the line
	  into columns.

	  @param  splitter   The splitter, or <tt>null</tt> for none
	 */
	public void setSplitter( Splitter splitter )
	{
		this.splitter = splitter;
	}

	/**
	  Get the splitter used to parse the line into columns.

	  @return  The splitter. <tt>null</tt> if none was assigned.
	 */
	public Splitter getSplitter()
	{
		return this.splitter;
	}

	/**
	  Assign the <tt>BEGIN</tt> block's statement. Unless one
	  is specified, statement execution will not be attempted.

	  @param  beginStmt  Script for the <tt>BEGIN</tt> block
	 */
	public void setBeginStatement( Script beginStmt )
	{
		// Null clears the block, and a non-null script replaces any earlier one.
		this.beginStmt = beginStmt;
		this.dirty = true;
	}

	/**
	  Get the compiled script for the <tt>BEGIN</tt> block.

	  @return  Statement. <tt>null</tt> if none was assigned.
	 */
	public final Script getBeginStatement()
	{
		return this.beginStmt;
	}

	/**
	  Assign the <tt>END</tt> block's statement. Unless one
	  is specified, statement execution will not be attempted.

	  @param  endStmt    Script for the <tt>END</tt> block
	 */
	public void setEndStatement( Script endStmt )
	{
		this.endStmt = endStmt;
		this.dirty = true;
	}

	/**
	  Get the compiled script for the <tt>END</tt> block.

	  @return  Statement. <tt>null</tt> if none was assigned.
	 */
	public final Script getEndStatement()
	{
		return this.endStmt;
	}

	/**
	  Assign the <tt>EOF</tt> block's statement. Unless one
	  is specified, statement execution will not be attempted.

	  @param  eofStmt    Script for the <tt>EOF</tt> block
	 */
	public void setEOFStatement( Script eofStmt )
	{
		this.eofStmt = eofStmt;
		this.dirty = true;
	}

	/**
	  Get the compiled script for the <tt>EOF</tt> block.

	  @return  Statement. <tt>null</tt> if none was assigned.
	 */
	public final Script getEOFStatement()
	{
		return this.eofStmt;
	}

	/**
	  Assign the <tt>default</tt> block's statement. This is the statement
	  to be executed if no pattern matches. Unless one is specified,
	  statement execution will not be attempted on no pattern match.

	  @param  defaultStmt    Script for the <tt>default</tt> block
	 */
	public void setDefaultStatement( Script defaultStmt )
	{
		this.defaultStmt = defaultStmt;
		this.dirty = true;
	}

	/**
	  Get the compiled script for the <tt>default</tt> block.

	  @return  Statement. <tt>null</tt> if none was assigned.
	 */
	public Script getDefaultStatement()
	{
		return this.defaultStmt;
	}

	/**
	  Assign pattern-action tuple.

	  @param  pattern    Pattern to match for. <tt>null</tt>
	                     for none.
	  @param  action     Action statement to execute. Can be
	                     <tt>null</tt>.
	 */
	public void addAction( Script pattern, Script action )
	{
		// Actions keep insertion order, and AwkProxy.save writes them back in that order, so
		// indexes survive a save and load.
		this.actions.add( new PatternAction( pattern, action ) );
		this.dirty = true;
	}

	/**
	  Assign pattern-action tuple. Overloaded version for null-pattern.

	  @param  action     Action statement to execute. Can be
	                     <tt>null</tt>.
	 */
	public void addAction( Script action )
	{
		// Stored with a null pattern, which save writes without a pattern element.
		this.actions.add( new PatternAction( action ) );
		this.dirty = true;
	}

	/**
	  Retrieve the pattern at a given index.

	  @param  index   Index of the pattern associated
	                  with the index
	  @return         Compiled JavaScript pattern.
	                  <tt>null</tt> means no pattern.
	 */
	public Script getPattern( int index )
	{
		// index must lie in [0, size()); otherwise ArrayList throws IndexOutOfBoundsException.
		PatternAction pa = (PatternAction) actions.get( index );
		return pa.pattern;
	}

	/**
	  Retrieve the statement at a given index.

	  @param  index   Index of the statement associated
	                  with the index
	  @return         Compiled JavaScript action
	 */
	public Script getAction( int index )
	{
		PatternAction pa = (PatternAction) actions.get( index );
		return pa.action;
	}

	/**
	  Get the number of actions configured in this instance.
	  Default is zero.

	  @return  The number of actions
	 */
	public final int length()
	{
		// Same count as size().
		return this.actions.size();
	}

	/**
	  Get the number of actions configured in this instance.
	  Default is zero.

	  @return  The number of actions
	 */
	public final int size()
	{
		return this.actions.size();
	}

}
