/*
 * Int constants naming the pattern kinds chosen on PatternPage; None means no kind selected.
 */
package com.dravitix.jpipeapp.awk;

public interface PatternType {
    public static final int None = 0;
    public static final int Begin = 1;
    public static final int End = 2;
    public static final int EOF = 3;
    public static final int Default = 4;
    public static final int Expression = 5;
    public static final int All = 6;
}
