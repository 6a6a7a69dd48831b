/*
 * Wizard page that picks a command's pattern kind from six radio buttons and, for the Expression
 * kind, lets the user edit and test-compile a JavaScript pattern. uiUpdate derives type from the
 * selected radio and enables the text field only for Expression. exprText holds the last typed
 * expression and is saved when the field loses focus or is checked. Compile errors are read from
 * the Context's error reporter, which must be a Reporter, and shown in a label below the field.
 * getType and getPattern return the result, and getPattern compiles exprText again.
 */
package com.dravitix.jpipeapp.filters.red2;

import com.dravitix.jpipe.js.Reporter;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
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

public class PatternPage extends WizardPage {
	private Context ctx;
	/**
	 * Starts at Begin, so a new command has the BEGIN radio selected.
	 */
	private int type = PatternType.Begin;
	private Button radio1;
	private Button radio2;
	private Button radio3;
	private Button radio4;
	private Button radio5;
	private Button radio6;

	private Button errCheck;
	private Text patternText;
	private Label errorArea;
	/**
	 * Last expression text, kept while another kind is chosen so it comes back when Expression is
	 * selected again.
	 */
	private String exprText;
	private Reporter reporter;

	/**
	 * Saves the field into exprText when it loses focus, so a later radio click that clears the
	 * field keeps the typed text.
	 */
	private static class SavePatternHandler extends FocusAdapter {
		private final PatternPage page;

		private SavePatternHandler(PatternPage page) {
			this.page = page;
		}

		@Override
		public void focusLost(final FocusEvent event) {
			page.exprText = page.patternText.getText();
			page.uiUpdate();
		}
	}

	/**
	 * Check button: compiles the expression and sets page completion from the result.
	 */
	private static class CheckPatternHandler extends SelectionAdapter {
		private final PatternPage page;

		private CheckPatternHandler(PatternPage page) {
			this.page = page;
		}

		@Override
		public void widgetSelected(final SelectionEvent event) {
			boolean complete = page.compile();
			page.uiUpdate();
			// Must follow uiUpdate, which marks any non-empty expression complete even if it
			// failed to compile.
			page.setPageComplete(complete);
		}
	}

	private void showCompileError(String message){
		errorArea.setText(message);
		errorArea.getParent().layout();
	}

	/**
	 * Compiles the field's text after clearing the reporter; the result depends on whether the
	 * reporter collected messages, not on whether compileString threw.
	 */
	private boolean compile() {
		String mesg;

		exprText = patternText.getText();
		reporter.clear();
		boolean rv = true;
		try {
			ctx.compileString(exprText, "<pattern>", 0, null); //$NON-NLS-1$
		} catch (EvaluatorException ex) {
			// An EvaluatorException with no reporter messages still counts as success.
			if ((mesg = reporter.getMessages())!=null && mesg.length()>0) {
				showCompileError(mesg);
				setErrorMessage(Messages.getString("PatternPage.compile.errorMessage")); //$NON-NLS-1$
				rv = false;
			}
			else {
				showCompileError(""); //$NON-NLS-1$
				setErrorMessage(null);
				rv = true;
			}
			return rv;
		} catch (Throwable e) {
			if ((mesg = reporter.getMessages())!=null && mesg.length()>0) {
				showCompileError(mesg);
				setErrorMessage(Messages.getString("PatternPage.compile.errorMessage")); //$NON-NLS-1$
				rv = false;
			}
			else {
				showCompileError(""); //$NON-NLS-1$
				setErrorMessage(null);
				rv = true;
			}
			throw e;
		}
		if ((mesg = reporter.getMessages())!=null && mesg.length()>0) {
			showCompileError(mesg);
			setErrorMessage(Messages.getString("PatternPage.compile.errorMessage")); //$NON-NLS-1$
			rv = false;
		}
		else {
			showCompileError(""); //$NON-NLS-1$
			setErrorMessage(null);
			rv = true;
		}
		return rv;
	}

	/**
	 * Radios are checked in a fixed order; with none selected, type becomes None and the page is
	 * incomplete.
	 */
	final void uiUpdate() {
		setErrorMessage(null);

		boolean r1 = radio1.getSelection();
		boolean r2 = radio2.getSelection();
		boolean r3 = radio3.getSelection();
		boolean r4 = radio4.getSelection();
		boolean r5 = radio5.getSelection();
		boolean r6 = radio6.getSelection();

		if (r1)
			type = PatternType.Begin;
		else if (r2)
			type = PatternType.End;
		else if (r3)
			type = PatternType.All;
		else if (r4)
			type = PatternType.Expression;
		else if (r5)
			type = PatternType.EOF;
		else if (r6)
			type = PatternType.Default;
		else {
			type = PatternType.None;
			setPageComplete(false);
			return;
		}

		// Expression is complete only when the saved text is non-empty, and that text is written
		// back into the field.
		if (type==PatternType.Expression) {
			if (exprText==null || exprText.length()==0) {
				setPageComplete(false);
			}
			else {
				patternText.setText(exprText);
				setPageComplete(true);
			}
			patternText.setEnabled(true);
			errCheck.setEnabled(true);
		}
		else {
			// Other kinds need no pattern: the field is cleared and disabled, but exprText is
			// kept.
			setPageComplete(true);
			patternText.setText(""); //$NON-NLS-1$
			patternText.setEnabled(false);
			errCheck.setEnabled(false);
		}
	}

	public PatternPage(Context ctx) {
		super("patternPage"); //$NON-NLS-1$
		this.ctx = ctx;
		this.reporter = (Reporter)ctx.getErrorReporter();
	}

	public PatternPage(Context ctx, int type, Script pattern) {
		super("patternPage"); //$NON-NLS-1$
		this.ctx = ctx;
		this.reporter = (Reporter)ctx.getErrorReporter();
		this.type = type;
		if (pattern!=null)
			exprText = ctx.decompileScript(pattern, 0).trim();
	}

	public void createControl(final Composite parent) {
		setTitle(Messages.getString("PatternPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("PatternPage.description")); //$NON-NLS-1$
		Font textFont = (Font)parent.getDisplay().getData("textFont"); //$NON-NLS-1$

		Composite g = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		g.setLayout(layout);
		initializeDialogUnits(g);

		SelectionListener sl = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				uiUpdate();
			}
		};

		// The radios appear as Begin, EOF, End, All, Default, Expression, not in radioN order; the
		// one matching type starts selected.
		radio1 = new Button(g, SWT.RADIO);
		radio1.setText(Messages.getString("PatternPage.option1.label")); //$NON-NLS-1$
		radio1.addSelectionListener(sl);
		if (type==PatternType.Begin)
			radio1.setSelection(true);

		radio5 = new Button(g, SWT.RADIO);
		radio5.setText(Messages.getString("PatternPage.option5.label")); //$NON-NLS-1$
		radio5.addSelectionListener(sl);
		if (type==PatternType.EOF)
			radio5.setSelection(true);

		radio2 = new Button(g, SWT.RADIO);
		radio2.setText(Messages.getString("PatternPage.option2.label")); //$NON-NLS-1$
		radio2.addSelectionListener(sl);
		if (type==PatternType.End)
			radio2.setSelection(true);

		radio3 = new Button(g, SWT.RADIO);
		radio3.setText(Messages.getString("PatternPage.option3.label")); //$NON-NLS-1$
		radio3.addSelectionListener(sl);
		if (type==PatternType.All)
			radio3.setSelection(true);

		radio6 = new Button(g, SWT.RADIO);
		radio6.setText(Messages.getString("PatternPage.option6.label")); //$NON-NLS-1$
		radio6.addSelectionListener(sl);
		if (type==PatternType.Default)
			radio6.setSelection(true);

		radio4 = new Button(g, SWT.RADIO);
		radio4.setText(Messages.getString("PatternPage.option4.label")); //$NON-NLS-1$
		radio4.addSelectionListener(sl);
		if (type==PatternType.Expression)
			radio4.setSelection(true);

		patternText = new Text(g, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);

		if (exprText != null)
			patternText.setText(exprText);

		if (textFont != null)
			patternText.setFont(textFont);

		patternText.addFocusListener(new SavePatternHandler(this));
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Sizes the field to about 60 characters by 10 lines in dialog units.
		gd.widthHint = convertWidthInCharsToPixels(60);
		gd.heightHint = convertHeightInCharsToPixels(10);
		patternText.setLayoutData(gd);

		errCheck = new Button(g, SWT.PUSH);
		errCheck.setText(Messages.getString("PatternPage.errButton.label")); //$NON-NLS-1$
		errCheck.addSelectionListener(new CheckPatternHandler(this));
		GridData gd1 = new GridData(GridData.END, GridData.CENTER, false, false);
		errCheck.setLayoutData(gd1);

		errorArea = new Label(g, SWT.NONE);
		if (textFont != null)
			errorArea.setFont(textFont);
		GridData gd2 = new GridData(SWT.FILL, SWT.FILL, false, false);
		gd2.widthHint = convertWidthInCharsToPixels(60);
		gd2.heightHint = convertHeightInCharsToPixels(4);
		errorArea.setLayoutData(gd2);

		uiUpdate();
		setControl(g);
	}

	public int getType() {
		return type;
	}

	/**
	 * Returns null for every kind except Expression.
	 */
	public Script getPattern() {
		if (type==PatternType.Expression)
			return ctx.compileString(exprText, "<pattern>", 0, null); //$NON-NLS-1$
		return null;
	}
}
