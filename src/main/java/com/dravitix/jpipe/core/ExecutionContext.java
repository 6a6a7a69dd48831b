/*
 * Named variable store that RunnablePipe shares across every filter thread of one run. Each access
 * locks the map, so filters may read and write it at the same time. The short set, has, get and
 * remove methods are final aliases of the longer ones, so overriding setVariable and the other
 * long methods changes them too.
 */
package com.dravitix.jpipe.core;

import java.util.HashMap;

public class ExecutionContext {

    /**
     * Maps each variable name to its value; the map also serves as the lock object.
     */
    private HashMap variables;

    public ExecutionContext() {
        variables = new HashMap();
    }

    public boolean hasVariable(String name) {
        synchronized (variables) {
            return (variables.containsKey(name));
        }
    }

    public void setVariable(String name, Object value) {
        synchronized (variables) {
            variables.put(name, value);
        }
    }

    /**
     * Returns null both for an absent name and for a name set to null; hasVariable tells the two
     * apart.
     */
    public Object getVariable(String name) {
        synchronized (variables) {
            return (variables.get(name));
        }
    }

    /**
     * Returns the previous value, or null when the name was absent or was mapped to null.
     */
    public Object removeVariable(String name) {
        Object removed = null;
        synchronized (variables) {
            removed = variables.remove(name);
        }
        return (removed);
    }

    public final void set(String name, Object value) {
        setVariable(name, value);
    }

    public final boolean has(String name) {
        return (hasVariable(name));
    }

    public final Object get(String name) {
        return (getVariable(name));
    }

    public final Object remove(String name) {
        return (removeVariable(name));
    }

}
