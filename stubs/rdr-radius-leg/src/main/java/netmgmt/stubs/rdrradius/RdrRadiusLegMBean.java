// STAND-IN (stubs/rdr-radius-leg): the SCE-Sniffer RADIUS login event generator (RDR RADIUS LEG).
// The real one receives, from a traffic device, records (RDRs) of the RADIUS packets the device
// saw and logs subscribers in and out; that LEG and the record stream are not in this code base.
// This one keeps what p3rdrradius reads: its configuration (section [RDR RADIUS LEG] of the
// server's configuration file), its counters (StatsVar "RdrRadiusLeg.*") and its version; the
// operation handleRadiusRdr takes one record's packet type, subscriber id and IP address, counts it
// and logs the subscriber in or out of the subscriber manager.
package netmgmt.stubs.rdrradius;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.radiusproxy.InterimAgingTimeOut;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappings;

import java.util.Arrays;
import java.util.List;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class RdrRadiusLegMBean extends ExtendedMBean implements ConfigurationParticipant
{
	public static final String SECTION = "RDR RADIUS LEG";
	public static final String VERSION = "RDR RADIUS LEG stand-in 1.0";

	/** The RADIUS packet types a record may carry. */
	public static final List<String> PACKET_TYPES = Arrays.asList("Accounting-Start", "Accounting-Interim",
		"Accounting-Stop", "Access-Request", "Access-Accept");

	public RdrRadiusLegMBean(String domain)
	{
		this.domain = domain;
	}

	/**
	 * One record: counted by packet type; one of a type not configured, without subscriber id or
	 * IP address, or arriving while the LEG is not started, is invalid. Accounting-Start and
	 * Access-Accept log the subscriber in with the IP address, Accounting-Stop logs the address out.
	 * @return false for an invalid record or a failed login/logout
	 */
	public boolean handleRadiusRdr(String packetType, String subscriberId, String ipAddress)
	{
		total.increaseCount();
		if (!started || !packetTypes.contains(packetType) || subscriberId == null || subscriberId.length() == 0
			|| ipAddress == null || ipAddress.length() == 0)
		{
			invalid.increaseCount();
			return false;
		}
		int type = PACKET_TYPES.indexOf(packetType);
		(type <= 2 ? accounting : access).increaseCount();
		byType[type].increaseCount();
		try
		{
			if (packetType.equals("Accounting-Start") || packetType.equals("Access-Accept"))
			{
				SubscriberLoginData data = new SubscriberLoginData();
				data.subscriberName = subscriberId;
				data.domain = domain;
				data.mappings = new String[] {ipAddress};
				data.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
				getMBeanServer().invoke(MBeanNames.SMM, "login", new Object[] {data, Boolean.FALSE},
					new String[] {SubscriberLoginData.class.getName(), "boolean"});
				logins.increaseCount();
			}
			else if (packetType.equals("Accounting-Stop"))
			{
				getMBeanServer().invoke(MBeanNames.SMM, "logoutByMapping",
					new Object[] {ipAddress, Short.valueOf(SubscriberMappings.IP_MAPPING), domain},
					new String[] {"java.lang.String", "short", "java.lang.String"});
				logouts.increaseCount();
			}
			return true;
		}
		catch (Exception e)
		{
			logcat.warn(packetType + " of " + subscriberId + " " + ipAddress + " failed: " + e.getMessage());
			(packetType.equals("Accounting-Stop") ? logoutErrors : loginErrors).increaseCount();
			return false;
		}
	}

	public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		ValidationResult res = new ValidationResult();
		String start = cfg.getProperty(SECTION, START, "false");
		if (!start.equals("true") && !start.equals("false"))
			res.addError("[" + SECTION + "] " + START + ": " + start + " is not true or false");
		String[] types = list(cfg.getProperty(SECTION, PACKET_TYPES_KEY, DEFAULT_PACKET_TYPES));
		for (int i = 0; i < types.length; i++)
			if (!PACKET_TYPES.contains(types[i]))
				res.addError("[" + SECTION + "] " + PACKET_TYPES_KEY + ": unknown packet type " + types[i] + " (one of " + PACKET_TYPES + ")");
		String error = InterimAgingTimeOut.validateInterimAgingTimeout(cfg.getProperty(SECTION, INTERIM_AGING_TIMEOUT, null));
		if (error != null)
			res.addError("[" + SECTION + "] " + INTERIM_AGING_TIMEOUT + ": " + error);
		if (!res.getErrors().isEmpty())
			res.setResult(ValidationResult.FAILURE);
		return res;
	}

	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		start = "true".equals(cfg.getProperty(SECTION, START, "false"));
		packetTypes = Arrays.asList(list(cfg.getProperty(SECTION, PACKET_TYPES_KEY, DEFAULT_PACKET_TYPES)));
		subIdAttribute = cfg.getProperty(SECTION, SUB_ID_ATTRIBUTE, "User-Name");
		ipAddrAttribute = cfg.getProperty(SECTION, IP_ADDR_ATTRIBUTE, "Framed-IP-Address");
		policies = list(cfg.getProperty(SECTION, POLICIES, ""));
		subAttributes = list(cfg.getProperty(SECTION, ATTRIBUTES, ""));
		interimAgingTimeOut = InterimAgingTimeOut.convertCfgToSecs(cfg.getProperty(SECTION, INTERIM_AGING_TIMEOUT, null));
	}

	public void getConfiguration(CompleteConfiguration cfg)
	{
		cfg.setProperty(SECTION, START, String.valueOf(start));
		cfg.setProperty(SECTION, PACKET_TYPES_KEY, String.join(", ", packetTypes));
		cfg.setProperty(SECTION, SUB_ID_ATTRIBUTE, subIdAttribute);
		cfg.setProperty(SECTION, IP_ADDR_ATTRIBUTE, ipAddrAttribute);
		cfg.setProperty(SECTION, POLICIES, String.join(", ", policies));
		cfg.setProperty(SECTION, ATTRIBUTES, String.join(", ", subAttributes));
		cfg.setProperty(SECTION, INTERIM_AGING_TIMEOUT, interimAgingTimeOut == 0 ? "0" : InterimAgingTimeOut.convertSecsToCfg(interimAgingTimeOut));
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
		mBeanAttributes = new MBeanAttributeInfo[] {
			new MBeanAttributeInfo("isStarted", "java.lang.Boolean", "receives records", true, false, false),
			new MBeanAttributeInfo("RadiusPacketTypes", "[Ljava.lang.String;", "packet types handled", true, false, false),
			new MBeanAttributeInfo("subIdAttribute", "java.lang.String", "attribute of the subscriber id", true, false, false),
			new MBeanAttributeInfo("ipAddrAttribute", "java.lang.String", "attribute of the IP address", true, false, false),
			new MBeanAttributeInfo("policies", "[Ljava.lang.String;", "policy associations", true, false, false),
			new MBeanAttributeInfo("subAttributes", "[Ljava.lang.String;", "subscriber attributes", true, false, false),
			new MBeanAttributeInfo("interimAgingTimeOut", "java.lang.Integer", "interim aging timeout (s)", true, false, false),
			new MBeanAttributeInfo("version", "java.lang.String", "version", true, false, false)};
		super.buildDynamicMBeanInfo();
	}

	public Object getAttribute(String name) throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		if (name.equals("isStarted"))
			return Boolean.valueOf(started);
		if (name.equals("RadiusPacketTypes"))
			return packetTypes.toArray(new String[0]);
		if (name.equals("subIdAttribute"))
			return subIdAttribute;
		if (name.equals("ipAddrAttribute"))
			return ipAddrAttribute;
		if (name.equals("policies"))
			return policies.clone();
		if (name.equals("subAttributes"))
			return subAttributes.clone();
		if (name.equals("interimAgingTimeOut"))
			return Integer.valueOf(interimAgingTimeOut);
		if (name.equals("version"))
			return VERSION;
		return super.getAttribute(name);
	}

	protected String getMBeanName()
	{
		return "RdrRadiusLeg";
	}

	protected String getMBeanDescription()
	{
		return "SCE-Sniffer RADIUS login event generator (stand-in)";
	}

	private static String[] list(String value)
	{
		return value.trim().length() == 0 ? new String[0] : value.trim().split("\\s*,\\s*");
	}

	private static final String START = "start";
	private static final String PACKET_TYPES_KEY = "radius_packet_types";
	private static final String DEFAULT_PACKET_TYPES = "Accounting-Start, Accounting-Stop";
	private static final String SUB_ID_ATTRIBUTE = "subscriber_id_attribute";
	private static final String IP_ADDR_ATTRIBUTE = "ip_address_attribute";
	private static final String POLICIES = "policies";
	private static final String ATTRIBUTES = "attributes";
	private static final String INTERIM_AGING_TIMEOUT = "interim_aging_timeout";

	private final StatsVar total = new StatsVar("RdrRadiusLeg.totalReceivedRdrs");
	private final StatsVar accounting = new StatsVar("RdrRadiusLeg.accountingRdrs");
	private final StatsVar access = new StatsVar("RdrRadiusLeg.accessReceivedRdrs");
	/** by the index of PACKET_TYPES */
	private final StatsVar[] byType = {new StatsVar("RdrRadiusLeg.accountingStartRdrs"),
		new StatsVar("RdrRadiusLeg.accountingInterimRdrs"), new StatsVar("RdrRadiusLeg.accountingStopRdrs"),
		new StatsVar("RdrRadiusLeg.accessRequestRdrs"), new StatsVar("RdrRadiusLeg.accessAcceptRdrs")};
	private final StatsVar invalid = new StatsVar("RdrRadiusLeg.invalidRdrs");
	private final StatsVar logins = new StatsVar("RdrRadiusLeg.loginRdrs");
	private final StatsVar logouts = new StatsVar("RdrRadiusLeg.logoutRdrs");
	private final StatsVar loginErrors = new StatsVar("RdrRadiusLeg.loginErrors");
	private final StatsVar logoutErrors = new StatsVar("RdrRadiusLeg.logoutErrors");

	private final String domain;
	private boolean start = false;
	private volatile boolean started = false;
	private List<String> packetTypes = Arrays.asList(list(DEFAULT_PACKET_TYPES));
	private String subIdAttribute = "User-Name";
	private String ipAddrAttribute = "Framed-IP-Address";
	private String[] policies = new String[0];
	private String[] subAttributes = new String[0];
	private int interimAgingTimeOut = 0;

	private static Logger logcat = Logger.getLogger(RdrRadiusLegMBean.class);
}
