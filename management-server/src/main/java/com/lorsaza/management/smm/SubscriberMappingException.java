package com.lorsaza.management.smm;

/** A subscriber's mappings are missing, of the wrong type or inconsistent. */
public class SubscriberMappingException extends Exception
{
	public SubscriberMappingException(String message)
	{
		super(message);
	}
}
