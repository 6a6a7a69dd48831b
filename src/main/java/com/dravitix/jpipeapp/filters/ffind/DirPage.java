/*
 * Builds the wizard page where the user names the filter and edits a list of start directories.
 * Add opens a directory chooser and appends the choice, Remove deletes the selected rows, and
 * selecting in the list toggles the Remove button. Each of these actions, and any edit of the
 * name, ends in uiUpdate, which recomputes whether the page is complete. The widgets are filled
 * from the config given to the constructor, and the wizard reads the entered values back through
 * getFilterId and getDirectories.
 */
package com.dravitix.jpipeapp.filters.ffind;

import com.dravitix.jpipe.filters.ffind.FindFileConfig;

import java.util.Iterator;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page that collects the filter name and the start directories. The page counts as complete
 * only while it has a name and at least one directory is listed.
 */
public class DirPage extends WizardPage {
	/**
	 * DirectoryDialog.open returns null when the user cancels, so the list only changes on a real
	 * choice; the same path can be added more than once.
	 */
	private static class AddFileHandler
		extends SelectionAdapter {
		
		private final DirPage page;
		
		private AddFileHandler(DirPage page) {
			this.page = page;
		}

		public void widgetSelected(SelectionEvent ev) {
			String dir;
			
			if ((dir = page.dirDialog.open()) != null) {
				page.dirList.add(dir);
				page.uiUpdate();
			}
		}
	}
	
	private static class RemoveFileHandler
		extends SelectionAdapter {

		private final DirPage page;
	
		private RemoveFileHandler(DirPage page) {
			this.page = page;
		}

		public void widgetSelected(SelectionEvent ev) {
			// The list is multi-select, so several rows may go at once; uiUpdate then rechecks
			// completeness, so removing the last directory makes the page incomplete.
			page.dirList.remove(page.dirList.getSelectionIndices());
			page.uiUpdate();
		}
	}

	private static class EnableRemoveHandler
		extends SelectionAdapter {

		private final DirPage page;

		private EnableRemoveHandler(DirPage page) {
			this.page = page;
		}
		
		public void widgetSelected(SelectionEvent event) {
			page.updateRemoveButton();
		}
	}

	private FindFileConfig config;
	private Text nameText;
	private List dirList;
	private Button addButton;
	private Button removeButton;
	private DirectoryDialog dirDialog;

	public DirPage(FindFileConfig config) {
		super("dirPage"); //$NON-NLS-1$
		
		this.config = config;
	}

	/**
	 * Remove is usable only while at least one row is selected.
	 */
	private void updateRemoveButton() {
		if (dirList.getSelectionCount() == 0) {
			removeButton.setEnabled(false);
		} else {
			removeButton.setEnabled(true);
		}
	}

	/**
	 * The page is complete only when both the name and the list are non-empty: name "x" with no
	 * directories, or an empty name with two directories, both leave it incomplete.
	 */
	private void uiUpdate() {
		if (nameText.getText().length() == 0) {
			setPageComplete(false);
		}

		if (dirList.getItemCount() == 0) {
			setErrorMessage(null);
			setPageComplete(false);
		} else {
			setPageComplete(nameText.getText().length() != 0);
		}

		updateRemoveButton();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		String filterId;
		GridData gd;
		GridLayout layout;
		Label nameLabel;
		Composite comp;
		Iterator iter;
		RowLayout rl;
		
		setTitle(Messages.getString("DirPage.title")); //$NON-NLS-1$

		setDescription(Messages.getString("DirPage.description")); //$NON-NLS-1$
		
		// Two-column grid: the label and name field fill the first row, and the button column and
		// directory list fill the second.
		parent = new Composite(parent, SWT.NULL);
		layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		parent.setLayout(layout);
		
		initializeDialogUnits(parent);

		// Name
		nameLabel = new Label(parent, SWT.RIGHT);
		nameLabel.setText(Messages.getString("DirPage.nameLabel")); //$NON-NLS-1$
		nameLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
		
		nameText = new Text(parent, SWT.BORDER);
		// The name is set before the modify listener is attached, so uiUpdate does not run while
		// dirList and removeButton are still unassigned.
		if (config != null &&
			(filterId = config.getFilterId()) != null) {

			nameText.setText(config.getFilterId());
		} else {
			nameText.setText(Messages.getString("DirPage.defaultName")); //$NON-NLS-1$
		}

		gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		gd.widthHint = convertWidthInCharsToPixels(40);
		nameText.setLayoutData(gd);
		nameText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				uiUpdate();
			}
		});

		// Add/Remove buttons
		comp = new Composite(parent, SWT.NULL);
		rl = new RowLayout(SWT.VERTICAL);
		rl.fill = true;
		comp.setLayout(rl);
		comp.setLayoutData(new GridData(GridData.CENTER, GridData.BEGINNING, false, false));

		addButton = new Button(comp, SWT.PUSH);
		addButton.setText(Messages.getString("DirPage.addButton.label")); //$NON-NLS-1$
		addButton.addSelectionListener(new AddFileHandler(this));

		removeButton = new Button(comp, SWT.PUSH);
		removeButton.setText(Messages.getString("DirPage.remButton.label")); //$NON-NLS-1$
		removeButton.addSelectionListener(new RemoveFileHandler(this));
		
		// Directory List
		dirList = new List(parent, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
		dirList.addSelectionListener(new EnableRemoveHandler(this));
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		// Six item heights, so about six directories show before the list scrolls.
		gd.heightHint = dirList.getItemHeight() * 6;
		dirList.setLayoutData(gd);
		
		// Each configured start directory is shown in its toString form, and getDirectories later
		// returns these strings.
		iter = config.iterator();
		while (iter.hasNext()) {
			dirList.add(iter.next().toString());
		}
		
		dirDialog = new DirectoryDialog(getShell(), SWT.NONE);

		// Runs once all widgets exist, to set the initial completeness and Remove button state.
		uiUpdate();
		updateRemoveButton();
		
		setControl(parent);
	}

	/**
	 * Both getters read the live widgets, so they are only usable after createControl has run.
	 */
	public String getFilterId() {
		return nameText.getText();
	}

	public String[] getDirectories() {
		return dirList.getItems();
	}
	
}
