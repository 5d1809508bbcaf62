package com.lorsaza.management.clu.args;

import java.io.File;

/**
 * A command-line option, written -x or --name. A flag takes no value (its value is Boolean.TRUE
 * when given); any other option takes the next argument (or --name=value), converted to its type.
 */
public class Option
{
	/** A flag. */
	public Option(char shortName, String longName, String description)
	{
		this(shortName, longName, null, null, description);
	}

	/**
	 * An option with a value.
	 * @param valueName the value's name in the help text
	 * @param type String, Integer or File
	 */
	public Option(char shortName, String longName, String valueName, Class<?> type, String description)
	{
		this.shortName = shortName;
		this.longName = longName;
		this.valueName = valueName;
		this.type = type;
		this.description = description;
	}

	public char getShortName()
	{
		return shortName;
	}

	public String getLongName()
	{
		return longName;
	}

	public boolean isFlag()
	{
		return valueName == null;
	}

	public String getDescription()
	{
		return description;
	}

	/** "-x VALUE" or "-x" for a flag. */
	public String getSynopsis()
	{
		return "-" + shortName + (isFlag() ? "" : " " + valueName);
	}

	/**
	 * Converts the argument text to the option's value.
	 * @exception IllegalArgumentException the text is no valid value
	 */
	public Object convert(String text)
	{
		if (type == Integer.class)
		{
			try
			{
				return Integer.valueOf(text.trim());
			}
			catch (NumberFormatException e)
			{
				throw new IllegalArgumentException("--" + longName + ": '" + text + "' is not a number");
			}
		}
		if (type == File.class)
			return new File(text);
		return text;
	}

	private final char shortName;
	private final String longName;
	private final String valueName;
	private final Class<?> type;
	private final String description;
}
