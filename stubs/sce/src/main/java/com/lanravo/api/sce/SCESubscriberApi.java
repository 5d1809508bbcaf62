// STAND-IN (stubs/sce): the device's subscriber API client (the real one talks the device's own
// protocol). This one opens a TCP connection to the device stand-in (netmgmt.stubs.sce.SceDevice) on
// <device ip>:PRPC_PORT and sends each quota update as a text line; the device applies it to its
// balances and answers OK or ERROR, which is handed to the caller's OperationResultHandler on the
// API's own thread. A lost connection is opened again on the next isConnected, at most once a second.
package com.lanravo.api.sce;

import com.lanravo.common.SCAS_BB_QuotaOperation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SCESubscriberApi
{
	/** The port the device answers the API on. */
	public static final int PRPC_PORT = 14376;

	public SCESubscriberApi(String ip)
	{
		this(ip, PRPC_PORT);
	}

	public SCESubscriberApi(String ip, int port)
	{
		this.ip = ip;
		this.port = port;
		sender = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "SCESubscriberApi-" + ip);
			t.setDaemon(true);
			return t;
		});
	}

	/** Opens the connection; the device greets with its redundancy status (ACTIVE or STANDBY). */
	public synchronized void connect() throws IOException
	{
		disconnected = false;
		if (socket != null)
			return;
		lastAttempt = System.currentTimeMillis();
		Socket s = new Socket();
		try
		{
			s.connect(new InetSocketAddress(ip, port), 2000);
			s.setSoTimeout(10000);
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			active = "ACTIVE".equals(in.readLine());
			socket = s;
		}
		catch (IOException e)
		{
			s.close();
			throw e;
		}
	}

	public synchronized void disconnect()
	{
		disconnected = true;
		close();
	}

	/** Stops the API's thread and closes the connection for good. */
	public void destroy()
	{
		disconnect();
		sender.shutdownNow();
	}

	public synchronized boolean isConnected()
	{
		if (socket == null && !disconnected && System.currentTimeMillis() - lastAttempt >= 1000)
		{
			try
			{
				connect();
			}
			catch (IOException e)
			{
				// still down: tried again after a second
			}
		}
		return socket != null;
	}

	public synchronized boolean isRedundancyStatusActive()
	{
		return isConnected() && active;
	}

	/**
	 * Sends the update; its result reaches handler with the arguments "subscriberID" and
	 * "quotaOperation".
	 */
	public void quotaUpdate(final String subscriberID, final SCAS_BB_QuotaOperation operation, final OperationResultHandler handler)
	{
		final OperationArguments args = new OperationArguments();
		args.setArgument("subscriberID", subscriberID);
		args.setArgument("quotaOperation", operation);
		sender.execute(() -> {
			OperationException failure = null;
			try
			{
				String reply = send("QUOTA_UPDATE " + subscriberID + " " + String.join(",", operation.getIDs()) + " " +
					join(operation.getValues()) + " " + join(operation.getOperations()));
				if (!reply.equals("OK"))
					failure = new OperationException(reply.startsWith("ERROR ") ? reply.substring(6) : reply);
			}
			catch (IOException e)
			{
				failure = new OperationException("no connection to device " + ip + ": " + e.getMessage());
			}
			handler.handleOperationResult(new Object[] {failure}, args);
		});
	}

	private synchronized String send(String line) throws IOException
	{
		if (!isConnected())
			throw new IOException("not connected");
		try
		{
			out.write(line + "\n");
			out.flush();
			String reply = in.readLine();
			if (reply == null)
				throw new IOException("connection closed by the device");
			return reply;
		}
		catch (IOException e)
		{
			close();
			throw e;
		}
	}

	private void close()
	{
		try
		{
			if (socket != null)
				socket.close();
		}
		catch (IOException e)
		{
			// closing anyway
		}
		socket = null;
	}

	private static String join(long[] values)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++)
			sb.append(i == 0 ? "" : ",").append(values[i]);
		return sb.toString();
	}

	private static String join(short[] values)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++)
			sb.append(i == 0 ? "" : ",").append(values[i]);
		return sb.toString();
	}

	private final String ip;
	private final int port;
	private final ExecutorService sender;
	private Socket socket = null;
	private BufferedReader in;
	private Writer out;
	private boolean active = false;
	private boolean disconnected = false;
	private long lastAttempt = 0;
}
