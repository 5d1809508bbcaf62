package com.lorsaza.management.smm;

/**
 * Turns the data a login event generator received (for example a parsed DHCP reply) into the
 * login data of a subscriber.
 */
public interface SubscriberLogonCustomizer
{
	/**
	 * @param receivedData the data as received, may be null
	 * @param loginData the login data built so far
	 * @param source name of the caller
	 * @return the login data to log in with, or null to refuse the login
	 */
	SubscriberLoginData convert(Object receivedData, SubscriberLoginData loginData, String source);
}
