/*
 * Runs a two-page wizard, pattern first and then action, and keeps the pages' results for the
 * caller. A non-zero pattern type has addPages prefill both pages with the given pattern and
 * action; zero builds empty pages. performFinish copies the type, the pattern and the compiled
 * action out of the pages, so the getters return them after the wizard closes.
 */
package com.dravitix.jpipeapp.filters.red2;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;

public class ActionWizard extends Wizard {
	private static final String ICON_PATH = "/icons/action048.gif";
	/**
	 * Loaded once and shared by every instance of the wizard.
	 */
	private static ImageDescriptor defaultImage;

	private Context ctx;
	private IWorkbench workbench;

	private Script pattern;
	private Script action;
	private int patternType;

	private PatternPage patternPage;
	private ActionPage actionPage;

	public ActionWizard(Context ctx) {
		this.ctx = ctx;
		// Zero marks a new entry, so addPages creates pages without prefill.
		this.patternType = 0;

		if (defaultImage == null) {
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
		}
		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("ActionWizard.title"));
	}

	public ActionWizard(Context ctx, int type, Script pattern, Script action) {
		this.ctx = ctx;
		this.patternType = type;
		this.pattern = pattern;
		this.action = action;

		if (defaultImage == null) {
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
		}
		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("ActionWizard.title"));
	}

	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.workbench = workbench;
	}

	public void addPages() {
		if (patternType != 0) {
			patternPage = new PatternPage(ctx, patternType, pattern);
			actionPage = new ActionPage(ctx, action);
		} else {
			patternPage = new PatternPage(ctx);
			actionPage = new ActionPage(ctx);
		}
		addPage(patternPage);
		addPage(actionPage);
	}

	/**
	 * Returns true in every case; the results are read only here, so until finish the getters
	 * return the constructor's values.
	 */
	public boolean performFinish() {
		patternType = patternPage.getType();
		pattern = patternPage.getPattern();
		action = actionPage.getAction();
		return true;
	}

	public final Script getPattern() {
		return pattern;
	}

	public final int getPatternType() {
		return patternType;
	}

	public final Script getAction() {
		return action;
	}
}
