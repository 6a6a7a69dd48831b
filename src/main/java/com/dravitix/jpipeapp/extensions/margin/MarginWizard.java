/*
 * One-page wizard that collects margin text for Margin. The private constructor lazily loads the
 * left and right page images into static fields shared by all instances. The two factories set the
 * window title, the image and a MarginPage labelled Left or Right. performFinish copies the page
 * text into a field so getText still works after the dialog has closed.
 */
package com.dravitix.jpipeapp.extensions.margin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;

public class MarginWizard extends Wizard {

	final static private String LMARGIN_ICON = "/icons/lmargin048.gif"; //$NON-NLS-1$

	final static private String RMARGIN_ICON = "/icons/rmargin048.gif"; //$NON-NLS-1$

	static private ImageDescriptor defaultLMarginImage;

	static private ImageDescriptor defaultRMarginImage;

	private String text;

	private MarginPage page;

	private MarginWizard() {
		if (defaultLMarginImage == null) {
			defaultLMarginImage = ImageDescriptor.createFromURL(this.getClass()
					.getResource(LMARGIN_ICON));
		}
		if (defaultRMarginImage == null) {
			defaultRMarginImage = ImageDescriptor.createFromURL(this.getClass()
					.getResource(RMARGIN_ICON));
		}
	}

	public static MarginWizard createLeftMarginWizard() {
		MarginWizard wizard = new MarginWizard();
		wizard.setWindowTitle(Messages.getString("MarginWizard.leftMarginTitle")); //$NON-NLS-1$
		wizard.setDefaultPageImageDescriptor(MarginWizard.defaultLMarginImage);
		wizard.addPage(wizard.page = new MarginPage("Left")); //$NON-NLS-1$
		return wizard;
	}

	public static MarginWizard createRightMarginWizard() {
		MarginWizard wizard = new MarginWizard();
		wizard.setWindowTitle(Messages.getString("MarginWizard.rightMarginTitle")); //$NON-NLS-1$
		wizard.setDefaultPageImageDescriptor(MarginWizard.defaultRMarginImage);
		wizard.addPage(wizard.page = new MarginPage("Right")); //$NON-NLS-1$
		return wizard;
	}

	@Override
	public boolean performFinish() {
		// Copied here because the page's text widget may be disposed once the wizard closes;
		// before finish, getText returns null.
		this.text = this.page.getText();
		return true;
	}

	public String getText() {
		return this.text;
	}
}
