/*
 * Supplies a SubscriberManagerApi whose calls run as operations of the subscriber database MBean
 * through the given session, each passing its operation name, boxed arguments and type signature.
 * Results are unboxed from what the remote operation returns.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

/** Gives the subscriber manager API of the server a session reaches. */
public class SubscriberManagerApiFactory
{
	public static SubscriberManagerApi createSubscriberManagerApi(SessionObject session)
	{
		return new Impl(session);
	}

	private static class Impl extends BaseApi implements SubscriberManagerApi
	{
		Impl(SessionObject session)
		{
			super(session);
		}

		public long getNumOfSubscribers() throws WrapperException
		{
			return ((Long) invoke(MBeanNames.SUBSCRIBER_DB, "getNumOfSubscribers", null, null)).longValue();
		}

		public void removeAllSubscribers() throws WrapperException
		{
			invoke(MBeanNames.SUBSCRIBER_DB, "removeAllSubscribers", null, null);
		}

		public void removeAllMappings(short mappingType) throws WrapperException
		{
			// The short is boxed while the signature names the primitive "short", so the operation
			// taking a primitive short is matched.
			invoke(MBeanNames.SUBSCRIBER_DB, "removeAllMappings", new Object[] {Short.valueOf(mappingType)}, new String[] {"short"});
		}
	}
}
