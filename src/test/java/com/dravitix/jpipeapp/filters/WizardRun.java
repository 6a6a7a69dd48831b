package com.dravitix.jpipeapp.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravitix.jpipe.PipelineRun;
import com.dravitix.jpipe.admin.Startup;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterFactoryList;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.pipeline.Pipeline;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Test helper: drives a dialog on a plain display (an X server in DISPLAY) through its widgets,
 * as a user would, and saves, reloads and runs the pipeline that holds a filter wizard's
 * configuration. The wizards ask PlatformUI for the running workbench's display and its
 * "jscontext"; a bare workbench object with this display stands in for it.
 */
public class WizardRun {
    public static final Display display = Display.getDefault();

    private static final Shell parent = new Shell(display);

    static {
        assertTrue(PipelineRun.INSTALL != null);
        display.setData("jscontext", Startup.getEngine().context);
        try {
            Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            f.setAccessible(true);
            Object unsafe = f.get(null);
            Method alloc = unsafe.getClass().getMethod("allocateInstance", new Class[] { Class.class });
            Class workbench = Class.forName("org.eclipse.ui.internal.Workbench");
            Object instance = alloc.invoke(unsafe, new Object[] { workbench });
            set(workbench, instance, "display", display);
            set(workbench, null, "instance", instance);
            Class plugin = Class.forName("org.eclipse.ui.internal.WorkbenchPlugin");
            set(plugin, null, "inst", alloc.invoke(unsafe, new Object[] { plugin }));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static void set(Class type, Object target, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /** A step run in a dialog that a click opens and waits for. */
    public interface Step {
        void run(WizardRun dialog) throws Exception;
    }

    private static Throwable failure;

    public final Window window;

    public WizardRun(Window window) {
        this.window = window;
    }

    /** Opens the wizard in a dialog that does not wait. */
    public static WizardRun open(IWizard wizard) {
        WizardDialog dialog = new WizardDialog(parent, wizard);
        dialog.setBlockOnOpen(false);
        dialog.open();
        return new WizardRun(dialog);
    }

    public Shell shell() {
        return window.getShell();
    }

    /** The current wizard page, or null in a plain dialog. */
    public WizardPage page() {
        return (window instanceof WizardDialog) ? (WizardPage) ((WizardDialog) window).getCurrentPage() : null;
    }

    private Composite root() {
        return (page() != null) ? (Composite) page().getControl() : shell();
    }

    private static void collect(Control control, Class type, List found) {
        if (type.isInstance(control))
            found.add(control);
        if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (int i = 0; i < children.length; i++)
                collect(children[i], type, found);
        }
    }

    /** The index-th control of the type on the current page, in creation order. */
    public Control get(Class type, int index) {
        List found = new ArrayList();
        collect(root(), type, found);
        return (Control) found.get(index);
    }

    /** Types into the index-th text field of the page and leaves it. */
    public WizardRun type(int index, String text) {
        Text field = (Text) get(Text.class, index);
        field.setText(text);
        field.notifyListeners(SWT.FocusOut, new Event());
        return this;
    }

    /** The enabled button labelled so (without its mnemonic), on the page or in the button bar. */
    public Button button(String label) {
        List found = new ArrayList();
        collect(root(), Button.class, found);
        collect(shell(), Button.class, found);
        for (int i = 0; i < found.size(); i++) {
            Button b = (Button) found.get(i);
            if (b.getText().replaceAll("&", "").startsWith(label) && b.isVisible()) {
                assertTrue(label + " is disabled", b.isEnabled());
                return b;
            }
        }
        throw new AssertionError("no button " + label);
    }

    public boolean enabled(String label) {
        try {
            return button(label) != null;
        } catch (AssertionError ex) {
            return false;
        }
    }

    /** Clicks a button: a radio leaves its siblings, a check box toggles. */
    public WizardRun click(Button b) {
        if ((b.getStyle() & SWT.RADIO) != 0) {
            Control[] siblings = b.getParent().getChildren();
            for (int i = 0; i < siblings.length; i++) {
                if (siblings[i] instanceof Button && (siblings[i].getStyle() & SWT.RADIO) != 0)
                    ((Button) siblings[i]).setSelection(false);
            }
            b.setSelection(true);
        } else if ((b.getStyle() & SWT.CHECK) != 0)
            b.setSelection(!b.getSelection());
        b.notifyListeners(SWT.Selection, new Event());
        if (failure != null) {
            Throwable ex = failure;
            failure = null;
            throw new AssertionError(ex);
        }
        return this;
    }

    public WizardRun click(String label) {
        return click(button(label));
    }

    /** Clicks a button that opens a dialog and waits for it; step drives that dialog. */
    public WizardRun click(String label, Step step) {
        later(step);
        return click(label);
    }

    /** Runs the step in the next dialog this one opens and waits for. */
    public void later(final Step step) {
        display.asyncExec(new Runnable() {
            public void run() {
                Shell[] shells = shell().getShells();
                Window dialog = (Window) shells[shells.length - 1].getData();
                try {
                    step.run(new WizardRun(dialog));
                } catch (Throwable ex) {
                    // the dialog's event loop would swallow it and wait on
                    failure = ex;
                    dialog.close();
                }
            }
        });
    }

    /** Runs the event loop until the condition holds, or fails after ten seconds. */
    public static void waitFor(Callable condition) throws Exception {
        for (int i = 0; i < 1000 && !Boolean.TRUE.equals(condition.call()); i++) {
            if (!display.readAndDispatch())
                Thread.sleep(10);
        }
        assertTrue("timed out", Boolean.TRUE.equals(condition.call()));
    }

    /** Finishes the wizard, or OKs the dialog, through its button. */
    public void finish() {
        click(page() != null ? "Finish" : "OK");
    }

    /**
     * Saves dir/p.pml holding the filters given as XML and then a new proxy of the factory with
     * the configuration, runs the pipeline loaded from that file and returns its records.
     */
    public static String save(File dir, String filters, String factoryId, FilterConfig config) throws Exception {
        File file = PipelineRun.write(dir, "p.pml", "<pipeline name=\"p\" working-dir=\"" + dir + "\">" + filters + "</pipeline>");
        Pipeline pipeline = new Pipeline(file, "p");
        pipeline.load();
        FilterProxy proxy = FilterFactoryList.getFactoryList().findFactory(factoryId).create();
        proxy.setConfig(config);
        pipeline.addProxy(proxy);
        pipeline.save();
        PipelineRun run = PipelineRun.run(file);
        assertTrue(run.errors.toString(), run.errors.isEmpty());
        return run.output.toString();
    }

    /**
     * Reopens the last filter of the saved pipeline in its wizard, as the editor's edit action
     * does, finishes it unchanged and checks that the saved pipeline stays the same.
     */
    public static void reopen(File dir, IFilterWizard wizard) throws Exception {
        File file = new File(dir, "p.pml");
        String saved = new String(Files.readAllBytes(file.toPath()));
        Pipeline pipeline = new Pipeline(file, "p");
        pipeline.load();
        FilterProxy proxy = pipeline.getProxy(pipeline.getProxyCount() - 1);
        wizard.editConfig(proxy.getConfig());
        open(wizard).finish();
        proxy.setConfig(wizard.getConfig());
        pipeline.save();
        assertEquals(saved, new String(Files.readAllBytes(file.toPath())));
    }
}
