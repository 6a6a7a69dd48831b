/*
 * Records flow from a file selector through the record editor into the file saver. The first test
 * checks in-place saving into the files the records came from, with ~ backups. The second checks
 * that a backup switched off is written back as off when the pipeline definition is saved.
 */
package com.dravitix.jpipe.filters.fsave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravitix.jpipe.PipelineRun;
import com.dravitix.jpipe.pipeline.Pipeline;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileSaverTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()));
    }

    @Test
    public void inPlaceSaveRewritesEachFileAtItsEndAndKeepsABackup() throws Exception {
        // As the expected texts show, the editor inserts "first " at record 1 of each file, so
        // record numbers restart per file; the empty output element makes the saver write each
        // file in place.
        File a = PipelineRun.write(tmp.getRoot(), "a.txt", "apple\nbanana\n");
        File b = PipelineRun.write(tmp.getRoot(), "b.txt", "cherry\n");
        PipelineRun run = PipelineRun.run(PipelineRun.write(tmp.getRoot(), "p.pml",
            "<pipeline name=\"p\" working-dir=\"" + tmp.getRoot() + "\">"
            + "<filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config>"
            + "<file>" + a + "</file><file>" + b + "</file></config></filter>"
            + "<filter id=\"edit\" class-id=\"com.dravitix.jpipe.red.recordEditor\"><config><options default-output=\"true\"/>"
            + "<command type=\"insert\"><address type=\"numeric\" record=\"1\"/><insert>first </insert></command></config></filter>"
            + "<filter id=\"save\" class-id=\"com.dravitix.jpipe.fsave.FileSaverFactory\"><config><output/></config></filter>"
            + "</pipeline>"));
        assertTrue(run.errors.toString(), run.errors.isEmpty());
        assertEquals("first apple\nbanana\n", read(a));
        assertEquals("first cherry\n", read(b));
        // Each backup takes the original name plus ~ and holds the text from before the run.
        assertEquals("apple\nbanana\n", read(new File(tmp.getRoot(), "a.txt~")));
        assertEquals("cherry\n", read(new File(tmp.getRoot(), "b.txt~")));
    }

    @Test
    public void backupSwitchedOffStaysOffWhenThePipelineIsSaved() throws Exception {
        // The same output and suffix elements configure both the saver and the CSV writer, so both
        // must write backup="false" back.
        String output = "<output backup=\"false\">" + new File(tmp.getRoot(), "out.txt") + "</output><suffix>.bak</suffix>";
        Pipeline p = new Pipeline(PipelineRun.write(tmp.getRoot(), "p.pml", "<pipeline name=\"p\" working-dir=\"" + tmp.getRoot() + "\">"
            + "<filter id=\"save\" class-id=\"com.dravitix.jpipe.fsave.FileSaverFactory\"><config>" + output + "</config></filter>"
            + "<filter id=\"csv\" class-id=\"com.dravitix.jpipe.csvoutput.CSVOutputFactory\"><config>" + output
            + "<separator separator-char=\",\"/></config></filter></pipeline>"));
        File copy = new File(tmp.getRoot(), "copy.pml");
        // The pipeline is never run; save writes the loaded definition to the output file set
        // here.
        p.setOutputFile(copy);
        p.save();
        String saved = read(copy);
        assertTrue(saved, saved.contains("backup=\"false\"") && saved.contains("<suffix>.bak</suffix>"));
        assertFalse(saved, saved.contains("backup=\"true\""));
    }
}
