package com.lorsaza.management.common;

/** An IPv4 address held as a 32-bit number. */
public class IpAddress
{
	/** Dotted form of the address; negative values stand for addresses from 128.0.0.0 up. */
	public static String toString(int ip)
	{
		return IPUtilities.ipLongToString(ip);
	}
}
