package com.dravitix.jpipe.core;

public abstract class Logger
{
    /**
     * Static, so it switches tracing for every caller at once.
     */
    private static boolean trace = false;

    /**
     * Turn on filter class tracing
     **/
    public static void enableTracing(boolean enable)
    {
        trace = enable;
    }

    /**
     * Whether filter class tracing is turned on
     **/
    public static boolean isTracingEnabled()
    {
        return(trace);
    }

    /**
     * Turn on filter class tracing using system property jpipe.logger.trace
     **/
    public static void setTracing()
    {
        // Boolean.getBoolean is true only when the property is "true", ignoring case. In every
        // other case this turns tracing off.
        trace = Boolean.getBoolean("jpipe.logger.trace");
    }

    /**
     * Print message to System.err
     **/
    public static void print(String message)
    {
        System.err.println(message);

        if (trace) {
            // A new Throwable records the current call stack, which lets the trace show who called
            // print.
            Throwable t = new Throwable();
            StackTraceElement[] elems = t.getStackTrace();
            // start with 1 as we want to skip Logger.print() call
            for (int i=1; i<elems.length; i++) {
                StackTraceElement el = elems[i];
                System.err.println(new StringBuffer().append("  ")
                        .append(el.getClassName())
                        .append(".")
                        .append(el.getMethodName())
                        .append("(")
                        .append(el.getFileName())
                        .append(":")
                        .append(el.getLineNumber())
                        .append(")").toString());
            }
            // A blank line keeps this trace apart from the next message.
            System.err.println();
        }
    }

}
