// STAND-IN (stubs/smm): a subscriber name the subscriber manager core does not accept.
package com.lorsaza.management.smm;

public class SubscriberIllegalName extends Exception
{
	public SubscriberIllegalName(String name)
	{
		super("illegal subscriber name '" + name + "'");
	}
}
