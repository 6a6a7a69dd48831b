package com.dravitix.jpipe.pipeline;

import com.dravitix.jpipe.core.Filter;

/**
 * Follows the runs of a pipeline. The calls come from the pipeline's own threads.
 */
public interface StateListener
{
    public void reportStarting(Pipeline pipeline);

    public void reportEnding(Pipeline pipeline);

    public void reportException(Pipeline pipeline, Thread t, Filter f, Throwable ex);
}
