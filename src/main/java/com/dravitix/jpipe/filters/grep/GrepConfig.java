/*
 * Keeps a list of grep patterns with their regex flags and compiles them once into a single cached
 * Pattern.
 */
package com.dravitix.jpipe.filters.grep;

import com.dravitix.jpipe.filters.FilterConfig;

import java.util.regex.Pattern;

public class GrepConfig extends FilterConfig {

	private String[] patterns = null;
	private Pattern compiledPattern = null;
	private int flags = 0;
	public boolean invertSearch = false;

	public GrepConfig(String name) {
		super(name);
	}

	/**
	 * Replacing the patterns drops the cached Pattern, so the next compilePattern call rebuilds it
	 * with the new flags.
	 */
	public void setPatterns(int options, String[] patterns) {
		this.flags = options;
		this.patterns = patterns;
		this.compiledPattern = null;
	}

	public String[] getPatterns() {
		return patterns;
	}

	public int getOptions() {
		return flags;
	}

	public Pattern compilePattern() {
		if (compiledPattern != null) {
			return compiledPattern;
		}
		switch (patterns.length) {
		case 1:
			compiledPattern = Pattern.compile(patterns[0], flags);
			break;
		// For {"a","b","c"} this builds "(a|b|c)"; an empty array builds "()", which matches any
		// text.
		default:
			// we have multiple patterns...combine them all together
			// using the OR operator as follows:
			//  (pattern1|pattern2|pattern3|...)
			StringBuffer sb = new StringBuffer("(");
			for (int i = 0; i < patterns.length; i++) {
				sb.append(patterns[i]);
				if (i != patterns.length -1) {
					sb.append('|');
				}
			}
			sb.append(')');
			compiledPattern = Pattern.compile(sb.toString(), flags);
			break;
		}
		return compiledPattern;
	}
}
