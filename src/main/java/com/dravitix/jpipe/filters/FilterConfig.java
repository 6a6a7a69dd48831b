package com.dravitix.jpipe.filters;

import java.io.File;

/**
  Provides configuration information for instantiating and operating
  the associated {@link Filter}.

  <p>The base class provides plumbing for housekeeping operations such
  as the ID, cloning, etc.
 */
public abstract class FilterConfig implements Cloneable
{
	/**
	  Identifier assigned to this filter.
	 */
	protected String filterId;

	/**
	  Whether this configuration has changed after the last checkpoint.
	 */
	protected boolean dirty;

	/** Working directory associated with this filter configuration. */
	protected File workingDir;

	/**
	  Creates a filter configuration. Must be one of the subclasses.
	 */
	protected FilterConfig()
	{
		// New configurations start dirty and count as changed until setDirty(false) is called.
		this.dirty = true;
	}

	/** @overload */
	protected FilterConfig( String filterId )
	{
		this.filterId = filterId;
		this.dirty = true;
	}

	/**
	  Assign the ID for this filter. IDs are unique to the pipeline at
	  an ordinal level. Two different instances of the same filter in
	  a pipeline must have different IDs.

	  @param  filterId   The ID for the filter
	 */
	public void setFilterId( String filterId )
	{
		this.filterId = filterId;
		this.dirty = true;
	}

	/**
	  Set the working directory associated with this filter configuration.
	 */
	public void setWorkingDirectory( File workingDir )
	{
		this.workingDir = workingDir;
	}

	/**
	  Retrieve the working directory associated with this filter configuration.
	 */
	public File getWorkingDirectory()
	{
		return this.workingDir;
	}

	/**
	  Get the ID assigned to this filter configuration.

	  @return  The ID of this filter
	 */
	public String getFilterId()
	{
		return this.filterId;
	}

	/**
	  Check if this configuration has changed. This flag may be set by
	  calling {@link #setDirty} or in case the operations performed on the
	  configuration are detectable in subclasses.

	  @return  If the configuration has changed
	 */
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	  Mark this configuration has having changed or not. This
	  is useful only in the event the configuration changes are
	  not detectable in subclasses.

	  @param  dirty   A value indicating whether the configuration is
	                  dirty or not
	 */
	public void setDirty( boolean dirty )
	{
		// AwkProxy.load and save pass false after reading or writing the configuration.
		this.dirty = dirty;
	}

	/**
	  Create a copy of this configuration.  The cloned object will
	  have identical attributes and values as this instance.

	  @return  A clone of this filter's configuration.
	 */
	protected Object clone() throws CloneNotSupportedException
	{
		// Copies every field, including dirty and workingDir; only the filter ID gets a fresh
		// String.
		Object cloneObj = super.clone();
		if ( this.filterId != null ) {
			((FilterConfig)cloneObj).filterId = new String( this.filterId );
		}
		return cloneObj;
	}
}
