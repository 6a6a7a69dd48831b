/*
 * Turns a selected project or pipeline into rows of name/value string pairs for a two-column
 * table. getElements checks the runtime type and calls one of the two showObject overloads. Both
 * overloads refill one shared list and return a new array built from it, so no rows carry over
 * from one input to the next. Any other input yields no rows.
 */
package com.dravitix.jpipeapp.parts.properties;

import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.projects.Project;

import java.util.ArrayList;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class PropertiesContentProvider implements IStructuredContentProvider {

	private ArrayList array = new ArrayList();

	private Object[] showObject(Project project) {
		array.clear();
		array.add(new String[] { "Name", project.getName() });
		array.add(new String[] { "Saved In", project.getOutputFile().getAbsolutePath() });
		array
				.add(new String[] { "Working Directory",
						project.getWorkingDirectory().getAbsolutePath() });

		return array.toArray();
	}

	private Object[] showObject(Pipeline pipeline) {
		array.clear();
		array.add(new String[] { "Name", pipeline.getName() });
		array.add(new String[] { "Saved In", pipeline.getOutputFile().getAbsolutePath() });
		array.add(new String[] { "Is Loaded?", Boolean.toString(pipeline.isLoaded()) });
		array.add(new String[] { "Owner", pipeline.getParent().getName() });

		// The working directory is only listed for a loaded pipeline, so an unloaded one stops
		// after four rows.
		if (!pipeline.isLoaded())
			return array.toArray();

		array.add(new String[] { "Working Directory",
				pipeline.getWorkingDirectory().getAbsolutePath() });

		return array.toArray();
	}

	public Object[] getElements(Object object) {
		if (object instanceof Project)
			return showObject((Project) object);
		if (object instanceof Pipeline)
			return showObject((Pipeline) object);

		return new Object[0];
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	public void dispose() {

	}

}
