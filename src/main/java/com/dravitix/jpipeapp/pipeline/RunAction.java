package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipeapp.ImageLoader;
import com.dravitix.jpipeapp.filters.console.ConsoleProxy;

import org.eclipse.jface.action.Action;

/**
 * Runs a pipeline.
 * 
 * 
 */
public class RunAction extends Action {

	public static final String ICON_RUN = "/icons/run016.gif";

	private Pipeline pipeline;

	/**
	 * Creates the action for this pipeline.
	 * 
	 * @param pipeline
	 *            the pipeline to run with this action
	 */
	public RunAction(Pipeline pipeline) {
		super("Run", ImageLoader.getDescriptor(ICON_RUN));
		this.pipeline = pipeline;
	}

	/**
	 * A pipeline without a source is refused with an unchecked exception. One without its own
	 * terminator gets a console proxy as the default end.
	 */
	public void run() {
		if (!pipeline.hasSource())
			throw new RuntimeException(Messages.format("noSource", new Object[] { pipeline.getName() }));
		if (!pipeline.isTerminated())
			pipeline.setDefaultTerminator(new ConsoleProxy());
		pipeline.run();
	}

}
