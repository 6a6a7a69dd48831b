/*
 * Enables or disables a workbench action according to whether the project view's project list
 * holds any projects. init(IWorkbenchWindow) registers this object as a property listener on that
 * view, if it is open. init(IAction) stores the action and sets its first enabled state.
 * propertyChanged then recomputes that state on each change, so init(IAction) must have run before
 * any change arrives.
 */
package com.dravitix.jpipeapp.pipeline.helpers;

import com.dravitix.jpipe.projects.ProjectList;
import com.dravitix.jpipeapp.projects.ProjectView;

import org.eclipse.jface.action.IAction;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

/**
 * The abstract base class for helper actions.
 */
public abstract class AbstractProcessor 
		extends ActionDelegate 
			implements IWorkbenchWindowActionDelegate, IPropertyListener {
	
	/**
	 * The action whose enabled state tracks the project count; set only by init(IAction).
	 */
	protected IAction action;
	

	protected AbstractProcessor() {
		
	}
	
	/**
	 * @see IWorkbenchWindowActionDelegate#init(IWorkbenchWindow)
	 */
	public void init(IWorkbenchWindow window) {
		IWorkbenchPage pg = window.getActivePage();
		// findView returns null when the view is not open in this page, so no listener is added
		// then.
		IViewPart view = pg.findView("com.dravitix.jpipeapp.projects.ProjectView");
		// the ProjectView may not be open in the current page
		if (view != null) {
			view.addPropertyListener(this);
		}
	}

	/**
	 * @see IActionDelegate#init(IAction)
	 */
	public void init(IAction action) {
		this.action = action;
		// check if the ProjectView project list has contents
		IWorkbenchWindow window = 
			PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage pg = window.getActivePage();
		ProjectView view = 
			(ProjectView)pg.findView("com.dravitix.jpipeapp.projects.ProjectView");
		// With the view closed, the action keeps whatever enabled state it already had.
		if (view != null) {
			this.action.setEnabled(
				view.getProjectList().size() > 0);
		}
	}
	
	/**
	 * @see ActionDelegate#run(IAction)
	 */
	public abstract void run(IAction action);
	
	/**
	 * @see IPropertyListener#propertyChanged(Object, int)
	 */
	public void propertyChanged(Object source, int propId) {
		// The cast relies on the source being the project view, since that is the only object this
		// listener is added to.
		ProjectView view = (ProjectView)source;
		ProjectList list = view.getProjectList();
		// An empty list (size 0) disables the action; one or more projects enable it.
		this.action.setEnabled(list.size() > 0);
	}
	
}
