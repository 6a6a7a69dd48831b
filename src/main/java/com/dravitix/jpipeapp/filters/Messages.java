/*
 * Looks up this package's user texts by key in a resource bundle loaded once at class
 * initialization; a missing bundle makes the first use fail.
 */
package com.dravitix.jpipeapp.filters;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
    private static final String BUNDLE_NAME = 
    	"com.dravitix.jpipeapp.filters.messages";
    
    private static final ResourceBundle RESOURCE_BUNDLE = 
        ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {

    }
    
    /**
     * Fills the placeholders from arguments, so "{0} of {1}" with 3 and 7 gives "3 of 7".
     */
    public static String format(String key, Object[] arguments) {
        String fmtString;
        try {
            fmtString = RESOURCE_BUNDLE.getString(key);
            return MessageFormat.format(fmtString, arguments);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks, such as
            // "!key!".
            return '!' + key + '!';
        }
    }

    /**
     * Returns the stored text as is, with no placeholder filling, so braces stay literal.
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }
}
