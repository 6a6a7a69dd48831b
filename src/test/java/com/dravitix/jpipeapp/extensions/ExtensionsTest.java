package com.dravitix.jpipeapp.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravitix.jpipe.PipelineRun;
import com.dravitix.jpipe.admin.Startup;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipeapp.extensions.field.Field;
import com.dravitix.jpipeapp.extensions.field.ReplacePattern;
import com.dravitix.jpipeapp.extensions.header.HeaderFooter;
import com.dravitix.jpipeapp.extensions.indent.AddIndentation;
import com.dravitix.jpipeapp.extensions.margin.Margin;
import com.dravitix.jpipeapp.extensions.pad.Pad;
import com.dravitix.jpipeapp.extensions.trunc.Trunc;
import com.dravitix.jpipeapp.extensions.xml.XML;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.internal.Workbench;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Extensions menu's actions: each one's proxy through getProxy, its dialog answered as a user
 * would, then a pipeline of a file selector and that proxy run on a small input.
 *
 * The actions reach the workbench through PlatformUI (their Rhino context, the window's shell).
 * Without the Eclipse platform, the workbench is stood in for: an empty Workbench object whose
 * display is this test's (holding the engine's context under "jscontext") and whose window is
 * this test's shell.
 */
public class ExtensionsTest {
    static final String ID = "com.dravitix.jpipeapp.extensions.";
    static final Display display = Display.getDefault();
    static final Shell shell = new Shell(display);
    static Throwable failure;
    static boolean refused;

    static {
        assertTrue(PipelineRun.INSTALL != null);
        display.setData("jscontext", Startup.getEngine().context);
        try {
            java.lang.reflect.Field field = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            field.setAccessible(true);
            Object unsafe = field.get(null);
            Object workbench = unsafe.getClass().getMethod("allocateInstance", new Class[] { Class.class })
                .invoke(unsafe, new Object[] { Workbench.class });
            set(workbench, "display", display);
            set(workbench, "initializationDone", Boolean.TRUE);
            set(workbench, "e4Context", stub(IEclipseContext.class));
            set(workbench, "windowWhileInit", stub(IWorkbenchWindow.class));
            set(null, "instance", workbench);
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    private static void set(Object workbench, String name, Object value) throws Exception {
        java.lang.reflect.Field field = Workbench.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(workbench, value);
    }

    /** An object of the interface whose methods all answer the test's shell. */
    private static Object stub(Class type) {
        return java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class[] { type },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return method.getName().equals("hashCode") ? (Object) Integer.valueOf(0) : shell;
                }
            });
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The action's proxy; each step answers one page of its dialog: the visible text fields,
     * combos and check or radio boxes ("x" on, "" off) in order get the step's values (null
     * leaves one), and the last value names the button to press. A disabled button cancels.
     */
    static FilterProxy proxy(ExtensionAction extension, String id, final String[][] steps) throws Throwable {
        Action action = new Action("Action " + id) {
        };
        action.setId(id);
        failure = null;
        refused = false;
        if (steps != null)
            display.asyncExec(new Runnable() {
            public void run() {
                Shell[] shells = shell.getShells();
                Shell dialog = shells[shells.length - 1];
                try {
                    for (int i = 0; i < steps.length; i++) {
                        List inputs = new ArrayList();
                        controls(dialog, inputs);
                        int last = steps[i].length - 1;
                        for (int j = 0; j < last; j++) {
                            String value = steps[i][j];
                            Control input = (Control) inputs.get(j);
                            if (value == null)
                                continue;
                            if (input instanceof Button) {
                                ((Button) input).setSelection(value.length() > 0);
                                input.notifyListeners(SWT.Selection, new Event());
                            } else if (input instanceof Text)
                                ((Text) input).setText(value);
                            else
                                ((Combo) input).setText(value);
                        }
                        for (int j = 0; j < last; j++)
                            if (steps[i][j] != null && inputs.get(j) instanceof Text)
                                ((Control) inputs.get(j)).notifyListeners(SWT.FocusOut, new Event());
                        Button button = button(dialog, steps[i][last]);
                        if (!button.isEnabled()) {
                            refused = true;
                            dialog.close();
                            return;
                        }
                        button.notifyListeners(SWT.Selection, new Event());
                    }
                } catch (Throwable ex) {
                    failure = ex;
                    dialog.close();
                }
            }
        });
        FilterProxy proxy = extension.getProxy(action);
        if (failure != null)
            throw failure;
        return proxy;
    }

    private static void controls(Control control, List inputs) {
        if (!control.isVisible())
            return;
        if (control instanceof Text && ((Text) control).getEditable() || control instanceof Combo
            || control instanceof Button && (control.getStyle() & (SWT.CHECK | SWT.RADIO)) != 0)
            inputs.add(control);
        if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (int i = 0; i < children.length; i++)
                controls(children[i], inputs);
        }
    }

    private static Button button(Control control, String label) {
        if (control instanceof Button && control.isVisible()
            && ((Button) control).getText().replaceAll("&", "").startsWith(label))
            return (Button) control;
        if (control instanceof Composite) {
            Control[] children = ((Composite) control).getChildren();
            for (int i = 0; i < children.length; i++) {
                Button button = button(children[i], label);
                if (button != null)
                    return button;
            }
        }
        return null;
    }

    /** Runs a file selector on the lines of input, then the proxy, saved and loaded again; the records. */
    String run(FilterProxy proxy, String input) throws Exception {
        File dir = tmp.getRoot();
        PipelineRun.write(dir, "in.txt", input);
        Pipeline pipeline = new Pipeline(PipelineRun.write(dir, "p.pml", "<pipeline name=\"p\" working-dir=\"" + dir
            + "\"><filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config>"
            + "<separator type=\"line\" handling=\"discard\"/><file>" + new File(dir, "in.txt") + "</file></config></filter></pipeline>"), "p");
        pipeline.load();
        assertNotNull(proxy);
        pipeline.addProxy(proxy);
        pipeline.save();
        PipelineRun run = PipelineRun.run(new File(dir, "p.pml"));
        assertEquals("[]", run.errors.toString());
        return run.output.toString();
    }

    String run(ExtensionAction extension, String id, String[][] steps, String input) throws Throwable {
        return run(proxy(extension, id, steps), input);
    }

    static String[][] answer(String[] step) {
        return new String[][] { step };
    }

    @Test
    public void plainActionAddsItsIndexEntry() throws Throwable {
        FilterProxy proxy = proxy(new ExtensionAction(), ID + "removeBlankRecords", null);
        assertEquals("Action " + ID + "removeBlankRecords", proxy.getId());
        assertEquals("a|b|", run(proxy, "a\n  \nb\n"));
    }

    @Test
    public void awkExtensionNumbersRecords() throws Throwable {
        assertEquals("1: a|2: b|", run(new AwkExtension(), ID + "numberRecords", null, "a\nb\n"));
    }

    @Test
    public void textInputSelectsRecordsContainingTheText() throws Throwable {
        assertEquals("say \"so\"|", run(new TextInput(), ID + "containsText",
            answer(new String[] { "\"so\"", "OK" }), "say \"so\"\nso\n"));
    }

    @Test
    public void regexInputSelectsMatchingRecords() throws Throwable {
        assertEquals("bar|Boo|", run(new RegexInput(), ID + "matchesRegex",
            answer(new String[] { "^b", "x", null, null, "Finish" }), "foo\nbar\nBoo\n"));
    }

    @Test
    public void jsInputSelectsRecordsWhereTheScriptIsTrue() throws Throwable {
        assertEquals("a|c|", run(new JSInput(), ID + "scriptCondition",
            answer(new String[] { "NR % 2 == 1", "Finish" }), "a\nb\nc\n"));
    }

    @Test
    public void numberInputKeepsTheFirstRecords() throws Throwable {
        assertEquals("a|b|", run(new NumberInput(), ID + "firstRecords",
            answer(new String[] { "2", "OK" }), "a\nb\nc\n"));
    }

    @Test
    public void multiNumberInputKeepsTheListedRecords() throws Throwable {
        assertEquals("a|c|", run(new MultiNumberInput(), ID + "recordNumbers",
            answer(new String[] { "3, 1", "OK" }), "a\nb\nc\n"));
    }

    @Test
    public void replaceExtensionReplacesWithText() throws Throwable {
        assertEquals("f0 b0|bar|", run(new ReplaceExtension(), ID + "replace", new String[][] {
            { "o+", null, null, "x", "Next" }, { null, null, "0", "Finish" } }, "foo boo\nbar\n"));
    }

    @Test
    public void capitalizeAndCaseConversions() throws Throwable {
        String input = "foo Bar\n  baz\n";
        assertEquals("Foo Bar|  Baz|", run(new CapitalizeRecord(), ID + "capitalize", null, input));
        assertEquals("foo bar|  baz|", run(new ConvertRecordLC(), ID + "lowerCase", null, input));
        assertEquals("FOO BAR|  BAZ|", run(new ConvertRecordUC(), ID + "upperCase", null, input));
    }

    @Test
    public void indentPadAndTruncate() throws Throwable {
        assertEquals("\t\ta|", run(new AddIndentation(), ID + "indent",
            answer(new String[] { "", "x", "2", "OK" }), "a\n"));
        assertEquals("ab...|abcdef|", run(new Pad(), ID + "pad",
            answer(new String[] { ".", "5", "OK" }), "ab\nabcdef\n"));
        assertEquals("abc|ab|", run(new Trunc(), ID + "truncate",
            answer(new String[] { "3", "OK" }), "abcdef\nab\n"));
    }

    @Test
    public void marginsHeaderAndFooter() throws Throwable {
        String input = "a\nb\n";
        assertEquals("> a|> b|", run(new Margin(), Margin.ID_LEFT,
            answer(new String[] { null, null, "> ", "Finish" }), input));
        assertEquals("a <|b <|", run(new Margin(), Margin.ID_RIGHT,
            answer(new String[] { null, null, " <", "Finish" }), input));
        assertEquals("top a|b|", run(new HeaderFooter(), HeaderFooter.ID_HEADER,
            answer(new String[] { "top ", "x", "1", null, "Finish" }), input));
        assertEquals("a|b end|", run(new HeaderFooter(), HeaderFooter.ID_FOOTER,
            answer(new String[] { " end", null, null, null, "x", "Finish" }), input));
    }

    @Test
    public void xmlWritesRowsAndColumns() throws Throwable {
        assertEquals("<rows>\n|  <row><c>a</c><c>&lt;b&gt;</c></row>\n|</rows>\n|", run(new XML(), ID + "xml",
            answer(new String[] { "rows", "row", "c", "OK" }), "a <b>\n"));
    }

    @Test
    public void fieldSelectsTheListedFields() throws Throwable {
        assertEquals("c a|", run(new Field(), ID + "selectFields",
            answer(new String[] { "", "3 1", "Finish" }), "a b  c\n"));
    }

    @Test
    public void replacePatternReplacesInTheFieldsByAScript() throws Throwable {
        assertEquals("foo b11|", run(new ReplacePattern(), ID + "replaceInFields", new String[][] {
            { "", "2", "Next" }, { "o", null, null, "x", "Next" }, { "", "x", "replacement = NR", "Finish" } },
            "foo boo\n"));
    }

    @Test
    public void validatorsRefuseWhatIsNoNumberAboveZero() throws Throwable {
        String[] refused = { "0", "-2", "x", "" };
        for (int i = 0; i < refused.length; i++) {
            assertNull(proxy(new NumberInput(), ID + "firstRecords", answer(new String[] { refused[i], "OK" })));
            assertTrue(ExtensionsTest.refused);
            assertNull(proxy(new Trunc(), ID + "truncate", answer(new String[] { refused[i], "OK" })));
            assertTrue(ExtensionsTest.refused);
            assertNull(proxy(new MultiNumberInput(), ID + "recordNumbers", answer(new String[] { refused[i], "OK" })));
            assertTrue(ExtensionsTest.refused);
        }
    }
}
