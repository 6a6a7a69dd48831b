/*
 * Drives the desktop program's wizards, pipeline terminators and project tree on a bare SWT
 * display, with no workbench running. Under JUnit 4 each test gets a new instance, so each test
 * gets a new shell on the shared default display, and all tests use a "jobs" directory under the
 * user's home. Wizards are driven by typing into the Text fields found by walking the current
 * page's widget tree. Pipelines are run through runToEnd, which pumps the display until a state
 * listener reports the end. Project and list tests save to files and read them back through
 * freshly built objects.
 */
package com.dravitix.jpipeapp.pipeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravitix.jpipe.PipelineRun;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.pipeline.StateListener;
import com.dravitix.jpipe.projects.Project;
import com.dravitix.jpipe.projects.ProjectList;
import com.dravitix.jpipeapp.filters.WizardRun;
import com.dravitix.jpipeapp.filters.pager.PagerFilter;
import com.dravitix.jpipeapp.filters.pager.PagerProxy;
import com.dravitix.jpipeapp.filters.pager.PagerWindow;
import com.dravitix.jpipeapp.filters.table.TableProxy;
import com.dravitix.jpipeapp.projects.NewProjectWizard;
import com.dravitix.jpipeapp.projects.ProjectContentProvider;
import com.dravitix.jpipeapp.projects.ProjectLabelProvider;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbench;
import org.junit.After;
import org.junit.Test;

/**
 * The pipeline and project jobs of the desktop program that run without the workbench: the
 * wizards on a plain display, the table and pager terminators and the project tree.
 */
public class PipelineJobsTest {
    static {
        // Runs once when the class loads, so a null INSTALL fails class initialization and with it
        // every test.
        assertTrue(PipelineRun.INSTALL != null);
    }

    private final Display display = Display.getDefault();
    /**
     * Disposed after every test by dispose(), which also destroys any text fields or windows the
     * test parented to it.
     */
    private final Shell shell = new Shell(display);
    /**
     * Files written here are not deleted afterwards, so later runs find what earlier runs left.
     */
    private final File dir = new File(System.getProperty("user.home"), "jobs");
    /**
     * Set only by open(); a test that never opens a dialog leaves it null, and dispose() then
     * skips the close.
     */
    private WizardDialog dialog;

    @After
    public void dispose() {
        // The dialog is closed before its parent shell is disposed.
        if (dialog != null)
            dialog.close();
        shell.dispose();
    }

    /**
     * The dialog is opened without blocking so the test keeps control while the page is showing,
     * and the page's Text widgets come back in depth-first child order, so texts[0] is the first
     * field on the page.
     */
    private Text[] open(IWizard wizard) {
        dialog = new WizardDialog(shell, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        List texts = new ArrayList();
        collect(dialog.getCurrentPage().getControl(), texts);
        return (Text[]) texts.toArray(new Text[0]);
    }

    /**
     * A Text is added and not searched further; a control that is neither a Text nor a Composite
     * is skipped.
     */
    private static void collect(Control control, List texts) {
        if (control instanceof Text)
            texts.add(control);
        else if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (int i = 0; i < children.length; i++)
                collect(children[i], texts);
        }
    }

    @Test
    public void newProjectWizardMakesTheProjectAndRefusesAnEmptyName() {
        NewProjectWizard wizard = new NewProjectWizard();
        // a workbench without a window: File > New hands one in, the project view is not open
        wizard.init((IWorkbench) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] { IWorkbench.class }, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return null;
                }
            }), StructuredSelection.EMPTY);
        Text[] texts = open(wizard);
        // The field holds a value before it is emptied, so the empty name is reached through an
        // edit of the field.
        texts[0].setText("x");
        texts[0].setText("");
        assertFalse(wizard.canFinish());
        assertEquals("Please enter a name for the project.", dialog.getCurrentPage().getErrorMessage());

        texts[0].setText("made");
        // The second field takes the location, here the "made" directory under dir, which
        // performFinish must create.
        texts[1].setText(new File(dir, "made").getPath());
        assertTrue(wizard.performFinish());
        assertEquals("made", wizard.getProject().getName());
        assertTrue(new File(dir, "made").isDirectory());
    }

    @Test
    public void newPipelineOfAProjectRefusesANameTheProjectHasAndABlankName() {
        // The project already holds a pipeline named "first", so typing that name must be refused.
        Project project = new Project("p", dir);
        project.addPipeline(new Pipeline("first", dir));
        NewPipelineWizard wizard = new NewPipelineWizard(project);
        Text[] texts = open(wizard);
        texts[0].setText("first");
        assertFalse(wizard.canFinish());
        assertEquals("The project already has a pipeline with this name.",
            dialog.getCurrentPage().getErrorMessage());
        texts[0].setText("second");
        assertTrue(wizard.canFinish());
        // A name of a single space counts as blank and is refused as well.
        texts[0].setText(" ");
        assertFalse(wizard.canFinish());
    }

    @Test
    public void newPipelineTakesTheDirectoryOfTheNameGivenAfterADeclinedOverwrite() throws Exception {
        // An existing "taken.pml" in dir makes the name "taken" collide, so finishing asks whether
        // to overwrite.
        PipelineRun.write(dir, "taken.pml", "");
        NewPipelineWizard wizard = new NewPipelineWizard(new Project("p", dir));
        WizardRun run = WizardRun.open(wizard).type(0, "taken");
        // The step is queued before performFinish so it can answer the question with "No" while
        // that question is showing; declining makes performFinish return false.
        run.later(new WizardRun.Step() {
            public void run(WizardRun question) {
                question.click("No");
            }
        });
        assertFalse(wizard.performFinish());
        // Retyping the name to "free" must also move the pipeline's working directory, which the
        // final assertion checks.
        run.type(0, "free");
        try {
            wizard.performFinish();
        } catch (RuntimeException ex) {
            // no workbench window here to show the project view
        }
        // The run's window is closed whether or not the second finish threw.
        run.window.close();
        assertEquals(new File(dir, "free"), wizard.getPipeline().getWorkingDirectory());
    }

    @Test
    public void pipelinePropertiesKeepTheTableTerminator() {
        Pipeline pipeline = new Pipeline("t", dir);
        pipeline.setDefaultTerminator(new TableProxy());
        EditPipelineWizard wizard = new EditPipelineWizard(pipeline);
        open(wizard);
        // an unchanged choice finishes without reopening the pipeline
        assertTrue(wizard.performFinish());
        assertTrue(pipeline.getDefaultTerminator() instanceof TableProxy);
    }

    @Test
    public void pipelinePropertiesChangeTheTerminatorThatIsSaved() throws Exception {
        // The saved pipeline starts with the console terminator, so choosing a different one must
        // mark it dirty.
        File file = PipelineRun.write(dir, "p1.pml", "<pipeline name=\"p1\" working-dir=\"" + dir
            + "\" terminator=\"com.dravitix.jpipeapp.filters.console.ConsoleProxy\"/>");
        Pipeline pipeline = new Pipeline(file);
        EditPipelineWizard wizard = new EditPipelineWizard(pipeline);
        open(wizard);
        ((EditPipelineMainPage) dialog.getCurrentPage()).selectTerminator(1);
        try {
            wizard.performFinish();
        } catch (RuntimeException ex) {
            // no workbench page here to bring the pipeline's editor forward
        }
        // the editor's Save follows the pipeline's dirty state
        assertTrue(pipeline.isDirty());
        // A new Pipeline built from the same file reads what save wrote, not the object in memory.
        pipeline.save();
        assertTrue(new Pipeline(file).getDefaultTerminator() instanceof TableProxy);
    }

    @Test
    public void tableTerminatorShowsEachRecordAsARow() throws Exception {
        // Lines are split into records, and each record is split on commas, so "beta,2" gives the
        // fields "beta" and "2".
        PipelineRun.write(dir, "ab.txt", "alpha,1\nbeta,2\n");
        File file = PipelineRun.write(dir, "tab.pml", "<pipeline name=\"tab\" working-dir=\"" + dir + "\">"
            + "<filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config>"
            + "<separator type=\"line\" handling=\"discard\"/><file>" + dir + "/ab.txt</file></config></filter>"
            + "<filter id=\"split\" class-id=\"com.dravitix.jpipe.fieldSplitter\"><config>"
            + "<separator type=\"regex\" maxfields=\"0\" handling=\"discard\"><regex>,</regex></separator>"
            + "</config></filter></pipeline>");
        Pipeline pipeline = new Pipeline(file);
        pipeline.setDefaultTerminator(new TableProxy());
        runToEnd(pipeline);
        // The table window is found by its title, the pipeline's name "tab"; if none has it,
        // window stays null and the cast below throws, failing the test.
        Shell window = null;
        Shell[] shells = display.getShells();
        for (int i = 0; i < shells.length; i++) {
            if ("tab".equals(shells[i].getText()))
                window = shells[i];
        }
        Table table = (Table) window.getChildren()[0];
        assertEquals("1", table.getColumn(0).getText());
        // Two input lines give two rows; row 1 is the second record.
        assertEquals(2, table.getItemCount());
        assertEquals("beta", table.getItem(1).getText(0));
        assertEquals("2", table.getItem(1).getText(1));
        window.dispose();
    }

    private void runToEnd(Pipeline pipeline) throws Exception {
        // A one-element array lets the anonymous listener set a flag that this method reads.
        final boolean[] ended = { false };
        pipeline.addStateListener(new StateListener() {
            public void reportStarting(Pipeline p) {
            }

            public void reportEnding(Pipeline p) {
                ended[0] = true;
            }

            public void reportException(Pipeline p, Thread t, Filter f, Throwable ex) {
            }
        });
        pipeline.run();
        // Events are dispatched for at most 30000 ms, with a 10 ms sleep whenever none is waiting;
        // on timeout the method returns without failing and the later assertions catch it.
        for (long end = System.currentTimeMillis() + 30000; !ended[0] && System.currentTimeMillis() < end;) {
            if (!display.readAndDispatch())
                Thread.sleep(10);
        }
        // Drains the events still queued when the end was reported, before the caller looks at any
        // window.
        while (display.readAndDispatch())
            ;
    }

    @Test
    public void pagerTerminatorPagesTheRecordsAndClosesItsFile() throws Exception {
        // A fresh temporary directory holds the pager's files, so the descriptor check below sees
        // only this test's files.
        final File pager = Files.createTempDirectory("pager").toFile();
        PipelineRun.write(dir, "ab.txt", "alpha\nbeta\n");
        File file = PipelineRun.write(dir, "pg.pml", "<pipeline name=\"pg\" working-dir=\"" + dir + "\">"
            + "<filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config>"
            + "<separator type=\"line\" handling=\"preceding\"/><file>" + dir + "/ab.txt</file></config></filter></pipeline>");
        final Text text = new Text(shell, SWT.MULTI);
        Pipeline pipeline = new Pipeline(file);
        pipeline.setDefaultTerminator(new PagerProxy() {
            {
                // The instance initializer of the anonymous subclass installs a filter that shows
                // the records in the test's text field and keeps its files in the temporary
                // directory.
                setFilter(new PagerFilter(text, pager));
            }
        });
        runToEnd(pipeline);
        // a second window on the file whose view is closed while it follows the file
        Text closed = new Text(shell, SWT.MULTI);
        // Opened on the first file in the pager directory, then disposed at once, so its poll
        // finds the view gone.
        new PagerWindow(closed, pager.listFiles()[0], true);
        closed.dispose();
        // both windows poll once more, three seconds on, and stop
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end;) {
            if (!display.readAndDispatch())
                Thread.sleep(10);
        }
        assertEquals("alpha\nbeta\n", text.getText());
        // Lists the process's open descriptors through Linux's /proc; none may still point into
        // the pager directory.
        File[] fds = new File("/proc/self/fd").listFiles();
        for (int i = 0; i < fds.length; i++) {
            try {
                assertFalse(Files.readSymbolicLink(fds[i].toPath()).startsWith(pager.toPath()));
            } catch (IOException ex) {
                // the listing's own descriptor is gone
            }
        }
    }

    @Test
    public void projectTreeFollowsTheViewsAddsAndRemoves() {
        TreeViewer tree = new TreeViewer(shell);
        tree.setContentProvider(new ProjectContentProvider());
        tree.setLabelProvider(new ProjectLabelProvider());
        ProjectList list = new ProjectList();
        tree.setInput(list);
        // The tree may already hold saved projects, so the new project's item is expected at index
        // count, after them.
        int count = tree.getTree().getItemCount();

        // the calls of ProjectView.addProject, addPipeline and the delete action
        Project project = new Project("tree", dir);
        list.addProject(project);
        tree.add(list, project);
        Pipeline pipeline = new Pipeline("first", dir);
        project.addPipeline(pipeline);
        tree.add(project, pipeline);
        // Revealing the selection expands the project item, so the selected item's parent is the
        // project.
        tree.setSelection(new StructuredSelection(pipeline), true);
        assertEquals("first", tree.getTree().getSelection()[0].getText());
        assertEquals("tree", tree.getTree().getSelection()[0].getParentItem().getText());

        project.removePipeline(pipeline);
        tree.remove(pipeline);
        // The project item stays in place with no children once its only pipeline is removed.
        assertEquals(0, tree.getTree().getItem(count).getItemCount());
        list.removeProject(project);
        tree.remove(project);
        assertEquals(count, tree.getTree().getItemCount());
    }

    @Test
    public void projectKeepsDocumentationAndIconAndAReloadedListMarksARemoval() throws Exception {
        // The directory is created first because the project saves into it.
        dir.mkdirs();
        ProjectList list = new ProjectList();
        Project project = new Project("kept", dir);
        // Markup characters in the documentation must survive the save and reload unchanged.
        project.setDocumentation("a <b> & \"c\"");
        project.setIcon("/icons/kept.gif");
        list.addProject(project);
        list.save();
        project.save();

        ProjectList loaded = new ProjectList();
        Project copy = loaded.getProject("kept");
        assertEquals("a <b> & \"c\"", copy.getDocumentation());
        assertEquals("/icons/kept.gif", copy.getIcon());
        // A freshly loaded list starts clean, and removing a project marks it dirty.
        assertFalse(loaded.isDirty());
        loaded.removeProject(copy);
        assertTrue(loaded.isDirty());
        // Saving the removal keeps "kept" out of the lists loaded by later runs.
        loaded.save();
    }

    @Test
    public void listKeepsTheFileAProjectWasLoadedFrom() throws Exception {
        // The project file lies in dir, while its working directory is dir's parent.
        File file = PipelineRun.write(dir, "elsewhere.xml", "<project name=\"other\" working-dir=\"" + dir.getParent() + "\"/>");
        ProjectList list = new ProjectList();
        list.addProject(new Project(file));
        list.save();
        ProjectList loaded = new ProjectList();
        // The new list finds the project by name after reading back the saved list.
        assertTrue(loaded.hasProject("other"));
        loaded.removeProject(loaded.getProject("other"));
        // Removing and saving the project again keeps it out of the lists loaded by later runs.
        loaded.save();
    }

    @Test
    public void projectSaveOnAFullDiskFailsAndStaysDirty() throws Exception {
        Project project = new Project("full", dir);
        // Writes to /dev/full fail on Linux because the device reports no space left, so save must
        // throw IOException.
        project.setOutputFile(new File("/dev/full"));
        try {
            project.save();
            // Reached only if the save did not throw.
            org.junit.Assert.fail();
        } catch (java.io.IOException ex) {
            assertTrue(project.isDirty());
        }
    }
}
