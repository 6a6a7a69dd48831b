/*
 * Builds a record-editor filter proxy that adds user-entered text as a left or right margin.
 * getProxy picks the wizard variant from the invoking action's id and runs it in a WizardDialog.
 * It maps the entered text to an insert command for the left id or an append command for the right
 * id. The command then goes into a RedConfig named after the action's label, which is set on a
 * proxy from the inherited factory lookup.
 */
package com.dravitix.jpipeapp.extensions.margin;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.red.Command;
import com.dravitix.jpipe.filters.red.RedConfig;
import com.dravitix.jpipe.filters.red.RedProxy;
import com.dravitix.jpipeapp.extensions.ExtensionAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;

public class Margin extends ExtensionAction {

    public final static String ID_LEFT = "com.dravitix.jpipe.filter.leftMargin";

    public final static String ID_RIGHT = "com.dravitix.jpipe.filter.rightMargin";

    public Margin() {
        super();
    }

    public FilterProxy getProxy(IAction action) throws FilterInitException {

        String id = action.getId();
        Command command = null;

        if (id.equals(ID_LEFT)) {
            MarginWizard wizard = MarginWizard.createLeftMarginWizard();
            WizardDialog dialog = new WizardDialog(super.getShell(), wizard);
            dialog.create();
            // A cancelled wizard returns null and no proxy is created.
            if (dialog.open() != WizardDialog.OK) {
            	return null;
            }
            String text = wizard.getText();
            command = Command.createInsert(text);

        } else if (id.equals(ID_RIGHT)) {
            MarginWizard wizard = MarginWizard.createRightMarginWizard();
            WizardDialog dialog = new WizardDialog(super.getShell(), wizard);
            dialog.create();
            if (dialog.open() != WizardDialog.OK) {
            	return null;
            }
            String text = wizard.getText();
            command = Command.createAppend(text);

        } else {
            // Any id other than the two constants is rejected with an unchecked exception.
            throw new RuntimeException("Unrecognized action id: " + id);
        }

        RedProxy proxy = (RedProxy) super.create("com.dravitix.jpipe.red.recordEditor");
        RedConfig conf = new RedConfig(action.getText());
        conf.addCommand(command);
        proxy.setConfig(conf);

        return proxy;
    }
}
