/*
 * Asks for three XML element names, for the document root, row and column, and keeps OK enabled
 * only while all three are valid names. Every text field shares one modify listener, which checks
 * the edited field with messages and, if it passes, rechecks all three silently through uiUpdate.
 * The getters return null until OK succeeds.
 */
package com.dravitix.jpipeapp.extensions.xml;

import com.dravitix.jpipeapp.ImageLoader;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class XMLDialog extends TitleAreaDialog {
	private Text docText, rowText, colText;

	/**
	 * event.widget is the Text that changed, so one handler serves all three fields. A failure
	 * disables OK and keeps the message that verifyElement set.
	 */
	private class VerifyElementNameHandler implements ModifyListener {
		public void modifyText(ModifyEvent event) {
			if (! verifyElement(false, ((Text) event.widget).getText())) {
				getButton(IDialogConstants.OK_ID).setEnabled(false);
				return;
			}
			uiUpdate(true);
		}
	}

	/**
	 * Checks the first character, then each later one, stopping at the first bad character and
	 * naming it in the message: "row1" passes, "1row" fails on '1', and "my row" fails on the
	 * space. Character.isLetter and isLetterOrDigit accept any Unicode letter or digit, not only
	 * ASCII. Null or empty text fails with emptyNameError. silent suppresses only failure
	 * messages; success always clears the message.
	 */
	private boolean verifyElement(boolean silent, String name) {
		// A name starts with a letter, '_' or ':'; further characters may also be
		// digits, '.', '-' or combining spacing marks.

		int length = 0;

		if (name == null || (length = name.length()) == 0) {
			if (! silent) {
				setErrorMessage(Messages.getString("XMLDialog.emptyNameError"));
			}
			return false;
		}

		char c = name.charAt(0);
		if (! Character.isLetter(c) && c != '_' && c != ':') {
			if (! silent) {
				Object[] args = { new Character(c) };
				setErrorMessage(Messages.format("XMLDialog.invalidCharError", args));
			}
			return false;
		}
		for (int i = 1, size = name.length(); i < size; i++) {
			c = name.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '.' || c == '-' || c == '_' || c == ':' ||
				Character.getType(c) == Character.COMBINING_SPACING_MARK) {
				// OK
			} else {
				if (! silent) {
					Object[] args = { new Character(c) };
					setErrorMessage(Messages.format("XMLDialog.invalidCharError", args));
				}
				return false;
			}
		}

		setErrorMessage(null);
		return true;
	}
	
	/**
	 * Checks the fields in the order root, row, column and stops at the first failure. Because a
	 * passing verifyElement clears the message, a silent run can leave OK disabled with no message
	 * shown, for example after a valid root is typed while the row is still empty.
	 */
	private boolean uiUpdate(boolean silent) {
		if (! verifyElement(silent, docText.getText())) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			return false;
		}
		if (! verifyElement(silent, rowText.getText())) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			return false;
		}
		if (! verifyElement(silent, colText.getText())) {
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			return false;
		}

		getButton(IDialogConstants.OK_ID).setEnabled(true);
		return true;
	}

	/**
	 * Copies filled in by okPressed; null until OK succeeds.
	 */
	private String docName, rowName, colName;

	public XMLDialog() {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}
	
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.getString("XMLDialog.title"));
	    setMessage(Messages.getString("XMLDialog.subtitle"));
	    setTitleImage(ImageLoader.getImage(Messages.getString("XMLDialog.iconPath")));

	    parent = (Composite) super.createDialogArea(parent);
	    parent = new Composite(parent, SWT.BORDER);
	    parent.setLayoutData(new GridData(GridData.FILL_BOTH));
	    parent.setLayout(new GridLayout(2, false));

	    // convertWidthInCharsToPixels below uses the font metrics that this computes from the
	    // parent's font.
	    initializeDialogUnits(parent);
	   
	    VerifyElementNameHandler handler = new VerifyElementNameHandler();
	   
	    Label docLabel = new Label(parent, SWT.NONE);
	    docLabel.setText(Messages.getString("XMLDialog.docLabel"));
	    // Labels align right in the first of two grid columns, and each text field fills the
	    // second column at about 20 characters wide.
	    docLabel.setLayoutData(new GridData(GridData.END,
	    		GridData.CENTER, false, false));
	    docText = new Text(parent, SWT.SINGLE | SWT.BORDER);
	    docText.addModifyListener(handler);
	    GridData docData = new GridData(GridData.FILL,
	    		GridData.CENTER, false, false);
	    docData.widthHint = convertWidthInCharsToPixels(20);
	    docText.setLayoutData(docData);

	    Label rowLabel = new Label(parent, SWT.NONE);
	    rowLabel.setText(Messages.getString("XMLDialog.rowLabel"));
	    rowLabel.setLayoutData(new GridData(GridData.END,
	    		GridData.CENTER, false, false));
	    rowText = new Text(parent, SWT.SINGLE | SWT.BORDER);
	    rowText.addModifyListener(handler);
	    GridData rowData = new GridData(GridData.FILL,
	    		GridData.CENTER, false, false);
	    rowData.widthHint = convertWidthInCharsToPixels(20);
	    rowText.setLayoutData(rowData);

	    Label colLabel = new Label(parent, SWT.NONE);
	    colLabel.setText(Messages.getString("XMLDialog.colLabel"));
	    colLabel.setLayoutData(new GridData(GridData.END,
	    		GridData.CENTER, false, false));
	    colText = new Text(parent, SWT.SINGLE | SWT.BORDER);
	    colText.addModifyListener(handler);
	    GridData colData = new GridData(GridData.FILL,
	    		GridData.CENTER, false, false);
	    colData.widthHint = convertWidthInCharsToPixels(20);
	    colText.setLayoutData(colData);

	    return parent;
	}

	/**
	 * Reads the fields before super.okPressed() closes the dialog and disposes its widgets. The
	 * getters return only these copies. OK keeps the dialog open, with a message, while a name
	 * fails, as all three do when OK is pressed at once.
	 */
	protected void okPressed() {
		if (! uiUpdate(false)) return;
		docName = docText.getText();
		rowName = rowText.getText();
		colName = colText.getText();
		super.okPressed();
	}
	
	public String getDocrootName() { return docName;	}
	public String getRowName() { return rowName; }
	public String getColumnName() { return colName; }
}
