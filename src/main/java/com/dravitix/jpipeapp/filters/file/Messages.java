/*
 * Looks up localized strings for this package from one resource bundle loaded when the class
 * initializes, and format fills MessageFormat placeholders such as {0} from the arguments. A
 * missing key does not throw; it yields the key between exclamation marks, for example
 * !LocationPage.title!, so gaps stay visible in the UI.
 */
package com.dravitix.jpipeapp.filters.file;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = "com.dravitix.jpipeapp.filters.file.messages";
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {
    }

    public static String format(String key, Object[] arguments) {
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
