/*
 * Wizard page where the user picks how an awk config splits input into fields: no splitting, a
 * regular expression, or fixed positions. The choice is kept in the int `type`, which the
 * constructor seeds from the config's splitter and a shared handler on the three radio buttons
 * updates. Navigation follows that value: Regex and Positional lead to the AwkWizard's regex or
 * positional page and take their completeness from it, while None ends the wizard here. The
 * previous page is always the wizard's main page.
 */
package com.dravitix.jpipeapp.awk;

import com.dravitix.jpipe.filters.awk.AwkConfig;
import com.dravitix.jpipe.filters.awk.Splitter;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

public class FieldSeparatorPage extends WizardPage {
	private static final String
		ID_PAGE = "fSepPage";
	
	private Button radio1, radio2, radio3;
	private Splitter splitter;
	/**
	 * Holds one of the Splitter.Type constants and drives navigation, independent of whether the
	 * controls exist yet.
	 */
	private int type;
	
	private static class SeparatorHandler extends SelectionAdapter {
		private final FieldSeparatorPage page;
		
		private SeparatorHandler(FieldSeparatorPage page) {
			this.page = page;
		}
		
		/**
		 * Reads which radio is now selected rather than the event source, so the result is the
		 * same whichever button raised the event. The updateButtons call makes the wizard ask
		 * canFlipToNextPage and isPageComplete again with the new type.
		 */
		public void widgetSelected(SelectionEvent event) {
			if (page.radio1.getSelection())
				page.type = Splitter.Type.None;
				else if (page.radio2.getSelection())
					page.type = Splitter.Type.Regex;
					else if (page.radio3.getSelection())
						page.type = Splitter.Type.Positional;
			page.getWizard().getContainer().updateButtons();
		}
	}
	
	/**
	 * None returns null, so the wizard offers no further page after this one.
	 */
	public IWizardPage getNextPage() {
		IWizardPage value = null;
		if (type == Splitter.Type.None)
			value = null;
		 else if (type == Splitter.Type.Regex)
			 value = ((AwkWizard)getWizard()).getRegexPage();
		 	else if (type == Splitter.Type.Positional)
		 			value = ((AwkWizard)getWizard()).getPositionalPage();
		return value;
	}
	
	public IWizardPage getPreviousPage() {
		return ((AwkWizard)getWizard()).getMainPage();
	}
	
	/**
	 * With None this page is complete by itself; for the other two types, completeness is taken
	 * from the sub-page that gathers the splitter details.
	 */
	public boolean isPageComplete() {
		boolean value = false;
		if (type == Splitter.Type.None)
			value = true;
		 else if (type == Splitter.Type.Regex)
			 value = ((AwkWizard)getWizard()).getRegexPage().isPageComplete();
		 	else if (type == Splitter.Type.Positional)
		 			value = ((AwkWizard)getWizard()).getPositionalPage().isPageComplete();
		return value;
	}
	
	/**
	 * Next is enabled only for Regex and Positional, which have a follow-up page.
	 */
	public boolean canFlipToNextPage() {
		boolean value = false;
		if (type == Splitter.Type.None)
			value = false;
		 else if (type == Splitter.Type.Regex)
			 value = true;
		 	else if (type == Splitter.Type.Positional)
		 			value = true;
		return value;
	}
	
	public FieldSeparatorPage(AwkConfig config) {
		super(ID_PAGE);
		splitter = (config == null) ? null : config.getSplitter();
		// The type is taken from the splitter before any control exists, so navigation is right
		// even if no radio is ever clicked. A null config or null splitter gives type None.
		type = (splitter == null) ? Splitter.Type.None : splitter.getType();
	}
	
	private void createSeparatorOpts(Composite parent) {
		Composite sepOptions = new Composite(parent, SWT.NONE);
		sepOptions.setLayout(new RowLayout(SWT.VERTICAL));
		
		SeparatorHandler h = new SeparatorHandler(this);
		
		radio1 = new Button(sepOptions, SWT.RADIO);
		radio1.setText(Messages.getString("FieldSeparatorPage.radio1.label")); //$NON-NLS-1$
		radio1.addSelectionListener(h);
		
		radio2 = new Button(sepOptions, SWT.RADIO);
		radio2.setText(Messages.getString("FieldSeparatorPage.radio2.label")); //$NON-NLS-1$
		radio2.addSelectionListener(h);
		
		radio3 = new Button(sepOptions, SWT.RADIO);
		radio3.setText(Messages.getString("FieldSeparatorPage.radio3.label")); //$NON-NLS-1$
		radio3.addSelectionListener(h);
		
		// A missing splitter preselects the first radio, matching the None type set in the
		// constructor.
		if (splitter == null)
			radio1.setSelection(true);
		 else {
		 	// A type outside None, Regex and Positional selects no radio, while type keeps that
		 	// value. The page then has no next page and is not complete.
		 	switch (splitter.getType()) {
		 		case Splitter.Type.None:
		 			radio1.setSelection(true);
		 			break;
		 		case Splitter.Type.Regex:
		 			radio2.setSelection(true);
		 			break;
		 		case Splitter.Type.Positional:
		 			radio3.setSelection(true);
		 			break;
		 	}
		}
	}
		
	public void createControl(Composite parent) {
		setTitle(Messages.getString("FieldSeparatorPage.title")); //$NON-NLS-1$
		setDescription(Messages.getString("FieldSeparatorPage.description")); //$NON-NLS-1$
		
		Composite g = new Composite(parent, SWT.NONE);
		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.fill = true;
		g.setLayout(rl);
	
		createSeparatorOpts(g);
		
		setControl(g);
	}
	
	/**
	 * Reads the radios directly, so createControl must have run first. If no radio is selected,
	 * the result is None.
	 */
	public int getSplitterType() {
		if (radio2.getSelection())
			return Splitter.Type.Regex;
		 else if (radio3.getSelection())
		 		return Splitter.Type.Positional;
		return Splitter.Type.None;
	}

}
