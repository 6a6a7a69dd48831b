package com.dravitix.jpipe.filters.awk;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterProxy;

/**
  Factory interface for the Awk filter.
 */
public class AwkFactory
	extends FilterFactory
{
	/** Identifier for this factory. */
	public static final String ID = "com.dravitix.jpipe.awk.AwkFactory";

	/**
	  Create a new Awk filter proxy owned by this factory.

	  @return  The filter proxy
	 */
	public FilterProxy create()
	{
		// setFactory marks the new proxy dirty, and load later clears that.
		FilterProxy proxy = new AwkProxy();
		proxy.setFactory( this );
		return proxy;
	}
}
