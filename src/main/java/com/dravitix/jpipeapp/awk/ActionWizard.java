package com.dravitix.jpipeapp.awk;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IWorkbench;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Script;

/**
 * A simple wizard for entering the action
 * part of the awk statement. 
 */
public class ActionWizard extends Wizard {

	private static final String ICON_PATH = "/icons/action048.gif";
	/**
	 * Shared by all instances and loaded once, on the first construction.
	 */
	private static ImageDescriptor defaultImage;	
	
	private Context ctx;
	private Script pattern;
	private Script action;
	private int patternType;
	private PatternPage patternPage;
	private ActionPage actionPage;
	private IWorkbench workbench;
	
	/**
	 * Build a pattern/action pair from scratch
	 * @param ctx The compiler context
	 */
	public ActionWizard(Context ctx) {
		this.ctx = ctx;
		// Type 0 marks a new pair; addPages treats any other value as editing an existing one.
		this.patternType = 0;
		if(defaultImage == null) {
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
		}
		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("ActionWizard.title"));
	}	
	
	/**
	 * Update an existing pattern/action pair 
	 * @param ctx The compiler context
	 * @param type The pattern type
	 * @param pattern The pattern
	 * @param action The action
	 */
	public ActionWizard(Context ctx, int type, Script pattern, Script action) {
		this.ctx = ctx;
		this.patternType = type;
		this.pattern = pattern;
		this.action = action;
		
		if(defaultImage == null) {
			defaultImage = ImageDescriptor.createFromURL(getClass().getResource(ICON_PATH));
		}
		setDefaultPageImageDescriptor(defaultImage);
		setWindowTitle(Messages.getString("ActionWizard.title"));
	}
		
	public void init(IWorkbench workbench, IStructuredSelection  selection) {
		this.workbench = workbench;
	}

	public void addPages() {
		// A nonzero type prefills both pages from the existing pattern and action.
		if(patternType != 0) {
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
	 * Overwrites the stored type, pattern and action with the page results; the getters reflect
	 * the edit only after this runs.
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
