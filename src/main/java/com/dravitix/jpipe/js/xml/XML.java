/*
 * Gives scripts a host class that only reports its class name.
 */
package com.dravitix.jpipe.js.xml;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class "XML".
 */
public class XML
    extends ScriptableObject
{
    public String getClassName()
    {
        return "XML";
    }
}
