package com.dravitix.jpipeapp.pipeline.helpers.csv;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterFactoryList;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.projects.Project;
import com.dravitix.jpipeapp.filters.csv.CSVWizard;
import com.dravitix.jpipeapp.pipeline.NewPipelineWizard;
import com.dravitix.jpipeapp.pipeline.TreeEditor;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * This class provides the SWT code for the CSV processor wizard.
 */
public class CSVProcessorWizard extends Wizard {
	
	private static final String ICON_PATH = "/icons/cproc048.gif";
	
	/**
	 * Shared by all instances and created by the first constructor call.
	 */
	private static ImageDescriptor defaultImage;
	
	private Project parentProject;
	
	private NewPipelineWizard newWizard;
	
	private CSVWizard csvWizard;
	
	public CSVProcessorWizard() {
		if (CSVProcessorWizard.defaultImage == null) {
			// The leading slash resolves the icon from the classpath root, not from this package.
			CSVProcessorWizard.defaultImage = 
				ImageDescriptor.createFromURL(
					getClass().getResource(
						CSVProcessorWizard.ICON_PATH));
		}
		setDefaultPageImageDescriptor(
			CSVProcessorWizard.defaultImage);
		setWindowTitle(Messages.getString("CSVProcessorWizard.title"));
	}
	
	public void addPages() {
		// add the NewPipeline pages first
		newWizard = new NewPipelineWizard();
		// Pages are copied from the child wizards in order, so the pipeline pages always come
		// before the CSV pages.
		newWizard.addPages();
		IWizardPage[] pages = newWizard.getPages();
		for (int i = 0; i < pages.length; i++) {
			addPage(pages[i]);
		}
		// next, add the CSV pages
		csvWizard = new CSVWizard();
		csvWizard.addPages();
		pages = csvWizard.getPages();
		for (int i = 0; i < pages.length; i++) {
			addPage(pages[i]);
		}
	}

	/**
	 * @see IWizard#performFinish()
	 */
	public boolean performFinish() {
		// Runs first, so nothing else is finished when the pipeline values are rejected.
		if (!newWizard.performFinish()) {
			// if the new pipeline wizard failed, then we'll show the new 
			// pipeline page and return false.  This will return the user to
			// the new pipeline page and give them another chance to enter
			// the required values
			IWizardPage[] pages = getPages();
			for (int i = 0; i < pages.length; i++) {
				IWizardPage page = pages[i];
				// The page is found by its toString value. If none matches, no page is shown but
				// the finish is still refused.
				if (page.toString().equals("newPipelinePage")) {
					getContainer().showPage(page);
					break;
				}
			}
			return false;
		}
		if (!csvWizard.performFinish()) {
			return false;
		}
		// at this point, we'll create a FilterProxy instance using the
		// csvProcessor FilterFactory.  We need to do this prior to attaching
		// it to the pipeline.
		FilterFactory factory = 
			FilterFactoryList.getFactoryList().findFactory(
				"com.dravitix.jpipe.csvProcessor");
		FilterProxy proxy = null;
		try {
			proxy = factory.create();
		} catch (FilterInitException ex) {
			// A creation failure is rethrown unchecked with a localized message, keeping the
			// original as the cause.
			throw new RuntimeException(
				Messages.format(
					"CSVProcessorWizard.errorCreating",
					new Object[] { ex.getMessage() }), 
				ex);
		}
		// now we'll populate the Configuration instance that is saved when
		// it is added to the pipeline
		proxy.setConfig(
			csvWizard.getConfig());
		// obtain the current TreeEditor and add the filter proxy to it
		IWorkbenchPage activePage = 
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		// Assumes the active editor is a TreeEditor; any other editor makes this cast fail.
		TreeEditor editor = (TreeEditor)activePage.getActiveEditor();
		editor.add(proxy);
		// save the pipeline data
		Pipeline pipeline = newWizard.getPipeline();
		try {
			// A failed save is shown; Finish still closes, leaving the pipeline unsaved in its editor.
			pipeline.save();
		} catch (IOException ex) {
			MessageDialog.openError(getShell(), "Error Saving Pipeline", ex.getMessage());
		} catch (FilterSaveException ex) {
			MessageDialog.openError(getShell(), "Error Saving Pipeline", ex.getMessage());
		}
		// return true
		return true;
	}
	
}
