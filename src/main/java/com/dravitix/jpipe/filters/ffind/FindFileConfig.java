package com.dravitix.jpipe.filters.ffind;

import com.dravitix.jpipe.filters.FilterConfig;

import java.util.ArrayList;
import java.util.Iterator;

import org.mozilla.javascript.Script;

/**
 * Configuration class
 * 
 */
public class FindFileConfig extends FilterConfig {
	
	private Script beginStmt;
	private Script endStmt;
	private Script pattern;
	private ArrayList startDirs = new ArrayList();
	/**
	 * Defaults are children before parent (depthFirst true) and maxDepth -1, meaning no depth
	 * limit.
	 */
	private boolean depthFirst = true;
	private int maxDepth = -1;
	
	public FindFileConfig() {
	}
	
	public FindFileConfig(final String id) {
		super(id);
	}
	
	/**
	 * Sets the JavaScript BEGIN statement to execute once before looping
	 * over the start directories.
	 * 
	 * @param beginStmt a JavaScript BEGIN statement
	 */
	public void setBeginStatement(final Script beginStmt) {
		this.beginStmt = beginStmt;
		// Only the three script setters set dirty; the start directory, depth and order setters do
		// not.
		dirty = true;
	}
	
	/**
	 * @return the JavaScript BEGIN statement that gets executed once before
	 * looping over the start directories.
	 */
	public final Script getBeginStatement() {
		return beginStmt;
	}
	
	/**
	 * Sets the JavaScript END statement.
	 * 
	 * @param endStmt a JavaScript END statement
	 */
	public void setEndStatement(final Script endStmt) {
		this.endStmt = endStmt;
		dirty = true;
	}
	
	/**
	 * @return the JavaScript END statement
	 */
	public final Script getEndStatement() {
		return endStmt;
	}
	
	/**
	 * Sets the statement that is executed for each file.
	 * 
	 * @param pattern the statement that is executed for each file
	 */
	public void setPattern(final Script pattern) {
		this.pattern = pattern;
		dirty = true;
	}
	
	/**
	 * @return the statement that is executed for each file
	 */
	public Script getPattern() {
		return pattern;
	}
	
	/**
	 * Adds a start directory
	 * 
	 * @param dir the start directory to iterate
	 */
	public void addStartDir(final String dir) {
		this.startDirs.add(dir);
	}
	
	/**
	 * Adds a list of start directories
	 * 
	 * @param dirs the array of start directories to iterate
	 */
	public void addStartDirs(final String[] dirs) {
		// dirs must not be null. Duplicates are kept, so the same tree is searched again.
		for (int i = 0; i < dirs.length; i++) {
			this.startDirs.add(dirs[i]);
		}
	}
	
	public String getStartDir(int index) {
		// index must lie between 0 and size() - 1.
		return (String) this.startDirs.get(index);
	}
	
	/**
	 * Allows looping over the start directories.
	 */
	public Iterator iterator() {
		return startDirs.iterator();
	}
	
	/**
	 * @return the number of start directories.
	 */
	public final int length() {
		// Same value as size().
		return startDirs.size();
	}
	
	/**
	 * @return the number of start directories.
	 */
	public final int size() {
		return startDirs.size();
	}
	
	public void setDepthFirst(final boolean flag) {
		this.depthFirst = flag;
	}
	
	public boolean getDepthFirst() {
		return this.depthFirst;
	}
	
	public void setMaxDepth(final int maxDepth) {
		this.maxDepth = maxDepth;
	}
	
	public int getMaxDepth() {
		return this.maxDepth;
	}
}
