package com.dravitix.jpipeapp.filters.red;

import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.red.RedConfig;
import com.dravitix.jpipeapp.filters.IFilterWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard for creating a Red filter configuration.
 */
public class RedWizard extends Wizard implements IFilterWizard {
	/**
	 * The icon to use in the title-bar of the pages while this wizard is active
	 */
	private static final String ICON_PATH="/icons/red048.gif";
	/**
	 * Shared by all instances and loaded only when the first wizard is constructed.
	 */
	private static ImageDescriptor defaultImage;

	private RedConfig config;
	private MainPage mainPage;

	public RedWizard() {
		config=null;
		if(defaultImage==null) 
			defaultImage=ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("RedWizard.title")); //$NON-NLS-1$
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		// The page starts from whatever editConfig stored, or null for a new filter, so editConfig
		// must be called before the pages are added.
		mainPage=new MainPage(config);
		addPage(mainPage);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		//take the result from the main page
		config=mainPage.getConfig();
		// Never refuses to finish; the main page's result replaces any configuration passed to
		// editConfig.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dravitix.jpipeapp.filters.IFilterWizard#getConfig()
	 */
	public FilterConfig getConfig() {
		return config;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.dravitix.jpipeapp.filters.IFilterWizard#editConfig(com.dravitix.jpipe.filters.FilterConfig)
	 */
	public void editConfig(FilterConfig conf) {
		// Fails with a ClassCastException unless conf is a RedConfig.
		config=(RedConfig)conf;
	}
}
