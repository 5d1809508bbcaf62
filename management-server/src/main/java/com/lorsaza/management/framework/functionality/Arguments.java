package com.lorsaza.management.framework.functionality;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/** Named values returned by a server call (counters, statistics). */
public class Arguments implements Serializable
{
	public void putArgument(String name, Object value)
	{
		values.put(name, value);
	}

	/** The value of name, null when it is absent. */
	public Object get(String name)
	{
		return values.get(name);
	}

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
}
