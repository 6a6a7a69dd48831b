/*
 * Supplies a JFace tree viewer with projects and their contents. getElements and hasChildren both
 * go through getChildren, which maps a project list to its projects, a project to its contents,
 * and any other element to an empty array. getParent walks back up from projects and pipelines.
 */
package com.dravitix.jpipeapp.projects;

import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.projects.Project;
import com.dravitix.jpipe.projects.ProjectList;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * The project tree: the project list holds the projects, a project its pipelines.
 */
public class ProjectContentProvider implements ITreeContentProvider
{
	public Object[] getChildren( Object parent )
	{
		if( parent instanceof ProjectList )
			return ((ProjectList)parent).getProjects();
		if( parent instanceof Project )
			return ((Project)parent).getContents();
		return new Object[0];
	}

	public Object getParent( Object element )
	{
		if( element instanceof Project )
			return ((Project)element).getParent();
		if( element instanceof Pipeline )
			return ((Pipeline)element).getParent();
		// Null for any other element, the project list included, makes it a root.
		return null;
	}

	public boolean hasChildren( Object element )
	{
		// Builds the whole child array only to test its length, so a pipeline or an element of any
		// other type reports no children.
		return getChildren( element ).length > 0;
	}

	public Object[] getElements( Object input )
	{
		return getChildren( input );
	}

	public void dispose()
	{
	}

	public void inputChanged( Viewer viewer, Object oldInput, Object newInput )
	{
	}
}
