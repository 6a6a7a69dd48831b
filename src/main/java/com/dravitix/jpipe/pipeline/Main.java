/*
 * Runs one pipeline from the command line. The first argument names its XML file, which is loaded,
 * given a pager sink that prints data items to standard output, and then run. Startup is
 * initialized with the absolute path of the working directory before the pipeline is built.
 * Shutdown sits in a finally block, so it still runs when loading or running throws.
 */
package com.dravitix.jpipe.pipeline;

import com.dravitix.jpipe.admin.Shutdown;
import com.dravitix.jpipe.admin.Startup;
import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.ItemType;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.filters.FilterSaveException;
import com.dravitix.jpipe.xml.XLookup;

import java.io.File;
import java.io.PrintStream;

import org.w3c.dom.Element;

public class Main
{
    /**
     * Sink-only proxy around PagerFilter. It has no configuration, so loading and saving do
     * nothing.
     */
    private static class PagerProxy
        extends FilterProxy
    {
        private class PagerFilter
            implements Filter
        {
            private PrintStream out;

            public PagerFilter(PrintStream out)
            {
                this.out = out;
            }

            public FilterConfig getConfig()
            {
                return null;
            }

            /**
             * The loop has no normal exit. An InterruptedException or ChannelClosedException from
             * the source ends the filter quietly without rethrowing.
             */
            public void run(ExecutionContext ctx, Pipe source, Pipe sink)
            {
                int recordNo = 0;
                try
                {
                    while (true)
                    {
                        Item item = source.remove();
                        // only data items are printed
                        if (item.itemType() != ItemType.Data) continue;

                        // Prints the item's string form with no separator added between items.
                        out.print(item);
                        ++recordNo;
                    }
                }
                catch (InterruptedException ex)
                {
                }
                catch (ChannelClosedException ex)
                {
                }
            }
        }

        public PagerProxy(PrintStream out)
        {
            super.setFilter(new PagerFilter(out));
        }

        public Filter getFilter()
        {
            return filter;
        }

        public void load(XLookup xmlLookup) throws FilterInitException
        {
        }

        public void save(PrintStream out) throws FilterSaveException
        {
        }

        public void save(Element confElement) throws FilterSaveException
        {
        }

        /**
         * Reports the proxy as a sink and not a source, matching its use as the terminator.
         */
        public boolean isSource()
        {
            return false;
        }

        public boolean isSink()
        {
            return true;
        }
    }

    /**
     * Exits with status 1, so main never goes on after a usage error.
     */
    private static void die(String message)
    {
        System.err.println(message);
        System.exit(1);
    }

    public static void main(String[] args)
        throws Exception
    {
        // Arguments after the first are ignored.
        if (args.length == 0)
        {
            die("Usage: java com.dravitix.jpipe.pipeline.Main <pipe.xml>");
        }

        Startup.initialize(new File(".").getAbsolutePath());
        try
        {
            Pipeline pipeline = new Pipeline(new File(args[0]),
                "does not matter");
            pipeline.load();
            // The pager becomes the default terminator, so data items reaching it print to
            // standard output.
            pipeline.setDefaultTerminator(new PagerProxy(System.out));
            pipeline.run();
        }
        finally
        {
            Shutdown.shutdown();
        }
    }
}
