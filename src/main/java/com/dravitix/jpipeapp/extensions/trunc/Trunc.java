/*
 * Builds a truncate filter. A generic input dialog asks for a width, validated through this
 * class's validate method. The width fills bundle templates for the filter name and for JavaScript
 * begin and action statements, which are compiled in the shared Rhino context into an awk-style
 * filter proxy. Cancelling returns null.
 */
package com.dravitix.jpipeapp.extensions.trunc;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;
import com.dravitix.jpipeapp.extensions.ExtensionAction;
import com.dravitix.jpipeapp.extensions.InputDialog;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;

public class Trunc extends ExtensionAction implements InputDialog.Validator {
	/**
	 * Sets the dialog's error message and returns false for empty text, for an int of zero or less
	 * ("0" puts 0 in the message), or for text parseInt rejects, including values beyond int
	 * range. Only a positive int clears the message.
	 */
	public boolean validate(TitleAreaDialog dlg, String str) {
		if (str.length() == 0) {
			dlg.setErrorMessage(Messages.getString("TruncDialog.requireNumber"));
			return false;
		}
		try {
			int n = Integer.parseInt(str);
			if (n <= 0) {
				dlg.setErrorMessage(Messages.format(
						"TruncDialog.noNegativeNumber",
						new Object[] { new Integer(n) }
				));
				return false;
			}
			dlg.setErrorMessage(null);
			return true;
		} catch (NumberFormatException ex) {
			dlg.setErrorMessage(Messages.format(
					"TruncDialog.invalidNumber",
					new Object[] { str, ex.getMessage() }
			));
		}
		return false;
	}
	
	public FilterProxy getProxy(IAction action) throws FilterInitException {
		InputDialog dlg = new InputDialog(
				Messages.getString("TruncDialog.title"),
				Messages.getString("TruncDialog.subtitle"),
				Messages.getString("TruncDialog.iconPath"),
				Messages.getString("TruncDialog.label"),
				Messages.getString("TruncDialog.defaultValue"),
				this
		);
		
		if (dlg.open() != Dialog.OK)
			return null;

		// parseInt throws NumberFormatException on any text that validate would reject.
		int truncWidth = Integer.parseInt(dlg.getValue());

		Object[] args = { new Integer(truncWidth) };

		AwkProxy proxy = (AwkProxy) super.create("com.dravitix.jpipe.awk.AwkFactory");
		proxy.setIcon(Messages.getString("TruncDialog.iconPath"));
		// The name template also receives the width as {0}, so a width of 40 can appear in the
		// filter's name.
		AwkConfig conf = new AwkConfig(Messages.format("Trunc.defaultName", args));
		Context context = (Context) PlatformUI.getWorkbench().getDisplay().getData("jscontext");
		
		String beginStmt = Messages.format("Trunc.beginJS", args);
		String actionStmt = Messages.format("Trunc.actionJS", args);
		
		conf.setBeginStatement(context.compileString(beginStmt, "<BEGIN>", 1, null));
		conf.addAction(context.compileString(actionStmt, "<action>", 1, null));
		
		proxy.setConfig(conf);
		return proxy;
	}
}
