package com.dravitix.jpipeapp.filters.pager;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

public class PagerViewPart extends ViewPart {
	/**
	 * Must equal the id the view is registered under. PagerProxy finds the view by this id.
	 */
	public static final String ID_VIEW = "com.dravitix.jpipeapp.filters.pager.PagerViewPart";
	private Text text;
	
	/**
	 * This is a callback that will allow us to create the viewer and initialize it.
	 */
	public void createPartControl(Composite parent) {
		
		// The style bits are distinct, so adding them gives the same value as or-ing them.
		text = new Text(parent, SWT.BORDER + SWT.V_SCROLL + SWT.H_SCROLL + SWT.READ_ONLY + SWT.MULTI);
		// If no "textFont" is stored, setFont receives null and the widget keeps the default font.
		text.setFont((Font)parent.getDisplay().getData("textFont"));
	}
	
	public void setFocus() {
		text.setFocus();
	}
	
	public Text getOutputWindow() {
		return text;
	}
	
}
