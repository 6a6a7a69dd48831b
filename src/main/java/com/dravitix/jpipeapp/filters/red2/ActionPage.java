package com.dravitix.jpipeapp.filters.red2;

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

public class ActionPage extends WizardPage {
	private Context ctx;
	/**
	 * The context's error reporter; both constructors cast it to Reporter, so any other reporter
	 * type throws ClassCastException.
	 */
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

		public void focusLost(FocusEvent event) {
			page.setPageComplete(page.compile());
		}
	}

	private static class CheckActionHandler extends SelectionAdapter {
		private final ActionPage page;

		private CheckActionHandler(ActionPage page) {
			this.page = page;
		}

		public void widgetSelected(SelectionEvent event) {
			// Check the action script for syntax errors
			page.setPageComplete(page.compile());
		}
	}

	private void showCompileError(String message) {
		errorArea.setText(message);
		errorArea.getParent().layout();
	}

	/**
	 * Returns false only when the reporter recorded messages; an EvaluatorException with no
	 * messages still counts as success.
	 */
	private boolean compile() {
		// Reading the widget here is what refreshes stmtText, so isPageComplete and getAction see
		// the text as it was at the last compile.
		stmtText = actionText.getText();
		reporter.clear();
		boolean rv = true;
		String mesg;
		try {
			ctx.compileString(stmtText, "<action>", 0, null);
		} catch (EvaluatorException ex) {
			mesg = reporter.getMessages();
			if (mesg != null && mesg.length() > 0) {
				showCompileError(mesg);
				setErrorMessage(
						Messages.getString("ActionPage.compile.errorMessage"));
				rv = false;
			} else {
				showCompileError("");
				setErrorMessage(null);
				rv = true;
			}
			return rv;
		} catch (Throwable e) {
			mesg = reporter.getMessages();
			if (mesg != null && mesg.length() > 0) {
				showCompileError(mesg);
				setErrorMessage(
						Messages.getString("ActionPage.compile.errorMessage"));
				rv = false;
			} else {
				showCompileError("");
				setErrorMessage(null);
				rv = true;
			}
			throw e;
		}
		mesg = reporter.getMessages();
		if (mesg != null && mesg.length() > 0) {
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
		this.reporter = (Reporter) ctx.getErrorReporter();
	}

	public ActionPage(Context ctx, Script action) {
		super("actionPage");
		this.ctx = ctx;
		this.reporter = (Reporter) ctx.getErrorReporter();
		if (action != null) {
			stmtText = ctx.decompileScript(action, 0).trim();
		}
	}

	public void createControl(Composite parent) {
		setTitle(Messages.getString("ActionPage.title"));
		setDescription(Messages.getString("ActionPage.description"));
		// Create UI
		Composite actionGroup = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		actionGroup.setLayout(layout);
		// Must run before the convert...ToPixels calls below, which use the font metrics it
		// records.
		initializeDialogUnits(actionGroup);

		actionText = new Text(actionGroup,
				SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		// Uses the font the display stores under textFont, if there is one; otherwise the default
		// font stays.
		Font font = (Font) parent.getDisplay().getData("textFont");
		if (font != null) {
			actionText.setFont(font);
		}
		actionText.addFocusListener(new SaveActionHandler(this));
		if (stmtText != null) {
			actionText.setText(stmtText);
		}
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// About 60 characters wide by 10 lines high in the current font.
		gd.widthHint = convertWidthInCharsToPixels(60);
		gd.heightHint = convertHeightInCharsToPixels(10);
		actionText.setLayoutData(gd);

		errCheck = new Button(actionGroup, SWT.PUSH);
		errCheck.setText(Messages.getString("ActionPage.errButton.label"));
		errCheck.addSelectionListener(new CheckActionHandler(this));
		gd = new GridData(GridData.END, GridData.CENTER, false, false);
		errCheck.setLayoutData(gd);

		errorArea = new Label(actionGroup, SWT.NONE);
		final Font textFont = (Font) actionGroup.getDisplay().getData("textFont");
		if (textFont != null) {
			errorArea.setFont(textFont);
		}
		gd = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd.widthHint = convertWidthInCharsToPixels(60);
		gd.heightHint = convertHeightInCharsToPixels(4);
		errorArea.setLayoutData(gd);
		setControl(actionGroup);
	}

	/**
	 * Missing or empty text means incomplete; otherwise every query recompiles and refreshes the
	 * error display. For example, a fresh page has a null stmtText and stays incomplete until
	 * focus leaves the text box.
	 */
	public boolean isPageComplete() {
		if (stmtText == null || stmtText.length() == 0) {
			return false;
		}
		return compile();
	}

	/**
	 * Compiles stmtText again instead of reusing compile's script, so the result reflects the last
	 * captured text.
	 */
	public Script getAction() {
		return ctx.compileString(stmtText, "<action>", 0, null);
	}
}
