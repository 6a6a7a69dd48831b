/*
 * Wizard that creates or edits a find-file filter configuration across three pages: name and
 * directories, a pattern script, and traversal options. editConfig may supply an existing config
 * before addPages, and every page is then seeded from it; otherwise an empty config is used. On
 * finish, a new config is assembled from the pages' values and exposed through getConfig.
 */
package com.dravitix.jpipeapp.filters.ffind;

import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.ffind.FindFileConfig;
import com.dravitix.jpipeapp.common.JsCodePage;
import com.dravitix.jpipeapp.filters.IFilterWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Script;

public class FindFileWizard extends Wizard implements IFilterWizard {
	private static final String ICON_PATH = "/icons/fproc048.gif"; //$NON-NLS-1$
	/**
	 * Static and filled on first construction, so the icon resource is resolved once and shared by
	 * all instances.
	 */
	private static ImageDescriptor defaultImage;
	private static ISharedImages sharedImages;

	private IWorkbench workbench;
	private DirPage dirPage;
	private JsCodePage patternPage;
	private OptsPage optsPage;
	private FindFileConfig config = null;

	public FindFileWizard() {
		super();

		if (sharedImages == null) {
			sharedImages = PlatformUI.getWorkbench().getSharedImages();
		}

		if (defaultImage == null) {
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
		}

		setDefaultPageImageDescriptor(defaultImage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#addPages()
	 */
	public void addPages() {
		// editConfig must be called before the pages are added for them to show existing values.
		if (config == null) {
			config = new FindFileConfig();
		}
		
		dirPage = new DirPage(config);
		patternPage = new JsCodePage(
				Messages.getString("FindFileWizard.patternPage.title"), //$NON-NLS-1$
				Messages.getString("FindFileWizard.patternPage.subtitle"), //$NON-NLS-1$
				"<pattern>", //$NON-NLS-1$
				config.getPattern());
		optsPage = new OptsPage(config);
		
		addPage(dirPage);
		addPage(patternPage);
		addPage(optsPage);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizard#performFinish()
	 */
	public boolean performFinish() {
		Script script;
		
		// A fresh object replaces the edited config, and only values read back from the pages are
		// set on it.
		config = new FindFileConfig();
		config.setFilterId(dirPage.getFilterId());
		config.addStartDirs(dirPage.getDirectories());
		config.setPattern(patternPage.getAction());
		config.setDepthFirst(optsPage.getDepthFirst());
		config.setMaxDepth(optsPage.getMaxDepth());
		
		// A script is returned, and so set, only when its checkbox on the options page is ticked.
		if ((script = optsPage.getBeginStatement()) != null) {
			config.setBeginStatement(script);
		}

		if ((script = optsPage.getEndStatement()) != null) {
			config.setEndStatement(script);
		}

		return true;
	}

	/* (non-Javadoc)
	 * @see com.dravitix.jpipeapp.filters.IFilterWizard#getConfig()
	 */
	public FilterConfig getConfig() {
		// Null until editConfig, addPages or performFinish assigns it.
		return config;
	}

	/* (non-Javadoc)
	 * @see com.dravitix.jpipeapp.filters.IFilterWizard#editConfig(com.dravitix.jpipe.filters.FilterConfig)
	 */
	public void editConfig(FilterConfig config) {
		// The cast throws ClassCastException if it is given any other FilterConfig type.
		this.config = (FindFileConfig) config;
	}

}
