package com.lanravo.qm;

import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.log4j.Logger;

/**
 * @ingroup quotaMgrServer
 *
 * Receives the devices' quota records over TCP. A device is known by the address it connects from
 * (one of the configured device IPs); each device's records go to its own queue, which one
 * QuotaRdrProcessor thread works off.
 */
public class QuotaRdrServer
{
	public QuotaRdrServer(QuotaManagerMBean qmMbean, QuotaRdrStats stats)
	{
		this.qmMbean = qmMbean;
		this.stats = stats;
	}

	public synchronized void start(InetAddress address, int port) throws IOException
	{
		serverSocket = new ServerSocket(port, 50, address);
		Thread acceptor = new Thread("QuotaRdrServer")
		{
			public void run()
			{
				accept(serverSocket);
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
		logcat.info("quota record server listening on " + address.getHostAddress() + ":" + port);
	}

	/** Closes the server and the device connections, stops every processor. */
	public synchronized void stop()
	{
		try
		{
			if (serverSocket != null)
				serverSocket.close();
			for (Iterator it = connections.values().iterator(); it.hasNext();)
				((Socket) it.next()).close();
		}
		catch (IOException e)
		{
			logcat.warn("closing the quota record server", e);
		}
		serverSocket = null;
		connections.clear();
		String[] ips = (String[]) threads.keySet().toArray(new String[threads.size()]);
		for (int i = 0; i < ips.length; i++)
			stopProcessing(ips[i]);
	}

	/** Stops the device's processor (its queued records are dropped). */
	public synchronized void stopProcessing(String ip)
	{
		QuotaRdrProcessor processor = qmMbean.getQuotaRdrProcessor(ip);
		if (processor != null)
			processor.stopProcessing();
		Thread thread = (Thread) threads.remove(ip);
		if (thread != null)
			thread.interrupt();
	}

	private void accept(ServerSocket server)
	{
		while (!server.isClosed())
		{
			try
			{
				final Socket socket = server.accept();
				new Thread("QuotaRdrServer-" + socket.getInetAddress().getHostAddress())
				{
					public void run()
					{
						receive(socket);
					}
				}.start();
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}

	private void receive(Socket socket)
	{
		String ip = socket.getInetAddress().getHostAddress();
		synchronized (this)
		{
			connections.put(socket.getRemoteSocketAddress(), socket);
		}
		try
		{
			if (qmMbean.getApiConnections().getApiAndListener(ip) == null)
			{
				logcat.warn("quota records from " + ip + " refused: not a configured device");
				return;
			}
			logcat.info("device " + ip + " connected to the quota record server");
			DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			EncodedRDR rdr;
			while ((rdr = EncodedRDR.read(in)) != null)
				queue(ip, rdr);
		}
		catch (IOException e)
		{
			if (!socket.isClosed())
				logcat.warn("quota records from " + ip + ": " + e.getMessage());
		}
		finally
		{
			synchronized (this)
			{
				connections.remove(socket.getRemoteSocketAddress());
			}
			try
			{
				socket.close();
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}

	/** Puts the record on the device's queue, starting the device's processor first if needed. */
	private void queue(String ip, EncodedRDR rdr)
	{
		// taken before this server's lock: removing a device locks the connections, then this
		Object[] apiAndListener = qmMbean.getApiConnections().getApiAndListener(ip);
		synchronized (this)
		{
			queue(ip, rdr, apiAndListener);
		}
	}

	private void queue(String ip, EncodedRDR rdr, Object[] apiAndListener)
	{
		QuotaRdrProcessor processor = qmMbean.getQuotaRdrProcessor(ip);
		if (processor == null)
		{
			if (apiAndListener == null)
			{
				logcat.warn("quota record from " + ip + " dropped: the device was removed");
				return;
			}
			QuotaManagerConfiguration config = qmMbean.getConfiguration();
			processor = new QuotaRdrProcessor(ip, apiAndListener, config, qmMbean, stats,
				new ArrayBlockingQueue<EncodedRDR>(Math.max(1, config.getquotaRDRServerQueueSize())));
			Thread thread = new Thread(processor, "QuotaRdrProcessor-" + ip);
			thread.setDaemon(true);
			threads.put(ip, thread);
			thread.start();
		}
		if (!processor._rdrQueue.offer(rdr))
			logcat.warn("quota record from " + ip + " dropped: the queue is full");
		else if (processor.isQueueThresholdExceeded())
			logcat.warn("quota record queue of " + ip + " is above its threshold: " + processor.getQueueSize() + " records");
	}

	private final QuotaManagerMBean qmMbean;
	private final QuotaRdrStats stats;
	private ServerSocket serverSocket = null;
	/** device ip -> its processor's thread */
	private final Map threads = new HashMap();
	/** remote address -> open device connection */
	private final Map connections = new HashMap();

	private static Logger logcat = Logger.getLogger(QuotaRdrServer.class);
}
