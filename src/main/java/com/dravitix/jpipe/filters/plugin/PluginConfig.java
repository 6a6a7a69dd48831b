/*
 * Stores the proxies of a composite filter in the order they are added. size and length both
 * return that count, and getProxy reads one by position.
 */
package com.dravitix.jpipe.filters.plugin;

import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterProxy;

import java.util.ArrayList;
import java.util.Iterator;

public class PluginConfig extends FilterConfig {

    private ArrayList proxies;

    public PluginConfig() {
        proxies = new ArrayList();
    }

    public void add(FilterProxy proxy) {
        proxies.add(proxy);
    }

    public int size() {
        return proxies.size();
    }

    public int length() {
        return proxies.size();
    }

    public Iterator iterator() {
        return proxies.iterator();
    }

    /**
     * An index outside 0 to size()-1 throws IndexOutOfBoundsException.
     */
    public FilterProxy getProxy(int index) {
        return (FilterProxy) proxies.get(index);
    }
}
