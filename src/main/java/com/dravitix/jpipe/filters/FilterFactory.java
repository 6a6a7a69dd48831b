package com.dravitix.jpipe.filters;

/**
  Factory defintion to create {@link FilterProxy} objects.
  Every {@link FilterProxy} object must be associated with
  one and only one {@link FilterFactory}.

  Factories must support some basic properties such as
  displayable name, identifier, documentation, etc. These
  properties are made available by accessing the config
  object directly and the base class takes care of that.
 */
public abstract class FilterFactory
{
	/** Configuration encapsulating the factory properties. */
	protected FilterFactoryConfiguration config;

	/**
	  Provides the factory configuration containing the filter
	  properties of this factory.

	  @param  config   The factroy configuration.
	 */
	public void setConfiguration( FilterFactoryConfiguration config )
	{
		this.config = config;
	}

	/**
	  Get the ID of this factory. IDs for factories are unique
	  to the factory type so, similar to filters, two different
	  types of an instance of {@link FilterProxy} created by this
	  factory <em>must</em> have different IDs.

	  @return  The ID
	 */
	public String getID()
	{
		// Every getter reads config without a null check, so setConfiguration must run before any
		// of them.
		return this.config.id;
	}

	/**
	  Get the label for this factory. This is primarily for user
	  display purposes.

	  @return  The label of this factory
	 */
	public String getLabel()
	{
		return this.config.label;
	}

	/**
	  Get the name of the icon to display for the filter type
	  that this factory creates. This icon must be a resource
	  resolvable by
	  {@link Class#getResource(String)}.

	  @return  The name of the icon
	 */
	public String getIcon()
	{
		return this.config.icon;
	}

	/**
	  Get the type of this factory. The type of a factory is
	  the type of the filter that this factory creates.

	  @return  The type
	 */
	public int getType()
	{
		// One of the FilterType ID constants; FilterFactoryList picks sources, sinks and
		// processors by this value.
		return this.config.type;
	}

	/**
	  Obtain the documentation for the type of filter proxy created by
	  this factory.

	  @return  Documentation
	 */
	public String getDocumentation()
	{
		return this.config.documentation;
	}

	/**
	  Is there a wizard associated with this filter.

	  @return  The classname
	 */
	public String getWizardClass()
	{
		// Returns a class name despite the name of the method, or null when none is configured.
		return this.config.wizard;
	}

	/**
	  Create a new filter of this factory's type.

	  @return  The filter
	 */
	public abstract FilterProxy create() throws FilterInitException;
}
