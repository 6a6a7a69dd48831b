/*
 * Reads display strings from one resource bundle, loaded once when the class is first used. Both
 * lookups turn a missing key into the key wrapped in exclamation marks instead of throwing.
 */
package com.dravitix.jpipeapp.extensions.fopen;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.dravitix.jpipeapp.extensions.fopen.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    /**
     * The key's pattern is filled in by MessageFormat: "Open {0}" with argument "x" gives "Open
     * x", while a missing key "a.b" gives "!a.b!" and the arguments are ignored.
     */
    public static String format(String key, Object [] arguments) {
        try {
            String fmtString = RESOURCE_BUNDLE.getString(key);
            return MessageFormat.format(fmtString, arguments);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
