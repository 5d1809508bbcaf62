// STAND-IN (stubs/smm): the subscriber manager's domain handler, a server part that commands the
// traffic devices (SEs) of a subscriber domain. It only turns device events into the external
// operations of the external pull (smm.ExternalPull) and counts the pull responses it would send back to the device.
package com.lorsaza.management.smm;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.smm.ExternalPull.ExternalAutoLogoutOperation;
import com.lorsaza.management.smm.ExternalPull.ExternalPullOperation;

import org.apache.log4j.Logger;

public class SmmDomainHandler
{
	/** The link to the device (SE) of the domain. */
	public class SEHandler
	{
		/**
		 * The device saw traffic of an IP no subscriber has: queue an external pull for it.
		 * @return false when no pull client is registered, the IP is known or the queue is full
		 */
		public boolean unknownIp(String ip) throws Exception
		{
			ObjectFIFO queue = smm.getExternalPullQueue();
			if (queue == null || smm.getSubscriberOfIp(ip) != null)
				return false;
			return queue.add(new ExternalPullOperation(smm, this, createQueriedData(ip), null));
		}

		/** Called after the login a pull led to: the device is told the IP's new subscriber. */
		public void handleExternalPullResponse(long ip, String oldSubscriberName)
		{
			String address = IPUtilities.ipLongToString(ip);
			pullResponses++;
			logcat.info("pull response for IP " + address + " (was " + oldSubscriberName + ") -> " +
				smm.getSubscriberOfIp(address));
		}
	}

	public SmmDomainHandler(SmmMbean smm, String domain)
	{
		this.smm = smm;
		this.domain = domain;
	}

	public SEHandler getSEHandler()
	{
		return seHandler;
	}

	/**
	 * The lease of an IP expired: queue an auto-logout when a client handles it, else log it out.
	 * @return true when queued
	 */
	public boolean leaseExpired(String ip) throws Exception
	{
		ObjectFIFO queue = smm.getExternalPullQueue();
		if (queue != null && smm.isAutoLogoutEnabled())
			return queue.add(new ExternalAutoLogoutOperation(smm, createQueriedData(ip)));
		smm.increaseExpirationLogoutCount();
		smm.logoutByMapping(ip, SubscriberMappings.IP_MAPPING, domain);
		return false;
	}

	public long getPullResponses()
	{
		return pullResponses;
	}

	private SubscriberLoginData createQueriedData(String ip)
	{
		SubscriberLoginData data = new SubscriberLoginData();
		data.mappings = new String[] {ip};
		data.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
		data.domain = domain;
		return data;
	}

	private final SmmMbean smm;
	private final String domain;
	private final SEHandler seHandler = new SEHandler();
	private volatile long pullResponses = 0;

	private static Logger logcat = Logger.getLogger(SmmDomainHandler.class);
}
