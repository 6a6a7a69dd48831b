package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipeapp.ImageLoader;

import org.eclipse.jface.action.Action;

/**
 * Wizard action for a pipeline.
 * 
 * 
 */
public class WizardAction extends Action {

	public static final String ICON_WIZ = "/icons/wizard016.gif";

	private Pipeline pipeline;

	/**
	 * Creates the action for this pipeline.
	 * 
	 * @param pipeline
	 *            the pipeline this action works on
	 */
	public WizardAction(Pipeline pipeline) {
		// Only a label, an icon and the pipeline are set; run() keeps the inherited Action
		// behaviour.
		super("Wizard", ImageLoader.getDescriptor(ICON_WIZ));
		this.pipeline = pipeline;
	}

}
