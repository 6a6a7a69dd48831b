/*
 * Unchecked exception named in the throws clause of Filter.run.
 */
package com.dravitix.jpipe.core;

public class PipeException extends RuntimeException
{
}
