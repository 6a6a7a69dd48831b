package com.dravitix.jpipe.filters;

import com.dravitix.jpipe.core.JPipeException;

/**
  Exception thrown when a {@link FilterProxy} fails to
  be initialized from the information that is provided to it.
  This can be passed the root exception that triggered this
  failure.
 */
public class FilterInitException extends JPipeException
{
	public FilterInitException()
	{
		super();
	}

	public FilterInitException( String message )
	{
		super( message );
	}

	public FilterInitException( String message, Throwable cause )
	{
		super( message, cause );
	}

	/**
	 * Wraps a lower-level failure, as AwkProxy.load does with a TransformerException.
	 */
	public FilterInitException( Throwable cause )
	{
		super( cause );
	}
}
