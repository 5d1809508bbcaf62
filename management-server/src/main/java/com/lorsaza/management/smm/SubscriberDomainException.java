package com.lorsaza.management.smm;

/** A subscriber's domain is missing or unknown. */
public class SubscriberDomainException extends Exception
{
	public SubscriberDomainException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
