// STAND-IN (stubs/radserver): the context object (G) of the third-party RADIUS server library that
// RADIUSReceiver and RADIUSStats belong to; the library cannot be had. This one holds what the
// receiver reads (logs, address, packet size, session manager, statistics) and starts receivers.
// The library's licence date (radiusn) is unknown here, so the stand-in counts as expired: radiusn
// is a date already passed, and RADIUSReceiver's expiry check ends the process when it is built.
package com.lorsaza.management.radiusproxy.theorem.radserver;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.log4j.Logger;

public class G
{
	/** A log of the library, written to log4j; enabled (dbgLog) and state bit 1 (svrLog) as the receiver tests them. */
	public static class Log
	{
		Log(String category, boolean enabled, int state)
		{
			this.logger = Logger.getLogger(category);
			this.enabled = enabled;
			this.state = state;
		}

		public void write(String message)
		{
			logger.info(message.trim());
		}

		public boolean enabled;
		public int state;
		private final Logger logger;
	}

	/** Where the server listens. */
	public static class Info
	{
		public InetAddress targetAddr;
	}

	/** Hands out the sessions that handle the received packets. */
	public class SessionManager
	{
		public int getActiveCount()
		{
			return active.get();
		}

		public RADIUSSession getSessionThread()
		{
			return new RADIUSSession(active);
		}

		private final AtomicInteger active = new AtomicInteger();
	}

	/** The licence date: unknown to the stand-in, so one already passed. */
	public Date radiusn = new Date(0);
	public Log dbgLog = new Log("radserver.debug", false, 0);
	public Log svrLog = new Log("radserver", true, 1);
	public boolean multihomedAll = false;
	public Info info = new Info();
	public int maxPacketSize;
	public SessionManager sessionMgr = new SessionManager();
	public RADIUSStats stats;

	public G(RADIUSStats stats, InetAddress targetAddr, int maxPacketSize)
	{
		this.stats = stats;
		this.info.targetAddr = targetAddr;
		this.maxPacketSize = maxPacketSize;
	}

	/** Builds a receiver for port and runs it on a thread of its own. */
	public synchronized void startReceiver(int port)
	{
		RADIUSReceiver receiver = new RADIUSReceiver(this, port, false);
		Thread thread = new Thread(receiver, "RADIUSReceiver-" + port);
		thread.setDaemon(true);
		receivers.add(receiver);
		threads.add(thread);
		thread.start();
	}

	public synchronized boolean isRunning()
	{
		for (Thread t : threads)
			if (t.isAlive())
				return true;
		return false;
	}

	/** Asks the receivers to stop (each stops once its next packet arrives). */
	public synchronized void stop()
	{
		for (RADIUSReceiver r : receivers)
			r.stop();
	}

	private final List<RADIUSReceiver> receivers = new ArrayList<RADIUSReceiver>();
	private final List<Thread> threads = new ArrayList<Thread>();
}
