/*
 * Tree content provider for a pipeline: a Pipeline expands to its filter proxies, and each proxy
 * is a leaf whose parent is its pipeline. Any other element has no children and no parent.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.pipeline.Pipeline;

import java.util.Iterator;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Provides tree elements contained inside a pipeline.  
 */
public class PipelineContentProvider implements ITreeContentProvider {
	
	public Object[] getChildren(Object parent) {
		if(parent instanceof Pipeline) {
			Pipeline p = (Pipeline) parent;
			int count = p.getProxyCount();
			// The array is sized from getProxyCount and filled from getProxies, so the two must
			// agree.
			Object[] children = new Object[count];
			int i = 0;
			for(Iterator it = p.getProxies().iterator(); it.hasNext(); i++)
				children[i] = it.next();
			return children;
		}
		else {
			return new Object[0];
		}
	}
	
	public Object[] getElements(Object parent) {
		// The viewer's input is treated like any parent, so a pipeline input shows its proxies at
		// the top level.
		return getChildren(parent);
	}
	
	public Object getParent(Object element) {
		if(element instanceof FilterProxy)
			return ((FilterProxy) element).getPipeline();
		return null;
	}
	
	public boolean hasChildren(Object element) {
		if(element instanceof Pipeline)
			return ((Pipeline) element).getProxyCount() > 0;
		// Proxies and all other elements are leaves.
		return false;
	}
	
	public void dispose() {
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
	
}
