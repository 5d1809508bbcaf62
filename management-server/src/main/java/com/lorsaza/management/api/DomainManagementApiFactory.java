/*
 * Wraps a client session in an object that asks the server's subscriber database MBean for its
 * domain names; each factory call makes a new wrapper around the given session.
 */
package com.lorsaza.management.api;

import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

/** Gives the domain API of the server a session reaches. */
public class DomainManagementApiFactory
{
	public static DomainManagementApi createDomainManagementApi(SessionObject session)
	{
		return new Impl(session);
	}

	private static class Impl extends BaseApi implements DomainManagementApi
	{
		Impl(SessionObject session)
		{
			super(session);
		}

		public String[] getDomainNames() throws WrapperException
		{
			// The operation takes no parameters, so both params and signature are null; failures
			// come back as WrapperException through BaseApi.invoke.
			return (String[]) invoke(MBeanNames.SUBSCRIBER_DB, "getDomainNames", null, null);
		}
	}
}
