/*
 * Provides a wizard page for editing a java.util.regex pattern, with a single-line text field, a
 * check button and checkboxes for case-insensitive, multiline and global options. One
 * CheckPatternHandler listens both for the field losing focus and for the button. It compiles the
 * text with flags taken from the checkboxes, stores the result in pattern, shows syntax errors in
 * a label and sets page completeness. getPattern recompiles from the current widgets, and
 * isGlobalMatch reports a checkbox that plays no part in compiling. A pattern passed to the
 * constructor seeds the text and checkboxes.
 */
package com.dravitix.jpipeapp.common;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A wizard page for editing Java regular expressions
 */
public class RegexPage extends WizardPage
{
	private static class CheckPatternHandler extends SelectionAdapter implements FocusListener
	{
		private final RegexPage page;
	
		private CheckPatternHandler(RegexPage page)
		{
			this.page = page;
		}
		
		private void check()
		{
			String pat = page.patternText.getText();
	
			// Empty text is ignored, leaving the previous pattern, error text and completeness as
			// they were.
			if (pat != null && pat.length() != 0)
			{
				try
				{
					// The flags mirror the two checkboxes; with both checked, CASE_INSENSITIVE (2)
					// | MULTILINE (8) gives 10. The global checkbox adds no flag.
					int flags = 0;
					
					// set compile flags
					if (page.ignoreCaseCheck.getSelection()) {
						flags |= Pattern.CASE_INSENSITIVE;
					}
		
					if (page.multilineCheck.getSelection()) {
						flags |= Pattern.MULTILINE;
					}
		
					// Only a successful compile replaces the stored pattern and marks the page
					// complete.
					page.pattern = Pattern.compile(pat, flags);
					page.errorArea.setText("");
					page.setPageComplete(true);
				}
				catch (PatternSyntaxException ex)
				{
					page.errorArea.setText(ex.getMessage());
					page.setPageComplete(false);
				}
			}
		}
		
		public void focusGained(FocusEvent event)
		{
		}
		
		public void focusLost(FocusEvent event)
		{
			check();
		}
		
		public void widgetSelected(SelectionEvent event)
		{
			check();
		}
	}

	private Pattern pattern;
	private Text patternText;
	private Label errorArea;
	private Button ignoreCaseCheck;
	private Button multilineCheck;
	private Button globalCheck;

	private String title;
	private String description;

	/**
	 * Construct a page to edit a regular expression
	 *
	 * @param title
	 * @param description
	 */
	public RegexPage(String title, String description)
	{
		super("rxpage");
		this.title = title;
		this.description = description;
		pattern = null;
	}

	/**
	 * Construct a page to edit a regular expression, prefilling the contents with a pattern
	 * 
	 * @param title
	 * @param description
	 * @param pattern
	 */
	public RegexPage(String title, String description, Pattern pattern)
	{
		super("rxpage");
		this.title = title;
		this.description = description;
		this.pattern = pattern;
	}
	
	/**
	 * The texts are stored for createControl and also applied at once, so this works both before
	 * and after the controls exist.
	 */
	public void setTitle(String title, String subtitle)
	{
		this.title = title;
		this.description = subtitle;

		setTitle(title);
		setDescription(description);
	}

	/**
	 * Return SWT Control components
	 */
	public void createControl(Composite parent)
	{
		setTitle(title);
		setDescription(description);

		// The grid has three columns. The label, text field and check button fill the first row,
		// and the options label, checkbox column and padding label l1 fill the second. Padding
		// label l11 then places errorArea under the text field.
		parent = new Composite(parent, SWT.NONE);
		GridLayout gl = new GridLayout(3, false);
		parent.setLayout(gl);

		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.getString("RegexPage.patternLabel"));
		GridData gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		label.setLayoutData(gd);

		CheckPatternHandler h = new CheckPatternHandler(this);

		// text to hold pattern
		patternText = new Text(parent, SWT.BORDER | SWT.SINGLE);
		patternText.addFocusListener(h);

		if (pattern != null) {
			patternText.setText(pattern.pattern());
		}

		GridData gd1 = new GridData();
		gd1.horizontalAlignment = SWT.FILL;
		gd1.grabExcessHorizontalSpace = true;
		patternText.setLayoutData(gd1);

		// button to check pattern
		Button checkButton = new Button(parent, SWT.PUSH);
		checkButton.setText(Messages.getString("RegexPage.checkButton.label"));
		checkButton.addSelectionListener(h);

		GridData gd2 = new GridData();
		gd2.horizontalAlignment = SWT.FILL;
		gd2.grabExcessHorizontalSpace = false;
		checkButton.setLayoutData(gd2);

		// label for options row
		Label l = new Label(parent, SWT.RIGHT);
		l.setText(Messages.getString("RegexPage.optionsLabel"));

		GridData gd3 = new GridData();
		gd3.horizontalAlignment = GridData.END;
		gd3.verticalAlignment = SWT.BEGINNING;
		l.setLayoutData(gd3);

		// flag check boxes, grouped in a RowLayout composite
		Composite c = new Composite(parent, SWT.NONE);

		GridData gd4 = new GridData(GridData.FILL_BOTH);
		c.setLayoutData(gd4);

		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.spacing = 5;
		rl.pack = false;
		c.setLayout(rl);

		int options = 0;
		if (pattern != null) {
			// Of the seed's flags, only CASE_INSENSITIVE and MULTILINE are shown; any other flag
			// is not carried into a recompiled pattern.
			options = pattern.flags();
		}

		// a checkbox for each appropriate compile flag
		ignoreCaseCheck = new Button(c, SWT.CHECK);
		ignoreCaseCheck.setText(Messages.getString("RegexPage.ignoreCase.label"));
		ignoreCaseCheck.setSelection((options & Pattern.CASE_INSENSITIVE) != 0);

		multilineCheck = new Button(c,SWT.CHECK);
		multilineCheck.setText(Messages.getString("RegexPage.multiline.label"));
		multilineCheck.setSelection((options & Pattern.MULTILINE) != 0);

		globalCheck = new Button(c,SWT.CHECK);
		// This box is not seeded from the pattern, so it always starts unchecked.
		globalCheck.setText(Messages.getString("RegexPage.global.label"));

		// pad my area
		Label l1 = new Label(parent, SWT.RIGHT);
		l1.setLayoutData(new GridData());

		Label l11 = new Label(parent, SWT.RIGHT);
		l11.setLayoutData(new GridData());

		errorArea = new Label(parent, SWT.NONE);
		// Three newlines reserve height for the multi-line PatternSyntaxException message that
		// check may set later.
		errorArea.setText("\n\n\n");

		// see if the shell has set the data key "textFont" for our text font
		Font textFont = (Font)parent.getDisplay().getData("textFont");

		if (textFont != null) {
			errorArea.setFont(textFont);
		}

		GridData gd5 = new GridData();
		gd5.horizontalAlignment = SWT.FILL;
		errorArea.setLayoutData(gd5);

		// The page starts complete only when a seed pattern was given.
		setPageComplete(pattern != null);
		setControl(parent);
	}
	
	/**
	 * Return result pattern
	 *
	 * @return Pattern
	 */
	public Pattern getPattern()
	{
		// The pattern is recompiled from the current widgets, so createControl must have run.
		// Unlike check, empty text compiles to an empty pattern. On a syntax error the last good
		// pattern or the seed, possibly null, is returned.
		String pat = patternText.getText();

		try
		{
			int flags = 0;

			// set compile flags
			if (ignoreCaseCheck.getSelection()) {
				flags |= Pattern.CASE_INSENSITIVE;
			}

			if (multilineCheck.getSelection()) {
				flags |= Pattern.MULTILINE;
			}

			pattern = Pattern.compile(pat, flags);
		}
		catch (PatternSyntaxException ex)
		{
			// ignore
		}

		return pattern;
	}

	public boolean isGlobalMatch()
	{
		return globalCheck.getSelection();
	}
}
