package com.lorsaza.management.api;

/** Exception helpers of the management API (the same as com.lorsaza.management.common.Exceptions). */
public class Exceptions
{
	/** The innermost cause of t (t itself when it has none). */
	public static Throwable getRoot(Throwable t)
	{
		return com.lorsaza.management.common.Exceptions.getRoot(t);
	}
}
