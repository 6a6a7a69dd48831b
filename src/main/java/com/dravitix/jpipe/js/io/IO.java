/*
 * Gives scripts a host class that only reports its class name.
 */
package com.dravitix.jpipe.js.io;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class "IO".
 */
public class IO
    extends ScriptableObject
{
    public String getClassName()
    {
        return "IO";
    }
}
