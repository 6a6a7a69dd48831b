/*
 * Runs a two-page wizard that builds a CSVConfig for reading CSV files. FileSelectionPage supplies
 * the filter id, files and charset, and CSVOptionsPage supplies the separator and strip flags. A
 * config passed to editConfig before addPages seeds both pages; otherwise a default CSVConfig
 * does. performFinish builds a new config from the page values, and getConfig returns whichever
 * config is current.
 */
package com.dravitix.jpipeapp.filters.csv;

import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.csv.CSVConfig;
import com.dravitix.jpipeapp.filters.IFilterWizard;
import com.dravitix.jpipeapp.filters.file.FileSelectionPage;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class CSVWizard extends Wizard implements IFilterWizard {

    private static final String ICON_PATH = "/icons/cproc048.gif";

    /**
     * Cached in statics so the lookup happens once and every wizard instance reuses the result.
     */
    private static ImageDescriptor defaultImage;

    private static ISharedImages sharedImages;

    private IWorkbench workbench;

    private FileSelectionPage fsPage;

    private CSVOptionsPage csvPage;

    private CSVConfig config = null;

    public CSVWizard() {
        super();

        if (sharedImages == null) {
            sharedImages = PlatformUI.getWorkbench().getSharedImages();
        }

        if (defaultImage == null) {
            defaultImage = ImageDescriptor.createFromURL(this.getClass()
                    .getResource(ICON_PATH));
        }

        setDefaultPageImageDescriptor(defaultImage);
    }

    /**
     * Only the workbench is kept; the selection is ignored.
     */
    public void init(IWorkbench workbench, IStructuredSelection selection) {
        this.workbench = workbench;
    }

    public void addPages() {
        if (config == null) {
            config = new CSVConfig();
        }
        fsPage = new FileSelectionPage(config);
        csvPage = new CSVOptionsPage(config);

        addPage(fsPage);
        addPage(csvPage);
    }

    public boolean performFinish() {
        // A new object is built rather than updating the seed, so an edited config is not changed
        // in place; callers read the result through getConfig.
        config = new CSVConfig();
        config.setFilterId(fsPage.getFilterId());
        config.addURLs(fsPage.getFileNames());
        config.setSeparator(csvPage.getSeparator());
        config.setStripMultipleNewlines(csvPage.getStripMultipleNewlines());
        config.setStripLeading(csvPage.getStripLeading());
        config.setStripTrailing(csvPage.getStripTrailing());
        config.setCharsetName(fsPage.getCharsetName());

        return true;
    }

    public FilterConfig getConfig() {
        return config;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dravitix.jpipeapp.filters.IFilterWizard#editConfig(com.dravitix.jpipe.filters.FilterConfig)
     */
    public void editConfig(FilterConfig config) {
        // The cast requires a CSVConfig, and any other FilterConfig type throws
        // ClassCastException. It must be called before addPages for the pages to see the values.
        this.config = (CSVConfig) config;
    }
}
