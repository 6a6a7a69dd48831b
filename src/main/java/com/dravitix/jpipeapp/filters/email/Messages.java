/*
 * Looks up UI strings in this package's resource bundle, which is loaded once when the class
 * initializes. format fills MessageFormat placeholders from the arguments. A missing key yields
 * the key wrapped in exclamation marks, such as "!MailerPage.title!", instead of an exception.
 */
package com.dravitix.jpipeapp.filters.email;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

  private static final String BUNDLE_NAME = "com.dravitix.jpipeapp.filters.email.messages"; //$NON-NLS-1$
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
