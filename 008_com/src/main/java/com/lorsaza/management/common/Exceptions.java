package com.lorsaza.management.common;

/** Helpers for exception chains. */
public class Exceptions
{
	/**
	 * Returns the message of the innermost cause, or its class name when it has no message.
	 */
	public static String getRootMessage(Exception e)
	{
		Throwable root = e;
		while (root.getCause() != null && root.getCause() != root)
			root = root.getCause();
		return root.getMessage() != null ? root.getMessage() : root.getClass().getName();
	}
}
