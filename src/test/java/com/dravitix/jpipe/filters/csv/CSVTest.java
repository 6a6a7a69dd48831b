/*
 * Checks the CSV reader with two writers: the formatter, whose rows become collected records or
 * Main's printed output, and the file writer. The cases cover quoted separators, doubled quotes
 * and embedded newlines, a field limit, blank lines and CR or CRLF line ends, a write failure
 * under a file-size limit, the byte values AutoBuffer returns, and the refused strip-leading
 * option.
 */
package com.dravitix.jpipe.filters.csv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravitix.jpipe.PipelineRun;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.channels.Channels;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CSVTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Two rows: "a", "b, c" and say "hi" first, then "two\nlines", "x" and an empty last field, so
     * quoting has to cover a comma, doubled quotes and a newline inside a field.
     */
    private static final String TEXT = "a,\"b, c\",\"say \"\"hi\"\"\"\n\"two\nlines\",x,\n";

    private File pipeline(String read, String filters) throws Exception {
        return PipelineRun.write(tmp.getRoot(), "p.pml", "<pipeline name=\"p\" working-dir=\"" + tmp.getRoot() + "\">"
            + "<filter id=\"read\" class-id=\"com.dravitix.jpipe.csvProcessor\"><config>" + read + "</config></filter>"
            + filters + "</pipeline>");
    }

    private static String formatter(char separator) {
        return "<filter id=\"fmt\" class-id=\"com.dravitix.jpipe.csvoutput.CSVOutputFactory2\"><config>"
            + "<separator separator-char=\"" + separator + "\"/><quote-all enabled=\"false\"/></config></filter>";
    }

    @Test
    public void csvIsReadAndWrittenBackByBothWriters() throws Exception {
        PipelineRun.write(tmp.getRoot(), "in.csv", TEXT);
        // Run through Main in the temporary folder, the formatter's records show up in the process
        // output, and the relative in.csv is found there.
        pipeline("<separator separator-char=\",\"/><file>in.csv</file>", formatter(','));
        String[] result = PipelineRun.main(tmp.getRoot(), new String[] { "p.pml" });
        assertTrue(result[1], result[1].contains(TEXT));

        File out = new File(tmp.getRoot(), "out.csv");
        // With quote-all, the file writer quotes every field, the empty last one as "".
        PipelineRun run = PipelineRun.run(pipeline("<separator separator-char=\",\"/><file>" + tmp.getRoot() + "/in.csv</file>",
            "<filter id=\"write\" class-id=\"com.dravitix.jpipe.csvoutput.CSVOutputFactory\"><config>"
            + "<output>" + out + "</output><separator separator-char=\",\"/><quote-all enabled=\"true\"/></config></filter>"));
        assertTrue(run.errors.toString(), run.errors.isEmpty());
        assertEquals("\"a\",\"b, c\",\"say \"\"hi\"\"\"\n\"two\nlines\",\"x\",\"\"\n", new String(Files.readAllBytes(out.toPath())));
    }

    @Test
    public void fieldLimitBlankLinesAndLineEnds() throws Exception {
        File in = PipelineRun.write(tmp.getRoot(), "in.csv", "a;b;c\r\n\r\nd;\"e\"\"\"\r");
        // maxfields=2 keeps "b;c" as one field. strip-newline true drops the blank CRLF line,
        // while false keeps it as an empty record. The last line ends with a lone CR and still
        // yields its row. The %s is filled with true or false.
        String read = "<separator separator-char=\";\" maxfields=\"2\" strip-newline=\"%s\"/><url>" + in.toURI() + "</url>";
        assertEquals("a/b;c\n|d/\"e\"\"\"\n|", PipelineRun.run(pipeline(String.format(read, "true"), formatter('/'))).output.toString());
        assertEquals("a/b;c\n|\n|d/\"e\"\"\"\n|", PipelineRun.run(pipeline(String.format(read, "false"), formatter('/'))).output.toString());
    }

    @Test
    public void aWriteFailureOfTheCSVWriterIsReported() throws Exception {
        StringBuffer rows = new StringBuffer();
        // 1000 rows of 6 to 8 bytes come to nearly 8 KB, well past the 2 KiB limit set below.
        for (int i = 0; i < 1000; i++)
            rows.append("row,").append(i).append('\n');
        PipelineRun.write(tmp.getRoot(), "in.csv", rows.toString());
        pipeline("<separator separator-char=\",\"/><file>in.csv</file>", "<filter id=\"write\" class-id=\"com.dravitix.jpipe.csvoutput.CSVOutputFactory\">"
            + "<config><output>out.csv</output><separator separator-char=\",\"/></config></filter>");
        // files may grow to 2 KiB only, so the writes fail as on a full disk
        String[] result = PipelineRun.main(tmp.getRoot(), "ulimit -f 2;", new String[] { "p.pml" });
        // The write error comes back in the child's combined stdout and stderr.
        assertTrue(result[1], result[1].contains("Unable to write to the file: out.csv"));
    }

    @Test
    public void autoBufferGivesBytesFrom0To255AndMinusOneAtTheEnd() throws Exception {
        // 0xFF comes back as 255, not as -1, so the end of input stays distinct from any data
        // byte.
        AutoBuffer in = new AutoBuffer(Channels.newChannel(new ByteArrayInputStream(new byte[] { (byte) 0xFF, 'a' })));
        assertEquals(0xFF, in.get());
        assertEquals('a', in.get());
        assertEquals(-1, in.get());
    }

    @Test
    public void strippingLeadingBlanksIsRefused() throws Exception {
        try {
            // in.csv is never written in this test, so the expected exception must come before any
            // reading.
            PipelineRun.run(pipeline("<separator separator-char=\",\" strip-leading=\"true\"/><file>in.csv</file>", ""));
            fail();
        } catch (IllegalArgumentException ex) {
            assertEquals("Strip leading spaces NYI", ex.getMessage());
        }
    }
}
