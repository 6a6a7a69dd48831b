/*
 * Builds a mailer filter proxy from a menu action. A one-page wizard collects the host name, user
 * name and password. The script templates looked up under the action's id are then filled with
 * those values, compiled with the JavaScript context kept on the workbench display, and attached
 * to the config. Cancelling the wizard returns null, and a template that fails to compile raises a
 * RuntimeException carrying its formatted source.
 */
package com.dravitix.jpipeapp.extensions;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.email.MailerConfig;
import com.dravitix.jpipe.filters.email.MailerProxy;
import com.dravitix.jpipeapp.filters.email.MailerPage;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.EvaluatorException;

public class MailerExtension extends ExtensionAction {
	
	private static class MailerExtensionWizard extends Wizard {
		private MailerPage page;	//mailer input page
		private MailerConfig config;	//sending settings
		private final MailerExtension extension;	//parent
		
		//constructor
		public MailerExtensionWizard(MailerExtension extension, MailerConfig config) {
			this.extension = extension;
			this.config = config;
		}
		
		public void addPages() {
			page = new MailerPage(config);
			addPage(page);
		}
		
		/**
		 * A fresh config is built from the page fields instead of editing the one passed in, so
		 * the config seen by getProxy holds only the id and the three page values. Returning true
		 * lets the dialog close with OK.
		 */
		public boolean performFinish() {
			config = new MailerConfig(page.getFilterId());
			config.setHostname(page.getHostname());
			config.setUsername(page.getUsername());
			config.setPassword(page.getPassword());
			return true;
		}
		
		public MailerConfig getConfig() {
			return config;
		}
	}

	//gets the proxy
	public FilterProxy getProxy(IAction action) throws FilterInitException {
		String id = action.getId();
		MailerConfig conf = new MailerConfig(
			Messages.getString(id + ".defaultName")
		);
		MailerExtensionWizard wizard = new MailerExtensionWizard(this, conf);
		WizardDialog dlg = new WizardDialog(super.getShell(), wizard);
		dlg.create();
		// create() builds the dialog's controls before open. Any result other than OK, such as
		// cancel or closing the window, returns null so no filter is added.
		if (dlg.open() != Window.OK) return null;
		//gets the JavaScript script
		conf = wizard.getConfig();
		// Host name, user name and password become format arguments 0, 1 and 2 of every script
		// template, each escaped for a string literal.
		Object[] args = new Object[] {
			conf.getHostname(), conf.getUsername(), conf.getPassword()
		};
		// Null values are left as they are instead of being passed to the escaper.
		for (int i = 0; i < args.length; i++)
			if (args[i] != null) args[i] = TextInput.JSescape((String)args[i]);
		MailerProxy proxy = (MailerProxy)super.create("com.dravitix.jpipe.email.mailer");
		proxy.setIcon(Messages.getString(id + ".iconPath"));
		
		// The Rhino context is read from the display's data under "jscontext", so it must have
		// been stored there before this action runs.
		org.mozilla.javascript.Context JSctx = (org.mozilla.javascript.Context)PlatformUI.getWorkbench().getDisplay().getData("jscontext");
		String beginStmt = Messages.format(id + ".beginJS", args);
		String endStmt = Messages.format(id + ".endJS", args);
		String actionStmt = Messages.format(id + ".actionJS", args);
		//a value starting with '!' counts as undefined
		if (beginStmt.length() > 0 && beginStmt.charAt(0) != '!') {
			try {
				// compileString takes the source, a source name used in error reports, the
				// starting line and a security domain, here none.
				conf.setBeginStatement(JSctx.compileString(
					beginStmt, "<BEGIN>", 1, null
				));
			} catch (EvaluatorException ex) {
				throw new RuntimeException(
					Messages.format("MailerExtension.errorMessage", new Object[] { beginStmt }),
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
					Messages.format("MailerExtension.errorMessage", new Object[] { endStmt }),
					ex
				);
			}
		}
		if (actionStmt.length() > 0 && actionStmt.charAt(0) != '!') {
			try {
				conf.setAction(JSctx.compileString(
					actionStmt, "<action>", 1, null
				));
			} catch (EvaluatorException ex) {
				throw new RuntimeException(
					Messages.format("MailerExtension.errorMessage", new Object[] { actionStmt }),
					ex
				);
			}
		}
		// The config is attached only after every script has compiled, so a compile error abandons
		// the proxy before it gets any config.
		proxy.setConfig(conf);
		return proxy;
	}
}
