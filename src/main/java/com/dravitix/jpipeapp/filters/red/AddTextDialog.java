/*
 * Dialog that collects a record address and some text and, on OK, builds an append or insert
 * command for the stream editor. One of four static factories sets the kind, title and labels, and
 * the variants taking a command also preload its address and text. The Set Address button opens an
 * AddressDialog, and edits to the text area re-check the OK button, which needs both an address
 * and non-empty text. okPressed stores the new command for getCommand; after a cancel, getCommand
 * still returns the command given at creation, or null.
 */
package com.dravitix.jpipeapp.filters.red;

import com.dravitix.jpipe.filters.red.Address;
import com.dravitix.jpipe.filters.red.Command;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/** dialog to add text to be appended or inserted to stream */

public class AddTextDialog extends TitleAreaDialog {
	/**
	 * type holds one of these two values, set by every factory; the switches in okPressed and
	 * SetAddressHandler act only on these cases.
	 */
	private static final int Append = 1;
	private static final int Insert = 2;
	private int type;
	private String title;
	private String subtitle;
	private String labelText;
	private String groupText;
	
	/**
	 * command starts as the command passed to a factory, or null, and okPressed replaces it;
	 * address starts as that command's address, or null.
	 */
	private Command command;
	private Address address;
	
	//controls
	private Text text;
	
	/**
	 * Being static, it reaches the dialog's private address, type and updateButtons through the
	 * reference given to its constructor.
	 */
	private static class SetAddressHandler extends SelectionAdapter {
		private final AddTextDialog dialog;
		
		private SetAddressHandler(AddTextDialog dialog) {
			this.dialog = dialog;
		}
		
		public void widgetSelected(SelectionEvent event) {
			// Starts from the current address. The result is kept only when open returns
			// Window.OK, so cancelling keeps the old address.
			AddressDialog dlg = new AddressDialog(dialog.getShell(), dialog.address, AddressDialog.PARENT);
			switch(dialog.type) {
				case Append:
					dlg.setTitle("Add Append Command", "Specify Address of Record to Append to");
					break;
				case Insert:
					dlg.setTitle("Add Insert Command", "Specify Address of Record to Insert before");
					break;
			}
			if (dlg.open() == Window.OK) {
				dialog.address = dlg.getAddress();
			}
			// Runs after a cancel too, so the OK button always matches whatever address is kept.
			dialog.updateButtons();
		}
	}
	
	private class ModifyHandler implements ModifyListener {
		public void modifyText(ModifyEvent event) {
			updateButtons();
		}
	}
	
	private void showError(String message) {
		MessageBox mbox = new MessageBox(getShell(), SWT.ICON_ERROR | SWT.OK);
		mbox.setMessage(message);
		mbox.open();
	}
	
	/**
	 * getButton returns null until the button bar exists, so calls made before that do nothing and
	 * createButtonBar repeats the check. For example, with an address set but an empty text area,
	 * OK stays disabled.
	 */
	private void updateButtons() {
		Button b = getButton(IDialogConstants.OK_ID);
		if (b == null) {
			return;
		}
		if (address != null && text.getCharCount() != 0) {
			b.setEnabled(true);
		} else {
			b.setEnabled(false);
		}	
	}
	
	protected Control createDialogArea(Composite parent) {
		// The area built by the superclass gets a nested two-column grid: a label and the Set
		// Address button, then a group spanning both columns.
		parent = (Composite) super.createDialogArea(parent);
		
		parent = new Composite(parent, SWT.NULL);
		GridData gd = new GridData(GridData.FILL_BOTH);
			parent.setLayoutData(gd);
			
			GridLayout gl = new GridLayout(2, false);
			parent.setLayout(gl);
			
			//set title & message via TitleAreaDialog methods
			if (title != null) {
				setTitle(title);
			}
			if (subtitle != null) {
				setMessage(subtitle);
			}
			
			/* first stripe - specify addresses */
			Label label = new Label(parent, SWT.NONE);
			label.setText(labelText);
			GridData gd1 = new GridData();
			gd1.horizontalAlignment = GridData.END;
			label.setLayoutData(gd1);
			
			Button b = new Button(parent, SWT.PUSH);
			b.setText("Set Address");
			b.addSelectionListener(new SetAddressHandler(this));
			GridData gd2 = new GridData();
			gd2.horizontalAlignment = SWT.BEGINNING;
			b.setLayoutData(gd2);
			
			/* second stripe - text group */
			Group g = new Group(parent, SWT.SHADOW_ETCHED_IN);
			g.setText(groupText);
			GridData gd3 = new GridData(GridData.FILL_BOTH);
			gd3.horizontalSpan = 2;
			g.setLayoutData(gd3);
			
			FormLayout fl = new FormLayout();
			fl.marginHeight = 20;
			fl.marginWidth = 10;
			g.setLayout(fl);
			
			text = new Text(g, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL
					| SWT.MULTI);
			// The modify listener is added only after this preload, so setText here triggers no
			// updateButtons; createButtonBar sets the first OK state instead.
			if (command != null) {
				text.setText(command.getText());
			}
			text.addModifyListener(new ModifyHandler());
			FormData fd = new FormData();
			fd.left = new FormAttachment(0, 0);
			fd.top = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(100, 0);
			text.setLayoutData(fd);
		return parent;
	}
	
	/**
	 * The OK button exists only after the superclass builds the bar, so its first enabled state is
	 * set here.
	 */
	protected Control createButtonBar(Composite parent) {
		Control c = super.createButtonBar(parent);
		updateButtons();
		return c;
	}
	
	/**
	 * A new command object is made from the current address and text rather than editing the old
	 * one; the OK button is only enabled while an address is set.
	 */
	protected void okPressed() {
		String str = text.getText();
		switch(type) {
			case Append:
				command = Command.createAppend(address, str);
				break;
			case Insert:
				command = Command.createInsert(address, str);
				break;
		}
		super.okPressed();
	}	
	
	/**
	 * Private so that instances come only from the factories, which set type and labels before the
	 * dialog opens.
	 */
	private AddTextDialog(Shell shell) {
		super(shell);
	}
	
	public final Command getCommand() {
		return command;
	}
	
	/**
	 * A null command clears the address, so OK stays disabled until one is chosen.
	 */
	private final void setCommand(Command command) {
		this.command = command;
		if (command != null) {
			this.address = command.getAddress();
		} else {
			address = null;
		}
	}
	
	public static AddTextDialog createAppendDialog(Shell shell) {
		AddTextDialog dlg = new AddTextDialog(shell);
		dlg.type = Append;
		dlg.title = "Stream Editor";
		dlg.subtitle = "Add Append Command";
		dlg.labelText = "Specify Record(s) to append text to: ";
		dlg.groupText = " Text to append ";
		return dlg;
	}
	
	public static AddTextDialog createInsertDialog(Shell shell) {
		AddTextDialog dlg = new AddTextDialog(shell);
		dlg.type = Insert;
		dlg.title = "Stream Editor";
		dlg.subtitle = "Add Insert Command";
		dlg.labelText = "Specify Record(s) to insert text before: ";
		dlg.groupText = " Text to insert ";
		return dlg;
	}
	
	/**
	 * Same setup as createAppendDialog(Shell), plus the given command's address and text as
	 * starting values.
	 */
	public static AddTextDialog createAppendDialog(Shell shell, Command command) {
		AddTextDialog dlg = new AddTextDialog(shell);
		dlg.type = Append;
		dlg.title = "Stream Editor";
		dlg.subtitle = "Add Append Command";
		dlg.labelText = "Specify Record(s) to append text to: ";
		dlg.groupText = " Text to append ";
		dlg.setCommand(command);
		return dlg;
	}
	
	/**
	 * Same setup as createInsertDialog(Shell), plus the given command's address and text as
	 * starting values.
	 */
	public static AddTextDialog createInsertDialog(Shell shell, Command command) {
		AddTextDialog dlg = new AddTextDialog(shell);
		dlg.type = Insert;
		dlg.title = "Stream Editor";
		dlg.subtitle = "Add Insert Command";
		dlg.labelText = "Specify Record(s) to insert text before: ";
		dlg.groupText = " Text to insert ";
		dlg.setCommand(command);
		return dlg;
	}
}
