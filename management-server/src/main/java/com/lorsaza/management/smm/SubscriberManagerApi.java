package com.lorsaza.management.smm;

import com.lorsaza.management.common.WrapperException;

/** The subscriber manager's subscribers and mappings, as a client sees them. */
public interface SubscriberManagerApi
{
	long getNumOfSubscribers() throws WrapperException;

	void removeAllSubscribers() throws WrapperException;

	/** @param mappingType SubscriberMappings.IP_MAPPING (0) */
	void removeAllMappings(short mappingType) throws WrapperException;
}
