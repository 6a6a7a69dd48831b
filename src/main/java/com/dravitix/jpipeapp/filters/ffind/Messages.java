/*
 * Looks up localized UI strings for this package from the messages bundle, which is loaded once
 * when the class initializes. A missing key comes back as the key between exclamation marks, e.g.
 * "!DirPage.title!", instead of throwing.
 */
package com.dravitix.jpipeapp.filters.ffind;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.dravitix.jpipeapp.filters.ffind.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);

	private Messages() {}

	public static String format(String key, Object[] arguments) {
		try {
			String fmtString = RESOURCE_BUNDLE.getString(key);

			// Placeholders such as {0} in the bundle text are filled from the arguments in order.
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
