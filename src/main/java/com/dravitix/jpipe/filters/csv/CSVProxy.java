/*
 * Connects the CSV source filter to its XML description. load reads the attributes of a separator
 * element, the file or url entries and a charset into a new CSVConfig, and save writes the same
 * settings back. getFilter builds one CSV filter on first use and keeps returning it, and
 * setConfig passes later config changes on to that filter. Both load and save clear the dirty
 * flags of the proxy and its config.
 */
package com.dravitix.jpipe.filters.csv;

import com.dravitix.jpipe.core.Filter;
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

public class CSVProxy extends FilterProxy
{
  /**
   * Protected; instances come from CSVFactory.create, which also sets the factory.
   */
  protected CSVProxy() { }

  public Filter getFilter()
  {
    if (filter != null)
      return filter;

    // Casts the stored config to CSVConfig, so a config of another type fails here.
    return (filter = new CSV((CSVConfig)config));
  }

  public void setConfig(FilterConfig config)
  {
    super.setConfig(config);
    // A filter that already exists gets the new config directly; before it exists, getFilter hands
    // the config over when it builds the filter.
    if (filter != null)
      ((CSV)filter).setConfig((CSVConfig)config);
  }

  public void load(XLookup lookup) throws FilterInitException
  {
    try
    {
        CSVConfig csvConfig = new CSVConfig();
        csvConfig.setFilterId(getId());

        // set max fields
        Node maxFieldsNode = lookup.selectSingleNode("separator/@maxfields");
        String maxFieldsValue;
        // maxfields is optional: if it is missing or empty, the default of 0 stays. A non-numeric
        // value throws NumberFormatException, which is not wrapped, because only
        // TransformerException and MalformedURLException are caught below.
        if (maxFieldsNode != null
            && ((maxFieldsValue = maxFieldsNode.getNodeValue()) != null)
            && maxFieldsValue.length() > 0)
          csvConfig.setMaxFields(Integer.parseInt(maxFieldsValue));

        // set separator char
        Node sepCharNode = lookup.selectSingleNode("separator/@separator-char");
        String sepCharValue;
        if (sepCharNode == null || ((sepCharValue = sepCharNode.getNodeValue()) == null))
          throw new FilterInitException(Messages.getString("separatorCharRequired"));
        
        // The value must be exactly one character: "" and ";;" are both rejected, and the rejected
        // value is shown in quotes in the message.
        if (sepCharValue.length() != 1)
          throw new FilterInitException(Messages.getString("singleCharSeparator")+": '" + sepCharValue+"'");
        
        csvConfig.setSeparator(sepCharValue.charAt(0));

        // set strip newlines
        Node newlineNode = lookup.selectSingleNode("separator/@strip-newline");
        String newlineValue;
        boolean stripNewline;
        // A missing or empty strip-newline gives true. Only the exact lowercase strings "true" and
        // "false" are accepted, so "TRUE" throws.
        if (newlineNode != null
		&& ((newlineValue = newlineNode.getNodeValue()) != null)
		&& newlineValue.length() != 0)
        {
	  if (newlineValue.equals("true"))
		stripNewline = true;
	  else if (newlineValue.equals("false"))
		stripNewline = false;
          else
            throw new FilterInitException(Messages.getString("illegalStringNewline") + ": " + newlineValue);
        }
        else
	  stripNewline = true;

        csvConfig.setStripMultipleNewlines(stripNewline);

        // set strip leading
        Node leadingNode = lookup.selectSingleNode("separator/@strip-leading");
        String leadingValue;
        boolean stripLeading;
        // Same parsing as strip-newline, but a missing or empty strip-leading value gives false.
        if (leadingNode != null 
		&& ((leadingValue = leadingNode.getNodeValue()) != null)
		&& leadingValue.length() != 0)
	{
	  if (leadingValue.equals("true"))
		stripLeading = true;
 	  else if (leadingValue.equals("false"))
		stripLeading = false;
          else
            throw new FilterInitException(Messages.getString("illegalStripLeading")+": " + leadingValue);
	}
        else
	  stripLeading = false;

        csvConfig.setStripLeading(stripLeading);

        // set strip trailing
        Node trailingNode = lookup.selectSingleNode("separator/@strip-trailing");
        String trailingValue;
        boolean stripTrailing;
        // Same parsing again; a missing or empty strip-trailing value gives false.
        if (trailingNode != null 
		&& ((trailingValue = trailingNode.getNodeValue()) != null)
		&& trailingValue.length() != 0)
	{
	  if (trailingValue.equals("true"))
		stripTrailing = true;
 	  else if (trailingValue.equals("false"))
		stripTrailing = false;
          else
            throw new FilterInitException(Messages.getString("illegalStripTrailing")+": " + trailingValue);
	}
        else
	  stripTrailing = false;

        csvConfig.setStripTrailing(stripTrailing);

        // set file paths
        NodeList nlist = lookup.selectNodeList("file/text()");
        // file entries take precedence, and url entries are read only when there are no file
        // entries. save writes every entry as url, so a reloaded config always goes through the
        // url branch.
        if (nlist.getLength() > 0)
        {
	  int size = nlist.getLength();
	  for (int i=0; i<size; ++i)
   	  {
	    Node curr = nlist.item(i);
	    // addFile turns the path into a file URL; a conversion failure is rethrown as
	    // FilterInitException.
	    csvConfig.addFile(curr.getNodeValue());
	  }
        }
        else
        {
          // if no file was found then assume url
          nlist = lookup.selectNodeList("url/text()");
  	  int size = nlist.getLength();
	  for (int i=0; i<size; ++i)
   	  {
	    Node curr = nlist.item(i);
	    csvConfig.addURL(curr.getNodeValue());
	  }
        }

        // set charset, as the CSV writer reads it
        Node charsetNode = lookup.selectSingleNode("charset/text()");
        if (charsetNode != null && charsetNode.getNodeValue().length() > 0)
          csvConfig.setCharsetName(charsetNode.getNodeValue());

	// The config is installed only after every setting has parsed, so a failure partway leaves the
	// previous config in place; the dirty flags are then cleared because the config now matches
	// its XML.
	setConfig(csvConfig);
        dirty = false;
        config.setDirty(false);
    }
    catch (TransformerException ex) { throw new FilterInitException(ex); }
    catch (MalformedURLException ex) { throw new FilterInitException(ex); }
  }

  public boolean isSource()
  {
    return true;
  }

  public boolean isSink()
  {
    return false;
  }

  /**
   * Writes charset only when one is set, then the separator attributes, then one url element per
   * entry in list order.
   */
  public void save(Element parent)
  {
    Document doc = parent.getOwnerDocument();
    CSVConfig csvConfig = (CSVConfig)config;

    if (csvConfig.getCharsetName() != null)
    {
      Element charset = doc.createElement("charset");
      charset.appendChild(doc.createTextNode(csvConfig.getCharsetName()));
      parent.appendChild(charset);
    }

    Element sep = doc.createElement("separator");
    // maxfields is always written, including the default 0, so load can always parse it back.
    sep.setAttribute("maxfields", Integer.toString(csvConfig.getMaxFields()));
    sep.setAttribute("separator-char", Character.toString(csvConfig.getSeparator()));
    sep.setAttribute("strip-newline", Boolean.toString(csvConfig.getStripMultipleNewlines()));
    sep.setAttribute("strip-leading", Boolean.toString(csvConfig.getStripLeading()));
    sep.setAttribute("strip-trailing", Boolean.toString(csvConfig.getStripTrailing()));
    parent.appendChild(sep);

    Iterator it = csvConfig.iterator();
    while (it.hasNext())
    {
      // Written as url even for entries added from local paths, because CSVConfig stores only URL
      // strings.
      Element file = doc.createElement("url");
      file.appendChild(doc.createTextNode((String)it.next()));
      parent.appendChild(file);
    }

    dirty = false;
    config.setDirty(false);
  }
  
}
