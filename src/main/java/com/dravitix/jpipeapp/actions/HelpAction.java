/*
 * Shows the application's help through the static Startup.showHelp call from either entry point:
 * run(IAction) when the workbench uses it as a window action delegate, run() when it is a plain
 * JFace action. It keeps no window or selection state.
 */
package com.dravitix.jpipeapp.actions;

import com.dravitix.jpipe.admin.Startup;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Help action
 */
public class HelpAction extends Action implements IWorkbenchWindowActionDelegate {

	/**
	 * Creates the action.
	 */
	public HelpAction() {
	}

	public void init(IWorkbenchWindow  window) {
	
	}

	public void dispose() {}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		// Same call as run(), so both paths behave alike.
		Startup.showHelp();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#run()
	 */
	public void run() {
		Startup.showHelp();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {}
}
