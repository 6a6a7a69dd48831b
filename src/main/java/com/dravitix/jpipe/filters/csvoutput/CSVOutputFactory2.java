/*
 * Builds a new CSVOutputProxy2 on each create call and sets this factory on it; ID is a fixed
 * identifier string for this output kind.
 */
package com.dravitix.jpipe.filters.csvoutput;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterProxy;

public class CSVOutputFactory2 extends FilterFactory
{
  public static final String ID = "com.dravitix.jpipe.csvoutput.CSVOutputFactory2";  

  public FilterProxy create()
  {
    FilterProxy proxy = new CSVOutputProxy2();
    proxy.setFactory(this);
    return proxy;
  }
}
