package com.dravitix.jpipeapp.filters;

import com.dravitix.jpipe.filters.FilterConfig;

import org.eclipse.jface.wizard.IWizard;

/**
 * All filter-wizards must implement this class
 */
public interface IFilterWizard extends IWizard {

    /**
     * Retrieve the configuration from the wizard
     * @return configured config
     */
    public FilterConfig getConfig();

    /**
     * Edit the given config
     *
     * @param config configuration to edit and pass to wizard
     */
    public void editConfig(FilterConfig config);

}
