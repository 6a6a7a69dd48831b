/*
 * Turns data items from the source pipe into CSV text lines and adds each line to the sink pipe as
 * a new item, while event items pass through unchanged. run copies the separator and quote-all
 * settings into fields and builds the set of characters that force quoting; output,
 * isQuotingRequired and quoteField read those fields, so they rely on run having set them first.
 * The loop ends without error on interrupt or when a channel closes.
 */
package com.dravitix.jpipe.filters.csvoutput;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.ItemType;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CSVOutput2 implements Filter
{
  private static Logger logger = Logger.getLogger("com.dravitix.jpipe.filters.csvoutput");

  private CSVOutputConfig2 config;
  private char separator;
  private String lineSep = System.getProperty("line.separator"); // \n on Unix, \r\n on Win and \r on Mac
  private boolean quoteAllFields;
  /**
   * Filled by run with the double quote, the separator, \n and \r.
   */
  private char[] quotables;

  public CSVOutput2(CSVOutputConfig2 config)
  {
    this.config = config;
  }

  public void setConfig(CSVOutputConfig2 config)
  {
    this.config = config;
  }

  public FilterConfig getConfig()
  {
    return config;
  }

  /**
   * Quotes a value if it begins or ends with a space or tab, or if it contains any quotable
   * character. With the ',' separator, " a" and "a,b" need quoting, while "ab" and "" do not.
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
   * Wraps the text in double quotes and doubles every embedded quote, appending to the line being
   * built, so say "hi" becomes "say ""hi""".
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

  /**
   * Items without a field array are written as a single field holding getValue. A null field
   * writes nothing between its separators, so with quoting on, fields a, null and b come out as
   * "a",,"b".
   */
  private void output(Pipe sink, Item item) throws InterruptedException, ChannelClosedException
  {
    Object[] fields = item.getFields();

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
        sbuf.append(separator);

      Object field = fields[i];
      if (field == null)
      {
        if (quoteAllFields)
          sbuf.append("");
        continue;
      }

      String fvalue = field.toString();

      if (quoteAllFields || isQuotingRequired(fvalue))
        quoteField(fvalue, sbuf);
      else
        sbuf.append(fvalue);
    }

    sbuf.append(lineSep); // linesep should be \n on POSIX \r\n on Windows and \r on Mac

    // sink.add can throw InterruptedException or ChannelClosedException; both reach run and end
    // the loop.
    sink.add(new Item(sbuf.toString()));
  }

  public void run(ExecutionContext ctx, Pipe source, Pipe sink)
  {
    try
    {
      // cache config
      separator = config.getSeparator();
      quoteAllFields = config.getQuoteAllFields();

      // determine which characters require quoting
      quotables = new char[4];
      int index=0;
      quotables[index++] = '\"';
      quotables[index++] = separator;
      quotables[index++] = '\n';
      quotables[index++] = '\r';

      for (;;)
      {
        Item item = source.remove();
        // Event items bypass formatting and keep their order among the formatted lines.
        if (item.itemType() == ItemType.Event)
        {
          // forward event items unchanged
          sink.add(item);
        }
        else
          output(sink, item);
      }
    }
    catch (InterruptedException ex)
    {
      // stop on interrupt
    }
    catch (ChannelClosedException ex)
    {
      // input closed, stop
    }
  }
}
