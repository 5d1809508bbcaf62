// STAND-IN (stubs/sce): quota messages of several subscribers in one (device API library).
package com.lanravo.common;

public class Quota_BULK
{
	public Quota_BULK(String[] subscriberIDs, Quota[] quotas)
	{
		this.subscriberIDs = subscriberIDs;
		this.quotas = quotas;
	}

	private final String[] subscriberIDs;
	private final Quota[] quotas;
}
