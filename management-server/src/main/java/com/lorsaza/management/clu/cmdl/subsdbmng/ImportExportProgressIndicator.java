package com.lorsaza.management.clu.cmdl.subsdbmng;

import com.lorsaza.management.clu.cmdlineutils.ProgressIndicator;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;

/** The progress of the server's running (or last) subscriber import, remove or export. */
public class ImportExportProgressIndicator implements ProgressIndicator
{
	public ImportExportProgressIndicator(SessionObject session)
	{
		this.session = session;
	}

	public double getProgress() throws Exception
	{
		return ((Double) session.getAttribute(MBeanNames.SSU, "importExportProgress")).doubleValue();
	}

	private final SessionObject session;
}
