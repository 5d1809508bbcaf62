package com.lorsaza.management.common;

/** IPv4 addresses held as numbers (the low 32 bits, most significant byte first). */
public class IPUtilities
{
	/** Dotted form of the low 32 bits, so an int that was sign-extended gives the same text. */
	public static String ipLongToString(long ip)
	{
		return ((ip >> 24) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + (ip & 0xFF);
	}

	/**
	 * Parses "a.b.c.d" to a number from 0 to 2^32-1.
	 * @exception IllegalArgumentException not a dotted IPv4 address
	 */
	public static long parseDottedIpToLong(String ip)
	{
		String[] parts = ip.trim().split("\\.");
		if (parts.length != 4)
			throw new IllegalArgumentException("Not an IP address: " + ip);
		long res = 0;
		for (int i = 0; i < 4; i++)
		{
			int part = Integer.parseInt(parts[i]);
			if (part < 0 || part > 255)
				throw new IllegalArgumentException("Not an IP address: " + ip);
			res = (res << 8) | part;
		}
		return res;
	}
}
