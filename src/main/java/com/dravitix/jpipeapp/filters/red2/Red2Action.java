/*
 * Menu action that runs Red2Wizard in a dialog. If the dialog ends with OK, it creates the
 * record-editor proxy by extension id and gives it the wizard's config. Cancelling returns null.
 */
package com.dravitix.jpipeapp.filters.red2;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.red2.Red2Proxy;
import com.dravitix.jpipeapp.extensions.ExtensionAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class Red2Action extends ExtensionAction {

	public Red2Action() {
		super();
	}

	@Override
	public FilterProxy getProxy(final IAction action) throws FilterInitException {
		Red2Wizard wizard = new Red2Wizard();
		WizardDialog dialog = new WizardDialog(super.getShell(), wizard);
		dialog.create();
		if (dialog.open()!=Window.OK)
			return null;
		// The created proxy is cast to Red2Proxy so it can take the config.
		Red2Proxy proxy = (Red2Proxy) super.create("com.dravitix.jpipe.red.recordEditor2"); //$NON-NLS-1$
		proxy.setConfig(wizard.getConfig());
		return proxy;
	}
}
