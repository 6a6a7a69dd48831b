/*
 * Lists the projects of the project view's ProjectList in a single-selection table and reports
 * which one the user picks. The constructor finds or opens the project view to get the list, and
 * createControl builds the table, fills it in the list's iteration order and preselects the
 * project (or a pipeline's parent project) selected in that view. Each selection change runs
 * uiUpdate, which stores the project found at the selected row index, passes it to the optional
 * processor and sets whether the page is complete. Row indices go straight to
 * projectList.getProject, so rows must keep the list's order.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.projects.Project;
import com.dravitix.jpipe.projects.ProjectList;
import com.dravitix.jpipeapp.projects.ProjectView;

import java.util.Iterator;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * This page allows to select a {@link com.dravitix.jpipe.projects.Project Project}
 * from a {@link com.dravitix.jpipe.projects.ProjectList ProjectList}.
 *
 * The selected {@link com.dravitix.jpipe.projects.Project Project} is passed to a
 * {@link ProjectProcessor ProjectProcessor} if set. This processor is
 * used to hook up other pages that depend on this one.
 *
 */
public class ProjectListPage extends WizardPage {

	public static final String ID_PAGE = "projectPage";

	private String title, subtitle;
	/**
	 * Optional; while null, selections are only stored and no other page is told about them.
	 */
	private ProjectProcessor processor;
	/**
	 * Taken from the project view in the constructor; table rows and every index lookup use this
	 * one list.
	 */
	private ProjectList projectList;
	private Table table;
	/**
	 * Last project recorded by uiUpdate; clearing the table selection leaves the previous value
	 * here.
	 */
	private Project selectedProject;

	/**
	 * A single click only records the choice, while a double-click (default selection) also moves
	 * the wizard on.
	 */
	private static class ProjectSelectionHandler extends SelectionAdapter {
		private final ProjectListPage page;

		private ProjectSelectionHandler(ProjectListPage page) {
			this.page = page;
		}

		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
			page.uiUpdate();
			// uiUpdate runs first so the processor has been given the project before the next page
			// is shown.
			page.getContainer().showPage(page.getNextPage());
		}

		@Override
		public void widgetSelected(SelectionEvent event) {
			page.uiUpdate();
		}

	}

	private void uiUpdate() {
		// With no row selected, the page is marked incomplete and the stored project and processor
		// are left unchanged.
		if (table.getSelectionCount() == 0) {
			setPageComplete(false);
			return;
		}

		// The table is SWT.SINGLE, so this is the index of the one selected row, which matches the
		// list position.
		int index = table.getSelectionIndex();
		selectedProject = projectList.getProject(index);
		// The processor is told on every selection event, even when the same project is picked
		// again.
		if (processor != null)
			processor.setSelectedProject(selectedProject);
		setPageComplete(true);
	}

	public ProjectListPage(String title, String subtitle) {
		super(ID_PAGE);
		IWorkbench workbench = PlatformUI.getWorkbench();
		IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
		// Reuses the project view when it is already open in the active page; otherwise it is
		// opened below.
		ProjectView view = (ProjectView) page.findView("com.dravitix.jpipeapp.projects.ProjectView");
		if (view == null) {
			try {
				view = (ProjectView) page.showView("com.dravitix.jpipeapp.projects.ProjectView");
			} catch (PartInitException ex) {
				// The page cannot work without the view's ProjectList, so failing to open the view
				// ends construction with an unchecked exception.
				throw new RuntimeException("Unable to create view: " + ex.getMessage(), ex);
			}
		}
		projectList = view.getProjectList();
		this.title = title;
		this.subtitle = subtitle;
	}

	public void setProcessor(ProjectProcessor processor) {
		this.processor = processor;
	}

	/**
	 * Reads the project view's current selection: a Pipeline yields its parent project, a Project
	 * yields itself, and an empty or other selection yields null, meaning no preselection.
	 */
	private Project getInitialProject() {
		ProjectView projectView = (ProjectView) PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage()
				.findView("com.dravitix.jpipeapp.projects.ProjectView");
		ISelection sel = projectView.getSelection();
		if (sel.isEmpty())
			return null;
		Object o = ((IStructuredSelection) sel).getFirstElement();
		if (o instanceof Pipeline)
			return ((Pipeline) o).getParent();
		if (o instanceof Project)
			return (Project) o;
		return null;
	}

	public void createControl(Composite parent) {
		setTitle(title);
		setDescription(subtitle);

		Composite group = new Composite(parent, SWT.NONE);

		FormLayout layout = new FormLayout();
		layout.spacing = 10;
		layout.marginWidth = 10;
		layout.marginHeight = 5;
		group.setLayout(layout);

		table = new Table(group, SWT.SINGLE);
		FormData formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.top = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, 0);
		// Asks for room for ten rows.
		formData.height = table.getItemHeight() * 10;
		table.setLayoutData(formData);
		table.setHeaderVisible(true);
		table.addSelectionListener(new ProjectSelectionHandler(this));

		TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
		nameColumn.setText("Project Name");
		// At this point the column is packed to its header only; all columns are packed again once
		// rows exist.
		nameColumn.pack();

		TableColumn pathColumn = new TableColumn(table, SWT.LEFT);
		pathColumn.setText("Working Directory");
		pathColumn.pack();

		Project selected = getInitialProject();
		for (Iterator it = projectList.iterator(); it.hasNext();) {
			Project project = (Project) it.next();
			TableItem item = new TableItem(table, SWT.NONE);
			// Column 0 gets the project name and column 1 the absolute working directory.
			int index = 0;
			item.setText(index++, project.getName());
			item.setText(index++, project.getWorkingDirectory().getAbsolutePath());
			// setSelection replaces the selection, so if several rows are equal to the initial
			// project, the last one stays selected.
			if (selected != null && project.equals(selected))
				table.setSelection(new TableItem[] { item });
		}
		TableColumn[] columns = table.getColumns();
		for (int i = 0; i < columns.length; i++)
			columns[i].pack();
		// Selecting a row from code sends no selection event, so uiUpdate is called here to record
		// the preselected project; without one, the page starts incomplete.
		uiUpdate();
		setControl(group);
	}

	/**
	 * Reads the table's selection now rather than the stored selectedProject.
	 */
	public Project getProject() {
		return projectList.getProject(table.getSelectionIndex());
	}

	public ProjectList getProjectList() {
		return projectList;
	}

}
