/*
 * Turns the SSUApi calls into JMX calls on the SSU MBean through the BaseApi helpers of a client
 * session. createSSUApi wraps the session in a private implementation. Each getter reads the
 * attribute of that name and unboxes it. Each file operation invokes the operation of the same
 * name with only the arguments the server takes, leaving out format and options.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

/** Gives the import/export API of the server a session reaches (format and options are not sent). */
public class SSUApiFactory
{
	public static SSUApi createSSUApi(SessionObject session)
	{
		return new Impl(session);
	}

	/**
	 * Signature shared by import and remove: file, the dry-run flag as a primitive boolean, then
	 * the result file, in the order of their argument arrays.
	 */
	private static final String[] FILE_SIG = {BaseApi.STRING_CLASS_NAME, "boolean", BaseApi.STRING_CLASS_NAME};

	private static class Impl extends BaseApi implements SSUApi
	{
		Impl(SessionObject session)
		{
			super(session);
		}

		public long getDBSize() throws WrapperException
		{
			return ((Long) getAttribute(MBeanNames.SSU, "DBSize")).longValue();
		}

		public void importFromFile(String file, boolean dryRun, Object format, String resultFile, Object options) throws WrapperException
		{
			// Boolean.valueOf boxes the flag, while the signature still names the primitive
			// "boolean".
			invoke(MBeanNames.SSU, "importFromFile", new Object[] {file, Boolean.valueOf(dryRun), resultFile}, FILE_SIG);
		}

		public void removeFromFile(String file, boolean dryRun, Object format, String resultFile, Object options) throws WrapperException
		{
			invoke(MBeanNames.SSU, "removeFromFile", new Object[] {file, Boolean.valueOf(dryRun), resultFile}, FILE_SIG);
		}

		public void exportToFile(String file, Object format, String prefix, String domain, String resultFile, Object options,
			boolean dynamic) throws WrapperException
		{
			// Prefix and domain sit between the file and the result file, and dynamic goes last,
			// so this call spells out its own signature instead of FILE_SIG.
			invoke(MBeanNames.SSU, "exportToFile", new Object[] {file, prefix, domain, resultFile, Boolean.valueOf(dynamic)},
				new String[] {STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME, STRING_CLASS_NAME, "boolean"});
		}

		public int getLastImportExportTotalElements() throws WrapperException
		{
			return ((Integer) getAttribute(MBeanNames.SSU, "lastImportExportTotalElements")).intValue();
		}

		public int getLastImportExportTotalErrors() throws WrapperException
		{
			return ((Integer) getAttribute(MBeanNames.SSU, "lastImportExportTotalErrors")).intValue();
		}
	}
}
