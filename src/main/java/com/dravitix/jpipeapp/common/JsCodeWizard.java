package com.dravitix.jpipeapp.common;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;
import org.mozilla.javascript.Script;

/**
 * A wizard for editing JavaScript source
 */
public class JsCodeWizard extends Wizard
{
	private static final String ICON_PATH = "/icons/action048.gif";
	/**
	 * Shared by all wizards and created on the first construction.
	 */
	private static ImageDescriptor defaultImage;

	private Script script;
	private JsCodePage patternPage;

	private String title;
	private String subtitle;
	private String ident;

	/**
	 * Create a new wizard for editing JavaScript source
	 *
	 * @param title 	Title of wizard
	 * @param subtitle 	Description of wizard
	 * @param ident 	source name used when compiling
	 */
	public JsCodeWizard(String title, String subtitle, String ident)
	{
		this.title = title;
		this.subtitle = subtitle;
		this.ident = ident;

		if (defaultImage == null) {
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
		}

		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("JsCodeWizard.title"));
	}

	/**
	 * Create a new wizard for editing JavaScript source
	 *
	 * @param title 	Title of wizard
	 * @param subtitle 	Description of wizard
	 * @param ident 	source name used when compiling
	 * @param script
	 */
	public JsCodeWizard(String title, String subtitle, String ident, Script script)
	{
		this.title = title;
		this.subtitle = subtitle;
		this.ident = ident;
		this.script = script;

		if (defaultImage == null)
		{
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(
					ICON_PATH));
		}

		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("JsCodeWizard.title"));
	}

	/**
	 * Add the JavaScript edit page
	 */
	public void addPages()
	{
		patternPage = new JsCodePage(title, subtitle, ident, script);
		addPage(patternPage);
	}

	/**
	 * Event handler for finish button
	 *
	 * @return true - always
	 */
	public boolean performFinish()
	{
		// Replaces the constructor script with a fresh compile of the page text. The page is never
		// made optional here, so a Script is always compiled.
		script = patternPage.getAction();
		return true;
	}

	/**
	 * Return result of wizard action Script
	 *
	 * @return Script
	 */
	public final Script getScript()
	{
		// Before finish this is the constructor script, or null for the three-argument
		// constructor.
		return script;
	}

}
