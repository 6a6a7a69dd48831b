/*
 * Builds an awk filter proxy by running AwkWizard in a modal dialog, then creating the proxy
 * through the named factory and giving it the wizard's config; cancelling returns null and creates
 * nothing.
 */
package com.dravitix.jpipeapp.awk;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkProxy;
import com.dravitix.jpipeapp.extensions.ExtensionAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.wizard.WizardDialog;

public class FieldProcessorAction extends ExtensionAction {
	
	/* (non-Javadoc)
	 * @see com.dravitix.jpipeapp.extensions.ExtensionAction#getProxy(org.eclipse.jface.action.IAction)
	 */
	public FilterProxy getProxy(IAction action) throws FilterInitException {
		AwkWizard wizard = new AwkWizard();
		WizardDialog dialog = new WizardDialog(super.getShell(), wizard);
		dialog.create();
		if(dialog.open() != WizardDialog.OK) {
			return null;
		}
		// The factory's result is cast to AwkProxy, so the named factory must produce one.
		AwkProxy proxy = (AwkProxy)super.create("com.dravitix.jpipe.awk.AwkFactory");
		proxy.setConfig(wizard.getConfig());				
		return proxy;							
	}			
}
