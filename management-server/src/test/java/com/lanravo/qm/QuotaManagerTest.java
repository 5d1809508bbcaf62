/*
 * Starts a management agent from a temporary server.conf and a p3qm.cfg of three quota profiles.
 * Two SceDevice instances on their own loopback addresses send quota records to the agent's record
 * port. Each test logs a subscriber in through the SMM MBean and has a device report depletion or
 * status. It then polls with waitFor until the device balance, the stored QuotaState or the
 * packageId property reaches the expected value. The tests cover a refill, a breach into the
 * penalty profile and back, and a subscriber moving between devices.
 */
package com.lanravo.qm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lanravo.api.sce.SCESubscriberApi;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.agent.ManagementAgent;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lorsaza.management.smm.database.DBFactory;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.concurrent.Callable;

import javax.management.MBeanServer;

import netmgmt.stubs.sce.SceDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The server started with a p3qm.cfg, the device stand-in sending its quota records
 * to the server's record server over the loopback and taking the quota updates of its API.
 */
public class QuotaManagerTest
{
	/**
	 * Two different loopback addresses let both devices listen on the same PRPC port; they must
	 * equal the ip keys of the SCE sections in server.conf.
	 */
	private static final String DEVICE_IP = "127.0.0.61";
	private static final String DEVICE2_IP = "127.0.0.63";

	private SceDevice device;
	private SceDevice device2;
	private ManagementAgent agent;

	@Before
	public void start() throws Exception
	{
		int jmxPort = freePort();
		// The same record port goes into the server's config and to both devices, so the devices
		// report to this agent.
		int rdrPort = freePort();
		// aggregation periods start half a day (daily) or half an hour (hourly) from now
		Calendar now = Calendar.getInstance();
		// Example: at 09:45 the result is (9 + 12) % 24 = 21 and (45 + 30) % 60 = 15, giving
		// "21:15".
		String timeOfDay = String.format("%02d:%02d", (now.get(Calendar.HOUR_OF_DAY) + 12) % 24, (now.get(Calendar.MINUTE) + 30) % 60);
		File root = Files.createTempDirectory("qm").toFile();
		new File(root, "config").mkdir();
		new File(root, "conf").mkdir();
		// Basic is package 3, with one bucket of 1000 and dosage 100. Normal is package 5, with a
		// bucket of 150, and breaches into Penalty, package 6. Penalty leads back to Normal after
		// 60 minutes if less than 500 was used. The tests log in with these package IDs.
		Files.write(new File(root, "config/p3qm.cfg").toPath(), Arrays.asList(
			"[QuotaProfile.Basic]", "packages = 3", "bucket_sizes = 1000", "dosage_sizes = 100", "time_of_day = " + timeOfDay,
			"[QuotaProfile.Normal]", "packages = 5", "bucket_sizes = 150", "dosage_sizes = 100", "aggregation_period = Hourly",
			"time_of_day = " + timeOfDay, "penalty_profile = Penalty",
			"[QuotaProfile.Penalty]", "packages = 6", "bucket_sizes = 1000", "dosage_sizes = 100", "aggregation_period = Hourly",
			"time_of_day = " + timeOfDay, "penalty_profile = none", "penalty_period = 60", "post_penalty.500 = Normal"));
		File cfg = new File(root, "conf/server.conf");
		Files.write(cfg.toPath(), Arrays.asList(
			"[Management Agent]", "jmx_address = 127.0.0.1", "jmx_port = " + jmxPort,
			"[DHCP Lease Query LEG]", "dhcp_servers = 127.0.0.1", "server_port = " + freePort(), "client_port = " + freePort(),
			"client_address = 127.0.0.1",
			"[Quota Manager]", "start = true", "grace_period_after_provision = 0",
			"quota_rdr_server_address = 127.0.0.1", "quota_rdr_server_port = " + rdrPort,
			"[SCE.device1]", "ip = " + DEVICE_IP, "[SCE.device2]", "ip = " + DEVICE2_IP));
		device = new SceDevice(DEVICE_IP, SCESubscriberApi.PRPC_PORT, new InetSocketAddress("127.0.0.1", rdrPort));
		device.start();
		device2 = new SceDevice(DEVICE2_IP, SCESubscriberApi.PRPC_PORT, new InetSocketAddress("127.0.0.1", rdrPort));
		device2.start();
		// The agent is started last, from the finished conf file.
		agent = ManagementAgent.start(cfg);
	}

	@After
	public void stop() throws Exception
	{
		// Each field is checked for null because JUnit still runs @After when start failed partway
		// through.
		if (agent != null)
			agent.stop();
		if (device != null)
			device.stop();
		if (device2 != null)
			device2.stop();
	}

	private static int freePort() throws Exception
	{
		// Binding port 0 lets the system pick a free port, which is returned once the socket is
		// closed.
		try (ServerSocket s = new ServerSocket(0))
		{
			return s.getLocalPort();
		}
	}

	/** Logs the subscriber in on the subscriber manager and on the device, with its package. */
	private SmmApi login(String sub, int packageId) throws Exception
	{
		MBeanServer server = agent.getMBeanServer();
		SubscriberLoginData data = new SubscriberLoginData();
		data.subscriberName = sub;
		data.domain = "subscribers";
		// The mapped address comes from the package, e.g. package 3 gives 10.1.0.3.
		data.mappings = new String[] {"10.1.0." + packageId};
		data.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
		server.invoke(MBeanNames.SMM, "login", new Object[] {data, Boolean.FALSE},
			new String[] {SubscriberLoginData.class.getName(), "boolean"});
		SmmApi smm = (SmmApi) server.getAttribute(MBeanNames.SMM, "smmApi");
		// The package is also stored as the packageId property, which the penalty test reads back
		// to see profile changes.
		smm.setProperty(new SubscriberName(sub), "packageId", new SubscriberProperty(Integer.valueOf(packageId)));
		// Only the first device gets the login; the move test logs in on device2 by itself.
		device.login(sub, packageId, 1);
		return smm;
	}

	private static QuotaState state(String sub) throws Exception
	{
		// Returns null until the server has stored a state for the subscriber, so the first poll
		// checks for null.
		return DBFactory.getDataRepository().getSubscriberQuota(sub, 0);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception
	{
		// Polls up to 100 times, 50 ms apart (about 5 seconds), then checks once more so that a
		// condition that never holds fails the test.
		for (int i = 0; i < 100 && !condition.call().booleanValue(); i++)
			Thread.sleep(50);
		assertTrue(condition.call().booleanValue());
	}

	@Test(timeout = 30000)
	public void depletedQuotaIsReplenishedOnTheDeviceAndTheStateSaved() throws Exception
	{
		login("qm-sub1", 3);
		device.sendDepleted("qm-sub1", 1);
		waitFor(() -> device.getBalance("qm-sub1", 1) == 100);
		waitFor(() -> state("qm-sub1") != null && state("qm-sub1").getSceBucketRemainingQuota(1) == 100);
		// The dosage of 100 handed to the device does not lower the server's count: all 1000
		// remain.
		assertEquals(1000, state("qm-sub1").calculateRemainingQmQuota(1));

		device.use("qm-sub1", 1, 100);
		device.sendDepleted("qm-sub1", 1);
		// After 100 is used and reported, 1000 - 100 = 900 remains.
		waitFor(() -> state("qm-sub1").calculateRemainingQmQuota(1) == 900);
		waitFor(() -> device.getBalance("qm-sub1", 1) == 100);
		// a record is counted once the device has been answered
		waitFor(() -> ((String) agent.getMBeanServer().getAttribute(MBeanNames.QUOTA_MANAGER, "rdrStatistics")).startsWith("processed=2,"));
	}

	@Test(timeout = 30000)
	public void breachMovesToThePenaltyPackageAndBackWhenThePenaltyPeriodEnds() throws Exception
	{
		SmmApi smm = login("qm-sub2", 5);
		device.sendDepleted("qm-sub2", 1);
		waitFor(() -> device.getBalance("qm-sub2", 1) == 100);
		device.use("qm-sub2", 1, 100);
		device.sendDepleted("qm-sub2", 1);
		// Only 150 - 100 = 50 is left in Normal's bucket, so the device gets 50, not the usual
		// dosage of 100.
		waitFor(() -> device.getBalance("qm-sub2", 1) == 50);
		// the rest of the 150 used: breach, penalty profile with its own bucket (1000 - 150 used)
		device.use("qm-sub2", 1, 50);
		device.sendDepleted("qm-sub2", 1);
		waitFor(() -> Integer.valueOf(6).equals(smm.getProperty(new SubscriberName("qm-sub2"), "packageId").getValue()));
		waitFor(() -> device.getBalance("qm-sub2", 1) == 100);
		QuotaState inPenalty = state("qm-sub2");
		assertEquals(6, inPenalty.getQuotaProfileID());
		assertEquals(850, inPenalty.calculateRemainingQmQuota(1));
		// penalty_period = 60 minutes gives 60 * 60 * 1000 = 3,600,000 ms between the start and
		// the monitor time.
		assertEquals(60 * 60 * 1000L, inPenalty.getPenaltyMonitorTime() - inPenalty.getPenaltyStartTime());

		// the 60 minutes pass; the device now has the penalty package and reports its status
		inPenalty.setPenaltyMonitorTime(System.currentTimeMillis() - 1);
		// The monitor time is moved into the past and saved, so the next status record finds the
		// penalty over without an hour's wait.
		DBFactory.getDataRepository().setSubscriberQuota("qm-sub2", inPenalty);
		device.setPackage("qm-sub2", 6);
		device.sendStatus("qm-sub2", 0);
		// 150 used is below the threshold 500: back to Normal, whose bucket is used up
		waitFor(() -> Integer.valueOf(5).equals(smm.getProperty(new SubscriberName("qm-sub2"), "packageId").getValue()));
		waitFor(() -> device.getBalance("qm-sub2", 1) == 0);
		assertEquals(5, state("qm-sub2").getQuotaProfileID());
		// Once the subscriber is back on Normal, the monitor time is -1.
		assertEquals(-1, state("qm-sub2").getPenaltyMonitorTime());
	}

	@Test(timeout = 30000)
	public void logoutFromTheDeviceLeftKeepsTheStateOfTheNewDevice() throws Exception
	{
		login("qm-sub3", 3);
		device.sendDepleted("qm-sub3", 1);
		waitFor(() -> device.getBalance("qm-sub3", 1) == 100);
		// the subscriber moves to the second device, which gets its quota
		device2.login("qm-sub3", 3, 1);
		device2.sendDepleted("qm-sub3", 1);
		waitFor(() -> device2.getBalance("qm-sub3", 1) == 100);
		long device2Ip = IPUtilities.parseDottedIpToLong(DEVICE2_IP);
		// The stored device address is compared as the long parsed from the dotted address.
		waitFor(() -> state("qm-sub3").getSceIP() == device2Ip);
		// the first device logs it out later: the state stays with the second device
		device.sendStatus("qm-sub3", 1);
		// Three records, two depletions and device1's status, must be counted before the state is
		// checked; only then has the late logout been handled.
		waitFor(() -> ((String) agent.getMBeanServer().getAttribute(MBeanNames.QUOTA_MANAGER, "rdrStatistics")).startsWith("processed=3,"));
		assertEquals(device2Ip, state("qm-sub3").getSceIP());
		assertEquals(100, state("qm-sub3").getSceBucketRemainingQuota(1));
	}
}
