/*
 * Edits a filter proxy's configuration through a wizard chosen by the proxy's factory. The factory
 * is looked up by the proxy's factory id. Its wizard class name is then loaded by reflection,
 * instantiated through its no-argument constructor, seeded with the proxy's current config and
 * shown in a modal wizard dialog. The wizard's config is written back to the proxy only when the
 * user confirms; a cancel leaves the proxy untouched.
 */
package com.dravitix.jpipeapp.filters;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterFactoryList;
import com.dravitix.jpipe.filters.FilterProxy;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Code for performing different actions on filters
 * and/or on proxies
 */
public abstract class FilterActions {

    /**
     * Edit the filter-proxy.
     *
     * @param  proxy proxy to edit
     * @return true if OK, false if CANCEL
     */
    public static boolean editProxy(FilterProxy proxy) {
        FilterFactoryList factories = FilterFactoryList.getFactoryList();
        FilterFactory factory = factories.findFactory(proxy.getFactoryId());

        // A null or empty wizard class name means the factory offers no editor, and that case ends
        // in the RuntimeException at the bottom.
        String wizclass = factory.getWizardClass();
        if (wizclass != null && wizclass.length() != 0) {
            IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();

            Class clazz = null;
            IFilterWizard wizard = null;
            try {
                // Class.forName with one argument resolves the name through this class's own class
                // loader.
                clazz = Class.forName(wizclass);
            } catch (ClassNotFoundException ex) {
                // Load and instantiation failures are all rethrown as RuntimeException carrying
                // the class name, factory id and cause message, so callers only see one unchecked
                // error type.
                throw new RuntimeException(Messages.format("FilterActions.errorLoadingWizclass", new Object[] {
                    wizclass,
                    factory.getID(),
                    ex.getMessage()
                }));
            }
            try {
                wizard = (IFilterWizard)clazz.newInstance();
            } catch (InstantiationException ex) {
                throw new RuntimeException(Messages.format("FilterActions.errorLoadingWizclass", new Object[] {
                    wizclass,
                    factory.getID(),
                    ex.getMessage()
                }));
            } catch (IllegalAccessException ex) {
                throw new RuntimeException(Messages.format("FilterActions.errorLoadingWizclass", new Object[] {
                    wizclass,
                    factory.getID(),
                    ex.getMessage()
                }));
            }

            // The wizard gets the current config before the dialog is created, so that its pages
            // can start from the existing values.
            wizard.editConfig(proxy.getConfig());

            WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
            dialog.create();
            // open blocks until the dialog closes; any result other than OK counts as a cancel.
            if (dialog.open() == Window.OK) {
                proxy.setConfig(wizard.getConfig());
                return true;
            } else {
                return false;
            }
        } else {
            throw new RuntimeException(Messages.format("FilterActions.noWizard", new Object[] {
                factory.getID()
            }));
        }
    }
}
