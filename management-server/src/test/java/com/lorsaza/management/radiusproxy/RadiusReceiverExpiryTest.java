/*
 * Starts the management server in a separate JVM from a configuration that turns on the RADIUS
 * listener. It expects that process to end by itself within 40 seconds with exit code 0, without
 * ever logging that it started. The process's combined output goes to a log file, and every
 * assertion message shows it.
 */
package com.lorsaza.management.radiusproxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lorsaza.management.framework.agent.ManagementAgent;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/** The RADIUS receiver's expiry check stays in force: a server that starts the listener ends. */
public class RadiusReceiverExpiryTest
{
	@Test(timeout = 60000)
	public void startingTheListenerEndsTheServerProcess() throws Exception
	{
		int port;
		// One free port number is reused for the JMX port, the LEG's client port and the RADIUS
		// listener.
		try (ServerSocket s = new ServerSocket(0))
		{
			port = s.getLocalPort();
		}
		File cfg = File.createTempFile("server", ".conf");
		cfg.deleteOnExit();
		Files.write(cfg.toPath(), Arrays.asList("[Management Agent]", "jmx_address = 127.0.0.1", "jmx_port = " + port,
			"[DHCP Lease Query LEG]", "dhcp_servers = 127.0.0.1", "client_port = " + port, "client_address = 127.0.0.1",
			"[RADIUS Listener]", "start = true", "port = " + port));
		File log = File.createTempFile("server", ".log");
		log.deleteOnExit();
		// Uses the same java binary and class path as the test, so the server runs the code under
		// test; a separate process is needed because the server ending its own process would
		// otherwise end the test JVM.
		Process p = new ProcessBuilder(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java",
			"-cp", System.getProperty("java.class.path"), ManagementAgent.class.getName(), cfg.getPath())
			.redirectErrorStream(true).redirectOutput(log).start();
		// A process still running after 40 seconds is killed, and the test fails.
		boolean ended = p.waitFor(40, TimeUnit.SECONDS);
		if (!ended)
			p.destroyForcibly();
		String output = new String(Files.readAllBytes(log.toPath()));
		assertTrue("the server still runs: " + output, ended);
		assertEquals(output, 0, p.exitValue());
		assertFalse(output, output.contains("Management server started"));
	}
}
