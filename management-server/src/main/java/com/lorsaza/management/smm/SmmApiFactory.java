/*
 * Builds client-side proxies that turn SmmApi and SmmTechnicianApi calls into MBean operations
 * invoked through a SessionObject. Each method passes the operation name, its arguments boxed in
 * an Object array and a parallel array of parameter type names; both must match the remote
 * operation's signature, since they pick which operation is called. SmmApi calls go to the SMM
 * MBean, and the technician call goes to the subscriber database MBean.
 */
package com.lorsaza.management.smm;

import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

/** Gives the subscriber manager core's APIs of the server a session reaches. */
public class SmmApiFactory
{
	public static SmmApi createSmmApi(SessionObject session)
	{
		return new SmmApiImpl(session);
	}

	public static SmmTechnicianApi createSmmTechnicianApi(SessionObject session)
	{
		return new TechnicianImpl(session);
	}

	/**
	 * Primitive parameters are declared by the primitive type's name, while object parameters use
	 * class names.
	 */
	private static final String INT = "int";
	/**
	 * Shared by the two name queries taking a String, an int and a String, in that order.
	 */
	private static final String[] NAMES_SIG = {BaseApi.STRING_CLASS_NAME, INT, BaseApi.STRING_CLASS_NAME};

	/** Calls the SMM MBean (which implements SmmApi). */
	private static class SmmApiImpl extends BaseApi implements SmmApi
	{
		SmmApiImpl(SessionObject session)
		{
			super(session);
		}

		public SubscriberProperty getProperty(SubscriberName name, String key) throws WrapperException
		{
			return (SubscriberProperty) invoke(MBeanNames.SMM, "getProperty", new Object[] {name, key},
				new String[] {SubscriberName.class.getName(), STRING_CLASS_NAME});
		}

		public void setProperty(SubscriberName name, String key, SubscriberProperty value) throws WrapperException
		{
			invoke(MBeanNames.SMM, "setProperty", new Object[] {name, key, value},
				new String[] {SubscriberName.class.getName(), STRING_CLASS_NAME, SubscriberProperty.class.getName()});
		}

		public long getNumOfSubscribers() throws WrapperException
		{
			// Null argument and signature arrays select the no-argument overload; its result is
			// unboxed from Long, while the domain overload below unboxes an Integer.
			return ((Long) invoke(MBeanNames.SMM, "getNumOfSubscribers", null, null)).longValue();
		}

		public int getNumOfSubscribers(String domain) throws WrapperException
		{
			return ((Integer) invoke(MBeanNames.SMM, "getNumOfSubscribers", new Object[] {domain},
				new String[] {STRING_CLASS_NAME})).intValue();
		}

		public void clearAllSubscribersStates() throws WrapperException
		{
			invoke(MBeanNames.SMM, "clearAllSubscribersStates", null, null);
		}

		public void clearTunableFromAllSubscribers(String property) throws WrapperException
		{
			invoke(MBeanNames.SMM, "clearTunableFromAllSubscribers", new Object[] {property}, new String[] {STRING_CLASS_NAME});
		}

		public String[] getSubscriberNamesInRange(String after, int max) throws WrapperException
		{
			// max is boxed to Integer but declared as "int" so it matches the primitive parameter
			// of the remote operation.
			return (String[]) invoke(MBeanNames.SMM, "getSubscriberNamesInRange", new Object[] {after, Integer.valueOf(max)},
				new String[] {STRING_CLASS_NAME, INT});
		}

		public String[] getSubscriberNamesWithPrefix(String after, int max, String prefix) throws WrapperException
		{
			return (String[]) invoke(MBeanNames.SMM, "getSubscriberNamesWithPrefix",
				new Object[] {after, Integer.valueOf(max), prefix}, NAMES_SIG);
		}

		public String[] getSubscriberNamesInDomain(String after, int max, String domain) throws WrapperException
		{
			return (String[]) invoke(MBeanNames.SMM, "getSubscriberNamesInDomain",
				new Object[] {after, Integer.valueOf(max), domain}, NAMES_SIG);
		}
	}

	private static class TechnicianImpl extends BaseApi implements SmmTechnicianApi
	{
		TechnicianImpl(SessionObject session)
		{
			super(session);
		}

		public void clearDomain(String domain) throws WrapperException
		{
			// Unlike the SmmApi calls, this targets the subscriber database MBean.
			invoke(MBeanNames.SUBSCRIBER_DB, "clearDomain", new Object[] {domain}, new String[] {STRING_CLASS_NAME});
		}
	}
}
