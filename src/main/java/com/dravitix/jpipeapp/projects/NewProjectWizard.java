/*
 * Wizard with a single NewProjectMainPage. On finish it builds a Project from the page's name and
 * working directory and adds it to the project view, if that view is open in the active workbench
 * page. The created project stays available through getProject.
 */
package com.dravitix.jpipeapp.projects;

import com.dravitix.jpipe.projects.Project;
import com.dravitix.jpipe.projects.ProjectList;

import java.io.File;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class NewProjectWizard extends Wizard implements INewWizard
{
	private static final String	ICON_PATH		= "/icons/project048.gif";
	private static ImageDescriptor	defaultImage	= null;

	private IWorkbench		workbench;
	private NewProjectMainPage	mainPage;
	private Project			project;
	private File			defaultDir;


	public NewProjectWizard()
	{
		this.defaultDir = ProjectList.getDefaultWorkingDirectory();
		if( defaultImage == null )
		{
			defaultImage = ImageDescriptor.createFromURL(
				this.getClass().getResource(ICON_PATH)
			);
		}
		
		setDefaultPageImageDescriptor( defaultImage );

		setWindowTitle(Messages.getString("NewProjectWizard.title"));
	}

	/**
	 * Stores only the directory the main page starts from.
	 */
	public NewProjectWizard(java.io.File defaultDir)
	{
		this.defaultDir = defaultDir;
	}

	public void init( IWorkbench workbench, IStructuredSelection selection )
	{
		this.workbench = workbench;
		// When the workbench opens this wizard through init, this title replaces the one set in
		// the default constructor.
		setWindowTitle( "Create a New Project" );
	}

	public void addPages()
	{
		addPage( mainPage = new NewProjectMainPage(defaultDir) );
	}

	public boolean performFinish()
	{		
		String name = mainPage.getName();
		File dir = mainPage.getWorkingDirectory();

		// A null directory means creation failed; returning false keeps the dialog open.
		if( dir == null )
			return false;

		project = new Project( name, dir );

		IWorkbenchWindow win;
		IWorkbenchPage page;
		ProjectView view;

		// Falls back to the platform workbench when init was not called.
		if( workbench == null )
			workbench = PlatformUI.getWorkbench();
		// The project is added to the view only if a window, a page and the project view are all
		// present; otherwise it is still created and returned by getProject.
		if( (win = workbench.getActiveWorkbenchWindow()) != null
			&& (page = win.getActivePage()) != null
			&& (view = (ProjectView)page.findView("com.dravitix.jpipeapp.projects.ProjectView")) != null
		)
		{
			view.addProject( project );
		}

		return true;
	}

	public Project getProject()
	{
		return project;
	}
}
