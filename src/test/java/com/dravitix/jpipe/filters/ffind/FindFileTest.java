/*
 * Builds a small directory tree and runs the file finder with a depth limit, begin and end
 * statements and a script pattern, then checks which paths are printed between the begin and end
 * records.
 */
package com.dravitix.jpipe.filters.ffind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravitix.jpipe.PipelineRun;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FindFileTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void findsTxtFilesToTheDepthBetweenBeginAndEnd() throws Exception {
        PipelineRun.write(tmp.getRoot(), "tree/top.txt", "");
        PipelineRun.write(tmp.getRoot(), "tree/top.log", "");
        PipelineRun.write(tmp.getRoot(), "tree/a/one.txt", "");
        PipelineRun.write(tmp.getRoot(), "tree/a/b/two.txt", "");
        // With max-depth 2, top.txt and a/one.txt are found but a/b/two.txt is not, and top.log
        // fails matches('*.txt'). That leaves four records: begin, two paths, end. &amp;&amp; is
        // && escaped for XML.
        PipelineRun run = PipelineRun.run(PipelineRun.write(tmp.getRoot(), "p.pml", "<pipeline name=\"p\" working-dir=\"" + tmp.getRoot() + "\">"
            + "<filter id=\"find\" class-id=\"com.dravitix.jpipe.fileFinder\"><config><options max-depth=\"2\"/>"
            + "<begin-stmt>print('begin')</begin-stmt><end-stmt>print('end')</end-stmt>"
            + "<pattern>file.isFile() &amp;&amp; matches('*.txt')</pattern>"
            + "<start-dir dir=\"" + tmp.getRoot() + "/tree\"/></config></filter></pipeline>"));
        String out = run.output.toString();
        assertTrue(out, out.startsWith("begin\n|") && out.endsWith("|end\n|"));
        assertTrue(out, out.contains("/tree/top.txt|") && out.contains("/tree/a/one.txt|"));
        assertFalse(out, out.contains("two.txt") || out.contains("top.log"));
        assertEquals(4, out.split("\\|").length);
    }
}
