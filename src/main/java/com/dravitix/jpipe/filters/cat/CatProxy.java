/*
 * Connects a cat filter's configuration with its XML form and with the Cat filter object. load
 * builds a fresh CatConfig from XML, falling back to line separation and Preceding handling for
 * missing or unknown values, and installs it only once all reading succeeds; save writes the same
 * settings back. getFilter creates the Cat lazily from the current config, and setConfig passes
 * later configs on to a filter that already exists.
 */
package com.dravitix.jpipe.filters.cat;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.core.Util;
import com.dravitix.jpipe.filters.FilterConfig;
import com.dravitix.jpipe.filters.FilterInitException;
import com.dravitix.jpipe.filters.FilterProxy;
import com.dravitix.jpipe.xml.XLookup;

import java.net.MalformedURLException;
import java.util.Iterator;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CatProxy extends FilterProxy
{
	protected CatProxy ()
	{
		super();
	}

	public Filter getFilter () 
	{
		// The filter is built once and cached; later configs reach it through setConfig.
		if (filter != null)
			return filter;
		
		filter = new Cat ((CatConfig)config);
		return filter;
	}

	public void setConfig (FilterConfig config) 
	{
		super.setConfig (config);

		if (filter != null)
			((Cat)filter).setConfig((CatConfig)config);
	}
	
	public void load (XLookup lookup)
		throws FilterInitException
	{
		try
		{
			CatConfig config = new CatConfig();
			config.setFilterId (getId());
			
			Node node;
			String val;

			// Missing or unknown type text falls back to line separation; for example "bytes"
			// gives LineSeparator.
			node = lookup.selectSingleNode ("separator/@type");
			if ((node != null) && ((val = node.getNodeValue()) != null) && (val.length() > 0))
			{
			   if (SeparatorOpts.separatorStrings[SeparatorOpts.LineSeparator].equals(val))
			   	   config.setSeparatorOption (SeparatorOpts.LineSeparator);
			   else if (SeparatorOpts.separatorStrings[SeparatorOpts.RegexSeparator].equals(val))
			   	   config.setSeparatorOption (SeparatorOpts.RegexSeparator);
			   else if (SeparatorOpts.separatorStrings[SeparatorOpts.SizeSeparator].equals(val))
			   	   config.setSeparatorOption (SeparatorOpts.SizeSeparator);
			   else
			   	   config.setSeparatorOption (SeparatorOpts.LineSeparator);
			}
			else
				config.setSeparatorOption (SeparatorOpts.LineSeparator);

			node = lookup.selectSingleNode ("separator/@handling");
			if ((node != null) && ((val = node.getNodeValue()) != null) && (val.length() > 0))
			{
    	   	   if (SeparatorOpts.handlingStrings[SeparatorOpts.Discard].equals(val))
			   	   config.setSeparatorHandling (SeparatorOpts.Discard);
			   else if (SeparatorOpts.handlingStrings[SeparatorOpts.Preceding].equals(val))
			   	   config.setSeparatorHandling (SeparatorOpts.Preceding);
			   else if (SeparatorOpts.handlingStrings[SeparatorOpts.Following].equals(val))
			   	   config.setSeparatorHandling (SeparatorOpts.Following);
			   else
			   	   config.setSeparatorHandling (SeparatorOpts.Preceding);
			}
			else
				config.setSeparatorHandling (SeparatorOpts.Preceding);

			if (config.getSeparatorOption() == SeparatorOpts.RegexSeparator)
			{
    	    	// The regex is read only for regex separation, with the regex node pushed as the
    	    	// lookup context and popped afterwards.
    	    	node = lookup.selectSingleNode ("separator/regex");
    	    	lookup.push (node);
    	    	config.setSeparator (Util.regex_fromXML (lookup));
    	    	lookup.pop();
			}

			node = lookup.selectSingleNode ("charset/text()");
			if ((node != null) && ((val = node.getNodeValue()) != null) && (val.length() > 0))
			{
 	   	   		config.setCharsetName(val);
			}

			node = lookup.selectSingleNode ("options/@merge");
			if ((node != null) && ((val = node.getNodeValue()) != null) && (val.length() > 0))
			{
				// new Boolean gives true only for "true" in any letter case; merge stays false
				// when the attribute is absent.
				config.setMergeOption (new Boolean(val).booleanValue());
			}

			node = lookup.selectSingleNode ("options/@need-files");
			if ((node != null) && ((val = node.getNodeValue()) != null) && (val.length() > 0))
			{
				// need-files defaults to true when the attribute is missing or empty.
				config.setNeedFiles (new Boolean(val).booleanValue());
			}
			else
				config.setNeedFiles (true);
				
			// File entries take precedence: url entries are read only when there is no file entry.
			// Each file name is stored as a file URL, so after save it comes back as a url
			// element.
			NodeList nlist = lookup.selectNodeList ("file/text()");
			if (nlist.getLength() > 0)
			{
				int size = nlist.getLength();
				for (int i = 0; i < size; ++i)
				{
					Node n = nlist.item (i);
					config.addFile (n.getNodeValue());
				}
			}
			else
			{
				nlist = lookup.selectNodeList ("url/text()");

				int size = nlist.getLength();
				for (int i = 0; i < size; ++i)
				{
					Node n = nlist.item (i);
					config.addURL (n.getNodeValue());
				}
			}
	
			// The new config replaces the old one only here, so a failed load leaves the previous
			// config in place; both dirty flags are cleared to mark it as matching the XML.
			this.config = config;
			this.dirty = false;
			this.config.setDirty (false);
		}
		catch (TransformerException ex)
		{
			// XPath and URL errors both surface as FilterInitException.
			throw new FilterInitException (ex);
		}
		catch (MalformedURLException ex)
		{
			throw new FilterInitException (ex);
		}
	}
	
	/**
	 * A cat counts as a source only when it has at least one file or URL; with no config it is not
	 * a source.
	 */
	public boolean isSource () 
	{
		CatConfig cc = (CatConfig)config;
		if (cc == null)
			return false;
		
		if (cc.size() > 0)
			return true;
		
		return false;
	}

	public boolean isSink () 
	{
		return false;
	}

	public void save (Element parent) 
	{
		Document doc = parent.getOwnerDocument ();
		CatConfig concfg = (CatConfig)config;

		Element separator = doc.createElement ("separator");
		// handling is written from handlingStrings, whose valid entries sit at indices 4 to 6 to
		// match the handling codes.
		separator.setAttribute ("type", SeparatorOpts.separatorStrings[concfg.getSeparatorOption()]);
		separator.setAttribute ("handling", SeparatorOpts.handlingStrings[concfg.getSeparatorHandling()]);

		if (concfg.getSeparatorOption() == SeparatorOpts.RegexSeparator)
			separator.appendChild (Util.regex_toXML (concfg.getSeparator(), separator));

		parent.appendChild (separator);

		// The charset element is written only when a name is set, so a later load leaves the name
		// null again.
		if (concfg.getCharsetName() != null)
		{
		   Element charset = doc.createElement ("charset");
		   charset.appendChild (doc.createTextNode(concfg.getCharsetName()));
		   
		   parent.appendChild (charset);
		}
		
		Element options = doc.createElement ("options");
		options.setAttribute ("merge", Boolean.toString(concfg.getMergeOption()));
		options.setAttribute ("need-files", Boolean.toString(concfg.getNeedFiles()));

		parent.appendChild (options);
		
		Element url;
	
		// Every source is written as a url element, including those added as files, because the
		// list holds only URL strings.
		Iterator iter = concfg.iterator();
		while (iter.hasNext())
		{
			url = doc.createElement ("url");
			url.appendChild (doc.createTextNode((String)iter.next()));
			parent.appendChild (url);
		}

		// Saving marks both the proxy and its config as matching the written XML.
		this.dirty = false;
		this.config.setDirty (false);
	}
}
