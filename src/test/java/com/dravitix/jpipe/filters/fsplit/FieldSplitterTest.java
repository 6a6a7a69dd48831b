/*
 * Feeds two files through a line reader and a whitespace regex splitter into the CSV file writer,
 * with quote-all off, and checks the written file.
 */
package com.dravitix.jpipe.filters.fsplit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravitix.jpipe.PipelineRun;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FieldSplitterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void splitFieldsFeedTheCSVWriterAndEndOfFileIsNoRecord() throws Exception {
        File a = PipelineRun.write(tmp.getRoot(), "a.txt", "a b  c\n");
        File b = PipelineRun.write(tmp.getRoot(), "b.txt", "say \"hi\" there\n");
        File out = new File(tmp.getRoot(), "out.csv");
        // This pipeline sets no working-dir, so every path in it is absolute.
        PipelineRun run = PipelineRun.run(PipelineRun.write(tmp.getRoot(), "p.pml", "<pipeline name=\"p\">"
            + "<filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config>"
            + "<separator type=\"line\" handling=\"discard\"/><file>" + a + "</file><file>" + b + "</file></config></filter>"
            + "<filter id=\"split\" class-id=\"com.dravitix.jpipe.fieldSplitter\"><config>"
            + "<separator type=\"regex\" handling=\"discard\"><regex>\\s+</regex></separator></config></filter>"
            + "<filter id=\"write\" class-id=\"com.dravitix.jpipe.csvoutput.CSVOutputFactory\"><config>"
            + "<output>" + out + "</output><separator separator-char=\",\"/><quote-all enabled=\"false\"/></config></filter>"
            + "</pipeline>"));
        assertTrue(run.errors.toString(), run.errors.isEmpty());
        // \s+ turns the double space in "a b  c" into one separator. The field "hi" contains
        // quotes, so it is written quoted with doubled quotes. Only two lines come out, so the end
        // of the first file adds no empty record.
        assertEquals("a,b,c\nsay,\"\"\"hi\"\"\",there\n", new String(Files.readAllBytes(out.toPath())));
    }
}
