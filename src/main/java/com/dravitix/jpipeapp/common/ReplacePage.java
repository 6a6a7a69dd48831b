package com.dravitix.jpipeapp.common;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.EvaluatorException;
import org.mozilla.javascript.Script;

/**
 * A wizard page for the replacement of a regular expression: plain text, or a script that sets
 * the variable replacement
 */
public class ReplacePage extends WizardPage
{
	/**
	 * Rechecks the page when the text or the kind of replacement changes.
	 */
	private class UpdateHandler extends SelectionAdapter implements ModifyListener
	{
		public void modifyText(ModifyEvent event)
		{
			setPageComplete(compile() != null || isTextReplacement());
		}

		public void widgetSelected(SelectionEvent event)
		{
			modifyText(null);
		}
	}

	private Button textRadio;
	private Text replacementText;

	private String title;
	private String subtitle;
	private String ident;

	/**
	 * Create a page to edit a replacement
	 *
	 * @param title
	 * @param subtitle
	 * @param ident		source name used when compiling the script
	 */
	public ReplacePage(String title, String subtitle, String ident)
	{
		super("replacePage");
		this.title = title;
		this.subtitle = subtitle;
		this.ident = ident;
	}

	/**
	 * Compiles the script with the context the shell keeps under "jscontext"; null if it does not
	 * compile, and the page shows why.
	 */
	private Script compile()
	{
		setErrorMessage(null);
		if (isTextReplacement()) {
			return null;
		}
		Context ctx = (Context)getControl().getDisplay().getData("jscontext");
		try
		{
			return ctx.compileString(getReplacementText(), ident, 1, null);
		}
		catch (EvaluatorException ex)
		{
			setErrorMessage(Messages.format("ReplacePage.compile.errorMessage", new Object[] { ex.getMessage() }));
			return null;
		}
	}

	public void createControl(Composite parent)
	{
		setTitle(title);
		setDescription(subtitle);

		parent = new Composite(parent, SWT.NONE);
		parent.setLayout(new GridLayout(1, false));
		setControl(parent);

		UpdateHandler h = new UpdateHandler();
		textRadio = new Button(parent, SWT.RADIO);
		textRadio.setText(Messages.getString("ReplacePage.textRadio.label"));
		textRadio.setSelection(true);
		textRadio.addSelectionListener(h);

		Button exprRadio = new Button(parent, SWT.RADIO);
		exprRadio.setText(Messages.getString("ReplacePage.exprRadio.label"));
		exprRadio.addSelectionListener(h);

		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.getString("ReplacePage.replacementLabel"));

		replacementText = new Text(parent, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
		replacementText.addModifyListener(h);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.widthHint = convertWidthInCharsToPixels(60);
		gd.heightHint = convertHeightInCharsToPixels(5);
		replacementText.setLayoutData(gd);
	}

	public boolean isTextReplacement()
	{
		return textRadio.getSelection();
	}

	public String getReplacementText()
	{
		return replacementText.getText();
	}

	/**
	 * The compiled script, in script mode
	 *
	 * @return Script
	 */
	public Script getReplacementExpr()
	{
		return compile();
	}
}
