package com.lorsaza.management.framework.agent;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** What the agent keeps for its parts: the absolute paths of the extra files they read. */
public class AgentDelegate
{
	/** Registers a file the agent supports (a part's own configuration file); once per path. */
	public static synchronized void addSupportAbsoluteFile(String absolutePath)
	{
		supportFiles.add(absolutePath);
	}

	public static synchronized List getSupportFiles()
	{
		return new ArrayList(supportFiles);
	}

	private static final Set supportFiles = new LinkedHashSet();
}
