/*
 * Handles project context-menu actions by dispatching on the action id. selectionChanged records
 * the selected project, and setActivePart records the part whose window hosts the dialogs, so both
 * are needed before run. The new-pipeline action opens a NewPipelineWizard for the selected
 * project.
 */
package com.dravitix.jpipeapp.projects;

import com.dravitix.jpipe.projects.Project;
import com.dravitix.jpipeapp.pipeline.NewPipelineWizard;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.actions.ActionDelegate;

public class ProjectActionDelegate extends ActionDelegate implements IObjectActionDelegate
{
	public static final String		ID_NEWPIPE		= "com.dravitix.jpipeapp.actions.newPipeAction";
	public static final String		ID_NEWFRAGMENT		= "com.dravitix.jpipeapp.actions.newFragmentAction";


	private IWorkbenchPart			targetPart;
	private Project				parentProject;


	public ProjectActionDelegate()
	{
	}


	public void setActivePart( IAction action, IWorkbenchPart targetPart )
	{
		this.targetPart = targetPart;
	}

	public void run( IAction action )
	{
		String id = action.getId();

		if( id.equals(ID_NEWPIPE) )
		{
			// targetPart must have been set through setActivePart, or this throws
			// NullPointerException.
			IWorkbenchWindow window = targetPart.getSite().getWorkbenchWindow();

			NewPipelineWizard wizard = new NewPipelineWizard( parentProject );
			WizardDialog dialog = new WizardDialog( window.getShell(), wizard );
			dialog.create();
			dialog.open();
		}
		else if( id.equals(ID_NEWFRAGMENT) )
		{
		}
		else
		{
			// Any id not handled above is rejected with an unchecked exception naming it.
			throw new IllegalArgumentException( new StringBuffer()
				.append("Unknown action id: ").append(id)
				.toString()
			);
		}
	}

	public void selectionChanged( IAction action, ISelection selection )
	{
		if( selection == null )
			return;

		// set the parent project of the action initiated, if any
		parentProject = (Project)((IStructuredSelection)selection).getFirstElement();
	}
}
