/*
 * A toolbar action labelled Stop with its own icon; running it calls interrupt on the pipeline it
 * was built with.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipeapp.ImageLoader;

import org.eclipse.jface.action.Action;

/**
 * Stops a pipeline from execution.
 * 
 * 
 */
public class StopAction extends Action {
	
	public static final String ICON_STOP = "/icons/stop016.gif";
	
	private Pipeline pipeline;

	public StopAction(Pipeline pipeline) {
		super("Stop", ImageLoader.getDescriptor(ICON_STOP));
		this.pipeline = pipeline;
	}

	public void run() {
		pipeline.interrupt();
	}

}
