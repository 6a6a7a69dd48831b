/*
 * Static lookup in this package's messages bundle, which is loaded once when the class
 * initializes.
 */
package com.dravitix.jpipeapp.extensions.field;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
    private static final String BUNDLE_NAME = "com.dravitix.jpipeapp.extensions.field.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages()
    {
    }

    public static String format(String key, Object[] arguments)
    {
        try {
            String fmtString = RESOURCE_BUNDLE.getString(key);
            return MessageFormat.format(fmtString, arguments);
        }
        catch (MissingResourceException e) {
            // A missing key returns the key wrapped in '!' characters, such as "!x.beginJS!";
            // callers test for the leading '!' to treat the entry as absent. MessageFormat also
            // treats single quotes in templates as quoting.
            return new StringBuffer().append('!').append(key).append('!').toString();
        }
    }

    public static String getString(String key)
    {
        try {
            return RESOURCE_BUNDLE.getString(key);
        }
        catch (MissingResourceException e) {
            return new StringBuffer().append('!').append(key).append('!').toString();
        }
    }
}
