package com.lorsaza.management.smm;

import com.lorsaza.management.common.Command;

import java.util.Arrays;

/** The data of one subscriber login (or of a query about one). Fields are set directly. */
public class SubscriberLoginData
{
	public String subscriberName = null;

	public String domain = null;

	/** Mappings (for example IP addresses in dotted form) and their types, one type per mapping. */
	public String[] mappings = null;

	public short[] mappingTypes = null;

	/** true: the mappings are added to the subscriber's; false: they replace them. */
	public boolean isMappingAdditive = false;

	/** Seconds until the mappings expire; -1 for no expiry. */
	public int autoLogoutTime = -1;

	/** Run by the subscriber manager once the login is done, may be null. */
	public Command postLoginCmd = null;

	public boolean hasMappings()
	{
		return mappings != null && mappings.length > 0;
	}

	/** Checks that every mapping has a type. */
	public void checkConsistency() throws SubscriberMappingException
	{
		int numMappings = mappings == null ? 0 : mappings.length;
		int numTypes = mappingTypes == null ? 0 : mappingTypes.length;
		if (numMappings != numTypes)
			throw new SubscriberMappingException("Subscriber " + subscriberName + " has " + numMappings +
				" mappings but " + numTypes + " mapping types");
	}

	public String toString()
	{
		return "name=" + subscriberName + ", domain=" + domain + ", mappings=" + Arrays.toString(mappings) +
			", types=" + Arrays.toString(mappingTypes) + ", additive=" + isMappingAdditive +
			", autoLogoutTime=" + autoLogoutTime;
	}
}
