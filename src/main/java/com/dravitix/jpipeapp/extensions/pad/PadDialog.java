/*
 * Collects a non-empty pad string and a positive pad width in a title-area dialog. Modify
 * listeners on both fields validate as the user types: the edited field reports its own error,
 * then uiUpdate rechecks both fields silently and enables OK only when both pass. okPressed copies
 * the values into fields that Pad reads through the getters after the dialog has closed.
 */
package com.dravitix.jpipeapp.extensions.pad;

import com.dravitix.jpipeapp.ImageLoader;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class PadDialog extends TitleAreaDialog {
	private Combo padStringText;
	private Text padWidthText;
	
	/**
	 * Runs on each edit of the pad string. Empty combo text shows an error and disables OK;
	 * otherwise the width is rechecked without messages.
	 */
	private class PadStringHandler implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			padString = padStringText.getText();
			if (padString.length() == 0) {
				setErrorMessage(Messages.getString("PadDialog.padStringEmpty"));
				getButton(IDialogConstants.OK_ID).setEnabled(false);
				return;
			}
			setErrorMessage(null);
			uiUpdate(true);
		}
	}
	
	/**
	 * Runs on each edit of the width. checkNumber reports any error itself, and only a valid width
	 * goes on to recheck the pad string silently.
	 */
	private class NumberCheckHandler implements ModifyListener {
		public void modifyText(ModifyEvent e) {
			if (! checkNumber(false))
				return;
			setErrorMessage(null);
			uiUpdate(true);
		}
	}

	/**
	 * Accepts only text that parses as an int above zero. "" gives requireNumber, "0" or "-3"
	 * gives noNegativeNumber with the value, and "abc" or "99999999999" (beyond int range) gives
	 * invalidNumber with the text and the parser's message. Each failure disables OK; silent
	 * suppresses only the message.
	 */
	private boolean checkNumber(boolean silent) {
		String str = padWidthText.getText();
		if (str.length() == 0) {
			if (! silent) {
				setErrorMessage(Messages.getString("PadDialog.requireNumber"));
			}
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			return false;
		}
		try {
			int n = Integer.parseInt(str);
			if (n > 0)
				return true;
			if (! silent) {
				setErrorMessage(
						Messages.format("PadDialog.noNegativeNumber",
						new Object[] { new Integer(n) }
				));
			}
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		} catch (NumberFormatException ex) {
			if (! silent) {
				setErrorMessage(
						Messages.format(
						"PadDialog.invalidNumber",
						new Object[] { str, ex.getMessage() }
				));
			}
			getButton(IDialogConstants.OK_ID).setEnabled(false);
		}
		return false;
	}

	/**
	 * Returns true and enables OK only when both fields pass, clearing any message. With silent
	 * true, a failure disables OK but leaves the current message as it was.
	 */
	private boolean uiUpdate(boolean silent) {
		String str = padStringText.getText();
		if (str.length() == 0) {
			if (! silent) {
				setErrorMessage(Messages.getString("PadDialog.padStringEmpty"));
			}
			getButton(IDialogConstants.OK_ID).setEnabled(false);
			return false;
		}
		if (! checkNumber(silent))
			return false;
		setErrorMessage(null);
		getButton(IDialogConstants.OK_ID).setEnabled(true);
		return true;
	}
	
	private String padString;
	private int padWidth;
	
	private static final String ICON_PATH = "/icons/action048.gif";
	
	public PadDialog() {
		super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
	}
	
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.getString("PadDialog.title"));
		setMessage(Messages.getString("PadDialog.subtitle"));
		setTitleImage(ImageLoader.getImage(ICON_PATH));
		
		parent = (Composite) super.createDialogArea(parent);
		parent = new Composite(parent, SWT.BORDER);
		parent.setLayoutData(new GridData(GridData.FILL_BOTH));
		parent.setLayout(new GridLayout(2, false));
		
		Label stringLabel = new Label(parent, SWT.NONE);
		stringLabel.setText(Messages.getString("PadDialog.padStringLabel"));
		padStringText = new Combo(parent, SWT.DROP_DOWN);
		padStringText.add(" ");
		padStringText.add("-");
		padStringText.add("*");
		padStringText.add("#");
		padStringText.add("+");
		// Index 1 preselects "-". This and the width text are set before the listeners are added,
		// so no handler runs while the OK button, created after the dialog area, does not yet
		// exist.
		padStringText.select(1);
		GridData stringData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		stringData.widthHint = convertWidthInCharsToPixels(12);
		padStringText.setLayoutData(stringData);		
		padStringText.addModifyListener(new PadStringHandler());

		Label widthLabel = new Label(parent, SWT.NONE);
		widthLabel.setText(Messages.getString("PadDialog.padWidthLabel"));
		padWidthText = new Text(parent, SWT.SINGLE | SWT.BORDER);
		padWidthText.setText(Messages.getString("PadDialog.defaultWidth"));
		padWidthText.addModifyListener(new NumberCheckHandler());
		GridData widthData = new GridData(GridData.BEGINNING, GridData.CENTER, true, false);
		widthData.widthHint = convertWidthInCharsToPixels(12);
		padWidthText.setLayoutData(widthData);
		
		return parent;
	}
	
	/**
	 * The width is parsed again from the text; no check runs here, so an invalid width depends on
	 * the listeners having disabled OK.
	 */
	protected void okPressed() {
		padString = padStringText.getText();
		padWidth = Integer.parseInt(padWidthText.getText());
		super.okPressed();
	}
	
	public int getPadWidth() {
		return padWidth;
	}
	
	public String getPadString() {
		return padString;
	}	
}
