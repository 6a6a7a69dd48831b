/*
 * Looks up user-facing strings in the package's resource bundle, which is loaded once when the
 * class initializes. format fills placeholders through MessageFormat; a missing key from either
 * method returns the key wrapped in exclamation marks, such as "!patternRequired!", instead of
 * throwing.
 */
package com.dravitix.jpipe.filters.ffind;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Loads messages from a ResourceBundle.
 *
 */
public class Messages {
	
	private static final String BUNDLE_NAME = "com.dravitix.jpipe.filters.ffind.messages"; //$NON-NLS-1$
	
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	
	private Messages() {
	}
	
	public static String format(final String key, final Object[] arguments) {
		try {
			final String fmtString = RESOURCE_BUNDLE.getString(key);
			return MessageFormat.format(fmtString, arguments);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
	
	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return '!' + key + '!';
		}
	}
}
