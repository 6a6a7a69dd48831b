package com.dravitix.jpipe.filters;

import com.dravitix.jpipe.core.Filter;
import com.dravitix.jpipe.pipeline.Pipeline;
import com.dravitix.jpipe.xml.XLookup;

import org.w3c.dom.Element;

/**
  A filter proxy is an abstraction for filters that encapsulates
  support functions for them. Access to the filter and its configuration
  supports lazy instantiation. Default implementations for most of
  the functions are provided and sub-classes must implement the abstract
  functionality for the filter type.

  <p>{@link FilterProxy} objects must be created by a {@link FilterFactory}.
 */
public abstract class FilterProxy
{
	/** Factory that created this filter proxy. */
	protected FilterFactory factory;
	/** Unique identifier for this filter. */
	protected String id;
	/** Documentation for display. */
	protected String documentation;
	/** Icon for UI display. */
	protected String icon;
	/** Filter being proxied by this instance. */
	protected Filter filter;
	/** Configuration for {@link #filter}. */
	protected FilterConfig config;
	/** Back-link to the parent {@link Pipeline}. */
	protected Pipeline pipeline;
	/** Whether this filter was modified after its loading. */
	protected boolean dirty;
	/** Can this filter be edited. */
	protected boolean editable;
	/** Can this filter be executed or is it disabled. */
	protected boolean enabled;

	/**
	  Create a new instance of this class.
	 */
	protected FilterProxy()
	{
		// New proxies are editable and enabled; dirty stays false until a setter runs.
		this.editable = true;
		this.enabled = true;
	}

	/**
	  Set the factory that created this filter proxy.

	  @param  factory   The owner factory
	 */
	public void setFactory( FilterFactory factory )
	{
		this.factory = factory;
		this.dirty = true;
	}

	/**
	  Get the factory that created this filter proxy.

	  @return  The owner factory
	 */
	public FilterFactory getFactory()
	{
		return this.factory;
	}

	/**
	  Get the ID of the factory that created this filter proxy.

	  @return  The ID of its factory
	 */
	public String getFactoryId()
	{
		// Null when no factory has been assigned yet.
		return this.factory == null ? null : this.factory.getID();
	}

	/**
	  Set the ID of this filter.

	  @param  id   The ID to assign
	 */
	public void setId( String id )
	{
		this.id = id;
		this.dirty = true;
	}

	/**
	  Get the ID assigned to this filter.

	  @return  The filter's ID
	 */
	public String getId()
	{
		return this.id;
	}

	/**
	  Get the name of the icon associated with this filter. The
	  icon is resolvable to a file by
	  {@link java.lang.Class#getResource(String) }.

	  @return  The name of the icon
	 */
	public String getIcon()
	{
		// Falls back to the factory's icon and caches it; this needs a factory whenever no icon
		// has been set.
		if ( this.icon == null ) {
			this.icon = this.factory.getIcon();
		}
		return this.icon;
	}

	/**
	  Set the icon to use for the user interface representation.
	 */
	public void setIcon( String icon )
	{
		this.icon = icon;
	}

	/**
	  Set the documentation for this filter.

	  @param  documentation       The documentation
	 */
	public void setDocumentation( String documentation )
	{
		this.documentation = documentation;
		this.dirty = true;
	}

	/**
	  Get the documentation for this filter.

	  @return  Documentation
	 */
	public String getDocumentation()
	{
		return this.documentation;
	}

	/**
	  Set the actual filter instance proxied by this object. Valid
	  only for factory creation.

	  @param  filter   The filter
	 */
	protected void setFilter( Filter filter )
	{
		this.filter = filter;
		this.dirty = true;
	}

	/**
	  Set the configuration for the filter.

	  @param  config   The filter's config
	 */
	public void setConfig( FilterConfig config )
	{
		// config must not be null; copying its filter ID also marks this proxy dirty.
		this.config = config;
		/*
		  Force synchronization to be done.
		*/
		setId( config.getFilterId() );
		this.dirty = true;
	}

	/**
	  Get the filter configuration.

	  @return  The config
	 */
	public FilterConfig getConfig()
	{
		return this.config;
	}

	/**
	  Get the pipeline that contains this filter.

	  @return  A reference to the owner pipeline
	 */
	public Pipeline getPipeline()
	{
		return this.pipeline;
	}

	/**
	  Set the pipeline that contains this filter. The configuration,
	  if any, takes over the pipeline's working directory.

	  @param  pipeline   The owner pipeline
	 */
	public void setPipeline( Pipeline pipeline )
	{
		this.pipeline = pipeline;

		// Only a config already present gets the working directory, so setConfig should come
		// before setPipeline. pipeline must be non-null here.
		if ( this.config != null ) {
			this.config.setWorkingDirectory( pipeline.getWorkingDirectory() );
		}
	}

	/**
	  Check if this filter has changed. This may change due to the
	  configuration changing or several other reasons.

	  @return  If this filter is dirty
	 */
	public boolean isDirty()
	{
		// The proxy's own flag comes first, then the config's, so a change made only on the config
		// still makes the proxy dirty.
		if ( this.dirty ) {
			return this.dirty;
		}
		else if ( this.config != null ) {
			return this.config.isDirty();
		}
		else {
			return false;
		}
	}

	/**
	  Load this proxy from an XML representation using
	  the provided transformer. The transformer must be
	  fully configured with the context node pointing
	  to the right entity.

	  @param  lookup   Transformer used to load this proxy
	  @throws com.dravitix.jpipe.filters.FilterInitException  If an error occurs during initialization
	 */
	public abstract void load( XLookup lookup ) throws FilterInitException;

	public abstract void save( Element parent ) throws FilterSaveException;

	public abstract boolean isSource();

	public abstract boolean isSink();

	/**
	  Single filter extraction. Default implementation just returns
	  the filter currently assigned. If the sub-class provides
	  this functionality at a more fine-grained level, override this
	  method with the appropriate functionality.

	  @return  The actual filter proxied here
	  @throws com.dravitix.jpipe.filters.FilterInitException   If the proxied
	             filter cannot be instantiated for some reason.
	 */
	public Filter getFilter() throws FilterInitException
	{
		// Returns whatever setFilter stored, possibly null; AwkProxy overrides this to create the
		// filter on demand.
		return this.filter;
	}

	/**
	  Multiple filter extraction. Default implementation returns empty
	  array. Override this method for achieving pipeline composability.

	  @return  Array of filters
	  @throws com.dravitix.jpipe.filters.FilterInitException   If one or
	          more of the filters cannot be instantiated for some reason.
	 */
	public Filter[] getFilters() throws FilterInitException
	{
		// Never null; subclasses that compose pipelines return the real filters.
		return new Filter[0];
	}

	/**
	  Can this filter be edited.

	  @param  editable Value of the flag
	 */
	public void setEditable( boolean editable )
	{
		this.editable = editable;
		// Editability and enablement count as changes to the proxy.
		this.dirty = true;
	}

	/**
	  Is this filter editable.

	  @return  Value of the flag
	 */
	public boolean isEditable()
	{
		return editable;
	}

	/**
	  Can this filter be executed or is it disabled.

	  @param  enabled Enabled flag
	 */
	public void setEnabled( boolean enabled )
	{
		this.enabled = enabled;
		this.dirty = true;
	}

	/**
	  Is this filter enabled for execution.

	  @return  Status of the flag
	 */
	public boolean isEnabled()
	{
		return enabled;
	}
}
