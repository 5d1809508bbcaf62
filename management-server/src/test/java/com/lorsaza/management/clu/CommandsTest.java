/*
 * Starts one management agent for the whole class from a temporary server.conf with the RDR
 * RADIUS, SOAP and RADIUS listener sections. Each test runs the commands' run methods with
 * in-memory streams and the agent's port, and checks exit codes and output text. The tests share
 * the agent, so a state one of them sets, such as the SOAP user, stays for the others. Exit code 0
 * marks success, 1 a failed operation and 2 a usage error. The last test registers a slow MBean to
 * check an RPC session's operation timeout.
 */
package com.lorsaza.management.clu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorsaza.management.clu.cmdl.p3radius.P3Radius;
import com.lorsaza.management.clu.cmdl.p3rdrradius.P3RdrRadius;
import com.lorsaza.management.clu.cmdl.p3soap.P3Soap;
import com.lorsaza.management.clu.util.ConnectUtils;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.ManagementAgent;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import javax.management.MBeanServer;
import javax.management.ObjectName;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** p3radius, p3rdrradius and p3soap run as their mains against a server started from a file. */
public class CommandsTest
{
	private static ManagementAgent agent;
	private static File cfg;
	private static String port;
	private String out;
	private String err;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Kept as text because it is passed as the -P argument.
		port = String.valueOf(freePort());
		int dhcpClientPort;
		// The DHCP client port is taken from a UDP socket bound on the loopback and closed before
		// the agent uses it.
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			dhcpClientPort = s.getLocalPort();
		}
		cfg = File.createTempFile("server", ".conf");
		cfg.deleteOnExit();
		// Property.package_id joins Class and NAS-Identifier with "/", keeps the digits after
		// "pkg-", and maps values starting with 1 to 10, or to 0 otherwise.
		Files.write(cfg.toPath(), Arrays.asList(
			"[Management Agent]", "jmx_address = 127.0.0.1", "jmx_port = " + port,
			"[DHCP Lease Query LEG]", "dhcp_servers = 127.0.0.1", "client_port = " + dhcpClientPort,
			"client_address = 127.0.0.1", "use_forwarder = false",
			"[RDR RADIUS LEG]", "start = true", "radius_packet_types = Accounting-Start, Accounting-Stop",
			"policies = Class", "interim_aging_timeout = 2 hours",
			"[SOAP LEG]", "start = true", "url = http://127.0.0.1:1/soap",
			"[RADIUS Listener]", "nas = 127.0.0.1 nas-1", "subscriber_id = User-Name",
			"[Property.package_id]", "fields = Class, NAS-Identifier", "separator = /", "reduction = ^pkg-([0-9]+)",
			"match.1 = 1[0-9]*", "value.1 = 10", "default = 0"));
		agent = ManagementAgent.start(cfg);
	}

	@AfterClass
	public static void stopServer()
	{
		// Null when the agent failed to start.
		if (agent != null)
			agent.stop();
	}

	private static int freePort() throws Exception
	{
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** Runs the command's program with args and -P port; keeps its output and error text. */
	private int run(String command, String... args)
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ByteArrayOutputStream e = new ByteArrayOutputStream();
		// copyOf adds two empty slots, filled with -P and the port, so every run goes to this
		// agent.
		String[] all = Arrays.copyOf(args, args.length + 2);
		all[args.length] = "-P";
		all[args.length + 1] = port;
		// Auto-flush puts all printed text in the buffers before they are read.
		PrintStream po = new PrintStream(o, true);
		PrintStream pe = new PrintStream(e, true);
		// Any name other than the first two runs P3Soap.
		int rc = command.equals("p3radius") ? P3Radius.run(all, po, pe)
			: command.equals("p3rdrradius") ? P3RdrRadius.run(all, po, pe) : P3Soap.run(all, po, pe);
		out = o.toString();
		err = e.toString();
		return rc;
	}

	private void assertOut(String expected)
	{
		// The failure message shows both output and error text.
		assertTrue(out + err, out.contains(expected));
	}

	@Test(timeout = 30000)
	public void p3radiusShowsTheListenerAndTestsPatternsWithBothEngines()
	{
		assertEquals(0, run("p3radius", "show"));
		assertOut("127.0.0.1 nas-1");
		// Each check runs once with each regular expression engine.
		for (String engine : new String[] {"jdk", "gnu"})
		{
			assertEquals(0, run("p3radius", "regexp", "-e", "^a(b|c)+$", "-g", engine));
			assertOut("is a valid regular expression");
			assertEquals(0, run("p3radius", "regexp", "-e", "a(b", "-g", engine));
			assertOut("is an invalid regular expression");
			assertEquals(0, run("p3radius", "reduce", "-e", "^([^@]+)@", "-i", "john@isp.net", "-g", engine, "-t"));
			// The capture group keeps the part before the @.
			assertOut("Reduction result='john'");
			assertOut("average time");
			// Input without an @ does not match, so the result is exit code 1.
			assertEquals(1, run("p3radius", "reduce", "-e", "^([^@]+)@", "-i", "john", "-g", engine));
			assertEquals(0, run("p3radius", "match", "-e", "[a-z]+@isp\\.net", "-i", "john@isp.net", "-g", engine));
			// "[a-z]+" matches only part of the input, and that gives exit code 1, so match must
			// cover the whole input.
			assertEquals(1, run("p3radius", "match", "-e", "[a-z]+", "-i", "john@isp.net", "-g", engine));
			// Class and NAS-Identifier joined by "/", reduced to the digits after pkg-, then rule 1
			assertEquals(0, run("p3radius", "manip", "-f", "Class=pkg-12,NAS-Identifier=nas-1,User-Name=none",
				"-s", "Property.package_id", "-c", cfg.getPath(), "-g", engine));
			// "pkg-12/nas-1" reduces to "12", which matches 1[0-9]*, so value.1 = 10 is the
			// result.
			assertOut("Manipulation result='10'");
		}
		assertEquals(0, run("p3radius", "manip", "-f", "Class=pkg-2,NAS-Identifier=none", "-s", "Property.package_id", "-c", cfg.getPath()));
		// "pkg-2/none" reduces to "2", which fails the match rule, so the default 0 is the result.
		assertOut("Manipulation result='0'");
	}

	@Test(timeout = 30000)
	public void p3rdrradiusShowsCountsAndResetsTheLeg() throws Exception
	{
		assertEquals(0, run("p3rdrradius", "show"));
		// From interim_aging_timeout = 2 hours.
		assertOut("Interim Aging Time  : 2 hour(s)");
		MBeanServer server = agent.getMBeanServer();
		String[] sig = {"java.lang.String", "java.lang.String", "java.lang.String"};
		// Three records go straight to the MBean: Start and Stop are among the configured
		// radius_packet_types, Access-Request is not, hence 3 received and 1 invalid.
		server.invoke(MBeanNames.RDR_RADIUS_LEG, "handleRadiusRdr", new Object[] {"Accounting-Start", "sub-1", "10.8.0.1"}, sig);
		server.invoke(MBeanNames.RDR_RADIUS_LEG, "handleRadiusRdr", new Object[] {"Accounting-Stop", "sub-1", "10.8.0.1"}, sig);
		server.invoke(MBeanNames.RDR_RADIUS_LEG, "handleRadiusRdr", new Object[] {"Access-Request", "sub-1", "10.8.0.1"}, sig);
		assertEquals(0, run("p3rdrradius", "stats"));
		assertOut("Total Received RDRs:     3");
		assertOut("Invalid RDRs:            1");
		assertOut("Successful logins:       1");
		assertOut("Successful logouts:      1");
		assertEquals(0, run("p3rdrradius", "version"));
		assertOut("RDR RADIUS LEG stand-in");
		assertEquals(0, run("p3rdrradius", "reset-stats"));
		run("p3rdrradius", "stats");
		// After reset-stats the received count reads 0.
		assertOut("Total Received RDRs:     0");
	}

	@Test(timeout = 30000)
	public void p3soapSetsAndResetsTheUserHereAndOnTheRemoteServer()
	{
		assertEquals(0, run("p3soap", "show"));
		assertOut("Username: N/A");
		assertOut("Url:      http://127.0.0.1:1/soap");
		// -r points at this same agent, so the local and the remote user are on one server.
		assertEquals(0, run("p3soap", "set-user", "-u", "alice", "-w", "secret", "-r", "127.0.0.1:" + port));
		assertOut("set user on the remote machine");
		run("p3soap", "show");
		assertOut("Username: alice");
		assertEquals(0, run("p3soap", "reset-user", "-r", "127.0.0.1:" + port));
		assertOut("reset user on the remote machine");
		run("p3soap", "show");
		assertOut("Username: N/A");
		assertEquals(0, run("p3soap", "stats"));
		assertOut("Failed queries:                 0");
		assertEquals(0, run("p3soap", "version"));
		assertOut("SOAP LEG stand-in");
		assertEquals(0, run("p3soap", "reset-stats"));
	}

	@Test(timeout = 30000)
	public void failuresEndInANonZeroExitWithTheReason() throws Exception
	{
		ByteArrayOutputStream e = new ByteArrayOutputStream();
		// A fresh free port has nothing listening, so connecting fails with exit code 1 and the
		// reason on the error stream.
		assertEquals(1, P3RdrRadius.run(new String[] {"show", "-P", String.valueOf(freePort())}, new PrintStream(e), new PrintStream(e)));
		assertTrue(e.toString(), e.toString().contains("cannot connect to the management server"));
		// A missing --input is a usage error, exit code 2, as is the option -u given to show.
		assertEquals(2, run("p3radius", "reduce", "-e", "x"));
		assertTrue(err, err.contains("reduce needs --input"));
		assertEquals(2, run("p3soap", "show", "-u", "bob"));
		// An unknown engine fails the operation with exit code 1, not 2.
		assertEquals(1, run("p3radius", "regexp", "-e", "x", "-g", "perl"));
		assertTrue(err, err.contains("RE Engine is unknown perl"));
		// the sample listener is off
		assertEquals(1, run("p3radius", "stats"));
		assertTrue(err, err.contains("not running"));
		// The named section is not in the config file.
		assertEquals(1, run("p3radius", "manip", "-f", "Class=x", "-s", "Nope", "-c", cfg.getPath()));
		assertTrue(err, err.contains("no section [Nope]"));
	}

	/**
	 * Named as the class name plus "MBean", and public, so registerMBean takes Slow as a standard
	 * MBean.
	 */
	public interface SlowMBean
	{
		void sleep(long ms) throws InterruptedException;
	}

	public static class Slow implements SlowMBean
	{
		public void sleep(long ms) throws InterruptedException
		{
			Thread.sleep(ms);
		}
	}

	@Test(timeout = 30000)
	public void aCallLongerThanTheOperationTimeoutFails() throws Exception
	{
		ObjectName slow = new ObjectName("Test:name=Slow");
		agent.getMBeanServer().registerMBean(new Slow(), slow);
		RpcSessionObjectImpl session = (RpcSessionObjectImpl) ConnectUtils.connectRPCSecure("127.0.0.1", Integer.parseInt(port), false);
		try
		{
			// With a limit of 1000 ms, the 10 ms call returns and the 4000 ms call ends in
			// ConnectionDownException.
			session.setOperationTimeout(1000);
			session.invoke(slow, "sleep", new Object[] {Long.valueOf(10)}, new String[] {"long"});
			session.invoke(slow, "sleep", new Object[] {Long.valueOf(4000)}, new String[] {"long"});
			fail("no timeout");
		}
		catch (ConnectionDownException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("within 1000 ms"));
		}
		finally
		{
			// Logs out whether or not the timeout came.
			session.logout();
		}
	}
}
