/*
 * Builds a pipeline whose composite filter holds a record editor and a CSV formatter, then saves
 * it, loads the saved file and saves that copy again. The test checks that both saves produce the
 * same text and that both pipelines produce the same records. The saved helper points a pipeline
 * at a named file in the temporary folder, saves it and reads the file back, so each call writes
 * only its own file. Between them, the editor's commands use all of the address types: numeric,
 * series, regex, range, window, last and identity.
 */
package com.dravitix.jpipe.filters.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravitix.jpipe.PipelineRun;
import com.dravitix.jpipe.pipeline.Pipeline;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginProxyTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Puts the pattern and its flags into a regex address element without escaping, so both must
     * already be valid XML attribute and element text.
     */
    private static String regex(String re, String flags) {
        return "<address type=\"regex\"><regex flags=\"" + flags + "\">" + re + "</regex></address>";
    }

    /**
     * The output file has to be set before save; the file is read back as bytes and decoded with
     * the platform's default charset.
     */
    private String saved(Pipeline p, String name) throws Exception {
        File file = new File(tmp.getRoot(), name);
        p.setOutputFile(file);
        p.save();
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void compositeRunsItsFiltersAndSavesThemWithEveryAddressType() throws Exception {
        // Six records, a,1 through f,6, each holding a letter and a number.
        File in = PipelineRun.write(tmp.getRoot(), "in.csv", "a,1\nb,2\nc,3\nd,4\ne,5\nf,6\n");
        Pipeline p = new Pipeline(PipelineRun.write(tmp.getRoot(), "p.pml", "<pipeline name=\"p\">"
            + "<filter id=\"read\" class-id=\"com.dravitix.jpipe.csvProcessor\"><config><charset>UTF-8</charset>"
            + "<separator separator-char=\",\"/><file>" + in + "</file></config></filter>"
            + "<filter id=\"both\" class-id=\"com.dravitix.jpipe.filters.plugin.PluginProxy\"><config>"
            + "<filter id=\"edit\" class-id=\"com.dravitix.jpipe.red.recordEditor\"><config><options default-output=\"true\"/>"
            + "<command type=\"insert\"><address type=\"numeric\" record=\"1\"/><insert>&lt;</insert></command>"
            + "<command type=\"delete\"><address type=\"series\" start=\"2\" step=\"3\"/></command>"
            + "<command type=\"append\">" + regex("C", "i") + "<append>&gt;</append></command>"
            + "<command type=\"substitute\"><address type=\"range\">" + regex("^d", "") + "<address type=\"numeric\" record=\"5\"/>"
            + "</address><subst><regex>[0-9]</regex><replacement global=\"true\">#</replacement></subst></command>"
            + "<command type=\"substitute\"><address type=\"window\" step=\"1\">" + regex("^c", "") + "</address>"
            + "<subst><regex>[a-z]</regex><replacement type=\"expression\">G[0].toUpperCase()</replacement></subst></command>"
            + "<command type=\"output\"><address type=\"last\"/></command>"
            + "<command type=\"append\"><address type=\"identity\"/><append>.</append></command>"
            + "</config></filter>"
            + "<filter id=\"fmt\" class-id=\"com.dravitix.jpipe.csvoutput.CSVOutputFactory2\"><config>"
            + "<separator separator-char=\";\"/><quote-all enabled=\"false\"/></config></filter>"
            + "</config></filter></pipeline>"));
        String saved = saved(p, "copy.pml");
        Pipeline copy = new Pipeline(new File(tmp.getRoot(), "copy.pml"));
        // The reloaded copy must save to exactly the same text, which shows that every address
        // element in the composite survives a save and load.
        assertEquals(saved, saved(copy, "copy2.pml"));
        // The CSV reader's charset setting is also kept in the nested configuration when the
        // pipeline is saved.
        assertTrue(saved, saved.contains("<charset>UTF-8</charset>"));

        // The series starting at 2 with step 3 deletes b and e. Record 1 gets "<" inserted. c
        // matches "C" case-insensitively, so it gets ">" appended and its first letter uppercased.
        // The range from ^d covers d, whose digit becomes "#". f appears once. Every record ends
        // with "." and the formatter's line break, and the run puts "|" after each record.
        String output = "<a1.\n|C3>.\n|d#.\n|f6.\n|";
        assertEquals(output, new PipelineRun(p).output.toString());
        assertEquals(output, new PipelineRun(copy).output.toString());
    }
}
