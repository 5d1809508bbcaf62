package com.lorsaza.management.smm.ExternalPull;

/**
 * A receiver of external operations (for example a login event generator), registered with the
 * ExternalPull MBean.
 */
public interface ExternalPullClient
{
	/** true when the client handles operations of these capabilities (see ExternalOperation). */
	boolean isOperationSupported(long capabilities);

	/** Handles one operation; the client answers it with its login or logout. */
	void handleSubscriber(ExternalOperation operation);
}
