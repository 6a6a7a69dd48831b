package com.dravitix.jpipe.filters.cat;

import com.dravitix.jpipe.core.ChannelClosedException;
import com.dravitix.jpipe.core.EventItem;
import com.dravitix.jpipe.core.ExecutionContext;
import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Item;
import com.dravitix.jpipe.core.ItemType;
import com.dravitix.jpipe.core.Pipe;
import com.dravitix.jpipe.filters.FilterConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The file selector: reads each configured file or URL (or, without need-files, each URL that
 * arrives as an item) and sends its text on in records. An end-of-file event carrying the URL
 * follows each file unless the files are merged.
 */
public class Cat implements Filter
{
	/** Record length of the size separator. */
	public static final int RECORD_SIZE = 4096;

	private static final Pattern LINE = Pattern.compile ("\r\n|\r|\n");

	private CatConfig config;

	public Cat (CatConfig config)
	{
		this.config = config;
	}

	public void setConfig (CatConfig config)
	{
		this.config = config;
	}

	public FilterConfig getConfig ()
	{
		return config;
	}

	public void run (ExecutionContext ctx, Pipe source, Pipe sink)
	{
		try
		{
			if (config.getNeedFiles())
			{
				for (Iterator it = config.iterator(); it.hasNext(); )
					cat ((String)it.next(), sink);
			}
			else
			{
				while (true)
				{
					Item item = source.remove();
					if (item.itemType() == ItemType.Data)
						cat (item.toString().trim(), sink);
				}
			}
		}
		catch (InterruptedException ex)
		{
		}
		catch (ChannelClosedException ex)
		{
		}
	}

	private void cat (String url, Pipe sink)
		throws InterruptedException, ChannelClosedException
	{
		String text = read (url);
		if (config.getSeparatorOption() == SeparatorOpts.SizeSeparator)
		{
			for (int i = 0; i < text.length(); i += RECORD_SIZE)
				sink.add (new Item (text.substring (i, Math.min (text.length(), i + RECORD_SIZE))));
		}
		else
			split (text, (config.getSeparatorOption() == SeparatorOpts.RegexSeparator) ? config.getSeparator() : LINE, sink);

		if (!config.getMergeOption())
			sink.add (new EventItem (EventItem.EVENT_EOF, url));
	}

	/**
	 * Each separator ends a record; the handling keeps it at the end of the record before it, at
	 * the start of the record after it, or nowhere. Empty records are not sent.
	 */
	private void split (String text, Pattern separator, Pipe sink)
		throws InterruptedException, ChannelClosedException
	{
		int handling = config.getSeparatorHandling();
		Matcher m = separator.matcher (text);
		int start = 0;
		String pending = "";
		while (m.find())
		{
			String record = pending + text.substring (start, m.start());
			pending = "";
			if (handling == SeparatorOpts.Preceding)
				record += m.group();
			else if (handling == SeparatorOpts.Following)
				pending = m.group();
			if (record.length() > 0)
				sink.add (new Item (record));
			start = m.end();
		}
		String last = pending + text.substring (start);
		if (last.length() > 0)
			sink.add (new Item (last));
	}

	private String read (String url)
	{
		try
		{
			String charsetName = config.getCharsetName();
			Reader in = new InputStreamReader (new URL (url).openStream(),
				(charsetName == null) ? Charset.defaultCharset() : Charset.forName (charsetName));
			try
			{
				StringBuffer sbuf = new StringBuffer();
				char[] buf = new char[RECORD_SIZE];
				int len;
				while ((len = in.read (buf)) != -1)
					sbuf.append (buf, 0, len);
				return sbuf.toString();
			}
			finally
			{
				in.close();
			}
		}
		catch (IOException ex)
		{
			throw new RuntimeException (Messages.format ("readFailure", new Object[] {url, ex.toString()}), ex);
		}
	}
}
