/*
 * Menu action that opens CSVOutputWizard. Only when the user confirms with OK does it create a CSV
 * output proxy through the named factory and hand it the wizard's config. Cancelling returns null,
 * so callers must treat null as no filter added.
 */
package com.dravitix.jpipeapp.filters.csvoutput;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.csvoutput.CSVOutputProxy2;
import com.dravitix.jpipeapp.extensions.ExtensionAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class CSVOutput extends ExtensionAction {

    /*
     * (non-Javadoc)
     *
     * @see
     * com.dravitix.jpipeapp.extensions.ExtensionAction#getProxy(org.eclipse.jface.action.IAction)
     */
    public FilterProxy getProxy(IAction action) throws FilterInitException {
        CSVOutputWizard wizard = new CSVOutputWizard();
        WizardDialog dialog = new WizardDialog(super.getShell(), wizard);
        dialog.create();
        if (dialog.open() != Window.OK) {
            return null;
        }

        // The cast assumes this factory id yields a CSVOutputProxy2; any other type throws
        // ClassCastException.
        CSVOutputProxy2 proxy = (CSVOutputProxy2) super
                .create("com.dravitix.jpipe.csvoutput.CSVOutputFactory2");
        proxy.setConfig(wizard.getConfig());
        return proxy;
    }
}
