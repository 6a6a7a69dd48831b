/*
 * Thread that runs one Filter inside the RunnablePipe's thread group, using the pipe's shared
 * ExecutionContext. After the filter's run returns, it closes both its pipes so neighbouring
 * threads blocked on them get ChannelClosedException. It then wakes the RunnablePipe waiting on
 * its own monitor so that it recounts live threads. If run throws, these steps are skipped and the
 * thread group's uncaughtException handles the failure.
 */
package com.dravitix.jpipe.core;

import java.util.logging.Level;

public class PipelineEntry extends Thread
{
    private static java.util.logging.Logger logger =
        java.util.logging.Logger.getLogger("com.dravitix.jpipe.core");

    private Pipe source;
    private Pipe sink;
    private Filter filter;
    private ExecutionContext context;
    private RunnablePipe parent;

    public PipelineEntry(RunnablePipe parent,
            Pipe source, Filter filter, Pipe sink)
    {
        // Passing parent as the ThreadGroup makes this thread count in RunnablePipe's activeCount
        // and routes its uncaught exceptions to RunnablePipe.uncaughtException.
        super((ThreadGroup) parent, "pipeEntry");
        this.parent = parent;

        this.source = source;
        this.filter = filter;
        this.sink = sink;
    }

    public PipelineEntry(RunnablePipe parent,
            Pipe source, Filter filter)
    {
        super((ThreadGroup) parent, "pipeEntry");
        this.parent = parent;

        this.source = source;
        this.filter = filter;
        this.sink = null;
    }

    public PipelineEntry(RunnablePipe parent,
            Filter filter, Pipe sink)
    {
        super((ThreadGroup) parent, "pipeEntry");
        this.parent = parent;

        this.source = null;
        this.filter = filter;
        this.sink = sink;
    }

    public Filter getFilter()
    {
        return(filter);
    }

    /**
     * run hands the filter whatever context is set when the thread starts, or null if none was
     * set.
     */
    public void setContext(ExecutionContext context)
    {
        this.context = context;
    }

    public void closeSource()
    {
        if (source != null) {
            source.closeChannel();
        }
    }

    public void closeSink()
    {
        if (sink != null) {
            sink.closeChannel();
        }
    }

    public void closeChannels() throws InterruptedException
    {
        // Closing both ends wakes the upstream producer and the downstream consumer if they are
        // blocked in Pipe.
        closeSource();
        closeSink();
    }

    public void run()
    {

        filter.run(context, source, sink);

        if (logger.isLoggable(Level.FINEST)) {
            logger.finest(new StringBuffer().append("Filter ").append(filter)
                    .append(" terminated").toString());
        }

        try {
            closeChannels();
        } catch (InterruptedException ex) {
            // ignore
        }

        // RunnablePipe.run waits on its own monitor, so this wakeup lets it recheck activeCount.
        synchronized (parent) {
            parent.notifyAll();
        }
    }
}
