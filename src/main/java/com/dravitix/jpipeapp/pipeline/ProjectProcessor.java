package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.projects.Project;

/**
 * Sometimes wizard pages perform different actions depending on what happens in
 * a previous page. <code>ProjectProcessor</code> allows a page to notify a
 * subsequent page that a specific {@link com.dravitix.jpipe.projects.Project
 * Project} was selected.
 * 
 * 
 */
public interface ProjectProcessor {

	/**
	 * Notifies a wizard that the <code>aProject</code> was selected.
	 * 
	 * @param aProject
	 *            the <code>Project</code> that was selected.
	 */
	public void setSelectedProject(Project aProject);

}
