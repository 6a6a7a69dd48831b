package com.dravitix.jpipeapp.filters.pager;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterProxy;

/**
 * Creates pager proxies through the no-argument constructor, which leaves the working directory
 * unset; the proxy makes its filter when it first runs.
 */
public class PagerFactory extends FilterFactory {
	public FilterProxy create() {
		FilterProxy proxy = new PagerProxy();
		proxy.setFactory(this);
		return proxy;
	}
}
