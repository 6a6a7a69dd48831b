package com.dravitix.jpipe.filters;

import com.dravitix.jpipe.core.JPipeException;

/**
  Exception thrown when a {@link FilterProxy} or its pipeline fails
  to be saved. Checked, and not an IOException: callers catch both.
 */
public class FilterSaveException extends JPipeException
{
	public FilterSaveException( String message )
	{
		super( message );
	}

	public FilterSaveException( Throwable cause )
	{
		super( cause );
	}
}
