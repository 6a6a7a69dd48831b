/*
 * Label provider for the pipeline tree. It labels pipelines by name, filter proxies by id and
 * anything else by toString. It takes icons for pipelines and proxies from their icon paths
 * through ImageLoader and gives other elements none.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipeapp.ImageLoader;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class PipelineLabelProvider extends LabelProvider {
	
	/**
	 * A private overload on the path string, separate from the getImage(Object) override below.
	 */
	private Image getImage(String ipath) {
		return ImageLoader.getImage(ipath);
	}
	
	public String getText(Object element) {
		String text = null;
		if(element instanceof Pipeline) {
			text = ((Pipeline) element).getName();
		}
		else {
			// Elements other than pipelines and proxies fall back to their toString text.
			if(element instanceof FilterProxy)
				text = ((FilterProxy) element).getId();
			else
				text = element.toString();
		}
		return text;
	}
	
	public Image getImage(Object element) {
		if(element instanceof Pipeline) {
			Pipeline pipeline = (Pipeline)element;
			return getImage(pipeline.getIcon());
		}
		else if(element instanceof FilterProxy) {
			FilterProxy proxy = (FilterProxy) element;
			return getImage(proxy.getIcon());
		}
		else
			 return null;
	}
	
}
