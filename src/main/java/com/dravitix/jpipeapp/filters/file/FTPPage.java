/*
 * Wizard page whose control is an empty composite titled with its own page id. It reports no next
 * page, so it ends the wizard's path, and its Back target is the URL-type page of the owning
 * URLWizard.
 */
package com.dravitix.jpipeapp.filters.file;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class FTPPage extends WizardPage {
	private static final String ID_PAGE = "ftpPage";
	
	public FTPPage()
	{
		super(ID_PAGE);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#getNextPage()
	 */
	public IWizardPage getNextPage() {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.wizard.IWizardPage#getPreviousPage()
	 */
	public IWizardPage getPreviousPage() {
		// The cast requires this page to belong to a URLWizard; added to any other wizard, it
		// throws ClassCastException.
		return ((URLWizard) getWizard()).getURLTypePage();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		setTitle(ID_PAGE);
		
		Composite c = new Composite(parent, SWT.NONE);
		setControl(c);
	}

}
