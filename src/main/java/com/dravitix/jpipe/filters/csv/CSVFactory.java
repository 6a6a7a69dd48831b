/*
 * Builds a new CSVProxy on each create call and sets this factory on it before returning it; ID is
 * a fixed identifier string for this filter kind.
 */
package com.dravitix.jpipe.filters.csv;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterProxy;

public class CSVFactory extends FilterFactory
{
  public static final String ID = "com.dravitix.jpipe.csvProcessor";  

  public FilterProxy create()
  {
    FilterProxy proxy = new CSVProxy();
    proxy.setFactory(this);
    return proxy;
  }
}
