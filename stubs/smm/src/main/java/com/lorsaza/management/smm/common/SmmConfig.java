// STAND-IN (stubs/smm): settings of the subscriber manager core that other parts set.
package com.lorsaza.management.smm.common;

public class SmmConfig
{
	/** true: a subscriber may move between devices, whose quota the quota manager then shares */
	public static void setisMultipleSceSupport(boolean on)
	{
		multipleSceSupport = on;
	}

	public static boolean isMultipleSceSupport()
	{
		return multipleSceSupport;
	}

	private static volatile boolean multipleSceSupport = false;
}
