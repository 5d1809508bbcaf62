package com.lorsaza.management.common.configuration;

import com.lorsaza.management.common.CompleteConfFile;

/** The subscriber manager's configuration files (see CompleteConfiguration for the form), and filters over them. */
public class SMCompleteConf extends CompleteConfiguration
{
	/** Accepts every section, and the properties whose key starts with prefix. */
	public static CompleteConfFile.Filter getPropertiesFilter(final String prefix)
	{
		return new CompleteConfFile.Filter()
		{
			public boolean acceptSection(CompleteConfFile.Section s)
			{
				return true;
			}

			public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p)
			{
				return p.getName().startsWith(prefix);
			}
		};
	}
}
