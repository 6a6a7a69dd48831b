/*
 * Menu action that builds a record-editor filter that inserts a header or appends a footer. The
 * action id picks the mode; an HFWizard with the matching page collects the text and the address.
 * On OK, the result becomes one command in a RedConfig named after the action's label. Any other
 * id throws.
 */
package com.dravitix.jpipeapp.extensions.header;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.red.Command;
import com.dravitix.jpipe.filters.red.RedConfig;
import com.dravitix.jpipe.filters.red.RedProxy;
import com.dravitix.jpipeapp.extensions.ExtensionAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class HeaderFooter extends ExtensionAction {
    public static final String ID_HEADER = "com.dravitix.jpipe.filter.header";

    public static final String ID_FOOTER = "com.dravitix.jpipe.filter.footer";

    private static final String HSMALL_ICON_PATH = "/icons/header016.gif";
    private static final String FSMALL_ICON_PATH = "/icons/footer016.gif";

    public HeaderFooter() {
        /* Empty. */
    }

    public FilterProxy getProxy(IAction action) throws FilterInitException {
        String id = action.getId();
        Command command = null;
        String iconPath = null;

        // The two branches differ only in the page, the title and image, the command kind and the
        // small icon: the header gives an insert command, the footer an append.
        if (id.equals(ID_HEADER)) {
            HFWizard wizard = new HFWizard();
            wizard.initializeHeader();
            wizard.addPage(new HeaderWizardPage());
            WizardDialog dialog = new WizardDialog(super.getShell(), wizard);
            dialog.create();
            // Cancel returns null without creating a proxy.
            if (dialog.open() != Window.OK) {
                return null;
            }

            command = Command.createInsert(wizard.getAddress(), wizard.getText());
            iconPath = HSMALL_ICON_PATH;
        } else if (id.equals(ID_FOOTER)) {
            HFWizard wizard = new HFWizard();
            wizard.initializeFooter();
            wizard.addPage(new FooterWizardPage());
            WizardDialog dialog = new WizardDialog(super.getShell(), wizard);
            dialog.create();
            if (dialog.open() != Window.OK) {
                return null;
            }

            command = Command.createAppend(wizard.getAddress(), wizard.getText());
            iconPath = FSMALL_ICON_PATH;
        } else {
            throw new RuntimeException("Unrecognized action id: " + id);
        }

        // The cast relies on this id producing a RedProxy; the config carries the single command
        // built above.
        RedProxy proxy = (RedProxy) super.create("com.dravitix.jpipe.red.recordEditor");
        proxy.setIcon(iconPath);
        RedConfig conf = new RedConfig(action.getText());
        conf.addCommand(command);
        conf.setDefaultOutput(true);
        proxy.setConfig(conf);
        return proxy;
    }
}
