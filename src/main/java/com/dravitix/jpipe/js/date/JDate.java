/*
 * A Rhino host object whose script class name is JDate.
 */
package com.dravitix.jpipe.js.date;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class "JDate".
 */
public class JDate
    extends ScriptableObject
{
    public String getClassName()
    {
        return "JDate";
    }
}
