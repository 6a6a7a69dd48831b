/*
 * The static initializer runs Startup once per JVM, before any test builds a pipeline. The
 * constructor registers this object as the state listener and installs a Collector as the default
 * terminator. It then starts the run and blocks on a one-shot latch that reportEnding opens, while
 * reportException gathers failures into errors. main builds a sh command so that shell commands
 * can run first and exec can then replace the shell with a fresh JVM that uses this test's class
 * path.
 */
package com.dravitix.jpipe;

import com.dravitix.jpipe.admin.Startup;
import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.pipeline.StateListener;
import com.dravitix.jpipe.xml.XLookup;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.w3c.dom.Element;

/**
 * Test helper: starts the engine once, runs a pipeline to its end with a terminator that
 * collects the data records, and runs Main as its own process.
 */
public class PipelineRun implements StateListener {
    /**
     * Taken from the jpipe.install system property, else target/install relative to the working
     * directory; its lib subdirectory also becomes the child process's java.library.path.
     */
    public static final String INSTALL = System.getProperty("jpipe.install", "target/install");

    static {
        try {
            Startup.initialize(new File(INSTALL).getAbsolutePath());
        } catch (Exception ex) {
            // A startup failure becomes unchecked, so loading this class fails and every test that
            // uses it errors.
            throw new RuntimeException(ex);
        }
    }

    public final StringBuffer output = new StringBuffer();
    public final List errors = new ArrayList();
    /**
     * Count of one: the first reportEnding releases the waiting constructor, and further countDown
     * calls have no effect.
     */
    private final CountDownLatch done = new CountDownLatch(1);

    /** Runs the pipeline and waits for its end; the records end up in output. */
    public PipelineRun(Pipeline pipeline) throws InterruptedException {
        // Listener and terminator are set before run, so the end signal and the records from the
        // first one onward reach this object.
        pipeline.addStateListener(this);
        pipeline.setDefaultTerminator(new Collector());
        pipeline.run();
        // await returns false after 60 seconds with no end, which turns a hung pipeline into a
        // test failure instead of a hang.
        if (!done.await(60, TimeUnit.SECONDS))
            throw new AssertionError("pipeline did not end");
    }

    public static PipelineRun run(File pipelineFile) throws Exception {
        Pipeline pipeline = new Pipeline(pipelineFile, "test");
        pipeline.load();
        return new PipelineRun(pipeline);
    }

    /** Writes text to name in dir and returns the file. */
    public static File write(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        // mkdirs lets names such as tree/a/one.txt create their subdirectories; the text is
        // written in the platform default charset.
        file.getParentFile().mkdirs();
        FileWriter out = new FileWriter(file);
        out.write(text);
        out.close();
        return file;
    }

    /** Runs Main in its own process in dir; returns exit code, then stdout + stderr. */
    public static String[] main(File dir, String[] args) throws Exception {
        return main(dir, "", args);
    }

    /** The same, with shell commands (a ulimit, say) run first in the process. */
    public static String[] main(File dir, String shell, String[] args) throws Exception {
        List cmd = new ArrayList();
        cmd.add("sh");
        cmd.add("-c");
        // With sh -c, the word after the script becomes $0 and the rest become $1 onward. The
        // script runs the given prefix, then exec "$@" replaces sh with java, so a limit such as
        // ulimit -f applies to the JVM. An empty prefix leaves only the exec.
        cmd.add(shell + " exec \"$@\"");
        cmd.add("sh");
        cmd.add(new File(System.getProperty("java.home"), "bin/java").getPath());
        // The child sees dir both as user.home and as its working directory.
        cmd.add("-Duser.home=" + dir.getAbsolutePath());
        cmd.add("-Djava.library.path=" + new File(INSTALL, "lib").getAbsolutePath());
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add("com.dravitix.jpipe.pipeline.Main");
        for (int i = 0; i < args.length; i++)
            cmd.add(args[i]);
        // stderr is merged into stdout, so one stream holds all the output. Reading that stream to
        // its end before waitFor keeps the child from blocking on a full pipe.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int len;
        while ((len = in.read(buf)) != -1)
            out.write(buf, 0, len);
        // Exit code as decimal text, then the output decoded with the platform default charset.
        return new String[] { Integer.toString(p.waitFor()), out.toString() };
    }

    public void reportStarting(Pipeline pipeline) {
    }

    public void reportEnding(Pipeline pipeline) {
        done.countDown();
    }

    public void reportException(Pipeline pipeline, Thread t, Filter f, Throwable ex) {
        // Failures are only collected here; each test checks the list after the constructor
        // returns.
        errors.add(ex);
    }

    /**
     * Acts as both the proxy and its own filter, with no configuration to load or save, and
     * declares itself a sink and not a source.
     */
    private class Collector extends FilterProxy implements Filter {
        public Filter getFilter() {
            return this;
        }

        /**
         * Reads until the channel closes or the thread is interrupted. It keeps only items of type
         * 1 and puts a | after each one, so two records print as "a\n|b\n|" and split on | into
         * "a\n" and "b\n".
         */
        public void run(ExecutionContext context, Pipe source, Pipe sink) {
            try {
                while (true) {
                    Item item = source.remove();
                    if (item.itemType() == 1)
                        output.append(item).append('|');
                }
            } catch (InterruptedException ex) {
            } catch (ChannelClosedException ex) {
            }
        }

        public void load(XLookup lookup) {
        }

        public void save(Element parent) {
        }

        public boolean isSource() {
            return false;
        }

        public boolean isSink() {
            return true;
        }
    }
}
