/*
 * Drives each filter wizard through its pages with WizardRun, clicking and typing the way a user
 * would, then checks the finished configuration in two ways. WizardRun.save places it after any
 * upstream filters given as XML in p.pml, runs that pipeline and returns the records, which the
 * test compares. WizardRun.reopen then loads the configuration into a fresh wizard of the same
 * kind, finishes it unchanged and requires p.pml to stay byte for byte the same. Tests that read
 * from the network start local HTTP, FTP or mail servers first and stop them in a finally block. A
 * Step passed with a click runs inside the dialog that the click opens.
 */
package com.dravitix.jpipeapp.filters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravitix.jpipe.PipelineRun;
import com.dravitix.jpipe.filters.ffind.FindFileConfig;
import com.dravitix.jpipeapp.awk.AwkWizard;
import com.dravitix.jpipeapp.filters.csv.CSVWizard;
import com.dravitix.jpipeapp.filters.csvoutput.CSVOutputWizard;
import com.dravitix.jpipeapp.filters.email.MailerWizard;
import com.dravitix.jpipeapp.filters.email.ReaderWizard;
import com.dravitix.jpipeapp.filters.ffind.FindFileWizard;
import com.dravitix.jpipeapp.filters.file.FileSelectionWizard;
import com.dravitix.jpipeapp.filters.red.AddressDialog;
import com.dravitix.jpipeapp.filters.red.AddressWizard;
import com.dravitix.jpipeapp.filters.red.CommandWizard;
import com.dravitix.jpipeapp.filters.red.RedWizard;
import com.dravitix.jpipeapp.filters.red.SubstDialog;
import com.dravitix.jpipeapp.filters.red2.Red2Wizard;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Properties;
import java.util.concurrent.Callable;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.mozilla.javascript.Context;

/**
 * Each filter wizard filled through its pages and finished: the configuration runs in a saved
 * pipeline, and reopening it for an edit keeps it.
 */
public class FilterWizardsTest {
    static {
        // the display and the workbench stand-in come first
        WizardRun.display.getClass();
    }

    /**
     * Each test gets a fresh directory, so the reopen call in a test reads the p.pml that the save
     * call in the same test wrote.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Builds the XML of an upstream CSV reader over a comma-separated file with a quoted field,
     * for wizards that format records rather than read them.
     */
    private String csvSource() throws Exception {
        File in = PipelineRun.write(tmp.getRoot(), "in.csv", "a,\"b c\"\n1,2\n");
        // The file path is concatenated into the XML without escaping, so the temporary path must
        // not contain XML special characters.
        return "<filter id=\"in\" class-id=\"com.dravitix.jpipe.csvProcessor\"><config><separator separator-char=\",\"/>"
            + "<file>" + in + "</file></config></filter>";
    }

    /**
     * The step is queued before the click, so it runs once the Add URL dialog's own event loop
     * starts; it fills that dialog's first text field and finishes it.
     */
    private static void addURL(WizardRun w, final String url) {
        w.click("Add URL", new WizardRun.Step() {
            public void run(WizardRun d) {
                d.type(0, url).finish();
            }
        });
    }

    /**
     * Feeds one file selector from three sources, a local file, an HTTP URL and an FTP URL, and
     * expects their records in list order.
     */
    @Test
    public void fileSelectorWizard() throws Exception {
        final File local = PipelineRun.write(tmp.getRoot(), "l.txt", "l1;l2\n");
        PipelineRun.write(tmp.getRoot(), "f.txt", "f1\n");
        // Port 0 lets the system choose a free port; the real port is read back from getAddress
        // when the URL is built.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                // The declared length of 6 matches the six bytes of h1\nh2\n.
                ex.sendResponseHeaders(200, 6);
                ex.getResponseBody().write("h1\nh2\n".getBytes());
                ex.close();
            }
        });
        http.start();
        FtpServerFactory ftp = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // This listener also gets a free port, and its actual port is read from the listener when
        // the FTP URL is built.
        listener.setPort(0);
        ftp.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("u");
        user.setPassword("p");
        user.setHomeDirectory(tmp.getRoot().getPath());
        ftp.getUserManager().save(user);
        FtpServer ftpServer = ftp.createServer();
        ftpServer.start();
        try {
            FileSelectionWizard wizard = new FileSelectionWizard();
            final WizardRun w = WizardRun.open(wizard);
            // With neither a name nor a file listed, the page cannot advance.
            assertFalse(w.enabled("Next"));
            // a listed file does not complete the page without a name
            w.type(0, "");
            addURL(w, local.toURI().toString());
            assertFalse(w.enabled("Next"));
            w.type(0, "files");
            // Verify refuses a bad URL, reports an unreachable one and shows what a good one holds
            final String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/h.txt";
            w.click("Add URL", new WizardRun.Step() {
                public void run(final WizardRun d) throws Exception {
                    d.type(0, "nowhere").click("Verify");
                    assertTrue(d.page().getErrorMessage().startsWith("nowhere is not a valid URL"));
                    // Nothing listens on port 1. verified polls the event loop until the second
                    // text field shows the failure and Verify is enabled again.
                    d.type(0, "http://127.0.0.1:1/").click("Verify");
                    verified(d, "Cannot read the URL");
                    // An unreachable URL is reported in the text field and leaves the page error
                    // empty.
                    assertEquals(null, d.page().getErrorMessage());
                    d.type(0, url).click("Verify");
                    verified(d, "h1\nh2");
                    d.click("Next");
                    assertEquals("httpPage", d.page().getName());
                    d.finish();
                }
            });
            // The FTP source goes third in the list, with its credentials carried in the URL.
            addURL(w, "ftp://u:p@127.0.0.1:" + ((Listener) ftp.getListeners().get("default")).getPort() + "/f.txt");
            // a double click shows the file
            ((List) w.get(List.class, 0)).setSelection(0);
            // The double click opens a modal viewer, so its check is queued before the click. The
            // check reads the local file's text and closes the window.
            w.later(new WizardRun.Step() {
                public void run(WizardRun d) {
                    assertEquals("l1;l2\n", ((Text) d.get(Text.class, 0)).getText());
                    d.window.close();
                }
            });
            w.get(List.class, 0).notifyListeners(SWT.MouseDoubleClick, new Event());
            // Chooses ISO-8859-1 by matching the text of the first column rather than relying on a
            // fixed row index.
            Table charsets = (Table) w.get(Table.class, 0);
            for (int i = 0; i < charsets.getItemCount(); i++) {
                if (charsets.getItem(i).getText(0).equals("ISO-8859-1"))
                    charsets.setSelection(i);
            }
            w.click("Merge").click("Next").click("Matches");
            // Choosing Matches without an expression puts this error on the page.
            assertEquals("Set the regular expression.", w.page().getErrorMessage());
            w.click("Set", new WizardRun.Step() {
                public void run(WizardRun d) {
                    // ( does not compile, so after Check the dialog's Finish stays disabled.
                    d.type(0, "(").click("Check");
                    assertFalse(d.enabled("Finish"));
                    // Records are split at each ; and at each newline.
                    d.type(0, ";|\\n").finish();
                }
            });
            // Drop discards the separators, so l1;l2\n yields the records l1 and l2 with no ; or
            // newline left in them.
            w.click("Drop").finish();
            // There are no upstream filters. The selector itself reads local, then HTTP, then FTP,
            // so the expected records are l1, l2, h1, h2 and f1, each followed by |.
            assertEquals("l1|l2|h1|h2|f1|", WizardRun.save(tmp.getRoot(), "", "com.dravitix.jpipe.file.selector", wizard.getConfig()));
            // This must come after save, because reopen reads the p.pml that save wrote.
            WizardRun.reopen(tmp.getRoot(), new FileSelectionWizard());
        } finally {
            http.stop(0);
            ftpServer.stop();
        }
    }

    /**
     * Verify reports in the dialog's second text field. The wait ends only when that field
     * contains the text and Verify is enabled again, so the next action starts after the check has
     * ended.
     */
    private static void verified(final WizardRun d, final String text) throws Exception {
        WizardRun.waitFor(new Callable() {
            public Object call() {
                return Boolean.valueOf(((Text) d.get(Text.class, 1)).getText().contains(text) && d.enabled("Verify"));
            }
        });
    }

    /**
     * Reads a ;-separated file in which a quoted field contains the separator.
     */
    @Test
    public void csvReaderWizard() throws Exception {
        File in = PipelineRun.write(tmp.getRoot(), "in.txt", "a;b\n1;\"2;3\"\n");
        CSVWizard wizard = new CSVWizard();
        WizardRun w = WizardRun.open(wizard);
        w.type(0, "csv");
        addURL(w, in.toURI().toString());
        w.click("Next");
        Combo separator = (Combo) w.get(Combo.class, 0);
        // A two-character separator keeps Finish disabled until it is replaced by a single ;.
        separator.setText(";;");
        assertFalse(w.enabled("Finish"));
        separator.setText(";");
        w.finish();
        // Each record's fields appear with nothing between them. a;b gives ab, and 1;"2;3" gives
        // 12;3, because the quoted ; stays inside the second field.
        assertEquals("ab|12;3|", WizardRun.save(tmp.getRoot(), "", "com.dravitix.jpipe.csvProcessor", wizard.getConfig()));
        WizardRun.reopen(tmp.getRoot(), new CSVWizard());
    }

    /**
     * Writes the records read through csvSource back out with ; as the separator.
     */
    @Test
    public void csvFormatterWizard() throws Exception {
        CSVOutputWizard wizard = new CSVOutputWizard();
        WizardRun w = WizardRun.open(wizard);
        w.type(0, "");
        // An empty name gives this error and disables Finish.
        assertEquals("Enter a name.", w.page().getErrorMessage());
        assertFalse(w.enabled("Finish"));
        w.type(0, "fmt");
        ((Combo) w.get(Combo.class, 0)).setText(";");
        w.finish();
        // The quoted "b c" comes out as plain b c after the ; separator, and each output record
        // ends with a newline.
        assertEquals("a;b c\n|1;2\n|", WizardRun.save(tmp.getRoot(), csvSource(), "com.dravitix.jpipe.csvoutput.CSVOutputFactory2", wizard.getConfig()));
        WizardRun.reopen(tmp.getRoot(), new CSVOutputWizard());
    }

    /**
     * Builds the XML of an upstream file selector that splits in.txt at line ends and discards
     * them. Each call rewrites in.txt.
     */
    private String lines(String text) throws Exception {
        return "<filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config><separator type=\"line\" handling=\"discard\"/>"
            + "<file>" + PipelineRun.write(tmp.getRoot(), "in.txt", text) + "</file></config></filter>";
    }

    @Test
    public void mailReaderAndMailerWizards() throws Exception {
        // The pages are given only a host, so SMTP and IMAP run on their standard ports 25 and 143
        // on the loopback address; the test process must be allowed to bind them.
        ServerSetup smtp = new ServerSetup(25, "127.0.0.1", "smtp");
        GreenMail mail = new GreenMail(new ServerSetup[] { smtp, new ServerSetup(143, "127.0.0.1", "imap") });
        mail.start();
        try {
            MimeMessage hello = new MimeMessage(Session.getInstance(new Properties()));
            hello.setFrom(new InternetAddress("carol@localhost"));
            hello.setSubject("Hello");
            hello.setText("Hi.");
            // alice's mailbox receives one message from carol with the subject Hello. bob is
            // created without mail so that the mailer has a recipient.
            mail.setUser("alice@localhost", "alice", "secret").deliver(hello);
            mail.setUser("bob@localhost", "bob", "pw");
            ReaderWizard reader = new ReaderWizard();
            final WizardRun w = WizardRun.open(reader);
            // Text fields 1 to 3 hold host, user and password. The login error arrives later, so
            // waitFor polls for it, and String.valueOf turns a null message into the text null so
            // that contains cannot throw.
            w.type(1, "127.0.0.1").type(2, "alice").type(3, "wrong").click("Refresh");
            WizardRun.waitFor(new Callable() {
                public Object call() {
                    return Boolean.valueOf(String.valueOf(w.page().getErrorMessage()).contains("could not log in"));
                }
            });
            // a typed folder completes the page, a cleared user does not
            ((Combo) w.get(Combo.class, 0)).setText("Sent");
            assertTrue(w.enabled("Finish"));
            w.type(2, "");
            assertFalse(w.enabled("Finish"));
            w.type(2, "alice");
            // With the right password, Refresh fills the folder combo. The wait ends once INBOX is
            // chosen, Finish is enabled and the page message has been cleared.
            w.type(3, "secret").click("Refresh");
            final Combo folder = (Combo) w.get(Combo.class, 0);
            WizardRun.waitFor(new Callable() {
                public Object call() {
                    return Boolean.valueOf(folder.getText().equals("INBOX") && w.enabled("Finish") && w.page().getMessage() == null);
                }
            });
            w.finish();
            // The record begins with the subject followed directly by the sender.
            assertTrue(WizardRun.save(tmp.getRoot(), "", "com.dravitix.jpipe.email", reader.getConfig()).startsWith("Hellocarol@localhost"));
            WizardRun.reopen(tmp.getRoot(), new ReaderWizard());

            MailerWizard mailer = new MailerWizard();
            final WizardRun m = WizardRun.open(mailer);
            m.type(1, "127.0.0.1").type(2, "alice").type(3, "secret");
            // The message is set by hand before Verify, so the wait below only ends after Verify
            // has cleared it.
            m.page().setMessage("verifying");
            m.click("Verify");
            WizardRun.waitFor(new Callable() {
                public Object call() {
                    return Boolean.valueOf(m.page().getMessage() == null && m.enabled("Next"));
                }
            });
            // The mailer page needs a name before Next is enabled.
            m.type(0, "");
            assertFalse(m.enabled("Next"));
            m.type(0, "mailer");
            // The script sets the sender and composes a message from fields 1 to 3 of each record.
            m.click("Next").type(0, "msg.setFrom('jpipe@localhost'); compose(input[1], input[2], input[3]);").finish();
            // Upstream, one line is read from in.txt and split at tabs into at most three fields:
            // bob@localhost, Second and Two.
            WizardRun.save(tmp.getRoot(), lines("bob@localhost\tSecond\tTwo.\n")
                + "<filter id=\"split\" class-id=\"com.dravitix.jpipe.fieldSplitter\"><config>"
                + "<separator type=\"regex\" maxfields=\"3\" handling=\"discard\"><regex>\t</regex></separator></config></filter>",
                "com.dravitix.jpipe.email.mailer", mailer.getConfig());
            // The newest received message is the one the pipeline sent. Its first recipient is bob
            // and its subject is Second.
            MimeMessage[] received = mail.getReceivedMessages();
            assertEquals("bob@localhost Second", received[received.length - 1].getRecipients(Message.RecipientType.TO)[0]
                + " " + received[received.length - 1].getSubject());
            WizardRun.reopen(tmp.getRoot(), new MailerWizard());
        } finally {
            mail.stop();
        }
    }

    @Test
    public void fileFinderWizard() throws Exception {
        File dir = tmp.newFolder("tree");
        PipelineRun.write(dir, "a.txt", "");
        PipelineRun.write(dir, "b.log", "");
        PipelineRun.write(dir, "sub/c.txt", "");
        FindFileConfig config = new FindFileConfig();
        // The start directory reaches the wizard through the config passed to editConfig before it
        // opens.
        config.addStartDir(dir.getPath());
        FindFileWizard wizard = new FindFileWizard();
        wizard.editConfig(config);
        WizardRun w = WizardRun.open(wizard);
        // The second page takes a script condition on file. Maximum depth enables a depth field,
        // which refuses 0.
        w.type(0, "find").click("Next").type(0, "file.getName().endsWith('.txt')").click("Next").click("Maximum depth").type(0, "0");
        assertEquals("The maximum depth must be greater than 0, not 0.", w.page().getErrorMessage());
        // Depth 1 stays at the top of the tree. sub/c.txt lies deeper and b.log fails the
        // condition, so only a.txt is found.
        w.type(0, "1").finish();
        // The single record is a.txt's URI followed by |.
        assertEquals(new File(dir, "a.txt").toURI() + "|", WizardRun.save(tmp.getRoot(), "", "com.dravitix.jpipe.fileFinder", wizard.getConfig()));
        WizardRun.reopen(tmp.getRoot(), new FindFileWizard());
    }

    @Test
    public void recordEditorWizard() throws Exception {
        RedWizard wizard = new RedWizard();
        final WizardRun w = WizardRun.open(wizard);
        w.click("Insert", new WizardRun.Step() {
            public void run(WizardRun d) {
                // Inserts HEAD at record 1.
                d.click("Record Numbered").type(0, "1").click("Next").type(0, "HEAD").finish();
            }
        });
        w.click("Substitute", new WizardRun.Step() {
            public void run(WizardRun d) {
                // the records from the one matching r2, two of them
                d.click("All record(s) starting").later(new WizardRun.Step() {
                    public void run(WizardRun a) {
                        a.click("Record(s) Matching").click("Set", new WizardRun.Step() {
                            public void run(WizardRun r) {
                                r.type(0, "r2").finish();
                            }
                        }).finish();
                    }
                });
                // Button 9 opens the queued start-address dialog. Field 4 sets the window length
                // to 2, and the next page sets r as the text to replace.
                d.click((Button) d.get(Button.class, 9)).type(4, "2").click("Next").type(0, "r").click("Next");
                // a text typed as plain text counts as an expression only once it compiles
                d.type(0, "'X'").click("Parse text as an expression");
                assertFalse(d.enabled("Finish"));
                // Check Syntax compiles 'X', which enables Finish.
                d.click("Check Syntax").finish();
            }
        });
        w.click("Append", new WizardRun.Step() {
            public void run(WizardRun d) {
                // Appends END after the last record.
                d.click("Last record").click("Next").type(0, "END").finish();
            }
        });
        // an edit reopens the window address and takes a changed expression only once it compiles
        ((Table) w.get(Table.class, 0)).setSelection(1);
        w.click("Modify", new WizardRun.Step() {
            public void run(WizardRun d) {
                // 'Y' replaces 'X' and again needs Check Syntax before Finish is enabled.
                d.click("Next").click("Next").type(0, "'Y'");
                assertFalse(d.enabled("Finish"));
                d.click("Check Syntax").finish();
            }
        });
        // the filter needs its name
        w.type(0, "");
        assertFalse(w.enabled("Finish"));
        w.type(0, "red").finish();
        // Trace: HEAD goes before r1, giving HEADr1. The two-record window from r2 covers r2 and
        // r3, whose r becomes Y. END follows r4.
        assertEquals("HEADr1|Y2|Y3|r4END|", WizardRun.save(tmp.getRoot(), lines("r1\nr2\nr3\nr4\n"), "com.dravitix.jpipe.red.recordEditor", wizard.getConfig()));
        WizardRun.reopen(tmp.getRoot(), new RedWizard());
    }

    /**
     * A step that types the pattern into a regular-expression dialog and finishes it.
     */
    private static WizardRun.Step regex(final String pattern) {
        return new WizardRun.Step() {
            public void run(WizardRun r) {
                r.type(0, pattern).finish();
            }
        };
    }

    @Test
    public void recordEditorAddressPage() throws Exception {
        // A delete-command wizard built with the display's shared JavaScript context and null as
        // its second argument.
        CommandWizard wizard = CommandWizard.createDeleteWizard((Context) WizardRun.display.getData("jscontext"), null);
        WizardRun w = WizardRun.open(wizard);
        // what is typed or set for another option leaves a range without its ends incomplete
        w.click("All record(s) between").type(0, "2");
        assertFalse(w.enabled("Finish"));
        w.click("Set", regex("x"));
        assertFalse(w.enabled("Finish"));
        // a window needs its start address and a number of records
        w.click("All record(s) starting").type(4, "3");
        assertFalse(w.enabled("Finish"));
        // Sets an address to the last record; it is reused for each address dialog below.
        WizardRun.Step last = new WizardRun.Step() {
            public void run(WizardRun a) {
                a.click("Last record").finish();
            }
        };
        // three is not a number. The step is queued for the start-address dialog that button 9
        // opens.
        w.type(4, "three").later(last);
        w.click((Button) w.get(Button.class, 9));
        assertFalse(w.enabled("Finish"));
        // and a series without its numbers stays incomplete when range ends are set
        w.click("Every").click("Start Address", last).click("End Address", last);
        assertFalse(w.enabled("Finish"));
        // Going back to between, whose ends were both set to the last record, completes the page.
        w.click("All record(s) between").finish();
        // Both ends are the last record, written $, so the range reads $,$.
        assertEquals("$,$", wizard.getCommand().addressString());
        // a sub-address with no option chosen is none
        w = WizardRun.open(new AddressWizard(null));
        assertFalse(w.enabled("Finish"));
        w.click("Cancel");
    }

    /**
     * A step that sets an address to the given record number and finishes the dialog.
     */
    private static WizardRun.Step record(final String number) {
        return new WizardRun.Step() {
            public void run(WizardRun a) {
                a.click("Record Numbered").type(0, number).finish();
            }
        };
    }

    @Test
    public void recordEditorDialogs() throws Exception {
        // The dialog is opened without blocking, so the test keeps control. For a plain dialog,
        // WizardRun's finish presses OK.
        final SubstDialog dialog = new SubstDialog(null, (Context) WizardRun.display.getData("jscontext"));
        dialog.setBlockOnOpen(false);
        dialog.open();
        WizardRun d = new WizardRun(dialog);
        // the option that Set or the address buttons choose replaces the one chosen before
        d.click("Set Address", new WizardRun.Step() {
            public void run(WizardRun a) {
                a.click("Record Numbered").type(0, "1").click("Set", regex("x")).finish();
                // Set chose the regular expression, so the record number typed first is dropped
                // and the address reads /x/.
                assertEquals("/x/", ((AddressDialog) a.window).getAddress().toString());
            }
        });
        d.click("Set Address", new WizardRun.Step() {
            public void run(WizardRun a) {
                a.click("Start Address", record("1")).click("End Address", record("2")).finish();
                // A start and an end address give the range 1,2, which replaces /x/.
                assertEquals("1,2", ((AddressDialog) a.window).getAddress().toString());
            }
        });
        // Button 1 opens a dialog, and the queued regex step fills it with r.
        d.later(regex("r"));
        d.click((Button) d.get(Button.class, 1));
        // a text typed as plain text must compile before it counts as commands
        d.click("Plain text").type(1, "'Z").click("Replace with output");
        // 'Z is unterminated and does not compile, so OK stays disabled.
        assertFalse(d.enabled("OK"));
        d.type(1, "'Z'").finish();
        // The command keeps the range from the second Set Address and holds a script once the
        // corrected text compiles.
        assertEquals("1,2", dialog.getCommand().addressString());
        assertTrue(dialog.getCommand().getScript() != null);
    }

    /**
     * Two rules: one prints one for the record r1, the other prints every record in upper case.
     */
    @Test
    public void recordEditor2Wizard() throws Exception {
        Red2Wizard wizard = new Red2Wizard();
        WizardRun w = WizardRun.open(wizard);
        w.click("Add", new WizardRun.Step() {
            public void run(WizardRun d) {
                d.click("Records for which").type(0, "input == 'r1'").click("Next").type(0, "print('one')").finish();
            }
        });
        w.click("Add", new WizardRun.Step() {
            public void run(WizardRun d) {
                d.click("All records").click("Next").type(0, "print(input.toUpperCase())").finish();
            }
        });
        ((Table) w.get(Table.class, 0)).setSelection(1);
        // With the second rule selected, button 0 makes it run first, as R1 before one in the
        // expected output shows.
        w.click((Button) w.get(Button.class, 0)).finish();
        assertEquals("R1\none\n|R2\n|", WizardRun.save(tmp.getRoot(), lines("r1\nr2\n"), "com.dravitix.jpipe.red.recordEditor2", wizard.getConfig()));
        WizardRun.reopen(tmp.getRoot(), new Red2Wizard());
    }

    /**
     * Opens an awk wizard, adds one action for all records and moves on to the page that chooses
     * the splitter.
     */
    private static WizardRun awk(AwkWizard wizard, final String action) {
        return WizardRun.open(wizard).click("Add", new WizardRun.Step() {
            public void run(WizardRun d) {
                d.click("All records").click("Next").type(0, action).finish();
            }
        }).click("Next");
    }

    @Test
    public void awkWizardWithRegexAndPositionalSplitters() throws Exception {
        AwkWizard wizard = new AwkWizard();
        // Splits at , and drops the separator. At most needs a count in field 1, so Finish stays
        // disabled until 2 is typed.
        WizardRun w = awk(wizard, "print(input[2] + '-' + input[1])").click("Split at a regular").click("Next").click("Set", new WizardRun.Step() {
            public void run(WizardRun d) {
                d.type(0, ",").finish();
            }
        }).click("Drop").click("At most");
        assertFalse(w.enabled("Finish"));
        w.type(1, "2").finish();
        String source = lines("ab,1\ncd,2\n");
        // ab,1 splits into ab and 1, and the action prints 1-ab.
        assertEquals("1-ab\n|2-cd\n|", WizardRun.save(tmp.getRoot(), source, "com.dravitix.jpipe.awk.AwkFactory", wizard.getConfig()));
        WizardRun.reopen(tmp.getRoot(), new AwkWizard());

        wizard = new AwkWizard();
        WizardRun.Step first = new WizardRun.Step() {
            public void run(WizardRun d) {
                // The first column starts at 0 with 1 as its second value.
                d.type(0, "0").type(1, "1").finish();
            }
        };
        w = awk(wizard, "print(input[2] + input[1])").click("Split at fixed").click("Next").click("Add", first);
        // deleting the only column leaves nothing to finish or delete
        Table columns = (Table) w.get(Table.class, 0);
        columns.setSelection(0);
        // setSelection fires no event, so the selection is sent by hand for the page to react to
        // it.
        columns.notifyListeners(SWT.Selection, new Event());
        // Delete opens a dialog, which the step finishes.
        w.click("Delete", new WizardRun.Step() {
            public void run(WizardRun d) {
                d.finish();
            }
        });
        assertFalse(w.enabled("Finish") || w.enabled("Delete"));
        w.click("Add", first).click("Add", new WizardRun.Step() {
            public void run(WizardRun d) {
                d.type(0, "1").click("Length").type(2, "2").finish();
            }
        }).finish();
        // Trace on ab,1: the second column starts at 1 with length 2 and gives b,; the first gives
        // a; b, plus a prints b,a. The line cd,2 prints d,c the same way.
        assertEquals("b,a\n|d,c\n|", WizardRun.save(tmp.getRoot(), source, "com.dravitix.jpipe.awk.AwkFactory", wizard.getConfig()));
        WizardRun.reopen(tmp.getRoot(), new AwkWizard());
    }
}
