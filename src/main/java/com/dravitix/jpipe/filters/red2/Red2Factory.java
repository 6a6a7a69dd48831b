/*
 * Makes Red2Proxy instances, each linked back to the factory that created it.
 */
package com.dravitix.jpipe.filters.red2;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterProxy;

public class Red2Factory extends FilterFactory {

	/**
	 * Identifier string for this filter kind.
	 */
	static public final String ID = "com.dravitix.jpipe.red.recordEditor2";
	
	/**
	 * @see com.dravitix.jpipe.filters.FilterFactory#create()
	 */
	public FilterProxy create() {
		FilterProxy proxy = new Red2Proxy();
		proxy.setFactory(this);
		return proxy;
	}

}
