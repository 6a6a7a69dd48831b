/*
 * Creates a new reader proxy on each call and sets this factory on it before returning it.
 */
package com.dravitix.jpipe.filters.email;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterProxy;

public class ReaderFactory extends FilterFactory {
	public static final String ID = "com.dravitix.jpipe.email";
	
	/* (non-Javadoc)
	 * @see com.dravitix.jpipe.filters.FilterFactory#create()
	 */
	public FilterProxy create() {
		FilterProxy proxy = new ReaderProxy();
		proxy.setFactory(this);
		return proxy;
	}
}
