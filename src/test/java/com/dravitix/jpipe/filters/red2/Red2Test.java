/*
 * Runs the second record editor, where each action pairs an optional script condition with a
 * statement, over two line records. It checks which statements run for each record and what they
 * print. The first action's pattern matches only the record starting with "a". The pattern-less
 * action prints the record number NR through out.print. The default statement covers the record
 * that no pattern matched.
 */
package com.dravitix.jpipe.filters.red2;

import static org.junit.Assert.assertEquals;

import com.dravitix.jpipe.PipelineRun;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class Red2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void patternActionsAndDefaultOverWholeRecords() throws Exception {
        // Two records, a,1 and b,2, read line by line with the separators discarded.
        File in = PipelineRun.write(tmp.getRoot(), "in.txt", "a,1\nb,2\n");
        // The pipeline's working directory is the temporary folder; the input file is given by its
        // full path.
        PipelineRun run = PipelineRun.run(PipelineRun.write(tmp.getRoot(), "p.pml", "<pipeline name=\"p\" working-dir=\"" + tmp.getRoot() + "\">"
            + "<filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config><separator type=\"line\" handling=\"discard\"/>"
            + "<file>" + in + "</file></config></filter>"
            + "<filter id=\"red\" class-id=\"com.dravitix.jpipe.red.recordEditor2\"><config>"
            + "<action><pattern>/^a/.test(input)</pattern><statement>print('match ' + input)</statement></action>"
            + "<action><statement>out.print('all ' + NR + ';')</statement></action>"
            + "<default-stmt><statement>print('other ' + input)</statement></default-stmt>"
            + "</config></filter></pipeline>"));
        // the pattern-less action runs for every record and leaves the default to the unmatched
        assertEquals("match a,1\nall 1;|all 2;other b,2\n|", run.output.toString());
    }
}
