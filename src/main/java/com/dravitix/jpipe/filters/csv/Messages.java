/*
 * Looks up message text for the CSV filter in a resource bundle loaded once when the class
 * initializes. A missing key returns the key between exclamation marks instead of throwing, so key
 * foo gives !foo!.
 */
package com.dravitix.jpipe.filters.csv;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages
{
  private static final String BUNDLE_NAME = "com.dravitix.jpipe.filters.csv.messages";

  private static final ResourceBundle RESOURCE_BUNDLE =
  ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages()
  {
  }

  public static String getString(String key)
  {
    try
    {
      return RESOURCE_BUNDLE.getString(key);
    }
    catch (MissingResourceException e)
    {
      return '!' + key + '!';
    }
  }  
}
