/*
 * Looks up the page's UI strings in a resource bundle loaded once by the static initializer. A
 * missing key yields the key wrapped in exclamation marks, such as "!MainPage.title!", instead of
 * throwing.
 */
package com.dravitix.jpipeapp.filters.red2;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.dravitix.jpipeapp.filters.red2.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE;

	private Messages() {
		// do not instantiate
	}

	/**
	 * Fills {0}-style placeholders in the looked-up pattern with the arguments through
	 * MessageFormat.
	 */
	public static String format(final String key, final Object[] arguments) {
		try {
			final String fmtString = RESOURCE_BUNDLE.getString(key);
			return MessageFormat.format(fmtString, arguments);
		} catch (final MissingResourceException e) {
			return new StringBuffer().append('!').append(key).append('!').toString();
		}
	}

	public static String getString(final String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (final MissingResourceException e) {
			return new StringBuffer().append('!').append(key).append('!').toString();
		}
	}

	static {
		RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);
	}
}
