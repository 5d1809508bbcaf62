package com.lorsaza.logger.userlog;

import org.apache.log4j.Logger;

/**
 * The user log: messages meant for the operator, by category (for example "SM"). Each category
 * is written to the log4j category "userlog.&lt;category&gt;".
 */
public class UserLog
{
	public static void info(String category, String message)
	{
		getLogger(category).info(message);
	}

	public static void warn(String category, String message)
	{
		getLogger(category).warn(message);
	}

	public static void error(String category, String message)
	{
		getLogger(category).error(message);
	}

	private static Logger getLogger(String category)
	{
		return Logger.getLogger("userlog." + category);
	}
}
