/*
 * Looks up message patterns by key in the fsave messages resource bundle and fills in arguments
 * with MessageFormat. A missing key yields the key wrapped in exclamation marks, e.g.
 * !renameFailure!, instead of an exception.
 */
package com.dravitix.jpipe.filters.fsave;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Messages {

  private static final String BUNDLE_NAME = "com.dravitix.jpipe.filters.fsave.messages";

  /**
   * The bundle is loaded once, when the class initializes; if it cannot be found, class
   * initialization fails.
   */
  private static final ResourceBundle RESOURCE_BUNDLE =
    ResourceBundle.getBundle(BUNDLE_NAME);

  private Messages() {
    // nop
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
