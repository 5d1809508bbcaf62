package com.lorsaza.management.common.configuration;

import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;

/** A configuration read from a file of sections (see CompleteConfiguration for the form). */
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
}
