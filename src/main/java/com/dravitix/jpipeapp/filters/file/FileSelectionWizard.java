/*
 * Two-page wizard that creates or edits a cat filter configuration through a file selection page
 * and a record separator page, both seeded from the same CatConfig. To edit an existing config,
 * editConfig must be called before addPages, because addPages creates an empty CatConfig only when
 * none is set. performFinish builds a fresh CatConfig from the pages' current values and replaces
 * the working copy, and getConfig returns that result.
 */
package com.dravitix.jpipeapp.filters.file;

import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.cat.CatConfig;
import com.dravitix.jpipeapp.filters.IFilterWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class FileSelectionWizard extends Wizard implements IFilterWizard {
    private static final String ICON_PATH = "/icons/folder048.gif";
    /**
     * Static, so the icon descriptor and the shared images are looked up once and then reused by
     * every wizard instance.
     */
    private static ImageDescriptor defaultImage;
    private static ISharedImages sharedImages;
    
    private IWorkbench workbench;
    
    private FileSelectionPage fsPage;
    private RecordSeparatorPage rsPage;

    private CatConfig config = null;

    public FileSelectionWizard() {
        if (sharedImages == null)
            sharedImages = PlatformUI.getWorkbench().getSharedImages();

        // Load default image from our own jar
        if (defaultImage == null)
            defaultImage = ImageDescriptor.createFromURL(getClass().getResource(
                    ICON_PATH));

        setDefaultPageImageDescriptor(defaultImage);
        setWindowTitle(Messages.getString("FileSelectionWizard.title")); //$NON-NLS-1$
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
    }
    
    public void addPages() {
        if (config == null)
            config = new CatConfig();

        fsPage = new FileSelectionPage(config);
        rsPage = new RecordSeparatorPage(config);

        addPage(fsPage);
        addPage(rsPage);
    }

    public boolean performFinish()
    {
        // Built anew from the page values, so the clone made by editConfig is replaced and the
        // caller's object is never modified.
        config = new CatConfig();
        config.setFilterId(fsPage.getFilterId());
        config.addURLs(fsPage.getFileNames());
        config.setSeparatorOption(rsPage.getSeparatorOption());
        config.setSeparatorHandling(rsPage.getSeparatorHandling());
        config.setSeparator(rsPage.getSeparator());
        config.setCharsetName(fsPage.getCharsetName());
        config.setMergeOption(fsPage.getMergeOption());
        config.setNeedFiles(fsPage.getNeedFiles());

        return true;
    }

    public FilterConfig getConfig() {
        return config;
    }
    
    public void editConfig(FilterConfig config){
        try {
            // Works on a clone, so cancelling the wizard leaves the caller's config untouched; an
            // argument that is not a CatConfig throws ClassCastException.
            this.config = (CatConfig) ((CatConfig) config).clone();
        } catch (CloneNotSupportedException ex) {
            // keep the current config
        }
    }
}
