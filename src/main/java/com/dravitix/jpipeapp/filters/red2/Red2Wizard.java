package com.dravitix.jpipeapp.filters.red2;

import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipeapp.filters.IFilterWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;

/**
 * The wizard of the record editor 2: one page with the name and the pattern/action table.
 */
public class Red2Wizard extends Wizard implements IFilterWizard {
	private static final String ICON_PATH = "/icons/red048.gif";
	private static ImageDescriptor defaultImage;

	private MainPage mainPage;
	private FilterConfig config;

	public Red2Wizard() {
		if (defaultImage == null)
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("Red2Wizard.title"));
	}

	/**
	 * editConfig must run before this for the page to show an existing config.
	 */
	public void addPages() {
		if (config == null)
			mainPage = new MainPage();
		else
			mainPage = new MainPage(config);
		addPage(mainPage);
	}

	/**
	 * The page builds a new config, which replaces any config given to editConfig.
	 */
	public boolean performFinish() {
		config = mainPage.getConfig();
		return true;
	}

	public FilterConfig getConfig() {
		return config;
	}

	public void editConfig(FilterConfig config) {
		this.config = config;
	}
}
