/*
 * Builds a pad filter. A dialog asks for a pad string and a width. Two JavaScript snippets are
 * then made from bundle templates filled with those values, compiled in the shared Rhino context,
 * and set as the begin and action statements of an awk-style filter proxy. Cancelling the dialog
 * returns null instead of a proxy.
 */
package com.dravitix.jpipeapp.extensions.pad;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;
import com.dravitix.jpipeapp.extensions.ExtensionAction;
import com.dravitix.jpipeapp.extensions.TextInput;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;

public class Pad extends ExtensionAction {
	private static final String ICON_PATH ="/icons/action016.gif"; 
	private static final String BEGIN_JS =
		"ORS = \"\";\n" +
		"OFS = \"\""; 

	public FilterProxy getProxy(IAction action) throws FilterInitException {
		PadDialog dlg = new PadDialog();
		if (dlg.open() != Dialog.OK)
			return null;
		String padString = dlg.getPadString();
		int padWidth = dlg.getPadWidth();
		
		AwkProxy proxy = (AwkProxy) super.create("com.dravitix.jpipe.awk.AwkFactory");
		proxy.setIcon(ICON_PATH);
		AwkConfig conf = new AwkConfig(Messages.getString("Pad.defaultName"));
		// The Rhino context is stored on the workbench display under "jscontext". The name passed
		// to compileString labels the source in syntax errors, which are not caught here and
		// propagate to the caller.
		Context context = (Context) PlatformUI.getWorkbench().getDisplay().getData("jscontext");
		
		// The templates receive the width as argument 0 and the pad string, escaped for a string
		// literal, as argument 1, so this order must match them.
		Object[] args = { new Integer(padWidth), TextInput.JSescape(padString) };
		String beginStmt = Messages.format("Pad.beginJS", args);
		String actionStmt = Messages.format("Pad.actionJS", args);
		
		conf.setBeginStatement(context.compileString(beginStmt, "<BEGIN>", 1, null));
		conf.addAction(context.compileString(actionStmt, "<action>", 1, null));
		
		proxy.setConfig(conf);
		return proxy;
	}
}
