/*
 * A Rhino host object whose script class name is Mail.
 */
package com.dravitix.jpipe.js.email;

import org.mozilla.javascript.ScriptableObject;

/**
 * The script class "Mail".
 */
public class Mail
    extends ScriptableObject
{
    public String getClassName()
    {
        return "Mail";
    }
}
