/*
 * Looks up UI strings by key in this package's messages bundle, which is loaded once when the
 * class initialises; a missing key returns the key wrapped in exclamation marks, such as
 * !MainPage.title!, instead of throwing.
 */
package com.dravitix.jpipeapp.filters.red;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

    private static final String BUNDLE_NAME = "com.dravitix.jpipeapp.filters.red.messages"; //$NON-NLS-1$

    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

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
