/*
 * Holds fixed JMX object names for the management MBeans, each built once from a
 * "domain:name=value" string when the class is initialized and shared by all callers.
 */
package com.lorsaza.management.common;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/** The object names under which the agent registers its MBeans. */
public class MBeanNames
{
	public static final ObjectName AGENT_DELEGATE = create("Agent:name=AgentDelegate");
	public static final ObjectName SMM = create("SMM:name=Smm");
	public static final ObjectName SMM_AGENT = create("SMM:name=SmmAgent");
	public static final ObjectName SUBSCRIBER_DB = create("SMM:name=SubscriberDb");
	public static final ObjectName SSU = create("SMM:name=SSU");
	public static final ObjectName EXTERNAL_PULL = create("SMM:name=ExternalPull");
	public static final ObjectName DHCP_LEASE_QUERY_LEG = create("LEG:name=DhcpLeaseQueryLeg");
	public static final ObjectName QUOTA_MANAGER = create("SMM:name=QuotaManager");
	public static final ObjectName STATISTICS = create("Agent:name=Statistics");
	public static final ObjectName RDR_RADIUS_LEG = create("LEG:name=RdrRadiusLeg");
	public static final ObjectName SOAP_LEG = create("LEG:name=SoapLeg");
	public static final ObjectName RADIUS_LISTENER = create("RadiusProxy:name=RadiusListener");

	/**
	 * Lets the field initializers above build names without a try block of their own.
	 */
	private static ObjectName create(String name)
	{
		try
		{
			return new ObjectName(name);
		}
		catch (MalformedObjectNameException e)
		{
			// Static initializers cannot throw checked exceptions, so a malformed name here
			// surfaces as ExceptionInInitializerError when the class first loads.
			throw new IllegalStateException(e);
		}
	}
}
