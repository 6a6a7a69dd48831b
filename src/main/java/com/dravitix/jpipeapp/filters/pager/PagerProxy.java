package com.dravitix.jpipeapp.filters.pager;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.xml.XLookup;

import java.io.File;
import java.io.PrintStream;

import org.eclipse.ui.PlatformUI;
import org.w3c.dom.Element;

public class PagerProxy extends FilterProxy {
	private File workingDir;
	
	/** used by the factory and by a saved pipeline's terminator; getFilter makes the filter */
	public PagerProxy() {
		
	}
	
	/**
	 * Needs the pager view already open in the active page. Must run on the UI thread, since
	 * getActiveWorkbenchWindow returns null elsewhere.
	 */
	public PagerProxy(File workingDir) {
		this.workingDir = workingDir;
		
		//find output window part
		PagerViewPart outputPart = (PagerViewPart)
				PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().findView(PagerViewPart.ID_VIEW);
		super.filter = new PagerFilter(outputPart.getOutputWindow(), workingDir);
	}
	
	/**
	 * A proxy made by the factory, or named as a saved pipeline's terminator, finds the pager view
	 * when it first runs, with its pipeline's working directory, as the project view's Run does.
	 */
	public Filter getFilter() throws FilterInitException {
		if (super.filter == null) {
			super.filter = new PagerProxy(pipeline.getWorkingDirectory()).filter;
		}
		return super.filter;
	}

	/**
	 * The pager has no settings, so loading and saving do nothing.
	 */
	public void load(XLookup xmlLookup) throws FilterInitException {
		
	}

	public void save(PrintStream out) throws FilterSaveException {
		
	}
	
	public void save(Element parent){
		
	}
	
	/**
	 * check if filter could be source
	 * @return always false
	 */
	public boolean isSource() {
		return false;
	}
	
	/**
	 * check if filter could be sink
	 * @return always true
	 */
	public boolean isSink() {
		return true;
	}
}
