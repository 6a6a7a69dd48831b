/*
 * Tests the record editor filter on line records from a file selector. The edit helper writes
 * r.txt (r1 to r5) and s.txt (s1, s2) and a pipeline that feeds both files to an editor with the
 * given default-output flag and command XML. selected runs a single output command with default
 * output off, so the run's output holds only the records its address picks, each followed by "|".
 * The tests cover each address type, first-match and global substitution, deletion under both
 * default-output settings, and the exception raised by a malformed pattern.
 */
package com.dravitix.jpipe.filters.red;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravitix.jpipe.PipelineRun;

import java.io.File;
import java.util.regex.PatternSyntaxException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RedTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs a record editor over the lines of two files, r1..r5 and s1..s2. */
    private PipelineRun edit(String defaultOutput, String commands) throws Exception {
        // Both files are rewritten on every call, so each run starts from the same seven records.
        File r = PipelineRun.write(tmp.getRoot(), "r.txt", "r1\nr2\nr3\nr4\nr5\n");
        File s = PipelineRun.write(tmp.getRoot(), "s.txt", "s1\ns2\n");
        return PipelineRun.run(PipelineRun.write(tmp.getRoot(), "p.pml", "<pipeline name=\"p\">"
            + "<filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config>"
            + "<separator type=\"line\" handling=\"discard\"/><file>" + r + "</file><file>" + s + "</file></config></filter>"
            + "<filter id=\"edit\" class-id=\"com.dravitix.jpipe.red.recordEditor\"><config>"
            + "<options default-output=\"" + defaultOutput + "\"/>" + commands + "</config></filter></pipeline>"));
    }

    /**
     * Fails on any reported error. Because default output is off, only the records the address
     * selected appear in the result.
     */
    private String selected(String address) throws Exception {
        PipelineRun run = edit("false", "<command type=\"output\">" + address + "</command>");
        assertTrue(run.errors.toString(), run.errors.isEmpty());
        return run.output.toString();
    }

    /**
     * Unlike the helper in PluginProxyTest, this one writes no flags attribute.
     */
    private static String regex(String re) {
        return "<address type=\"regex\"><regex>" + re + "</regex></address>";
    }

    @Test
    public void recordEditorInsertsAppendsDeletesAndSubstitutes() throws Exception {
        // The pipeline names in.txt by a relative path, which is resolved against the folder
        // passed to main.
        PipelineRun.write(tmp.getRoot(), "in.txt", "one 1\ntwo x 2\nstart 3\nfour 4\nend 5\nlast 7\n");
        PipelineRun.write(tmp.getRoot(), "p.pml", "<pipeline name=\"p\">"
            + "<filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config>"
            + "<separator type=\"line\" handling=\"discard\"/><file>in.txt</file></config></filter>"
            + "<filter id=\"edit\" class-id=\"com.dravitix.jpipe.red.recordEditor\"><config><options default-output=\"true\"/>"
            + "<command type=\"insert\"><address type=\"numeric\" record=\"1\"/><insert>HEAD:</insert></command>"
            + "<command type=\"append\">" + regex("x") + "<append>!</append></command>"
            + "<command type=\"delete\"><address type=\"range\">" + regex("^start") + regex("^end") + "</address></command>"
            + "<command type=\"substitute\"><address type=\"last\"/><subst><regex>(\\d+)</regex>"
            + "<replacement type=\"expression\">G[1] * 100 + 1</replacement></subst></command>"
            + "</config></filter></pipeline>");
        // result[1] holds the printed text. The line separators are discarded, so the records run
        // together.
        String[] result = PipelineRun.main(tmp.getRoot(), new String[] { "p.pml" });
        // Trace: record 1 gets "HEAD:". "two x 2" matches x and gets "!". The range from ^start to
        // ^end deletes start, four and end. The last record's 7 becomes 7 * 100 + 1 = 701.
        assertTrue(result[1], result[1].contains("HEAD:one 1two x 2!last 701"));
    }

    @Test
    public void eachAddressTypeSelectsItsRecordsPerFile() throws Exception {
        // Record numbers restart in each file, so record 2 picks both r2 and s2. The address type
        // "Numeric" is accepted despite its capital letter.
        assertEquals("r2|s2|", selected("<address type=\"Numeric\" record=\"2\"/>"));
        // [35] matches only r3 and r5; no record of s.txt contains 3 or 5.
        assertEquals("r3|r5|", selected(regex("[35]")));
        // Starting at 2 with step 2 gives records 2 and 4 of r.txt and record 2 of s.txt.
        assertEquals("r2|r4|s2|", selected("<address type=\"series\" start=\"2\" step=\"2\"/>"));
        // The range opens at record 2 and closes at the record matching 4, and both ends are
        // included.
        assertEquals("r2|r3|r4|s2|", selected("<address type=\"range\"><address type=\"numeric\" record=\"2\"/>" + regex("4") + "</address>"));
        // an end record number at or before the start closes the range at once; an open range ends with its file
        assertEquals("r3|", selected("<address type=\"range\">" + regex("r3") + "<address type=\"numeric\" record=\"1\"/></address>"));
        // No record of r.txt matches s2, so the range stays open through r5 and closes with that
        // file. s2 is not selected because the range never opened in s.txt.
        assertEquals("r4|r5|", selected("<address type=\"range\">" + regex("r4") + regex("s2") + "</address>"));
        // Each match selects itself and the step records after it: r2 takes r3, and s1 takes s2.
        assertEquals("r2|r3|s1|s2|", selected("<address type=\"window\" step=\"2\">" + regex("r2|s1") + "</address>"));
        assertEquals("r1|r2|r3|r4|r5|s1|s2|", selected("<address type=\"identity\"/>"));
        // last picks the final record of each file, not just the final record of the run.
        assertEquals("r5|s2|", selected("<address type=\"last\"/>"));
    }

    @Test
    public void substituteReplacesFirstOrAllAndUntouchedRecordsFollowDefaultOutput() throws Exception {
        String subst = "<command type=\"substitute\"><address type=\"identity\"/><subst><regex>[0-9]|s</regex>"
            + "<replacement global=\"%s\">#</replacement></subst></command>";
        // With global on, every digit and "s" is replaced, so s1 becomes "##".
        assertEquals("r#|r#|r#|r#|r#|##|##|", edit("false", String.format(subst, "true")).output.toString());
        String delete = "<command type=\"delete\"><address type=\"numeric\" record=\"1\"/></command>";
        // Default output prints every record that is not deleted; record 1 of each file, r1 and
        // s1, is dropped.
        assertEquals("r2|r3|r4|r5|s2|", edit("true", delete).output.toString());
        // With default output off and no output command, nothing at all is printed.
        assertEquals("", edit("false", delete).output.toString());
        // Without global, only the first match changes: the "s" in s1, giving "#1".
        assertEquals("r#|r#|r#|r#|r#|#1|#2|", edit("false", String.format(subst, "false")).output.toString());
        // a script's result goes in as it is, $ and backslash included
        assertEquals("r$1\\|s$1\\|", edit("false", "<command type=\"substitute\"><address type=\"numeric\" record=\"1\"/><subst>"
            + "<regex>\\d</regex><replacement type=\"expression\">'$' + G[0] + '\\\\'</replacement></subst></command>").output.toString());
    }

    @Test
    public void badRegexIsReported() throws Exception {
        // The malformed pattern surfaces from building or running the pipeline as an unwrapped
        // PatternSyntaxException that carries the pattern text.
        try {
            edit("true", "<command type=\"delete\">" + regex("(open") + "</command>");
            fail();
        } catch (PatternSyntaxException ex) {
            assertEquals("(open", ex.getPattern());
        }
    }
}
