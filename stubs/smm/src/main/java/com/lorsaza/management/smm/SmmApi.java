// STAND-IN (stubs/smm): the subscriber manager core's API: the subscriber properties (in-process, for
// the quota manager) and the subscriber database's counts, names and clears (also for the clients,
// through SmmApiFactory).
package com.lorsaza.management.smm;

import com.lorsaza.management.common.WrapperException;

public interface SmmApi
{
	/** null when the subscriber has no such property */
	SubscriberProperty getProperty(SubscriberName name, String key)
		throws SubscriberDoesNotExistException, SubscriberIllegalName, WrapperException;

	void setProperty(SubscriberName name, String key, SubscriberProperty value)
		throws SubscriberDoesNotExistException, SubscriberIllegalName, WrapperException;

	long getNumOfSubscribers() throws WrapperException;

	/** @exception WrapperException carrying the server's error, for example an unknown domain */
	int getNumOfSubscribers(String domain) throws WrapperException;

	/** Clears the (quota) state of every subscriber. */
	void clearAllSubscribersStates() throws WrapperException;

	/** Removes the tunable property from every subscriber. */
	void clearTunableFromAllSubscribers(String property) throws WrapperException;

	/** Up to max names, in order, after the name after (from the first when null). */
	String[] getSubscriberNamesInRange(String after, int max) throws WrapperException;

	String[] getSubscriberNamesWithPrefix(String after, int max, String prefix) throws WrapperException;

	String[] getSubscriberNamesInDomain(String after, int max, String domain) throws WrapperException;
}
