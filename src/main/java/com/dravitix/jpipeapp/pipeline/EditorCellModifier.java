/*
 * Cell modifier for a two-column filter table whose properties are the names in columnNames. Both
 * columns report as modifiable, and any other property throws. getValue returns a FilterProxy's
 * enabled flag as a Boolean, or its id as the name.
 */
package com.dravitix.jpipeapp.pipeline;

import com.dravitix.jpipe.filters.FilterProxy;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.swt.widgets.Item;

public class EditorCellModifier implements ICellModifier {

	public static final String COL_ENABLED = "Enabled";
	public static final String COL_NAME = "Name";

	public static final String[] columnNames = { COL_ENABLED, COL_NAME };

	public boolean canModify(Object element, String property) {
		if (property.equals(COL_ENABLED) || property.equals(COL_NAME))
			return true;
		else
			throw new RuntimeException("Unknown property: " + property);
	}

	public Object getValue(Object element, String property) {

		FilterProxy proxy = (FilterProxy) element;

		if (property.equals(COL_ENABLED))
			return new Boolean(proxy.isEnabled());
		else if (property.equals(COL_NAME))
			return proxy.getId();
		else
			throw new RuntimeException("Unknown property: " + property);
	}

	public void modify(Object element, String property, Object value) {

		// The viewer passes the table Item here rather than the element, so the data held by the
		// Item is taken out first.
		if (element instanceof Item)
			element = ((Item) element).getData();

		FilterProxy proxy = (FilterProxy) element;
	}

}
