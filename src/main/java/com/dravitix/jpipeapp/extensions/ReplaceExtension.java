/*
 * Turns a two-page regex-and-replacement wizard into a configured awk filter whose statements are
 * compiled JavaScript. getProxy shows the wizard and converts the chosen Pattern into a source
 * string and a flag string. It also builds a replacement prelude and passes these three values to
 * message templates keyed by the action id. Each non-empty template not starting with '!' is
 * compiled with the display's shared Rhino context and set on an AwkConfig, which is attached to a
 * new awk proxy; cancelling the wizard yields null.
 */
package com.dravitix.jpipeapp.extensions;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;
import com.dravitix.jpipeapp.common.RegexPage;
import com.dravitix.jpipeapp.common.ReplacePage;
import com.dravitix.jpipeapp.common.ReplaceWizard;

import java.util.regex.Pattern;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

public class ReplaceExtension extends ExtensionAction {
  /**
   * Action id from the most recent getProxy call; every message key read afterwards is prefixed
   * with it.
   */
  private String id;
  
  /**
   * Makes text fit inside a JS string literal. Backslashes are doubled first so the escapes added
   * after them stay single, quotes become the octal escapes \042 and \047, and newline and
   * carriage return become \n and \r; for example a"b\ turns into a\042b\\.
   */
  private String JSescape(String ibuf) {
    return ibuf.replaceAll("\\\\", "\\\\\\\\").replaceAll("\"", "\\\\042")
               .replaceAll("'", "\\\\047").replaceAll("\n", "\\\\n")
               .replaceAll("\r", "\\\\r");
  }
  
  public FilterProxy getProxy(IAction action) throws FilterInitException {
    id = action.getId();
    ReplaceWizard rw=new ReplaceWizard(
        Messages.getString(id + ".windowTitle"),
        Messages.getString(id + ".iconPath")
    );
    rw.addPage(
        new RegexPage(
            Messages.getString(id + ".regexPageTitle"),
            Messages.getString(id + ".regexPageSubtitle"),
            null
        )
    );
    rw.addPage(
        new ReplacePage(
            Messages.getString(id + ".replacePageTitle"),
            Messages.getString(id + ".replacePageSubtitle"),
            "<repl>"
        )
    );
    WizardDialog dlg = new WizardDialog(getShell(), rw);
    if (dlg.open() != WizardDialog.OK)
      return null;

    Pattern rxPattern = rw.getPattern();
    String patStr = JSescape(rxPattern.pattern());
    // Only CASE_INSENSITIVE and MULTILINE are mapped, to the JS flags i and m, and a global-match
    // choice adds g, so a case-insensitive global search yields "ig".
    int flags = rxPattern.flags();
    StringBuffer sbuf = new StringBuffer();
    if ((flags & Pattern.CASE_INSENSITIVE) != 0)
      sbuf.append('i');
    if ((flags & Pattern.MULTILINE) != 0)
      sbuf.append('m');
    if (rw.isGlobalMatch())
      sbuf.append('g');
    String flagStr = sbuf.toString();
    sbuf.delete(0, sbuf.length());
    // Literal text becomes a quoted, escaped string such as var replacement = "x\042y"; otherwise
    // the user's text is appended unescaped after an empty default, so it runs as script that may
    // assign replacement.
    if (rw.isTextReplacement()) {
      sbuf.append("var replacement = ").append('"')
          .append(JSescape(rw.getReplacementText())).append('"').append(";");
    }
    else {
      sbuf.append("var replacement = '';\n")
        .append(rw.getReplacementText());
    }
    String replText = sbuf.toString();
    
    // Positions 0, 1 and 2 of this array carry the pattern source, the flag string and the
    // replacement prelude into the name and every statement template below.
    Object[] args = new Object[] {patStr, flagStr, replText};
    AwkProxy proxy = (AwkProxy) super.create("com.dravitix.jpipe.awk.AwkFactory");
    proxy.setIcon(Messages.getString(id + ".iconPath"));
    
    AwkConfig conf = new AwkConfig(Messages.format(id + ".defaultName", args));
    Context context = (Context) PlatformUI.getWorkbench().getDisplay()
          .getData("jscontext");
    String beginStmt = Messages.format(id + ".beginJS", args);
    String endStmt = Messages.format(id + ".endJS", args);
    String defStmt = Messages.format(id + ".defaultJS", args);
    String eofStmt = Messages.format(id + ".eofJS", args);
    String pattern = Messages.format(id + ".patJS", args);
    String actionStmt = Messages.format(id + ".actionJS", args);
    
    // An empty template or one starting with '!' leaves that statement unset, and a compile error
    // is rethrown unchecked with the failing source in its message; the END, DEFAULT and EOF
    // templates follow the same rule.
    if (beginStmt.length() > 0 && beginStmt.charAt(0) != '!') {
      try {
        conf.setBeginStatement(context.compileString(beginStmt, "<BEGIN>", 1, null));
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("ReplaceExtension.compileErrorMessage", 
                    new Object[] {beginStmt}), ex);
      }
    }
    
    if (endStmt.length() > 0 && endStmt.charAt(0) != '!') {
      try {
        conf.setEndStatement(context.compileString(endStmt, "<END>", 1, null));
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("ReplaceExtension.compileErrorMessage", 
                    new Object[] {endStmt}), ex);
      }
    }
    
    if (defStmt.length() > 0 && defStmt.charAt(0) != '!') {
      try {
        conf.setDefaultStatement(context.compileString(defStmt, "<DEFAULT>", 1, null));
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("ReplaceExtension.compileErrorMessage", 
                new Object[] {defStmt}), ex);
      }
    }

    if (eofStmt.length() > 0 && eofStmt.charAt(0) != '!') {
      try {
        conf.setEOFStatement(context.compileString(eofStmt, "<EOF>", 1, null));
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("ReplaceExtension.compileErrorMessage", 
                new Object[] {eofStmt}), ex);
      }
    }

    // With a pattern template the action is added as a pattern/action pair, otherwise the action
    // is added alone; the action template is compiled in both branches, even when empty.
    if (pattern.length() > 0 && pattern.charAt(0) != '!') {
      Script pat = null, act;
      try {
        pat = context.compileString(pattern, "<pattern>", 1, null);
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("ReplaceExtension.compileErrorMessage", 
                new Object[] {pattern}), ex);
      }
      try {
        act = context.compileString(actionStmt, "<action>", 1, null);
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("ReplaceExtension.compileErrorMessage", 
                new Object[] {actionStmt}), ex);
      }
      conf.addAction(pat, act);
    }
    else {
      try {
        conf.addAction(context.compileString(actionStmt, "<action>", 1, null));
      } catch (EvaluatorException ex) {
        throw new RuntimeException(
            Messages.format("ReplaceExtension.compileErrorMessage", 
                new Object[] {actionStmt}), ex);
      }
    }
    proxy.setConfig(conf);
    
    return proxy;
  }
  
}
