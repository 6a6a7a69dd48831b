/*
 * Asks for one positive integer and builds an awk-style filter from JavaScript templates looked up
 * under the action's id, with the number as format argument {0}. getProxy stores the id, opens an
 * InputDialog that this object validates, and parses the accepted text. It then formats the begin,
 * end, default, EOF, pattern and action templates and compiles every one that is defined into a
 * new config. A cancelled dialog returns null, and a compile error becomes a RuntimeException
 * naming the failing source.
 */
package com.dravitix.jpipeapp.extensions;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

//initialised by entering a single number
public class NumberInput extends ExtensionAction implements InputDialog.Validator {
	
	/**
	 * Action id set by getProxy before the dialog opens; validate uses it to build its message
	 * keys.
	 */
	private String id;
	
	/**
	 * Empty text gets requireNumber. Non-integers get invalidNumber with the text as {0} and the
	 * parser's message as {1}, and zero or negatives get noNegativeNumber with the value. parseInt
	 * does not trim, so " 5" is rejected as invalid. Only a value of 1 or more clears the error
	 * and returns true.
	 */
	public boolean validate(TitleAreaDialog dlg, String str) {
		if (str.length() == 0) {
			dlg.setErrorMessage(
				Messages.getString(id + ".requireNumber")
			);
			return false;
		}
		try {
			int n = Integer.parseInt(str);
			if (n <= 0) {
				dlg.setErrorMessage(
					Messages.format(id + ".noNegativeNumber", new Object[] { new Integer(n) })
				);
				return false;
			}
		}
		catch (NumberFormatException ex) {
			dlg.setErrorMessage(
				Messages.format(id + ".invalidNumber", new Object[] { str, ex.getMessage() })
			);
			return false;
		}
		dlg.setErrorMessage(null);
		return true;
	}

	public FilterProxy getProxy(IAction action) throws FilterInitException {
		id = action.getId();
		InputDialog dlg = new InputDialog(
			Messages.getString(id + ".title"),
			Messages.getString(id + ".subtitle"),
			Messages.getString(id + ".iconPath"),
			Messages.getString(id + ".label"),
			Messages.getString(id + ".defaultValue"),
			this
		);
		if (dlg.open() != Window.OK) return null; 
		// The dialog's text is parsed again here; the validator keeps no result of its own.
		int number = Integer.parseInt(dlg.getValue());
		Object[] args = new Object[] { new Integer(number) };
		AwkProxy proxy = (AwkProxy)super.create("com.dravitix.jpipe.awk.AwkFactory");
		proxy.setIcon(Messages.getString(id + ".iconPath"));
		AwkConfig conf = new AwkConfig(Messages.format(id + ".defaultName", args));
		org.mozilla.javascript.Context JSctx =
			(org.mozilla.javascript.Context)PlatformUI.getWorkbench().getDisplay().getData("jscontext");
		String beginStmt = Messages.format(id + ".beginJS", args);
		String endStmt = Messages.format(id + ".endJS", args);
		String defStmt = Messages.format(id + ".defaultJS", args);
		String eofStmt = Messages.format(id + ".eofJS", args);
		String pattern = Messages.format(id + ".patJS", args);
		String actionStmt = Messages.format(id + ".actionJS", args);
		//a value starting with '!' counts as undefined
		if (beginStmt.length() > 0 && beginStmt.charAt(0) != '!') {
			try {
				conf.setBeginStatement(JSctx.compileString(
					beginStmt, "<BEGIN>", 1, null
				));
			} catch (EvaluatorException ex) {
				throw new RuntimeException(
					Messages.format("NumberInput.compileErrorMessage", new Object[] { beginStmt }),
					ex
				);
			}
		}
		if (endStmt.length() > 0 && endStmt.charAt(0) != '!') {
			try {
				conf.setEndStatement(JSctx.compileString(
					endStmt, "<END>", 1, null
				));
			} catch (EvaluatorException ex) {
				throw new RuntimeException(
					Messages.format("NumberInput.compileErrorMessage", new Object[] { endStmt }),
					ex
				);
			}
		}
		if (defStmt.length() > 0 && defStmt.charAt(0) != '!') {
			try {
				conf.setDefaultStatement(JSctx.compileString(
					defStmt, "<DEFAULT>", 1, null
				));
			} catch (EvaluatorException ex) {
				throw new RuntimeException(
					Messages.format("NumberInput.compileErrorMessage", new Object[] { defStmt }),
					ex
				);
			}
		}
		if (eofStmt.length() > 0 && eofStmt.charAt(0) != '!') {
			try {
				conf.setEOFStatement(JSctx.compileString(
					eofStmt, "<EOF>", 1, null
				));
			} catch (EvaluatorException ex) {
				throw new RuntimeException(
					Messages.format("NumberInput.compileErrorMessage", new Object[] { eofStmt }),
					ex
				);
			}
		}
		// With a pattern defined, the action is compiled separately and registered under the
		// pattern. The action template is compiled in either branch, whatever its first character
		// is.
		if (pattern.length() > 0 && pattern.charAt(0) != '!') {
			Script pat = null, act;
			try {
				pat = JSctx.compileString(
					pattern, "<pattern>", 1, null
				);
				act = null;
			} catch (EvaluatorException ex) {
				throw new RuntimeException(
					Messages.format("NumberInput.compileErrorMessage", new Object[] { pattern }),
					ex
				);
			}
			try {
				act = JSctx.compileString(
					actionStmt, "<action>", 1, null
				);
			} catch (EvaluatorException ex) {
				throw new RuntimeException(
					Messages.format("NumberInput.compileErrorMessage", new Object[] { actionStmt }),
					ex
				);
			}
			conf.addAction(pat, act);
		}
		else {
			try {
				conf.addAction(JSctx.compileString(
					actionStmt, "<action>", 1, null
				));
			} catch (EvaluatorException ex) {
				throw new RuntimeException(
					Messages.format("NumberInput.compileErrorMessage", new Object[] { actionStmt }),
					ex
				);
			}
		}
		// The config is attached only after every template has compiled.
		proxy.setConfig(conf);
		return proxy;
	}
}
