/*
 * Wizard page where the action part of an awk statement is typed as JavaScript and compiled by a
 * Rhino Context to find syntax errors. Compiling happens when the text box loses focus, when the
 * check button is pressed and whenever isPageComplete is asked; each pass clears the shared
 * Reporter, compiles, then reads back what the reporter gathered to show or clear errors. Both
 * constructors cast the Context's error reporter to Reporter, so it must be one.
 */
package com.dravitix.jpipeapp.awk;

import com.dravitix.jpipe.js.Reporter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

public class ActionPage  extends WizardPage {

	private Context ctx; 

	private Reporter reporter;
	
	private Button errCheck;	
	private Text actionText;
	private Label errorArea;	
	private String stmtText; 
	
	private static class SaveActionHandler extends FocusAdapter {
		private final ActionPage page;
		
		private SaveActionHandler(ActionPage page) {
			this.page = page;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusLost(FocusEvent event) {
			// Recompiles on leaving the text box so the wizard's Next/Finish state follows the
			// latest edit.
			page.setPageComplete(page.compile());			
		}
	}
	
	private static class CheckActionHandler extends SelectionAdapter {
		private final ActionPage page;
		
		private CheckActionHandler(ActionPage page) {
			this.page = page;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		public void widgetSelected(SelectionEvent event) {
			page.setPageComplete(page.compile());			
		}
	}
	
	private void showCompileError(String message) {
		errorArea.setText(message);
		// Relayout so the label resizes to fit a multi-line message.
		errorArea.getParent().layout();		
	}
	
	/**
	 * The result rests on the reporter's messages, not on whether an exception was thrown: any
	 * collected message fails the page, none passes it. An unbalanced brace, say, is reported
	 * through the reporter and raises EvaluatorException, so its text lands in errorArea and false
	 * comes back.
	 */
	private boolean compile() {
		stmtText = actionText.getText();
		
		// Cleared first so messages from an earlier compile do not carry into this one.
		reporter.clear();
		
		boolean rv = true;
		try {
			ctx.compileString(stmtText, "<action>", 1, null);
		} catch(EvaluatorException ex) {
			String mesg = reporter.getMessages();
			if(mesg != null && mesg.length() > 0) {
				showCompileError(mesg);
				setErrorMessage(Messages.getString("ActionPage.compile.errorMessage"));
				rv = false;				
			} else {
				showCompileError("");
				setErrorMessage(null);
				rv = true;
			}			
			return rv;
		} catch(Throwable th) {
			// For any other failure the error display is still updated before the throwable is
			// rethrown to the caller.
			String mesg = reporter.getMessages();
			if(mesg != null && mesg.length() > 0) {
				showCompileError(mesg);
				setErrorMessage(Messages.getString("ActionPage.compile.errorMessage"));
				rv = false;				
			} else {
				showCompileError("");
				setErrorMessage(null);				
				rv = true;
			}			
			throw th;
		}

		String mesg = reporter.getMessages();
		if(mesg != null && mesg.length() > 0) {
			showCompileError(mesg);
			setErrorMessage(Messages.getString("ActionPage.compile.errorMessage"));
			rv = false;
		} else {
			showCompileError("");
			setErrorMessage(null);				
			rv = true;
		}
		return rv;		
	}
	
	public ActionPage(Context ctx) {
		super("actionPage");
		this.ctx = ctx;
		reporter = (Reporter)ctx.getErrorReporter();
	}
	
	public ActionPage(Context ctx, Script action) {
		super("actionPage");
		this.ctx = ctx;		
		reporter = (Reporter)ctx.getErrorReporter();		
		if(action != null) {
			// Rhino turns the existing compiled action back into source text for editing; a null
			// action leaves the box empty.
			stmtText = ctx.decompileScript(action, 0).trim();
		}
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		
		setTitle(Messages.getString("ActionPage.title"));
		setDescription(Messages.getString("ActionPage.description"));
			
		Composite actionGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		actionGroup.setLayout(layout);
		initializeDialogUnits(actionGroup);
			
		actionText = new Text(actionGroup, SWT.MULTI | SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL);
		// Uses a font stored on the Display under the key textFont when one is present, otherwise
		// the default font.
		Font font = (Font)parent.getDisplay().getData("textFont");
		if(font != null) {
			actionText.setFont(font);
		}
		actionText.addFocusListener(new SaveActionHandler(this));
		
		if(stmtText != null) {
			actionText.setText(stmtText);
		}
		GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true);
		gd.widthHint =  convertWidthInCharsToPixels(60);
		gd.heightHint =  convertHeightInCharsToPixels(10);		
		actionText.setLayoutData(gd);
		
		errCheck = new Button(actionGroup, SWT.PUSH);
		errCheck.setText(Messages.getString("ActionPage.errButton.label"));
		errCheck.addSelectionListener(new CheckActionHandler(this));
		GridData gd1 = new GridData(GridData.END, GridData.CENTER, false, false);
		errCheck.setLayoutData(gd1);		
		
		errorArea = new Label(actionGroup, SWT.NONE);
		Font textFont = (Font)actionGroup.getDisplay().getData("textFont");
		if(textFont != null) {
			errorArea.setFont(textFont);
		}
		GridData gd2 = new GridData(GridData.FILL, GridData.FILL, false, false);
		gd2.widthHint =  convertWidthInCharsToPixels(60);
		gd2.heightHint =  convertHeightInCharsToPixels(4);
		errorArea.setLayoutData(gd2);
		
		setControl(actionGroup);		
		return;
	}
		
	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.WizardPage#isPageComplete()
	 */
	public boolean isPageComplete() {
		
		// Empty text counts as incomplete without compiling; otherwise compile rereads the text
		// box, so the answer follows the widget's current contents.
		if(stmtText == null || stmtText.length() == 0) return false; 
		return compile(); 
	}
	
	public Script getAction() {
		// Compiles afresh on each call, so every call returns a new Script built from stmtText.
		return ctx.compileString(stmtText, "<action>", 1, null);
	}
}
