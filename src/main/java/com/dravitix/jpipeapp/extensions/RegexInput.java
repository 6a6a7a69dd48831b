/*
 * Lets the user build a regular expression in a RegexWizard and turns it into an awk-style filter.
 * Its JavaScript templates receive the escaped pattern text as {0} and a JavaScript flag string as
 * {1}. After the wizard closes with OK, getProxy reads the chosen Pattern and converts its flags.
 * It then formats the begin, end, default, EOF, pattern and action templates under the action's
 * id, compiles every defined one and attaches them to a new config.
 */
package com.dravitix.jpipeapp.extensions;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;
import com.dravitix.jpipeapp.common.RegexWizard;

import java.util.regex.Pattern;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

//initialised by a regular expression
public class RegexInput extends ExtensionAction {
	private String id;
	
	//escaped for a JavaScript string literal
	private String JSescape(String ibuf) {
		// Backslashes are doubled first, so the backslashes added by the later replacements are
		// not doubled again. Double and single quotes become the octal escapes \042 and \047, and
		// newline and carriage return become \n and \r. For example, a"b\c becomes a\042b\\c.
		return ibuf
		.replaceAll("\\\\", "\\\\\\\\")
		.replaceAll("\"", "\\\\042")
		.replaceAll("'", "\\\\047")
		.replaceAll("\n", "\\\\n")
		.replaceAll("\r", "\\\\r");
	}

	public FilterProxy getProxy(IAction action) throws FilterInitException {
		id = action.getId();
		RegexWizard rw = new RegexWizard(null);
		rw.setTitle(
			Messages.getString(id + ".title"),
			Messages.getString(id + ".subtitle")
		);
		WizardDialog dlg = new WizardDialog(getShell(), rw);
		// Cancelling the wizard returns null, so no filter is added.
		if (dlg.open() != Window.OK) return null;
		Pattern rxPattern = rw.getPattern();
		String patStr = JSescape(rxPattern.pattern());
		// Only CASE_INSENSITIVE and MULTILINE are mapped, to 'i' and 'm', while 'g' comes from the
		// wizard's global-match choice. Other Java flags are not carried over. For example, a
		// case-insensitive global match gives "ig".
		int flags = rxPattern.flags();
		StringBuffer sbuf = new StringBuffer();
		if ((flags & Pattern.CASE_INSENSITIVE) != 0) sbuf.append('i');
		if ((flags & Pattern.MULTILINE) != 0) sbuf.append('m');
		if (rw.isGlobalMatch()) sbuf.append('g');
		// The templates can build a JavaScript regular expression from these two arguments, with
		// {0} as the escaped pattern and {1} as the flags.
		Object[] args = new Object[] { patStr, sbuf.toString() };
		AwkProxy proxy = (AwkProxy)super.create("com.dravitix.jpipe.awk.AwkFactory");
		proxy.setIcon(Messages.getString(id + ".iconPath"));
		AwkConfig conf = new AwkConfig(Messages.format(id + ".defaultName", args));
		org.mozilla.javascript.Context JSctx =
			(org.mozilla.javascript.Context)PlatformUI.getWorkbench().getDisplay().getData("jscontext");
		// Each template is formatted with the same two arguments. A result that is empty or starts
		// with '!' is skipped below.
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
					Messages.format("RegexInput.compileErrorMessage", new Object[] { beginStmt }),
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
					Messages.format("RegexInput.compileErrorMessage", new Object[] { endStmt }),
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
					Messages.format("RegexInput.compileErrorMessage", new Object[] { defStmt }),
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
					Messages.format("RegexInput.compileErrorMessage", new Object[] { eofStmt }),
					ex
				);
			}
		}
		// With a pattern defined, the action is compiled separately and registered under that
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
					Messages.format("RegexInput.compileErrorMessage", new Object[] { pattern }),
					ex
				);
			}
			try {
				act = JSctx.compileString(
					actionStmt, "<action>", 1, null
				);
			} catch (EvaluatorException ex) {
				throw new RuntimeException(
					Messages.format("RegexInput.compileErrorMessage", new Object[] { actionStmt }),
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
					Messages.format("RegexInput.compileErrorMessage", new Object[] { actionStmt }),
					ex
				);
			}
		}
		// The config is attached only after every template has compiled.
		proxy.setConfig(conf);
		return proxy;
	}
}
