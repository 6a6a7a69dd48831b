/*
 * Modal dialog that asks for an indentation character, space or tab, and a positive repeat count.
 * createDialogArea builds the radios and a number field whose modify listener keeps the OK button
 * enabled only for a positive integer. okPressed copies the widget state into indentChar and
 * numIndent before the dialog closes, so the getters return the chosen values afterwards, or the
 * defaults of a space and 4 if the dialog was cancelled.
 */
package com.dravitix.jpipeapp.extensions.indent;

import com.dravitix.jpipeapp.ImageLoader;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class AddIndentationDialog extends TitleAreaDialog {

	private static final String ICON_PATH = "/icons/action048.gif"; //$NON-NLS-1$
	private Text numCharsText;
	private Button spaceRadio;
	@SuppressWarnings("unused")
	private Button tabRadio;
	/**
	 * Defaults returned by the getters when the dialog is cancelled.
	 */
	private char indentChar = ' ';
	private int numIndent = 4;

	public AddIndentationDialog() {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}

	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.getString("AddIndentationDialog.title")); //$NON-NLS-1$
		setMessage(Messages.getString("AddIndentationDialog.subtitle")); //$NON-NLS-1$
		setTitleImage(ImageLoader.getImage(ICON_PATH));

		// Nests a bordered two-column grid inside the standard dialog area; the radios span both
		// columns, while the label and text field share the last row.
		parent = (Composite) super.createDialogArea(parent);
		parent = new Composite(parent, SWT.BORDER);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(new GridLayout(2, false)); // 2 columns, not the same

		spaceRadio = new Button(parent, SWT.RADIO);
		spaceRadio.setText(Messages.getString("AddIndentationDialog.spaceLabel")); //$NON-NLS-1$
		spaceRadio.setSelection(true);
		spaceRadio.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));
		// Sets up the font metrics that convertWidthInCharsToPixels needs below.
		initializeDialogUnits(spaceRadio);

		tabRadio = new Button(parent, SWT.RADIO);
		tabRadio.setText(Messages.getString("AddIndentationDialog.tabLabel")); //$NON-NLS-1$
		tabRadio.setLayoutData(
				new GridData(SWT.FILL, SWT.FILL, true, false, 2, 1));

		Label numCharsLabel = new Label(parent, SWT.NONE);
		numCharsLabel.setText(Messages.getString("AddIndentationDialog.numCharsLabel")); //$NON-NLS-1$
		numCharsText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		numCharsText.setText("4"); //$NON-NLS-1$
		// The listener is attached after the initial "4" is set, so it does not fire before the OK
		// button has been created.
		numCharsText.addModifyListener(new NumberCheckHandler());
		GridData gd = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		gd.widthHint = this.convertWidthInCharsToPixels(12);
		numCharsText.setLayoutData(gd);
		return parent;
	}

	protected void okPressed() {
		// Cannot throw here: OK is enabled only while the field holds a positive integer, starting
		// with the initial "4".
		numIndent = Integer.parseInt(numCharsText.getText());
		indentChar = (spaceRadio.getSelection()) ? ' ' : '\t';
		super.okPressed();
	}

	public int getNumChars() {
		return numIndent;
	}

	public char getIndentChar() {
		return indentChar;
	}

	private class NumberCheckHandler implements ModifyListener {

		/**
		 * Examples: "" and "abc" disable OK with an error; "0" and "-3" report a non-positive
		 * number; "99999999999" overflows int and lands in the NumberFormatException branch; "8"
		 * clears the error and re-enables OK.
		 */
		public void modifyText(ModifyEvent e) {
			String str = numCharsText.getText();
			if(str.length() == 0) {
				setErrorMessage(
						Messages.getString("AddIndentationDialog.requireNumber")); //$NON-NLS-1$
				getButton(Dialog.OK).setEnabled(false);
				return;
			}
			try {
				int n = Integer.parseInt(str);
				if(n <= 0) {
					setErrorMessage(Messages.format("AddIndentationDialog.noNegativeNumber", //$NON-NLS-1$
							new Object[] { new Integer(n) }));
					getButton(Dialog.OK).setEnabled(false);
				} else {
					setErrorMessage(null);
					getButton(Dialog.OK).setEnabled(true);
				}
			} catch(NumberFormatException ex) {
				setErrorMessage(Messages.format("AddIndentationDialog.invalidNumber", //$NON-NLS-1$
						new Object[] { str, ex.getMessage() }));
				getButton(Dialog.OK).setEnabled(false);
			}
		}
	}
}
