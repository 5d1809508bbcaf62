package com.lanravo.qm;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.ManagementAgent;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.umserver.networkmodel.NetworkModelMBean;

import java.io.IOException;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The quota manager: keeps each subscriber's quota of the devices' buckets by its quota profile
 * (p3qm.cfg), from the quota records the devices send to its record server, and gives the devices
 * quota through their subscriber API. Its configuration is the "Quota Manager" section (with the
 * record server's address and port) and the "SCE.&lt;name&gt;" sections (key ip) of the server's
 * configuration.
 */
public class QuotaManagerMBean extends ExtendedMBean implements ConfigurationParticipant
{
	/** Line separator of the quota manager's texts */
	public static String LINE_SEPARATOR = System.getProperty("line.separator");

	/** The record server's keys in the "Quota Manager" section */
	public static final String QUOTA_RDR_SERVER_ADDRESS = "quota_rdr_server_address";
	public static final String QUOTA_RDR_SERVER_PORT = "quota_rdr_server_port";
	public static final int QUOTA_RDR_SERVER_PORT_DEFAULT = 14375;

	public QuotaManagerMBean()
	{
		config = new QuotaManagerConfiguration(this);
		apiConnections = new QuotaManagerApiConnections(this);
		rdrServer = new QuotaRdrServer(this, rdrStats);
	}

	public QuotaManagerConfiguration getConfiguration()
	{
		return config;
	}

	public QuotaManagerApiConnections getApiConnections()
	{
		return apiConnections;
	}

	/** True between the start and the stop of the MBean */
	public boolean IsOperationalStateActive()
	{
		return active;
	}

	/** The subscriber manager core's API (of the SMM MBean of this server) */
	public SmmApi getSmmApi()
	{
		try
		{
			return (SmmApi) getMBeanServer().getAttribute(MBeanNames.SMM, "smmApi");
		}
		catch (Exception e)
		{
			throw new IllegalStateException("no subscriber manager in this server", e);
		}
	}

	/** Whether every quota event of the subscriber is written to the user log */
	public boolean isSubscriberLogging(String subscriberID)
	{
		synchronized (loggedSubscribers)
		{
			return loggedSubscribers.contains(subscriberID);
		}
	}

	/** Operation: writes every quota event of the subscriber to the user log (on) or not. */
	public void setSubscriberLogging(String subscriberID, Boolean on)
	{
		synchronized (loggedSubscribers)
		{
			if (on.booleanValue())
				loggedSubscribers.add(subscriberID);
			else
				loggedSubscribers.remove(subscriberID);
		}
	}

	public void setQuotaRdrProcessorMap(String sceIP, QuotaRdrProcessor processor)
	{
		synchronized (processors)
		{
			processors.put(sceIP, processor);
		}
	}

	public void removeQuotaRdrProcessorMap(String sceIP)
	{
		synchronized (processors)
		{
			processors.remove(sceIP);
		}
	}

	QuotaRdrProcessor getQuotaRdrProcessor(String sceIP)
	{
		synchronized (processors)
		{
			return (QuotaRdrProcessor) processors.get(sceIP);
		}
	}

	/** Stops processing the records of a device that is removed. */
	void stopRdrProcessing(String sceIP)
	{
		rdrServer.stopProcessing(sceIP);
	}

	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		ValidationResult res = config.validateConfiguration(cfg);
		String port = cfg.getProperty(QuotaManagerConfiguration.QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_PORT);
		String msg = ConfigurationUtil.validate(QuotaManagerConfiguration.QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_PORT, port, 1, 65535);
		if (!msg.equals(ConfigurationUtil.SUCCESS))
		{
			res.addError(msg);
			res.setResult(ValidationResult.FAILURE);
		}
		return res;
	}

	/** Applies the configuration; a started MBean (re)opens its record server when the address or port changed. */
	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		NetworkModelMBean.load(cfg, cfg.getProperty(ManagementAgent.AGENT_SECTION, "subscriber_domain", "subscribers"));
		rdrServerAddress = cfg.getProperty(QuotaManagerConfiguration.QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_ADDRESS,
			InetAddress.getLoopbackAddress().getHostAddress());
		rdrServerPort = cfg.getIntParam(QuotaManagerConfiguration.QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_PORT, QUOTA_RDR_SERVER_PORT_DEFAULT);
		config.applyConfiguration(cfg);
		if (active)
			startRdrServer();
	}

	public void getConfiguration(CompleteConfiguration cfg)
	{
		config.getConfiguration(cfg);
		cfg.setProperty(QuotaManagerConfiguration.QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_ADDRESS, rdrServerAddress);
		cfg.setProperty(QuotaManagerConfiguration.QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_PORT, rdrServerPort);
	}

	public void getConfigurationKeys(CompleteConfiguration cfg)
	{
		getConfiguration(cfg);
	}

	/** Connects the devices and, when the quota manager is started, opens the record server. */
	public void startMBean()
	{
		active = true;
		apiConnections.connectAll();
		startRdrServer();
		super.startMBean();
	}

	public void stopMBean()
	{
		active = false;
		rdrServer.stop();
		openServer = null;
		String[] ips = apiConnections.getAllSceIps();
		for (int i = 0; i < ips.length; i++)
			apiConnections.destroyApi(ips[i]);
		super.stopMBean();
	}

	private synchronized void startRdrServer()
	{
		String wanted = config.isStarted() ? rdrServerAddress + ":" + rdrServerPort : null;
		if (wanted == null ? openServer == null : wanted.equals(openServer))
			return;
		rdrServer.stop();
		openServer = null;
		if (wanted == null)
			return;
		try
		{
			rdrServer.start(InetAddress.getByName(rdrServerAddress), rdrServerPort);
			openServer = wanted;
		}
		catch (IOException e)
		{
			logcat.error("quota record server not opened on " + wanted + ": " + e.getMessage());
		}
	}

	protected String getMBeanName()
	{ return "QuotaManager"; }
	protected String getMBeanDescription()
	{ return "Quota manager"; }

	protected void buildDynamicMBeanInfo()
	{
		mBeanAttributes = new MBeanAttributeInfo[] {
			new MBeanAttributeInfo("started", "java.lang.Boolean", "the quota manager is started (start = true)", true, false, false),
			new MBeanAttributeInfo("sceIps", "[Ljava.lang.String;", "the devices' addresses", true, false, false),
			new MBeanAttributeInfo("quotaProfiles", "[Ljava.lang.String;", "the quota profiles of p3qm.cfg", true, false, false),
			new MBeanAttributeInfo("rdrStatistics", "java.lang.String", "quota records processed, invalid, failed", true, false, false)
		};
		super.buildDynamicMBeanInfo();
	}

	public Object getAttribute(String attributeName)
		throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		if (attributeName.equals("started"))
			return Boolean.valueOf(config.isStarted());
		if (attributeName.equals("sceIps"))
			return apiConnections.getAllSceIps();
		if (attributeName.equals("quotaProfiles"))
			return config.getQuotaProfilesAsString(null);
		if (attributeName.equals("rdrStatistics"))
			return rdrStats.toString();
		return super.getAttribute(attributeName);
	}

	private final QuotaManagerConfiguration config;
	private final QuotaManagerApiConnections apiConnections;
	private final QuotaRdrStats rdrStats = new QuotaRdrStats();
	private final QuotaRdrServer rdrServer;
	private volatile boolean active = false;
	private String rdrServerAddress = null;
	private int rdrServerPort = QUOTA_RDR_SERVER_PORT_DEFAULT;
	/** address:port of the open record server, null when closed */
	private String openServer = null;
	/** device ip -> QuotaRdrProcessor */
	private final Map processors = new HashMap();
	private final Set loggedSubscribers = new HashSet();

	private static Logger logcat = Logger.getLogger(QuotaManagerMBean.class);
}
