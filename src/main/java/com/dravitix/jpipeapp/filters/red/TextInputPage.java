/*
 * Builds a wizard page that collects either literal text or a compiled script, and keeps its
 * completion state in step with the widgets. createControl lays out the controls, restores any
 * existing Command, and only then attaches the modify listener. After that, radio changes, text
 * edits and the Check Syntax button all lead to uiUpdate, which decides whether the page is
 * complete. The compiled script lives in exprCmds, which the handlers, compile and getScript
 * share. Callers read the results through getText, getScript and getGlobal after createControl has
 * run.
 */
package com.dravitix.jpipeapp.filters.red;

import com.dravitix.jpipe.filters.red.Command;
import com.dravitix.jpipe.js.Reporter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

/**
 * Wizard page for entering either plain text or, only when type is MainPage.SUBSTITUTE, a script
 * expression whose compiled form is used instead. The page is complete in plain mode, and in
 * expression mode only once the text has compiled.
 */
public class TextInputPage extends WizardPage {
	/**
	 * One of the MainPage type constants; only MainPage.SUBSTITUTE adds the expression option, the
	 * global checkbox and the Check Syntax button.
	 */
	private int type;
	private Context context;
	/**
	 * The context's error reporter; compile clears it before each compile and reads its messages
	 * afterwards to decide success.
	 */
	private Reporter reporter;
	/**
	 * Existing settings used to prefill the page in createControl; null leaves the defaults in
	 * place.
	 */
	private Command command;
	private String title;
	private String subtitle;
	
	/**
	 * The last script compiled from the current text, or null; uiUpdate treats a non-null value as
	 * proof that expression mode is complete.
	 */
	private Script exprCmds;
	
	private Text text;
	private Button radio1;
	private Button radio2;
	private Button globalCheck;
	/**
	 * Null unless type is SUBSTITUTE, like globalCheck; the code tests these fields for null
	 * rather than rereading type.
	 */
	private Button syntaxCheck;
	private Label errorArea;
	
	private static class RadioHandler extends SelectionAdapter {
		private final TextInputPage page;
		private RadioHandler(TextInputPage page) {
			this.page = page;
		}
		public void widgetSelected(SelectionEvent event) {
			// syntaxCheck exists only when type is SUBSTITUTE, so this returns early otherwise.
			if(page.syntaxCheck == null) return;
			// Expression mode is complete only once its text has compiled.
			page.uiUpdate();
		}
	}
	private static class CheckScriptHandler extends SelectionAdapter {
		private final TextInputPage page;
		private CheckScriptHandler(TextInputPage page) {
			this.page = page;
		}
		public void widgetSelected(SelectionEvent event) {
			// Compiles only in expression mode.
			if(!page.radio2.getSelection()) return;
			String cmd = page.text.getText();
			// Dropped before compiling so that an empty text or a failure leaves no stale script
			// behind.
			page.exprCmds = null;
			// Empty text clears any old error and leaves the page incomplete without calling the
			// compiler.
			if(cmd == null || cmd.length() == 0) {
				page.errorArea.setText("");
				page.setErrorMessage(null);
				page.setPageComplete(false);
				return;
			}
			page.compile(cmd);
			// Completeness comes from exprCmds, not from compile's result: a compile that threw
			// EvaluatorException leaves exprCmds null, so the page stays incomplete even when the
			// reporter had no messages.
			page.uiUpdate();
		}
	}
	private class AddTextHandler implements ModifyListener{
		public void modifyText(ModifyEvent event) {
			// The compiled script belongs to the old text; a changed text needs a new check.
			exprCmds = null;
			uiUpdate();
		}
	}
	private void showCompileError(String message) {
		errorArea.setText(message);
		// Lays the parent out again because the message length changes the label's preferred size.
		errorArea.getParent().layout();
	}
	private boolean compile(String stmtText) {
		// Clearing first means getMessages returns only the messages from this compile.
		reporter.clear();
		String mesg;
		boolean rv = true;
		exprCmds = null;
		try {
			// Zero is the starting line number and null the security domain passed to Rhino's
			// compileString.
			exprCmds = context.compileString(stmtText, "<exprCmds>", 0, null);
		}catch (EvaluatorException ex) {
			mesg = reporter.getMessages();
			if(mesg != null && mesg.length() > 0) {
				showCompileError(mesg);
				setErrorMessage("An error has occured");
				rv = false;
			}else {
				showCompileError("");
				setErrorMessage(null);
				rv = true;
			}
			return rv;
		}catch(Throwable e) {
			mesg = reporter.getMessages();
			if(mesg != null && mesg.length() > 0) {
				showCompileError(mesg);
				setErrorMessage("An error has occured");
				rv = false;
			}else {
				showCompileError("");
				setErrorMessage(null);
				rv = true;
			}
			throw e;
		}
		// The reporter is checked after a successful compile too, so a recorded message returns
		// false, while exprCmds stays set.
		mesg = reporter.getMessages();
		if(mesg != null && mesg.length() > 0) {
			showCompileError(mesg);
			setErrorMessage("An error has occured");
			rv = false;
		}else {
			showCompileError("");
			setErrorMessage(null);
			rv = true;
		}
		return rv;
	}
	/**
	 * Plain mode is always complete, even with empty text; expression mode needs a compiled
	 * script; with neither radio selected the page is incomplete.
	 */
	private void uiUpdate() {
		if(syntaxCheck != null) syntaxCheck.setEnabled(radio2.getSelection());
		if(radio1.getSelection()) {
			setPageComplete(true);
		}else {
			if(radio2.getSelection()) {
				setPageComplete(exprCmds != null);
			}else {
				setPageComplete(false);
			}
		}
	}
	public TextInputPage(Context context, int type, Command command) {
		super("textInputPage");
		this.type = type;
		this.command = command;
		this.context = context;
		// The context must carry a Reporter as its error reporter, or this cast throws
		// ClassCastException.
		this.reporter = (Reporter) context.getErrorReporter();
	}
	public void setTitle(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
		setTitle(title);
		setDescription(subtitle);
	}
	public void createControl(Composite parent) {
		if(title != null) setTitle(title);
		if(subtitle != null) setDescription(subtitle);

		// The form stacks radio1, radio2 and the text group from the top and pins errorArea to the
		// bottom; for SUBSTITUTE the checkbox and the Check Syntax button sit between the group
		// and errorArea.
		Composite root = new Composite(parent, SWT.NONE);
		FormLayout rootLayout = new FormLayout();
		rootLayout.marginWidth = 10;
		rootLayout.marginHeight = 10;
		rootLayout.spacing = 10;
		root.setLayout(rootLayout);
		
		RadioHandler rh = new RadioHandler(this);
		radio1 = new Button(root, SWT.RADIO);
		radio1.setText("Parse as &Plain text");
		radio1.setEnabled(true);
		radio1.setSelection(true);
		radio1.addSelectionListener(rh);
		
		radio2 = new Button(root, SWT.RADIO);
		radio2.setText("Parse text as an &expression and use the result");
		// Expression mode is offered only for SUBSTITUTE. In other types radio2 stays disabled and
		// has no listener.
		if(type == MainPage.SUBSTITUTE) {
			radio2.setEnabled(true);
			radio2.addSelectionListener(rh);
		}else radio2.setEnabled(false);

		Group group = new Group(root, SWT.BORDER);
		group.setText(" Enter Text ");
		FormLayout groupLayout = new FormLayout();
		groupLayout.marginWidth = 10;
		groupLayout.marginHeight = 10;
		group.setLayout(groupLayout);

		text = new Text(group, SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI | SWT.BORDER);
		
		if(type == MainPage.SUBSTITUTE) {
			globalCheck = new Button(root, SWT.CHECK);
			globalCheck.setText("Replace all matches of the pattern");
		
			syntaxCheck = new Button(root, SWT.PUSH);
			syntaxCheck.setText("Check Syntax");
			syntaxCheck.addSelectionListener(new CheckScriptHandler(this));
		}
		errorArea = new Label(root, SWT.NONE);
		// Two line breaks give the label an initial height, so the form reserves room for
		// messages.
		errorArea.setText("\n\n");
		
		FormData fd = new FormData();
		fd.left = new FormAttachment(0);
		fd.top = new FormAttachment(0);
		radio1.setLayoutData(fd);
		
		fd = new FormData();
		fd.left = new FormAttachment(0);
		fd.top = new FormAttachment(radio1);
		radio2.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0);
		fd.top = new FormAttachment(radio2);
		fd.right = new FormAttachment(100);
		if(type == MainPage.SUBSTITUTE) fd.bottom = new FormAttachment(globalCheck);
		else fd.bottom = new FormAttachment(errorArea);
		group.setLayoutData(fd);
		
		if(type == MainPage.SUBSTITUTE) {
			fd = new FormData();
			fd.left = new FormAttachment(0);
			fd.right = new FormAttachment(syntaxCheck);
			fd.bottom = new FormAttachment(errorArea);
			globalCheck.setLayoutData(fd);
		
			fd = new FormData();
			fd.right = new FormAttachment(100);
			fd.top = new FormAttachment(group);
			syntaxCheck.setLayoutData(fd);
		}
		
		fd = new FormData();
		fd.left = new FormAttachment(0);
		fd.top = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		fd.bottom = new FormAttachment(100);
		fd.height = 100;
		text.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0);
		fd.right = new FormAttachment(100);
		fd.bottom = new FormAttachment(100);
		errorArea.setLayoutData(fd);
		
		if(command != null) {
			if(globalCheck != null) globalCheck.setSelection(command.getGlobalFlag());
			String data;
			exprCmds = command.getScript();
			if(exprCmds != null) {
				text.setText(context.decompileScript(exprCmds, 0).trim());
				radio1.setSelection(false);
				radio2.setSelection(true);
			}else if((data = command.getText()) != null) {
				text.setText(data);
				radio1.setSelection(true);
				radio2.setSelection(false);
			}
		}
		// Registered after the restore, so the restored script stays.
		text.addModifyListener(new AddTextHandler());
		// Sets the button's enabled state and the page's completeness for the restored state
		// before the page is shown.
		uiUpdate();
		setControl(root);
	}
	public String getText() {
		// Null in expression mode, so callers can tell which form was chosen.
		if(radio1.getSelection()) return text.getText();
		return null;
	}
	public boolean getGlobal() {
		return globalCheck != null?globalCheck.getSelection():false;
	}
	public Script getScript() {
		// Null in plain mode, and also null in expression mode while the current text has not
		// compiled.
		if(radio2.getSelection()) return exprCmds;
		return null;
	}
}
