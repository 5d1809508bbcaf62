package com.lorsaza.management.clu.args;

import java.util.ArrayList;
import java.util.List;

/** An option whose value is a list of fields with their values: name=value[,name=value...]. */
public class FieldValueOption extends Option
{
	/** The fields given, in order; nameList.get(i) has the value valueList.get(i). */
	public static class FieldNameValue
	{
		public List<String> nameList = new ArrayList<String>();
		public List<String> valueList = new ArrayList<String>();
	}

	public FieldValueOption(char shortName, String longName, String valueName, String description)
	{
		super(shortName, longName, valueName, String.class, description);
	}

	public Object convert(String text)
	{
		FieldNameValue fields = new FieldNameValue();
		String[] pairs = text.split(",");
		for (int i = 0; i < pairs.length; i++)
		{
			int eq = pairs[i].indexOf('=');
			if (eq <= 0)
				throw new IllegalArgumentException("--" + getLongName() + ": '" + pairs[i] + "' is not name=value");
			fields.nameList.add(pairs[i].substring(0, eq).trim());
			fields.valueList.add(pairs[i].substring(eq + 1));
		}
		return fields;
	}
}
