package com.lorsaza.management.clu.cmdl.subs;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;

import org.apache.log4j.Logger;

/** Checks shared by the subscriber commands. */
public class SubsOperation
{
	/**
	 * Checks that the session reaches a subscriber manager ("SM" agent), where the subscriber
	 * database may be read and changed: on a single server, reads (modifiesDb false) and changes
	 * alike pass. Otherwise sets the failure result.
	 * @return true when the command may go on
	 */
	public static boolean checkTopologyRestrictions(Operation op, SessionObject session, boolean modifiesDb, boolean verbose)
	{
		String type;
		try
		{
			type = (String) session.getAttribute(MBeanNames.AGENT_DELEGATE, "entityType");
		}
		catch (Exception e)
		{
			logcat.error(e, e);
			type = e.getMessage();
		}
		if (!"SM".equals(type))
		{
			op.setResult(Operation.FAILURE, "The server is not a subscriber manager (" + type + ")");
			return false;
		}
		return true;
	}

	private static Logger logcat = Logger.getLogger(SubsOperation.class);
}
