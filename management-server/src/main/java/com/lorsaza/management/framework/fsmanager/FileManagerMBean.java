package com.lorsaza.management.framework.fsmanager;

/**
 * The server's file root: its configuration files are under &lt;root&gt;/config. The agent sets it
 * at start from its configuration.
 */
public class FileManagerMBean
{
	public static String getRoot()
	{
		return root;
	}

	public static void setRoot(String path)
	{
		root = path;
	}

	private static volatile String root = ".";
}
