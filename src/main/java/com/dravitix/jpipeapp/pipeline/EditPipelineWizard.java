package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipeapp.filters.console.ConsoleProxy;
import com.dravitix.jpipeapp.filters.table.TableProxy;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;

public class EditPipelineWizard extends Wizard {

	/**
	 * Path of the wizard image.
	 */
	private static final String ICON_PATH = "/icons/pipeline048.gif";
	/**
	 * The default image for this particular wizard.
	 */
	private static ImageDescriptor defaultImage;

	/**
	 * Reference to current workbench.
	 */
	private IWorkbench workbench;

	/**
	 * Reference to the single wizard page.
	 */
	private EditPipelineMainPage mainPage;

	private Pipeline pipeline;

	/**
	 * Constructor of the wizard, allows changing the window title.
	 */
	public EditPipelineWizard(Pipeline pipeline) {
		super();

		// The image descriptor is created once and shared by all instances of this wizard.
		if (defaultImage == null) {
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
		}
		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("EditPipelineWizard.title"));

		this.pipeline = pipeline;
	}

	/**
	 * Stores the workbench reference.
	 * 
	 * @param workbench
	 * @param selection
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}

	/**
	 * Adds the Main Page of the Wizard.
	 */
	public void addPages() {
		addPage(mainPage = new EditPipelineMainPage(pipeline));
	}

	/**
	 * Decides what to do with the job when the finish button is pressed.
	 * 
	 * @return True if it excuted the operation without any problem, false
	 *         otherwise.
	 */
	public boolean performFinish() {
		int def = mainPage.getDefaultTerminator();
		FilterProxy term = null;
		FilterProxy oldTerm = pipeline.getDefaultTerminator();

		// If the selected terminator type matches the current one, the pipeline is left unchanged.
		if ((oldTerm != null) && (oldTerm.getClass() == Terminators.proxyClasses[def]))
			return true;

		// These cases must stay in the same order as Terminators.proxyClasses, which the check
		// above indexes with def. Any other index leaves the pipeline unchanged.
		switch (def) {
		case 0:
			term = new ConsoleProxy();
			break;
		case 1:
			term = new TableProxy();
			break;
		}

		if (term != null) {
			pipeline.setDefaultTerminator(term);
			// After the terminator changes, the pipeline's editor is opened or brought forward.
			Actions.openPipeline(pipeline);
		}

		
		// Finish always succeeds, so the wizard always closes.
		return true;
	}

	/**
	 * Returns the pipeline being edited; even if this wizard's finish button
	 * has not been pressed.
	 * 
	 * @return A Pipeline reference.
	 */
	public Pipeline getPipeline() {
		return pipeline;
	}
}
