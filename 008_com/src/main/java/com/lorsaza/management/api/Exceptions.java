package com.lorsaza.management.api;

/** Exception helpers of the management API. */
public class Exceptions
{
	/** The innermost cause of t (t itself when it has none). */
	public static Throwable getRoot(Throwable t)
	{
		Throwable root = t;
		while (root.getCause() != null && root.getCause() != root)
			root = root.getCause();
		return root;
	}
}
