/*
 * Tests the pipeline engine without any GUI. It covers running a pipeline file through main (exit
 * code and printed text), how the file selector and field splitter cut input into records, saving
 * and reloading a pipeline after editing it, and XLookup's node-relative XPath queries. The
 * pipeline helper writes p.pml with the temporary folder as working directory, so relative file
 * names in a filter config resolve there. cat builds a selector over one file with a given
 * separator element and returns the run's records, each followed by "|".
 */
package com.dravitix.jpipe.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravitix.jpipe.PipelineRun;
import com.dravitix.jpipe.xml.XLookup;

import java.io.File;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

public class PipelineTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Opens a file selector element; callers append the rest of its config and the closing tags.
     */
    private static final String SELECTOR = "<filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config>";

    private File pipeline(String filters) throws Exception {
        return PipelineRun.write(tmp.getRoot(), "p.pml",
            "<pipeline name=\"p\" working-dir=\"" + tmp.getRoot() + "\">" + filters + "</pipeline>");
    }

    /**
     * in.txt and p.pml are overwritten on each call, so successive calls within one test do not
     * interfere.
     */
    private String cat(String text, String separator) throws Exception {
        File in = PipelineRun.write(tmp.getRoot(), "in.txt", text);
        PipelineRun run = PipelineRun.run(pipeline(SELECTOR + separator + "<file>" + in + "</file></config></filter>"));
        // Any reported error fails the test before the output is compared.
        assertTrue(run.errors.isEmpty());
        return run.output.toString();
    }

    @Test
    public void mainRunsAPipelineFileAndPrintsItsRecords() throws Exception {
        PipelineRun.write(tmp.getRoot(), "a.txt", "alpha\nbeta\n");
        pipeline(SELECTOR + "<file>a.txt</file></config></filter>");
        String[] result = PipelineRun.main(tmp.getRoot(), new String[] { "p.pml" });
        // result[0] is main's exit code as text; result[1] is everything main printed.
        assertEquals("0", result[0]);
        assertTrue(result[1], result[1].contains("alpha\nbeta\n"));
    }

    @Test
    public void mainWithoutArgumentPrintsUsage() throws Exception {
        String[] result = PipelineRun.main(tmp.getRoot(), new String[0]);
        // With no pipeline argument, main exits with code 1 and prints usage text.
        assertEquals("1", result[0]);
        assertTrue(result[1].startsWith("Usage:"));
    }

    @Test
    public void mainReportsAMissingInputFile() throws Exception {
        pipeline(SELECTOR + "<file>missing.txt</file></config></filter>");
        String[] result = PipelineRun.main(tmp.getRoot(), new String[] { "p.pml" });
        // The missing file is reported by name in the printed text; the exit code is not checked
        // here.
        assertTrue(result[1], result[1].contains("Unable to read") && result[1].contains("missing.txt"));
    }

    @Test
    public void fileSelectorSplitsByLineOrRegexAndPlacesTheSeparator() throws Exception {
        // With no separator element, each record keeps its trailing line break.
        assertEquals("a\n|b\n|", cat("a\nb\n", ""));
        // Line separation with discard treats "\r\n" as one separator and still yields the final
        // line, which has no break.
        assertEquals("a|b|", cat("a\r\nb", "<separator type=\"line\" handling=\"discard\"/>"));
        // "following" attaches each separator to the start of the next record, so "a;b;c" gives a,
        // ;b, ;c.
        assertEquals("a|;b|;c|", cat("a;b;c", "<separator type=\"regex\" handling=\"following\"><regex>;</regex></separator>"));
        // "preceding" attaches the separator to the end of the record before it; the input's case
        // is kept unchanged.
        assertEquals("A;|b;|", cat("A;b;", "<separator type=\"regex\" handling=\"preceding\"><regex>;</regex></separator>"));
    }

    @Test
    public void fieldSplitterLimitKeepsTheRestInTheLastField() throws Exception {
        File in = PipelineRun.write(tmp.getRoot(), "in.txt", "a b c d");
        // maxfields="3" stops splitting after two separators, so the remaining " d" stays in the
        // third field.
        PipelineRun run = PipelineRun.run(pipeline(SELECTOR + "<options merge=\"true\"/><file>" + in + "</file></config></filter>"
            + "<filter id=\"split\" class-id=\"com.dravitix.jpipe.fieldSplitter\"><config>"
            + "<separator type=\"regex\" maxfields=\"3\" handling=\"discard\"><regex> </regex></separator>"
            + "</config></filter>"));
        // the collector joins the fields: [a, b, "c d"]
        assertEquals("abc d|", run.output.toString());
    }

    @Test
    public void savedPipelineLoadsBackAndRunsIntoAFileSaver() throws Exception {
        File in = PipelineRun.write(tmp.getRoot(), "in.txt", "x\ny\n");
        File out = new File(tmp.getRoot(), "out.txt");
        Pipeline p = new Pipeline(pipeline(SELECTOR + "<file>" + in + "</file></config></filter>"
            + "<filter id=\"save\" class-id=\"com.dravitix.jpipe.fsave.FileSaverFactory\" enabled=\"true\"><doc>keeps it</doc><config>"
            + "<output type=\"file\" backup=\"false\">" + out + "</output></config></filter>"));
        // A pipeline just loaded is not dirty, starts with a source and ends in the saver.
        assertFalse(p.isDirty());
        assertTrue(p.hasSource() && p.isTerminated());
        // moveDown swaps the reader with the saver. moveUp on index 1 then moves the reader back,
        // so the saved order is reader first, saver second.
        assertTrue(p.moveDown(p.getProxy(0)));
        assertEquals(1, p.canMove(p.getProxy(1)));
        assertTrue(p.moveUp(p.getProxy(1)));
        // The saver is disabled before saving, so the copy must bring back the disabled flag.
        p.getProxy(1).setEnabled(false);
        p.setOutputFile(new File(tmp.getRoot(), "copy.pml"));
        p.save();
        // save clears the dirty state left by the moves and the enable change.
        assertFalse(p.isDirty());

        // The copy keeps the pipeline name, filter ids, the doc text and the disabled flag.
        Pipeline copy = new Pipeline(new File(tmp.getRoot(), "copy.pml"));
        assertEquals("p", copy.getName());
        assertEquals("read", copy.getProxy(0).getId());
        assertEquals("keeps it", copy.getProxy(1).getDocumentation());
        assertFalse(copy.getProxy(1).isEnabled());
        // Once enabled again, the copy's saver writes both lines, with their breaks, into out.txt.
        copy.getProxy(1).setEnabled(true);
        assertTrue(new PipelineRun(copy).errors.isEmpty());
        assertEquals("x\ny\n", new String(Files.readAllBytes(out.toPath())));
    }

    @Test
    public void xlookupSelectsRelativeToThePushedNode() throws Exception {
        // A small DOM: root a (n=1) with two b children (n=2 and n=3); the first b holds c with
        // text t.
        Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
            .parse(new java.io.ByteArrayInputStream("<a n=\"1\"><b n=\"2\"><c>t</c></b><b n=\"3\"/></a>".getBytes()))
            .getDocumentElement();
        // Queries without an explicit node are evaluated relative to the node on top of the
        // lookup's stack, which starts at root.
        XLookup lookup = new XLookup(root);
        assertEquals(2, lookup.selectNodeList("b").getLength());
        // push makes the first b the context for later queries; pop returns to root.
        lookup.push(lookup.selectSingleNode("b"));
        assertEquals("2", lookup.selectSingleNode("@n").getNodeValue());
        assertEquals("t", lookup.selectSingleNode("c/text()").getNodeValue());
        lookup.pop();
        assertEquals("1", lookup.selectSingleNode("@n").getNodeValue());
        // The two-argument form uses the given node regardless of the stack. b[2] is the second b,
        // since XPath positions start at 1.
        assertEquals("3", lookup.selectSingleNode(root, "b[2]/@n").getNodeValue());
    }
}
