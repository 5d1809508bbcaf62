package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.smm.SubscriberDomainException;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;

/** Represents an external operation for
	(a) SM subscriber management
	(b) SCE bandwidth allocation
*/
public abstract class ExternalOperation
{
	/** returns the capabilities of this operation.
		Used by external pull dispatcher in order to decide which
		receiver should handle which external operation.
		The lowest byte denotes the operation type (TYPE_PULL, TYPE_AUTO_LOGOUT).
		The next byte denotes the platform (PLATFORM_SM, PLATFORM_SCE).
		The third byte denotes the pull type (PULL_TYPE_ANONUMOUS, PULL_TYPE_INTRODUCED).  */
	public abstract long getCapabilities();
		
	/**
	 * Each mask selects one byte of the capabilities word. For example, TYPE_PULL |
	 * PULL_TYPE_ANONUMOUS | PLATFORM_SM = 0x10101.
	 */
	public static final long TYPE_MASK = 0x000000FFL;
	public static final long TYPE_PULL = 0x00000001L;
	public static final long TYPE_AUTO_LOGOUT = 0x000000002L;

	public static final long PLATFORM_MASK = 0x0000FF00L;
	public static final long PLATFORM_SM = 0x00000100L;
	public static final long PLATFORM_SCE = 0x00000200L;

	public static final long PULL_TYPE_MASK = 0x00FF0000L;
	public static final long PULL_TYPE_ANONUMOUS = 0x00010000L;
	public static final long PULL_TYPE_INTRODUCED = 0x00020000L;

	/**
	 * Operation queried data (containing the queried address, and
	 * possibly other data). Cannot be null, might not be initialized.
	 */
	protected SubscriberLoginData queriedData;

	/**
	 * Constructor.
	 * @param queriedData operation queriedData. Cannot be null, must contain all
	 * required fields in order to decide how to treat the external operation.
	 * For example, must contain the ip, and if the operation is an SM operation, must
	 * have the domain name.
	 * Throws exception on the following conditions:
	 * (a) no mappings
	 * (b) more than one mapping
	 * (c) mapping type isnt 0 (ip)
	 * (d) no domain name for an SM operation
	 */
	public ExternalOperation(SubscriberLoginData queriedData) throws SubscriberMappingException, SubscriberDomainException
	{
		// Mappings are required by default.
		this(queriedData, true);
	}

	public ExternalOperation(SubscriberLoginData queriedData, boolean requireMappings) throws SubscriberMappingException, SubscriberDomainException
	{
		this.queriedData = queriedData;
		if (requireMappings)
		{
			// Checked first, so the length and type checks below only run on data that has
			// mappings.
			if (!queriedData.hasMappings())
				throw new SubscriberMappingException("External operation without mappings");
			if (queriedData.mappings.length != 1)
				throw new SubscriberMappingException("External operation does not support multiple mappings");
			// Only mapping type 0 (IP) is accepted.
			if (queriedData.mappingTypes[0] != SubscriberMappings.IP_MAPPING)
				throw new SubscriberMappingException("External operation supports only IP types");
		}
		// getCapabilities is called from this constructor, before subclass fields are assigned.
		// Overrides must therefore return a constant that does not depend on instance fields. An
		// SM platform operation without a domain is rejected, even when requireMappings is false.
		if ((getCapabilities() & PLATFORM_MASK) == PLATFORM_SM &&
			queriedData.domain == null)
				throw new SubscriberDomainException("External SM operation without domain", null);
	}

	/**
	 * Execute an external login operation
	 * @param queriedData Data of the subscriber to log in.
	 * @exception Exception operation failed
	 */
	public abstract void login(SubscriberLoginData queriedData) throws Exception;

	/**
	 * For all the known subscribers with this ip, call logout.
	 * @exception Exception operation failed
	 */
	public abstract void logout() throws Exception;

	/** Returns the queried data. */
	public SubscriberLoginData getQueriedSubData() { return queriedData; }	
}
