/*
 * Runs the management server end to end against a DHCP lease-query server stub on the loopback and
 * drives the subscriber manager over the server's JMX connector. start picks free ports, starts
 * the stub, and writes a configuration that points the lease-query LEG at it. It then starts the
 * server and connects, and tearDown undoes all of this after each test. A test sets leases on the
 * stub, reports an unknown or expired IP to the SMM MBean, and polls its attributes until the
 * asynchronous query has updated them.
 */
package com.lorsaza.management.leg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.ManagementAgent;

import java.io.File;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.management.MBeanServerConnection;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;

import netmgmt.stubs.dhcp.DhcpLeaseQueryServer;

import org.junit.After;
import org.junit.Test;

/**
 * End to end: the server started from a configuration file, the DHCP server replacement on the
 * loopback, the core driven over the server's JMX connector.
 */
public class DhcpLeaseQueryLegTest
{
	/**
	 * Set by start and released by tearDown; each stays null if start fails before reaching it,
	 * which tearDown checks.
	 */
	private DhcpLeaseQueryServer dhcp;
	private ManagementAgent agent;
	private JMXConnector jmx;
	private MBeanServerConnection server;

	/** Starts the DHCP replacement on 127.0.0.1 and the server with the given LEG settings. */
	private void start(String servers, String legSettings) throws Exception
	{
		// Each port is found by binding port 0 and closing the socket again: UDP ports for the
		// stub and the LEG's client side, and a TCP port for JMX.
		int dhcpPort;
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			dhcpPort = s.getLocalPort();
		}
		dhcp = new DhcpLeaseQueryServer(InetAddress.getLoopbackAddress(), dhcpPort);
		dhcp.start();
		int clientPort;
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			clientPort = s.getLocalPort();
		}
		int jmxPort;
		try (ServerSocket s = new ServerSocket(0))
		{
			jmxPort = s.getLocalPort();
		}
		File cfg = File.createTempFile("server", ".conf");
		cfg.deleteOnExit();
		// legSettings is written as the last line, so it can hold several keys separated by
		// newlines, as the failover test uses.
		Files.write(cfg.toPath(), Arrays.asList(
			"[Management Agent]", "jmx_address = 127.0.0.1", "jmx_port = " + jmxPort,
			"[External Pull]", "receive_timeout = 100",
			"[DHCP Lease Query LEG]", "dhcp_servers = " + servers, "server_port = " + dhcpPort,
			"client_port = " + clientPort, "client_address = 127.0.0.1", "use_forwarder = false",
			"sub_id_is_string = true", legSettings));
		agent = ManagementAgent.start(cfg);
		// The connector URL comes from the running agent, so it matches the configured address and
		// port.
		jmx = JMXConnectorFactory.connect(agent.getServiceURL());
		server = jmx.getMBeanServerConnection();
	}

	@After
	public void tearDown() throws Exception
	{
		// Closed in reverse order of start: the connector, then the server, then the stub.
		if (jmx != null)
			jmx.close();
		if (agent != null)
			agent.stop();
		if (dhcp != null)
			dhcp.stop();
	}

	private void unknownIp(String ip) throws Exception
	{
		// The server answers an unknown IP with a lease query, and the stub replies from the
		// leases the test has set.
		server.invoke(MBeanNames.SMM, "unknownIp", new Object[] {ip}, new String[] {"java.lang.String"});
	}

	private void waitForSubscribers(String... expected) throws Exception
	{
		String[] actual = null;
		// Polls at most 100 times, 50 ms apart, for about five seconds, then asserts on the last
		// reading, so a timeout shows both arrays; with no arguments it waits for an empty list.
		for (int i = 0; i < 100; i++)
		{
			actual = (String[]) server.getAttribute(MBeanNames.SMM, "subscribers");
			if (Arrays.equals(expected, actual))
				break;
			Thread.sleep(50);
		}
		assertArrayEquals(expected, actual);
	}

	@Test(timeout = 20000)
	public void pulledIpIsQueriedAndTheSubscriberOfOption82LoggedIn() throws Exception
	{
		start("127.0.0.1", "support_cnr = true");
		dhcp.setLease("10.0.0.7", "cm-0007", 3600, new byte[] {0, 0x1a, 0x2b, 0x3c, 0x4d, 0x5e});
		// an infinite lease, and a hardware address longer than chaddr's 16 bytes
		dhcp.setLease("10.0.0.8", "cm-0008", DhcpLeaseQueryServer.INFINITE, new byte[20]);

		unknownIp("10.0.0.7");
		unknownIp("10.0.0.8");
		// Each entry is the lease's second argument, "@subscribers", a space and the IP.
		waitForSubscribers("cm-0007@subscribers 10.0.0.7", "cm-0008@subscribers 10.0.0.8");
	}

	@Test(timeout = 20000)
	public void notActiveReplyLogsTheIpOut() throws Exception
	{
		start("127.0.0.1", "lease_query_message_type = 10");
		dhcp.setLease("10.0.0.9", "cm-0009", 3600, new byte[6]);
		unknownIp("10.0.0.9");
		waitForSubscribers("cm-0009@subscribers 10.0.0.9");

		// After the stub drops the lease, the expiry query's reply logs the IP out and counts as
		// one expiration logout.
		dhcp.removeLease("10.0.0.9");
		server.invoke(MBeanNames.SMM, "leaseExpired", new Object[] {"10.0.0.9"}, new String[] {"java.lang.String"});
		waitForSubscribers();
		assertEquals(Long.valueOf(1), server.getAttribute(MBeanNames.SMM, "expirationLogoutCount"));
	}

	@Test(timeout = 20000)
	public void noReplyFromTheActiveServerFailsOverToTheRedundantOne() throws Exception
	{
		// nothing answers on 127.0.0.2
		start("127.0.0.2, 127.0.0.1", "number_of_retries = 1\nsession_timeout = 1");
		dhcp.setLease("10.0.0.10", "cm-0010", 3600, new byte[6]);

		unknownIp("10.0.0.10");
		// Polled because the swap happens on the LEG's own timing.
		for (int i = 0; i < 100 && !"127.0.0.1".equals(server.getAttribute(MBeanNames.DHCP_LEASE_QUERY_LEG, "activeServer")); i++)
			Thread.sleep(50);
		assertEquals("127.0.0.1", server.getAttribute(MBeanNames.DHCP_LEASE_QUERY_LEG, "activeServer"));
		assertEquals("127.0.0.2", server.getAttribute(MBeanNames.DHCP_LEASE_QUERY_LEG, "redundantServer"));

		unknownIp("10.0.0.10");
		waitForSubscribers("cm-0010@subscribers 10.0.0.10");
		// sessions=0 in the statistics shows that no lease-query session is left open after the
		// failover.
		assertTrue(((String) server.getAttribute(MBeanNames.DHCP_LEASE_QUERY_LEG, "statistics")).contains("sessions=0"));
	}
}
