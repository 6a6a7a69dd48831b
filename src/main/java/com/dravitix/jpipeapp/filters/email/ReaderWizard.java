/*
 * Runs a three-page wizard that creates or edits a mail reader filter: ReaderPage for connection
 * and folder, then two optional JsCodePage pages for the action and begin scripts. editConfig,
 * called before addPages, supplies the config whose values seed the pages; otherwise a new
 * ReaderConfig is used. performFinish collects the page values into a fresh ReaderConfig, which
 * getConfig then returns.
 */
package com.dravitix.jpipeapp.filters.email;

import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.email.ReaderConfig;
import com.dravitix.jpipeapp.common.JsCodePage;
import com.dravitix.jpipeapp.filters.IFilterWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class ReaderWizard extends Wizard implements IFilterWizard {
	private static final String ICON_PATH = "/icons/email048.gif";

	private static ImageDescriptor defaultImage;
	private static ISharedImages sharedImages;

	private IWorkbench workbench;

	private ReaderPage rPage;

	private JsCodePage actionPage;

	private JsCodePage beginPage;

	private ReaderConfig config = null;
	
	/**
	 * The icon descriptor and shared images are static, so they are loaded once and reused by
	 * every later wizard instance.
	 */
	public ReaderWizard() {
		if (sharedImages == null)
			sharedImages = PlatformUI.getWorkbench().getSharedImages();
		if (defaultImage == null)
			defaultImage = ImageDescriptor
					.createFromURL(this.getClass().getResource(ICON_PATH));

		setDefaultPageImageDescriptor(defaultImage);
	}

	/**
	 * Stores the workbench the wizard works in.
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}

	/**
	 * Adding the page to the wizard.
	 */

	public void addPages() {
		// Keeps a config set by editConfig, and the pages read their starting values from it.
		if (config == null)
			config = new ReaderConfig();

		rPage = new ReaderPage(config);

		actionPage = new JsCodePage(
				Messages.getString("ReaderWizard.actionPage.title"),
				Messages.getString("ReaderWizard.actionPage.subtitle"),
				"<action>", config.getAction());
		actionPage.setIsOptional(true);

		beginPage = new JsCodePage(
				Messages.getString("ReaderWizard.beginPage.title"),
				Messages.getString("ReaderWizard.beginPage.subtitle"),
				"<BEGIN>", config.getBeginStatement());
		beginPage.setIsOptional(true);

		addPage(rPage);
		addPage(actionPage);
		addPage(beginPage);
	}

	/**
	 * This method is called when 'Finish' button is pressed in the wizard. It
	 * builds a new configuration from the values of the pages.
	 */
	public boolean performFinish() {
		// A new object is built instead of updating the edited one, and the method returns true,
		// so the wizard closes on Finish.
		config = new ReaderConfig();

		config.setFilterId(rPage.getFilterId());
		config.addStore(rPage.getStore());

		config.setAction(actionPage.getAction());
		config.setBeginStatement(beginPage.getAction());
		return true;
	}

	public FilterConfig getConfig() {
		return config;
	}
	
	public void editConfig(FilterConfig config) {
		// Any FilterConfig that is not a ReaderConfig makes this cast throw ClassCastException.
		this.config = (ReaderConfig)config;
	}
}
