/*
 * Carries an anonymous pull answer for one SM IP address: login passes the subscriber to the SMM
 * MBean with this object attached as its Command, and execute reports the address and the earlier
 * subscriber name to the SE handler.
 */
package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.common.Command;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.smm.SmmDomainHandler;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappingException;

import org.apache.log4j.Logger;

/** Represents an external operation as received by the configured pull provider.
*/
public class ExternalPullOperation extends ExternalOperation implements Command
{
	public long getCapabilities()
	{
		// Evaluates to 0x10101 (pull 0x01, SM 0x0100, anonymous 0x010000); the dispatcher matches
		// clients against this value.
		return TYPE_PULL | PULL_TYPE_ANONUMOUS | PLATFORM_SM;
	}

	public ExternalPullOperation(SmmMbean smm, SmmDomainHandler.SEHandler se, SubscriberLoginData queriedData, String oldSubscriberName) throws SubscriberMappingException, SubscriberDomainException
	{
		super(queriedData);
		smmMbean = smm;
		this.se = se;
		this.oldSubscriberName = oldSubscriberName;
	}

	public void login(SubscriberLoginData subData) throws Exception
	{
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
		// Set only after both null checks pass, so a skipped login carries no post-login command.
		subData.postLoginCmd = this;
		smmMbean.login(subData, false);
	}

	public void logout() throws Exception
	{
	}

	public void execute()
	{
		// Index 0 exists because the base constructor accepts only a single IP mapping.
		se.handleExternalPullResponse(IPUtilities.parseDottedIpToLong(queriedData.mappings[0]), oldSubscriberName);
	}

	private SmmMbean smmMbean;
	private SmmDomainHandler.SEHandler se;
	private String oldSubscriberName;

	private static Logger logcat = Logger.getLogger(SmmMbean.class);
}
