// STAND-IN (stubs/smm): the subscriber manager core (SMM MBean). The real one is a server that
// commands other machines (traffic devices, database); this one only keeps the logged-in
// subscribers (name, domain, IP mappings) in memory, takes the external pull queue and raises
// pulls and auto-logouts for one domain, so that the project's MBeans can run and a login be seen.
// A logged-in subscriber is also added to the subscriber database (DBFactory), which keeps its
// properties (SmmApi) for good.
// Its SubscriberStore keeps the imported subscribers in the same map; the counts, names and clears
// of SmmApi are the store's.
package com.lorsaza.management.smm;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.smm.ExternalPull.ExternalPullApi;
import com.lorsaza.management.smm.database.DBFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class SmmMbean extends ExtendedMBean implements SmmApi
{
	/** @param domain the subscriber domain served (that of the pulls it raises) */
	public SmmMbean(String domain)
	{
		domainHandler = new SmmDomainHandler(this, domain);
		this.domain = domain;
		subscriberStore = new SubscriberStore(subscribers, domain);
	}

	/** The subscriber database on the map of this SMM (registered as MBeanNames.SUBSCRIBER_DB). */
	public SubscriberStore getSubscriberStore()
	{
		return subscriberStore;
	}

	/**
	 * Logs a subscriber in: its mappings are added (isMappingAdditive) or replace its own, and are
	 * taken from any other subscriber that held them. Then the post-login command runs.
	 * @param isFromApi not used by the stand-in
	 */
	public void login(SubscriberLoginData data, boolean isFromApi) throws Exception
	{
		data.checkConsistency();
		synchronized (subscribers)
		{
			Set ips = (Set) subscribers.get(key(data.subscriberName, data.domain));
			if (ips == null || !data.isMappingAdditive)
				ips = new LinkedHashSet();
			for (int i = 0; data.mappings != null && i < data.mappings.length; i++)
			{
				removeMapping(data.mappings[i]);
				ips.add(data.mappings[i]);
			}
			subscribers.put(key(data.subscriberName, data.domain), ips);
		}
		DBFactory.getDataRepository().addSubscriber(data.subscriberName);
		logcat.info("login " + data);
		if (data.postLoginCmd != null)
			data.postLoginCmd.execute();
	}

	public SubscriberProperty getProperty(SubscriberName name, String key)
		throws SubscriberDoesNotExistException, SubscriberIllegalName, WrapperException
	{
		name.check();
		Object value = DBFactory.getDataRepository().getProperty(name.toString(), key);
		if (value == null)
		{
			try
			{
				if (!DBFactory.getDataRepository().exists(name.toString()))
					throw new SubscriberDoesNotExistException(name.toString());
			}
			catch (com.lorsaza.management.smm.database.DBSqlException e)
			{
				throw new WrapperException(e);
			}
			return null;
		}
		return new SubscriberProperty(value);
	}

	public void setProperty(SubscriberName name, String key, SubscriberProperty value)
		throws SubscriberDoesNotExistException, SubscriberIllegalName, WrapperException
	{
		name.check();
		DBFactory.getDataRepository().setProperty(name.toString(), key, value.getValue());
		logcat.info("subscriber " + name + ": " + key + " = " + value.getValue());
	}

	public long getNumOfSubscribers()
	{
		return subscriberStore.getNumOfSubscribers();
	}

	public int getNumOfSubscribers(String domain) throws WrapperException
	{
		try
		{
			return subscriberStore.getNumOfSubscribers(domain);
		}
		catch (SubscriberDomainException e)
		{
			throw new WrapperException(e);
		}
	}

	public void clearAllSubscribersStates()
	{
		subscriberStore.clearAllSubscribersStates();
	}

	public void clearTunableFromAllSubscribers(String property)
	{
		subscriberStore.clearTunableFromAllSubscribers(property);
	}

	public String[] getSubscriberNamesInRange(String after, int max)
	{
		return subscriberStore.getSubscriberNamesInRange(after, max);
	}

	public String[] getSubscriberNamesWithPrefix(String after, int max, String prefix)
	{
		return subscriberStore.getSubscriberNamesWithPrefix(after, max, prefix);
	}

	public String[] getSubscriberNamesInDomain(String after, int max, String domain) throws WrapperException
	{
		try
		{
			return subscriberStore.getSubscriberNamesInDomain(after, max, domain);
		}
		catch (SubscriberDomainException e)
		{
			throw new WrapperException(e);
		}
	}

	/**
	 * Operation: logs a subscriber of the served domain in with one IP and its package (property
	 * packageId), as a login API would.
	 */
	public void login(String name, String ip, Integer packageId) throws Exception
	{
		SubscriberLoginData data = new SubscriberLoginData();
		data.subscriberName = name;
		data.domain = domain;
		data.mappings = new String[] {ip};
		data.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
		login(data, true);
		setProperty(new SubscriberName(name), "packageId", new SubscriberProperty(packageId));
	}

	/** Removes the mapping from the subscriber of the domain that holds it. */
	public void logoutByMapping(String mapping, short type, String domain) throws Exception
	{
		String owner = getSubscriberOfIp(mapping);
		if (owner == null || !owner.endsWith("@" + domain))
			throw new Exception("No subscriber of domain " + domain + " has mapping " + mapping);
		synchronized (subscribers)
		{
			removeMapping(mapping);
		}
		logcat.info("logout " + mapping + " of " + owner);
	}

	public void increaseExpirationLogoutCount()
	{
		expirationLogoutCount++;
	}

	public void registerExternalPull(ObjectFIFO queue, ExternalPullApi api)
	{
		externalPullQueue = queue;
		externalPullApi = api;
	}

	public void unregisterExternalPull()
	{
		externalPullQueue = null;
		externalPullApi = null;
	}

	/** Device event: traffic from an IP without subscriber (queues an external pull). */
	public boolean unknownIp(String ip) throws Exception
	{
		return domainHandler.getSEHandler().unknownIp(ip);
	}

	/** The lease of an IP expired (queues an auto-logout or logs it out). */
	public boolean leaseExpired(String ip) throws Exception
	{
		return domainHandler.leaseExpired(ip);
	}

	/** "name@domain", or null when no subscriber has the IP. */
	public String getSubscriberOfIp(String ip)
	{
		synchronized (subscribers)
		{
			for (Iterator it = subscribers.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				if (((Set) e.getValue()).contains(ip))
					return (String) e.getKey();
			}
		}
		return null;
	}

	ObjectFIFO getExternalPullQueue()
	{
		return externalPullQueue;
	}

	boolean isAutoLogoutEnabled()
	{
		ExternalPullApi api = externalPullApi;
		return api != null && api.isAutoLogoutEnabled();
	}

	private void removeMapping(String ip)
	{
		for (Iterator it = subscribers.values().iterator(); it.hasNext();)
		{
			Set ips = (Set) it.next();
			if (ips.remove(ip) && ips.isEmpty())
				it.remove();
		}
	}

	private static String key(String name, String domain)
	{
		return name + "@" + domain;
	}

	protected String getMBeanName()
	{ return "Smm"; }
	protected String getMBeanDescription()
	{ return "Subscriber manager core (stand-in)"; }

	protected void buildDynamicMBeanInfo()
	{
		mBeanAttributes = new MBeanAttributeInfo[] {
			new MBeanAttributeInfo("subscribers", "[Ljava.lang.String;", "name@domain ip,ip... per subscriber", true, false, false),
			new MBeanAttributeInfo("expirationLogoutCount", "java.lang.Long", "logouts by lease expiry", true, false, false),
			new MBeanAttributeInfo("pullResponses", "java.lang.Long", "logins that answered a pull", true, false, false),
			new MBeanAttributeInfo("isExternalPullRegistered", "java.lang.Boolean", "an external pull queue is registered", true, false, false),
			new MBeanAttributeInfo("subscriberNameCaseSensitivity", "java.lang.Boolean", "subscriber names are case sensitive", true, false, false)
		};
		super.buildDynamicMBeanInfo();
	}

	public Object getAttribute(String attributeName)
		throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		if (attributeName.equals("subscribers"))
		{
			List res = new ArrayList();
			synchronized (subscribers)
			{
				for (Iterator it = subscribers.entrySet().iterator(); it.hasNext();)
				{
					Map.Entry e = (Map.Entry) it.next();
					res.add(e.getKey() + " " + String.join(",", (Set) e.getValue()));
				}
			}
			return res.toArray(new String[res.size()]);
		}
		if (attributeName.equals("expirationLogoutCount"))
			return Long.valueOf(expirationLogoutCount);
		if (attributeName.equals("pullResponses"))
			return Long.valueOf(domainHandler.getPullResponses());
		if (attributeName.equals("smmApi"))
			return this;
		if (attributeName.equals("isExternalPullRegistered"))
			return Boolean.valueOf(externalPullQueue != null);
		if (attributeName.equals("subscriberNameCaseSensitivity"))
			return Boolean.valueOf(subscriberStore.isSubscriberNameCaseSensitive());
		return super.getAttribute(attributeName);
	}

	/** "name@domain" -> set of IPs */
	private final Map subscribers = new TreeMap();
	private final SmmDomainHandler domainHandler;
	private final String domain;
	private final SubscriberStore subscriberStore;
	private volatile ObjectFIFO externalPullQueue = null;
	private volatile ExternalPullApi externalPullApi = null;
	private volatile long expirationLogoutCount = 0;

	private static Logger logcat = Logger.getLogger(SmmMbean.class);
}
