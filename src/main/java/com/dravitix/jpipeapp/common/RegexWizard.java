package com.dravitix.jpipeapp.common;

import java.util.regex.Pattern;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard for editing a Java regular expression
 */
public class RegexWizard extends Wizard
{
	private static final String ICON_PATH = "/icons/regex048.gif";
	/**
	 * Shared by all wizards and created on the first construction.
	 */
	private static ImageDescriptor defaultImage;

	private Pattern pattern;
	private RegexPage page1;

	private String title;
	private String subtitle;

	/**
	 * Stays false until performFinish runs.
	 */
	private boolean globalMatch;

	/**
	 * Create a Wizard to edit a regular expression
	 * 
	 * @param pattern	Pattern to be edited
	 */
	public RegexWizard(Pattern pattern)
	{
		this.pattern = pattern;

		if (defaultImage == null) {
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
		}

		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("RegexWizard.title"));
	}

	/**
	 * May be called before addPages; the stored strings are used when the page is created, and
	 * after that they are also forwarded to it.
	 */
	public void setTitle(String title, String subtitle)
	{
		this.title = title;
		this.subtitle = subtitle;

		if (page1 != null) {
			page1.setTitle(title, subtitle);
		}
	}

	/**
	 * Add a regular expression edit page
	 */
	public void addPages()
	{
		page1 = new RegexPage(title, subtitle, pattern);
		addPage(page1);
	}

	/**
	 * Store finished pattern
	 */
	public boolean performFinish()
	{
		// Invalid text leaves the last valid pattern in place.
		pattern = page1.getPattern();
		globalMatch = page1.isGlobalMatch();
		return true;
	}

	/**
	 * Return completed pattern
	 * 
	 * @return Pattern
	 */
	public Pattern getPattern()
	{
		return pattern;
	}

	public boolean isGlobalMatch()
	{
		return globalMatch;
	}
}
