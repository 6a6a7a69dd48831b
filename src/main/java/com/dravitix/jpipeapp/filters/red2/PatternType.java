package com.dravitix.jpipeapp.filters.red2;

/**
 * Integer codes for command pattern kinds shared by the pages; None marks that no radio is
 * selected.
 */
public interface PatternType {
	public final static int None = 0;
	public final static int Begin = 1;
	public final static int End = 2;
	public final static int EOF = 3;
	public final static int Default = 4;
	public final static int Expression = 5;
	public final static int All = 6;
}
