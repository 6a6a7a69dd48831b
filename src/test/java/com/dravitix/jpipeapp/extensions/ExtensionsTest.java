/*
 * Each test turns an extension action into a filter proxy. It queues a WizardRun step to answer
 * the action's dialog, calls getProxy, then saves, reloads and runs a file selector followed by
 * that proxy, comparing the records joined with "|". The static block fakes enough of the
 * workbench through reflection for PlatformUI to hand out this test's shell. The static fields
 * refused and failure carry results from the dialog steps back to the test. failure is cleared on
 * each proxy call and rethrown as an AssertionError. The tests expect getProxy to return null once
 * a dialog is cancelled.
 */
package com.dravitix.jpipeapp.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravitix.jpipe.PipelineRun;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipeapp.awk.FieldProcessorAction;
import com.dravitix.jpipeapp.extensions.field.Field;
import com.dravitix.jpipeapp.extensions.field.ReplacePattern;
import com.dravitix.jpipeapp.extensions.fopen.OpenFile;
import com.dravitix.jpipeapp.extensions.header.HeaderFooter;
import com.dravitix.jpipeapp.extensions.indent.AddIndentation;
import com.dravitix.jpipeapp.extensions.margin.Margin;
import com.dravitix.jpipeapp.extensions.pad.Pad;
import com.dravitix.jpipeapp.extensions.trunc.Trunc;
import com.dravitix.jpipeapp.extensions.xml.XML;
import com.dravitix.jpipeapp.filters.WizardRun;
import com.dravitix.jpipeapp.filters.csvoutput.CSVOutput;
import com.dravitix.jpipeapp.filters.email.Mailer;
import com.dravitix.jpipeapp.filters.red.RecordEditorAction;
import com.dravitix.jpipeapp.filters.red2.Red2Action;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.util.concurrent.Callable;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.mail.internet.MimeMessage;

import org.eclipse.e4.core.contexts.IEclipseContext;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.Workbench;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Extensions menu's actions: each one's proxy through getProxy, its dialog answered as a user
 * would, then the pipeline of a file selector and that proxy saved, loaded and run. The actions
 * ask PlatformUI for the active window's shell: the workbench stand-in of WizardRun gets a window
 * whose shell is this test's.
 */
public class ExtensionsTest {
    /**
     * Prefix of the action ids; each test appends the name of an index entry.
     */
    static final String ID = "com.dravitix.jpipeapp.extensions.";

    /** The active window, the parent of the actions' dialogs. */
    static final WizardRun window;

    /**
     * Set inside a dialog step and read by the test after getProxy returns.
     */
    static boolean refused;

    /**
     * Cleared at the start of each proxy call and rethrown at its end if a step set it.
     */
    static Throwable failure;

    static {
        // Window is abstract, so an empty anonymous subclass is used. The window is created but
        // never opened; its shell serves as the dialogs' parent.
        Window main = new Window((Shell) null) {
        };
        main.create();
        window = new WizardRun(main);
        final Shell shell = main.getShell();
        // Both proxies answer every call with the shell. hashCode returns 0 instead, because a
        // Shell cannot be cast to its int result.
        InvocationHandler answer = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return method.getName().equals("hashCode") ? (Object) Integer.valueOf(0) : shell;
            }
        };
        // Marks the workbench as initialised and installs the fake context and window. If a field
        // name is wrong, the reflective lookup fails and class initialisation fails with a
        // RuntimeException.
        try {
            set("initializationDone", Boolean.TRUE);
            set("e4Context", Proxy.newProxyInstance(IEclipseContext.class.getClassLoader(),
                new Class[] { IEclipseContext.class }, answer));
            set("windowWhileInit", Proxy.newProxyInstance(IWorkbenchWindow.class.getClassLoader(),
                new Class[] { IWorkbenchWindow.class }, answer));
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }

    /**
     * Writes a private field of the running workbench instance through reflection, bypassing
     * access checks.
     */
    private static void set(String name, Object value) throws Exception {
        java.lang.reflect.Field field = Workbench.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(PlatformUI.getWorkbench(), value);
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The action's proxy; step answers its dialog, if it has one. */
    static FilterProxy proxy(ExtensionAction extension, String id, final WizardRun.Step step) throws Exception {
        // Action is abstract, hence the empty subclass. The id selects the index entry, and the
        // text becomes the proxy's id, as plainActionAddsItsIndexEntry checks.
        Action action = new Action("Action " + id) {
        };
        action.setId(id);
        failure = null;
        // The step is queued before getProxy, which opens the dialog and does not return until it
        // closes.
        if (step != null)
            window.later(new WizardRun.Step() {
                public void run(WizardRun d) {
                    // A failing step is stored and its window closed, so getProxy returns instead
                    // of waiting on a dialog nobody answers.
                    try {
                        step.run(d);
                    } catch (Throwable ex) {
                        failure = ex;
                        d.window.close();
                    }
                }
            });
        try {
            return extension.getProxy(action);
        } finally {
            // Thrown from finally, so a step failure replaces whatever getProxy returned or threw.
            if (failure != null)
                throw new AssertionError(failure);
        }
    }

    /** Answers an input dialog with the text and OK; refused tells whether OK was off. */
    static WizardRun.Step input(final String text) {
        // Types into text field 0, checks whether OK is enabled, and cancels if it is not, so the
        // dialog always closes.
        return new WizardRun.Step() {
            public void run(WizardRun d) {
                d.type(0, text);
                refused = !d.enabled("OK");
                d.click(refused ? "Cancel" : "OK");
            }
        };
    }

    /** A file selector on the lines of the text. */
    String lines(String text) throws Exception {
        // Lines with separators discarded; in.txt is overwritten on each call.
        return "<filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config><separator type=\"line\" handling=\"discard\"/>"
            + "<file>" + PipelineRun.write(tmp.getRoot(), "in.txt", text) + "</file></config></filter>";
    }

    /** Runs the action's filter on the lines of the input; its records. */
    String run(ExtensionAction extension, String id, WizardRun.Step step, String input) throws Exception {
        return save(proxy(extension, id, step), lines(input));
    }

    /** Saves, loads and runs the source filters, then the proxy; its records. */
    String save(FilterProxy proxy, String source) throws Exception {
        assertNotNull(proxy);
        // Only the factory id and config reach WizardRun.save, so the check covers what survives
        // saving, not the proxy object itself.
        return WizardRun.save(tmp.getRoot(), source, proxy.getFactoryId(), proxy.getConfig());
    }

    @Test
    public void plainActionAddsItsIndexEntry() throws Exception {
        FilterProxy proxy = proxy(new ExtensionAction(), ID + "removeBlankRecords", null);
        assertEquals("Action " + ID + "removeBlankRecords", proxy.getId());
        // The second line holds only spaces and is removed as blank.
        assertEquals("a|b|", save(proxy, lines("a\n  \nb\n")));
        // each time a proxy of its own; an id without an entry is refused
        assertNotSame(proxy, proxy(new ExtensionAction(), ID + "removeBlankRecords", null));
        try {
            proxy(new ExtensionAction(), ID + "nothing", null);
            fail();
        } catch (FilterInitException ex) {
        }
    }

    @Test
    public void awkExtensionNumbersRecords() throws Exception {
        // Each record is prefixed with its number and ": ".
        assertEquals("1: a|2: b|", run(new AwkExtension(), ID + "numberRecords", null, "a\nb\n"));
    }

    @Test
    public void textInputSelectsRecordsContainingTheText() throws Exception {
        // The typed quotes must survive saving the config; the plain "so" record lacks them and is
        // dropped.
        assertEquals("say \"so\"|", run(new TextInput(), ID + "containsText", input("\"so\""), "say \"so\"\nso\n"));
    }

    @Test
    public void regexInputSelectsMatchingRecords() throws Exception {
        assertEquals("bar|Boo|", run(new RegexInput(), ID + "matchesRegex", new WizardRun.Step() {
            public void run(WizardRun d) {
                // Button 1 is clicked before finishing; the output keeps "Boo" alongside "bar", so
                // the saved filter matches ^b regardless of case.
                d.type(0, "^b").click((Button) d.get(Button.class, 1)).finish();
            }
        }, "foo\nbar\nBoo\n"));
    }

    @Test
    public void jsInputSelectsRecordsWhereTheScriptIsTrue() throws Exception {
        assertEquals("a|c|", run(new JSInput(), ID + "scriptCondition", new WizardRun.Step() {
            public void run(WizardRun d) {
                // NR counts from 1, so records 1 and 3 satisfy the condition.
                d.type(0, "NR % 2 == 1").finish();
            }
        }, "a\nb\nc\n"));
    }

    @Test
    public void numberInputKeepsTheFirstRecords() throws Exception {
        // "2" keeps the first two records.
        assertEquals("a|b|", run(new NumberInput(), ID + "firstRecords", input("2"), "a\nb\nc\n"));
    }

    @Test
    public void multiNumberInputKeepsTheListedRecords() throws Exception {
        // The list order does not matter: "3, 1" keeps a and c in input order.
        assertEquals("a|c|", run(new MultiNumberInput(), ID + "recordNumbers", input("3, 1"), "a\nb\nc\n"));
    }

    @Test
    public void replaceExtensionReplacesWithText() throws Exception {
        assertEquals("f0 b0|bar|", run(new ReplaceExtension(), ID + "replace", new WizardRun.Step() {
            public void run(WizardRun d) {
                // Pattern o+, button 3, then replacement "0" on the next page. Both runs in "foo
                // boo" are replaced, and bar has no o.
                d.type(0, "o+").click((Button) d.get(Button.class, 3)).click("Next").type(0, "0").finish();
            }
        }, "foo boo\nbar\n"));
    }

    /** Sends what the mailer page holds to the local server, once Verify reached it. */
    static void verify(final WizardRun d) throws Exception {
        // Fields 1 to 3 take the SMTP host, user and password. Verify completes the page only
        // after it has reached the server, so waitFor polls.
        d.type(1, "127.0.0.1").type(2, "bob").type(3, "pw").click("Verify");
        WizardRun.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(d.page().isPageComplete());
            }
        });
    }

    @Test
    public void mailersMailEachRecord() throws Exception {
        // The local SMTP server listens on port 25, so the test needs permission to bind that
        // port.
        GreenMail mail = new GreenMail(new ServerSetup(25, "127.0.0.1", "smtp"));
        mail.start();
        mail.setUser("bob@localhost", "bob", "pw");
        try {
            // The mailers pass no records on, so the output is empty. The input's fields are
            // tab-separated: recipient, subject and body.
            assertEquals("", run(new MailerExtension(), ID + "mailRecords", new WizardRun.Step() {
                public void run(WizardRun d) throws Exception {
                    verify(d);
                    d.finish();
                }
            }, "bob@localhost\tHello\tHi Bob.\n"));
            assertEquals("", run(new Mailer(), ID + "mailer", new WizardRun.Step() {
                public void run(WizardRun d) throws Exception {
                    verify(d);
                    d.click("Next").type(0, "compose('carol@localhost', 'Re', input[0])").finish();
                }
            }, "Hi Carol.\n"));
            MimeMessage[] sent = mail.getReceivedMessages();
            // Messages are read in the order they were sent; the body is trimmed before comparing.
            assertEquals("bob@localhost Hello Hi Bob.", sent[0].getAllRecipients()[0] + " " + sent[0].getSubject() + " " + sent[0].getContent().toString().trim());
            assertEquals("carol@localhost Re Hi Carol.", sent[1].getAllRecipients()[0] + " " + sent[1].getSubject() + " " + sent[1].getContent().toString().trim());
        } finally {
            mail.stop();
        }
    }

    @Test
    public void capitalizeAndCaseConversions() throws Exception {
        String input = "foo Bar\n  baz\n";
        // Only the first letter of each word is raised, and leading spaces are kept.
        assertEquals("Foo Bar|  Baz|", run(new CapitalizeRecord(), ID + "capitalize", null, input));
        assertEquals("foo bar|  baz|", run(new ConvertRecordLC(), ID + "lowerCase", null, input));
        assertEquals("FOO BAR|  BAZ|", run(new ConvertRecordUC(), ID + "upperCase", null, input));
    }

    @Test
    public void indentPadAndTruncate() throws Exception {
        assertEquals("\t\ta|", run(new AddIndentation(), ID + "indent", new WizardRun.Step() {
            public void run(WizardRun d) {
                // With tabs and a count of 2, record a gets two leading tab characters.
                d.click("With tabs").type(0, "2").finish();
            }
        }, "a\n"));
        assertEquals("ab...|abcdef|", run(new Pad(), ID + "pad", new WizardRun.Step() {
            public void run(WizardRun d) {
                ((Combo) d.get(Combo.class, 0)).setText(".");
                d.type(0, "5").finish();
            }
        }, "ab\nabcdef\n"));
        // Records are cut to 3 characters; shorter ones pass unchanged.
        assertEquals("abc|ab|", run(new Trunc(), ID + "truncate", input("3"), "abcdef\nab\n"));
    }

    static WizardRun.Step margin(final String text) {
        return new WizardRun.Step() {
            public void run(WizardRun d) {
                d.type(0, text).finish();
            }
        };
    }

    @Test
    public void marginsHeaderAndFooter() throws Exception {
        String input = "a\nb\n";
        // The left and right margins use the same class, told apart only by the action id.
        assertEquals("> a|> b|", run(new Margin(), Margin.ID_LEFT, margin("> "), input));
        assertEquals("a <|b <|", run(new Margin(), Margin.ID_RIGHT, margin(" <"), input));
        assertEquals("top a|b|", run(new HeaderFooter(), HeaderFooter.ID_HEADER, new WizardRun.Step() {
            public void run(WizardRun d) {
                // The header text goes before record number 1.
                d.type(0, "top ").click("Record number").type(1, "1").finish();
            }
        }, input));
        assertEquals("a|b end|", run(new HeaderFooter(), HeaderFooter.ID_FOOTER, new WizardRun.Step() {
            public void run(WizardRun d) {
                // The footer text goes after the last record.
                d.click("The last record").type(0, " end").finish();
            }
        }, input));
    }

    /** Header and footer: the pattern set after a record number replaces it; a number that is none leaves Finish off. */
    @Test
    public void headerAndFooterAddresses() throws Exception {
        // Answers the nested Set dialog with the pattern b.
        final WizardRun.Step pattern = new WizardRun.Step() {
            public void run(WizardRun r) {
                r.type(0, "b").finish();
            }
        };
        assertEquals("a|top b|", run(new HeaderFooter(), HeaderFooter.ID_HEADER, new WizardRun.Step() {
            public void run(WizardRun d) {
                // The pattern set after the record number replaces it, so the header lands on b
                // rather than on record 1.
                d.type(0, "top ").click("Record number").type(1, "1").click("Set", pattern).finish();
            }
        }, "a\nb\n"));
        assertEquals("a|b end|", run(new HeaderFooter(), HeaderFooter.ID_FOOTER, new WizardRun.Step() {
            public void run(WizardRun d) {
                d.type(0, " end").click("Record number").type(1, "1").click("Set", pattern).finish();
            }
        }, "a\nb\n"));
        String[] ids = { HeaderFooter.ID_HEADER, HeaderFooter.ID_FOOTER };
        for (int i = 0; i < ids.length; i++) {
            assertNull(proxy(new HeaderFooter(), ids[i], new WizardRun.Step() {
                public void run(WizardRun d) {
                    // 3000000000 exceeds Integer.MAX_VALUE (2147483647), so it is not accepted as
                    // a record number and Finish stays off.
                    d.type(0, "x").click("Record number").type(1, "3000000000");
                    refused = !d.enabled("Finish");
                    d.click("Cancel");
                }
            }));
            assertTrue(refused);
        }
    }

    @Test
    public void xmlWritesRowsAndColumns() throws Exception {
        // Each row and the closing tag come out as records of their own, and < and > in the data
        // are escaped.
        assertEquals("<rows>\n|  <row><c>a</c><c>&lt;b&gt;</c></row>\n|</rows>\n|", run(new XML(), ID + "xml", new WizardRun.Step() {
            public void run(WizardRun d) {
                d.type(0, "rows").type(1, "row").type(2, "c").finish();
            }
        }, "a <b>\n"));
        // OK at once, with no names, keeps the dialog open
        assertNull(proxy(new XML(), ID + "xml", new WizardRun.Step() {
            public void run(WizardRun d) {
                d.finish();
                // Cancel then ends the dialog, and getProxy returns null.
                d.click("Cancel");
            }
        }));
    }

    @Test
    public void fieldSelectsTheListedFields() throws Exception {
        assertEquals("c a|", run(new Field(), ID + "selectFields", new WizardRun.Step() {
            public void run(WizardRun d) {
                // The double space counts as one separator, so "3 1" picks c and a in that order.
                d.click("All fields").type(0, "3 1").finish();
            }
        }, "a b  c\n"));
    }

    @Test
    public void replacePatternReplacesInTheFieldsByAScript() throws Exception {
        assertEquals("foo b11|", run(new ReplacePattern(), ID + "replaceInFields", new WizardRun.Step() {
            public void run(WizardRun d) {
                // Field 2 is "boo"; pattern o with button 3 replaces every o with the script's
                // result, NR = 1, giving "b11".
                d.click("All fields").type(0, "2").click("Next").type(0, "o").click((Button) d.get(Button.class, 3))
                    .click("Next").click("Replace with a script").type(0, "replacement = NR").finish();
            }
        }, "foo boo\n"));
    }

    /** Adds a step for all records with the script in the editor's Add dialog. */
    static WizardRun.Step allRecords(final String script) {
        return new WizardRun.Step() {
            public void run(WizardRun d) {
                d.click("Add", new WizardRun.Step() {
                    public void run(WizardRun a) {
                        // The Add dialog opens on top of the editor's dialog; its step is queued
                        // by click.
                        a.click("All records").click("Next").type(0, script).finish();
                    }
                }).finish();
            }
        };
    }

    @Test
    public void filterWizardActions() throws Exception {
        // The upper-cased text from print appears with a trailing line break.
        assertEquals("A\n|B\n|", run(new Red2Action(), ID + "recordEditor2", allRecords("print(input.toUpperCase())"), "a\nb\n"));
        assertEquals("1\n|2\n|", run(new FieldProcessorAction(), ID + "awk", allRecords("print(NR)"), "a\nb\n"));
        assertEquals("HEADa|b|", run(new RecordEditorAction(), ID + "recordEditor", new WizardRun.Step() {
            public void run(WizardRun d) {
                d.click("Insert", new WizardRun.Step() {
                    public void run(WizardRun a) {
                        a.click("Record Numbered").type(0, "1").click("Next").type(0, "HEAD").finish();
                    }
                }).finish();
            }
        }, "a\nb\n"));
        File in = PipelineRun.write(tmp.getRoot(), "in.csv", "a,\"b c\"\n1,2\n");
        // The formatter reads from a CSV processor source rather than lines. The quoted "b c"
        // comes out unquoted with ";" as separator.
        assertEquals("a;b c\n|1;2\n|", save(proxy(new CSVOutput(), ID + "csvFormatter", new WizardRun.Step() {
            public void run(WizardRun d) {
                d.type(0, "fmt");
                ((Combo) d.get(Combo.class, 0)).setText(";");
                d.finish();
            }
        }), "<filter id=\"in\" class-id=\"com.dravitix.jpipe.csvProcessor\"><config><separator separator-char=\",\"/>"
            + "<file>" + in + "</file></config></filter>"));
    }

    @Test
    public void openFileReadsTheFilesTheRecordsName() throws Exception {
        File a = PipelineRun.write(tmp.getRoot(), "a.txt", "a1\na2\n");
        File b = PipelineRun.write(tmp.getRoot(), "b.txt", "b1\n");
        // Each record is a file URI; the records of both files are read in order, each keeping its
        // line break.
        assertEquals("a1\n|a2\n|b1\n|", run(new OpenFile(), ID + "openFiles", new WizardRun.Step() {
            public void run(WizardRun d) {
                d.finish();
            }
        }, a.toURI() + "\n" + b.toURI() + "\n"));
    }

    @Test
    public void validatorsRefuseWhatIsNoNumberAboveZero() throws Exception {
        // Zero, a negative number, a non-number and empty text all keep OK off, and each action
        // returns null after Cancel.
        String[] values = { "0", "-2", "x", "" };
        for (int i = 0; i < values.length; i++) {
            assertNull(proxy(new NumberInput(), ID + "firstRecords", input(values[i])));
            assertTrue(refused);
            assertNull(proxy(new Trunc(), ID + "truncate", input(values[i])));
            assertTrue(refused);
            assertNull(proxy(new MultiNumberInput(), ID + "recordNumbers", input(values[i])));
            assertTrue(refused);
        }
    }
}
