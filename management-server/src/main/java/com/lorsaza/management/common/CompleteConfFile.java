package com.lorsaza.management.common;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

/**
 * A configuration file read into named sections of key/value properties. Sections and properties
 * are picked with a Filter; a list value is comma-separated. Errors found while reading are kept
 * (getErrors). The storage is the subclass's (CompleteConfiguration).
 */
public abstract class CompleteConfFile
{
	/** Picks sections and the properties of a section. */
	public interface Filter
	{
		boolean acceptSection(Section s);

		boolean acceptProperty(Section s, Property p);
	}

	/** A named section; its properties are those of the file at the time of the call. */
	public class Section
	{
		Section(String name)
		{
			this.name = name;
		}

		public String getName()
		{
			return name;
		}

		/** null when the section has no such key */
		public Property getProperty(String key)
		{
			Map properties = getSectionMap(name);
			if (properties == null || !properties.containsKey(key))
				return null;
			return new Property(key, (String) properties.get(key));
		}

		/** The properties the filter accepts, in file order. */
		public Property[] getProperties(Filter filter)
		{
			List res = new ArrayList();
			Map properties = getSectionMap(name);
			if (properties != null)
			{
				for (Iterator it = properties.entrySet().iterator(); it.hasNext();)
				{
					Map.Entry e = (Map.Entry) it.next();
					Property p = new Property((String) e.getKey(), (String) e.getValue());
					if (filter == null || filter.acceptProperty(this, p))
						res.add(p);
				}
			}
			return (Property[]) res.toArray(new Property[res.size()]);
		}

		private final String name;
	}

	/** A key and its value */
	public static class Property
	{
		public Property(String name, String value)
		{
			this.name = name;
			this.value = value;
		}

		public String getName()
		{
			return name;
		}

		public String getValue()
		{
			return value;
		}

		private final String name;
		private final String value;
	}

	/** The properties of a section, null when it is absent. */
	protected abstract Map getSectionMap(String section);

	/** The names of all sections, in file order. */
	protected abstract List getSectionNames();

	public abstract String getProperty(String section, String key, String defaultValue);

	public abstract int getIntParam(String section, String key, int defaultValue);

	/** Errors found while reading the file; empty when none. */
	public String[] getErrors()
	{
		return (String[]) errors.toArray(new String[errors.size()]);
	}

	public void addError(String error)
	{
		errors.add(error);
	}

	/** null when the section is absent */
	public Section getSection1(String name)
	{
		return getSectionMap(name) == null ? null : new Section(name);
	}

	/** The section's properties, null when it is absent. */
	public Properties getSection(String name)
	{
		Map properties = getSectionMap(name);
		if (properties == null)
			return null;
		Properties res = new Properties();
		res.putAll(properties);
		return res;
	}

	/** The sections the filter accepts, in file order. */
	public Section[] getSections(Filter filter)
	{
		List res = new ArrayList();
		for (Iterator it = getSectionNames().iterator(); it.hasNext();)
		{
			Section s = new Section((String) it.next());
			if (filter.acceptSection(s))
				res.add(s);
		}
		return (Section[]) res.toArray(new Section[res.size()]);
	}

	public Property[] getProperties(Section section, Filter filter)
	{
		return section.getProperties(filter);
	}

	/** null when the key is absent */
	public String getProperty(String section, String key)
	{
		return getProperty(section, key, null);
	}

	public String getStringParam(String section, String key, String defaultValue)
	{
		return getProperty(section, key, defaultValue);
	}

	/** "true" or "false" in any case; defaultValue when absent or neither. */
	public boolean getBooleanParam(String section, String key, boolean defaultValue)
	{
		String value = getProperty(section, key, null);
		if (value == null)
			return defaultValue;
		if (value.trim().equalsIgnoreCase("true"))
			return true;
		if (value.trim().equalsIgnoreCase("false"))
			return false;
		return defaultValue;
	}

	/** defaultValue when absent or not an integer */
	public long getLongParam(String section, String key, long defaultValue)
	{
		String value = getProperty(section, key, null);
		if (value == null)
			return defaultValue;
		try
		{
			return Long.parseLong(value.trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/** The comma-separated items of the value (trimmed, empty ones left out); null when the key is absent. */
	public Vector getPropertyList(String section, String key)
	{
		String value = getProperty(section, key, null);
		if (value == null)
			return null;
		Vector res = new Vector();
		String[] items = value.split(",");
		for (int i = 0; i < items.length; i++)
			if (items[i].trim().length() > 0)
				res.add(items[i].trim());
		return res;
	}

	private final List errors = new ArrayList();
}
