package com.dravitix.jpipe.filters.cat;

/**
 * Separator options and handling values.
 * The *Separator values index separatorStrings, the handling values index handlingStrings.
 */
public interface SeparatorOpts
{
	public static final int LineSeparator = 1;
	public static final int RegexSeparator = 2;
	public static final int SizeSeparator = 3;

	/**
	 * Handling values start at 4 so they never overlap the separator values; the "error" entries
	 * keep handlingStrings aligned with them.
	 */
	public static final int Discard = 4;
	public static final int Preceding = 5;
	public static final int Following = 6;

	public static final String[] separatorStrings = {
		"error",	/* 0 is unused */
		"line",
		"regex",
		"size"
	};

	public static final String[] handlingStrings = {
		"error",	/* 0 .. 3 is unused */
		"error",
		"error",
		"error",
		"discard",
		"preceding",
		"following"
	};
}
