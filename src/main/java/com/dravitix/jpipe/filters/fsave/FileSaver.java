/*
 * Writes the text items flowing through a pipe into a file, in one of three modes that run picks
 * from the config: a fixed output file; a temporary file uploaded to a configured URL once input
 * ends; or a temporary file copied to the URL named by each EOF event item. Items are pulled from
 * the source pipe until it closes or the thread is interrupted, and only Data items are written,
 * as their toString text. The writer and output file are held in fields so that handleEvent can
 * close, save and reopen them mid-stream. Before a local file is written, any existing file at
 * that path is moved aside to a suffixed backup name.
 */
package com.dravitix.jpipe.filters.fsave;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.EventItem;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.ItemType;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.util.logging.Level;
import java.util.logging.Logger;

public class FileSaver implements Filter {

    private static Logger logger = Logger.getLogger("com.dravitix.jpipe.filters.fsave");

    /**
     * Writer for the current output file; handleEvent replaces it after each save, and it is
     * closed when the item loop ends.
     */
    private Writer out = null;

    /**
     * In file mode this is the configured target; in URL and in-place modes it is a temporary file
     * in the working directory that is later copied or renamed to the destination.
     */
    private File outputFile = null;

    private FileSaverConfig config = null;

    public FileSaver(FileSaverConfig config) {
        this.config = config;
    }

    public void setConfig(FileSaverConfig config) {
        this.config = config;
    }

    public FilterConfig getConfig() {
        return this.config;
    }

    /**
     * Opens a writer that truncates the file. With no charset configured it uses the platform
     * default; otherwise it uses the named charset, and an unknown name is raised as a
     * RuntimeException rather than an IOException.
     */
    private Writer getWriter(File file) throws IOException {
        String charsetName = config.getCharsetName();
        if (charsetName == null) {
            return new FileWriter(file);
        }
        try {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Using charset: " + charsetName);
            }
            return new OutputStreamWriter(new FileOutputStream(file), charsetName);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(Messages.format("unsupportedEncoding", new Object[] {charsetName}), ex);
        }
    }

    /**
     * Moves an existing file aside and leaves an empty file at its path. createNewFile doubles as
     * an existence test: if it creates the file, nothing was there and nothing is moved. Candidate
     * names are tried in order until one can be created, e.g. for /tmp/out.txt with suffix ~:
     * /tmp/out.txt~, then /tmp/out.txt~1, then /tmp/out.txt~2.
     */
    private void backupFile(File file, String suffix) throws IOException {
        if (file.createNewFile()) {
            // file does not exist
            return;
        }

        // find a backup filename (without collision)
        String starterPath = file.getAbsolutePath() + suffix;
        String curpath = starterPath;
        int index = 1;
        while (true) {
            File curfile = new File(curpath);
            // Creating the candidate claims a free name; it is deleted right away so that renameTo
            // has a free target.
            if (curfile.createNewFile()) {
                // delete the new file
                curfile.delete();

                // rename the old file
                if (! file.renameTo(curfile)) {
                    throw new IOException(Messages.format("renameFailure", new Object[] {file.getAbsolutePath(), curfile.getAbsolutePath()}));
                }

                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("Successfully renamed " + file.getAbsolutePath() + " to " + curfile.getAbsolutePath());
                }

                // recreate an empty file at the original path
                if (file.createNewFile()) {
                    return;
                }
            }
            curpath = starterPath + index;
            index ++;
        }
    }

    /**
     * Fixed-file mode. The target is backed up first, so the writer starts from an empty file, and
     * only Data items are appended until the source pipe ends.
     */
    private void fileSaver(ExecutionContext ctx, Pipe source, Pipe sink) {
        outputFile = config.getOutputFile();

        try {
            backupFile(outputFile, config.getBackupSuffix());
        } catch (IOException ex) {
            Object[] args = {config.getOutputFile().toString(), config.getBackupSuffix()};
            throw new RuntimeException(Messages.format("backupWriteFailure", args), ex);
        }

        try {
            out = getWriter(this.outputFile);
        } catch (IOException ex) {
            Object[] args = {outputFile.getAbsolutePath()};
            throw new RuntimeException(Messages.format("fileWriteFailure", args), ex);
        }

        try {
            // The loop ends only through an exception. Interruption or a closed channel ends
            // output quietly, while a write error becomes a RuntimeException.
            while (true) {
                Item item = source.remove();
                // only text items are written
                if (item.itemType() != ItemType.Data) {
                    continue;
                }
                String str = item.toString();
                out.write(str, 0, str.length());
            }
        } catch (InterruptedException ex) {
        } catch (ChannelClosedException ex) {
        } catch (IOException ex) {
            throw new RuntimeException(Messages.format("fileWriteFailure", new Object[] {this.outputFile.getAbsolutePath()}), ex);
        } finally {
            // Closing here flushes buffered text, and it runs on every exit path, including a
            // write failure.
            try {
                out.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * Replaces file with the temporary output. backupFile moves any existing file aside and leaves
     * an empty placeholder, which is deleted so the rename has a free target.
     */
    private void save(File file) {
        try {
            backupFile(file, config.getBackupSuffix());
        } catch (IOException ex) {
            Object[] args = {file.toString(), config.getBackupSuffix()};
            throw new RuntimeException(Messages.format("backupWriteFailure", args), ex);
        }
        file.delete();
        boolean done = (this.outputFile).renameTo(file);
        if (! done) { 
            throw new RuntimeException(Messages.format("renameFailure", new Object[] { this.outputFile.getAbsolutePath(), file.getAbsolutePath() }));
        }
    }

    /**
     * Uploads the temporary output file through a generic URL connection in 512-byte chunks. Once
     * the file is open, both streams are closed even if copying fails.
     */
    private void save(URLConnection conn) throws FileNotFoundException, IOException {
        conn.setDoOutput(true);
        conn.connect();
        OutputStream out = conn.getOutputStream();

        byte[] buffer = new byte[512];
        int len = 512;
        InputStream in = new FileInputStream(this.outputFile);
        try {
            // read returns -1 at end of file; only the len bytes actually read are written, so a
            // short last chunk is not padded.
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }
    }

    /**
     * Performs the same upload as the generic overload, then reads the response body to its end
     * and discards it. For HttpURLConnection, getInputStream is what completes the request, and an
     * error status shows up there as an IOException.
     */
    private void save(HttpURLConnection conn) throws FileNotFoundException, IOException {
        conn.setDoOutput(true);
        conn.connect();
        OutputStream out = conn.getOutputStream();

        byte[] buffer = new byte[512];
        int len = 512;
        InputStream in = new FileInputStream(this.outputFile);
        try {
            while ((len = in.read(buffer, 0, buffer.length)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            in.close();
            out.close();
        }

        in = conn.getInputStream();
        while ((len = in.read(buffer, 0, buffer.length)) != -1) {
            // nop
        }
        in.close();
    }

    /**
     * In in-place mode an EOF event acts as a save request whose value is the destination URL
     * string; all other event types are ignored.
     */
    private void handleEvent(EventItem eventItem) {
        // only save requests are handled
        if (eventItem.getEventType() != EventItem.EVENT_EOF) {
            return;
        }

        try {
            // Closing flushes the writer, so the temporary file is complete before it is copied.
            out.close();
        } catch (IOException ex) {
        }

        String urlStr = (String)eventItem.getValue();
        try {
            URL url = new URL(urlStr);
            String proto = url.getProtocol();
            if ("file".equals(proto)) {
                // The URL path is percent-decoded, e.g. file:/tmp/my%20doc.txt becomes /tmp/my
                // doc.txt.
                save(new File(URLDecoder.decode(url.getPath(), "utf-8")));
            } else {
                URLConnection conn = url.openConnection();
                if (("http".equals(proto)) || ("https".equals(proto))) {
                    save((HttpURLConnection)conn);
                } else {
                    save(conn);
                }
            }
        } catch (MalformedURLException ex) {
            throw new RuntimeException(Messages.format("invalidURL", new Object[] { urlStr, ex }));
        } catch (IOException ex) {
            throw new RuntimeException(Messages.format("urlWriteFailure", new Object[] { urlStr, ex }), ex);
        }

        // A fresh writer is opened on the same temporary path. getWriter truncates or recreates
        // the file, so text after a save starts an empty file rather than adding to what was
        // saved.
        out = null;
        try {
            out = getWriter(this.outputFile);
        } catch (IOException ex) {
            throw new RuntimeException(Messages.format("fileWriteFailure", new Object[] { outputFile.getAbsolutePath() }), ex);
        }
    }

    /**
     * In-place mode. Text goes to a temporary file in the working directory, and each EOF event
     * saves what has been written so far to the URL it carries.
     */
    private void inplaceSaver(ExecutionContext ctx, Pipe source, Pipe sink) {
        try {
            this.outputFile = File.createTempFile("out", null, config.getWorkingDirectory());
        } catch (IOException ex) {
            Object[] args = {config.getWorkingDirectory().getAbsolutePath()};
            throw new RuntimeException(Messages.format("tempFileCreateFailure", args), ex);
        }

        out = null;
        try {
            out = getWriter(this.outputFile);
        } catch (IOException ex) {
            throw new RuntimeException(Messages.format("fileWriteFailure", new Object[] {outputFile.getAbsolutePath()}), ex);
        }
        try {
            while (true) {
                Item item = source.remove();
                switch (item.itemType()) {
                case ItemType.Data: // text item
                {
                    String str = item.toString();
                    out.write(str, 0, str.length());
                    break;
                }
                case ItemType.Event: // event item
                    handleEvent((EventItem)item);
                    break;
                default:
                    break;
                }
            }
        } catch (InterruptedException ex) {
        } catch (ChannelClosedException ex) {
        } catch (IOException ex) {
            throw new RuntimeException(Messages.format("fileWriteFailure", new Object[] { this.outputFile.getAbsolutePath() }), ex);
        } finally {
            try {
                out.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * URL mode. All Data text is buffered in a temporary file, which is uploaded to the configured
     * URL only after the source pipe has ended and the writer is closed.
     */
    private void urlSaver(ExecutionContext ctx, Pipe source, Pipe sink) {
        try {
            this.outputFile = File.createTempFile("out", null, config.getWorkingDirectory());
        } catch (IOException ex) {
            Object[] args = {config.getWorkingDirectory().getAbsolutePath()};
            throw new RuntimeException(Messages.format("tempFileCreateFailure", args), ex);
        }

        try {
            out = getWriter(this.outputFile);
        } catch (IOException ex) {
            Object[] args = {outputFile.getAbsolutePath()};
            throw new RuntimeException(Messages.format("fileWriteFailure", args), ex);
        }

        try {
            while (true) {
                Item item = source.remove();
                // only text items are written
                if (item.itemType() != ItemType.Data) {
                    continue;
                }
                String str = item.toString();
                out.write(str, 0, str.length());
            }
        } catch (InterruptedException ex) {
        } catch (ChannelClosedException ex) {
        } catch (IOException ex) {
            throw new RuntimeException(Messages.format("fileWriteFailure", new Object[] { this.outputFile.getAbsolutePath() }), ex);
        } finally {
            try {
                out.close();
            } catch (IOException ex) {
            }
        }

        String urlStr = config.getOutputURL();
        try {
            URL url = new URL(urlStr);
            String proto = url.getProtocol();
            if ("file".equals(proto)) {
                save(new File(URLDecoder.decode(url.getPath(), "utf-8")));
            } else {
                URLConnection conn = url.openConnection();
                if (("http".equals(proto)) || ("https".equals(proto))) {
                    save((HttpURLConnection)conn);
                } else {
                    save(conn);
                }
            }
        } catch (MalformedURLException ex) {
            throw new RuntimeException(Messages.format("invalidURL", new Object[] { urlStr, ex }));
        } catch (IOException ex) {
            throw new RuntimeException(Messages.format("urlWriteFailure", new Object[] { urlStr, ex }), ex);
        }
    }

    /**
     * An output file takes precedence over an output URL; with neither set, the destination comes
     * from EOF events instead.
     */
    public void run(ExecutionContext ctx, Pipe source, Pipe sink) {
        if ((config.getOutputFile() == null) &&
            (config.getOutputURL() == null)) {
            inplaceSaver(ctx, source, sink);
        } else if (config.getOutputFile() != null) {
            fileSaver(ctx, source, sink);
        } else {
            urlSaver(ctx, source, sink);
        }
    }
}
