/*
 * Provides a wizard page where JavaScript source is typed into a multi-line editor and checked by
 * compiling it with a Rhino Context. The context comes from the workbench display's "jscontext"
 * data, and its error reporter collects messages, which are shown in a label under a check button.
 * The text is compiled when the editor loses focus, when the button is pressed, and when
 * isPageComplete is asked with non-empty text. Each compile copies the editor text into stmtText,
 * and getAction compiles that text into the resulting Script. With isOptional set, empty source
 * counts as complete and getAction yields null.
 */
package com.dravitix.jpipeapp.common;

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
import org.eclipse.ui.PlatformUI;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

/**
 * A wizard page for editing JavaScript source
 */
public class JsCodePage extends WizardPage
{
	/**
	 * Save stmtText when editor loses focus
	 */
	private static class SaveActionHandler extends FocusAdapter
	{
		private final JsCodePage page;

		private SaveActionHandler(JsCodePage page)
		{
			this.page = page;
		}

		public void focusLost(FocusEvent event)
		{
			// Recompiling on focus loss copies the editor text into stmtText, so getAction sees
			// edits made before the page lost focus; the result also sets whether Finish is
			// enabled.
			page.setPageComplete(page.compile());
		}
	}
	
	/**
	 * Check syntax on demand by compiling source code
	 */
	private static class CheckActionHandler extends SelectionAdapter
	{
		private final JsCodePage page;

		private CheckActionHandler(JsCodePage page)
		{
			this.page = page;
		}

		public void widgetSelected(SelectionEvent event)
		{
			page.setPageComplete(page.compile());
		}
	}

	/**
	 * The Rhino context is shared through display data; its error reporter must be a Reporter, or
	 * the constructors' cast fails.
	 */
	private Context ctx;
	private Reporter reporter;
	private Button errCheck;
	private Text actionText;
	private Label errorArea;
	private String stmtText;

	private String title;
	private String subtitle;
	private String ident;

	private boolean isOptional = false;
	
	private void showCompileError(String mesg)
	{
		errorArea.setText(mesg);
		Composite parent = errorArea.getParent();
		// The parent is laid out again so the label's size follows the new message text.
		parent.layout();
	}

	private boolean compile()
	{
		stmtText = actionText.getText();
		// Clearing first means only messages from this compile are shown and decide the result.
		reporter.clear();

		boolean rv = true;
		String mesg;

		try
		{
			ctx.compileString(stmtText, ident, 0, null);
		}
		catch (EvaluatorException ex)
		{
			// the message has been set into the error reporter's message variable
			mesg = reporter.getMessages();

			// A Rhino EvaluatorException alone does not fail the page; only collected messages do.
			// A non-empty message gives false and sets the page error, while no message gives true
			// and clears both the label and the page error.
			if (mesg != null && mesg.length() > 0)
			{
				showCompileError(mesg);
				setErrorMessage(Messages.getString("JsCodePage.compile.errorMessage"));
				rv = false;
			}
			else
			{
				showCompileError("");
				setErrorMessage(null);
				rv = true;
			}

			return rv;
		}
		catch (Throwable e)
		{
			mesg = reporter.getMessages();

			if (mesg != null && mesg.length() > 0)
			{
				showCompileError(mesg);
				setErrorMessage(Messages.getString("JsCodePage.compile.errorMessage"));
				rv = false;
			}
			else
			{
				showCompileError("");
				setErrorMessage(null);
				rv = true;
			}

			// Any other throwable still updates the label and page message before it propagates to
			// the caller.
			throw e;
		}
		
		mesg = reporter.getMessages();

		if (mesg != null && mesg.length() > 0)
		{
			showCompileError(mesg);
			setErrorMessage(Messages.getString("JsCodePage.compile.errorMessage"));
			rv = false;
		}
		else
		{
			showCompileError("");
			setErrorMessage(null);
			rv = true;
		}

		return rv;
	}

	/**
	 * Create a new page for editing JavaScript source
	 *
	 * @param title
	 * @param subtitle
	 * @param ident 	source name used when compiling
	 */
	public JsCodePage(String title, String subtitle, String ident)
	{
		super("actionPage");

		// Both constructors read the context from display data, so the workbench display must hold
		// it before a page is built.
		ctx = (Context)PlatformUI.getWorkbench().getDisplay().getData("jscontext");
		reporter = (Reporter)ctx.getErrorReporter();

		this.title = title;
		this.subtitle = subtitle;
		this.ident = ident;
	}

	/**
	 * Create a new page for editing JavaScript source
	 *
	 * @param title
	 * @param subtitle
	 * @param ident source name used when compiling
	 * @param action
	 */
	public JsCodePage(String title, String subtitle, String ident, Script action)
	{
		super("actionPage");

		ctx = (Context)PlatformUI.getWorkbench().getDisplay().getData("jscontext");
		reporter = (Reporter)ctx.getErrorReporter();

		if (action != null) {
			stmtText = ctx.decompileScript(action, 0).trim();
		}

		this.title = title;
		this.subtitle = subtitle;
		this.ident = ident;
	}
	
	public void setIsOptional(boolean flag)
	{
		isOptional = flag;
	}

	/**
	 * Create SWT controls
	 * 
	 * @param parent
	 */
	public void createControl(Composite parent)
	{
		setTitle(title);
		setDescription(subtitle);
		
		Composite actionGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		actionGroup.setLayout(layout);
		initializeDialogUnits(actionGroup);
		
		actionText = new Text(actionGroup, SWT.BORDER | SWT.H_SCROLL |SWT.V_SCROLL | SWT.MULTI);
		// see if the shell has set the data key "textFont" for our text font
		Font font = (Font)parent.getDisplay().getData("textFont");

		if (font != null) {
			actionText.setFont(font);
		}

		actionText.addFocusListener(new SaveActionHandler(this));
		
		if (stmtText != null) {
			actionText.setText(stmtText);
		}

		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Hints of 60 characters by 10 lines in dialog units set the starting size, and the editor
		// grows with the page because both grab flags are true.
		gd.widthHint = convertWidthInCharsToPixels(60);
		gd.heightHint = convertHeightInCharsToPixels(10);
		actionText.setLayoutData(gd);
		
		errCheck = new Button(actionGroup, SWT.PUSH);
		errCheck.setText(Messages.getString("JsCodePage.errButton.label"));
		errCheck.addSelectionListener(new CheckActionHandler(this));
		GridData gd1 = new GridData(GridData.END, GridData.CENTER, false, false);
		errCheck.setLayoutData(gd1);
		
		errorArea = new Label(actionGroup, SWT.NONE);
		
		// see if the shell has set the data key "textFont" for our text font
		Font textFont = (Font)actionGroup.getDisplay().getData("textFont");
		if (textFont != null)
			errorArea.setFont(textFont);

		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd2.widthHint = convertWidthInCharsToPixels(60);
		gd2.heightHint = convertHeightInCharsToPixels(4);
		errorArea.setLayoutData(gd2);
		
		setControl(actionGroup);
	}

	/**
	 * Wizard emulation method
	 */
	public boolean isPageComplete()
	{
		// Empty text skips compilation: an optional page is complete, a required one is not.
		// Non-empty text is recompiled, which needs the controls from createControl and refreshes
		// the error label as a side effect.
		if (stmtText == null || stmtText.length() == 0)
		{
			if (isOptional) {
				return true;
			}

			return false;
		}

		return compile();
	}

	/**
	 * Return result of wizard action Script
	 *
	 * @return Script
	 */
	public Script getAction()
	{
		if (isOptional && (stmtText == null || stmtText.length() == 0)) {
			return null;
		}

    	// stmtText is compiled afresh, so the Script reflects the text captured by the last
    	// compile rather than an earlier result.
    	return ctx.compileString(stmtText, ident, 0, null);
	}
}
