/*
 * Builds a file-reading filter proxy by letting the user edit a fresh cat configuration in
 * FileSelectionWizard. Only after the dialog ends with OK is a proxy created and given the edited
 * config and a small icon.
 */
package com.dravitix.jpipeapp.extensions.fopen;

import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.cat.CatConfig;
import com.dravitix.jpipe.filters.cat.CatProxy;
import com.dravitix.jpipeapp.extensions.ExtensionAction;
import com.dravitix.jpipeapp.filters.file.FileSelectionWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class OpenFile extends ExtensionAction {
    private static final String ICON_PATH = "/icons/folder016.gif";

    public OpenFile() {/* Empty. */}

    public FilterProxy getProxy(IAction action) throws FilterInitException {
        CatConfig conf = new CatConfig();
        conf.setFilterId(Messages.getString("OpenFile.defaultName"));
        conf.setNeedFiles(false);

        FileSelectionWizard wizard = new FileSelectionWizard();
        wizard.editConfig(conf);

        WizardDialog dialog = new WizardDialog(getShell(), wizard);
        dialog.create();
        // A cancelled or closed dialog returns null, so no proxy is created.
        if (dialog.open() != Window.OK) {
            return null;
        }

        FilterConfig config = wizard.getConfig();

        // The cast relies on this id producing a CatProxy, and the config installed is the one the
        // wizard hands back.
        CatProxy proxy = (CatProxy) super.create("com.dravitix.jpipe.file.selector");
        proxy.setIcon(ICON_PATH);
        proxy.setConfig(config);
        return proxy;
    }
}
