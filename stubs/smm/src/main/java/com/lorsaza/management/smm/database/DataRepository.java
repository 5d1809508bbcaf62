// STAND-IN (stubs/smm): the subscriber manager core's database (the real one is an SQL database on
// another machine), kept in memory: the subscribers with their properties, each subscriber's quota
// state (stored as a copy, so a change counts only once it is saved) and the local properties of the
// server's parts.
package com.lorsaza.management.smm.database;

import com.lanravo.qm.QuotaState;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DataRepository
{
	/** Adds the subscriber (no change when it exists). */
	public synchronized void addSubscriber(String name)
	{
		if (!subscribers.containsKey(name))
			subscribers.put(name, new HashMap());
	}

	/** Removes the subscriber with its properties and quota state. */
	public synchronized void removeSubscriber(String name)
	{
		subscribers.remove(name);
		quotas.remove(name);
	}

	/** Removes every subscriber with its properties and quota state. */
	public synchronized void removeAllSubscribers()
	{
		subscribers.clear();
		quotas.clear();
	}

	/** Removes the property from every subscriber. */
	public synchronized void removePropertyFromAll(String key)
	{
		for (Iterator it = subscribers.values().iterator(); it.hasNext();)
			((Map) it.next()).remove(key);
	}

	public synchronized boolean exists(String name) throws DBSqlException
	{
		return subscribers.containsKey(name);
	}

	/** null when the subscriber or property is absent */
	public synchronized Object getProperty(String name, String key)
	{
		Map properties = (Map) subscribers.get(name);
		return properties == null ? null : properties.get(key);
	}

	public synchronized void setProperty(String name, String key, Object value) throws SubscriberDoesNotExistException
	{
		Map properties = (Map) subscribers.get(name);
		if (properties == null)
			throw new SubscriberDoesNotExistException(name);
		properties.put(key, value);
	}

	/**
	 * A copy of the subscriber's saved quota state, null when none.
	 * @param sceIp not used: one state per subscriber, whatever device reports it
	 */
	public synchronized QuotaState getSubscriberQuota(String name, long sceIp) throws SubscriberDoesNotExistException
	{
		byte[] saved = (byte[]) quotas.get(name);
		return saved == null ? null : (QuotaState) fromBytes(saved);
	}

	public synchronized void setSubscriberQuota(String name, QuotaState state) throws SubscriberDoesNotExistException
	{
		if (!subscribers.containsKey(name))
			throw new SubscriberDoesNotExistException(name);
		quotas.put(name, toBytes(state));
	}

	public synchronized void removeSubscriberQuota(String name) throws DBSqlException
	{
		quotas.remove(name);
	}

	/** Removes the quota state of every subscriber. */
	public synchronized void removeAllSubscriberQuotas()
	{
		quotas.clear();
	}

	/** Up to numOfSubs names after lastBulkEnd (null: from the first) whose state is in penalty of the package at currentDate. */
	public synchronized String[] getSubsInPenalty(int packageId, long currentDate, String lastBulkEnd, int numOfSubs)
	{
		List res = new ArrayList();
		for (Iterator it = quotas.tailMap(lastBulkEnd == null ? "" : lastBulkEnd + "\0").entrySet().iterator(); it.hasNext() && res.size() < numOfSubs;)
		{
			Map.Entry e = (Map.Entry) it.next();
			QuotaState s = (QuotaState) fromBytes((byte[]) e.getValue());
			if (s.getQuotaProfileID() == packageId && s.getPenaltyStartTime() != -1 && s.getPenaltyStartTime() <= currentDate &&
				s.getPenaltyMonitorTime() > currentDate)
				res.add(e.getKey());
		}
		return (String[]) res.toArray(new String[res.size()]);
	}

	/** Up to numOfSubs names after lastBulkEnd whose state of the package has a breached bucket. */
	public synchronized String[] getSubsInBreachPerProfile(int packageId, String lastBulkEnd, int numOfSubs)
	{
		return getSubsInBreach(Integer.valueOf(packageId), lastBulkEnd, numOfSubs);
	}

	/** Up to numOfSubs names after lastBulkEnd whose state has a breached bucket. */
	public synchronized String[] getSubsInBreach(String lastBulkEnd, int numOfSubs)
	{
		return getSubsInBreach(null, lastBulkEnd, numOfSubs);
	}

	private String[] getSubsInBreach(Integer packageId, String lastBulkEnd, int numOfSubs)
	{
		List res = new ArrayList();
		for (Iterator it = quotas.tailMap(lastBulkEnd == null ? "" : lastBulkEnd + "\0").entrySet().iterator(); it.hasNext() && res.size() < numOfSubs;)
		{
			Map.Entry e = (Map.Entry) it.next();
			QuotaState s = (QuotaState) fromBytes((byte[]) e.getValue());
			if ((packageId == null || s.getQuotaProfileID() == packageId.intValue()) && s.isInBreach())
				res.add(e.getKey());
		}
		return (String[]) res.toArray(new String[res.size()]);
	}

	public synchronized void setLocalProperty(String key, byte[] value)
	{
		localProperties.put(key, value.clone());
	}

	/** null when absent */
	public synchronized byte[] getLocalProperty(String key)
	{
		byte[] value = (byte[]) localProperties.get(key);
		return value == null ? null : (byte[]) value.clone();
	}

	private static byte[] toBytes(Object o)
	{
		try
		{
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(buf);
			out.writeObject(o);
			out.close();
			return buf.toByteArray();
		}
		catch (IOException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static Object fromBytes(byte[] data)
	{
		try
		{
			return new ObjectInputStream(new ByteArrayInputStream(data)).readObject();
		}
		catch (IOException | ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** name -> (property -> value) */
	private final Map subscribers = new HashMap();
	/** name -> saved QuotaState */
	private final TreeMap quotas = new TreeMap();
	private final Map localProperties = new HashMap();
}
