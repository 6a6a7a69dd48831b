/*
 * Base for editor actions that need the active editor. setActiveEditor stores it, cast to
 * TreeEditor, for subclasses, so any other non-null editor type fails there with a
 * ClassCastException.
 */
package com.dravitix.jpipeapp.pipeline;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorActionDelegate;
import org.eclipse.ui.IEditorPart;

public abstract class EditorAction extends Action implements IEditorActionDelegate {

	protected TreeEditor editor;

	public EditorAction() {
		super();
	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		this.editor = (TreeEditor) targetEditor;
	}

	public void selectionChanged(IAction action, ISelection selection) {

	}

}
