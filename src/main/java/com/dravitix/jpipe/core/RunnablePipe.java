/*
 * Builds and runs a linear pipeline of filters as threads in one ThreadGroup. run wires each
 * filter in order to a fresh Pipe, adds the end filter reading the last pipe, and starts every
 * thread. It then waits on its own monitor until activeCount reaches zero, woken by each
 * PipelineEntry as it ends. Uncaught exceptions from stage threads reach uncaughtException, which
 * reports them, logs them and interrupts the group.
 */
package com.dravitix.jpipe.core;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;

public class RunnablePipe extends ThreadGroup implements Runnable
{
    private static java.util.logging.Logger logger =
            java.util.logging.Logger.getLogger("com.dravitix.jpipe.core");

    private String name;
    private Filter endFilter;
    /**
     * Filters in pipeline order with the start filter first; the end filter is kept apart because
     * it gets no sink.
     */
    private ArrayList entries = new ArrayList();

    private ExecutionContext context;
    private Listener listener;

    public RunnablePipe(String name, Filter startFilter, Filter endFilter)
    {
        super(name);
        this.name = name;
        entries.add(startFilter);
        this.endFilter = endFilter;
    }

    public void addFilter(Filter filter)
    {
        entries.add(filter);
    }

    public void addFilters(Filter[] filters)
    {
        for (int i = 0; i < filters.length; i++) {
            entries.add(filters[i]);
        }
    }

    public void registerListener(Listener listener)
    {
        this.listener = listener;
    }

    public void unregisterListener()
    {
        this.listener = null;
    }

    /**
     * Called for threads of this group that die from an uncaught exception; threads started by run
     * are PipelineEntry instances, which the cast relies on.
     */
    public void uncaughtException(Thread t, Throwable ex)
    {

        if (listener != null) {
            PipelineEntry entry = (PipelineEntry) t;
            Filter f = entry.getFilter();
            listener.reportException(t, f, ex);
        }

        logger.log(Level.WARNING,
                new StringBuffer().append("RunnablePipe.uncaughtException(): ")
                .append(name).append(": uncaught exception: ").append(ex).toString(),
                ex);

        // Interrupts every thread in the group, so filters blocked in Pipe.add or Pipe.remove get
        // InterruptedException.
        interrupt();
    }

    public void run()
    {
        ArrayList entriesList = new ArrayList();

        Pipe source = null;
        Pipe sink = null;

        // A new context on each run, so variables do not carry over between runs.
        context = new ExecutionContext();

        Iterator it = entries.iterator();
        Filter f = null;
        PipelineEntry entry = null;

        // Each pass makes the previous sink the next source: with filters A and B, A reads null
        // and writes p1, B reads p1 and writes p2, and the end filter reads p2.
        while (it.hasNext()) {
            source = sink;
            sink = new Pipe();
            f = (Filter) it.next();
            entry = new PipelineEntry(this, source, f, sink);
            entry.setContext(context);
            entriesList.add(entry);
        }

        // OK, we still don't have the end filter but we now have the
        // last sink. In a nice symmetric world we'd be finished by now,
        // but this is sadly a non-symmetric world and we must handle the
        // ends of a pipe specially.
        entry = new PipelineEntry(this, sink, endFilter);
        entry.setContext(context);
        entriesList.add(entry);

        // Now we know enough information to start all the filters in the
        // pipe; however we'll sit around and wait for them all to complete
        // just to be polite

        synchronized (this) {
            // Threads start while this monitor is held, so no PipelineEntry can notify before the
            // wait below releases it; a stage that ends early blocks in its synchronized block
            // until then.
            Iterator it1 = entriesList.iterator();
            PipelineEntry pe = null;
            while (it1.hasNext()) {
                pe = (PipelineEntry) it1.next();
                pe.start();
            }

            int count;
            boolean finestLoggable = logger.isLoggable(Level.FINEST);
            // activeCount is only an estimate of live threads, so it is rechecked after every
            // wakeup.
            while ((count = activeCount()) > 0) {
                if (finestLoggable) {
                    logger.finest(new StringBuffer().append("RunnablePipe.run(): ")
                            .append(this).append(": have ").append(count)
                            .append(" active threads.").toString());
                }
                try {
                    if (finestLoggable) {
                        logger.finest("RunnablePipe.run(): going into wait() now");
                    }
                    wait();
                    if (finestLoggable) {
                        logger.finest("RunnablePipe.run(): woke up normally from wait()");
                    }
                } catch (InterruptedException ex) {
                    // An interrupt only restarts the check; the loop exits only when no thread is
                    // active.
                    if (finestLoggable) {
                        logger.finest("RunnablePipe.run(): interrupted from wait()");
                    }
                }
            }

            // Reached once the count hits zero, whether stages ended normally or failed.
            if (listener != null) {
                listener.reportCompletion();
            }

            if (finestLoggable) {
                logger.finest(new StringBuffer().append("RunnablePipe.run(): ")
                        .append(this).append(": have ").append(activeCount())
                        .append(" active threads.").toString());
            }



        }


    }



}
