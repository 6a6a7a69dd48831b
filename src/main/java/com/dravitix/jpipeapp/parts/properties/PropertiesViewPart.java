/*
 * Shows the properties of whatever is selected in the workbench page, as a Name/Value table.
 * createPartControl builds the single-selection table, sets the label and content providers, and
 * registers a page selection listener. Each selection change hands the first selected element to
 * the viewer as its input. dispose removes that same listener before the part goes away.
 */
package com.dravitix.jpipeapp.parts.properties;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.part.ViewPart;

public class PropertiesViewPart extends ViewPart {

	public static final String ID_VIEW = "com.dravitix.jpipeapp.parts.properties.view";

	private TableViewer viewer;
	private Table table;
	private ISelection prevSelection;
	private ISelectionListener selectionListener;

	private void handleSelectionChanged(IWorkbenchPart part, ISelection selection) {

		// An empty selection leaves the table showing its previous input.
		if (selection.equals(prevSelection) || selection.isEmpty())
			return;

		if (!(selection instanceof IStructuredSelection))
			return;

		// Only the first element of a multi-selection is shown; the content provider decides
		// whether it produces any rows.
		Object object = ((IStructuredSelection) selection).getFirstElement();
		viewer.setInput(object);
	}

	public void createPartControl(Composite parent) {
		table = new Table(parent, SWT.SINGLE);
		table.setHeaderVisible(true);

		TableColumn nameColumn = new TableColumn(table, SWT.LEFT);
		nameColumn.setText("Name");
		nameColumn.pack();

		TableColumn valueColumn = new TableColumn(table, SWT.LEFT);
		valueColumn.setText("Value");
		valueColumn.pack();

		viewer = new TableViewer(table);
		viewer.setLabelProvider(new PropertiesLabelProvider());
		viewer.setContentProvider(new PropertiesContentProvider());

		final IWorkbenchPage page = getViewSite().getPage();
		// The listener is kept in a field so dispose can remove exactly this instance.
		page.addSelectionListener(selectionListener = new ISelectionListener() {
			public void selectionChanged(IWorkbenchPart part, ISelection selection) {
				handleSelectionChanged(part, selection);
			}
		});
	}

	public void setFocus() {
		table.setFocus();
	}

	public void dispose() {
		getViewSite().getPage().removeSelectionListener(selectionListener);
		super.dispose();
	}
}
