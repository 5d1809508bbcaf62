package com.lorsaza.management.framework.client;

/** The connection of a session to the server is lost, could not be opened or gave no answer in time. */
public class ConnectionDownException extends RuntimeException
{
	public ConnectionDownException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
