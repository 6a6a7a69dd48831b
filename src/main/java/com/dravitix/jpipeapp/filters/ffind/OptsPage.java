/*
 * Builds the options page for traversal order, an optional positive maximum depth, and optional
 * begin and end scripts. Each option is a checkbox that enables its companion control, and
 * toggling a box, editing the depth or editing a script all lead to uiUpdate, which decides page
 * completeness. Scripts are edited in a nested wizard dialog and kept in fields independent of
 * their checkboxes. The getters report a value only for ticked options, and initial states come
 * from the config passed to the constructor.
 */
package com.dravitix.jpipeapp.filters.ffind;

import com.dravitix.jpipe.filters.ffind.FindFileConfig;
import com.dravitix.jpipeapp.common.JsCodeWizard;

import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.mozilla.javascript.Script;

public class OptsPage extends WizardPage {
	/**
	 * The check is not silent, so bad input shows a message; uiUpdate runs only for a valid depth,
	 * because on failure verifyDepth has already marked the page incomplete.
	 */
	private class VerifyDepthHandler
		implements ModifyListener {

		public void modifyText(ModifyEvent e) {
			if (verifyDepth(false)) {
				uiUpdate();
			}
		}
	}

	private static class ChangeBeginStatementHandler
		extends SelectionAdapter {

		private final OptsPage page;

		private ChangeBeginStatementHandler(OptsPage page) {
			this.page = page;
		}

		public void widgetSelected(SelectionEvent event) {
			JsCodeWizard wizard;
			WizardDialog dialog;
			
			// The nested dialog starts from the current script; OK replaces it, while cancel keeps
			// the old one.
			wizard = 
				new JsCodeWizard(Messages.getString("OptsPage.beginStmtPage.title"), //$NON-NLS-1$
							  	 Messages.getString("OptsPage.beginStmtPage.subtitle"), //$NON-NLS-1$
							  	 "<BEGIN>", //$NON-NLS-1$
							  	 page.beginStmt);
			dialog = new WizardDialog(page.getShell(), wizard);
			dialog.create();
			if (dialog.open() == WizardDialog.OK) {
				page.beginStmt = wizard.getScript();
			}
				
			page.uiUpdate();
		}
	}

	private static class ChangeEndStatementHandler
		extends SelectionAdapter {

		private final OptsPage page;

		private ChangeEndStatementHandler(OptsPage page) {
			this.page = page;
		}

		/**
		 * Same flow as the begin handler, applied to the end script.
		 */
		public void widgetSelected(SelectionEvent event) {
			JsCodeWizard wizard;
			WizardDialog dialog;
			
			wizard = 
				new JsCodeWizard(Messages.getString("OptsPage.endStmtPage.title"), //$NON-NLS-1$
							  	 Messages.getString("OptsPage.endStmtPage.subtitle"), //$NON-NLS-1$
							  	 "<END>", //$NON-NLS-1$
							  	 page.endStmt);
			dialog = new WizardDialog(page.getShell(), wizard);
			dialog.create();
			if (dialog.open() == WizardDialog.OK) {
				page.endStmt = wizard.getScript();
			}
				
			page.uiUpdate();
		}
	}

	private static class EnableMaxDepthHandler
		extends SelectionAdapter {

		private final OptsPage page;

		private EnableMaxDepthHandler(OptsPage page) {
			this.page = page;
		}

		/**
		 * Unticking disables the depth field and lets uiUpdate clear any depth error; ticking with
		 * an empty field leaves the page incomplete without a message, since uiUpdate checks
		 * silently.
		 */
		public void widgetSelected(SelectionEvent event) {
			page.maxDepthText.setEnabled(page.maxDepthCheck.getSelection());
			page.uiUpdate();
		}
	}

	private static class EnableBeginStmtHandler
		extends SelectionAdapter {

		private final OptsPage page;

		private EnableBeginStmtHandler(OptsPage page) {
			this.page = page;
		}

		/**
		 * The edit button is usable only while its checkbox is ticked; ticking with no script yet
		 * keeps the page incomplete until one is entered.
		 */
		public void widgetSelected(SelectionEvent event) {
			page.beginStmtButton.setEnabled(page.beginStmtCheck.getSelection());
			page.uiUpdate();
		}
	}

	private static class EnableEndStmtHandler
		extends SelectionAdapter {

		private final OptsPage page;

		private EnableEndStmtHandler(OptsPage page) {
			this.page = page;
		}

		public void widgetSelected(SelectionEvent event) {
			page.endStmtButton.setEnabled(page.endStmtCheck.getSelection());
			page.uiUpdate();
		}
	}
	
	private FindFileConfig config;
	private Button depthCheck;
	private Button maxDepthCheck;
	private Text maxDepthText;
	private Button beginStmtCheck;
	private Button beginStmtButton;
	private Button endStmtCheck;
	private Button endStmtButton;
	/**
	 * Kept even while the matching checkbox is unticked, so unticking and reticking brings back
	 * the earlier script.
	 */
	private Script beginStmt;
	private Script endStmt;
	
	/**
	 * Accepts only a whole number above zero: "5" passes, while "", "abc" and "0" each mark the
	 * page incomplete and, unless silent, show a message. Success clears the error but does not
	 * itself mark the page complete; uiUpdate does that.
	 */
	private boolean verifyDepth(boolean silent) {
		String str;
		int depth;
		
		str = maxDepthText.getText();

		if (str.length() == 0) {
			if (!silent) {
				setErrorMessage(Messages.getString("OptsPage.needMaxDepth")); //$NON-NLS-1$
			}
			setPageComplete(false);
			return false;
		}
			
		try {
			depth = Integer.parseInt(str);
		} catch (NumberFormatException ex) {
			if (!silent) {
				setErrorMessage(Messages.format("OptsPage.invalidNumber", new Object[] { str, ex.getMessage() })); //$NON-NLS-1$
			}
			setPageComplete(false);
			return false;
		}

		if (depth <= 0) {
			if (!silent) {
				setErrorMessage(Messages.format("OptsPage.invalidValue", new Object[] {new Integer(depth)})); //$NON-NLS-1$
			}
			setPageComplete(false);
			return false;
		}

		setErrorMessage(null);
		return true;
	}
	
	/**
	 * Checks run in order (depth, begin script, end script), and the first failure leaves the page
	 * incomplete and stops. For example, a ticked depth of "3" with begin ticked but no script yet
	 * gives an incomplete page with no error message.
	 */
	private void uiUpdate() {
		if (maxDepthCheck.getSelection()) {
			if (!verifyDepth(true)) {
				return;
			}				
		} else {
			// an unchecked depth leaves no error of its own
			setErrorMessage(null);
		}
		
		if (beginStmtCheck.getSelection() &&
			beginStmt == null) {
			
			setPageComplete(false);
			return;
		}
		
		if (endStmtCheck.getSelection() &&
			endStmt == null) {
			
			setPageComplete(false);
			return;
		}
		
		setPageComplete(true);
	}

	public OptsPage(FindFileConfig config) {
		super("optsPage"); //$NON-NLS-1$

		this.config = config;
		// The config must be non-null, since its scripts are read at construction.
		beginStmt = config.getBeginStatement();
		endStmt = config.getEndStatement();		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		GridLayout layout;
		GridData gd;

		setTitle(Messages.getString("OptsPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("OptsPage.description")); //$NON-NLS-1$
		
		parent = new Composite(parent, SWT.NULL);
		layout = new GridLayout(2, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		parent.setLayout(layout);
			
		initializeDialogUnits(parent);

		// Depth-first check
		depthCheck = new Button(parent, SWT.CHECK);
		depthCheck.setText(Messages.getString("OptsPage.depthCheck.label")); //$NON-NLS-1$
		// The depth-first box spans both columns; each later row pairs a checkbox with its
		// control.
		depthCheck.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false, 2, 1));
		depthCheck.setSelection(config.getDepthFirst());
		
		// Max depth check
		maxDepthCheck = new Button(parent, SWT.CHECK);
		maxDepthCheck.setText(Messages.getString("OptsPage.maxDepthCheck.label")); //$NON-NLS-1$
		maxDepthCheck.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		maxDepthCheck.addSelectionListener(new EnableMaxDepthHandler(this));
		// A config depth of zero or below means no limit: the box stays unticked and the field
		// disabled and empty.
		maxDepthCheck.setSelection(config.getMaxDepth() > 0);

		maxDepthText = new Text(parent, SWT.BORDER);
		gd = new GridData(GridData.BEGINNING, GridData.CENTER, false, false);
		gd.widthHint = convertWidthInCharsToPixels(10);
		maxDepthText.setLayoutData(gd);
		if (config.getMaxDepth() > 0) {
			maxDepthText.setEnabled(true);
			maxDepthText.setText(Integer.toString(config.getMaxDepth()));
		} else {
			maxDepthText.setEnabled(false);
		}
		// The listener is added after the initial text, so filling the field does not run
		// validation before the remaining widgets exist.
		maxDepthText.addModifyListener(new VerifyDepthHandler());
		
		// Begin statement
		beginStmtCheck = new Button(parent, SWT.CHECK);
		beginStmtCheck.setText(Messages.getString("OptsPage.beginStmtCheck.label")); //$NON-NLS-1$
		beginStmtCheck.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		beginStmtCheck.setSelection(beginStmt != null);
		beginStmtCheck.addSelectionListener(new EnableBeginStmtHandler(this));

		beginStmtButton = new Button(parent, SWT.PUSH);
		beginStmtButton.setText(Messages.getString("OptsPage.beginStmtButton.label")); //$NON-NLS-1$
		beginStmtButton.setEnabled(beginStmt != null);
		beginStmtButton.addSelectionListener(new ChangeBeginStatementHandler(this));

		// End statement
		endStmtCheck = new Button(parent, SWT.CHECK);
		endStmtCheck.setText(Messages.getString("OptsPage.endStmtCheck.label")); //$NON-NLS-1$
		endStmtCheck.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		endStmtCheck.setSelection(endStmt != null);
		endStmtCheck.addSelectionListener(new EnableEndStmtHandler(this));

		endStmtButton = new Button(parent, SWT.PUSH);
		endStmtButton.setText(Messages.getString("OptsPage.endStmtButton.label")); //$NON-NLS-1$
		endStmtButton.setEnabled(endStmt != null);
		endStmtButton.addSelectionListener(new ChangeEndStatementHandler(this));
		
		// Runs after all widgets exist, to set initial completeness from the loaded values.
		uiUpdate();
		
		setControl(parent);
	}

	public boolean getDepthFirst() {
		return depthCheck.getSelection();
	}

	/**
	 * Returns -1 when unticked; when ticked, the text is expected to hold the positive number
	 * verifyDepth accepted, e.g. "7" gives 7.
	 */
	public int getMaxDepth() {
		if (maxDepthCheck.getSelection()) {
			return Integer.parseInt(maxDepthText.getText());
		}
		
		return -1;
	}

	/**
	 * Returns null when unticked, even if a script was entered earlier, so the wizard leaves that
	 * statement unset.
	 */
	public Script getBeginStatement() {
		if (beginStmtCheck.getSelection()) {
			return beginStmt;
		}
		return null;
	}

	public Script getEndStatement() {
		if (endStmtCheck.getSelection()) {
			return endStmt;
		}
		return null;
	}
	
}
