/*
 * Turns the user's indentation choice into a configured awk-style filter proxy. getProxy shows
 * AddIndentationDialog and, on OK, reads its character and count. It then creates an AwkProxy
 * through the inherited factory lookup and fills an AwkConfig with two scripts compiled by the
 * Rhino Context held on the workbench Display: a fixed begin script and an action built from a
 * localized template.
 */
package com.dravitix.jpipeapp.extensions.indent;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;
import com.dravitix.jpipeapp.extensions.ExtensionAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;

public class AddIndentation extends ExtensionAction {

	private static final String ICON_PATH = "/icons/action016.gif";
	/**
	 * Begin script that assigns empty strings to ORS and OFS.
	 */
	private static final String BEGIN_JS = "ORS = \"\";\nOFS = \"\"";
	
	public AddIndentation() {
		super();
	}

	public FilterProxy getProxy(IAction action)
			throws FilterInitException {
		
		AddIndentationDialog dlg = new AddIndentationDialog();
		if(dlg.open() != Dialog.OK) {
			return null;
		}
		
		char indent = dlg.getIndentChar();
		int nchars = dlg.getNumChars();
		
		AwkProxy proxy = (AwkProxy) super.create("com.dravitix.jpipe.awk.AwkFactory"); //$NON-NLS-1$
		proxy.setIcon(ICON_PATH);
		AwkConfig conf = new AwkConfig(Messages.getString("AddIndentation.defaultName")); //$NON-NLS-1$
		
		Context context = (Context) 
			PlatformUI.getWorkbench().getDisplay().getData("jscontext"); //$NON-NLS-1$
		
		conf.setBeginStatement(context.compileString(
				BEGIN_JS, "<BEGIN>", 1, null)); //$NON-NLS-1$
		// The action script text comes from the bundle template, with nchars as argument {0} and
		// the indent character as {1}.
		String actionJs = Messages.format("AddIndentation.actionJs", //$NON-NLS-1$
				new Object[] { new Integer(nchars), new Character(indent) });
		
		conf.addAction(context.compileString(
				actionJs, "<action>", 1, null)); //$NON-NLS-1$

		proxy.setConfig(conf);
		return proxy;
	}
}
