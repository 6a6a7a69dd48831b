/*
 * Dialog that collects one fixed-width column for the positional awk splitter as a begin position
 * plus either an end position or a length, picked by two radio buttons. Typing in a field
 * validates it at once and toggles OK; leaving a field recomputes the one not chosen, keeping end
 * and length in step with begin. OK builds a new Column from the chosen pair and cancel clears it,
 * so getColumn gives the result or null.
 */
package com.dravitix.jpipeapp.awk;

import com.dravitix.jpipe.filters.awk.PositionalSplitter.Column;
import com.dravitix.jpipeapp.ImageLoader;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ColumnDialog extends TitleAreaDialog {

	private static final String ICON_PATH = "/icons/awk048.gif";
	
	/**
	 * Zero-based; the header message shows it plus one, so 0 appears as field 1.
	 */
	private int fieldNum;
	/**
	 * Starting values when editing; replaced by the result on OK and set to null on cancel.
	 */
	private Column column;
	private Text beginPosText;
	private Text endPosText;
	private Text lengthText;
	private Button endPosRadio;
	private Button lengthRadio;
	
	private static class FocusHandler extends FocusAdapter {

		private final ColumnDialog dialog;
		
		private FocusHandler(ColumnDialog dialog) {
			this.dialog = dialog;
		}
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusLost(FocusEvent event) {
			dialog.updateFields();
		}
		
	}
	
	private class ModifyHandler implements ModifyListener {

		/**
		 * Label used in this field's error messages.
		 */
		private String fieldName;
		
		public ModifyHandler(String fieldName) {
			this.fieldName = fieldName;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
		 */
		public void modifyText(ModifyEvent event) {
			// The edited field is checked with its error shown; only if it passes are all fields
			// rechecked quietly, which clears the message and enables OK when everything is valid.
			if(getInteger((Text)event.widget, fieldName, false, false) == null) {
				enableOK(false);
			} else {
				uiUpdate(true);
			}
			return;										
		}		
	}
	
	/**
	 * Returns null, setting an error message unless silent, when the text is empty, not an int, or
	 * negative while negativeAllowed is false, as in every call here. For example "12" gives 12,
	 * while "12a" and "-3" give null.
	 */
	private Integer getInteger(Text text, String msg, boolean negativeAllowed, boolean silent) {
		String s = text.getText();
		if(s.length() == 0) {
			if(!silent) {
				setErrorMessage(msg + " must be specified.");
			}
			return null;
		}			
		int num = -1;
		try {
			num = Integer.parseInt(s);
		} catch(NumberFormatException ex) {
			if(!silent) {
				setErrorMessage(msg + ": " + s + " is not an integer");				
			}
			return null;
		}
		if(!negativeAllowed && num < 0) {
			if(!silent) {
				setErrorMessage(num + ": Invalid " + msg + ". Must be greater than or 0");				
			}				
			return null;
		}			
		return new Integer(num);
	}
	
	/**
	 * Checks begin plus whichever of end or length the selected radio names, ignoring the other
	 * field. Returns true and enables OK only when both pass; with no radio selected it sets an
	 * error even when silent.
	 */
	private boolean uiUpdate(boolean silent) {
		if(getInteger(beginPosText, Messages.getString("ColumnDialog.beginField"), false, silent) == null) {
			enableOK(false);
			return false;
		}		
		
		if(endPosRadio.getSelection()) {
			if(getInteger(endPosText, Messages.getString("ColumnDialog.endField"), false, silent) == null) {
				enableOK(false);
				return false;
			}				
		} else if(lengthRadio.getSelection()) {
			if(getInteger(lengthText, Messages.getString("ColumnDialog.lengthField"), false, silent) == null) {
				enableOK(false);
				return false;
			}								
		} else {
			setErrorMessage(Messages.getString("ColumnDialog.radioNotSelected"));
			enableOK(false);
			return false;			
		}		
		setErrorMessage(null);
		enableOK(true);
		return true;
	} 
	
	/**
	 * Runs on focus loss: once the inputs are valid, derives the unselected field. Begin 5 and end
	 * 12 give length 7; begin 5 and length 7 give end 12.
	 */
	private void updateFields() {
		if(uiUpdate(true)) {
			int begin = Integer.parseInt(beginPosText.getText());
			if(endPosRadio.getSelection()) {
				int end = Integer.parseInt(endPosText.getText());
				// Setting the text fires that field's ModifyHandler, so derived values are checked
				// too: begin 10 and end 4 give length -6, which is rejected and disables OK.
				lengthText.setText(Integer.toString(end-begin));
			} else if(lengthRadio.getSelection()) {
				int length = Integer.parseInt(lengthText.getText());
				endPosText.setText(Integer.toString(begin+length));				
			}
		}		
	}
	
	/**
	 * Checks only that required fields are non-empty and sets no error text, so the dialog opens
	 * without a message; numeric checks wait for the first edit or OK.
	 */
	private void initialUpdate() {		
		String beginStr = beginPosText.getText();
		if(beginStr.length() == 0) {
			// disable ok button
			enableOK(false);
			return;
		}
		
		if(endPosRadio.getSelection()) {
			String endStr = endPosText.getText();
			if(endStr.length() == 0) {
				enableOK(false);
				return;
			}
		} else if(lengthRadio.getSelection()) {
			String lengthStr = lengthText.getText();
			if(lengthStr.length() == 0) {
				enableOK(false);
				return;
			}						
		} else {
			enableOK(false);
			return;
		}
		enableOK(true);
	}
	
	private void enableOK(boolean enabled) {
		// getButton gives null until the button bar exists, so earlier calls are ignored.
		Button b = getButton(IDialogConstants.OK_ID);
		if(b == null) return;
		b.setEnabled(enabled);		
	}
	
	public ColumnDialog(Shell parent, int fieldNum, Column column) {
		super(parent);
		this.fieldNum = fieldNum;
		this.column = column;
	}

	public ColumnDialog(Shell parent, int fieldNum) {
		super(parent);
		this.fieldNum = fieldNum;
		this.column = null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// Fields are pre-filled from column when one is given; each modify listener is added after
		// its setText, so the starting values trigger no validation.
		parent = (Composite)super.createDialogArea(parent);
		
		Composite comp = new Composite(parent, SWT.BORDER);
		comp.setLayout(new GridLayout(2, false));
		comp.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		
		Label beginLabel = new Label(comp, SWT.NONE);
		beginLabel.setText(Messages.getString("ColumnDialog.beginLabel"));
		beginLabel.setLayoutData(new GridData(GridData.END, GridData.CENTER, false, false));
				
		FocusHandler handler = new FocusHandler(this);		
		beginPosText = new Text(comp, SWT.BORDER | SWT.SINGLE);
		if(column != null) {
			beginPosText.setText(Integer.toString(column.getBeginPosition()));
		}
		beginPosText.addModifyListener(new ModifyHandler(Messages.getString("ColumnDialog.beginField")));
		beginPosText.addFocusListener(handler);
		GridData gd = new GridData(GridData.FILL, GridData.CENTER, true, false);
		beginPosText.setLayoutData(gd);

		endPosRadio = new Button(comp, SWT.RADIO);
		endPosRadio.setText(Messages.getString("ColumnDialog.endLabel"));
		endPosRadio.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		// The end radio is the default for a new column and for one defined by begin and end.
		if(column == null || !column.wasLengthSpecified()) {
			endPosRadio.setSelection(true);
		}		
		
		endPosText = new Text(comp, SWT.BORDER | SWT.SINGLE);
		if(column != null) {
			endPosText.setText(Integer.toString(column.getEndPosition()));
		}		
		endPosText.addModifyListener(new ModifyHandler(Messages.getString("ColumnDialog.endField")));
		endPosText.addFocusListener(handler);		
		GridData gd1  = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		endPosText.setLayoutData(gd1);		

		lengthRadio = new Button(comp, SWT.RADIO);
		lengthRadio.setText(Messages.getString("ColumnDialog.lengthLabel"));
		lengthRadio.setLayoutData(new GridData(GridData.BEGINNING, GridData.CENTER, false, false));
		if(column != null && column.wasLengthSpecified()) {
			lengthRadio.setSelection(true);
		}		
		
		lengthText = new Text(comp, SWT.BORDER | SWT.SINGLE);
		if(column != null) {
			lengthText.setText(Integer.toString(column.getLength()));
		}
		lengthText.addModifyListener(new ModifyHandler(Messages.getString("ColumnDialog.lengthField")));
		lengthText.addFocusListener(handler);
		GridData gd2 = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		lengthText.setLayoutData(gd2);
		
		setTitle(Messages.getString("ColumnDialog.title"));
		setMessage(Messages.format("ColumnDialog.description", new Object[]{new Integer(fieldNum+1)}));
		setTitleImage(ImageLoader.getImage(ICON_PATH));
		
		return parent;		
	}
	
	/**
	 * The first check runs once the button bar, and so the OK button, exists.
	 */
	protected Control createButtonBar(Composite parent) {
		Control bar = super.createButtonBar(parent);
		initialUpdate();
		return bar;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {
		// An empty or invalid required field, say after a radio change, leaves the dialog open and
		// shows its error.
		if(!uiUpdate(false)) return;
		String begin = beginPosText.getText();
		if(begin.length() == 0) {
			return;
		}			
		// Parsing cannot fail here because uiUpdate(false) has just accepted this field.
		int beginPos = Integer.parseInt(begin);

		if(endPosRadio.getSelection()) {
			String end = endPosText.getText();
			if(end.length() == 0) {
				return;
			}			
			int endPos = Integer.parseInt(end);
			this.column = new Column(beginPos, endPos);
		} else if(lengthRadio.getSelection()) {
			String lengthStr = lengthText.getText();
			if(lengthStr.length() == 0) {
				return;
			}							
			int length = Integer.parseInt(lengthStr);
			// The length form uses the three-argument constructor with 0 as its last argument; the
			// begin/end form uses the two-argument one.
			this.column = new Column(beginPos, length, 0);			
		} else {
			return;
		}
		// Reached only with column set, so the dialog closes with a result.
		super.okPressed();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#cancelPressed()
	 */
	protected void cancelPressed() {
		// Discards even a column passed in for editing, so getColumn returns null after cancel.
		this.column = null;
		super.cancelPressed();
	}

	public Column getColumn() {
		return column;
	}
}
