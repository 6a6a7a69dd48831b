/*
 * Produces field splitter proxies. Each call returns a new proxy with a default configuration,
 * linked back to this factory.
 */
package com.dravitix.jpipe.filters.fsplit;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterProxy;

public class FieldSplitterFactory extends FilterFactory {

	public static final String ID =	"com.dravitix.jpipe.fieldSplitter";

	public FieldSplitterFactory() {
	}

	public FilterProxy create() {
		FilterProxy proxy = new FieldSplitterProxy();
		proxy.setFactory(this);
		return proxy;
	}
}
