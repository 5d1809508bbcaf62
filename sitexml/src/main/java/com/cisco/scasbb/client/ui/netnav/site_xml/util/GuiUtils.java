package com.cisco.scasbb.client.ui.netnav.site_xml.util;

import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;

public class GuiUtils 
{
	/**
	 * This is a static field so that the anonymous Runnable can assign the result for the caller.
	 */
	private static Shell shell;

	/**
	 * @return	Returns the workbench shell even if called from a long running operation.
	 */
	public static Shell getWorkbenchShell()
	{
		shell = null;
		final IWorkbench workbench = PlatformUI.getWorkbench();
	    // syncExec blocks until the UI thread has run the Runnable, so shell is set before it is
	    // returned.
	    workbench.getDisplay().syncExec(new Runnable()
	    {
	        public void run()
	        {
	        	shell = workbench.getActiveWorkbenchWindow().getShell();
	        }
	    });
	    return shell;
	}
}
