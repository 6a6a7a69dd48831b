/*
 * Base type for line splitters: each subclass supplies a type code from Type and its own split and
 * save, and all of them share the maxFields limit, whose default of -1 means no limit.
 */
package com.dravitix.jpipe.filters.awk;

import com.dravitix.jpipe.filters.FilterSaveException;

import org.w3c.dom.Element;

public abstract class Splitter 
{
    public interface Type
	{
    	public static final int None = 0;
		public static final int Regex = 1;
		public static final int Positional = 2;
		
		public static final String[] strValue = { 
			"none",
			"regex", 
			"positional" 
		};
	};

	protected int type;
	protected int maxFields = -1;
	
	/**
	 * Kept private so that every subclass must pass a type code.
	 */
	private Splitter ()
	{
	}

	protected Splitter (int type)
	{
		this.type = type;
	}
	
	public int getType () 
	{
		return type;
	}
	
	public int getMaxFields ()
	{
		return maxFields;
	}
	
	public void setMaxFields (int maxFields)
	{
		this.maxFields = maxFields;
	}
	
	public abstract Object[] split (String line);
		
	public abstract void save (Element parent)
		throws FilterSaveException;
}
