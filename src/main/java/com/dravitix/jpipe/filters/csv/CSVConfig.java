/*
 * Holds the settings for the CSV source filter: an ordered list of inputs stored as URL strings, a
 * field separator, a field limit, flags for stripping newlines and spaces, and an optional charset
 * name. Local paths are converted to file URLs when they are added, so every entry is read back
 * through getFile or iterator in one form.
 */
package com.dravitix.jpipe.filters.csv;

import com.dravitix.jpipe.filters.FilterConfig;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;

public class CSVConfig extends FilterConfig
{
  /**
   * Untyped list of Strings in the order they were added; getFile casts each entry back to String,
   * and duplicates are kept.
   */
  private ArrayList urls;
  private int maxFields;
  private char separator = ',';
  private boolean stripMultipleNewlines = true;
  private boolean stripLeadingSpaces = false;
  private boolean stripTrailingSpaces = false;
  private String charsetName;

  public CSVConfig()
  {
    urls = new ArrayList();
    maxFields = 0;
  }

  public void addFile(String path) throws MalformedURLException
  {
    // File.toURI works from the absolute path, so a relative path is resolved against the working
    // directory at the moment it is added, not when it is read.
    urls.add(new File(path).toURI().toURL().toString());
  }

  public void addFiles(String[] paths) throws MalformedURLException
  {
    // If one path fails to convert, the paths before it stay in the list.
    for (int i=0; i<paths.length; ++i)
      urls.add(new File(paths[i]).toURI().toURL().toString());
  }

  public void addURL(String url)
  {
    urls.add(url);
  }

  public void addURLs(String[] urls)
  {
    for (int i=0; i<urls.length; ++i)
      this.urls.add(urls[i]);    
  }

  public String getFile(int index)
  {
    return (String)urls.get(index);
  }

  public int length()
  {
    return urls.size();
  }

  /**
   * Returns the same count as length.
   */
  public int size()
  {
    return urls.size();
  }

  public Iterator iterator()
  {
    return urls.iterator();
  }

  public int getMaxFields()
  {
    return maxFields;
  }

  public void setMaxFields(int maxFields)
  {
    this.maxFields = maxFields;
  }

  public char getSeparator()
  {
    return separator;
  }

  public void setSeparator(char separator)
  {
    this.separator = separator;
  }

  public boolean getStripMultipleNewlines()
  {
    return stripMultipleNewlines;
  }

  public void setStripMultipleNewlines(boolean enabled)
  {
    stripMultipleNewlines = enabled;
  }

  public void setStripLeading(boolean flag)
  {
    if (flag)
      throw new IllegalArgumentException("Strip leading spaces NYI");
    else
      stripLeadingSpaces = false; 
  }

  public boolean getStripLeading()
  {
    return stripLeadingSpaces;
  }

  public void setStripTrailing(boolean flag)
  {
    if (flag)
      throw new IllegalArgumentException("Strip trailing spaces NYI");
    else
      stripTrailingSpaces = false;
  }

  public boolean getStripTrailing()
  {
    return stripTrailingSpaces;
  }

  public void setCharsetName(String charsetName)
  {
    this.charsetName = charsetName;
  }

  public String getCharsetName()
  {
    return charsetName;
  }
}
