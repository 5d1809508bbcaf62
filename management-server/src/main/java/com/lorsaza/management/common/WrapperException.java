package com.lorsaza.management.common;

/** A checked exception that carries the failure of a server call. */
public class WrapperException extends Exception
{
	public WrapperException(Throwable wrapped)
	{
		super(wrapped.getMessage(), wrapped);
	}

	public Throwable getWrappedThrowable()
	{
		return getCause();
	}
}
