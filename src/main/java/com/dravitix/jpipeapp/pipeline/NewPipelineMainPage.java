/*
 * Wizard page that collects a pipeline name, a working directory and a default terminator choice.
 * Name edits go through NameTextHandler, which validates the name and sets page completion. While
 * the directory is still auto-selected, it also rewrites the directory field as base directory
 * plus name. The Browse button goes through DirSelectionHandler, which stores the chosen path,
 * creates it if missing and re-runs the name check. The base directory can arrive through the
 * constructor or through setSelectedProject before or after createControl, so initWorkingDir skips
 * until both the directory and the widgets exist. getWorkingDirectory reads the field back and
 * creates the directory when the wizard finishes.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.projects.Project;

import java.io.File;
import java.io.IOException;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Wizard page for entering Pipeline name.
 */
public class NewPipelineMainPage extends WizardPage implements ProjectProcessor {
	
	/**
	 * Page name passed to the superclass by both constructors.
	 */
	public static final String ID_PAGE = "newPipelinePage"; //$NON-NLS-1$

	/**
	 * Listens for directory selection.
	 */
	private static class DirSelectionHandler extends SelectionAdapter {
		
		/**
		 * The handler is a static nested class, so it reaches the page's private fields through
		 * this reference.
		 */
		private final NewPipelineMainPage page;
		
		private DirSelectionHandler(NewPipelineMainPage page) {
			this.page = page;
		}
		
		public void widgetSelected(SelectionEvent e) {
			FileDialog dialog = new FileDialog(page.getShell(), SWT.SAVE);
			// Seeds the dialog with whatever path the field currently shows.
			dialog.setFileName(page.workingDirText.getText());
			// open returns null when the dialog is cancelled, and then nothing on the page
			// changes.
			String path = dialog.open();
			if(path != null) {
				page.workingDir = path;
				// Clearing this flag stops later name edits from replacing the chosen path with
				// base plus name.
				page.autoSelectedDir = false;
				page.workingDirText.setText(page.workingDir);
				page.createdWorkingDir = new File(page.workingDir);
				// The name is checked again, so the page completes only with a valid name.
				if(page.createdWorkingDir.exists()) {
					page.showError(""); //$NON-NLS-1$
					page.nameText.notifyListeners(SWT.Modify, null);
				}
				else {
					// mkdirs also creates missing parent directories and returns false if any part
					// cannot be created.
					if(page.createdWorkingDir.mkdirs()) {
						page.showError(""); //$NON-NLS-1$
						page.nameText.notifyListeners(SWT.Modify, null);
					}
					else {
						page.showError(Messages.getString("NewPipelineMainPage.dirCreationError")); //$NON-NLS-1$
						page.setPageComplete(false);
					}
				}
			}
		}
		
	}
	
	/**
	 * Listens for name changes.
	 */
	private class NameTextHandler implements ModifyListener {
		
		/**
		 * Checks run in order: empty or blank, separator, duplicate.
		 */
		public void modifyText(ModifyEvent e) {
			String name = nameText.getText();
			// Trimming first means a name of only spaces counts as empty.
			if(name.trim().length() == 0) {
				setPageComplete(false);
				setErrorMessage(Messages.getString("NewPipelineMainPage.emptyNameError")); //$NON-NLS-1$
				return;
			}
			// Checked on the untrimmed text against the platform separator, which is '/' on Unix
			// and '\' on Windows.
			if(name.indexOf(File.separatorChar) >= 0) {
				setPageComplete(false);
				setErrorMessage("Pipeline name cannot contain any '"+File.separatorChar+"' character(s)"); //$NON-NLS-1$
				return;
			}
			name = name.trim();
			// The blank case already returned above, so after trimming the name is never empty
			// here.
			if(name.length() > 0) {
				// The duplicate check runs only once a project is known, which happens through
				// setSelectedProject.
				if(project != null && project.hasPipeline(name)) {
					setPageComplete(false);
					setErrorMessage(Messages.getString("NewPipelineMainPage.dupPipeName")); //$NON-NLS-1$
					return;
				}
				setPageComplete(true);
				// Example: with base directory /home/u/proj and name p1, the field shows
				// /home/u/proj/p1; the base directory field itself stays /home/u/proj.
				if(autoSelectedDir)
					setWorkingDir(workingDir, name);
				// This clears only the wizard header message; directory problems are shown
				// separately in errorArea.
				setErrorMessage(null);
			}
		}
		
	}
	
	protected Text nameText;
	
	protected Text workingDirText;
	
	protected Button wdirButton;

	/**
	 * Parent project, if any.
	 */
	private Project project;
	
	/**
	 * True if the working directory has been selected by JPipeApp for the user.
	 */
	private boolean autoSelectedDir;
	
	/**
	 * Working directory.
	 * Null until a working directory or project has been given.
	 */
	private String workingDir;
	
	/**
	 * Created working directory.
	 * Return value from <code>getWorkingDirectory</code>.
	 */
	private File createdWorkingDir;
	
	/**
	 * Writes to the label under the directory field, not to the wizard header; before
	 * createControl the label is null and the call does nothing.
	 */
	private void showError(String error) {
		if(errorArea != null)
			errorArea.setText(error);
	}
	
	/**
	 * Called from both setSelectedProject and createControl, so whichever runs second fills the
	 * field.
	 */
	private void initWorkingDir() {
		// The working directory has not been set yet.
		if(workingDir == null)
			return;
		// createControl has not been invoked yet.
		if(workingDirText == null)
			return;
		final File dir = new File(workingDir);
		workingDirText.setText(workingDir);
		// File.canWrite also returns false for a directory that does not exist, so a missing base
		// directory disables the page.
		if(!dir.canWrite()) {
			showError(Messages.getString("NewPipelineMainPage.dirNoPermError")); //$NON-NLS-1$
			setPageComplete(false);
		}
		else
			showError(""); //$NON-NLS-1$
	}
	
	/**
	 * Shows the canonical form of parent/leaf and reports whether it exists and is writable; the
	 * directory is not created here.
	 */
	private void setWorkingDir(String parent, String leaf) {
		try {
			File dir = new File(parent+"/"+leaf); //$NON-NLS-1$
			workingDirText.setText(dir.getCanonicalPath());
			if(!dir.exists())
				showError(Messages.getString("NewPipelineMainPage.dirNotExistError")); //$NON-NLS-1$
			else if(!dir.canWrite())
				showError(Messages.getString("NewPipelineMainPage.dirNoPermError")); //$NON-NLS-1$
			else
				showError(""); //$NON-NLS-1$
		}
		catch(IOException ex) {
			// getCanonicalPath can throw for a path it cannot resolve, and its message becomes the
			// error text.
			showError(ex.getMessage());
		}
	}
	
	private Label errorArea;
	
	private Button textViewerRadio;
	
	private Button tableViewerRadio;
	
	public NewPipelineMainPage(File workingDir) {
		super(ID_PAGE);
		// Stored as an absolute path, so the base stays the same whatever the current directory
		// is.
		this.workingDir = workingDir.getAbsolutePath();
		this.autoSelectedDir = true;
	}
	
	public NewPipelineMainPage() {
		super(ID_PAGE);
		// Without a directory, initWorkingDir does nothing until setSelectedProject supplies one.
		workingDir = null;
		autoSelectedDir = true;
	}
	
	/**
	 * Implement a ProjectProcessor.
	 */
	public void setSelectedProject(Project project) {
		// Kept for the duplicate-name check, and its working directory becomes the new base.
		this.project = project;
		workingDir = project.getWorkingDirectory().getAbsolutePath();
		autoSelectedDir = true;
		initWorkingDir();
	}

	public void createControl(Composite parent) {
		setTitle(Messages.getString("NewPipelineMainPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("NewPipelineMainPage.description")); //$NON-NLS-1$
		Composite composite = new Composite(parent, SWT.NULL);
		FormLayout layout = new FormLayout();
		layout.spacing = 10;
		layout.marginWidth = 10;
		layout.marginHeight = 5;
		composite.setLayout(layout);
		
		Label nameLabel = new Label(composite, SWT.RIGHT);
		nameLabel.setText(Messages.getString("NewPipelineMainPage.nameLabel")); //$NON-NLS-1$
		nameText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		nameText.addModifyListener(new NameTextHandler());
		
		Label wdirLabel = new Label(composite, SWT.RIGHT);
		wdirLabel.setText(Messages.getString("NewPipelineMainPage.dirLabel")); //$NON-NLS-1$
		workingDirText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		wdirButton = new Button(composite, SWT.PUSH);
		wdirButton.setText(Messages.getString("NewPipelineMainPage.browseLabel")); //$NON-NLS-1$
		wdirButton.addSelectionListener(new DirSelectionHandler(this));
		
		errorArea = new Label(composite, SWT.NULL);
		
		Label deftermLabel = new Label(composite, SWT.RIGHT);
		deftermLabel.setText(Messages.getString("NewPipelineMainPage.defaultTerminatorLabel")); //$NON-NLS-1$
		Group defTermComp = new Group(composite, SWT.RADIO);
		defTermComp.setLayout(new RowLayout(SWT.VERTICAL));
		textViewerRadio = new Button(defTermComp, SWT.RADIO);
		textViewerRadio.setText(Messages.getString("NewPipelineMainPage.defaultTerminator.text")); //$NON-NLS-1$
		// The text terminator starts selected, so getDefaultTerminator returns 0 unless the user
		// changes it.
		textViewerRadio.setSelection(true);
		tableViewerRadio = new Button(defTermComp, SWT.RADIO);
		tableViewerRadio.setText(Messages.getString("NewPipelineMainPage.defaultTerminator.table")); //$NON-NLS-1$
		
		// Layout
		FormData nameData = new FormData();
		nameData.left = new FormAttachment(nameLabel, 0);
		nameData.top = new FormAttachment(0, 0);
		nameData.right = new FormAttachment(100, 0);
		nameText.setLayoutData(nameData);
		
		FormData wdirLabelData = new FormData();
		wdirLabelData.top = new FormAttachment(nameText, 0);
		wdirLabelData.left = new FormAttachment(0, 0);
		wdirLabel.setLayoutData(wdirLabelData);
		
		FormData nameLabelData = new FormData();
		nameLabelData.top = new FormAttachment(0, 0);
		// Right-aligning the name label with the directory label keeps both labels in one column.
		nameLabelData.right = new FormAttachment(wdirLabel, 0, SWT.RIGHT);
		nameLabel.setLayoutData(nameLabelData);
		
		FormData wdirButtonData = new FormData();
		wdirButtonData.top = new FormAttachment(nameText, 0);
		wdirButtonData.right = new FormAttachment(100, 0);
		wdirButton.setLayoutData(wdirButtonData);
		
		FormData wdirTextData = new FormData();
		wdirTextData.left = new FormAttachment(wdirLabel, 0);
		wdirTextData.top = new FormAttachment(nameText, 0);
		wdirTextData.right = new FormAttachment(wdirButton, 0);
		workingDirText.setLayoutData(wdirTextData);
		
		FormData errorData = new FormData();
		errorData.left = new FormAttachment(wdirLabel, 0);
		errorData.top = new FormAttachment(workingDirText, 0);
		errorData.right = new FormAttachment(100, 0);
		errorArea.setLayoutData(errorData);
		
		FormData deftermLabelData = new FormData();
		deftermLabelData.left = new FormAttachment(0, 0);
		deftermLabelData.top = new FormAttachment(errorArea, 0);
		deftermLabelData.right = new FormAttachment(wdirLabel, 0, SWT.RIGHT);
		deftermLabel.setLayoutData(deftermLabelData);
		
		FormData defTermData = new FormData();
		defTermData.left = new FormAttachment(deftermLabel, 0);
		defTermData.top = new FormAttachment(errorArea, 0);
		defTermData.right = new FormAttachment(100, 0);
		defTermComp.setLayoutData(defTermData);
		
		// Widgets now exist, so a directory given before this call can be shown.
		initWorkingDir();
		nameText.setFocus();
		// The page stays incomplete until the name handler accepts a name.
		setPageComplete(false);
		setControl(composite);
	}
	
	/**
	 * Returns trimmed name.
	 * @return Trimmed pipeline name.
	 */
	public String getName() {
		return nameText.getText().trim();
	}
	
	/**
	 * Returns working directory.
	 * @return Working directory.
	 */
	public File getWorkingDirectory() {
		// Each call reads the text field, so the directory shown is the one used, and creates the
		// directory. Returns null when creation fails, and the page is disabled.
		createdWorkingDir = new File(workingDirText.getText());
		// exists short-circuits, so mkdirs runs only for a missing directory.
		if(!createdWorkingDir.exists() && !createdWorkingDir.mkdirs()) {
			showError(Messages.getString("NewPipelineMainPage.dirCreationError")); //$NON-NLS-1$
			createdWorkingDir = null;
			setPageComplete(false);
		}
		return createdWorkingDir;
	}
	
	/**
	 * Any value other than 1 selects the text radio.
	 */
	protected void selectTerminator(int term) {
		switch(term) {
			// 1: table terminator
			case 1:
				tableViewerRadio.setSelection(true);
				// Radios set in code do not clear each other.
				textViewerRadio.setSelection(false);
			break;
			default:
				textViewerRadio.setSelection(true);
		}
	} 
	
	/**
	 * Returns 0 for the text terminator, 1 for the table terminator, -1 if none is selected.
	 */
	public int getDefaultTerminator() {
		if(textViewerRadio.getSelection())
			return 0;
		else if(tableViewerRadio.getSelection())
			return 1;
		// Reached only when neither radio is selected.
		return -1;
	}
	
}
