/*
 * Each test starts a fresh server in which alice and bob each hold two messages from carol, and
 * stops it afterwards. Pipelines are written as XML into the temporary folder: the reader alone,
 * the reader with a CSV formatter, or a line reader that feeds a field splitter and the mailer.
 * The cases check listing over IMAP, a script action over POP3, one sent message per record, which
 * script error is reported when the end statement also fails, a failed login, and an unknown store
 * type.
 */
package com.dravitix.jpipe.filters.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.dravitix.jpipe.PipelineRun;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.icegreen.greenmail.user.GreenMailUser;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import java.io.File;
import java.util.Properties;
import java.util.TreeSet;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The mail reader and the mailer against GreenMail on loopback. The filters connect on the
 * protocols' standard ports (SMTP 25, IMAP 143, POP3 110), so the server listens there.
 */
public class MailFiltersTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private GreenMail mail;

    @Before
    public void startServer() throws Exception {
        // Each protocol binds only to the loopback address.
        mail = new GreenMail(new ServerSetup[] { new ServerSetup(25, "127.0.0.1", "smtp"),
            new ServerSetup(143, "127.0.0.1", "imap"), new ServerSetup(110, "127.0.0.1", "pop3") });
        mail.start();
        GreenMailUser alice = mail.setUser("alice@localhost", "alice", "secret");
        GreenMailUser bob = mail.setUser("bob@localhost", "bob", "pw");
        // Delivered in order, so readers see Hello then Report for alice, and Lunch then Dinner
        // for bob.
        alice.deliver(message("Hello", "Hi Alice."));
        alice.deliver(message("Report", "Attached."));
        bob.deliver(message("Lunch", "At noon."));
        bob.deliver(message("Dinner", "At eight."));
    }

    @After
    public void stopServer() {
        mail.stop();
    }

    /**
     * Sets sender, subject and plain text but no To header, which the mailer test relies on to
     * tell the sent messages apart.
     */
    private static MimeMessage message(String subject, String text) throws Exception {
        MimeMessage msg = new MimeMessage(Session.getInstance(new Properties()));
        msg.setFrom(new InternetAddress("carol@localhost"));
        msg.setSubject(subject);
        msg.setText(text);
        return msg;
    }

    private File pipeline(String filters) throws Exception {
        return PipelineRun.write(tmp.getRoot(), "p.pml",
            "<pipeline name=\"p\" working-dir=\"" + tmp.getRoot() + "\">" + filters + "</pipeline>");
    }

    private File reader(String config) throws Exception {
        return pipeline("<filter id=\"inbox\" class-id=\"com.dravitix.jpipe.email\"><config>" + config + "</config></filter>");
    }

    private static String store(String type, String user, String password) {
        return "<store type=\"" + type + "\" readonly=\"true\" hostname=\"127.0.0.1\" username=\"" + user
            + "\" password=\"" + password + "\" folder=\"INBOX\"/>";
    }

    @Test
    public void readerListsSubjectSenderAndDateOfAnImapInbox() throws Exception {
        PipelineRun run = PipelineRun.run(pipeline("<filter id=\"inbox\" class-id=\"com.dravitix.jpipe.email\"><config>"
            + store("imap", "alice", "secret") + "</config></filter>"
            + "<filter id=\"csv\" class-id=\"com.dravitix.jpipe.csvoutput.CSVOutputFactory2\"><config>"
            + "<separator separator-char=\";\"/></config></filter>"));
        assertTrue(run.errors.toString(), run.errors.isEmpty());
        // Each formatted record ends with |, so splitting gives one entry per message, two for
        // alice; the date field varies, hence the startsWith checks.
        String[] lines = run.output.toString().split("\\|");
        assertEquals(2, lines.length);
        assertTrue(lines[0], lines[0].startsWith("\"Hello\";\"carol@localhost\";\""));
        assertTrue(lines[1], lines[1].startsWith("\"Report\";\"carol@localhost\";\""));
    }

    @Test
    public void readerActionPrintsSubjectAndTextOfAPop3Inbox() throws Exception {
        // The action script gets msg and out, and each print becomes a record; any CRLF pairs in
        // the text are removed before comparing.
        PipelineRun run = PipelineRun.run(reader("<action>out.print(msg.getSubject() + \": \" + msg.getText());</action>"
            + store("pop3", "bob", "pw")));
        assertTrue(run.errors.toString(), run.errors.isEmpty());
        assertEquals("Lunch: At noon.|Dinner: At eight.|", run.output.toString().replaceAll("\r\n", ""));
    }

    @Test
    public void mailerSendsOneMessagePerRecord() throws Exception {
        // Tab-separated address, subject and body. maxfields=3 keeps any further tabs in the body,
        // and compose receives input[1] to input[3].
        File to = PipelineRun.write(tmp.getRoot(), "to.txt", "alice@localhost\tFirst\tOne.\nbob@localhost\tSecond\tTwo.\n");
        PipelineRun run = PipelineRun.run(pipeline("<filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config>"
            + "<separator type=\"line\" handling=\"discard\"/><options merge=\"true\"/><file>" + to + "</file></config></filter>"
            + "<filter id=\"split\" class-id=\"com.dravitix.jpipe.fieldSplitter\"><config>"
            + "<separator type=\"regex\" maxfields=\"3\" handling=\"discard\"><regex>\t</regex></separator></config></filter>"
            + "<filter id=\"mail\" class-id=\"com.dravitix.jpipe.email.mailer\"><config>"
            + "<action>msg.setFrom(\"jpipe@localhost\"); compose(input[1], input[2], input[3]);</action>"
            + "<transport hostname=\"127.0.0.1\" username=\"alice\" password=\"secret\"/></config></filter>"));
        assertTrue(run.errors.toString(), run.errors.isEmpty());
        // the messages set up before carry no "To" header
        TreeSet sent = new TreeSet();
        // The four messages delivered in setup are among these. Only messages with a To header
        // come from the mailer, and the TreeSet sorts their summaries so the order of sending does
        // not matter.
        MimeMessage[] received = mail.getReceivedMessages();
        for (int i = 0; i < received.length; i++) {
            if (received[i].getRecipients(Message.RecipientType.TO) != null)
                sent.add(received[i].getRecipients(Message.RecipientType.TO)[0] + " " + received[i].getSubject()
                    + " " + ((String) received[i].getContent()).trim());
        }
        assertEquals("[alice@localhost First One., bob@localhost Second Two.]", sent.toString());
    }

    @Test
    public void aFailingEndStatementLeavesAnEarlierErrorTheOneReported() throws Exception {
        String end = "<end-stmt>ended()</end-stmt>";
        PipelineRun run = PipelineRun.run(reader("<action>nosuch()</action>" + end + store("imap", "alice", "secret")));
        assertTrue(run.errors.toString(), run.errors.toString().contains("\"nosuch\" is not defined"));
        run = PipelineRun.run(reader(end + store("imap", "alice", "secret")));
        assertTrue(run.errors.toString(), run.errors.toString().contains("\"ended\" is not defined"));

        // One record is enough to run the mailer's failing action once.
        File to = PipelineRun.write(tmp.getRoot(), "to.txt", "alice@localhost\n");
        run = PipelineRun.run(pipeline("<filter id=\"read\" class-id=\"com.dravitix.jpipe.file.selector\"><config>"
            + "<file>" + to + "</file></config></filter>"
            + "<filter id=\"mail\" class-id=\"com.dravitix.jpipe.email.mailer\"><config><action>nosuch()</action>" + end
            + "<transport hostname=\"127.0.0.1\" username=\"alice\" password=\"secret\"/></config></filter>"));
        assertTrue(run.errors.toString(), run.errors.toString().contains("\"nosuch\" is not defined"));
    }

    @Test
    public void wrongPasswordIsReportedAsTheReadersAuthenticationError() throws Exception {
        // Only writes p.pml; Main runs it in a separate process so that its printed login error
        // can be checked.
        reader(store("imap", "alice", "wrong"));
        String[] result = PipelineRun.main(tmp.getRoot(), new String[] { "p.pml" });
        assertTrue(result[1], result[1].contains("Unable to log in to 127.0.0.1 as alice"));
    }

    @Test
    public void unknownStoreTypeFailsTheLoad() throws Exception {
        try {
            // Loads without running, so the failure must come from reading the reader's
            // configuration.
            new Pipeline(reader(store("smtp", "alice", "secret"))).load();
            fail();
        } catch (FilterInitException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().contains("Unknown mail store type: smtp"));
        }
    }
}
