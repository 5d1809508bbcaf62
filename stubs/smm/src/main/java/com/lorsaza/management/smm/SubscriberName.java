// STAND-IN (stubs/smm): a subscriber's name as the subscriber manager core takes it.
package com.lorsaza.management.smm;

public class SubscriberName implements java.io.Serializable
{
	public SubscriberName(String name)
	{
		this.name = name;
	}

	/** @exception SubscriberIllegalName empty, or with a blank or a comma */
	public void check() throws SubscriberIllegalName
	{
		if (name == null || name.length() == 0 || name.matches(".*[\\s,].*"))
			throw new SubscriberIllegalName(name);
	}

	public String toString()
	{
		return name;
	}

	private final String name;
}
