/*
 * Looks up localized strings for the XML extension in a resource bundle that is loaded once, when
 * the class initializes.
 */
package com.dravitix.jpipeapp.extensions.xml;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {
	private static final String BUNDLE_NAME = "com.dravitix.jpipeapp.extensions.xml.messages"; //$NON-NLS-1$
	private static final ResourceBundle RESOURCE_BUNDLE =
			ResourceBundle.getBundle(BUNDLE_NAME);
	private Messages() {
	}
	
	/**
	 * Fills the numbered placeholders in the bundle pattern with the arguments, matched by index.
	 * A missing key returns "!key!"; XML uses that leading '!' to skip templates absent from the
	 * bundle.
	 */
	public static String format(String key, Object[] arguments) {
	try {
		String fmtString = RESOURCE_BUNDLE.getString(key);
		return MessageFormat.format(fmtString, arguments);
	} catch (MissingResourceException e) {
		return new StringBuffer().append('!').append(key).append('!').toString();
	}
}
	public static String getString(String key) {
		try {
			return RESOURCE_BUNDLE.getString(key);
		} catch (MissingResourceException e) {
			return new StringBuffer().append('!').append(key).append('!').toString();
		}
	}
}
