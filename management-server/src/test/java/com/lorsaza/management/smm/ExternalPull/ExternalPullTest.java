/*
 * Wires the subscriber manager MBean and the external pull MBean into a fresh in-memory MBean
 * server for each test, with an agent delegate whose attribute reads can run a hook. A test
 * configures the receive timeout, registers an ExternalPullClient, then reports unknown IPs or
 * expired leases to the SMM. The pull is queued, a receiver thread named ExternalPullReceiver
 * hands it to the client, and the client's login or logout reaches the SMM asynchronously, so
 * results are polled. Other tests check that the receiver thread ends once the last client
 * unregisters.
 */
package com.lorsaza.management.smm.ExternalPull;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.smm.AgentDelegate;
import com.lorsaza.management.smm.SmmMbean;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappings;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ReflectionException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** External pull between the subscriber manager core and a registered client. */
public class ExternalPullTest
{
	private MBeanServer server;
	private SmmMbean smm;
	private ExternalPullMBean externalPull;

	/** Logs in subscriber "sub-&lt;ip&gt;" for a pull, logs out for an auto-logout. */
	private final ExternalPullClient client = new ExternalPullClient()
	{
		// Accepts every operation, so every pull and auto logout reaches handleSubscriber.
		public boolean isOperationSupported(long capabilities)
		{
			return true;
		}

		public void handleSubscriber(ExternalOperation operation)
		{
			try
			{
				// The type is the part of the capabilities under TYPE_MASK; every type other than
				// auto logout is handled as a pull.
				if ((operation.getCapabilities() & ExternalOperation.TYPE_MASK) == ExternalOperation.TYPE_AUTO_LOGOUT)
					operation.logout();
				else
				{
					SubscriberLoginData data = new SubscriberLoginData();
					data.subscriberName = "sub-" + operation.getQueriedSubData().mappings[0];
					data.domain = operation.getQueriedSubData().domain;
					data.mappings = operation.getQueriedSubData().mappings;
					data.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
					operation.login(data);
				}
			}
			catch (Exception e)
			{
				// handleSubscriber declares no checked exceptions, so failures of login or logout
				// are rethrown unchecked.
				throw new RuntimeException(e);
			}
		}
	};

	/** Runs each time the external pull MBean asks the agent's entity type (null: nothing). */
	private volatile Runnable whileAskingEntityType = null;

	@Before
	public void setUp() throws Exception
	{
		// A new server for each test keeps registrations and the SMM's subscribers from carrying
		// over between tests.
		server = MBeanServerFactory.newMBeanServer();
		smm = new SmmMbean("subscribers");
		externalPull = new ExternalPullMBean();
		server.registerMBean(new AgentDelegate()
		{
			public Object getAttribute(String attributeName)
				throws AttributeNotFoundException, MBeanException, ReflectionException
			{
				// Read once, so the null check and the run use the same value even if the test
				// thread changes the field.
				Runnable r = whileAskingEntityType;
				if (r != null)
					r.run();
				return super.getAttribute(attributeName);
			}
		}, MBeanNames.AGENT_DELEGATE);
		server.registerMBean(smm, MBeanNames.SMM);
		server.registerMBean(externalPull, MBeanNames.EXTERNAL_PULL);
	}

	@After
	public void tearDown()
	{
		// Stops the external pull MBean so its receiver thread does not outlive the test.
		externalPull.stopMBean();
	}

	private void configure(String receiveTimeout)
	{
		CompleteConfiguration cfg = new CompleteConfiguration();
		cfg.setProperty("External Pull", "receive_timeout", receiveTimeout);
		// Validation must succeed before the configuration is applied, so a refused timeout fails
		// here.
		assertEquals("SUCCESS", externalPull.validateConfiguration(cfg, true).getResult());
		externalPull.applyConfiguration(cfg, true);
	}

	private String[] subscribers() throws Exception
	{
		return (String[]) server.getAttribute(MBeanNames.SMM, "subscribers");
	}

	private void waitFor(String[] expected) throws Exception
	{
		// Polls up to 100 times, 50 ms apart, then asserts on a fresh reading.
		for (int i = 0; i < 100 && !java.util.Arrays.equals(expected, subscribers()); i++)
			Thread.sleep(50);
		assertArrayEquals(expected, subscribers());
	}

	@Test(timeout = 10000)
	public void queuedPullReachesClientAndItsLoginReachesTheCore() throws Exception
	{
		configure("100");
		// Registers through the MBean server, with the client interface as the signature; the
		// other tests call the MBean directly.
		server.invoke(MBeanNames.EXTERNAL_PULL, "registerExternalPullClient", new Object[] {"test", client},
			new String[] {"java.lang.String", ExternalPullClient.class.getName()});
		assertEquals(Boolean.TRUE, server.getAttribute(MBeanNames.SMM, "isExternalPullRegistered"));

		// unknownIp returns true when a registered client can take the pull.
		assertTrue(smm.unknownIp("10.1.2.3"));
		waitFor(new String[] {"sub-10.1.2.3@subscribers 10.1.2.3"});
		// the pull's post-login command reported back to the device handler
		for (int i = 0; i < 100 && !Long.valueOf(1).equals(server.getAttribute(MBeanNames.SMM, "pullResponses")); i++)
			Thread.sleep(50);
		assertEquals(Long.valueOf(1), server.getAttribute(MBeanNames.SMM, "pullResponses"));
	}

	@Test(timeout = 10000)
	public void autoLogoutLogsTheMappingOut() throws Exception
	{
		configure("100");
		externalPull.registerExternalPullClient("test", client);
		assertTrue(smm.unknownIp("10.1.2.4"));
		waitFor(new String[] {"sub-10.1.2.4@subscribers 10.1.2.4"});

		// An expired lease becomes an auto logout for the client, which removes the mapping and
		// counts one expiration logout.
		assertTrue(smm.leaseExpired("10.1.2.4"));
		waitFor(new String[0]);
		assertEquals(Long.valueOf(1), server.getAttribute(MBeanNames.SMM, "expirationLogoutCount"));
	}

	@Test(timeout = 10000)
	public void unregisteringTheLastClientEndsTheThreadEvenWithoutReceiveTimeout() throws Exception
	{
		// A receive timeout of 0; the receiver thread must still end on unregistering.
		configure("0");
		externalPull.registerExternalPullClient("test", client);
		assertEquals(Boolean.TRUE, server.getAttribute(MBeanNames.EXTERNAL_PULL, "isReceiveThreadAlive"));
		// Found while still alive, before the unregistering, so its end can be joined.
		Thread receiver = findThread("ExternalPullReceiver");

		externalPull.unregisterExternalPullClient("test");
		// Waits at most two seconds, and a thread still alive fails the next assertion.
		receiver.join(2000);
		assertFalse(receiver.isAlive());
		assertEquals(Boolean.FALSE, server.getAttribute(MBeanNames.SMM, "isExternalPullRegistered"));
		// With no client left, unknownIp returns false.
		assertFalse(smm.unknownIp("10.1.2.5"));
	}

	@Test(timeout = 10000)
	public void aClientFailingOnOneOperationLeavesTheLaterOnesDispatched() throws Exception
	{
		configure("100");
		externalPull.registerExternalPullClient("test", new ExternalPullClient()
		{
			public boolean isOperationSupported(long capabilities)
			{
				return true;
			}

			public void handleSubscriber(ExternalOperation operation)
			{
				// The first pull throws inside the client; the second still reaches it through the
				// same receiver thread and is logged in.
				if (operation.getQueriedSubData().mappings[0].equals("10.1.2.6"))
					throw new IllegalStateException("no subscriber for 10.1.2.6");
				client.handleSubscriber(operation);
			}
		});
		assertTrue(smm.unknownIp("10.1.2.6"));
		assertTrue(smm.unknownIp("10.1.2.7"));
		waitFor(new String[] {"sub-10.1.2.7@subscribers 10.1.2.7"});
	}

	@Test(timeout = 10000)
	public void anOperationArrivingWhileTheLastClientUnregistersDoesNotHoldTheThread() throws Exception
	{
		// A receive timeout of 3000 ms, so a wait that runs out the timeout would break the time
		// check below.
		configure("3000");
		externalPull.registerExternalPullClient("test", client);
		Thread receiver = findThread("ExternalPullReceiver");
		// the unregistering asks the entity type after the stop signal: a pull is queued then
		whileAskingEntityType = new Runnable()
		{
			public void run()
			{
				try
				{
					smm.unknownIp("10.1.2.8");
					Thread.sleep(300);
				}
				catch (Exception e)
				{
					throw new RuntimeException(e);
				}
			}
		};

		// Unregistering must return in less than the 3000 ms receive timeout and leave the
		// receiver thread dead, even though a pull was queued during it.
		long start = System.currentTimeMillis();
		externalPull.unregisterExternalPullClient("test");
		assertTrue("waited out the receive timeout", System.currentTimeMillis() - start < 3000);
		assertFalse(receiver.isAlive());
	}

	private static Thread findThread(String name)
	{
		// Scans every live thread by name; without a match the test fails with an AssertionError.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals(name) && t.isAlive())
				return t;
		throw new AssertionError("no thread " + name);
	}
}
