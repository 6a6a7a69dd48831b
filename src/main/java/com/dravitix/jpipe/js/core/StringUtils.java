/*
 * A Rhino host object whose class name, as scripts see it, is StringUtils.
 */
package com.dravitix.jpipe.js.core;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class "StringUtils".
 */
public class StringUtils
    extends ScriptableObject
{
    public String getClassName()
    {
        return "StringUtils";
    }
}
