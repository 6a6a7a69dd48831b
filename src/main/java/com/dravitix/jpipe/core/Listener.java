/*
 * Callbacks that RunnablePipe makes when a filter thread fails and after all its threads finish.
 */
package com.dravitix.jpipe.core;

public interface Listener {

    public void reportException(Thread t, Filter f, Throwable ex);

    public void reportCompletion();
}
