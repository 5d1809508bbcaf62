/*
 * Holds the RADIUS Listener's settings from its configuration section and exposes them, its
 * running state and its packet counters as three read-only MBean attributes. validateConfiguration
 * checks the values, applyConfiguration copies them into fields, and startMBean uses those fields
 * to create the receiver context and start it only when start is true; stopMBean stops and drops
 * it. The one RADIUSStats object is never replaced and is handed to each context created, so
 * getStatistics and resetStatistics work on whatever that context counts.
 */
package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.clu.cmdl.p3radius.P3RadiusOperation;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.radiusproxy.theorem.radserver.G;
import com.lorsaza.management.radiusproxy.theorem.radserver.RADIUSStats;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ReflectionException;

/**
 * The RADIUS Listener: its configuration (section [RADIUS Listener]) and statistics. When the
 * configuration starts it, it creates the RADIUS server's context (G) and runs its receiver on
 * the configured address and port.
 */
public class RadiusProxyMBean extends ExtendedMBean implements ConfigurationParticipant
{
	public static final String SECTION = "RADIUS Listener";

	public void resetStatistics()
	{
		stats.reset();
	}

	/** The counters as RadiusProxyStat names them (those with no counter of the receiver stay 0). */
	public Arguments getStatistics()
	{
		// Copies each receiver counter into a RadiusProxyStat, then turns every public non-static
		// long field of it into a Long argument under the field's name, so a new counter needs a
		// field there and a line here.
		RadiusProxyStat s = new RadiusProxyStat();
		s.totalInPackets = stats.totalInPackets.getCounter();
		s.totalOutPackets = stats.totalOutPackets.getCounter();
		s.totalAccessPackets = stats.totalAccess.getCounter();
		s.totalProxyAccessAcceptPackets = stats.totalProxyAccessAccept.getCounter();
		s.totalProxyAccessRejectPackets = stats.totalProxyAccessReject.getCounter();
		s.totalProxyAccessChallengePackets = stats.totalProxyAccessChallenge.getCounter();
		s.totalAccountingPackets = stats.totalAccounting.getCounter();
		s.totalAccountingResponsePackets = stats.totalAccountingResponse.getCounter();
		s.totalCoAPackets = stats.totalCoA.getCounter();
		s.totalCoAResponse = stats.totalCoAResponse.getCounter();
		s.totalCoAACK = stats.totalCoAACK.getCounter();
		s.totalCoANAK = stats.totalCoANAK.getCounter();
		s.totalDroppedPackets = stats.totalDropped.getCounter();
		s.totalFailedPackets = stats.totalFailed.getCounter();
		s.totalSucceededPackets = stats.totalSucceeded.getCounter();
		// Read as a plain field, not through getCounter like the other values.
		s.highWaterPackets = stats.highWaterPackets;
		s.totalMalformedPackets = stats.malformed.getCounter();
		s.totalAgedSessions = stats.totalAgedSessions.getCounter();
		s.totalNonBasicPackets = stats.totalNonBasicPackets.getCounter();
		s.totalExceptionPackets = stats.totalExceptionPackets.getCounter();
		Arguments args = new Arguments();
		// getFields returns public fields only, inherited ones included; the type and static
		// checks keep constants and non-long fields out of the result.
		Field[] fields = RadiusProxyStat.class.getFields();
		for (int i = 0; i < fields.length; i++)
		{
			try
			{
				if (fields[i].getType() == long.class && !Modifier.isStatic(fields[i].getModifiers()))
					args.putArgument(fields[i].getName(), Long.valueOf(fields[i].getLong(s)));
			}
			catch (IllegalAccessException e)
			{
				// Wrapped unchecked because getStatistics declares no checked exception.
				throw new IllegalStateException(e);
			}
		}
		return args;
	}

	public boolean isRunning()
	{
		// False before the first start, after stopMBean, and whenever the context reports it is
		// not running.
		return context != null && context.isRunning();
	}

	/** See RadiusProxyApi.getFormattedInfo. */
	public Object[] getFormattedInfo()
	{
		String nl = System.lineSeparator();
		// Labels are padded so the values line up in one column; Start shows the configured flag,
		// not the running state, so Active and Start can differ, and the last line has no line
		// separator.
		String general = "Active:              " + isRunning() + nl
			+ "Start:               " + start + nl
			+ "Address:             " + address.getHostAddress() + nl
			+ "Port:                " + port + nl
			+ "Maximum packet size: " + maxPacketSize;
		return new Object[] {general, nases, subscriberId, properties, subscriberIp, attributes};
	}

	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		ValidationResult res = new ValidationResult();
		// Only exactly "true" or "false" pass, so "True" is an error; a missing key defaults to
		// false and passes.
		String v = cfg.getProperty(SECTION, START, "false");
		if (!v.equals("true") && !v.equals("false"))
			res.addError("[" + SECTION + "] " + START + ": " + v + " is not true or false");
		// Port and packet size are checked only when present; absent keys fall back to defaults in
		// applyConfiguration.
		checkInt(cfg, PORT, 1, 65535, res);
		checkInt(cfg, MAX_PACKET_SIZE, 20, 65535, res);
		// Resolved here only to check it; an unknown host is recorded as an error, and a missing
		// address passes because the loopback address is used then.
		String a = cfg.getProperty(SECTION, ADDRESS, null);
		try
		{
			if (a != null)
				InetAddress.getByName(a);
		}
		catch (UnknownHostException e)
		{
			res.addError("[" + SECTION + "] " + ADDRESS + ": unknown host " + a);
		}
		// All checks run and collect their errors first; the result is marked FAILURE only when at
		// least one was added.
		if (!res.getErrors().isEmpty())
			res.setResult(ValidationResult.FAILURE);
		return res;
	}

	/**
	 * Adds the message ConfigurationUtil returns unless it equals SUCCESS; a missing key adds
	 * nothing.
	 */
	private static void checkInt(CompleteConfiguration cfg, String key, int min, int max, ValidationResult res)
	{
		String value = cfg.getProperty(SECTION, key, null);
		if (value != null)
		{
			String msg = ConfigurationUtil.validateIntegerRange(SECTION, key, value, min, max);
			if (!msg.equals(ConfigurationUtil.SUCCESS))
				res.addError(msg);
		}
	}

	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		// Any value other than exactly "true" leaves the receiver unstarted.
		start = "true".equals(cfg.getProperty(SECTION, START, "false"));
		// Defaults to P3RadiusOperation's accounting port.
		port = cfg.getIntParam(SECTION, PORT, P3RadiusOperation.DEFAULT_ACCT_PORT);
		maxPacketSize = cfg.getIntParam(SECTION, MAX_PACKET_SIZE, DEFAULT_MAX_PACKET_SIZE);
		try
		{
			String a = cfg.getProperty(SECTION, ADDRESS, null);
			// Resolved again on apply; if it fails now, start, port and maxPacketSize have already
			// been replaced while the fields below keep their old values.
			address = a == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(a);
		}
		catch (UnknownHostException e)
		{
			throw new IllegalArgumentException(e.getMessage(), e);
		}
		// Comma-separated values become arrays through list; an empty or blank value gives an
		// empty array.
		nases = list(cfg.getProperty(SECTION, NAS, ""));
		subscriberId = cfg.getProperty(SECTION, SUBSCRIBER_ID, "");
		subscriberIp = cfg.getProperty(SECTION, SUBSCRIBER_IP, "");
		properties = list(cfg.getProperty(SECTION, PROPERTIES, ""));
		attributes = cfg.getProperty(SECTION, ATTRIBUTES, "");
	}

	/**
	 * Writes every field back as text; the lists are joined with ", ", which list splits again, so
	 * "a ,b" is read as [a, b] and written back as "a, b".
	 */
	public void getConfiguration(CompleteConfiguration cfg)
	{
		cfg.setProperty(SECTION, START, String.valueOf(start));
		cfg.setProperty(SECTION, ADDRESS, address.getHostAddress());
		cfg.setProperty(SECTION, PORT, String.valueOf(port));
		cfg.setProperty(SECTION, MAX_PACKET_SIZE, String.valueOf(maxPacketSize));
		cfg.setProperty(SECTION, NAS, String.join(", ", nases));
		cfg.setProperty(SECTION, SUBSCRIBER_ID, subscriberId);
		cfg.setProperty(SECTION, SUBSCRIBER_IP, subscriberIp);
		cfg.setProperty(SECTION, PROPERTIES, String.join(", ", properties));
		cfg.setProperty(SECTION, ATTRIBUTES, attributes);
	}

	/**
	 * The keys are gathered by writing the current values, so every key getConfiguration writes is
	 * reported.
	 */
	public void getConfigurationKeys(CompleteConfiguration cfg)
	{
		getConfiguration(cfg);
	}

	/** Starts the receiver when the configuration says so. */
	public void startMBean()
	{
		// applyConfiguration never touches context, so a running context keeps the address, port
		// and packet size it was created with until it is stopped and started again.
		if (start)
		{
			// The receiver is started before the superclass's startMBean runs.
			context = new G(stats, address, maxPacketSize);
			context.startReceiver(port);
		}
		super.startMBean();
	}

	public void stopMBean()
	{
		if (context != null)
			context.stop();
		// Cleared so isRunning reports false and a later startMBean builds a fresh context.
		context = null;
		super.stopMBean();
	}

	protected void buildDynamicMBeanInfo()
	{
		// Readable, not writable, not is-getters; getAttribute serves them, so these names must
		// match the strings it compares.
		mBeanAttributes = new MBeanAttributeInfo[] {
			new MBeanAttributeInfo("formattedInfo", "[Ljava.lang.Object;", "configuration", true, false, false),
			new MBeanAttributeInfo("isRunning", "java.lang.Boolean", "receives RADIUS packets", true, false, false),
			new MBeanAttributeInfo("statistics", Arguments.class.getName(), "counters", true, false, false)};
		super.buildDynamicMBeanInfo();
	}

	/**
	 * Any other name falls through to the superclass.
	 */
	public Object getAttribute(String name) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		if (name.equals("formattedInfo"))
			return getFormattedInfo();
		if (name.equals("isRunning"))
			return Boolean.valueOf(isRunning());
		if (name.equals("statistics"))
			return getStatistics();
		return super.getAttribute(name);
	}

	protected String getMBeanName()
	{
		return "RadiusListener";
	}

	protected String getMBeanDescription()
	{
		return "RADIUS Listener";
	}

	private static String[] list(String value)
	{
		// Trims the whole value, then splits on commas with surrounding whitespace, so " a , b "
		// gives [a, b]; a blank value gives no elements rather than one empty string.
		return value.trim().length() == 0 ? new String[0] : value.trim().split("\\s*,\\s*");
	}

	private static final String START = "start";
	private static final String ADDRESS = "address";
	private static final String PORT = "port";
	private static final String MAX_PACKET_SIZE = "max_packet_size";
	private static final String NAS = "nas";
	private static final String SUBSCRIBER_ID = "subscriber_id";
	private static final String SUBSCRIBER_IP = "subscriber_ip";
	private static final String PROPERTIES = "properties";
	private static final String ATTRIBUTES = "attributes";
	private static final int DEFAULT_MAX_PACKET_SIZE = 4096;

	/**
	 * Created once with the MBean and passed to every context, so the counters belong to the MBean
	 * rather than to one receiver run.
	 */
	private final RADIUSStats stats = new RADIUSStats();
	/**
	 * Non-null only between a startMBean with start true and the next stopMBean.
	 */
	private G context = null;
	private boolean start = false;
	/**
	 * These defaults apply until applyConfiguration runs; getFormattedInfo and getConfiguration
	 * read the fields directly.
	 */
	private InetAddress address = InetAddress.getLoopbackAddress();
	private int port = P3RadiusOperation.DEFAULT_ACCT_PORT;
	private int maxPacketSize = DEFAULT_MAX_PACKET_SIZE;
	private String[] nases = new String[0];
	private String subscriberId = "";
	private String subscriberIp = "";
	private String[] properties = new String[0];
	private String attributes = "";
}
