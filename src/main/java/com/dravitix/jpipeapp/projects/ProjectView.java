/*
 * Shows a project list as a tree of projects and their pipelines and lets the user create, delete
 * and open them. createPartControl builds the TreeViewer and its providers, context menu, key and
 * selection listeners, and makes the viewer the site's selection provider; init, which the
 * workbench runs first, registers the delete action for the global Delete command. The three
 * nested helpers each hold this view and read the current selection from its viewer field when
 * they run. Every edit changes the model, saves it to disk, and only then updates the tree.
 */
package com.dravitix.jpipeapp.projects;

import com.dravitix.jpipe.admin.Registration;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.projects.Project;
import com.dravitix.jpipe.projects.ProjectList;
import com.dravitix.jpipeapp.pipeline.Actions;

import java.io.IOException;
import java.util.Iterator;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

/**
 * Implements ISelectionProvider by passing every call to the viewer, so these methods work only
 * after createPartControl has created it.
 */
public class ProjectView extends ViewPart implements ISelectionProvider {
    
    /**
     * Equal to this class's fully qualified name.
     */
    public static final String ID_PROJECT_VIEW = 
            "com.dravitix.jpipeapp.projects.ProjectView";
    
	/**
	 * Property id passed to firePropertyChange when a project is added to or removed from the
	 * list, so part listeners can react; pipeline changes do not fire it.
	 */
	public static final int PROP_PROJECT_LIST = 1;
    
	/**
	 * Null until createPartControl runs; the nested actions dereference it only when triggered.
	 */
	private TreeViewer viewer;
	/**
	 * The actions are built with the view itself, so delAction exists by the time init registers
	 * it, even though the viewer does not yet.
	 */
	private Action newAction = new NewAction(this);
    private DeleteAction delAction = new DeleteAction(this);
    private OpenAction openAction = new OpenAction(this);

    /**
     * Tree selection listener that reacts only to default selection, which SWT raises on Enter or
     * double-click; projects are ignored here because handleDoubleClick toggles their expansion
     * instead.
     */
    private static class OpenAction extends SelectionAdapter
    {
        private final ProjectView projectView;
        
        private OpenAction(ProjectView projectView)
        {
            this.projectView = projectView;
        }
        
        public void widgetDefaultSelected(SelectionEvent e)
        {
            IStructuredSelection sel = 
                (IStructuredSelection)projectView.viewer.getSelection();
                
            if (sel.isEmpty())
            {
                return;
            }

            // With a multi-selection only the first element is considered.
            Object elem = sel.getFirstElement();
            if (elem instanceof Project)
            {
                // Do nothing
                return;
            }
            if (elem instanceof Pipeline)
            {
                Pipeline pipeline = (Pipeline)elem;
                // When unlicensed the pipeline is not opened and the user gets no message.
                if (Registration.isLicensed())
                {
                    Actions.openPipeline(pipeline);
                }
                return;
            }
        }
    }
    
    /**
     * Serves both as the workbench's global Delete handler and as a key listener on the tree. run
     * picks one of two paths: one selected element gets a plain yes/no prompt, several get a
     * Yes/No/Cancel prompt with a "Don't ask me again" toggle.
     */
    private static class DeleteAction extends Action implements KeyListener
    {
        private final ProjectView projectView;
        
        private DeleteAction(ProjectView projectView)
        {
            this.projectView = projectView;
        }
        
        /**
         * Closes every pipeline the project contains, then removes the project from its parent
         * list and saves the list. The tree and the property listeners are updated only once the
         * save succeeds; an IOException is rethrown unchecked with a formatted message.
         */
        private void delete(Project project)
        {
            // Close all open pipelines first...
            
            Object[] contents = project.getContents();
            for (int i = 0; i < contents.length; i++)
            {
                Object o = contents[i];
                if (o instanceof Pipeline)
                {
                    Actions.closePipeline((Pipeline)o, false);
                }
            }
            ProjectList list = project.getParent();
            list.removeProject(project);
            try
            {
                list.save();
                projectView.viewer.remove(project);
                projectView.firePropertyChange(PROP_PROJECT_LIST);
            }
            catch (IOException ex)
            {
                throw new RuntimeException(
                        Messages.format("ProjectView.errorSavingProjectsList",
                        new Object[] { ex.getMessage() }), ex);
            }
        }
        
        /**
         * Closes the pipeline, removes it from its project and saves the project; the tree loses
         * the node only if the save succeeds. No property change is fired because the project list
         * itself is unchanged.
         */
        private void delete(Pipeline pipeline)
        {
            Actions.closePipeline(pipeline, false);
            Project project = pipeline.getParent();
            project.removePipeline(pipeline);
            try
            {
                project.save();
                projectView.viewer.remove(pipeline);
            }
            catch (IOException ex)
            {
                throw new RuntimeException(
                    Messages.format("ProjectView.errorSavingProject",
                    new Object[] 
                    {
                        project.getName(),
                        ex.getMessage()
                    }), ex);    
            }
            catch (FilterSaveException ex)
            {
                throw new RuntimeException(
                    Messages.format("ProjectView.errorSavingProject",
                    new Object[] 
                    {
                        project.getName(),
                        ex.getMessage()
                    }), ex);    
            }
        }
        
        /**
         * Single-element path: MessageDialog.openQuestion returns true only for Yes, so No or
         * closing the dialog leaves everything intact. Any element that is neither a Project nor a
         * Pipeline raises IllegalArgumentException.
         */
        private void delete(Object o)
        {
            if (o instanceof Project)
            {
                Project project = (Project)o;
                if (MessageDialog.openQuestion(null,
                    Messages.getString("ProjectView.deletingProjectTitle"),
                    Messages.format("ProjectView.deletingProject",
                    new Object[] { project.getName() })))
                {
                    delete(project);
                }
            }
            else if (o instanceof Pipeline)
            {
                Pipeline pipeline = (Pipeline)o;
                if (MessageDialog.openQuestion(null,
                    Messages.getString("ProjectView.deletingPipelineTitle"),
                    Messages.format("ProjectView.deletingPipeline",
                    new Object[] 
                    { 
                        pipeline
                    .getName() })))
                {
                    delete(pipeline);
                }
            }
            else
            {
                throw new IllegalArgumentException(
                    Messages.format("ProjectView.unknownObject",
                    new Object[] { o.getClass().getName() }));
            }
        }
        
        /**
         * ask and doDelete persist across iterations, so once the toggle is ticked the last answer
         * is reused for every remaining element. Example: three selected projects, Yes with the
         * toggle ticked on the first, all three are deleted with one prompt; No with the toggle
         * ticked, none are. An unknown element type throws midway, after earlier deletions have
         * already been saved.
         */
        private void delete(Iterator iterator)
        {
            boolean ask = true;
            boolean doDelete = false;
            while (iterator.hasNext())
            {
                Object o = iterator.next();
                if (o instanceof Project)
                {
                    Project project = (Project)o;
                    if (ask)
                    {
                        MessageDialogWithToggle dialog = 
                            MessageDialogWithToggle.openYesNoCancelQuestion(
                                null, 
                                "Deleting Project",
                                "Delete Project '" + 
                                project.getName() + "' " +
                                "and all its contents?",
                                "Don't ask me again",
                                false,
                                null,
                                null);
                        // Ticking the toggle turns off prompting for the rest of this selection
                        // only; the flag is local to this call.
                        ask = !dialog.getToggleState();
                        switch (dialog.getReturnCode())
                        {
                        case IDialogConstants.YES_ID:
                            doDelete = true;
                            break;
                            
                        case IDialogConstants.NO_ID:
                            doDelete = false;
                            break;
                            
                        // Any other return code, such as Cancel, ends the whole loop, but elements
                        // deleted before this point stay deleted.
                        default:
                            return; // Cancel was selected...
                        }
                    }
                    if (doDelete)
                    {
                        delete(project);
                    }
                }
                else if (o instanceof Pipeline)
                {
                    Pipeline pipeline = (Pipeline)o;
                    if (ask)
                    {
                        MessageDialogWithToggle dialog = 
                            MessageDialogWithToggle.openYesNoCancelQuestion(
                                null, 
                                "Deleting Pipeline",
                                "Delete Pipeline '" + 
                                pipeline.getName() + "' " +
                                "and all its contents?",
                                "Don't ask me again",
                                false,
                                null,
                                null);
                        ask = !dialog.getToggleState();
                        switch (dialog.getReturnCode())
                        {
                        case IDialogConstants.YES_ID:
                            doDelete = true;
                            break;
                            
                        case IDialogConstants.NO_ID:
                            doDelete = false;
                            break;
                            
                        default:
                            return; // Cancel was selected...
                        }
                    }
                    if (doDelete)
                    {
                        delete(pipeline);
                    }
                }
                else
                {
                    throw new IllegalArgumentException(
                        Messages.format("ProjectView.unknownObject",
                        new Object[] { o.getClass().getName() }));
                }
            }
        }
        
        /**
         * An empty selection does nothing; exactly one element takes the simple confirm path.
         */
        public void run()
        {
            IStructuredSelection selection = 
                (IStructuredSelection)projectView.viewer.getSelection();
            if (selection.isEmpty())
            {
                return;
            }
            if (selection.size() == 1)
            {
                delete(selection.getFirstElement());
            }
            else
            {
                delete(selection.iterator());
            }
        }
        
        /**
         * Fires only for the bare Del key with no modifier held, and only while the action is
         * enabled, so the key and the global Delete command share the same rule.
         */
        public void keyPressed(KeyEvent event)
        {
            if (event.character == SWT.DEL 
                && event.stateMask == 0
                && isEnabled())
            {
                run();
            }
        }

        public void keyReleased(KeyEvent e)
        {
            // Do nothing
        }
    }
	
	/**
	 * Opens the new-project wizard, rooted at the default working directory, in a wizard dialog
	 * parented to the workbench window's shell.
	 */
	private static class NewAction extends Action
    {
        private final ProjectView projectView;
        
		public NewAction(ProjectView projectView)
		{
			super("New Project");
            this.projectView = projectView;
		}
		
		public void run() 
		{
			IWorkbenchWindow window = 
                projectView.getSite().getWorkbenchWindow();
            
			NewProjectWizard wizard = new NewProjectWizard(
                ProjectList.getDefaultWorkingDirectory());
                
			WizardDialog dialog = new WizardDialog(window.getShell(), wizard);
            dialog.create();
			dialog.open();
		}
	}
	
	/**
	 * Only the first selected element is considered; double-clicking an expandable node flips it
	 * between expanded and collapsed.
	 */
	private void handleDoubleClick(DoubleClickEvent event)
    {
		ISelection selection = event.getSelection();
		IStructuredSelection s = (IStructuredSelection)selection;
		Object element = s.getFirstElement();
		if (viewer.isExpandable(element)) 
        {
			viewer.setExpandedState(element, !viewer.getExpandedState(element));
		}
	}
	
	/**
	 * Puts the absolute path of the output file of a single selected Project or Pipeline on the
	 * status line. With zero or several elements, or an element of another type, the status line
	 * keeps its previous message rather than being cleared.
	 */
	private void handleSelectionChanged(SelectionChangedEvent event)
	{
		IStructuredSelection selection = (IStructuredSelection)event.getSelection();
        String msg = null;
		if (selection.size() == 1)
		{
			Object o = selection.getFirstElement();
			if (o instanceof Project)
			{
				Project project = (Project)o;
				msg = project.getOutputFile().getAbsolutePath();
			}
			else if (o instanceof Pipeline)
			{
				Pipeline pipeline = (Pipeline)o;
				msg = pipeline.getOutputFile().getAbsolutePath();
			}
			else
			{
				return;
			}
			getViewSite().getActionBars().getStatusLineManager().setMessage(msg);
		}
	}
	
	/**
	 * Both listeners just forward to the handler methods, which can see the viewer field and the
	 * view site.
	 */
	private void initListeners(TreeViewer viewer)
	{
		viewer.addDoubleClickListener(
			new IDoubleClickListener() 
			{
				public void doubleClick(DoubleClickEvent event) 
				{
					handleDoubleClick(event);
				}
			});
		viewer.addSelectionChangedListener(
			new ISelectionChangedListener()
			{
				public void selectionChanged(SelectionChangedEvent event)
				{
					handleSelectionChanged(event);
				}
			});
	}
    
    /**
     * Binding delAction to the global Delete id lets the workbench's Delete command run it while
     * this view is active, in addition to the Del key listener set in createPartControl.
     */
    public void init(IViewSite site)
        throws PartInitException
    {
        super.init(site);
        
        // Set up global actions.
        
        IActionBars actionBars = site.getActionBars();
        actionBars.setGlobalActionHandler(
            ActionFactory.DELETE.getId(),
            delAction);
    }

	/**
	 * When unlicensed the menu is left empty. The "additions" separator is the standard group in
	 * which extensions place their contributions.
	 */
	private void fillContextMenu(IMenuManager manager)
	{
        if (!Registration.isLicensed())
        {
            return;
        }
        
		manager.add(newAction);
        manager.add(new Separator());
		
		// Other plug-ins can contribute their actions here
		manager.add(new Separator("additions"));
	}
	
	/**
	 * setRemoveAllWhenShown empties the menu before each display, so fillContextMenu rebuilds it
	 * and checks the licence again every time it opens.
	 */
	protected void initContextMenu()
	{
		MenuManager menuMgr = new MenuManager("#PopupMenu");
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(
			new IMenuListener() 
			{
				public void menuAboutToShow(IMenuManager manager) 
				{
					fillContextMenu(manager);
				}
			});
		Menu menu = menuMgr.createContextMenu(viewer.getTree());
		viewer.getTree().setMenu(menu);
		// Registration exposes the menu to extension contributions, with the viewer as their
		// selection source. The workbench would add them to the empty unlicensed menu too.
		if (Registration.isLicensed())
			getSite().registerContextMenu(menuMgr, viewer);
	}
	
	/**
	 * Replaces the whole tree content; getProjectList casts the input back, so the input must be a
	 * ProjectList.
	 */
	public void setInput(ProjectList list)
	{
		viewer.setInput(list);
	}
	
	public TreeViewer getViewer()
	{
		return viewer;
	}
	
	/**
	 * This is a callback that will allow us
	 * to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent)
	{
		// SWT.MULTI permits multiple selection, which is what sends deletion through the iterator
		// path with its toggle dialog.
		viewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
		viewer.setContentProvider(new ProjectContentProvider());
		viewer.setLabelProvider(new ProjectLabelProvider());
		// Providers are set before the input so the viewer can build its nodes from the list right
		// away.
		setInput(new ProjectList());
		initContextMenu();
        // delAction is added as a key listener on the control, which supplies the Del shortcut.
        viewer.getControl().addKeyListener(delAction);
		viewer.getTree().addSelectionListener(openAction);
		initListeners(viewer);
		// The site's selection provider is the viewer itself; the ISelectionProvider methods of
		// this class return that same selection.
		getSite().setSelectionProvider(viewer);
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus()
	{
		viewer.getControl().setFocus();
	}
	
    public ProjectList getProjectList()
    {
        // Throws ClassCastException if the input was set to anything other than a ProjectList.
        return (ProjectList)viewer.getInput();
    }
    
    /**
     * Order: add to the model, save the list, save the project, then show, select and reveal the
     * node in the tree and fire the property change. If the list save fails, the project is never
     * saved and the tree is left without the new node, even though the list object already holds
     * it.
     */
    public void addProject(Project project)
    {
        ProjectList list = getProjectList();
        list.addProject(project);
        
        try
        {
            list.save();
        }
        catch (IOException ex)
        {
            throw new RuntimeException(
                    Messages.format("ProjectView.errorSavingProjectsList",
                    new Object[] { ex.getMessage() }), ex);
        }
        try
        {
            project.save();
        }
        catch (IOException ex)
        {
            throw new RuntimeException(
                    Messages.format("ProjectView.errorSavingProject",
                    new Object[] 
                    {
                        project.getName(),
                        ex.getMessage()
                    }), ex);    
        }
        catch (FilterSaveException ex)
        {
            throw new RuntimeException(
                Messages.format("ProjectView.errorSavingProject",
                new Object[] 
                {
                    project.getName(),
                    ex.getMessage()
                }), ex);    
        }
        // The list is the tree's input, so it serves as the parent element of every project node.
        viewer.add(list, project);
        // The true flag reveals the new node, expanding and scrolling as needed.
        viewer.setSelection(new StructuredSelection(project), true);
        firePropertyChange(PROP_PROJECT_LIST);
    }
	
	/**
	 * Same model-then-save-then-tree order as addProject, finishing by opening the new pipeline.
	 * No property change fires, since the project list is unchanged.
	 */
	public void addPipeline(Project project, Pipeline pipeline)
	{
		project.addPipeline(pipeline);
        try
        {
            project.save();
        }
        catch (IOException ex)
        {
            throw new RuntimeException(
                    Messages.format("ProjectView.errorSavingProject",
                    new Object[] 
                    {
                        project.getName(),
                        ex.getMessage()
                    }), ex);    
        }
        catch (FilterSaveException ex)
        {
            throw new RuntimeException(
                Messages.format("ProjectView.errorSavingProject",
                new Object[] 
                {
                    project.getName(),
                    ex.getMessage()
                }), ex);    
        }
		viewer.add(project, pipeline);
		viewer.setSelection(new StructuredSelection(pipeline), true);
		// Opens the pipeline directly, without the licence check OpenAction applies.
		Actions.openPipeline(pipeline);
	}

    /**
     * Delegates to the viewer, so it is valid only after createPartControl.
     */
    public ISelection getSelection()
    {
        return viewer.getSelection();
    }

    public void addSelectionChangedListener(ISelectionChangedListener listener)
    {
        viewer.addSelectionChangedListener(listener);
    }

    public void removeSelectionChangedListener(ISelectionChangedListener listener)
    {
        viewer.removeSelectionChangedListener(listener);
    }

    /**
     * Sets the viewer's selection without revealing it, unlike the addProject and addPipeline
     * calls.
     */
    public void setSelection(ISelection selection)
    {
        viewer.setSelection(selection);
    }
}
