package com.dravitix.jpipeapp.common;

import com.dravitix.jpipeapp.extensions.field.FieldWizard;

/**
 * Wizard for a regular expression and its replacement: a RegexPage, then a ReplacePage. The field
 * wizard already collects both, so this is that wizard without its field page.
 */
public class ReplaceWizard extends FieldWizard
{
	public ReplaceWizard(String windowTitle, String iconPath)
	{
		super(windowTitle, iconPath);
	}
}
