/*
 * Eclipse import wizard with two pages: one picks the target project, and ImportPipelinePage loads
 * and configures the pipeline. The first page is given the second as its processor so the selected
 * project reaches it. On finish the pipeline is saved as its name plus ".pml" in the project's
 * working directory, asking before overwriting, and then added to the open project view. Returning
 * false from performFinish keeps the wizard open.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.projects.Project;
import com.dravitix.jpipeapp.common.ConsoleLogger;
import com.dravitix.jpipeapp.projects.ProjectView;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

/**
 * Wizard that imports a pipeline definition into this 
 * application
 *
 */
public class Importer extends Wizard implements IImportWizard {
  
  private IWorkbench       workbench;

  private ProjectListPage  page1;     // select project name

  private ImportPipelinePage page2;

  /* (non-Javadoc)
   * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench, org.eclipse.jface.viewers.IStructuredSelection)
   */
  public void init(IWorkbench workbench, IStructuredSelection selection) {
    this.workbench = workbench;
    setWindowTitle(Messages.getString("Importer.title"));
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#addPages()
   */
  public void addPages() 
  {
    this.addPage(page1 = new ProjectListPage("Import Pipeline", "Select Project to Import Pipeline into"));
    this.addPage(page2 = new ImportPipelinePage());
    // Lets the project page pass the selected project to the import page.
    page1.setProcessor(page2);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.wizard.IWizard#performFinish()
   */
  public boolean performFinish() 
  {
    Project  project  = page1.getProject();
    Pipeline pipeline = page2.getPipeline();

    String name = pipeline.getName();
    File   dir  = project.getWorkingDirectory();

    // make sure the file does not exist
    File outputFile = new File(dir, name + ".pml");
    if (outputFile.exists())
    {
      if (!MessageDialog.openQuestion(this.getShell(), "Saving Pipeline Definition", "File " + outputFile.getAbsolutePath() + " exists! Overwrite?"))
      {
        // Declining to overwrite leaves the wizard open with a hint in the title bar.
        setWindowTitle("Please pick another name for the pipeline");
        return false;               // cancel
      }
    }
    
    // Must be set before save so the pipeline writes to this file.
    pipeline.setOutputFile(outputFile);

    try
    {
      pipeline.save();
      ConsoleLogger.info("Pipeline '" + name + "' saved to: " + outputFile.getAbsolutePath());;
    }
    catch (IOException ex)
    {
      MessageDialog.openError(getShell(), "Error Saving Pipeline", ex.getMessage());
      return false;
    }
    catch (FilterSaveException ex)
    {
      MessageDialog.openError(getShell(), "Error Saving Pipeline", ex.getMessage());
      return false;
    }

    // update projects view
    IWorkbench workbench = PlatformUI.getWorkbench();
    // Looks up the open project view by its id to show the new pipeline under its project.
    ProjectView view = (ProjectView)workbench.getActiveWorkbenchWindow().getActivePage().findView("com.dravitix.jpipeapp.projects.ProjectView");

    //  add new pipeline into project view
    view.addPipeline(project, pipeline);
    
    return true;
  }
}
