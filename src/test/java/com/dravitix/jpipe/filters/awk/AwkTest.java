/*
 * Runs the awk filter behind a file selector that reads the given files line by line, and compares
 * what the scripts print with the records PipelineRun collects. The cases cover regex and
 * positional splitting, BEGIN, END and per-file end-of-file statements with the NR and NNR
 * counters, and how syntax and runtime script errors surface.
 */
package com.dravitix.jpipe.filters.awk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravitix.jpipe.PipelineRun;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.EvaluatorException;

public class AwkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs the awk config on the files' lines (newlines dropped). */
    private PipelineRun awk(String config, String files) throws Exception {
        // Writes p.pml into the temporary folder with working-dir set to it; config and files are
        // pasted in as raw XML, so < and & in scripts must already be escaped.
        return PipelineRun.run(PipelineRun.write(tmp.getRoot(), "p.pml", "<pipeline name=\"p\" working-dir=\"" + tmp.getRoot() + "\">"
            + "<filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config><separator type=\"line\" handling=\"discard\"/>"
            + files + "</config></filter>"
            + "<filter id=\"awk\" class-id=\"com.dravitix.jpipe.awk.AwkFactory\"><config>" + config + "</config></filter></pipeline>"));
    }

    private String file(String name, String text) throws Exception {
        return "<file>" + PipelineRun.write(tmp.getRoot(), name, text) + "</file>";
    }

    @Test
    public void regexSplitterPatternBeginAndEnd() throws Exception {
        // Splitting "ann,34" on commas gives input[1] "ann" and input[2] "34". Only 34 and 19 pass
        // the >= 18 pattern, and by END, NNR has counted all 3 lines. Each print ends its record
        // with a newline.
        PipelineRun run = awk("<splitter type=\"regex\"><regex-splitter><regex>,</regex></regex-splitter></splitter>"
            + "<action type=\"BEGIN\"><statement>print('ages')</statement></action>"
            + "<action><pattern>input[2] &gt;= 18</pattern><statement>print(input[2])</statement></action>"
            + "<action type=\"END\"><statement>print(NNR + ' read')</statement></action>",
            file("in.txt", "ann,34\nbob,12\ncid,19\n"));
        assertTrue(run.errors.isEmpty());
        assertEquals("ages\n|34\n|19\n|3 read\n|", run.output.toString());
    }

    @Test
    public void positionalSplitterFieldsAllReachPrintFields() throws Exception {
        // The column definitions cut "abcdefg" into "ab", "cd" and "efg", the last one stopping at
        // the line's end. The expected output has all three fields upper-cased, so the loop bound
        // i < NF must reach input[3]. The OFS set in BEGIN joins the fields with "-".
        PipelineRun run = awk("<splitter type=\"positional\"><positional-splitter>"
            + "<column-defn begin-pos=\"0\" length=\"2\"/><column-defn begin-pos=\"2\" end-pos=\"4\"/><column-defn begin-pos=\"4\" length=\"9\"/>"
            + "</positional-splitter></splitter>"
            + "<action type=\"BEGIN\"><statement>OFS = '-'</statement></action>"
            + "<action><statement>for (var i = 1; i &lt; NF; i++) input[i] = input[i].toUpperCase(); printFields()</statement></action>",
            file("in.txt", "abcdefg\n"));
        assertEquals("AB-CD-EFG\n|", run.output.toString());
    }

    @Test
    public void eofStatementRunsPerFileWithNrRestarting() throws Exception {
        // a.txt has 2 lines and b.txt has 1, so NR restarts per file (2, then 1) while NNR keeps
        // counting across files (2, then 3).
        PipelineRun run = awk("<eof-stmt><statement>print('eof after ' + NR + ' of ' + NNR)</statement></eof-stmt>",
            file("a.txt", "1\n2\n") + file("b.txt", "3\n"));
        assertEquals("eof after 2 of 2\n|eof after 1 of 3\n|", run.output.toString());
    }

    @Test
    public void scriptErrorsAreReported() throws Exception {
        // A syntax error is thrown out of the run as Rhino's EvaluatorException instead of being
        // reported.
        try {
            awk("<action><statement>print(input[0]</statement></action>", file("in.txt", "x\n"));
            fail("syntax error swallowed");
        } catch (EvaluatorException ex) {
        }
        // A misspelled function fails only at run time and reaches reportException exactly once,
        // its message naming the function.
        PipelineRun run = awk("<action><statement>prnt(input[0])</statement></action>", file("in.txt", "x\n"));
        assertEquals(1, run.errors.size());
        assertTrue(run.errors.get(0).toString(), run.errors.get(0).toString().contains("prnt"));
    }
}
