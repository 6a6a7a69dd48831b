/*
 * Opens a new registration-key dialog whenever the action runs, whether the workbench calls
 * run(IAction) as a window action delegate or run() is used as a plain JFace action; the other
 * hooks do nothing.
 */
package com.dravitix.jpipeapp.actions;

import com.dravitix.jpipeapp.common.EnterKeyDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Handles a request to enter the registration key from the user interface.
 */
public class EnterKeyAction extends Action implements IWorkbenchWindowActionDelegate {

	public EnterKeyAction() {
	}
	
	public void init(IWorkbenchWindow  window) {
		
	}
	
	public void dispose() {}
	
	public void run(IAction action) {
		// A new dialog is built on each run, so nothing carries over between openings.
		EnterKeyDialog dlg = new EnterKeyDialog();
		dlg.open();
	}
	
	public void run() {
		EnterKeyDialog dlg = new EnterKeyDialog();
		dlg.open();
	}	
	
	public void selectionChanged(IAction action, ISelection selection) {}
}
