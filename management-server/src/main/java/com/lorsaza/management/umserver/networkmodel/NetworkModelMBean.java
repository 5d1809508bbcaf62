package com.lorsaza.management.umserver.networkmodel;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

/**
 * The network model: the devices (network elements) of the configuration's "SCE.&lt;name&gt;"
 * sections, each under its addresses (key ip) and in a subscriber domain (key domain).
 */
public class NetworkModelMBean
{
	/** Reads the devices of the configuration (the domain defaults to defaultDomain). */
	public static synchronized void load(CompleteConfiguration cfg, String defaultDomain)
	{
		Map elements = new HashMap();
		Map domains = new HashMap();
		CompleteConfFile.Section[] sections = cfg.getSections(new CompleteConfFile.Filter()
		{
			public boolean acceptSection(CompleteConfFile.Section s)
			{
				return s.getName().startsWith(SCE_SECTION_PREFIX);
			}

			public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p)
			{
				return true;
			}
		});
		for (int i = 0; i < sections.length; i++)
		{
			String name = sections[i].getName().substring(SCE_SECTION_PREFIX.length());
			Vector ips = cfg.getPropertyList(sections[i].getName(), "ip");
			for (int j = 0; ips != null && j < ips.size(); j++)
				elements.put(ips.get(j), name);
			domains.put(name, cfg.getProperty(sections[i].getName(), "domain", defaultDomain));
		}
		networkElements = elements;
		elementDomains = domains;
	}

	/** Device name by dotted IP address */
	public Map getNeworkElements()
	{
		return networkElements;
	}

	static Map getElementDomains()
	{
		return elementDomains;
	}

	private static final String SCE_SECTION_PREFIX = "SCE.";

	private static volatile Map networkElements = new HashMap();
	private static volatile Map elementDomains = new HashMap();
}
