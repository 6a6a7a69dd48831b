/*
 * Turns an action into a configured awk-style filter that keeps chosen fields. It shows a one-page
 * wizard asking which fields to keep and joins the chosen indices into a text list. That list and
 * an all-fields flag fill JavaScript templates from the package message bundle. Each template is
 * compiled with the Rhino context held in the workbench display's data and set on an AwkConfig,
 * which is attached to a proxy made by the inherited factory call. Cancelling the wizard yields
 * null instead of a proxy.
 */
package com.dravitix.jpipeapp.extensions.field;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;
import com.dravitix.jpipeapp.extensions.ExtensionAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

public class Field extends ExtensionAction
{
    /**
     * Returns null unless the dialog closes with OK; otherwise returns a proxy whose config comes
     * from message keys prefixed by the action id. Any template that fails to compile aborts with
     * a RuntimeException carrying the formatted errorMessage, with the Rhino error as cause.
     */
    public FilterProxy getProxy(IAction action) throws FilterInitException
    {
        String id = action.getId();
        String iconPath = Messages.getString(id + ".iconPath");
        FieldWizard wizard = new FieldWizard(Messages.getString(id + ".windowTitle"), iconPath);
        wizard.addPage(new FieldPage(id));
        WizardDialog dlg = new WizardDialog(getShell(), wizard);
        if (dlg.open() != Window.OK) {
            return null;
        }

        String fields;
        // With all fields chosen, the list placeholder is empty text, and the templates get the
        // flag separately in {1}.
        if (wizard.allFieldsSelected()) {
            fields = "";
        }
        else {
            int[] findices = wizard.getFields();
            StringBuffer sbuf = new StringBuffer();
            // Joins indices with a comma and a space and adds no trailing separator: {2, 5, 7}
            // becomes "2, 5, 7", and an empty array gives an empty string.
            for (int i = 0; i < findices.length - 1; i++) {
                sbuf.append(findices[i]).append(", ");
            }
            if (findices.length > 0) {
                sbuf.append(findices[findices.length - 1]);
            }
            fields = sbuf.toString();
        }

        String allFields = Boolean.toString(wizard.allFieldsSelected());
        // Template placeholders: {0} is the field list and {1} is "true" or "false".
        Object[] args = { fields, allFields };
        AwkProxy proxy = (AwkProxy) super.create("com.dravitix.jpipe.awk.AwkFactory"); //$NON-NLS-1$
        proxy.setIcon(Messages.getString(id + ".iconPath")); //$NON-NLS-1$
        // The Rhino context is read from the display's data under "jscontext", so it must be
        // stored there before this runs.
        Context context = (Context) PlatformUI.getWorkbench().getDisplay().getData("jscontext"); //$NON-NLS-1$
        String beginStmt = Messages.format(id + ".beginJS", args); //$NON-NLS-1$
        String endStmt   = Messages.format(id + ".endJS", args); //$NON-NLS-1$
        String defStmt   = Messages.format(id + ".defaultJS", args); //$NON-NLS-1$
        String eofStmt   = Messages.format(id + ".eofJS", args); //$NON-NLS-1$
        String pattern   = Messages.format(id + ".patJS", args); //$NON-NLS-1$
        String actionStmt = Messages.format(id + ".actionJS", args); //$NON-NLS-1$
        AwkConfig conf = new AwkConfig(Messages.format(id + ".defaultName", args));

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
        // With a pattern template, the compiled pattern is paired with the compiled action;
        // without one, the action is added alone. The action template is compiled in both branches
        // without the empty or '!' check.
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
