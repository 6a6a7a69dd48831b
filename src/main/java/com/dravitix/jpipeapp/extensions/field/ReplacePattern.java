/*
 * Builds a regex search-and-replace filter over selected fields. It assembles a wizard from
 * whichever field, regex and replace pages have titles in the message bundle. It then turns the
 * results into JavaScript pieces: a field list, the escaped regex source, a flag string and a
 * replacement snippet. These fill the action's templates, which are compiled with the Rhino
 * context from the workbench display and set on an AwkConfig attached to a new proxy. Cancelling
 * returns null.
 */
package com.dravitix.jpipeapp.extensions.field;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;
import com.dravitix.jpipeapp.common.RegexPage;
import com.dravitix.jpipeapp.common.ReplacePage;
import com.dravitix.jpipeapp.extensions.ExtensionAction;

import java.util.regex.Pattern;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

public class ReplacePattern extends ExtensionAction
{
    /**
     * Escapes text for a JavaScript string literal: backslashes are doubled, both quote characters
     * become octal escapes, and newline and carriage return become \n and \r. Backslashes go first
     * so the ones added by later steps are not doubled again. For example, a\b"c becomes
     * a\\b\042c.
     */
    private String JSescape(String ibuf)
    {
        // Both arguments are a regex and a regex replacement, which is why each literal backslash
        // takes four in the Java source.
        String obuf = ibuf.replaceAll("\\\\", "\\\\\\\\");
        obuf = obuf.replaceAll("\"", "\\\\042");
        return obuf.replaceAll("'", "\\\\047").replaceAll("\n", "\\\\n").replaceAll("\r", "\\\\r");
    }

    public FilterProxy getProxy(IAction action) throws FilterInitException
    {
        String id = action.getId();
        String iconPath = Messages.getString(id + ".iconPath");
        FieldWizard wizard = new FieldWizard(Messages.getString(id + ".windowTitle"), iconPath);

        // A page is added only when its title key exists, since a missing key comes back starting
        // with '!'.
        String value = Messages.getString(id + ".fieldPageTitle");
        if (value.length() > 0 && value.charAt(0) != '!') {
            wizard.addPage(new FieldPage(id));
        }
        value = Messages.getString(id + ".regexPageTitle");
        if (value.length() > 0 && value.charAt(0) != '!') {
            wizard.addPage(new RegexPage(value, Messages.getString(id + ".regexPageSubtitle"), null)); //$NON-NLS-1$
        }
        value = Messages.getString(id + ".replacePageTitle");
        if (value.length() > 0 && value.charAt(0) != '!') {
            wizard.addPage(new ReplacePage(value, Messages.getString(id + ".replacePageSubtitle"), "<repl>")); //$NON-NLS-1$
        }

        WizardDialog dlg = new WizardDialog(getShell(), wizard);
        if (dlg.open() != Window.OK) {
            return null;
        }

        String fields;
        // the field page is optional too: without it, all fields
        boolean all = wizard.allFieldsSelected() || wizard.getFields() == null;
        if (all) {
            fields = "";
        }
        else {
            int[] findices = wizard.getFields();
            StringBuffer sbuf = new StringBuffer();
            for (int i = 0; i < findices.length - 1; i++) {
                sbuf.append(findices[i]).append(", ");
            }
            if (findices.length > 0) {
                sbuf.append(findices[findices.length - 1]);
            }
            fields = sbuf.toString();
        }

        String allFields = Boolean.toString(all);
        Pattern rxPattern = wizard.getPattern();
        // the regex page is optional, so there may be no pattern
        int flags = rxPattern != null ? rxPattern.flags() : 0;
        StringBuffer sbuf = new StringBuffer();
        // Java pattern flags map to JavaScript ones: case-insensitive gives i, multiline gives m,
        // and the page's global option gives g. So case-insensitive with global yields "ig", and
        // other flags are dropped.
        if ((flags & Pattern.CASE_INSENSITIVE) != 0) {
            sbuf.append('i');
        }
        if ((flags & Pattern.MULTILINE) != 0) {
            sbuf.append('m');
        }
        if (wizard.isGlobalMatch()) {
            sbuf.append('g');
        }
        String flagStr = sbuf.toString();
        sbuf = new StringBuffer();
        // Text mode emits a string literal, for example var replacement = "x\042y"; for the text
        // x"y. Expression mode emits an empty default followed by the user's text as script,
        // without escaping.
        if (wizard.isTextReplacement()) {
            sbuf.append("var replacement = ").append('"')
                .append(JSescape(wizard.getReplacementText()))
                .append('"').append(";");
        }
        else {
            sbuf.append("var replacement = '';\n").append(wizard.getReplacementText());
        }
        String replText = sbuf.toString();
        // Placeholder order differs from the field action: {0} field list, {1} escaped regex
        // source or empty, {2} flags, {3} replacement snippet, {4} "true" or "false" for all
        // fields.
        Object[] args = { fields,
                          (rxPattern != null ? JSescape(rxPattern.pattern()) : ""), //$NON-NLS-1$
                          flagStr, replText, allFields };
        AwkProxy proxy = (AwkProxy) super.create("com.dravitix.jpipe.awk.AwkFactory"); //$NON-NLS-1$
        proxy.setIcon(Messages.getString(id + ".iconPath")); //$NON-NLS-1$
        // Needs a Rhino Context stored under "jscontext" in the display data.
        Context context = (Context) PlatformUI.getWorkbench().getDisplay().getData("jscontext"); //$NON-NLS-1$
        String beginStmt = Messages.format(id + ".beginJS", args); //$NON-NLS-1$
        String endStmt   = Messages.format(id + ".endJS", args); //$NON-NLS-1$
        String defStmt   = Messages.format(id + ".defaultJS", args); //$NON-NLS-1$
        String eofStmt   = Messages.format(id + ".eofJS", args); //$NON-NLS-1$
        String pattern   = Messages.format(id + ".patJS", args); //$NON-NLS-1$
        String actionStmt = Messages.format(id + ".actionJS", args); //$NON-NLS-1$
        AwkConfig conf = new AwkConfig(Messages.format(id + ".defaultName", args));

        // A template that is empty or starts with '!' is skipped. A compile failure becomes a
        // RuntimeException with the formatted errorMessage, with the Rhino error as cause.
        if (beginStmt.length() > 0 && beginStmt.charAt(0) != '!') {
            try {
                conf.setBeginStatement(context.compileString(beginStmt, "<BEGIN>", 1, null)); //$NON-NLS-1$
            }
            catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format("errorMessage", new Object[] { beginStmt }), ex); //$NON-NLS-1$
            }
        }
        if (endStmt.length() > 0 && endStmt.charAt(0) != '!') {
            try {
                conf.setEndStatement(context.compileString(endStmt,"<END>", 1, null)); //$NON-NLS-1$
            }
            catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format("errorMessage", new Object[] { endStmt }), ex); //$NON-NLS-1$
            }
        }
        if (defStmt.length() > 0 && defStmt.charAt(0) != '!') {
            try {
                conf.setDefaultStatement(context.compileString(defStmt, "<DEFAULT>", 1, null)); //$NON-NLS-1$
            }
            catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format("errorMessage", new Object[] { defStmt }), ex); //$NON-NLS-1$
            }
        }
        if (eofStmt.length() > 0 && eofStmt.charAt(0) != '!') {
            try {
                conf.setEOFStatement(context.compileString(eofStmt, "<EOF>", 1, null)); //$NON-NLS-1$
            }
            catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format("errorMessage", new Object[] { eofStmt }), ex); //$NON-NLS-1$
            }
        }
        // A pattern template pairs its compiled pattern with the action; otherwise the action is
        // added alone. The action template is compiled in both cases.
        if (pattern.length() > 0 && pattern.charAt(0) != '!') {
            Script pat = null;
            Script act = null;
            try {
                pat = context.compileString(pattern, "<pattern>", 1, null); //$NON-NLS-1$
            }
            catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format("errorMessage", new Object[] { pattern }), ex); //$NON-NLS-1$
            }
            try {
                act = context.compileString(actionStmt, "<action>", 1, null); //$NON-NLS-1$
            }
            catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format("errorMessage", new Object[] { actionStmt }), ex); //$NON-NLS-1$
            }
            conf.addAction(pat, act);
        }
        else {
            try {
                conf.addAction(context.compileString(actionStmt, "<action>", 1, null)); //$NON-NLS-1$
            }
            catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format("errorMessage", new Object[] { actionStmt }), ex); //$NON-NLS-1$
            }
        }
        proxy.setConfig(conf);

        return proxy;
    }

}
