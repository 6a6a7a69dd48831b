/*
 * Runs the add-filter contribution. The workbench passes it each new selection, from which it
 * keeps the first element as a filter factory, and when the action fires it adds that factory to
 * the active pipeline editor. selectionChanged must therefore have been called before run, so that
 * the remembered factory matches what the user picked. Problems with the editor are reported to
 * the user in error dialogs rather than thrown; only an unexpected action id raises an exception.
 */
package com.dravitix.jpipeapp.filters;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipeapp.pipeline.TreeEditor;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionDelegate;

public class FilterActionDelegate extends ActionDelegate implements
    IObjectActionDelegate {

    public static final String ID_ADDFILTER = "com.dravitix.jpipeapp.actions.addFilterAction";

    private IWorkbenchPart targetPart;
    /**
     * The last factory seen in selectionChanged, which run passes unchanged to the editor.
     */
    private FilterFactory filterFactory;

    /* (non-Javadoc)
     * @see org.eclipse.ui.IObjectActionDelegate#setActivePart(org.eclipse.jface.action.IAction, org.eclipse.ui.IWorkbenchPart)
     */
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
        this.targetPart = targetPart;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IActionDelegate#run(org.eclipse.jface.action.IAction)
     */
    public void run(IAction action) {
        String id = action.getId();
        // Only the add-filter id is handled; any other id bound to this delegate throws
        // IllegalArgumentException.
        if (id.equals(ID_ADDFILTER)) {
            IWorkbenchWindow window = PlatformUI.getWorkbench().
                getActiveWorkbenchWindow();
            IEditorPart part = window.getActivePage().getActiveEditor();
            // If no editor is open, or the active one is not a pipeline TreeEditor, the user sees
            // an error dialog and nothing is added.
            if (part == null) {
                MessageDialog.openError(window.getShell(),
                    "No Pipeline Editor Open",
                    "A pipeline must be open for editing to be able to add a filter");
                return;
            } else if (!(part instanceof TreeEditor)) {
                MessageDialog.openError(window.getShell(),
                    "Wrong Type of Editor",
                    "Can only add filters to Pipeline Editors");
                return;
            } else {
                TreeEditor editor = (TreeEditor)part;
                // Any exception from the editor, checked or runtime, is shown to the user with its
                // message instead of propagating to the workbench.
                try {
                    editor.add(filterFactory);
                } catch (Exception ex) {
                    MessageDialog.openError(window.getShell(),
                        "Error Adding Filter",
                        ex.getMessage());
                }
                return;
            }
        } else {
            throw new IllegalArgumentException("Unknown action id: " + id);
        }
    }

    /**
     * @see org.eclipse.ui.IActionDelegate#selectionChanged(IAction,ISelection)
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        // A null selection leaves the previously stored factory in place.
        if (selection == null) {
            return;
        }

        IStructuredSelection ssel = (IStructuredSelection)selection;
        filterFactory = (FilterFactory)(ssel.getFirstElement());
    }
}
