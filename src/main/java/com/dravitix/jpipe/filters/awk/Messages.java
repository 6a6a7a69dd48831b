/*
 * Looks up localized texts for the awk package in a resource bundle loaded once, when the class is
 * initialized.
 */
package com.dravitix.jpipe.filters.awk;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.dravitix.jpipe.filters.awk.messages";

	private static final ResourceBundle RESOURCE_BUNDLE =
		ResourceBundle.getBundle( BUNDLE_NAME );

	private Messages()
	{
		/** Only static methods. */
	}

	public static String getString( String key )
	{
		try {
			return RESOURCE_BUNDLE.getString( key );
		}
		catch ( MissingResourceException e ) {
			// A missing key returns the key wrapped in exclamation marks, such as
			// "!negativeLength!", instead of throwing.
			return '!' + key + '!';
		}
	}
}
