/*
 * Asks the user for a list of integers, checks the list against limits read from messages keyed by
 * the action's id, and turns it into an awk-style filter whose JavaScript parts contain the
 * numbers. getProxy first loads the negative-allowed flag and the count limits into fields, then
 * opens an InputDialog with this object as its validator. validate stores each accepted parse in
 * numArray, and after OK getProxy joins that array into one comma-separated argument. That
 * argument fills the filter name and the begin, end, default, EOF, pattern and action templates,
 * and every defined template is compiled.
 */
package com.dravitix.jpipeapp.extensions;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;

import java.util.ArrayList;
import java.util.StringTokenizer;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

//initialised by entering several numbers
public class MultiNumberInput extends ExtensionAction implements InputDialog.Validator {

	private int maxNumber = -1;	//most numbers accepted
	private int minNumber = -1;	//fewest numbers accepted
	private Integer[] numArray = null;	//numbers entered
	/**
	 * Action id set by getProxy and used as the prefix of every message key, so validate depends
	 * on getProxy having set it first.
	 */
	private String id;
	//whether negative numbers are allowed
	private boolean negativeAllowed = true;
	
	/**
	 * Parsing stores the array as a side effect, so getProxy uses the numbers from the last
	 * validation instead of parsing the text again. Null marks rejected input.
	 */
	public boolean validate(TitleAreaDialog dlg, String str) {
		numArray = this.parseNumbers(dlg, str);
		return numArray != null;
	}
	
	/**
	 * Splits on spaces, semicolons and commas and drops them, so "3, 5;7" yields [3, 5, 7].
	 * Message arguments are {0} min, {1} max, {2} the 1-based position, {3} the raw token and {4}
	 * the parsed value or null. The first bad token sets the dialog error and returns null.
	 */
	private Integer[] parseNumbers(TitleAreaDialog dlg, String str) {
		StringTokenizer tk = new StringTokenizer(str, " ;,", false);
		Object[] args = new Object[] {
			new Integer(this.minNumber), new Integer(this.maxNumber), null, null, null
		};
		int i = 0;
		ArrayList farr = new ArrayList();
		while(tk.hasMoreElements()) {
			++i;
			String f = tk.nextToken();
			args[2] = new Integer(i);
			args[3] = f;
			args[4] = null;
			// The count is checked before the token is parsed, so with maxNumber 2 the input "1 2
			// x" reports the count error, not the bad number.
			if (this.maxNumber > 0 && i > this.maxNumber) {
				dlg.setErrorMessage(
					Messages.format(this.id + ".maxValueExceeded", args)
				);
				return null;
			}
			try {
				int index = Integer.parseInt(f);
				args[4] = new Integer(index);
				// Zero is treated like a negative here: with negatives disallowed, "0" is rejected
				// with the noNegativeNumber message.
				if (index > 0 || this.negativeAllowed) {
					dlg.setErrorMessage(null);
					farr.add(new Integer(index));
				}
				else {
					dlg.setErrorMessage(
						Messages.format(this.id + ".noNegativeNumber", args)
					);
					return null;
				}
			}
			catch (NumberFormatException ex) {
				dlg.setErrorMessage(
					Messages.format("MultiNumberInput.invalidNumber", args)
				);
				return null;
			}
		}
		// Empty input with a positive minimum gets the id-specific requireNumber message. The next
		// check handles 1 to minNumber-1 tokens with the shared tooFewNumbers message.
		if (i == 0 && this.minNumber > 0) {
			dlg.setErrorMessage(
				Messages.format(this.id + ".requireNumber", args)
			);
			return null;
		}
		if (this.minNumber > 0 && i < this.minNumber) {
			dlg.setErrorMessage(Messages.format("MultiNumberInput.tooFewNumbers", args));
			return null;
		}
		dlg.setErrorMessage(null);
		// Empty input with no minimum returns an empty array, which counts as valid.
		return (Integer[])farr.toArray(new Integer[0]);
	}

	public FilterProxy getProxy(IAction action) throws FilterInitException {
		String value;
		id = action.getId();
		// An empty value, or one starting with '!', leaves the setting at its default: negatives
		// allowed, no count limits.
		value = Messages.getString(id + ".negativeAllowed");
		//a value starting with '!' counts as undefined
		if (value.length() > 0 && value.charAt(0) != '!') {
			// Boolean.valueOf gives true only for "true" in any case, so any other defined text
			// disallows negatives.
			this.negativeAllowed = Boolean.valueOf(value).booleanValue();
		}
		else {
			this.negativeAllowed = true;
		}
		value = Messages.getString(id + ".maxNumber");
		if (value.length() > 0 && value.charAt(0) != '!') {
			// Limits of zero or below act as no limit, because parseNumbers applies them only when
			// positive.
			maxNumber = Integer.parseInt(value);
		}
		else {
			maxNumber = -1;
		}
		value = Messages.getString(id + ".minNumber");
		if (value.length() > 0 && value.charAt(0) != '!') {
			minNumber = Integer.parseInt(value);
		}
		else {
			minNumber = -1;
		}
		InputDialog dlg = new InputDialog(
			Messages.getString(id + ".title"),
			Messages.getString(id + ".subtitle"),
			Messages.getString(id + ".iconPath"),
			Messages.getString(id + ".label"),
			Messages.getString(id + ".defaultValue"),
			this
		);
		if (dlg.open() != Window.OK) return null; 
		// If no validation stored an array, the list is treated as empty.
		if (this.numArray == null) this.numArray = new Integer[0];
		StringBuffer sbuf = new StringBuffer();
		// All numbers but the last are joined with ", " and the last is appended alone, so [3, 5,
		// 7] becomes "3, 5, 7" and an empty array becomes "".
		for (int i=0; i<this.numArray.length-1; ++i) {
			sbuf.append(this.numArray[i].intValue()).append(", ");
		}
		if (this.numArray.length > 0) sbuf.append(this.numArray[this.numArray.length-1].intValue());
		// The joined list is the only format argument, {0}, for the name and for every script
		// template.
		Object[] args = new Object[] { sbuf.toString() };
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
		if (beginStmt.length() > 0 && beginStmt.charAt(0) != '!') {
			try {
				conf.setBeginStatement(JSctx.compileString(
					beginStmt, "<BEGIN>", 1, null
				));
			} catch (EvaluatorException ex) {
				throw new RuntimeException(
					Messages.format("MultiNumberInput.compileErrorMessage", new Object[] { beginStmt }),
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
					Messages.format("MultiNumberInput.compileErrorMessage", new Object[] { endStmt }),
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
					Messages.format("MultiNumberInput.compileErrorMessage", new Object[] { defStmt }),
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
					Messages.format("MultiNumberInput.compileErrorMessage", new Object[] { eofStmt }),
					ex
				);
			}
		}
		// With a pattern defined, the action is compiled on its own and registered under that
		// pattern. In both branches the action template is compiled whatever its first character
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
					Messages.format("MultiNumberInput.compileErrorMessage", new Object[] { pattern }),
					ex
				);
			}
			try {
				act = JSctx.compileString(
					actionStmt, "<action>", 1, null
				);
			} catch (EvaluatorException ex) {
				throw new RuntimeException(
					Messages.format("MultiNumberInput.compileErrorMessage", new Object[] { actionStmt }),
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
					Messages.format("MultiNumberInput.compileErrorMessage", new Object[] { actionStmt }),
					ex
				);
			}
		}
		// The config is attached only after every template has compiled.
		proxy.setConfig(conf);
		return proxy;
	}
}
