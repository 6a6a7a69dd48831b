/*
 * Single-page wizard that builds a CSVOutputConfig2 from CSVOutputPage. A config passed to
 * editConfig before addPages is given to the page as its initial values. performFinish replaces it
 * with a new config built from the page, and getConfig returns that. Before finish, getConfig
 * returns the supplied config, or null.
 */
package com.dravitix.jpipeapp.filters.csvoutput;

import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.csvoutput.CSVOutputConfig2;
import com.dravitix.jpipeapp.ImageLoader;
import com.dravitix.jpipeapp.filters.IFilterWizard;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;

public class CSVOutputWizard extends Wizard implements IFilterWizard {

    private static final String ICON_PATH = "/icons/fsave048.gif";

    private static ImageDescriptor defaultImage;

    private CSVOutputPage page2;

    private CSVOutputConfig2 config;

    public CSVOutputWizard() {
        super();

        if (defaultImage == null) {
            // Cached statically, so the image is loaded once and shared by every instance.
            defaultImage = ImageLoader.getDescriptor(ICON_PATH);
        }

        setDefaultPageImageDescriptor(defaultImage);
        setWindowTitle(Messages.getString("CSVOutputWizard.title"));
    }

    public void addPages() {
        addPage(page2 = new CSVOutputPage(config));
    }

    public boolean performFinish() {
        // A new object is built, so a config given to editConfig is not modified here.
        config = new CSVOutputConfig2();
        config.setFilterId(page2.getFilterId());
        config.setSeparator(page2.getSeparator());
        config.quoteAllFields(page2.getQuoteAllFields());
        return true;
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.dravitix.jpipeapp.filters.IFilterWizard#editConfig(com.dravitix.jpipe
     * .filters.FilterConfig)
     */
    public void editConfig(FilterConfig config) {
        // The cast requires a CSVOutputConfig2; any other type throws ClassCastException.
        this.config = (CSVOutputConfig2) config;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dravitix.jpipeapp.filters.IFilterWizard#getConfig()
     */
    public FilterConfig getConfig() {
        return config;
    }
}
