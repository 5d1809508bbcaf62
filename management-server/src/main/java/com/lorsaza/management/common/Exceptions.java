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

	/**
	 * The stack trace as text.
	 * @param withCauses true: also the traces of the causes
	 */
	public static String getExceptionDumpString(Throwable t, boolean withCauses)
	{
		java.io.StringWriter text = new java.io.StringWriter();
		java.io.PrintWriter out = new java.io.PrintWriter(text);
		if (withCauses)
			t.printStackTrace(out);
		else
		{
			out.println(t);
			StackTraceElement[] trace = t.getStackTrace();
			for (int i = 0; i < trace.length; i++)
				out.println("\tat " + trace[i]);
		}
		out.flush();
		return text.toString();
	}
}
