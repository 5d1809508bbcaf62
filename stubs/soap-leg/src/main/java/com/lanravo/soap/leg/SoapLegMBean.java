// STAND-IN (stubs/soap-leg): the SOAP login event generator (SOAP LEG). The real one queries an
// external SOAP service for the subscriber of an IP address and logs it in; that LEG is not in this
// code base. This one keeps what p3soap reads and changes: its configuration (section [SOAP LEG] of
// the server's configuration file), the credentials it would present to the service, its
// statistics counters (StatsVar "SoapLeg.*") and its version. It sends no queries.
package com.lanravo.soap.leg;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.net.MalformedURLException;
import java.net.URL;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

public class SoapLegMBean extends ExtendedMBean implements ConfigurationParticipant
{
	public static final ObjectName SOAP_LEG = MBeanNames.SOAP_LEG;

	public static final String SECTION = "SOAP LEG";
	public static final String VERSION = "SOAP LEG stand-in 1.0";

	/** Sets (or with null and null, resets) the credentials; authLevel is not used by the stand-in. */
	public synchronized void setUsernamePassword(String username, String password, long authLevel)
	{
		if ((username == null) != (password == null))
			throw new IllegalArgumentException("user name and password are set together");
		this.username = username;
		this.password = password;
	}

	public void resetStatistics()
	{
		for (int i = 0; i < counters.length; i++)
			counters[i].reset();
	}

	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		ValidationResult res = new ValidationResult();
		String url = cfg.getProperty(SECTION, URL_KEY, null);
		if (url != null && url.length() > 0)
		{
			try
			{
				new URL(url);
			}
			catch (MalformedURLException e)
			{
				res.addError("[" + SECTION + "] " + URL_KEY + ": " + e.getMessage());
			}
		}
		String[] flags = {START, LOG_ALL, LOG_FAILED};
		for (int i = 0; i < flags.length; i++)
		{
			String v = cfg.getProperty(SECTION, flags[i], "false");
			if (!v.equals("true") && !v.equals("false"))
				res.addError("[" + SECTION + "] " + flags[i] + ": " + v + " is not true or false");
		}
		if ((cfg.getProperty(SECTION, USERNAME, null) == null) != (cfg.getProperty(SECTION, PASSWORD, null) == null))
			res.addError("[" + SECTION + "] " + USERNAME + " and " + PASSWORD + " are given together");
		if (!res.getErrors().isEmpty())
			res.setResult(ValidationResult.FAILURE);
		return res;
	}

	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		start = "true".equals(cfg.getProperty(SECTION, START, "false"));
		url = cfg.getProperty(SECTION, URL_KEY, "");
		logAll = "true".equals(cfg.getProperty(SECTION, LOG_ALL, "false"));
		logFailed = "true".equals(cfg.getProperty(SECTION, LOG_FAILED, "false"));
		setUsernamePassword(cfg.getProperty(SECTION, USERNAME, null), cfg.getProperty(SECTION, PASSWORD, null), -1);
	}

	public void getConfiguration(CompleteConfiguration cfg)
	{
		cfg.setProperty(SECTION, START, String.valueOf(start));
		cfg.setProperty(SECTION, URL_KEY, url);
		cfg.setProperty(SECTION, LOG_ALL, String.valueOf(logAll));
		cfg.setProperty(SECTION, LOG_FAILED, String.valueOf(logFailed));
	}

	public void getConfigurationKeys(CompleteConfiguration cfg)
	{
		getConfiguration(cfg);
	}

	public void startMBean()
	{
		started = start;
		super.startMBean();
	}

	public void stopMBean()
	{
		started = false;
		super.stopMBean();
	}

	protected void buildDynamicMBeanInfo()
	{
		String[] names = {"url", "username", "version"};
		String[] flags = {"isStarted", "logAllQueries", "logFailedQueries"};
		mBeanAttributes = new MBeanAttributeInfo[names.length + flags.length + counters.length];
		int n = 0;
		for (int i = 0; i < names.length; i++)
			mBeanAttributes[n++] = new MBeanAttributeInfo(names[i], "java.lang.String", names[i], true, false, false);
		for (int i = 0; i < flags.length; i++)
			mBeanAttributes[n++] = new MBeanAttributeInfo(flags[i], "java.lang.Boolean", flags[i], true, false, false);
		for (int i = 0; i < counters.length; i++)
			mBeanAttributes[n++] = new MBeanAttributeInfo(COUNTERS[i], "java.lang.Long", COUNTERS[i], true, false, false);
		super.buildDynamicMBeanInfo();
	}

	public synchronized Object getAttribute(String name) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		if (name.equals("url"))
			return url;
		if (name.equals("username"))
			return username;
		if (name.equals("version"))
			return VERSION;
		if (name.equals("isStarted"))
			return Boolean.valueOf(started);
		if (name.equals("logAllQueries"))
			return Boolean.valueOf(logAll);
		if (name.equals("logFailedQueries"))
			return Boolean.valueOf(logFailed);
		for (int i = 0; i < counters.length; i++)
			if (name.equals(COUNTERS[i]))
				return Long.valueOf(counters[i].getCounter());
		return super.getAttribute(name);
	}

	protected String getMBeanName()
	{
		return "SoapLeg";
	}

	protected String getMBeanDescription()
	{
		return "SOAP login event generator (stand-in)";
	}

	private static final String START = "start";
	private static final String URL_KEY = "url";
	private static final String LOG_ALL = "log_all_queries";
	private static final String LOG_FAILED = "log_failed_queries";
	private static final String USERNAME = "username";
	private static final String PASSWORD = "password";

	private static final String[] COUNTERS = {"successfulLogins", "failedLogins", "failedQueries", "failedCustomization",
		"concurrentQueries", "concurrentQueriesHighWaterMark"};

	private final StatsVar[] counters = new StatsVar[COUNTERS.length];
	{
		for (int i = 0; i < COUNTERS.length; i++)
			counters[i] = new StatsVar("SoapLeg." + COUNTERS[i]);
	}

	private boolean start = false;
	private boolean started = false;
	private String url = "";
	private boolean logAll = false;
	private boolean logFailed = false;
	private String username = null;
	private String password = null;
}
