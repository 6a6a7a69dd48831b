/*
 * Sends a pipeline's output to an Eclipse message console. The constructor opens one output stream
 * on the given console. run shows the console view, then loops taking items from the source pipe
 * and printing the string form of each data item until the pipe is interrupted or closed. The sink
 * pipe is not used.
 */
package com.dravitix.jpipeapp.filters.console;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.ItemType;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;

import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;

public class ConsoleFilter implements Filter {
    private MessageConsole console;
    private MessageConsoleStream stream;

    public ConsoleFilter(MessageConsole console) {
        this.console = console;
        // One stream is created per filter instance, so every run of this filter writes through
        // the same stream.
        this.stream = console.newMessageStream();
    }

    public FilterConfig getConfig() {
        return null;
    }

    public void run(ExecutionContext ctx, Pipe source, Pipe sink) {
        // Enable the console view
        ConsolePlugin.getDefault().getConsoleManager()
                .showConsoleView(console);

        // Write the data in the pipe to the console
        try {
            // The loop has no exit condition of its own: it ends only through the two exceptions
            // caught below, which are the normal way a run finishes.
            while (true) {
                Item item = source.remove();
                // Only data items are printed; all other items are read and dropped.
                if (item.itemType() != ItemType.Data) {
                    continue;
                }
                // print adds no separator, so consecutive items run together unless their toString
                // output supplies one.
                stream.print(item.toString());
            }
        } catch (InterruptedException ex) {
            // Expected
        } catch (ChannelClosedException ex) {
            // Expected
        }
    }
}
