/*
 * Passes automatic logout of one SM subscriber's queried IP address, and logins for it, to the SMM
 * MBean.
 */
package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappingException;

import org.apache.log4j.Logger;

public class ExternalAutoLogoutOperation extends ExternalOperation
{
	public long getCapabilities()
	{
		// Type 0x02 plus platform 0x0100 gives 0x102; the base constructor reads this value before
		// smmMbean is set.
		return TYPE_AUTO_LOGOUT | PLATFORM_SM;
	}

	public ExternalAutoLogoutOperation(SmmMbean smm, SubscriberLoginData queriedData) throws SubscriberMappingException, SubscriberDomainException
	{
		super(queriedData);
		smmMbean = smm;
	}

	public void login(SubscriberLoginData subData) throws Exception
	{
		// A null name or domain is logged and the login skipped, not thrown.
		subData.checkConsistency();
		if (subData.subscriberName == null)
		{
			logcat.error("subscriberName is null in login - ignoring login operation");
			return;
		}
		if (subData.domain == null)
		{
			logcat.error("domain is null in login - ignoring login operation");
			return;
		}

		smmMbean.login(subData, false);
	}

	public void logout() throws Exception
	{
		smmMbean.increaseExpirationLogoutCount();
		// Index 0 exists because the base constructor demands exactly one IP mapping and, for this
		// SM platform, a domain.
		smmMbean.logoutByMapping(queriedData.mappings[0], 
			queriedData.mappingTypes[0], queriedData.domain);
	}

	private SmmMbean smmMbean;

	private static Logger logcat = Logger.getLogger(SmmMbean.class);
}
