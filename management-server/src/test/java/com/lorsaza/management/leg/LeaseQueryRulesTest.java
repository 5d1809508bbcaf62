/*
 * Checks refusals and fallbacks mostly without a running server. It covers validation by the
 * external pull MBean, the agent's start with an invalid file, a DHCP reply that matches no
 * session, and how the subscriber ID is taken from DHCP data. The lease-query cases call the
 * session handler singleton and its static helper directly.
 */
package com.lorsaza.management.leg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.framework.agent.ManagementAgent;
import com.lorsaza.management.smm.ExternalPull.ExternalPullMBean;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

/** Rule and error paths of the server's configuration and of the lease-query LEG. */
public class LeaseQueryRulesTest
{
	@Test
	public void invalidConfigurationIsRefused() throws Exception
	{
		CompleteConfiguration cfg = new CompleteConfiguration();
		// A non-numeric queue size gives FAILURE with exactly one error.
		cfg.setProperty("External Pull", "queue_size", "many");
		ValidationResult res = new ExternalPullMBean().validateConfiguration(cfg, true);
		assertEquals("FAILURE", res.getResult());
		assertEquals(1, res.getErrors().size());
		cfg.setProperty("External Pull", "queue_size", "10");
		// A negative receive timeout is refused as well.
		cfg.setProperty("External Pull", "receive_timeout", "-1");
		assertEquals("FAILURE", new ExternalPullMBean().validateConfiguration(cfg, true).getResult());

		// the server does not start; every error is named
		File file = File.createTempFile("server", ".conf");
		file.deleteOnExit();
		// Several faults at once: jmx_port 70000 is above the highest TCP port, 65535,
		// sub_id_option and sub_id_fallback get unusable values, server_port is 0, and
		// dhcp_servers is missing.
		Files.write(file.toPath(), Arrays.asList("[Management Agent]", "jmx_port = 70000",
			"[DHCP Lease Query LEG]", "server_port = 0", "sub_id_option = 82.x", "sub_id_fallback = mac"));
		try
		{
			ManagementAgent.start(file);
			fail("started with an invalid configuration");
		}
		catch (IllegalArgumentException e)
		{
			// A single IllegalArgumentException names all five, so start collects every error
			// before it throws.
			for (String key : new String[] {"jmx_port", "dhcp_servers", "server_port", "82.x", "sub_id_fallback"})
				assertTrue(e.getMessage(), e.getMessage().contains(key));
		}
	}

	@Test
	public void replyWithoutSessionIsDiscarded()
	{
		// The handler is a singleton shared across tests, so the count is compared with its value
		// from before the call.
		LeaseQuerySessionHandler handler = LeaseQuerySessionHandler.getInstance();
		// Gives the handler the LEG's user log messages before it handles a reply.
		handler.setUserLogFormatter(new CustomUserLogMessages("com/lorsaza/management/leg/DhcpLeaseQueryLegMBean.properties"));
		long discarded = handler.getNumDiscardedReplies();

		// The 241 bytes follow the DHCP layout: a 236-byte fixed header, the 4-byte magic cookie
		// at 236 and the end option 255 at 240; p[0] = 2 marks a reply, and the xid in bytes 4 to
		// 7 reads 0x7F.
		byte[] p = new byte[241];
		p[0] = 2;
		p[7] = 0x7F; // xid of no session
		System.arraycopy(LeaseQueryRequest.MAGIC_COOKIE, 0, p, 236, 4);
		p[240] = (byte) 255;
		handler.replyReceived(new LeaseQueryReply(p, p.length));
		assertEquals(discarded + 1, handler.getNumDiscardedReplies());
	}

	@Test
	public void subscriberIdFallsBackToTheIpOnlyWhenConfigured()
	{
		DHCPData data = new DHCPData();
		DHCPData.DHCPOption remoteId = LeaseQuerySessionHandler.RELAY_AGENT_REMOTE_ID_OPTION;
		// With no options in the data, the IP fallback gives "IP_" before the address, and
		// SUB_ID_NO_FALLBACK gives null.
		assertEquals("IP_10.0.0.1", LeaseQuerySessionHandler.retreiveSubId(data, remoteId,
			LeaseQuerySessionHandler.SUB_ID_IP_FALLBACK, true, "10.0.0.1"));
		assertNull(LeaseQuerySessionHandler.retreiveSubId(data, remoteId,
			LeaseQuerySessionHandler.SUB_ID_NO_FALLBACK, true, "10.0.0.1"));

		// An option 82 of length 2; with the fourth argument false its bytes come back as hex,
		// 0x0a and 0x1b becoming "0a1b", and the IP fallback is not used.
		data.options = new DHCPData.DHCPOption[] {new DHCPData.DHCPOption((short) 82, (short) 2, new byte[] {0x0a, 0x1b})};
		assertEquals("0a1b", LeaseQuerySessionHandler.retreiveSubId(data, remoteId,
			LeaseQuerySessionHandler.SUB_ID_IP_FALLBACK, false, "10.0.0.1"));
	}
}
