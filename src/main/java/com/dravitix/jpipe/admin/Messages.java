/*
 * Looks up text by key in a resource bundle that is loaded once, when the class is first used, and
 * can fill numbered placeholders through MessageFormat. A missing key gives the key between
 * exclamation marks rather than an exception.
 */
package com.dravitix.jpipe.admin;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String BUNDLE_NAME = "com.dravitix.jpipe.admin.messages";
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle (BUNDLE_NAME);
	
	private Messages() 
	{
	    // prevent instantiation of utility class
	}
	
	public static String format (String key, Object[] arguments) 
	{
		try {
			String fmtString = RESOURCE_BUNDLE.getString (key);
	        
			// Placeholder {0} takes arguments[0], and so on; single quotes in the bundle text act
			// as escapes for MessageFormat.
			return MessageFormat.format (fmtString, arguments);
	    } 
		catch (MissingResourceException e) {
			return '!' + key + '!';
	    }
	}

	public static String getString (String key) 
	{
		try {
			return RESOURCE_BUNDLE.getString (key);
		} 
		catch (MissingResourceException e) {
	        return '!' + key + '!';
		}
	}
}
