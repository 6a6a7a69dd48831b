/*
 * Checked exception that Pipe throws when adding to, or draining, a closed channel.
 */
package com.dravitix.jpipe.core;

public class ChannelClosedException extends Exception
{
    public ChannelClosedException()
    {
    }

}
