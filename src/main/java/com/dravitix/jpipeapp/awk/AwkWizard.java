package com.dravitix.jpipeapp.awk;

import com.dravitix.jpipe.core.Logger;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.Splitter;
import com.dravitix.jpipeapp.filters.IFilterWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

/**
 * The wizard for building an Awk icon
 */
public class AwkWizard extends Wizard implements IFilterWizard {

	private static final String ICON_PATH = "/icons/awk048.gif";
	private static ImageDescriptor defaultImage;

	private IWorkbench workbench;	
	
	private MainPage mainPage;	
	private FieldSeparatorPage fsepPage;
	private RegexSeparatorPage rxPage;
	private PositionalPage posPage;
	private FilterConfig config;
	
	public AwkWizard() {
		// The image descriptor is loaded once and shared by all instances.
		if(defaultImage == null) {
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
		}
		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("AwkWizard.title"));
		Logger.setTracing();
	}
	
	public void init(IWorkbench workbench, IStructuredSelection  selection) {
		this.workbench = workbench;
	}
	
	public void addPages() {
		// The main page starts empty unless editConfig supplied a config, so editConfig must be
		// called before addPages for an edit to show.
		if(config == null) {
			mainPage = new MainPage();
		} else {
			mainPage = new MainPage(config);			
		}
		addPage(mainPage);
		// Every separator page receives the config cast to AwkConfig, so an edited config must be
		// an AwkConfig; for a new filter null is passed on.
		addPage(fsepPage = new FieldSeparatorPage((AwkConfig)config));
		addPage(posPage = new PositionalPage((AwkConfig)config));
		addPage(rxPage = new RegexSeparatorPage((AwkConfig)config));
	}

	public MainPage getMainPage() {
		return mainPage;
	}
	
	public FieldSeparatorPage getFieldSeparatorPage() {
		return fsepPage;
	}
	
	public PositionalPage getPositionalPage() {
		return posPage;
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#canFinish()
	 */
	public boolean canFinish() {
		// complete if the separator page is, or if the current page and the page after it are
		boolean value = fsepPage.isPageComplete();
		if(value) return value;
		IWizardPage curp = getContainer().getCurrentPage();
		if(!curp.isPageComplete()) return value;
		IWizardPage page = curp.getNextPage();
		// No following page means the complete current page is the last one, so finishing is
		// allowed.
		if(page == null) value = true;
		else value = page.isPageComplete();
		return value;
	}
	
	public RegexSeparatorPage getRegexPage() {
		return rxPage;
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.Wizard#performFinish()
	 */
	public boolean performFinish() {
		// Replaces any config given to editConfig with the one built from the main page.
		config = mainPage.getConfig();
		int type = fsepPage.getSplitterType();
		// Type Regex takes the splitter from the regex page and Positional from the positional
		// page; any other type keeps whatever splitter the main page's config holds.
		switch(type) {
			case Splitter.Type.Regex:
				((AwkConfig)config).setSplitter(rxPage.getSplitter());
				break;
			case Splitter.Type.Positional:
				((AwkConfig)config).setSplitter(posPage.getSplitter());
				break;
		}
		return true;
	}

	/* (non-Javadoc)
	 * @see com.dravitix.jpipeapp.filters.IFilterWizard#getConfig()
	 */
	public FilterConfig getConfig() {
		return config;
	}

	/* (non-Javadoc)
	 * @see com.dravitix.jpipeapp.filters.IFilterWizard#editConfig(com.dravitix.jpipe.filters.FilterConfig)
	 */
	public void editConfig(FilterConfig config) {
		this.config = config;		
	}
}
