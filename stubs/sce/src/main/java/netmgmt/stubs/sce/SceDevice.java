// STAND-IN (stubs/sce): a traffic device (SCE) as the quota manager sees it. It keeps each logged-in
// subscriber's package and bucket balances, answers the subscriber API (SCESubscriberApi) on
// <ip>:<api port> by applying the add/set quota operations it is sent, and sends quota records
// (restore, status, depleted, below threshold) to the quota record server over TCP from its own
// address, as a device would. Run alone it reads commands from standard input (see HELP).
package netmgmt.stubs.sce;

import com.lanravo.api.sce.SCESubscriberApi;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class SceDevice
{
	/** Record tags, as the quota record server reads them */
	public static final int RESTORE = 112;
	public static final int STATUS = 113;
	public static final int DEPLETED = 114;
	public static final int BELOW_THRESHOLD = 115;

	private static final int MAX_BUCKETS = 16;
	private static final int QUOTA_MODEL = 2;
	private static final int END_OF_BUCKETS = 65535;

	static final String HELP = "commands: login <sub> <package> [buckets] | package <sub> <package> | use <sub> <bucket> <amount>\n" +
		"  | restore <sub> | status <sub> [reason] | depleted <sub> <bucket> | threshold <sub> <bucket> | show <sub> | quit";

	/** A subscriber as the device holds it */
	private static class Subscriber
	{
		int packageId;
		long[] balances;
	}

	/**
	 * @param ip the device's address: the API is answered and the records are sent from it
	 * @param apiPort port of the subscriber API
	 * @param recordServer address of the quota record server
	 */
	public SceDevice(String ip, int apiPort, InetSocketAddress recordServer)
	{
		this.ip = ip;
		this.apiPort = apiPort;
		this.recordServer = recordServer;
	}

	public void start() throws IOException
	{
		apiSocket = new ServerSocket(apiPort, 50, InetAddress.getByName(ip));
		Thread acceptor = new Thread("SceDevice-api-" + ip)
		{
			public void run()
			{
				while (!apiSocket.isClosed())
				{
					try
					{
						final Socket s = apiSocket.accept();
						new Thread("SceDevice-api-client")
						{
							public void run()
							{
								serveApi(s);
							}
						}.start();
					}
					catch (IOException e)
					{
						// closed
					}
				}
			}
		};
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public synchronized void stop() throws IOException
	{
		apiSocket.close();
		if (recordSocket != null)
			recordSocket.close();
		recordSocket = null;
	}

	public synchronized void login(String sub, int packageId, int buckets)
	{
		Subscriber s = new Subscriber();
		s.packageId = packageId;
		s.balances = new long[Math.max(1, Math.min(buckets, MAX_BUCKETS))];
		subscribers.put(sub, s);
	}

	/** The subscriber manager changed the subscriber's package. */
	public synchronized void setPackage(String sub, int packageId)
	{
		get(sub).packageId = packageId;
	}

	/** Traffic used part of a bucket (the balance may go below 0, as on a device). */
	public synchronized void use(String sub, int bucket, long amount)
	{
		get(sub).balances[bucket - 1] -= amount;
	}

	public synchronized long getBalance(String sub, int bucket)
	{
		return get(sub).balances[bucket - 1];
	}

	public void sendRestore(String sub) throws IOException
	{
		send(RESTORE, sub, 0, 0);
	}

	public void sendStatus(String sub, int reason) throws IOException
	{
		send(STATUS, sub, reason, 0);
	}

	public void sendDepleted(String sub, int bucket) throws IOException
	{
		send(DEPLETED, sub, 0, bucket);
	}

	public void sendBelowThreshold(String sub, int bucket) throws IOException
	{
		send(BELOW_THRESHOLD, sub, 0, bucket);
	}

	/**
	 * Sends one record: tag, field count, then each field as a type byte ('I' int, 'L' long, 'S'
	 * string) and its value. Fields: 0 model (2), 1 reason, 2 subscriber, 3 package, 4 flags,
	 * 5 timestamp in seconds; depleted and below threshold add the bucket (6) and its balance (9);
	 * status adds id, two unread fields and balance for each bucket from 6 on, ended by id 65535.
	 */
	synchronized void send(int tag, String sub, int reason, int bucket) throws IOException
	{
		Subscriber s = get(sub);
		Object[] fields;
		Object[] common = {Integer.valueOf(QUOTA_MODEL), Integer.valueOf(reason), sub, Integer.valueOf(s.packageId),
			Long.valueOf(0), Long.valueOf(System.currentTimeMillis() / 1000)};
		if (tag == DEPLETED || tag == BELOW_THRESHOLD)
		{
			fields = new Object[10];
			System.arraycopy(common, 0, fields, 0, 6);
			fields[6] = Integer.valueOf(bucket);
			fields[7] = Long.valueOf(0);
			fields[8] = Long.valueOf(0);
			fields[9] = Long.valueOf(s.balances[bucket - 1]);
		}
		else if (tag == STATUS)
		{
			int n = s.balances.length;
			fields = new Object[6 + 4 * n + (n < MAX_BUCKETS ? 1 : 0)];
			System.arraycopy(common, 0, fields, 0, 6);
			for (int i = 0; i < n; i++)
			{
				fields[6 + 4 * i] = Integer.valueOf(i + 1);
				fields[7 + 4 * i] = Long.valueOf(0);
				fields[8 + 4 * i] = Long.valueOf(0);
				fields[9 + 4 * i] = Long.valueOf(s.balances[i]);
			}
			if (n < MAX_BUCKETS)
				fields[6 + 4 * n] = Integer.valueOf(END_OF_BUCKETS);
		}
		else
			fields = common;
		try
		{
			writeRecord(tag, fields);
		}
		catch (IOException e)
		{
			// the server may have restarted: one new connection
			recordSocket = null;
			writeRecord(tag, fields);
		}
	}

	private void writeRecord(int tag, Object[] fields) throws IOException
	{
		if (recordSocket == null)
		{
			Socket socket = new Socket();
			socket.bind(new InetSocketAddress(InetAddress.getByName(ip), 0));
			socket.connect(recordServer, 2000);
			recordSocket = socket;
			recordOut = new DataOutputStream(socket.getOutputStream());
		}
		recordOut.writeInt(tag);
		recordOut.writeInt(fields.length);
		for (int i = 0; i < fields.length; i++)
		{
			if (fields[i] instanceof Integer)
			{
				recordOut.writeByte('I');
				recordOut.writeInt(((Integer) fields[i]).intValue());
			}
			else if (fields[i] instanceof Long)
			{
				recordOut.writeByte('L');
				recordOut.writeLong(((Long) fields[i]).longValue());
			}
			else
			{
				recordOut.writeByte('S');
				recordOut.writeUTF((String) fields[i]);
			}
		}
		recordOut.flush();
	}

	private Subscriber get(String sub)
	{
		Subscriber s = (Subscriber) subscribers.get(sub);
		if (s == null)
			throw new IllegalArgumentException("subscriber " + sub + " is not logged in");
		return s;
	}

	/** One API connection: greets with ACTIVE, then answers "QUOTA_UPDATE sub ids values ops" lines. */
	private void serveApi(Socket s)
	{
		try
		{
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			out.write("ACTIVE\n");
			out.flush();
			String line;
			while ((line = in.readLine()) != null)
			{
				out.write(quotaUpdate(line) + "\n");
				out.flush();
			}
		}
		catch (IOException e)
		{
			// the API went away
		}
		finally
		{
			try
			{
				s.close();
			}
			catch (IOException e)
			{
				// closed
			}
		}
	}

	private synchronized String quotaUpdate(String line)
	{
		String[] parts = line.split(" ");
		if (parts.length != 5 || !parts[0].equals("QUOTA_UPDATE"))
			return "ERROR bad request: " + line;
		Subscriber s = (Subscriber) subscribers.get(parts[1]);
		if (s == null)
			return "ERROR subscriber " + parts[1] + " is not logged in";
		String[] ids = parts[2].split(",");
		String[] values = parts[3].split(",");
		String[] ops = parts[4].split(",");
		try
		{
			long[] balances = (long[]) s.balances.clone();
			for (int i = 0; i < ids.length; i++)
			{
				int bucket = Integer.parseInt(ids[i]);
				if (bucket < 1 || bucket > balances.length)
					return "ERROR no bucket " + bucket;
				long value = Long.parseLong(values[i]);
				balances[bucket - 1] = ops[i].equals("0") ? balances[bucket - 1] + value : value;
			}
			s.balances = balances;
			return "OK";
		}
		catch (RuntimeException e)
		{
			return "ERROR bad request: " + line;
		}
	}

	private synchronized String show(String sub)
	{
		Subscriber s = get(sub);
		StringBuilder sb = new StringBuilder(sub + " package " + s.packageId + " balances");
		for (int i = 0; i < s.balances.length; i++)
			sb.append(' ').append(i + 1).append('=').append(s.balances[i]);
		return sb.toString();
	}

	/** SceDevice &lt;device ip&gt; &lt;record server host:port&gt; [api port] */
	public static void main(String[] args) throws IOException
	{
		if (args.length < 2 || args[1].indexOf(':') < 0)
		{
			System.err.println("usage: SceDevice <device ip> <record server host:port> [api port, default " + SCESubscriberApi.PRPC_PORT + "]");
			System.exit(2);
		}
		String server = args[1];
		int colon = server.lastIndexOf(':');
		SceDevice device = new SceDevice(args[0], args.length > 2 ? Integer.parseInt(args[2]) : SCESubscriberApi.PRPC_PORT,
			new InetSocketAddress(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1))));
		device.start();
		System.out.println("device " + args[0] + " ready; " + HELP);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit"))
		{
			String[] w = line.trim().split("\\s+");
			try
			{
				if (w[0].equals("login"))
					device.login(w[1], Integer.parseInt(w[2]), w.length > 3 ? Integer.parseInt(w[3]) : 1);
				else if (w[0].equals("package"))
					device.setPackage(w[1], Integer.parseInt(w[2]));
				else if (w[0].equals("use"))
					device.use(w[1], Integer.parseInt(w[2]), Long.parseLong(w[3]));
				else if (w[0].equals("restore"))
					device.sendRestore(w[1]);
				else if (w[0].equals("status"))
					device.sendStatus(w[1], w.length > 2 ? Integer.parseInt(w[2]) : 0);
				else if (w[0].equals("depleted"))
					device.sendDepleted(w[1], Integer.parseInt(w[2]));
				else if (w[0].equals("threshold"))
					device.sendBelowThreshold(w[1], Integer.parseInt(w[2]));
				else if (w[0].equals("show"))
					System.out.println(device.show(w[1]));
				else if (w[0].length() > 0)
					System.out.println(HELP);
			}
			catch (RuntimeException | IOException e)
			{
				System.out.println("error: " + e.getMessage());
			}
		}
		device.stop();
		System.exit(0);
	}

	private final String ip;
	private final int apiPort;
	private final InetSocketAddress recordServer;
	private final Map subscribers = new HashMap();
	private ServerSocket apiSocket;
	private Socket recordSocket = null;
	private DataOutputStream recordOut;
}
