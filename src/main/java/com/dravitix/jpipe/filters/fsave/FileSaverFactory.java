/*
 * Creates FileSaverProxy instances, each linked back to the factory that made it; ID is the string
 * key for this factory.
 */
package com.dravitix.jpipe.filters.fsave;

import com.dravitix.jpipe.filters.FilterFactory;
import com.dravitix.jpipe.filters.FilterProxy;

public class FileSaverFactory extends FilterFactory {

    public final static String ID = "com.dravitix.jpipe.fsave.FileSaverFactory";

    public FileSaverFactory() {}

    public FilterProxy create() {
        FilterProxy proxy = new FileSaverProxy();
        proxy.setFactory(this);
        return proxy;
    }
}
