package com.lorsaza.management.smm.ExternalPull;

/**
 * What the subscriber manager asks of the external pull dispatcher it queues operations for.
 */
public interface ExternalPullApi
{
	/** true when a registered client handles auto-logout operations. */
	boolean isAutoLogoutEnabled();

	/** true when a registered client handles introduced pull operations. */
	boolean isIntroducedPullEnabled();
}
