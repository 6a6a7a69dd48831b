/*
 * Combines two wizards into one dialog: the pages of a NewPipelineWizard come first, then the
 * pages of a FindFileWizard. On finish it completes the pipeline wizard, then the find-file
 * wizard. It then creates a filter from the "com.dravitix.jpipe.fileFinder" factory and gives it
 * the find-file wizard's configuration. The filter is added to the active TreeEditor and the
 * pipeline is saved. Both inner wizards are created in addPages, so performFinish depends on
 * addPages having run first.
 */
package com.dravitix.jpipeapp.pipeline.helpers.ffind;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterFactoryList;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.projects.Project;
import com.dravitix.jpipeapp.filters.ffind.FindFileWizard;
import com.dravitix.jpipeapp.pipeline.NewPipelineWizard;
import com.dravitix.jpipeapp.pipeline.TreeEditor;

import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

public class FindFileProcessorWizard extends Wizard
{
	private static final String	ICON_PATH		= "/icons/fproc048.gif";
	/**
	 * Loaded on first construction and shared by every later instance.
	 */
	private static ImageDescriptor	defaultImage	= null;

	private Project			parentProject;
	private NewPipelineWizard	newWizard;
	private FindFileWizard		fsWizard;

	public FindFileProcessorWizard()
	{
		if( defaultImage == null )
		{
			defaultImage = ImageDescriptor.createFromURL(
				this.getClass().getResource(ICON_PATH)
			);
		}
		
		setDefaultPageImageDescriptor( defaultImage );

		setWindowTitle(Messages.getString("FindFileProcessorWizard.title"));
	}

	public void addPages()
	{
		// The inner wizards only supply pages to this dialog; performFinish below delegates to
		// each of them in turn.
		newWizard = new NewPipelineWizard();
		newWizard.addPages();

		IWizardPage[] pages = newWizard.getPages();
		for( int i = 0; i < pages.length; i++ )
			addPage( pages[i] );

		fsWizard = new FindFileWizard();
		fsWizard.addPages();

		IWizardPage[] fsPages = fsWizard.getPages();
		for( int i = 0; i < fsPages.length; i++ )
			addPage( fsPages[i] );
	}

	public boolean performFinish()
	{
		// If the pipeline step fails, jump back to the page whose string form is "newPipelinePage"
		// and keep the dialog open; the later steps are skipped, so no filter is created.
		if( !newWizard.performFinish() )
		{
			IWizardPage[] pages = getPages();
			for( int i = 0; i < pages.length; i++ )
			{
				IWizardPage page = pages[i];
				if( page.toString().equals("newPipelinePage") )
				{
					getContainer().showPage( page );
					break;
				}
			}
			return false;
		}

		if( !fsWizard.performFinish() )
			return false;

		// get the filter factory
		FilterFactory factory = 
			FilterFactoryList.getFactoryList().findFactory("com.dravitix.jpipe.fileFinder");

		// create an instance
		FilterProxy proxy = null;
		try
		{
			proxy = factory.create();
		}
		catch( FilterInitException ex )
		{
			// A factory failure is rethrown unchecked, with a localized message built from the
			// cause's text.
			throw new RuntimeException(
				Messages.format(
					"FindFileProcessorWizard.errorCreating",
					new Object[]{ ex.getMessage() }
				),
				ex
			);
		}

		// set its configuration
		proxy.setConfig( fsWizard.getConfig() );

		// get the current editor
		IWorkbenchPage page = PlatformUI.getWorkbench()
			.getActiveWorkbenchWindow().getActivePage();
		// The active editor must be a TreeEditor for this cast to succeed.
		TreeEditor editor = (TreeEditor)page.getActiveEditor();

		// add the filter
		editor.add( proxy );

		// save pipeline
		Pipeline pipeline = newWizard.getPipeline();
		try
		{
			pipeline.save();
		}
		catch( IOException ex )
		{
			// Save failures are only reported in a dialog; finish still returns true, so the
			// wizard closes with the filter already added to the editor.
			MessageDialog.openError( getShell(), "Error Saving Pipeline", ex.getMessage() );
		}
		catch( FilterSaveException ex )
		{
			MessageDialog.openError( getShell(), "Error Saving Pipeline", ex.getMessage() );
		}

		return true;
	}
}
