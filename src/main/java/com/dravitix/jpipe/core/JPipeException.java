/*
 * General checked exception for the library; each of the four standard constructors passes message
 * and cause straight to Exception.
 */
package com.dravitix.jpipe.core;

public class JPipeException extends Exception
{
    public JPipeException()
    {
        super();
    }

    public JPipeException(String message)
    {
        super(message);
    }

    public JPipeException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public JPipeException(Throwable cause)
    {
        super(cause);
    }
}
