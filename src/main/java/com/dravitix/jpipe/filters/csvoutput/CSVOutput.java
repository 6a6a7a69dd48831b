package com.dravitix.jpipe.filters.csvoutput;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.ItemType;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Sink filter that writes each item from the source pipe to the output file as one CSV line.
 */
public class CSVOutput implements Filter
{
  private static Logger logger = Logger.getLogger("com.dravitix.jpipe.filters.csvoutput");

  private CSVOutputConfig config;
  private char separator;
  private boolean quoteAllFields;
  private char[] quotables;

  public CSVOutput(CSVOutputConfig config)
  {
    this.config = config;
  }

  public void setConfig(CSVOutputConfig config)
  {
    this.config = config;
  }

  public FilterConfig getConfig()
  {
    return config;
  }

  private Writer getWriter(File file) throws IOException
  {
    String charsetName = config.getCharsetName();

    // With no charset configured, FileWriter uses the platform default encoding.
    if (charsetName == null)
      return new FileWriter(file);

    try
    {
      if (logger.isLoggable(Level.FINE))
        logger.fine("Using charset: "+charsetName);

      FileOutputStream fos = new FileOutputStream(file);
      return new OutputStreamWriter(fos, charsetName);
    }
    catch (UnsupportedEncodingException ex)
    {
      throw new RuntimeException(Messages.getString("unsupportedEncoding")+": "+charsetName, ex);
    }
  }

  /** Returns a guaranteed unique file. The file is already created by the time
    * the function returns.
    * @param starter File This abstract file's absolute path is used as the
    * basis for the unique file name.
    * @param suffix String Used as the separator that immediately precedes an
    * integer value used to make file unique.
    * @return File A unique <code>File</code>.
    * @throws IOException
    */
  private File getUniqueFile(File starter, final String suffix) throws IOException
  {
    final String starterPath = starter.getAbsolutePath() + suffix;

    int index = 1;

    for (;;)
    {
      String path = starterPath + index;
      File file = new File(path);

      if (file.createNewFile())
        return file;

      ++index;
    }
  }

  /** Renames an existing <code>file</code> to file with path <code>file</code>'s
    * absolute path plus the <code>suffix</code> plus a unique number.
    */
  private void backupFile(File file, final String suffix) throws IOException
  {
    // If this succeeds, no file existed, so there is nothing to back up and the new empty file is
    // left in place.
    if (file.createNewFile())
      return;

    final String starterPath = file.getAbsolutePath() + suffix;

    String curpath = starterPath;
    int index = 1;

    for (;;)
    {
      File curfile = new File(curpath);

      // createNewFile claims a free name. It is deleted at once so that renameTo has an empty
      // target.
      if (curfile.createNewFile())
      {
        curfile.delete();

        if (!file.renameTo(curfile))
        {
          throw new IOException(
            "Unable to rename "+file.getAbsolutePath()+
            " to "+curfile.getAbsolutePath()+"[this should not happen]");
        }

        if (logger.isLoggable(Level.FINEST))
          logger.finest("Successfully renamed "+file.getAbsolutePath()+" to "+curfile.getAbsolutePath());

        // Recreate an empty file at the original path for the output.
        if (file.createNewFile())
          return;
      }

      curpath = starterPath + index;
      ++index;
    }
  }

  /**
   * Empty text is never quoted. A leading or trailing space or tab, or any character in quotables,
   * forces quotes.
   */
  private boolean isQuotingRequired(String text)
  {
    int len = text.length();

    if (len == 0)
      return false;

    char c;

    // check for white space
    if ((c = text.charAt(0)) == ' ' || c == '\t' ||
        (c = text.charAt(len-1)) == ' ' || c == '\t' )
      return true;

    for (int i=0; i<len; ++i)
    {
      c = text.charAt(i);
      for (int j=0; j<quotables.length; ++j)
        if (c == quotables[j])
          return true;
    }
    return false;
  }

  /**
   * Embedded quotes are doubled: a"b becomes "a""b".
   */
  private void quoteField(String text, StringBuffer sbuf)
  {
    sbuf.append('\"');
    int len = text.length();
    for (int i=0; i<len; ++i)
    {
      char c = text.charAt(i);
      if (c == '\"')
        sbuf.append('\"');
      sbuf.append(c);
    }
    sbuf.append('\"');
  }

  private void output(Item item, PrintWriter out)
  {
    Object[] fields = item.getFields();

    // Items without a field array are written as a single field holding their value.
    if (fields == null)
    {
      fields = new Object[] { item.getValue() };
      
      if (logger.isLoggable(Level.FINEST))
        logger.finest("No array of fields in input");
    }
    else
    {
      if (logger.isLoggable(Level.FINEST))
        logger.finest("Input contains array of length: "+fields.length);
    }

    StringBuffer sbuf = new StringBuffer();
    for (int i=0; i<fields.length; ++i)
    {
      if (i>0)
        out.print(separator);

      Object field = fields[i];
      // A null field writes nothing, leaving an empty slot between separators.
      if (field == null)
      {
        if (quoteAllFields)
          out.print("");
        continue;
      }

      String fvalue = field.toString();

      if (quoteAllFields || isQuotingRequired(fvalue))
      {
        // One buffer is reused and cleared for each quoted field.
        sbuf.delete(0, sbuf.length());
        quoteField(fvalue, sbuf);
        out.print(sbuf.toString());
      }
      else
        out.print(fvalue);
    }
    // println ends the record with the platform line separator.
    out.println();
  }

  public void run(ExecutionContext ctx, Pipe source, Pipe sink)
  {
    File outputFile = config.getOutputFile();

    // backup output file
    try
    {
      outputFile = config.getOutputFile();      
      backupFile(outputFile, config.getBackupSuffix());
    }
    catch (IOException ex)
    {
      throw new RuntimeException(
        "Unable to create output file with path: "+config.getOutputFile()+", and suffix: "+config.getBackupSuffix(), ex);
    }

    if (logger.isLoggable(Level.FINEST))
      logger.finest("Writing output to: "+outputFile.getAbsolutePath());

    PrintWriter out = null;
    try
    {
      out = new PrintWriter(getWriter(outputFile));
    }
    catch (IOException ex)
    {
      throw new RuntimeException(Messages.getString("fileWriteFailure")+": "+outputFile, ex);
    }

    try
    {
      separator = config.getSeparator();
      quoteAllFields = config.getQuoteAllFields();

      // determine which characters require quoting
      quotables = new char[4];
      int index=0;
      quotables[index++] = '\"';
      quotables[index++] = separator;
      quotables[index++] = '\n';
      quotables[index++] = '\r';

      // Runs until an exception. An interrupt or a closed channel is a normal end that closes the
      // file and then reports a write error that the PrintWriter kept; any other throwable closes
      // it and is rethrown.
      for (;;)
      {
        Item item = source.remove();
        // events, such as end of file, are no records
        if (item.itemType() == ItemType.Data)
          output(item, out);
      }
    }
    catch (InterruptedException ex) { out.close(); }
    catch (ChannelClosedException ex) { out.close(); }
    catch (Throwable e) { out.close(); out = null; throw e; }
    if (out.checkError())
      throw new RuntimeException(Messages.getString("fileWriteFailure")+": "+outputFile);
  }
}
