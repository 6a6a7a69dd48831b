/*
 * Wraps ConsoleFilter as a sink-only pipeline stage. The first call to getFilter creates a message
 * console named after the pipeline, registers it with the console manager and wraps it in a
 * ConsoleFilter. Later calls return that same filter. getConsole returns null until getFilter has
 * run, and load and save do nothing, so no settings persist.
 */
package com.dravitix.jpipeapp.filters.console;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.xml.XLookup;

import java.io.PrintStream;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.MessageConsole;
import org.w3c.dom.Element;

public class ConsoleProxy extends FilterProxy {
    private MessageConsole console;

    public ConsoleProxy() {
        super();
    }

    public Filter getFilter() {
        if (super.filter == null) {
            // pipeline must be set before the first call, because its name becomes the console
            // title.
            console = new MessageConsole(pipeline.getName(), null);
            ConsolePlugin.getDefault().getConsoleManager().addConsoles(
                    new IConsole[] { console });
            super.filter = new ConsoleFilter(console);
        }

        return super.filter;
    }

    public MessageConsole getConsole() {
        return console;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.dravitix.jpipe.filters.FilterProxy#load(com.dravitix.jpipe.xml.XLookup)
     */
    public void load(XLookup xmlLookup) {
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.dravitix.jpipe.filters.FilterProxy#save(org.w3c.dom.Element)
     */
    public void save(Element parent) {
    }

    public void save(PrintStream ps) {
    }

    /**
     * Together with isSink, this marks the stage as a pure sink: it consumes input and produces
     * none.
     */
    public boolean isSource() {
        return false;
    }

    public boolean isSink() {
        return true;
    }

}
