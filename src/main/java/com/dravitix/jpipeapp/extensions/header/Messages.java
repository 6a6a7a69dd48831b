/*
 * Reads display strings for the header and footer wizard from one resource bundle, loaded once
 * when the class is first used; a missing key comes back wrapped in exclamation marks.
 */
package com.dravitix.jpipeapp.extensions.header;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.dravitix.jpipeapp.extensions.header.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
            .getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
