// STAND-IN (stubs/smm): the value of a subscriber property.
package com.lorsaza.management.smm;

public class SubscriberProperty implements java.io.Serializable
{
	public SubscriberProperty(Object value)
	{
		this.value = value;
	}

	public Object getValue()
	{
		return value;
	}

	private final Object value;
}
