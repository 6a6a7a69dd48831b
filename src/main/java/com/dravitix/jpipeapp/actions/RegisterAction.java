/*
 * Opens a new registration dialog each time it runs, through run(IAction) as a workbench action
 * delegate or run() as a plain JFace action; the lifecycle and selection hooks do nothing, so no
 * state is kept.
 */
package com.dravitix.jpipeapp.actions;

import com.dravitix.jpipeapp.common.RegisterDialog;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Handles a request to register the plug-in from the user interface.
 */
public class RegisterAction extends Action implements IWorkbenchWindowActionDelegate {
	
	public RegisterAction() {
	}
	
	public void init(IWorkbenchWindow  window) {
		
	}
	
	public void dispose() {}
	
	public void run(IAction action) {
		RegisterDialog dlg = new RegisterDialog();
		dlg.open();
	}
	
	public void run() {
		RegisterDialog dlg = new RegisterDialog();
		dlg.open();
	}	
	
	public void selectionChanged(IAction action, ISelection selection) {}
}
