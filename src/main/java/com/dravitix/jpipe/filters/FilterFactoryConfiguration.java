package com.dravitix.jpipe.filters;

/**
  Holds configuration information about a pipeline filter factory.
 */
public class FilterFactoryConfiguration
{
	public String id;
	public String label;
	/**
	 * One of the FilterType constants: ID_SOURCE, ID_SINK or ID_PROCESSOR.
	 */
	public int type;
	public String documentation;
	public String wizard;
	public String icon;
}
