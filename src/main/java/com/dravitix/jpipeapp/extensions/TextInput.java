/*
 * Asks the user for one line of text and builds an awk filter from JavaScript templates that embed
 * that text. Dialog settings come from message keys prefixed by the action id, where a leading '!'
 * switches a setting off. The answer is escaped for a string literal and passed as the only
 * argument to each template. Non-empty templates not starting with '!' are compiled with the
 * display's shared Rhino context into an AwkConfig set on a new awk proxy.
 */
package com.dravitix.jpipeapp.extensions;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

public class TextInput extends ExtensionAction {
  
  /** Escapes text for a JS string literal; the mailer and pad actions use it too. */
  public static String JSescape(String ibuf) {
    // Backslashes are doubled before the other replacements so the backslashes those insert are
    // not doubled again; quotes become octal \042 and \047 and line breaks become \n and \r, so
    // it's becomes it\047s.
    return ibuf.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\042")
               .replaceAll("'", "\\\\047").replaceAll("\n", "\\\\n")
               .replaceAll("\r", "\\\\r");
  }
  
  /**
   * Shows a one-field input dialog configured from message keys under this action's id. The
   * escaped answer is then fed into the awk templates. Returns null when the dialog does not close
   * with OK.
   */
  public FilterProxy getProxy(IAction action) throws FilterInitException {
    String id = action.getId();

    // A leading '!' gives an empty title here but null for the other keys.
    String title = Messages.getString(id + ".title");
    if (title.length() > 0 && title.charAt(0) == '!')
      title = "";
    
    String subtitle = Messages.getString(id + ".subtitle");
    if (subtitle.length() > 0 && subtitle.charAt(0) == '!')
      subtitle = null;
    
    String iconPath = Messages.getString(id + ".iconPath");
    if (iconPath.length() > 0 && iconPath.charAt(0) == '!')
      iconPath = null;
    
    String label = Messages.getString(id + ".label");
    if (label.length() > 0 && label.charAt(0) == '!')
      label = null;
    
    String defaultValue = Messages.getString(id + ".defaultValue");
    if (defaultValue.length() > 0 && defaultValue.charAt(0) == '!')
      defaultValue = null;
    
    String width = Messages.getString(id + ".width");
    if (width.length() > 0 && width.charAt(0) == '!')
      width = null;
    
    String height = Messages.getString(id + ".height");
    if (height.length() > 0 && height.charAt(0) == '!')
      height = null;
    
    InputDialog dlg = new InputDialog(title, subtitle, iconPath, label, 
        defaultValue, null);
    // Width and height stay strings until here, and a value that is not a decimal integer makes
    // Integer.parseInt throw NumberFormatException.
    if (width != null)
      dlg.setWidthInChars(Integer.parseInt(width));
    if (height != null)
      dlg.setHeightInChars(Integer.parseInt(height));
    
    if (dlg.open() != Window.OK)
      return null;
    
    // Escaping keeps quotes and line breaks in the answer from ending a string literal inside a
    // template; the result is the single argument for every template below.
    String value = JSescape(dlg.getValue());
    Object[] args = new Object[] {value};
    
    AwkProxy proxy = (AwkProxy) super.create("com.dravitix.jpipe.awk.AwkFactory");
    // The icon is read again from its key, so the proxy gets the raw value even when the dialog
    // received null because of a leading '!'.
    proxy.setIcon(Messages.getString(id + ".iconPath"));

    // The Rhino context is taken from the workbench display's data under "jscontext" and reused
    // for every compile below.
    Context context = (Context) PlatformUI.getWorkbench().getDisplay()
                          .getData("jscontext");
    String beginStmt = Messages.format(id + ".beginJS", args);
    String endStmt = Messages.format(id + ".endJS", args);
    String defStmt = Messages.format(id + ".defaultJS", args);
    String eofStmt = Messages.format(id + ".eofJS", args);
    String pattern = Messages.format(id + ".patJS", args);
    String actionStmt = Messages.format(id + ".actionJS", args);
    // The filter name is read with getString, not format, so the user's answer is not substituted
    // into it.
    AwkConfig conf = new AwkConfig(
        Messages.getString(id + ".defaultName"));
    // Empty or '!'-prefixed templates leave the statement unset, and compile errors are wrapped in
    // an unchecked exception whose message carries the failing source; END, DEFAULT and EOF follow
    // the same rule.
    if (beginStmt.length() > 0 && beginStmt.charAt(0) != '!') {
      try {
        conf.setBeginStatement(context.compileString(beginStmt, "<BEGIN>", 1, null));
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("TextInput.errorMessage", 
                new Object[] {beginStmt}), ex);
      }
    }
    
    if (endStmt.length() > 0 && endStmt.charAt(0) != '!') {
      try {
        conf.setEndStatement(context.compileString(endStmt, "<END>", 1, null));
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("TextInput.errorMessage", 
                new Object[] {endStmt}), ex);
      }
    }
    
    if (defStmt.length() > 0 && defStmt.charAt(0) != '!') {
      try {
        conf.setDefaultStatement(context.compileString(defStmt, "<DEFAULT>", 1, null));
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("TextInput.errorMessage", 
                new Object[] {defStmt}), ex);
      }
    }

    if (eofStmt.length() > 0 && eofStmt.charAt(0) != '!') {
      try {
        conf.setEOFStatement(context.compileString(eofStmt, "<EOF>", 1, null));
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("TextInput.errorMessage", 
                new Object[] {eofStmt}), ex);
      }
    }

    // A pattern template pairs its compiled script with the action, and without one the action is
    // added alone; the action is compiled in both cases.
    if (pattern.length() > 0 && pattern.charAt(0) != '!') {
      Script pat = null, act;
      try {
        pat = context.compileString(pattern, "<pattern>", 1, null);
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("TextInput.errorMessage", 
                new Object[] {pattern}), ex);
      }
      try {
        act = context.compileString(actionStmt, "<action>", 1, null);
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("TextInput.errorMessage", 
                new Object[] {actionStmt}), ex);
      }
      conf.addAction(pat, act);
    }
    else {
      try {
        conf.addAction(context.compileString(actionStmt, "<action>", 1, null));
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("TextInput.errorMessage", 
                new Object[] {actionStmt}), ex);
      }
    }
    proxy.setConfig(conf);
    
    return proxy;
  }
}
