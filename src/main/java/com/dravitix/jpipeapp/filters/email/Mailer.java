/*
 * Shows the mail wizard in a dialog and turns its result into a filter proxy. open blocks until
 * the dialog closes, and cancelling returns null. On OK, a proxy is created for the mailer
 * extension id and given the config that the wizard built on Finish.
 */
package com.dravitix.jpipeapp.filters.email;

import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.email.MailerProxy;
import com.dravitix.jpipeapp.extensions.ExtensionAction;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;

public class Mailer extends ExtensionAction {

  public FilterProxy getProxy(IAction action) throws FilterInitException {
    MailerWizard wizard = new MailerWizard();
    WizardDialog dialog = new WizardDialog(super.getShell(), wizard);
    dialog.create();
    if (dialog.open() != Window.OK) {
      return null;
    }

    MailerProxy proxy = (MailerProxy) super.create("com.dravitix.jpipe.email.mailer");
    proxy.setConfig(wizard.getConfig());

    return proxy;
  }
}
