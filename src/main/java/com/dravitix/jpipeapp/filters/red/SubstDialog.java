package com.dravitix.jpipeapp.filters.red;

import com.dravitix.jpipe.filters.red.Address;
import com.dravitix.jpipe.filters.red.Command;
import com.dravitix.jpipe.js.Reporter;

import java.util.regex.Pattern;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

/**
 * Dialog for creating or editing a substitute Command.
 */
public class SubstDialog extends TitleAreaDialog {
	/**
	 * Runs from the Check Syntax button. In script mode it clears exprCmds first, so OK stays
	 * disabled until a compile produces a script.
	 */
	private static class CheckScriptHandler extends SelectionAdapter {
		private final SubstDialog dialog;

		private CheckScriptHandler(SubstDialog dialog) {
			this.dialog=dialog;
		}

		public void widgetSelected(SelectionEvent event) {
			// validation is only needed for command replacement
			if(!dialog.cmdTextRadio.getSelection()) {
				return;
			}
			String cmd=dialog.text.getText();
			dialog.exprCmds=null;

			// nothing to check for an empty script
			if(cmd==null||cmd.length()==0) {
				dialog.errorArea.setText("");
				dialog.setErrorMessage(null);
				return;
			}

			// compile the JS statement, which may set the dialog's error message
			dialog.compile(cmd);
			// change button status appropriately
			dialog.updateButtons();
		}
	}
	/**
	 * Does the same check as Check Syntax, but when the replacement text loses focus.
	 */
	private static class FocusHandler extends FocusAdapter {
		private final SubstDialog dialog;

		private FocusHandler(SubstDialog dialog) {
			this.dialog=dialog;
		}

		public void focusLost(FocusEvent event) {
			// validation is only needed for command replacement
			if(!dialog.cmdTextRadio.getSelection()) {
				return;
			}
			String cmd=dialog.text.getText();
			dialog.exprCmds=null;

			// nothing to check for an empty script
			if(cmd==null||cmd.length()==0) {
				dialog.errorArea.setText("");
				dialog.setErrorMessage(null);
				return;
			}

			// compile the JS statement, which may set the dialog's error message
			dialog.compile(cmd);
			// change button status appropriately
			dialog.updateButtons();
		}
	}

	/**
	 * Runs when a radio is chosen: a script compiled before may not match the text now, so script
	 * mode needs a new check before OK, and plain mode takes the text as it is.
	 */
	private static class RadioHandler extends SelectionAdapter {
		private final SubstDialog dialog;

		private RadioHandler(SubstDialog dialog) {
			this.dialog=dialog;
		}

		public void widgetSelected(SelectionEvent event) {
			dialog.exprCmds=null;
			dialog.updateButtons();
		}
	}

	private static class SetRegexHandler extends SelectionAdapter {
		private final SubstDialog dialog;

		private SetRegexHandler(SubstDialog dialog) {
			this.dialog=dialog;
		}

		/**
		 * Seeds the regex dialog with the current pattern. On cancel the pattern and its display
		 * stay unchanged.
		 */
		public void widgetSelected(SelectionEvent event) {
			RegexDialog dlg=
					new RegexDialog(dialog.getShell(),dialog.pattern);
			dlg.setTitle("Add Substitute Command","Specify Pattern to Substitute");
			if(dlg.open()==Window.OK) {
				dialog.pattern=dlg.getPattern();
				dialog.regexText.setText(com.dravitix.jpipe.core.Util
						.regex_toString(dialog.pattern));
				dialog.updateButtons();
			}
		}
	}

	private static class SetAddressHandler extends SelectionAdapter {
		private final SubstDialog dialog;

		private SetAddressHandler(SubstDialog dialog) {
			this.dialog=dialog;
		}

		/**
		 * Button state is refreshed even on cancel.
		 */
		public void widgetSelected(SelectionEvent event) {
			AddressDialog dlg=
					new AddressDialog(dialog.getShell(),dialog.address,
							AddressDialog.PARENT);
			dlg.setTitle("Add Substitute Command","Specify Address of Record to Substitute");
			if(dlg.open()==Window.OK) {
				dialog.address=dlg.getAddress();
			}
			dialog.updateButtons();
		}
	}

	private void showError(String message) {
		MessageBox mbox=new MessageBox(getShell(),SWT.ICON_ERROR|SWT.OK);
		mbox.setMessage(message);
		mbox.open();
	}

	private void showCompileError(String message) {
		errorArea.setText(message);
		// Lays out the parent again so the new message is shown at its full size.
		errorArea.getParent().layout();
	}

	/**
	 * Compile the expression
	 * 
	 */
	private boolean compile(String stmtText) {
		// clear the reporter before starting compilation
		reporter.clear();

		// start compilation
		boolean rv=true;
		exprCmds=null;
		try {
			// Rhino compiles with the context's error reporter, so problems are collected in
			// reporter. That is why it is cleared above, so messages from an earlier attempt are
			// not shown again.
			exprCmds=context.compileString(stmtText,"<exprCmds>",0,null);
		} catch (EvaluatorException ex) {
			String mesg = reporter.getMessages();
			if (mesg != null && mesg.length() > 0) {
				showCompileError(mesg);
				setErrorMessage("An error has occured");
				rv=false;
			} else {
				showCompileError("");
				setErrorMessage(null);
				rv=true;
			}
			return rv;
		} catch (Throwable e) {
			String mesg = reporter.getMessages();
			if (mesg != null && mesg.length() > 0) {
				showCompileError(mesg);
				setErrorMessage("An error has occured");
				rv=false;
			} else {
				showCompileError("");
				setErrorMessage(null);
				rv=true;
			}
			throw e;
		}

		String mesg=reporter.getMessages();
		if(mesg!=null&&mesg.length()>0) {
			showCompileError(mesg);
			setErrorMessage("An error has occured");
			rv=false;
		} else {
			showCompileError("");
			setErrorMessage(null);
			rv=true;
		}
		return rv;
	}

	/**
	 * Save the output data and close the dialog if/when user presses OK
	 */
	protected void okPressed() {
		// In script mode with non-empty text, the script is compiled again here rather than
		// reusing exprCmds. Otherwise the raw text, possibly empty, becomes a plain-text
		// replacement.
		String r=text.getText();

		//create the Command object based on this information...
		if(cmdTextRadio.getSelection()&&r!=null&&r.length()>0) {
			exprCmds=context.compileString(r,"<cmd>", 0, null);
			output=Command.createSubstitute(address,pattern,exprCmds,
					globalCheck.getSelection());
		} else {
			output=Command.createSubstitute(address,pattern,r,
					globalCheck.getSelection());
		}
		super.okPressed();
	}

	/**
	 * Update the status of various buttons
	 */
	private void updateButtons() {
		//if no OK button, then don't bother
		Button b=getButton(IDialogConstants.OK_ID);
		if(b==null)
			return;

		//if all the values set, enable the OK button
		if(address!=null&&pattern!=null) {
			if(cmdTextRadio.getSelection()&&exprCmds==null) {
				b.setEnabled(false);
			} else {
				b.setEnabled(true);
			}
		} else {
			b.setEnabled(false);
		}
	}

	/**
	 * Create contents of dialog window
	 */
	protected Control createDialogArea(Composite parent) {
		//build the main area
		parent=(Composite)super.createDialogArea(parent);
		parent=new Composite(parent,SWT.NONE);
		GridData gd=new GridData(GridData.HORIZONTAL_ALIGN_FILL|
				GridData.VERTICAL_ALIGN_FILL|GridData.GRAB_HORIZONTAL|
				GridData.GRAB_VERTICAL);
		parent.setLayoutData(gd);
		GridLayout gl=new GridLayout(2,false);
		parent.setLayout(gl);

		//set the title
		setTitle("Stream Editor");
		setMessage("Add Substitute Command");

		//the first row on the dialog is a button for setting the address
		Label label=new Label(parent,SWT.NONE);
		label.setText("Specify Record(s) to Modify: ");
		GridData gd1=new GridData();
		gd1.horizontalAlignment=GridData.END;
		label.setLayoutData(gd1);
		Button b=new Button(parent,SWT.PUSH);
		b.setText("Set Address");
		b.addSelectionListener(new SetAddressHandler(this));
		GridData gd2=new GridData();
		gd2.horizontalAlignment=GridData.BEGINNING;
		b.setLayoutData(gd2);

		//the second row is a button for setting the pattern
		Label l=new Label(parent,SWT.RIGHT);
		l.setText("Specify Pattern to Substitute: ");
		GridData gd3=new GridData();
		gd3.horizontalAlignment=GridData.END;
		l.setLayoutData(gd3);
		Composite c=new Composite(parent,SWT.NONE);
		GridData gd4=new GridData();
		gd4.horizontalAlignment=GridData.FILL;
		gd4.grabExcessHorizontalSpace=true;
		c.setLayoutData(gd4);
		FormLayout fl=new FormLayout();
		fl.marginWidth=0;
		fl.marginHeight=0;
		c.setLayout(fl);
		//read-only display of the current pattern
		regexText=new Text(c,SWT.BORDER|SWT.SINGLE|SWT.READ_ONLY);
		FormData fd=new FormData();
		fd.left=new FormAttachment(0,0);
		fd.right=new FormAttachment(60,0);
		fd.top=new FormAttachment(0,0);
		regexText.setLayoutData(fd);
		if(pattern!=null)
			regexText.setText(com.dravitix.jpipe.core.Util
					.regex_toString(pattern));
		//button to start dialog
		b=new Button(c,SWT.PUSH);
		b.setText("Set");
		FormData fd1=new FormData();
		fd1.left=new FormAttachment(regexText,10);
		b.setLayoutData(fd1);
		b.addSelectionListener(new SetRegexHandler(this));

		//the third row has a group that contains the command editor
		Group g=new Group(parent,SWT.SHADOW_ETCHED_IN);
		g.setText("Replacement");
		GridData gd5=new GridData(GridData.HORIZONTAL_ALIGN_FILL|
				GridData.VERTICAL_ALIGN_FILL|GridData.GRAB_HORIZONTAL|
				GridData.GRAB_VERTICAL);
		gd5.horizontalSpan=2;
		g.setLayoutData(gd5);
		FormLayout fl1=new FormLayout();
		fl1.marginHeight=20;
		fl1.marginWidth=10;
		g.setLayout(fl1);

		//build composite for displaying command language button and radio buttons
		Composite langCheckBox=new Composite(g,SWT.NONE);
		FormData fd2=new FormData();
		fd2.left=new FormAttachment(0,0);
		fd2.right=new FormAttachment(100,0);
		fd2.top=new FormAttachment(0,0);
		langCheckBox.setLayoutData(fd2);
		langCheckBox.setLayout(new RowLayout(SWT.HORIZONTAL));
		//radio buttons
		plainTextRadio=new Button(langCheckBox,SWT.RADIO);
		plainTextRadio.setText("Plain text replacement");
		// The radios follow the edited command, and text takes precedence over script. For a new
		// command neither radio is selected, which is treated as plain text.
		if (input != null && input.getText()!=null) {
			plainTextRadio.setSelection(true);
		}
		cmdTextRadio=new Button(langCheckBox,SWT.RADIO);
		cmdTextRadio.setText("Replace with output from commands");
		RadioHandler rh=new RadioHandler(this);
		plainTextRadio.addSelectionListener(rh);
		cmdTextRadio.addSelectionListener(rh);
		if (input != null && input.getScript() != null) {
			cmdTextRadio.setSelection(true);
		}
		Button b2=new Button(langCheckBox, SWT.PUSH);
		b2.setText("Check Syntax");
		b2.addSelectionListener(new CheckScriptHandler(this));

		text=new Text(g,SWT.BORDER|SWT.MULTI|SWT.V_SCROLL|SWT.H_SCROLL);
		text.addFocusListener(new FocusHandler(this));

		//this row will contain a multiline label that provides
		//state to the user as to what the last error was
		errorArea=new Label(g,SWT.NONE);
		errorArea.setText("\n\n");

		globalCheck=new Button(g,SWT.CHECK);
		globalCheck.setText("Replace All Matches matched by Pattern");
		FormData fd3=new FormData();
		fd3.left=new FormAttachment(0,0);
		fd3.top=new FormAttachment(langCheckBox,0);
		fd3.right=new FormAttachment(100,0);
		// The text editor fills the space between the radio row and the error label. The error
		// label sits above the global checkbox, which is pinned to the bottom.
		fd3.bottom=new FormAttachment(errorArea,-10);
		fd3.height=100;
		text.setLayoutData(fd3);

		if (input != null) {
			String s;
			if ((s = input.getText()) != null) {
				text.setText(s);
			} else {
				Script script = input.getScript();
				if (script != null) {
					text.setText(context.decompileScript(script, 0).trim());
				}
			}
		}
		FormData fd4=new FormData();
		fd4.left=new FormAttachment(0,0);
		fd4.right=new FormAttachment(100,0);
		fd4.bottom=new FormAttachment(globalCheck,-10);
		errorArea.setLayoutData(fd4);

		FormData fd5=new FormData();
		fd5.left=new FormAttachment(0,0);
		fd5.bottom=new FormAttachment(100,0);
		globalCheck.setLayoutData(fd5);

		//initialize parameters
		if(input!=null)
			globalCheck.setSelection(input.getGlobalFlag());

		return parent;
	}

	protected Control createButtonBar(Composite parent) {
		Control c=super.createButtonBar(parent);
		// Must follow super.createButtonBar, because the OK button does not exist before it.
		updateButtons(); //set the status of the button bar
		return c;
	}

	/**
	 * Retrieve the new substitute command
	 * 
	 * @return The new Command, if OK was pressed, otherwise null
	 */
	public final Command getCommand() {
		return output;
	}

	/**
	 * Create the substitute dialog.
	 * 
	 * @param parentShell the parent shell.
	 * @param context The context.
	 */
	public SubstDialog(Shell parentShell,Context context) {
		super(parentShell);
		this.context=context;
		// The context's error reporter must be a Reporter, because compile reads messages from it.
		this.reporter=(Reporter)context.getErrorReporter();
		output=null;
		input=null;
	}

	/**
	 * Open for editing the given command
	 * 
	 * @param parentShell the parent shell.
	 * @param context The context
	 * @param command the command to edit.
	 */
	public SubstDialog(Shell parentShell,Context context,Command command) {
		super(parentShell);
		this.context=context;
		this.reporter=(Reporter)context.getErrorReporter();
		input=command;
		// Prefilling address and pattern lets OK be enabled at once for plain text. An edited
		// script command starts with OK disabled until its text is compiled again.
		if(command!=null) {
			address=input.getAddress();
			pattern=input.getPattern();
		}
		output=null;
	}

	private Context context;
	private Reporter reporter;
	private Command input;
	private Command output;
	private Address address;
	private Pattern pattern;
	private Text regexText;
	private Text text;
	private Button globalCheck;
	private Label errorArea;
	private Script exprCmds;
	private Button plainTextRadio;
	private Button cmdTextRadio;
	private String labelText;
	private String groupText;
}
