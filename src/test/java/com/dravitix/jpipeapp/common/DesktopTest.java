/*
 * Opens the desktop program's dialogs and viewer providers in a shell on the default display and
 * reads back what they show. texts walks a control tree depth first and joins the text of every
 * Label, each followed by a line break, so a test can search what a user would read. Each test
 * builds its viewers in the shared shell, which is disposed after every test. The static block
 * forces PipelineRun's class to load before any test runs.
 */
package com.dravitix.jpipeapp.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravitix.jpipe.PipelineRun;
import com.dravitix.jpipe.admin.Registration;
import com.dravitix.jpipe.filters.FilterFactoryList;
import com.dravitix.jpipe.projects.ProjectList;
import com.dravitix.jpipeapp.filters.FilterFactoryContentProvider;
import com.dravitix.jpipeapp.filters.FilterFactoryLabelProvider;
import com.dravitix.jpipeapp.parts.properties.PropertiesContentProvider;
import com.dravitix.jpipeapp.parts.properties.PropertiesLabelProvider;
import com.dravitix.jpipeapp.projects.ProjectContentProvider;
import com.dravitix.jpipeapp.projects.ProjectLabelProvider;

import java.io.File;

import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.After;
import org.junit.Test;

/**
 * The desktop program's dialogs and providers on a plain display (an X server in DISPLAY).
 */
public class DesktopTest {
    static {
        // loading the helper starts the engine and its native library
        assertTrue(PipelineRun.INSTALL != null);
    }

    /**
     * Display.getDefault creates the display on first use, on the thread running the tests, which
     * then acts as the UI thread.
     */
    private final Display display = Display.getDefault();
    private final Shell shell = new Shell(display);

    @After
    public void dispose() {
        shell.dispose();
    }

    /**
     * Only Label text is collected; buttons and other non-composite controls add nothing.
     */
    private static String texts(Control control) {
        if (control instanceof Label)
            return ((Label) control).getText() + "\n";
        StringBuffer sbuf = new StringBuffer();
        // A Composite contributes only its children's text, in child order.
        if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (int i = 0; i < children.length; i++)
                sbuf.append(texts(children[i]));
        }
        return sbuf.toString();
    }

    @Test
    public void registerAndQuitDialogsShowTheRefusedLicence() {
        // Both dialogs extend SellDialog and both must show the machine fingerprint. Only the
        // register dialog, at index 0, says the trial has expired.
        SellDialog[] dialogs = { new RegisterDialog(), new QuitDialog() };
        for (int i = 0; i < dialogs.length; i++) {
            // A non-blocking open returns at once, so the test can read the shell and then close
            // it.
            dialogs[i].setBlockOnOpen(false);
            dialogs[i].open();
            String text = texts(dialogs[i].getShell());
            assertTrue(text, text.contains(Registration.getFingerprint()));
            assertTrue(text, (i == 0) == text.contains("trial has expired"));
            dialogs[i].close();
            // Closing must dispose the dialog's colors and fonts; entries 0 and 6 are checked.
            assertTrue(dialogs[i].colors[0].isDisposed() && dialogs[i].fonts[6].isDisposed());
        }
    }

    @Test
    public void projectTreeAndPropertiesShowTheProjectList() throws Exception {
        // The project file goes under user.home. Its two pipeline refs point to files that are
        // never written.
        File dir = new File(System.getProperty("user.home"), "proj");
        PipelineRun.write(dir, "demo.xml", "<project name=\"demo\" working-dir=\"" + dir + "\">"
            + "<pipeline-ref name=\"first\" location=\"" + dir + "/first.pml\"/>"
            + "<pipeline-ref name=\"second\" location=\"" + dir + "/second.pml\"/></project>");
        // The project list goes into ProjectList's default working directory as zpipe.xml, which
        // the new ProjectList below then reads.
        PipelineRun.write(ProjectList.getDefaultWorkingDirectory(), "zpipe.xml",
            "<project-list><project-ref location=\"" + dir + "/demo.xml\"/></project-list>");

        TreeViewer tree = new TreeViewer(shell);
        tree.setContentProvider(new ProjectContentProvider());
        tree.setLabelProvider(new ProjectLabelProvider());
        ProjectList list = new ProjectList();
        // expandAll shows each project's pipeline refs as children, so item 1 of demo is "second".
        tree.setInput(list);
        tree.expandAll();
        TreeItem project = tree.getTree().getItem(0);
        assertEquals("demo", project.getText());
        assertEquals("second", project.getItem(1).getText());

        TableViewer table = new TableViewer(shell);
        table.setContentProvider(new PropertiesContentProvider());
        table.setLabelProvider(new PropertiesLabelProvider());
        // Two columns are created so the label provider's texts for column 0 and column 1 can both
        // be read.
        new TableColumn(table.getTable(), 0);
        new TableColumn(table.getTable(), 0);
        table.setInput(list.getProject(0));
        // Row 0 is the Name property. Row 2's value column holds the working directory as a
        // canonical path.
        assertEquals("Name", table.getTable().getItem(0).getText(0));
        assertEquals(dir.getCanonicalPath(), table.getTable().getItem(2).getText(1));
    }

    @Test
    public void filtersViewListsTheRegisteredFilters() {
        TableViewer table = new TableViewer(shell);
        table.setContentProvider(new FilterFactoryContentProvider());
        table.setLabelProvider(new FilterFactoryLabelProvider());
        // The input is the list of source factories; the first is the file selector, which also
        // has an icon.
        table.setInput(FilterFactoryList.getFactoryList().getSources());
        assertEquals("File Selector", table.getTable().getItem(0).getText());
        assertTrue(table.getTable().getItem(0).getImage() != null);
    }
}
