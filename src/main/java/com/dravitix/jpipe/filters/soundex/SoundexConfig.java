/*
 * Holds a named filter's Soundex patterns and a match tolerance, which starts at 75.
 */
package com.dravitix.jpipe.filters.soundex;

import com.dravitix.jpipe.filters.FilterConfig;

public class SoundexConfig extends FilterConfig {
    public String[] patterns;

    public int tolerance;

    public SoundexConfig(String name) {
        super(name);
        tolerance = 75;
    }
}
