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

	/** Value types of validate(String, String[], String[], int[]) */
	public static final int TYPE_BOOLEAN = 1;
	public static final int TYPE_INTEGER = 5;
	public static final int TYPE_TIME = 6;

	/**
	 * Checks each present value (null: the key is absent, its default applies) against its type.
	 * @return the error messages; empty when all are valid
	 */
	public static String[] validate(String section, String[] keys, String[] values, int[] types)
	{
		java.util.List errors = new java.util.ArrayList();
		for (int i = 0; i < keys.length; i++)
		{
			String msg = validate(section, keys[i], values[i], types[i], false);
			if (!msg.equals(SUCCESS))
				errors.add(msg);
		}
		return (String[]) errors.toArray(new String[errors.size()]);
	}

	/** An integer from min to max; an absent value (null) is valid. */
	public static String validate(String section, String key, String value, int min, int max)
	{
		return value == null ? SUCCESS : validateIntegerRange(section, key, value, min, max);
	}

	/**
	 * One of the allowed values, in any case.
	 * @param mandatory false: an absent value (null) is valid
	 */
	public static String validate(String section, String key, String value, String[] allowed, boolean mandatory)
	{
		if (value == null)
			return mandatory ? "[" + section + "] " + key + " is missing" : SUCCESS;
		for (int i = 0; i < allowed.length; i++)
			if (allowed[i].equalsIgnoreCase(value.trim()))
				return SUCCESS;
		return "[" + section + "] " + key + ": '" + value + "' is not one of " + String.join(", ", allowed);
	}

	/**
	 * A value of the type: TYPE_BOOLEAN true/false, TYPE_INTEGER an integer,
	 * TYPE_TIME a time of day HH:mm; any other type takes any value.
	 * @param mandatory false: an absent value (null) is valid
	 */
	public static String validate(String section, String key, String value, int type, boolean mandatory)
	{
		if (value == null)
			return mandatory ? "[" + section + "] " + key + " is missing" : SUCCESS;
		String v = value.trim();
		String prefix = "[" + section + "] " + key + ": '" + value + "' ";
		switch (type)
		{
			case TYPE_BOOLEAN:
				return v.equalsIgnoreCase("true") || v.equalsIgnoreCase("false") ? SUCCESS : prefix + "is not true or false";
			case TYPE_INTEGER:
				return validateIntegerRange(section, key, v, Integer.MIN_VALUE, Integer.MAX_VALUE);
			case TYPE_TIME:
				return v.matches("([01]?[0-9]|2[0-3]):[0-5][0-9]") ? SUCCESS : prefix + "is not a time of day HH:mm";
			default:
				return SUCCESS;
		}
	}
}
