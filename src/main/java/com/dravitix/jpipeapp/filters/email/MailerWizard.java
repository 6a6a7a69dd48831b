/*
 * Collects a mailer filter's configuration over three pages: connection settings, action code, and
 * an optional BEGIN statement. A config passed to editConfig before addPages seeds every page;
 * otherwise a blank MailerConfig does. On Finish, a new MailerConfig is built from the pages'
 * values and exposed by getConfig. Until then, getConfig returns the seeding config, or null
 * before addPages when none was given.
 */
package com.dravitix.jpipeapp.filters.email;

import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.email.MailerConfig;
import com.dravitix.jpipeapp.common.JsCodePage;
import com.dravitix.jpipeapp.filters.IFilterWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class MailerWizard extends Wizard implements IFilterWizard {

  private static final String ICON_PATH = "/icons/email048.gif";
  private static ImageDescriptor defaultImage;
  private static ISharedImages sharedImages;
  private IWorkbench workbench;
  private MailerPage page;
  private JsCodePage actionPage;
  private JsCodePage beginPage;
  private MailerConfig config = null;

  /**
   * The page image is loaded from the icon resource once and kept in a static field shared by
   * every wizard instance.
   */
  public MailerWizard() {
    if (sharedImages == null) {
      sharedImages = PlatformUI.getWorkbench().getSharedImages();
    }
    if (defaultImage == null) {
      defaultImage = ImageDescriptor.createFromURL(getClass().getResource(
          ICON_PATH));
    }
    setDefaultPageImageDescriptor(defaultImage);
  }

  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.workbench = workbench;
  }

  public void addPages() {
    if (config == null) {
      config = new MailerConfig();
    }

    this.page = new MailerPage(config);

    this.actionPage = new JsCodePage(Messages
        .getString("MailerWizard.actionPage.title"), Messages
        .getString("MailerWizard.actionPage.subtitle"),
        "<action>", config.getAction());

    this.beginPage = new JsCodePage(Messages
        .getString("MailerWizard.beginPage.title"), Messages
        .getString("MailerWizard.beginPage.subtitle"),
        "<BEGIN>", config.getBeginStatement());
    this.beginPage.setIsOptional(true);

    addPage(this.page);
    addPage(this.actionPage);
    addPage(this.beginPage);
  }

  public boolean performFinish() {
    // Replaces the seeding config rather than changing it, so an edited config object keeps its
    // old values. The name field becomes the filter id.
    this.config = new MailerConfig(page.getFilterId());

    config.setHostname(page.getHostname());
    config.setUsername(page.getUsername());
    config.setPassword(page.getPassword());

    config.setAction(this.actionPage.getAction());
    config.setBeginStatement(this.beginPage.getAction());

    return true;
  }

  public FilterConfig getConfig() {
    return this.config;
  }

  public void editConfig(FilterConfig config) {
    this.config = (MailerConfig) config;
  }
}
