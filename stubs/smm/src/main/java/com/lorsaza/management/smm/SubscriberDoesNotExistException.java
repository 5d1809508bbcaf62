// STAND-IN (stubs/smm): the subscriber manager core has no subscriber of that name.
package com.lorsaza.management.smm;

public class SubscriberDoesNotExistException extends Exception
{
	public SubscriberDoesNotExistException(String name)
	{
		super("subscriber " + name + " does not exist");
	}
}
