package com.lorsaza.management.common.userlog;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * User-log message texts of one component, read from a properties resource: key = MessageFormat
 * pattern ({0}, {1}, ... are the arguments).
 */
public class CustomUserLogMessages
{
	/**
	 * @param resource class-path name of the properties file
	 */
	public CustomUserLogMessages(String resource)
	{
		InputStream in = CustomUserLogMessages.class.getClassLoader().getResourceAsStream(resource);
		try
		{
			if (in == null)
				logcat.error("user log messages not found: " + resource);
			else
			{
				messages.load(in);
				in.close();
			}
		}
		catch (IOException e)
		{
			logcat.error("cannot read user log messages " + resource, e);
		}
	}

	/** Formats the message of key with args; an unknown key gives the key and its arguments. */
	public String get(String key, String[] args)
	{
		String pattern = messages.getProperty(key);
		if (pattern == null)
			return key + " " + String.join(", ", args);
		return MessageFormat.format(pattern, (Object[]) args);
	}

	private Properties messages = new Properties();

	private static Logger logcat = Logger.getLogger(CustomUserLogMessages.class);
}
