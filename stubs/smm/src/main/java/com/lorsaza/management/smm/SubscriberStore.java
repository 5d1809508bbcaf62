// STAND-IN (stubs/smm): the subscriber manager's subscriber database as the command-line programs
// see it. It works on the subscriber map of the SMM MBean (name@domain -> IP mappings, the logged-in
// and the imported subscribers alike); each subscriber's state and tunable properties are those of
// the subscriber database (DBFactory), which the quota manager uses too. It keeps beside the map the
// imported (static) subscribers, the domain names and the name case sensitivity of the server's
// configuration ([Subscriber Manager] domains, subscriber_name_case_sensitive).
package com.lorsaza.management.smm;

import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.smm.database.DBFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;

public class SubscriberStore extends ExtendedMBean implements ConfigurationParticipant
{
	/**
	 * @param subscribers the SMM's map "name@domain" -> Set of IPs, locked while in use
	 * @param pullDomain the SMM's own domain, always one of the domain names
	 */
	SubscriberStore(Map subscribers, String pullDomain)
	{
		this.subscribers = subscribers;
		this.pullDomain = pullDomain;
		domains.add(pullDomain);
	}

	// --- counts and names ---

	public long getNumOfSubscribers()
	{
		synchronized (subscribers)
		{
			return subscribers.size();
		}
	}

	public int getNumOfSubscribers(String domain) throws SubscriberDomainException
	{
		checkDomain(domain);
		int n = 0;
		synchronized (subscribers)
		{
			for (Iterator it = subscribers.keySet().iterator(); it.hasNext();)
				if (domainOf((String) it.next()).equals(domain))
					n++;
		}
		return n;
	}

	/** Up to max names, in order, that come after the name after (from the first when null). */
	public String[] getSubscriberNamesInRange(String after, int max)
	{
		return names(after, max, null, null);
	}

	public String[] getSubscriberNamesWithPrefix(String after, int max, String prefix)
	{
		return names(after, max, prefix, null);
	}

	public String[] getSubscriberNamesInDomain(String after, int max, String domain) throws SubscriberDomainException
	{
		checkDomain(domain);
		return names(after, max, null, domain);
	}

	private String[] names(String after, int max, String prefix, String domain)
	{
		NavigableSet<String> names = new TreeSet<String>();
		synchronized (subscribers)
		{
			for (Iterator it = subscribers.keySet().iterator(); it.hasNext();)
			{
				String key = (String) it.next();
				String name = nameOf(key);
				if ((prefix == null || name.startsWith(prefix)) && (domain == null || domainOf(key).equals(domain)))
					names.add(name);
			}
		}
		if (after != null)
			names = names.tailSet(after, false);
		List<String> page = new ArrayList<String>();
		for (Iterator<String> it = names.iterator(); it.hasNext() && page.size() < max;)
			page.add(it.next());
		return page.toArray(new String[page.size()]);
	}

	// --- clears ---

	public void removeAllSubscribers()
	{
		synchronized (subscribers)
		{
			subscribers.clear();
			imported.clear();
			DBFactory.getDataRepository().removeAllSubscribers();
		}
		logcat.info("all subscribers removed");
	}

	public void clearDomain(String domain) throws SubscriberDomainException
	{
		checkDomain(domain);
		int n = 0;
		synchronized (subscribers)
		{
			for (Iterator it = subscribers.keySet().iterator(); it.hasNext();)
			{
				String key = (String) it.next();
				if (domainOf(key).equals(domain))
				{
					it.remove();
					forget(key);
					n++;
				}
			}
		}
		logcat.info(n + " subscribers of domain " + domain + " removed");
	}

	public void clearAllSubscribersStates()
	{
		DBFactory.getDataRepository().removeAllSubscriberQuotas();
	}

	public void clearTunableFromAllSubscribers(String property)
	{
		DBFactory.getDataRepository().removePropertyFromAll(property);
	}

	/**
	 * Removes every mapping of the type (only IP mappings are known). Imported subscribers stay
	 * without mappings; logged-in ones, which exist by their mappings only, are logged out.
	 */
	public void removeAllMappings(short mappingType)
	{
		if (mappingType != SubscriberMappings.IP_MAPPING)
			throw new IllegalArgumentException("unknown mapping type " + mappingType);
		synchronized (subscribers)
		{
			for (Iterator it = subscribers.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				String holder = (String) e.getKey();
				((Set) e.getValue()).clear();
				if (!imported.contains(holder))
				{
					it.remove();
					forget(holder);
				}
			}
		}
	}

	public String[] getDomainNames()
	{
		synchronized (subscribers)
		{
			return domains.toArray(new String[domains.size()]);
		}
	}

	public boolean isSubscriberNameCaseSensitive()
	{
		return caseSensitive;
	}

	// --- for the import/export engine ---

	/** The name as kept: lower case unless names are case sensitive. */
	String normalize(String name)
	{
		return caseSensitive ? name : name.toLowerCase();
	}

	boolean isDomain(String domain)
	{
		synchronized (subscribers)
		{
			return domains.contains(domain);
		}
	}

	boolean exists(String name, String domain)
	{
		synchronized (subscribers)
		{
			return subscribers.containsKey(key(name, domain));
		}
	}

	/** Adds or replaces an imported subscriber; its IPs are taken from whoever held them. */
	void put(String name, String domain, Collection<String> ips)
	{
		String key = key(name, domain);
		synchronized (subscribers)
		{
			for (Iterator it = subscribers.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				String holder = (String) e.getKey();
				Set held = (Set) e.getValue();
				if (!holder.equals(key) && held.removeAll(ips) && held.isEmpty() && !imported.contains(holder))
				{
					it.remove();
					forget(holder);
				}
			}
			subscribers.put(key, new LinkedHashSet(ips));
			imported.add(key);
			DBFactory.getDataRepository().addSubscriber(name);
		}
	}

	void remove(String name, String domain)
	{
		String key = key(name, domain);
		synchronized (subscribers)
		{
			if (subscribers.remove(key) != null)
				forget(key);
		}
	}

	/**
	 * Lines "name,domain,ip,..." of the subscribers with the prefix (any when null) in the domain
	 * (any when null): the imported ones, and with dynamic also those that logged in.
	 */
	List<String> list(String prefix, String domain, boolean dynamic)
	{
		List<String> lines = new ArrayList<String>();
		synchronized (subscribers)
		{
			for (Iterator it = subscribers.entrySet().iterator(); it.hasNext();)
			{
				Map.Entry e = (Map.Entry) it.next();
				String key = (String) e.getKey();
				if ((prefix == null || nameOf(key).startsWith(prefix)) && (domain == null || domainOf(key).equals(domain))
					&& (dynamic || imported.contains(key)))
				{
					StringBuilder line = new StringBuilder(nameOf(key)).append(',').append(domainOf(key));
					for (Iterator ips = ((Set) e.getValue()).iterator(); ips.hasNext();)
						line.append(',').append(ips.next());
					lines.add(line.toString());
				}
			}
		}
		return lines;
	}

	private void checkDomain(String domain) throws SubscriberDomainException
	{
		if (!isDomain(domain))
			throw new SubscriberDomainException("no such domain '" + domain + "'", null);
	}

	/** Drops what is kept beside the subscriber map for a removed subscriber. */
	private void forget(String key)
	{
		imported.remove(key);
		String name = nameOf(key);
		for (Iterator it = subscribers.keySet().iterator(); it.hasNext();)
			if (nameOf((String) it.next()).equals(name))
				return;
		DBFactory.getDataRepository().removeSubscriber(name);
	}

	private static String key(String name, String domain)
	{
		return name + "@" + domain;
	}

	private static String nameOf(String key)
	{
		return key.substring(0, key.lastIndexOf('@'));
	}

	private static String domainOf(String key)
	{
		return key.substring(key.lastIndexOf('@') + 1);
	}

	// --- configuration ---

	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		ValidationResult res = new ValidationResult();
		String list = cfg.getProperty(SECTION, DOMAINS, null);
		if (list != null && parseDomains(list) == null)
			res.addError("[" + SECTION + "] " + DOMAINS + ": '" + list + "' is not a comma-separated list of names without '@'");
		String sensitive = cfg.getProperty(SECTION, CASE_SENSITIVE, null);
		if (sensitive != null && !sensitive.equals("true") && !sensitive.equals("false"))
			res.addError("[" + SECTION + "] " + CASE_SENSITIVE + ": '" + sensitive + "' is not true or false");
		if (!res.getErrors().isEmpty())
			res.setResult(ValidationResult.FAILURE);
		return res;
	}

	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		String list = cfg.getProperty(SECTION, DOMAINS, null);
		synchronized (subscribers)
		{
			domains.clear();
			domains.add(pullDomain);
			if (list != null)
				domains.addAll(parseDomains(list));
		}
		caseSensitive = Boolean.parseBoolean(cfg.getProperty(SECTION, CASE_SENSITIVE, "true"));
	}

	public void getConfiguration(CompleteConfiguration cfg)
	{
		cfg.setProperty(SECTION, DOMAINS, String.join(", ", getDomainNames()));
		cfg.setProperty(SECTION, CASE_SENSITIVE, String.valueOf(caseSensitive));
	}

	public void getConfigurationKeys(CompleteConfiguration cfg)
	{
		getConfiguration(cfg);
	}

	/** The names of the list, null when one is empty or holds '@'. */
	private static Set<String> parseDomains(String list)
	{
		Set<String> res = new LinkedHashSet<String>();
		String[] names = list.split(",");
		for (int i = 0; i < names.length; i++)
		{
			String name = names[i].trim();
			if (name.length() == 0 || name.indexOf('@') >= 0)
				return null;
			res.add(name);
		}
		return res;
	}

	protected String getMBeanName()
	{ return "SubscriberDb"; }
	protected String getMBeanDescription()
	{ return "Subscriber database of the subscriber manager (stand-in)"; }

	public static final String SECTION = "Subscriber Manager";
	private static final String DOMAINS = "domains";
	private static final String CASE_SENSITIVE = "subscriber_name_case_sensitive";

	/** "name@domain" -> Set of IPs, shared with the SMM MBean and the lock of all below */
	private final Map subscribers;
	private final String pullDomain;
	private final Set<String> domains = new LinkedHashSet<String>();
	private volatile boolean caseSensitive = true;
	/** keys of the imported subscribers */
	private final Set<String> imported = new HashSet<String>();

	private static Logger logcat = Logger.getLogger(SubscriberStore.class);
}
