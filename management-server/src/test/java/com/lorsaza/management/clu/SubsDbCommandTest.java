/*
 * Drives the p3subsdb command line against one management server and checks its printed output,
 * exit codes and result files. The server is started once for the whole class from a configuration
 * written into a temporary folder. Each call goes through run, which adds the server's port and
 * keeps the captured standard output and error in fields that the assertions read afterwards. The
 * server and its subscriber database are shared by every test, so tests that depend on the
 * database's contents begin with clear-all. Subscriber files are written as lines of name, domain
 * and optional IP addresses.
 */
package com.lorsaza.management.clu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.clu.cmdl.subsdbmng.P3SubsDb;
import com.lorsaza.management.clu.cmdl.subsdbmng.SubsDbMngOperation;
import com.lorsaza.management.clu.cmdl.subsdbmng.SubsDbMngParser;
import com.lorsaza.management.clu.util.ConnectUtils;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.ManagementAgent;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.smm.database.DBFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** p3subsdb run as its main against a server started from a file. */
public class SubsDbCommandTest
{
	/**
	 * Holds the server configuration and every subscriber and result file; as a class rule it
	 * exists before startServer runs and is removed after the last test.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();
	private static ManagementAgent agent;
	private static String port;
	private String out;
	private String err;

	@BeforeClass
	public static void startServer() throws Exception
	{
		// Port 0 lets the system pick a free TCP port; the socket is closed again so the server
		// can bind the same number as its JMX port.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = String.valueOf(s.getLocalPort());
		}
		int dhcpClientPort;
		// A free loopback UDP port for the lease-query LEG's client side, found the same way.
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress()))
		{
			dhcpClientPort = s.getLocalPort();
		}
		// The domains used below are subscribers, named as the agent's subscriber domain, and
		// corporate; names are not case sensitive, and the lower-cased output checked below
		// depends on that.
		File cfg = dir.newFile("server.conf");
		Files.write(cfg.toPath(), Arrays.asList(
			"[Management Agent]", "jmx_address = 127.0.0.1", "jmx_port = " + port, "subscriber_domain = subscribers",
			"[DHCP Lease Query LEG]", "dhcp_servers = 127.0.0.1", "client_port = " + dhcpClientPort,
			"client_address = 127.0.0.1", "use_forwarder = false", "[RDR RADIUS LEG]", "start = true",
			"[Subscriber Manager]", "domains = corporate", "subscriber_name_case_sensitive = false"));
		// An invalid configuration makes start throw, and then no test of the class runs.
		agent = ManagementAgent.start(cfg);
	}

	@AfterClass
	public static void stopServer()
	{
		// agent stays null when start threw, so there is nothing to stop.
		if (agent != null)
			agent.stop();
	}

	/**
	 * Runs the command in this JVM with "-P" and the port appended, and returns its exit code: 0
	 * on success, 1 when an operation fails and 2 for a missing option, as the tests below expect.
	 */
	private int run(String... args)
	{
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ByteArrayOutputStream e = new ByteArrayOutputStream();
		// copyOf pads the array with two nulls, which the next two lines overwrite.
		String[] all = Arrays.copyOf(args, args.length + 2);
		all[args.length] = "-P";
		all[args.length + 1] = port;
		int rc = P3SubsDb.run(all, new PrintStream(o, true), new PrintStream(e, true));
		// The fields hold only the latest call's output, so they must be read before the next run.
		out = o.toString();
		err = e.toString();
		return rc;
	}

	private void assertOut(String expected)
	{
		// The message shows both streams, so a failure reports everything the command printed,
		// errors included.
		assertTrue(out + err, out.contains(expected));
	}

	/**
	 * Writes into the folder root and replaces any earlier file of the same name, such as
	 * subs.csv, which two tests write.
	 */
	private static File file(String name, String... lines) throws Exception
	{
		File f = new File(dir.getRoot(), name);
		Files.write(f.toPath(), Arrays.asList(lines));
		return f;
	}

	@Test(timeout = 30000)
	public void importShowExportClearAndRemove() throws Exception
	{
		// The shared database may still hold subscribers from an earlier test.
		assertEquals(0, run("clear-all"));
		// The comment line is skipped and carol has no address, so three subscribers are found;
		// Alice is stored as alice.
		File subs = file("subs.csv", "Alice,subscribers,10.1.0.1", "bob,subscribers,10.1.0.2,10.1.0.3", "# comment", "carol,corporate");
		assertEquals(out + err, 0, run("import", "-f", subs.getPath()));
		assertOut("Validation found 3 subscribers");
		assertOut("Imported 3 Subscriber(s).");
		// One call prints both the total and the count of the named domain.
		assertEquals(0, run("size", "-d", "corporate"));
		assertOut("Total number of subscribers: 3");
		assertOut("Number of subscribers in domain 'corporate': 1");
		assertEquals(0, run("show-domain", "-d", "subscribers"));
		// Output is one name per line; carriage returns are dropped so the check does not depend
		// on the platform's line separator.
		assertEquals("alice\nbob\n", out.replace("\r", ""));
		// names are case insensitive: kept and searched in lower case
		assertEquals(0, run("show-all", "-x", "B"));
		assertEquals("bob\n", out.replace("\r", ""));

		File exported = new File(dir.getRoot(), "out/exported.csv");
		exported.getParentFile().mkdir();
		assertEquals(out + err, 0, run("export", "-o", exported.getPath(), "-d", "subscribers"));
		assertOut("Exported 2 Subscriber(s).");
		// Exported lines repeat the imported form, with each address of a subscriber after its
		// domain.
		assertEquals(Arrays.asList("alice,subscribers,10.1.0.1", "bob,subscribers,10.1.0.2,10.1.0.3"), Files.readAllLines(exported.toPath()));

		// tunables are the subscriber database's properties (those of the quota manager)
		DBFactory.getDataRepository().setProperty("bob", "packageId", Integer.valueOf(5));
		assertEquals(0, run("remove-tunable", "-p", "packageId"));
		assertNull(DBFactory.getDataRepository().getProperty("bob", "packageId"));
		assertEquals(0, run("clear-states"));
		assertEquals(0, run("remove-all-ip"));
		run("export", "-o", exported.getPath());
		// After clear-states and remove-all-ip all three subscribers remain, only without
		// addresses, so the export of every domain has three bare lines.
		assertEquals(Arrays.asList("alice,subscribers", "bob,subscribers", "carol,corporate"), Files.readAllLines(exported.toPath()));

		assertEquals(0, run("clear-domain", "-d", "corporate"));
		run("size");
		assertOut("Total number of subscribers: 2");
		// BOB matches the stored bob because names are compared in lower case.
		assertEquals(out + err, 0, run("remove", "-f", file("rm.csv", "BOB,subscribers").getPath()));
		assertOut("Removed 1 Subscriber(s).");
		run("show-all");
		assertEquals("alice\n", out.replace("\r", ""));
		assertEquals(0, run("clear-all"));
		run("show-all");
		assertOut("No subscribers in the system");
		// clear-all also empties the data repository reached directly through DBFactory, not only
		// the listing.
		assertFalse(DBFactory.getDataRepository().exists("alice"));
	}

	@Test(timeout = 30000)
	public void badLinesUnknownDomainsAndMissingOptionsFail() throws Exception
	{
		// Only dave is valid: eve names an unknown domain, and 999 is out of range for an IPv4
		// octet.
		File subs = file("bad.csv", "dave,subscribers,10.2.0.1", "eve,nodomain", "frank,subscribers,999.1.1.1");
		// Exit code 1, yet the valid line is still imported; the counts and the result file's path
		// go to standard error.
		assertEquals(1, run("import", "-f", subs.getPath()));
		assertOut("Validation found 3 subscribers");
		assertTrue(err, err.contains("Imported 1 Subscriber(s).  2 Error(s)."));
		File result = new File(dir.getRoot(), SubsDbMngOperation.IMPORT_FILE_NAME);
		assertTrue(err, err.contains("See " + result.getPath()));
		// Each error line gives the file's 1-based line number, the reason and the raw text; the
		// last line sums up 3 subscribers and 2 errors.
		assertEquals(Arrays.asList("line 2: no such domain 'nodomain': eve,nodomain",
			"line 3: '999.1.1.1' is not an IP address: frank,subscribers,999.1.1.1", "3 subscriber(s), 2 error(s)"),
			Files.readAllLines(result.toPath()));

		// An unknown domain is an operation failure with exit code 1, for size and export alike.
		assertEquals(1, run("size", "-d", "nope"));
		assertTrue(err, err.contains("Failed to get the number of subscribers in domain nope: no such domain 'nope'"));
		assertEquals(1, run("export", "-o", new File(dir.getRoot(), "x.csv").getPath(), "-d", "nope"));
		assertTrue(err, err.contains("no such domain 'nope'"));

		// Exit code 2 marks a command-line error caught before any operation runs.
		assertEquals(2, run("import"));
		assertTrue(err, err.contains("import needs --file"));
		// the operation itself, given no file: a failure, not an exception
		SubsDbMngParser parser = new SubsDbMngParser();
		// The parser gets no file option, so the export operation built from it has no
		// destination.
		parser.parse(new String[] {"clear-all"});
		SessionObject session = ConnectUtils.connectRPCSecure("127.0.0.1", Integer.parseInt(port), false);
		try
		{
			SubsDbMngOperation op = new SubsDbMngOperation(SubsDbMngOperation.OPERATION_EXPORT, parser);
			op.run(session);
			assertEquals(SubsDbMngOperation.FAILURE, op.getResult());
			assertTrue(op.getResultMessage(), op.getResultMessage().contains("no destination file given"));
		}
		finally
		{
			// Runs in finally so the session ends even when an assertion fails.
			session.logout();
		}
	}

	@Test(timeout = 30000)
	public void removeAllIpKeepsEveryImportedSubscriber() throws Exception
	{
		assertEquals(0, run("clear-all"));
		run("import", "-f", file("subs.csv", "alice,subscribers,10.1.0.1", "bob,subscribers,10.1.0.2", "carol,corporate",
			"dan,corporate,10.2.0.9").getPath());
		// erin gets an address through a RADIUS accounting start on the LEG, not through an
		// import.
		agent.getMBeanServer().invoke(MBeanNames.RDR_RADIUS_LEG, "handleRadiusRdr", new Object[] {"Accounting-Start", "erin", "10.9.0.2"},
			new String[] {"java.lang.String", "java.lang.String", "java.lang.String"});
		// frank comes from a second import, so subscribers from more than one import file are
		// kept.
		run("import", "-f", file("more.csv", "frank,subscribers,10.1.0.7").getPath());
		run("remove", "-f", file("rm.csv", "bob,subscribers").getPath());
		// Each imported subscriber that still exists is kept: bob was removed, and erin, known
		// only through her RADIUS login, is not listed afterwards.
		assertEquals(0, run("remove-all-ip"));
		run("show-all");
		assertEquals("alice\ncarol\ndan\nfrank\n", out.replace("\r", ""));
	}

	@Test(timeout = 30000)
	public void aFileThatCannotBeReadIsNamedInTheResultFile() throws Exception
	{
		// none.csv is never created, so the import cannot read it.
		File none = new File(dir.getRoot(), "none.csv");
		File result = new File(dir.getRoot(), SubsDbMngOperation.IMPORT_FILE_NAME);
		// Deleted first, so the file read below must come from this run.
		result.delete();
		assertEquals(1, run("import", "-f", none.getPath()));
		assertTrue(err, err.contains(result.getPath()));
		// The first line of the result file names the unreadable file.
		assertTrue(Files.readAllLines(result.toPath()).toString(), Files.readAllLines(result.toPath()).get(0).contains(none.getPath()));
	}
}
