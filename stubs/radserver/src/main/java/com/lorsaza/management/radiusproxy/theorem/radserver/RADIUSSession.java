// STAND-IN (stubs/radserver): a session of the third-party RADIUS server library, which handles one
// received packet (proxying, accounting, CoA); the library cannot be had. This one reads the packet's
// header, counts it by RADIUS code in the context's statistics and drops it, since the engines that
// would answer it are not in this code base.
package com.lorsaza.management.radiusproxy.theorem.radserver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.atomic.AtomicInteger;

public class RADIUSSession
{
	RADIUSSession(AtomicInteger active)
	{
		this.active = active;
	}

	public void setup(DatagramSocket socket, DatagramPacket packet, int port, G context)
	{
		this.packet = packet;
		this.context = context;
	}

	/** Handles the packet (on the caller's thread). */
	public void go()
	{
		active.incrementAndGet();
		try
		{
			byte[] data = packet.getData();
			int length = packet.getLength();
			// code, identifier, length (2 bytes), authenticator (16 bytes)
			int declared = length >= 4 ? ((data[2] & 0xff) << 8) | (data[3] & 0xff) : -1;
			if (length < 20 || declared < 20 || declared > length || length > context.maxPacketSize)
			{
				context.stats.incMalformed();
				return;
			}
			int code = data[0] & 0xff;
			if (code == ACCESS_REQUEST)
				context.stats.incAccess();
			else if (code == ACCOUNTING_REQUEST)
				context.stats.incAccounting();
			else if (code == COA_REQUEST)
				context.stats.incCoA();
			else
				context.stats.incNonBasicPackets();
			context.stats.incDropped();
		}
		finally
		{
			active.decrementAndGet();
		}
	}

	private static final int ACCESS_REQUEST = 1;
	private static final int ACCOUNTING_REQUEST = 4;
	private static final int COA_REQUEST = 43;

	private final AtomicInteger active;
	private DatagramPacket packet;
	private G context;
}
