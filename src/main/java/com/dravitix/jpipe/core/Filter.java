/*
 * Contract for one pipeline stage, which PipelineEntry runs on its own thread between its source
 * and sink pipes.
 */
package com.dravitix.jpipe.core;

import com.dravitix.jpipe.filters.FilterConfig;

public interface Filter
{
    /**
     * RunnablePipe passes a null source to the first stage and a null sink to the end stage.
     */
    public void run(ExecutionContext context, Pipe source, Pipe sink) throws PipeException;

    public FilterConfig getConfig();
}
