/*
 * Starts the management server from one configuration file and stops it again. start reads the
 * file and sets the file root. init then registers each MBean in a new MBeanServer and collects
 * errors from the JMX port check and from every configuration participant. It applies, starts and
 * exposes the MBeans over an RMI connector only when no error was found. The registration order
 * kept in mBeans sets the order of validating, applying and starting, and stop walks that list
 * backwards.
 */
package com.lorsaza.management.framework.agent;

import com.lanravo.qm.QuotaManagerMBean;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.leg.DhcpLeaseQueryLegMBean;
import com.lorsaza.management.radiusproxy.RadiusProxyMBean;
import com.lorsaza.management.smm.AgentDelegate;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SsuEngineMBean;
import com.lorsaza.management.smm.ExternalPull.ExternalPullMBean;
import com.lanravo.soap.leg.SoapLegMBean;
import netmgmt.stubs.rdrradius.RdrRadiusLegMBean;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.management.remote.rmi.RMIConnectorServer;

import org.apache.log4j.Logger;

/**
 * The management server: a JMX agent holding the subscriber manager and the project's MBeans.
 * It reads the configuration file, has every configuration participant validate it, applies it,
 * starts the MBeans and opens the JMX remote (RMI) connector for the command-line programs.
 * <pre>java -jar management-server-1.0.0.jar &lt;configuration file&gt;</pre>
 */
public class ManagementAgent
{
	public static void main(String[] args)
	{
		// Exit status 2 is for a wrong argument count and 1 for a failed start; the failure's
		// stack trace goes only to the debug log.
		if (args.length != 1)
		{
			System.err.println("usage: ManagementAgent <configuration file>");
			System.exit(2);
		}
		try
		{
			final ManagementAgent agent = start(new File(args[0]));
			// The hook runs when the JVM shuts down, on a normal exit or a termination signal, so
			// the connector is closed and the MBeans get stopMBean without a separate command.
			Runtime.getRuntime().addShutdownHook(new Thread("ManagementAgentShutdown")
			{
				public void run()
				{
					agent.stop();
				}
			});
			System.out.println("Management server started, JMX connector " + agent.getServiceURL());
		}
		catch (Exception e)
		{
			System.err.println("Management server not started: " + e.getMessage());
			logcat.debug("start failed", e);
			System.exit(1);
		}
	}

	/**
	 * Starts a server with the configuration in file.
	 * @exception IllegalArgumentException the configuration is not valid (all errors in the message)
	 */
	public static ManagementAgent start(File file) throws Exception
	{
		CompleteConfiguration cfg = new CompleteConfiguration();
		// The file is read first because the root, the MBeans' settings and the port all come from
		// it. With /opt/sm/config/agent.conf and no file_root, the default ".." makes the root the
		// canonical /opt/sm.
		cfg.readConfFile(file.getPath());
		// the file root (its config folder holds the parts' own files), relative to the configuration file
		FileManagerMBean.setRoot(new File(file.getAbsoluteFile().getParentFile(),
			cfg.getProperty(AGENT_SECTION, FILE_ROOT, "..")).getCanonicalPath());
		ManagementAgent agent = new ManagementAgent();
		// If init fails partway, stop closes any registry or connector it opened before the error
		// is passed on.
		try
		{
			agent.init(cfg);
		}
		catch (Exception e)
		{
			agent.stop();
			throw e;
		}
		return agent;
	}

	private void init(CompleteConfiguration cfg) throws Exception
	{
		// The agent makes an MBeanServer of its own rather than using the JVM's platform server,
		// and the connector exposes this one.
		mBeanServer = MBeanServerFactory.newMBeanServer();
		// Because of this order, SUBSCRIBER_DB and SSU, both built on smm's subscriber store, are
		// started after smm and stopped before it.
		register(MBeanNames.AGENT_DELEGATE, new AgentDelegate());
		SmmMbean smm = new SmmMbean(cfg.getProperty(AGENT_SECTION, SUBSCRIBER_DOMAIN, "subscribers"));
		register(MBeanNames.SMM, smm);
		register(MBeanNames.SUBSCRIBER_DB, smm.getSubscriberStore());
		register(MBeanNames.SSU, new SsuEngineMBean(smm.getSubscriberStore()));
		register(MBeanNames.EXTERNAL_PULL, new ExternalPullMBean());
		register(MBeanNames.DHCP_LEASE_QUERY_LEG, new DhcpLeaseQueryLegMBean());
		register(MBeanNames.QUOTA_MANAGER, new QuotaManagerMBean());
		register(MBeanNames.STATISTICS, new StatisticsMBean());
		register(MBeanNames.RDR_RADIUS_LEG, new RdrRadiusLegMBean(cfg.getProperty(AGENT_SECTION, SUBSCRIBER_DOMAIN, "subscribers")));
		register(SoapLegMBean.SOAP_LEG, new SoapLegMBean());
		register(MBeanNames.RADIUS_LISTENER, new RadiusProxyMBean());

		// All errors are gathered before failing, so one start reports every problem, and a
		// missing jmx_port becomes an error instead of a null reaching the range check.
		List errors = new ArrayList();
		String port = cfg.getProperty(AGENT_SECTION, JMX_PORT, null);
		String msg = port == null ? "[" + AGENT_SECTION + "] " + JMX_PORT + " is missing"
			: ConfigurationUtil.validateIntegerRange(AGENT_SECTION, JMX_PORT, port, 1, 65535);
		if (!msg.equalsIgnoreCase(ConfigurationUtil.SUCCESS))
			errors.add(msg);
		for (int i = 0; i < mBeans.size(); i++)
		{
			if (mBeans.get(i) instanceof ConfigurationParticipant)
			{
				ValidationResult res = ((ConfigurationParticipant) mBeans.get(i)).validateConfiguration(cfg, true);
				if (!ValidationResult.SUCCESS.equals(res.getResult()) || !res.getErrors().isEmpty())
					errors.addAll(res.getErrors());
			}
		}
		if (!errors.isEmpty())
			throw new IllegalArgumentException("invalid configuration: " + String.join("; ", errors));

		// Every participant has returned from applyConfiguration before the first startMBean runs.
		for (int i = 0; i < mBeans.size(); i++)
			if (mBeans.get(i) instanceof ConfigurationParticipant)
				((ConfigurationParticipant) mBeans.get(i)).applyConfiguration(cfg, true);
		for (int i = 0; i < mBeans.size(); i++)
			((ExtendedMBean) mBeans.get(i)).startMBean();
		// stop calls stopMBean only while this flag is set, that is, after every startMBean has
		// returned.
		started = true;

		String address = cfg.getProperty(AGENT_SECTION, JMX_ADDRESS, InetAddress.getLoopbackAddress().getHostAddress());
		int jmxPort = Integer.parseInt(port.trim());
		// the connector's stubs tell the clients to call back on this address
		if (System.getProperty("java.rmi.server.hostname") == null)
			System.setProperty("java.rmi.server.hostname", address);
		// One factory serves both the registry and the connector's exported objects, so both
		// listen only on address and on the single port jmxPort.
		RMIServerSocketFactory ssf = new BoundServerSocketFactory(InetAddress.getByName(address));
		registry = LocateRegistry.createRegistry(jmxPort, null, ssf);
		Map env = new HashMap();
		env.put(RMIConnectorServer.RMI_SERVER_SOCKET_FACTORY_ATTRIBUTE, ssf);
		serviceURL = new JMXServiceURL("service:jmx:rmi://" + address + ":" + jmxPort +
			"/jndi/rmi://" + address + ":" + jmxPort + "/jmxrmi");
		connector = JMXConnectorServerFactory.newJMXConnectorServer(serviceURL, env, mBeanServer);
		connector.start();
		logcat.info("JMX connector open at " + serviceURL);
	}

	private void register(ObjectName name, ExtendedMBean mBean) throws Exception
	{
		// The server registers the MBean before it is added to mBeans, so an MBean the server
		// refuses is never validated, started or stopped; its exception ends init.
		mBeanServer.registerMBean(mBean, name);
		mBeans.add(mBean);
	}

	/** Closes the connector and stops the MBeans, last started first. */
	public synchronized void stop()
	{
		try
		{
			// The connector is closed before the registry. With force set to true, unexportObject
			// removes the registry even while calls to it are in progress.
			if (connector != null)
				connector.stop();
			if (registry != null)
				UnicastRemoteObject.unexportObject(registry, true);
		}
		catch (IOException e)
		{
			logcat.warn("closing the JMX connector", e);
		}
		connector = null;
		registry = null;
		// Each MBean's RuntimeException is only logged, so one failing stopMBean does not keep the
		// earlier MBeans from stopping. Once started is cleared, a second stop calls no stopMBean
		// again.
		for (int i = mBeans.size() - 1; started && i >= 0; i--)
		{
			try
			{
				((ExtendedMBean) mBeans.get(i)).stopMBean();
			}
			catch (RuntimeException e)
			{
				logcat.warn("stopping " + mBeans.get(i), e);
			}
		}
		started = false;
	}

	public MBeanServer getMBeanServer()
	{
		return mBeanServer;
	}

	/** Address of the JMX connector, null when none is open. */
	public JMXServiceURL getServiceURL()
	{
		return serviceURL;
	}

	/** Server sockets bound to one address (the loopback by default) */
	private static class BoundServerSocketFactory implements RMIServerSocketFactory
	{
		BoundServerSocketFactory(InetAddress address)
		{
			this.address = address;
		}

		public ServerSocket createServerSocket(int port) throws IOException
		{
			// The socket allows a backlog of 50 pending connections and accepts them only on
			// address, not on every interface.
			return new ServerSocket(port, 50, address);
		}

		/**
		 * Factories for the same address are equal, so RMI can treat endpoints made with them as
		 * one.
		 */
		public boolean equals(Object o)
		{
			return o instanceof BoundServerSocketFactory && ((BoundServerSocketFactory) o).address.equals(address);
		}

		public int hashCode()
		{
			return address.hashCode();
		}

		private final InetAddress address;
	}

	/** The agent's configuration section and keys */
	public static final String AGENT_SECTION = "Management Agent";
	private static final String JMX_PORT = "jmx_port";
	private static final String JMX_ADDRESS = "jmx_address";
	private static final String SUBSCRIBER_DOMAIN = "subscriber_domain";
	private static final String FILE_ROOT = "file_root";

	private MBeanServer mBeanServer = null;
	private final List mBeans = new ArrayList();
	private boolean started = false;
	private Registry registry = null;
	private JMXConnectorServer connector = null;
	private JMXServiceURL serviceURL = null;

	private static Logger logcat = Logger.getLogger(ManagementAgent.class);
}
