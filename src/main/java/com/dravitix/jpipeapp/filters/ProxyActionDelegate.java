/*
 * Runs the edit-proxy contribution: selectionChanged keeps the first selected element as a filter
 * proxy, and run hands it to FilterActions.editProxy, which opens the factory's configuration
 * wizard. Runtime exceptions raised while loading the wizard propagate out of run.
 */
package com.dravitix.jpipeapp.filters;

import com.dravitix.jpipe.filters.FilterProxy;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.actions.ActionDelegate;

public class ProxyActionDelegate extends ActionDelegate implements
    IObjectActionDelegate {

    public static final String ID_EDIT = "com.dravitix.jpipeapp.actions.editProxyAction";

    private IWorkbenchPart targetPart;
    /**
     * The proxy from the last non-null selection; it stays null until a selection arrives.
     */
    private FilterProxy proxy;

    /* (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        String id = action.getId();
        // Any id other than the edit id throws IllegalArgumentException.
        if (id.equals(ID_EDIT)) {
            FilterActions.editProxy(proxy);
            return;
        } else {
            throw new IllegalArgumentException("Unknown action id: " + id);
        }
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction,ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // A null selection keeps the previously stored proxy.
        if (selection == null) {
            return;
        }

        IStructuredSelection ssel = (IStructuredSelection)selection;
        proxy = (FilterProxy)(ssel.getFirstElement());
    }
}
