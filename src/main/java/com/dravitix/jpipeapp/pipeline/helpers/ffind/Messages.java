/*
 * Looks up localized strings in the ffind messages bundle, with an optional MessageFormat step; a
 * missing key yields the key wrapped in '!' marks instead of an exception.
 */
package com.dravitix.jpipeapp.pipeline.helpers.ffind;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
	private static final String		BUNDLE_NAME	= "com.dravitix.jpipeapp.pipeline.helpers.ffind.messages"; //$NON-NLS-1$

	private static final ResourceBundle	RESOURCE_BUNDLE =
		ResourceBundle.getBundle(BUNDLE_NAME);


	private Messages() {}
	
	public static String format( String key, Object[] arguments )
	{
		try
		{
		String fmtString = RESOURCE_BUNDLE.getString(key);
		return MessageFormat.format( fmtString, arguments );
		}
		catch( MissingResourceException e )
		{
			// For example, a missing "x.endJS" returns "!x.endJS!"; ShellPatternWizard tests for
			// that leading '!' to skip optional keys.
			return new StringBuffer().append('!').append(key).append('!').toString();
		}
	}

	public static String getString( String key )
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch( MissingResourceException e )
		{
			return new StringBuffer()
				.append('!').append(key).append('!')
				.toString();
		}
	}
}
