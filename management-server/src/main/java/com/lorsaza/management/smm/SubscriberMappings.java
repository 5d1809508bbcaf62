package com.lorsaza.management.smm;

/** Mapping types of a subscriber login. */
public class SubscriberMappings
{
	/** Mapping type of an IP address (the only type the external operations accept). */
	public static final short IP_MAPPING = 0;

	/** The types of a login whose single mapping is an IP address. */
	public static final short[] ALL_IP_MAPPINGS = new short[] {IP_MAPPING};
}
