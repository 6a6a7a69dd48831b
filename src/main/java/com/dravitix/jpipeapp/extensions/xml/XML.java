/*
 * Builds an XML-producing filter from up to six JavaScript templates in the bundle, each filled
 * with the document root, row and column element names from XMLDialog as {0}, {1} and {2}. Each
 * template that exists and is non-empty is compiled in the shared Rhino context and set on the
 * matching slot of an awk-style config: begin, end, default, end of file, and an action with or
 * without a pattern. A compile error is rethrown as a RuntimeException whose message shows the
 * failing source.
 */
package com.dravitix.jpipeapp.extensions.xml;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.AwkProxy;
import com.dravitix.jpipeapp.extensions.ExtensionAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

public class XML extends ExtensionAction {
	private static final String ICON_PATH = "/icons/action016.gif";
	
	public FilterProxy getProxy(IAction action) throws FilterInitException {
		XMLDialog dlg = new XMLDialog();
		if (dlg.open() != Dialog.OK)
			return null;

		Object[] args = {
			dlg.getDocrootName(),
			dlg.getRowName(),
			dlg.getColumnName()
		};

		AwkProxy proxy = (AwkProxy) super.create("com.dravitix.jpipe.awk.AwkFactory");
		proxy.setIcon(ICON_PATH);
		Context context = (Context) PlatformUI.getWorkbench().getDisplay().getData("jscontext");
		// id prefixes every bundle key, giving for example "XML.beginJS".
		String id = "XML";
		
		String beginStmt = Messages.format(id + ".beginJS", args);
		String endStmt = Messages.format(id + ".endJS", args);
		String defStmt = Messages.format(id + ".defaultJS", args);
		String eofStmt = Messages.format(id + ".eofJS", args);
		String pattern = Messages.format(id + ".patJS", args);
		String actionStmt = Messages.format(id + ".actionJS", args);

		AwkConfig conf = new AwkConfig(Messages.format(id + ".defaultName", args));

		// Messages.format returns "!key!" for a missing key, so a leading '!' marks a template
		// absent from the bundle. Such a statement, like an empty one, is left unset.
		if (beginStmt.length() > 0 && beginStmt.charAt(0) != '!') {
			try {
				conf.setBeginStatement(context.compileString(beginStmt, "<BEGIN>", 1, null));
			} catch (EvaluatorException ex) {
				throw new RuntimeException(Messages.format("XML.errorMessage", new Object[] { beginStmt }), ex);
			}
		}
		if (endStmt.length() > 0 && endStmt.charAt(0) != '!') {
			try {
				conf.setEndStatement(context.compileString(endStmt, "<END>", 1, null));
			} catch (EvaluatorException ex) {
				throw new RuntimeException(Messages.format("XML.errorMessage", new Object[] { endStmt }), ex);
			}
		}
		if (defStmt.length() > 0 && defStmt.charAt(0) != '!') {
			try {
				conf.setDefaultStatement(context.compileString(defStmt, "<DEFAULT>", 1, null));
			} catch (EvaluatorException ex) {
				throw new RuntimeException(Messages.format("XML.errorMessage", new Object[] { defStmt }), ex);
			}
		}
		if (eofStmt.length() > 0 && eofStmt.charAt(0) != '!') {
			try {
				conf.setEOFStatement(context.compileString(eofStmt, "<EOF>", 1, null));
			} catch (EvaluatorException ex) {
				throw new RuntimeException(Messages.format("XML.errorMessage", new Object[] { eofStmt }), ex);
			}
		}
		
		// With a usable pattern, the pattern and the action are compiled separately and added as a
		// pair; otherwise the action is added alone. The action template is compiled in both
		// branches.
		if (pattern.length() > 0 && pattern.charAt(0) != '!') {
			Script pat = null, act = null;
			try {
				pat = context.compileString(pattern, "<pattern>", 1, null);
			} catch (EvaluatorException ex) {
				throw new RuntimeException(Messages.format("XML.errorMessage", new Object[] { pattern }), ex);
			}
			try {
				act = context.compileString(actionStmt, "<action>", 1, null);
			} catch (EvaluatorException ex) {
				throw new RuntimeException(Messages.format("XML.errorMessage", new Object[] { actionStmt }), ex);
			}
			conf.addAction(pat, act);
		} else {
			try {
				conf.addAction(context.compileString(actionStmt, "<action>", 1, null));
			} catch (EvaluatorException ex) {
				throw new RuntimeException(Messages.format("XML.errorMessage", new Object[] { actionStmt }), ex);
			}
		}		
		proxy.setConfig(conf);
		return proxy;
	}
}
