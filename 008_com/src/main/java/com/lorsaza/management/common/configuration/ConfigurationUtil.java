package com.lorsaza.management.common.configuration;

/** Checks of single configuration values. */
public class ConfigurationUtil
{
	/** Returned when a value is valid (spelled as the callers test it). */
	public static final String SUCCESS = "sucess";

	/**
	 * Checks that value is an integer from min to max.
	 * @return SUCCESS, or an error message naming the section and key; never null
	 */
	public static String validateIntegerRange(String section, String key, String value, int min, int max)
	{
		long number;
		try
		{
			number = Long.parseLong(value.trim());
		}
		catch (NumberFormatException e)
		{
			return "[" + section + "] " + key + ": '" + value + "' is not an integer";
		}
		if (number < min || number > max)
			return "[" + section + "] " + key + ": " + value + " is not in the range " + min + ".." + max;
		return SUCCESS;
	}
}
