/*
 * Brings up the help view in the active page of the workbench window handed to init, and
 * run(IAction) forwards to run() so both entry paths share one body. init must come before run,
 * since run reads the stored window.
 */
package com.dravitix.jpipeapp.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PartInitException;

public class ShowHelpViewAction extends Action implements IWorkbenchWindowActionDelegate {

	/**
	 * Set only by init and null until then.
	 */
	private IWorkbenchWindow window;

	public ShowHelpViewAction() {
	}

	public void init(IWorkbenchWindow  window) {
		this.window = window;
	}

	public void dispose() {}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
	 */
	public void run(IAction action) {
		run();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.actions.ActionFactory.IWorkbenchAction#run()
	 */
	public void run() {
		try {
			window.getActivePage().showView("com.dravitix.jpipeapp.help.HelpView");
		} catch (PartInitException ex) {
			// Rethrown unchecked, keeping the cause, because neither run signature can declare
			// PartInitException.
			throw new RuntimeException("Unable to open help view: " + ex.getMessage(), ex);
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IActionDelegate#selectionChanged(org.eclipse.jface.action.IAction, org.eclipse.jface.viewers.ISelection)
	 */
	public void selectionChanged(IAction action, ISelection selection) {}
}
