package com.lorsaza.management.common;

/** Helpers for exception chains. */
public class Exceptions
{
	/** Returns the innermost cause of t (t itself when it has none). */
	public static Throwable getRoot(Throwable t)
	{
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root)
			root = root.getCause();
		return root;
	}

	/**
	 * Returns the message of the innermost cause, or its class name when it has no message.
	 */
	public static String getRootMessage(Exception e)
	{
		Throwable root = getRoot(e);
		return root.getMessage() != null ? root.getMessage() : root.getClass().getName();
	}
}
