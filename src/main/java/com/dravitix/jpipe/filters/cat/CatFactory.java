/*
 * Creates cat filter proxies, giving each new proxy a link back to this factory.
 */
package com.dravitix.jpipe.filters.cat;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterProxy;

public class CatFactory extends FilterFactory
{
	public static final String ID = "com.dravitix.jpipe.file.selector";
	
	public CatFactory ()
	{
		super();
	}
	
	public FilterProxy create ()
	{	
		FilterProxy proxy = new CatProxy();
		proxy.setFactory (this);
		return proxy;
	}
}
