/*
 * Reuses the new-pipeline wizard page to edit an existing pipeline. The name, the working
 * directory and its browse button are filled from the pipeline and disabled. The default
 * terminator is preselected by matching the class of the pipeline's terminator against
 * Terminators.proxyClasses.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.pipeline.Pipeline;

import org.eclipse.swt.widgets.Composite;

public class EditPipelineMainPage extends NewPipelineMainPage {

	/**
	 * Constant representing the page of the Pipeline Wizard.
	 */
	public static final String ID_PAGE = "editPipelinePage";

	private Pipeline pipeline;

	/**
	 * Constructor for the class.
	 */
	public EditPipelineMainPage(Pipeline pipeline) {
		super(pipeline.getWorkingDirectory());
		this.pipeline = pipeline;
	}

	/** {@inheritDoc} */
	public void createControl(Composite parent) {
		super.createControl(parent);
		setTitle(Messages.getString("EditPipelineMainPage.title"));
		setDescription(Messages.getString("EditPipelineMainPage.description"));

		this.nameText.setText(pipeline.getName());
		this.nameText.setEnabled(false);
		this.workingDirText.setText(pipeline.getWorkingDirectory().getAbsolutePath());
		this.workingDirText.setEnabled(false);
		this.wdirButton.setEnabled(false);

		final FilterProxy proxy = pipeline.getDefaultTerminator();

		// With no terminator, index 0 is selected. A terminator whose class is not listed leaves
		// selectTerminator uncalled.
		if (proxy != null) {
			for (int i = 0; i < Terminators.proxyClasses.length; ++i) {
				if (Terminators.proxyClasses[i] == proxy.getClass()) {
					this.selectTerminator(i);
					return;
				}
			}
		} else
			this.selectTerminator(0);
	}
}
