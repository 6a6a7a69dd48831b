/*
 * Creates RedProxy instances and links each one back to this factory; ID is the string identifier
 * this factory publishes.
 */
package com.dravitix.jpipe.filters.red;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterProxy;

public class RedFactory extends FilterFactory {
  public final static String ID = "com.dravitix.jpipe.red.recordEditor";

  public RedFactory() {
  }

  public FilterProxy create() {
    FilterProxy proxy = new RedProxy();
    proxy.setFactory(this);
    return proxy;
  }
}
