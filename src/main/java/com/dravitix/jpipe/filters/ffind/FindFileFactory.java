/*
 * Creates proxies for the file finder and registers itself as each proxy's factory; the proxy
 * builds the actual FindFile filter later.
 */
package com.dravitix.jpipe.filters.ffind;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterProxy;

/**
 * A factory for file finder filters.
 * 
 * 
 */
public class FindFileFactory extends FilterFactory {
	
	public static final String ID = "com.dravitix.jpipe.fileFinder";
	
	public FindFileFactory() {
	}
	
	/**
	 *
	 * @return filter proxy
	 */
	public FilterProxy create() {
		final FilterProxy proxy = new FindFileProxy();
		proxy.setFactory(this);
		return proxy;
	}
}
