// STAND-IN (stubs/smm): the subscriber manager core's in-process API, the subscriber properties part.
package com.lorsaza.management.smm;

import com.lorsaza.management.common.WrapperException;

public interface SmmApi
{
	/** null when the subscriber has no such property */
	SubscriberProperty getProperty(SubscriberName name, String key)
		throws SubscriberDoesNotExistException, SubscriberIllegalName, WrapperException;

	void setProperty(SubscriberName name, String key, SubscriberProperty value)
		throws SubscriberDoesNotExistException, SubscriberIllegalName, WrapperException;
}
