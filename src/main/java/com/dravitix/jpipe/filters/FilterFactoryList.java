package com.dravitix.jpipe.filters;

import java.util.ArrayList;
import java.util.Iterator;

/**
  Abstract interface to maintain the global list of filters
  available across all pipelines.

  Derived class instances are usually constructed at start-up
  registered with this class via a static method call. An
  instance of the sub-class is usually assigned to
  {@link #factoryList}.
 */
public abstract class FilterFactoryList
{
	/** Global instance for this class. */
	private static FilterFactoryList factoryList;

	/** List of filter factories. */
	protected ArrayList filterFactories;

	/** Creates a new instance of the class. */
	protected FilterFactoryList()
	{
		this.filterFactories = new ArrayList();
	}

	/**
	  Find the factory that can construct filter proxy
	  instances with the given ID.

	  @param  factoryId   The ID of the target factory
	  @return             The factory instance, if found.
	                       <tt>null</tt> otherwise.
	 */
	public FilterFactory findFactory( String factoryId )
	{
		Iterator it = filterFactories.iterator();
		while ( it.hasNext() ) {
			FilterFactory ff = (FilterFactory) it.next();
			// A null factoryId never matches; with duplicate IDs the factory added first wins.
			if ( ff.getID().equals( factoryId ) ) {
				return ff;
			}
		}
		return null;
	}

	public FilterFactory[] getSources()
	{
		ArrayList fflist = new ArrayList();
		// Returns a new array on each call, in registration order, and empty when no factory has
		// this type. getSinks and getProcessors follow the same pattern.
		for ( Iterator it = filterFactories.iterator(); it.hasNext(); ) {
			FilterFactory ff = (FilterFactory) it.next();
			if ( ff.getType() == FilterType.ID_SOURCE ) {
				fflist.add( ff );
			}
		}
		return (FilterFactory[]) fflist.toArray( new FilterFactory[0] );
	}

	public FilterFactory[] getSinks()
	{
		ArrayList fflist = new ArrayList();
		for ( Iterator it = filterFactories.iterator(); it.hasNext(); ) {
			FilterFactory ff = (FilterFactory) it.next();
			if ( ff.getType() == FilterType.ID_SINK ) {
				fflist.add( ff );
			}
		}
		return (FilterFactory[]) fflist.toArray( new FilterFactory[0] );
	}

	public FilterFactory[] getProcessors()
	{
		ArrayList fflist = new ArrayList();
		for ( Iterator it = filterFactories.iterator(); it.hasNext(); ) {
			FilterFactory ff = (FilterFactory) it.next();
			if ( ff.getType() == FilterType.ID_PROCESSOR ) {
				fflist.add( ff );
			}
		}
		return (FilterFactory[]) fflist.toArray( new FilterFactory[0] );
	}

	/**
	  Get the instance of the global list of supported pipeline
	  filters.

	  @return  The global list
	 */
	public static FilterFactoryList getFactoryList()
	{
		return factoryList;
	}

	/**
	  Register a factory list as the global instance. This
	  may be called just once by the application.

	  @param  list   The instance of a factory list that will
	                 act as the global list within this application.
	 */
	public static void setFactoryList( FilterFactoryList list )
	{
		// Replaces any earlier list without checks; getFactoryList returns null until this is
		// called.
		factoryList = list;
	}
}
