package com.dravitix.jpipeapp.filters.red;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.red.RedProxy;
import com.dravitix.jpipeapp.extensions.ExtensionAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

/**
 * Action that creates a Red record editor filter.
 */
public class RecordEditorAction extends ExtensionAction {
	/**
	 * Returns null when the wizard is cancelled, so callers must handle a null proxy. Otherwise
	 * the record editor proxy carries the configuration the wizard produced.
	 */
	public FilterProxy getProxy(IAction action)
		throws FilterInitException
	{
		//create the wizard for the filter
		RedWizard wizard=new RedWizard();
		
		//open dialog and block until it is closed
		WizardDialog dialog=new WizardDialog(super.getShell(), wizard);
		dialog.create();
		
		//if wizard not completed, return null
		if(dialog.open()!=Window.OK) {
			return null;
		}
		
		//build the proxy
		RedProxy proxy=(RedProxy)super.create("com.dravitix.jpipe.red.recordEditor");
		proxy.setConfig(wizard.getConfig());
		
		//all done
		return proxy;
	}
}
