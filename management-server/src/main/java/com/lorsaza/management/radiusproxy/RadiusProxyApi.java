package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.framework.functionality.Arguments;

/** The RADIUS Listener of a management server, as seen through a session. */
public interface RadiusProxyApi
{
	/**
	 * The configuration: [0] general (text), [1] NASs (String[]), [2] subscriber ID (String),
	 * [3] properties (String[]), [4] subscriber IP address (String), [5] attributes (String).
	 */
	Object[] getFormattedInfo() throws Exception;

	/** true while the listener receives RADIUS packets. */
	boolean isRunning();

	/** The counters, as Long by the field names of RadiusProxyStat. */
	Arguments getStatistics();

	void resetStatistics();
}
