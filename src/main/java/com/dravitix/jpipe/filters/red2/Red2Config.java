/*
 * Holds the scripts for the second record-editing filter: optional BEGIN, END, EOF and default
 * scripts plus an ordered list of pattern/action pairs, with each setter marking the configuration
 * as changed.
 */
package com.dravitix.jpipe.filters.red2;

import com.dravitix.jpipe.filters.FilterConfig;

import java.util.ArrayList;

import org.mozilla.javascript.Script;

public class Red2Config extends FilterConfig {

	/**
	 * Pairs a pattern script with its action; a null pattern means the action has no pattern.
	 */
	private static class PatternAction {
		public Script pattern;
		public Script action;

		public PatternAction(Script pattern, Script action) {
			this.pattern = pattern;
			this.action = action;
		}
		
		public PatternAction(Script action) {
			this.pattern = null;
			this.action = action;
		}
	}
	
	private Script beginStmt, endStmt, eofStmt, defaultStmt;
	/**
	 * PatternAction entries in the order they were added, which is the index order used by
	 * getPattern and getAction.
	 */
	private ArrayList actions = new ArrayList();

	public Red2Config(String name) {
		super(name);
	}

	public void setBeginStatement( Script beginStmt ) { 
		this.beginStmt = beginStmt; 
		dirty = true;
	}
	public final Script getBeginStatement() { return beginStmt; }

	public void setEndStatement( Script endStmt ) {
		this.endStmt = endStmt;
		dirty = true;
	}
	public final Script getEndStatement() { return endStmt; }

	public void setEOFStatement( Script eofStmt ) {
		this.eofStmt = eofStmt;
		dirty = true;
	}

	public final Script getEOFStatement() { return eofStmt; }

	public void setDefaultStatement( Script defaultStmt ) {
		this.defaultStmt = defaultStmt;
		dirty = true;
	}

	public Script getDefaultStatement() { return defaultStmt; }
	
	public void addAction(Script pattern, Script action) { 
		actions.add(new PatternAction(pattern,action)); 
		dirty = true;
	}

	public void addAction( Script action) { 
		actions.add(new PatternAction(action)); 
		dirty = true;
	}

	/**
	 * Returns null for an action added without a pattern; an index outside 0 to size()-1 throws
	 * from ArrayList.get.
	 */
	public Script getPattern( int index ) {
		PatternAction pa = (PatternAction) actions.get(index);
		return pa.pattern;
	}
	
	public Script getAction( int index ) {
		PatternAction pa = (PatternAction) actions.get(index);
		return pa.action;
	}

	/**
	 * Gives the same count as size().
	 */
	public final int length() { return actions.size(); }

	public final int size() { return actions.size(); }
	
}
