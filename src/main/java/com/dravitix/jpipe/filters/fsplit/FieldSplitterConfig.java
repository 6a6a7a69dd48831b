/*
 * Holds what a field splitter reads: the split type, a field limit and the separator regex. By
 * default these are the regex type, no limit (zero) and the whitespace pattern \s+.
 */
package com.dravitix.jpipe.filters.fsplit;

import com.dravitix.jpipe.filters.FilterConfig;

import java.util.regex.Pattern;

public class FieldSplitterConfig extends FilterConfig {

	private int type = SplitterType.Regex;
	private int maxFields = 0;
	private Regex regex = new Regex(Pattern.compile("\\s+"));

	public FieldSplitterConfig() {
		super();
	}

	public int getType() {
		return type;
	}

	public int getMaxFields() {
		return maxFields;
	}

	public void setMaxFields(int maxFields) {
		this.maxFields = maxFields;
	}

	public Regex getRegex() {
		return regex;
	}

	/**
	 * Both setters also force the type back to regex.
	 */
	public void setSplitter(Regex regex) {
		this.type = SplitterType.Regex;
		this.regex = regex;
	}

	public void setPattern(Pattern pattern) {
		this.type = SplitterType.Regex;
		this.regex = new Regex(pattern);
	}
}
