package com.lanravo.qm;

import com.lanravo.api.sce.SCESubscriberApi;

import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * The quota manager's devices: per device IP the device's subscriber API and the
 * QuotaManagerListener that handles its quota indications.
 */
public class QuotaManagerApiConnections
{
	public QuotaManagerApiConnections(QuotaManagerMBean qmMbean)
	{
		this.qmMbean = qmMbean;
	}

	public synchronized String[] getAllSceIps()
	{
		return (String[]) connections.keySet().toArray(new String[connections.size()]);
	}

	/** {SCESubscriberApi, QuotaManagerListener} of the device, null when it is not configured */
	public synchronized Object[] getApiAndListener(String ip)
	{
		return (Object[]) connections.get(ip);
	}

	public synchronized void createApi(String ip)
	{
		if (connections.containsKey(ip))
			return;
		SCESubscriberApi api = new SCESubscriberApi(ip);
		QuotaManagerListener listener = new QuotaManagerListener(qmMbean, api, ip, qmMbean.getConfiguration());
		connections.put(ip, new Object[] {api, listener});
		logcat.info("quota manager device " + ip + " added");
	}

	/** Stops the device's record processing, closes its listener and its API. */
	public synchronized void destroyApi(String ip)
	{
		Object[] pair = (Object[]) connections.remove(ip);
		if (pair == null)
			return;
		qmMbean.stopRdrProcessing(ip);
		((QuotaManagerListener) pair[1]).close();
		((SCESubscriberApi) pair[0]).destroy();
		logcat.info("quota manager device " + ip + " removed");
	}

	/** Connects every device's API; one that is down is tried again while it is used. */
	public synchronized void connectAll()
	{
		for (Object ip : connections.keySet())
		{
			try
			{
				((SCESubscriberApi) ((Object[]) connections.get(ip))[0]).connect();
			}
			catch (IOException e)
			{
				logcat.warn("device " + ip + " not connected: " + e.getMessage());
			}
		}
	}

	private final QuotaManagerMBean qmMbean;
	/** ip -> {SCESubscriberApi, QuotaManagerListener} */
	private final Map connections = new TreeMap();

	private static Logger logcat = Logger.getLogger(QuotaManagerApiConnections.class);
}
