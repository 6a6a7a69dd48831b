/*
 * A SellDialog whose body hook adds nothing to the given parent composite.
 */
package com.dravitix.jpipeapp.common;

import org.eclipse.swt.widgets.Composite;

public class QuitDialog extends SellDialog
{
	private static final String ICON_PATH = "/icons/stop.gif";
	private static final String BUY_URL = "http://www.shop.example/home/buy.html";

	protected void body(Composite parent)
	{
	}
}
