package com.lorsaza.management.common;

/** An internal failure of the server passed on to the caller, with its cause. */
public class WrapperException extends Exception
{
	public WrapperException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
