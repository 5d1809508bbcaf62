package com.lorsaza.management.common.configuration;

import com.lorsaza.management.common.CompleteConfFile;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/** The subscriber manager's configuration files (see CompleteConfiguration for the form), and filters over them. */
public class SMCompleteConf extends CompleteConfiguration
{
	public void readConfFile(String path) throws IOException
	{
		Reader in = new FileReader(path);
		try
		{
			load(in);
		}
		finally
		{
			in.close();
		}
	}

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
