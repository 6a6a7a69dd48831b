/*
 * Wizard that creates a pipeline and adds it to a project. Without a parent project, it first
 * shows a project list page, with the main page registered as its processor. With a parent
 * project, it shows only the main page, seeded with that project. performFinish gathers the name,
 * working directory and terminator. It builds a Pipeline whose definition file is name.pml in the
 * working directory's parent, then hands it to the project view if that view is open.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.projects.Project;
import com.dravitix.jpipeapp.filters.console.ConsoleProxy;
import com.dravitix.jpipeapp.filters.table.TableProxy;
import com.dravitix.jpipeapp.projects.ProjectView;

import java.io.File;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard for creating a new Pipeline.
 */
public class NewPipelineWizard extends Wizard implements INewWizard {
	
	private final static String ICON_PATH = "/icons/pipeline048.gif"; //$NON-NLS-1$
	/**
	 * Static, so the icon descriptor is created once and shared by every wizard instance.
	 */
	private static ImageDescriptor defaultImage;
	
	private IWorkbench workbench;
	private ProjectListPage projectPage;
	private NewPipelineMainPage mainPage;
	private Project parentProject;
	private Pipeline pipeline;
	
	public NewPipelineWizard() {
		super();
		if(defaultImage == null)
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("NewPipelineWizard.title")); //$NON-NLS-1$
	}
	
	public NewPipelineWizard(Project parentProject) {
		super();
		this.parentProject = parentProject;
		if(defaultImage == null)
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("NewPipelineWizard.title")); //$NON-NLS-1$
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}
	
	public void addPages() {
		if(parentProject == null) {
			addPage(projectPage = new ProjectListPage("Create Pipeline", "Select Project where Pipeline should be created")); //$NON-NLS-1$
			addPage(mainPage = new NewPipelineMainPage());
			// The main page implements ProjectProcessor and is registered with the list page.
			projectPage.setProcessor(mainPage);
		}
		else {
			addPage(mainPage = new NewPipelineMainPage(parentProject.getWorkingDirectory()));
			// The constructor already set the base directory; this call also records the project
			// for the duplicate-name check.
			mainPage.setSelectedProject(parentProject);
		}
	}
	
	public boolean performFinish() {
		if(parentProject == null)
			parentProject = this.projectPage.getProject();
		String name = mainPage.getName();
		// This call creates the directory; null means creation failed, and returning false keeps
		// the wizard open.
		File dir = mainPage.getWorkingDirectory();
		if(dir == null)
			return false;
		// Example: directory /home/u/proj/p1 and name p1 give the output file /home/u/proj/p1.pml;
		// a root directory has no parent and holds the file itself.
		File parent = dir.getParentFile();
		if(parent == null)
			parent = dir;
		File outputFile = new File(parent, name+".pml"); //$NON-NLS-1$
		if(outputFile.exists()) {
			// openQuestion returns false when the user declines, so the finish is aborted.
			if(!MessageDialog.openQuestion(getShell(), "Saving Pipeline Definition", "File "+outputFile.getAbsolutePath()+" exists! Overwrite?")) { //$NON-NLS-1$
				mainPage.setErrorMessage("Please pick another name for the pipeline");
				return false;
			}
		}
		pipeline = new Pipeline(name, dir);
		pipeline.setOutputFile(outputFile);
		FilterProxy term = null;
		// 0 maps to a console proxy and 1 to a table proxy; -1 leaves term null and the pipeline's
		// terminator untouched.
		switch(mainPage.getDefaultTerminator()) {
			case 0:
				term = new ConsoleProxy();
			break;
			case 1:
				term = new TableProxy();
		}
		if(term != null)
			pipeline.setDefaultTerminator(term);
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchWindow win;
		IWorkbenchPage page;
		ProjectView view;
		if((win = workbench.getActiveWorkbenchWindow()) != null) {
			if((page = win.getActivePage()) != null) {
				// findView returns null when the view is not open; the finish still succeeds, but
				// the pipeline is not added there.
				view = (ProjectView) page.findView("com.dravitix.jpipeapp.projects.ProjectView"); //$NON-NLS-1$
				if(view != null)
					view.addPipeline(parentProject, pipeline);
			}
		}
		return true;
	}
	
	/**
	 * Note that the returned object is not loaded.
	 */
	public Pipeline getPipeline() {
		return pipeline;
	}
	
}
