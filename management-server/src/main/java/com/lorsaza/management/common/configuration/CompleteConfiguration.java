package com.lorsaza.management.common.configuration;

import com.lorsaza.management.common.CompleteConfFile;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The agent's configuration: named sections of key/value properties, read from a file of the form
 * <pre>
 * # comment
 * [Section Name]
 * key = value
 * </pre>
 */
public class CompleteConfiguration extends CompleteConfFile
{
	/** Reads sections and properties; a property before any section is an error. */
	public void load(Reader in) throws IOException
	{
		BufferedReader reader = new BufferedReader(in);
		String section = null;
		String line;
		int lineNumber = 0;
		while ((line = reader.readLine()) != null)
		{
			lineNumber++;
			line = line.trim();
			if (line.length() == 0 || line.startsWith("#"))
				continue;
			if (line.startsWith("[") && line.endsWith("]"))
			{
				section = line.substring(1, line.length() - 1).trim();
				addSection(section);
				continue;
			}
			int eq = line.indexOf('=');
			if (eq < 0 || section == null)
				throw new IOException("line " + lineNumber + ": expected [section] or key = value: " + line);
			setProperty(section, line.substring(0, eq).trim(), line.substring(eq + 1).trim());
		}
	}

	public void addSection(String section)
	{
		if (!sections.containsKey(section))
			sections.put(section, new LinkedHashMap());
	}

	public void setProperty(String section, String key, String value)
	{
		addSection(section);
		((Map) sections.get(section)).put(key, value);
	}

	/** Reads the file at path (see load). */
	public void readConfFile(String path) throws IOException
	{
		Reader in = new FileReader(path);
		try
		{
			load(in);
		}
		finally
		{
			in.close();
		}
	}

	public void setProperty(String section, String key, boolean value)
	{
		setProperty(section, key, String.valueOf(value));
	}

	public void setProperty(String section, String key, int value)
	{
		setProperty(section, key, String.valueOf(value));
	}

	protected Map getSectionMap(String section)
	{
		return (Map) sections.get(section);
	}

	protected List getSectionNames()
	{
		return new ArrayList(sections.keySet());
	}

	/** Returns the value, or defaultValue when the section or key is absent. */
	public String getProperty(String section, String key, String defaultValue)
	{
		Map properties = (Map) sections.get(section);
		if (properties == null || !properties.containsKey(key))
			return defaultValue;
		return (String) properties.get(key);
	}

	/** Returns the value as an int, or defaultValue when it is absent or not an integer. */
	public int getIntParam(String section, String key, int defaultValue)
	{
		String value = getProperty(section, key, null);
		if (value == null)
			return defaultValue;
		try
		{
			return Integer.parseInt(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	private Map sections = new LinkedHashMap();
}
