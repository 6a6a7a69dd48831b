/*
 * Integer tags for Item kinds; stringRep maps each tag to a display name by index, with slot 0
 * unused as "n/a".
 */
package com.dravitix.jpipe.core;

public interface ItemType
{
    public static final int Data = 1;
    public static final int Event = 2;

    public static final String[] stringRep = {
                                                 "n/a",
                                                 "data",
                                                 "event",
                                             };
}
