/*
 * Holds the settings of a cat filter: the list of sources as URL strings, the separator kind,
 * pattern and handling from SeparatorOpts, the charset name, and the merge and need-files flags.
 * File names are turned into file URLs as they are added, so the list holds only URL strings.
 * clone gives a copy whose list and pattern are separate from the original's.
 */
package com.dravitix.jpipe.filters.cat;

import com.dravitix.jpipe.filters.FilterConfig;

import java.io.File;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Pattern;

public class CatConfig extends FilterConfig
{
	private ArrayList urls = null;

	private Pattern pattern;
	/**
	 * Defaults are line separation with Preceding handling; charsetName stays null until set.
	 */
	private int separator = SeparatorOpts.LineSeparator;
	private int handling = SeparatorOpts.Preceding;
	private String charsetName;

	private boolean mergeOption = false;
	private boolean needFiles = true;
	
	public CatConfig ()
	{
		super();

		urls = new ArrayList();

		separator = SeparatorOpts.LineSeparator;
		handling = SeparatorOpts.Preceding;

		pattern = null;
	}
	
	public void addFile (String fileName) 
		throws MalformedURLException
	{
		// File.toURI resolves a relative name against the working directory before it becomes a
		// URL string.
		urls.add (new File(fileName).toURI().toURL().toString());
	}

	public void addFiles (String[] fileNames) 
		throws MalformedURLException
	{
		for (int i = 0; i < fileNames.length; ++i) {
			urls.add (new File(fileNames[i]).toURI().toURL().toString());
		}
	}
	
	public void addURL (String url) 
	{
		urls.add (url);
	}
	
	public void addURLs (String[] urls) 
	{
		for (int i = 0; i < urls.length; ++i) {
			this.urls.add (urls[i]);
		}
	}

	public String getFile (int i)
	{
		return (String)urls.get(i);
	}

	public int length ()
	{
		return urls.size();
	}
	
	public int size ()
	{
		return urls.size();
	}
	
	/**
	 * The iterator runs over the live list, so its remove changes this configuration.
	 */
	public Iterator iterator ()
	{
		return urls.iterator();
	}
	
	public void setSeparatorOption (int opt)
	{
		separator = opt;
	}

	public int getSeparatorOption ()
	{
		return separator;
	}

	public void setSeparator (Pattern pattern)
	{
		this.pattern = pattern;
	}

	public Pattern getSeparator ()
	{
		return pattern;
	}

	public void setSeparatorHandling (int handling)
	{
		this.handling = handling;
	}

	public int getSeparatorHandling ()
	{
		return handling;
	}

	public void setCharsetName (String charsetName)
	{
	   this.charsetName = charsetName;
	}
	
	public String getCharsetName () 
	{
	   return this.charsetName;
	}
	
	public boolean getMergeOption()
	{
		return mergeOption;
	}

	public void setMergeOption(boolean mergeOption) 
	{
		this.mergeOption = mergeOption;
	}

	public boolean getNeedFiles ()
	{
		return needFiles;
	}
	
	public void setNeedFiles (boolean needFiles)
	{
		this.needFiles = needFiles;
	}
	
	/**
	 * deep clone: the URL list and the pattern are copied
	 */
    public Object clone () 
    		throws CloneNotSupportedException
    {
    	Object obj = super.clone();

    	CatConfig that = (CatConfig)obj;
    	// super.clone copies fields shallowly, so the list is cloned and each entry replaced here,
    	// and the pattern is recompiled from its source text and flags.
    	that.urls = (ArrayList)this.urls.clone();
    	
    	int size = urls.size();
    	for (int i = 0; i < size; ++i)
    		that.urls.set(i, new String(this.urls.get(i).toString()));

    	if (pattern != null)
    	   that.pattern = Pattern.compile (pattern.pattern(), pattern.flags());

    	return that;
    }
}
