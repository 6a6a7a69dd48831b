package com.dravitix.jpipe.filters.csv;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.EventItem;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * The CSV reader: parses each configured file or URL in its charset and sends one Item per row,
 * holding the row's fields as strings, then an end-of-file event carrying the URL. A field in
 * double quotes may hold the separator, line breaks and doubled quotes. With a field limit, the
 * last field takes the rest of the row, separators included.
 */
public class CSV implements Filter
{
  private CSVConfig config;

  public CSV(CSVConfig config)
  {
    this.config = config;
  }

  public void setConfig(CSVConfig config)
  {
    this.config = config;
  }

  public FilterConfig getConfig()
  {
    return config;
  }

  public void run(ExecutionContext ctx, Pipe source, Pipe sink)
  {
    try
    {
      Iterator it = config.iterator();
      while (it.hasNext())
      {
        String url = (String)it.next();
        read(url, sink);
        sink.add(new EventItem(EventItem.EVENT_EOF, url));
      }
    }
    catch (InterruptedException ex) { }
    catch (ChannelClosedException ex) { }
  }

  private void read(String url, Pipe sink) throws InterruptedException, ChannelClosedException
  {
    try
    {
      String charsetName = config.getCharsetName();
      Reader in = new BufferedReader(new InputStreamReader(new URL(url).openStream(),
        (charsetName == null) ? Charset.defaultCharset() : Charset.forName(charsetName)));
      try
      {
        parse(in, sink);
      }
      finally
      {
        in.close();
      }
    }
    catch (IOException ex)
    {
      throw new RuntimeException(Messages.getString("readFailure") + ": " + url + ": " + ex, ex);
    }
  }

  private void parse(Reader in, Pipe sink) throws IOException, InterruptedException, ChannelClosedException
  {
    char separator = config.getSeparator();
    int maxFields = config.getMaxFields();
    ArrayList fields = new ArrayList();
    StringBuffer field = new StringBuffer();
    // true once the row has any text, so an empty line is told from a row of one empty field
    boolean inRow = false;
    int c;

    while ((c = in.read()) != -1)
    {
      if (c == '\"' && field.length() == 0)
      {
        // quoted text runs to a quote that is not doubled
        while ((c = in.read()) != -1)
        {
          if (c == '\"')
          {
            in.mark(1);
            if (in.read() != '\"')
            {
              in.reset();
              break;
            }
          }
          field.append((char)c);
        }
        inRow = true;
      }
      else if (c == separator && (maxFields <= 0 || fields.size() < maxFields - 1))
      {
        fields.add(field.toString());
        field.setLength(0);
        inRow = true;
      }
      else if (c == '\n' || c == '\r')
      {
        if (c == '\r')
        {
          in.mark(1);
          if (in.read() != '\n')
            in.reset();
        }
        if (inRow || !config.getStripMultipleNewlines())
          row(fields, field, sink);
        inRow = false;
      }
      else
      {
        field.append((char)c);
        inRow = true;
      }
    }
    if (inRow)
      row(fields, field, sink);
  }

  private void row(ArrayList fields, StringBuffer field, Pipe sink) throws InterruptedException, ChannelClosedException
  {
    fields.add(field.toString());
    field.setLength(0);
    sink.add(new Item(fields.toArray()));
    fields.clear();
  }
}
