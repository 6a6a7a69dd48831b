package com.dravitix.jpipe.filters.fsplit;

public interface SplitterType {
    public static final int Regex = 1;
    public static final int Positional = 2;
    /**
     * Indexed by the type constants above; slot 0 is a placeholder for invalid values.
     */
    public static final String[] typeStrings = {
        "error",		// invalid value
        "regex",		// separation based on regex pattern
        "positional",	// separation based on position in row
    };
}
