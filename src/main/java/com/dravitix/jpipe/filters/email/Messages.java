/*
 * Resolves localized texts for the mail stage from its messages bundle, read once at class
 * initialization. format substitutes arguments into placeholders such as {0}; a key missing from
 * the bundle comes back wrapped in exclamation marks, e.g. "!Mailer.error!", rather than raising
 * MissingResourceException.
 */
package com.dravitix.jpipe.filters.email;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	
	private static final String BUNDLE_NAME = "com.dravitix.jpipe.filters.email.messages";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {
		// no instance!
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
