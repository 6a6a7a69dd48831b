/*
 * Pairs a separator pattern with a handling mode that says what happens to separator text. The
 * mode is stored as an int from 1 to 3, whose name is looked up in handlingStrings.
 */
package com.dravitix.jpipe.filters.fsplit;

import java.util.regex.Pattern;

public class Regex {

    public static final int Discard = 1;
    public static final int Preceding = 2;
    public static final int Following = 3;
    public static final String[] handlingStrings = {
          "error",		// invalid value
          "discard",	// single separator is discarded
          "preceding",	// separator is attached to preceding
		  "following"	// separator is attached to following field
	};

    private Pattern pattern;
	private int handling;

	private Regex() {
	}

    public Regex(Pattern pattern) {
        this.pattern = pattern;
		handling = Discard;
    }

    public Pattern getSeparator() {
        return pattern;
    }

	/**
	 * Only Discard, Preceding or Following are accepted, so through this setter
	 * handlingStrings[handling] never reaches the "error" slot at index 0.
	 */
	public void setSeparatorHandling(int handling) {
		if (handling < Discard || handling > Following) {
			throw new IllegalArgumentException(
				"Invalid value specified: " + handling);
		}
		this.handling = handling;
	}

	public int getSeparatorHandling() {
		return handling;
	}

	public String getSeparatorHandlingString() {
		return handlingStrings[handling];
	}
}
