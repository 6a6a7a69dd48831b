package com.dravitix.jpipeapp.extensions;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;
import com.dravitix.jpipeapp.common.JsCodeWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

/**
 * Passes JavaScript code entered by the user to Awk.
 * 
 * <P>
 * Class <I>JSInput </I>.
 * </P>
 */
public class JSInput extends ExtensionAction {
    /**
     * Getter for a filter.
     * 
     * @see ExtensionAction#getProxy(IAction)
     * @param action The action associated with the filter.
     * @return The proxy object.
     * @throws FilterInitException If cannot retrieve the proxy.
     */
    public FilterProxy getProxy(IAction action)
            throws FilterInitException {
        String id = action.getId();

        String title = Messages.getString(id + ".title");
        // A title starting with '!' becomes an empty string, while such a subtitle becomes null;
        // the wizard receives whichever value results.
        if (title.length() > 0 && title.charAt(0) == '!')
            title = "";

        String subtitle = Messages.getString(id + ".subtitle");
        if (subtitle.length() > 0 && subtitle.charAt(0) == '!')
            subtitle = null;

        JsCodeWizard wizard = new JsCodeWizard(title, subtitle, "<input>");

        WizardDialog dlg = new WizardDialog(super.getShell(), wizard);
        dlg.create();
        // Any result other than OK, such as cancelling, returns null before a proxy is created, so
        // no filter is added.
        if (dlg.open() != WizardDialog.OK)
            return null;

        Script script = wizard.getScript();

        AwkProxy proxy = (AwkProxy) super.create("com.dravitix.jpipe.awk.AwkFactory");
        proxy.setIcon(Messages.getString(id + ".iconPath"));

        Context context = (Context) PlatformUI.getWorkbench().getDisplay()
                .getData("jscontext");

        String sourceJS = context.decompileScript(script, 2).trim();
        Object[] args = new Object[] { sourceJS };

        // Unlike AwkExtension, which reads fixed entries, each section text here is a formatted
        // template. This lets an entry place the user's code inside BEGIN, the action or any other
        // section.
        String beginStmt = Messages.format(id + ".beginJS", args);
        String endStmt = Messages.format(id + ".endJS", args);
        String defStmt = Messages.format(id + ".defaultJS", args);
        String eofStmt = Messages.format(id + ".eofJS", args);
        String pattern = Messages.format(id + ".patJS", args);
        String actionStmt = Messages.format(id + ".actionJS", args);

        AwkConfig conf = new AwkConfig(Messages.getString(id + ".defaultName"));

        // Empty or '!'-prefixed text leaves the section unset. A compile error becomes unchecked,
        // with the failing text in the message.
        if (beginStmt.length() > 0 && beginStmt.charAt(0) != '!') {
            try {
                Script scr = context.compileString(beginStmt, "<BEGIN>", 1,
                        null);
                conf.setBeginStatement(scr);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "JSInput.errorMessage", new Object[] { beginStmt }), ex);
            }
        }

        if (endStmt.length() > 0 && endStmt.charAt(0) != '!') {
            try {
                Script scr = context.compileString(endStmt, "<END>", 1, null);
                conf.setEndStatement(scr);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "JSInput.errorMessage", new Object[] { endStmt }), ex);
            }
        }

        if (defStmt.length() > 0 && defStmt.charAt(0) != '!') {
            try {
                Script scr = context.compileString(defStmt, "<DEFAULT>", 1,
                        null);
                conf.setDefaultStatement(scr);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "JSInput.errorMessage", new Object[] { defStmt }), ex);
            }
        }

        if (eofStmt.length() > 0 && eofStmt.charAt(0) != '!') {
            try {
                Script scr = context.compileString(eofStmt, "<EOF>", 1, null);
                conf.setEOFStatement(scr);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "JSInput.errorMessage", new Object[] { eofStmt }), ex);
            }
        }

        // A usable pattern is paired with the action in one addAction call; otherwise the action
        // alone is added. In both branches the action text is compiled without the empty or '!'
        // check.
        if (pattern.length() > 0 && pattern.charAt(0) != '!') {
            Script pat = null;
            Script act;
            try {
                pat = context.compileString(pattern, "<pattern>", 1, null);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "JSInput.errorMessage", new Object[] { pattern }), ex);
            }
            try {
                act = context.compileString(actionStmt, "<action>", 1, null);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "JSInput.errorMessage", new Object[] { actionStmt }), ex);
            }

            conf.addAction(pat, act);
        } else {
            try {
                Script scr = context
                        .compileString(actionStmt, "<action>", 1, null);
                conf.addAction(scr);
            } catch (EvaluatorException ex) {
                throw new RuntimeException(Messages.format(
                        "JSInput.errorMessage", new Object[] { actionStmt }), ex);
            }
        }
        // The config is attached only once every section has compiled, so a failure above throws
        // before the proxy gets any config.
        proxy.setConfig(conf);

        return proxy;
    }
}
