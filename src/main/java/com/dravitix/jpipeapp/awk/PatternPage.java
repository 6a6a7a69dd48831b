/*
 * Wizard page where the user picks a pattern kind with six radio buttons and, for the expression
 * kind, types JavaScript source that the Rhino Context compiles to check it. createControl builds
 * the widgets, ticks the radio matching the constructor's type, then calls uiUpdate. uiUpdate
 * reruns on every radio change and whenever the text field loses focus. It turns the radio state
 * into type, enables the text field and check button only for an expression, and sets page
 * completeness. compile fills the error label from the Reporter taken from the Context. Callers
 * read the result through getType and getPattern, which compiles the saved text again.
 */
package com.dravitix.jpipeapp.awk;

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
    /**
     * Rhino context used for every compile here; its error reporter must be a Reporter, since both
     * constructors cast it.
     */
    private Context ctx;
    /**
     * Holds one of the PatternType constants; starts at Begin and is rewritten by every uiUpdate
     * that gets past the radio checks.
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
     * Last saved expression source, set by the constructor, by focus loss or by compile; null
     * until one of those runs.
     */
    private String exprText;
    private Reporter reporter;

    /**
     * Saves the typed text when the field loses focus, then reruns uiUpdate, which compiles it for
     * the expression kind and updates completeness.
     */
    private static class SavePatternHandler extends FocusAdapter {
        private final PatternPage page;

        private SavePatternHandler(PatternPage page) {
            this.page = page;
        }

        public void focusLost(FocusEvent event) {
            page.exprText = page.patternText.getText();
            page.uiUpdate();
        }
    }

    private static class CheckPatternHandler extends SelectionAdapter {
        private final PatternPage page;

        private CheckPatternHandler(PatternPage page) {
            this.page = page;
        }

        /**
         * setPageComplete runs after uiUpdate, which compiles the expression again, so the compile
         * result has the last word.
         */
        public void widgetSelected(SelectionEvent event) {
            boolean complete = page.compile();
            page.uiUpdate();
            page.setPageComplete(complete);
        }
    }

    /**
     * Relayouts the parent so the label's size follows the new text; an empty string clears the
     * shown error.
     */
    private void showCompileError(String message) {
        errorArea.setText(message);
        errorArea.getParent().layout();
    }

    /**
     * Compiles the pattern text and shows the messages collected by the reporter.
     */
    private boolean compile() {
        boolean rv;
        exprText = patternText.getText();
        // Cleared first so the messages read below belong to this compile only, not to an earlier
        // one.
        reporter.clear();
        String mesg;
        try {
            // Rhino compileString takes source, a source name, a starting line number and a null
            // security domain; the Script it returns is discarded because only the reported
            // messages matter.
            ctx.compileString(exprText, "<pattern>", 0, null);
        } catch (EvaluatorException ex) {
            /*
             * The error line and column numbers are collected by the Reporter.
             */
        } finally {
            // The finally block runs after success and after a swallowed EvaluatorException alike;
            // any nonempty message text counts as failure and returns false, while null or empty
            // returns true.
            mesg = reporter.getMessages();
            if (mesg != null && mesg.length() > 0) {
                showCompileError(mesg);
                setErrorMessage(Messages.getString("PatternPage.compile.errorMessage"));
                rv = false;
            } else {
                showCompileError(""); //$NON-NLS-1$
                setErrorMessage(null);
                rv = true;
            }
        }
        return rv;
    }

    /**
     * Derives type from the radios and sets completeness and enabling to match; an expression is
     * compiled. Needs every widget created.
     */
    final void uiUpdate() {
        // Clears any older error first; compile below may set a new one.
        setErrorMessage(null);
        boolean r1 = radio1.getSelection();
        boolean r2 = radio2.getSelection();
        boolean r3 = radio3.getSelection();
        boolean r4 = radio4.getSelection();
        boolean r5 = radio5.getSelection();
        boolean r6 = radio6.getSelection();

        // A radio group has at most one selected button, so the chain just maps each button to its
        // constant, with radio4 meaning Expression.
        if (r1) {
            type = PatternType.Begin;
        } else if (r2) {
            type = PatternType.End;
        } else if (r3) {
            type = PatternType.All;
        } else if (r4) {
            type = PatternType.Expression;
        } else if (r5) {
            type = PatternType.EOF;
        } else if (r6) {
            type = PatternType.Default;
        } else {
            // With no radio selected the page is incomplete and the text field and check button
            // keep their current enabled state.
            type = PatternType.None;
            setPageComplete(false);
            return;
        }
        if (type == PatternType.Expression) {
            if (exprText == null || exprText.length() == 0) {
                // An empty or null expression makes the page incomplete without compiling
                // anything.
                setPageComplete(false);
            } else {
                // Writes the saved text back into the field because compile reads the field, not
                // exprText.
                patternText.setText(exprText);
                // only an expression that compiles completes the page; compile shows its error
                setPageComplete(compile());
            }
            patternText.setEnabled(true);
            errCheck.setEnabled(true);
        } else {
            // Every non-expression kind is complete at once. Clearing the field leaves exprText
            // untouched, so switching back to the expression radio restores the text through the
            // branch above.
            setPageComplete(true);
            patternText.setText(""); //$NON-NLS-1$
            patternText.setEnabled(false);
            errCheck.setEnabled(false);
        }
    }


    /**
     * The type stays at its Begin default and exprText stays null.
     */
    public PatternPage(Context ctx) {
        super("patternPage"); //$NON-NLS-1$
        this.ctx = ctx;
        this.reporter = (Reporter) ctx.getErrorReporter();
    }

    /**
     * Turns the compiled Script back into trimmed source text so the field can show it; a null
     * pattern leaves exprText null.
     */
    public PatternPage(Context ctx, int type, Script pattern) {
        super("patternPage"); //$NON-NLS-1$
        this.ctx = ctx;
        this.reporter = (Reporter) ctx.getErrorReporter();
        this.type = type;
        if (pattern != null) {
            exprText = ctx.decompileScript(pattern, 0).trim();
        }
    }

    public void createControl(Composite parent) {
        setTitle(Messages.getString("PatternPage.title")); //$NON-NLS-1$
        setDescription(Messages.getString("PatternPage.description")); //$NON-NLS-1$

        // Font stored on the Display under the key "textFont"; it may be null, and then the
        // widgets keep their default font.
        Font textFont = (Font) parent.getDisplay().getData("textFont");

        // parent is reassigned to a new composite, which becomes the page's control at the end.
        parent = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        parent.setLayout(layout);
        // Must come before convertWidthInCharsToPixels and convertHeightInCharsToPixels below,
        // which use the font metrics it stores.
        initializeDialogUnits(parent);

        // Shared by all six radios. SWT notifies both the radio losing selection and the one
        // gaining it; uiUpdate reads all six, so either call gives the same result.
        SelectionListener sl = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                uiUpdate();
            }
        };

        // Radios are created in screen order 1, 5, 2, 3, 6, 4, and the one matching the
        // constructor's type is checked so the page opens with that kind chosen.
        radio1 = new Button(parent, SWT.RADIO);
        radio1.setText(Messages.getString("PatternPage.option1.label")); //$NON-NLS-1$
        radio1.addSelectionListener(sl);
        if (type == PatternType.Begin) {
            radio1.setSelection(true);
        }
        radio5 = new Button(parent, SWT.RADIO);
        radio5.setText(Messages.getString("PatternPage.option5.label")); //$NON-NLS-1$
        radio5.addSelectionListener(sl);
        if (type == PatternType.EOF) {
            radio5.setSelection(true);
        }
        radio2 = new Button(parent, SWT.RADIO);
        radio2.setText(Messages.getString("PatternPage.option2.label")); //$NON-NLS-1$
        radio2.addSelectionListener(sl);
        if (type == PatternType.End) {
            radio2.setSelection(true);
        }

        radio3 = new Button(parent, SWT.RADIO);
        radio3.setText(Messages.getString("PatternPage.option3.label")); //$NON-NLS-1$
        radio3.addSelectionListener(sl);
        if (type == PatternType.All) {
            radio3.setSelection(true);
        }

        radio6 = new Button(parent, SWT.RADIO);
        radio6.setText(Messages.getString("PatternPage.option6.label")); //$NON-NLS-1$
        radio6.addSelectionListener(sl);
        if (type == PatternType.Default) {
            radio6.setSelection(true);
        }

        radio4 = new Button(parent, SWT.RADIO);
        radio4.setText(Messages.getString("PatternPage.option4.label")); //$NON-NLS-1$
        radio4.addSelectionListener(sl);
        if (type == PatternType.Expression) {
            radio4.setSelection(true);
        }

        patternText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL);
        // Shows the constructor's expression before uiUpdate runs at the end of this method.
        if(exprText != null) {
            patternText.setText(exprText);
        }
        if (textFont != null) {
            patternText.setFont(textFont);
        }
        patternText.addFocusListener(new SavePatternHandler(this));
        GridData textData = new GridData(GridData.FILL, GridData.FILL, true, true);
        // Sizes the field to 60 characters wide and 10 lines high.
        textData.widthHint = convertWidthInCharsToPixels(60);
        textData.heightHint = convertHeightInCharsToPixels(10);
        patternText.setLayoutData(textData);


        errCheck = new Button(parent, SWT.PUSH);
        errCheck.setText(Messages.getString("PatternPage.errButton.label")); //$NON-NLS-1$
        errCheck.addSelectionListener(new CheckPatternHandler(this));
        GridData checkData = new GridData(GridData.END, GridData.CENTER, false, false);
        errCheck.setLayoutData(checkData);
        
        errorArea = new Label(parent, SWT.NONE);
        if (textFont != null) {
            errorArea.setFont(textFont);
        }
        GridData errorData = new GridData(GridData.FILL, GridData.FILL, false, false);
        errorData.widthHint = convertWidthInCharsToPixels(60); 
        errorData.heightHint = convertHeightInCharsToPixels(4);
        errorArea.setLayoutData(errorData);
        
        // Runs before setControl so the initial completeness and enabling match the starting type.
        uiUpdate();
        setControl(parent);
    }

    public int getType() {
        return type;
    }

    /**
     * Compiles exprText anew on each call, and an EvaluatorException is not caught here, unlike in
     * compile; every other kind returns null.
     */
    public Script getPattern() {
        if (type == PatternType.Expression) {
            return ctx.compileString(exprText, "<pattern>", 0, null);
        }
        return null;
    }
}
