/*
 * Looks up localized strings for the indentation extension in one resource bundle loaded at class
 * initialization, with format adding MessageFormat substitution; a missing key returns the key
 * wrapped in exclamation marks, e.g. "AddIndentation.defaultName" gives
 * "!AddIndentation.defaultName!".
 */
package com.dravitix.jpipeapp.extensions.indent;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

	private static final String BUNDLE_NAME = "com.dravitix.jpipeapp.extensions.indent.messages"; //$NON-NLS-1$

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle
			.getBundle(BUNDLE_NAME);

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
