package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.common.WrapperException;

/**
 * The subscriber manager's import/export of subscriber files, as a client sees it. The files are
 * on the server's file system: one subscriber a line, comma-separated: name, domain, IP addresses.
 * The format and options arguments are for other file forms; the server knows only the one above,
 * and they must be null.
 */
public interface SSUApi
{
	long getDBSize() throws WrapperException;

	/** @param dryRun only validate the file; the result file gets each bad line's error */
	void importFromFile(String file, boolean dryRun, Object format, String resultFile, Object options) throws WrapperException;

	void removeFromFile(String file, boolean dryRun, Object format, String resultFile, Object options) throws WrapperException;

	/** @param dynamic also the subscribers that logged in (else the imported ones) */
	void exportToFile(String file, Object format, String prefix, String domain, String resultFile, Object options,
		boolean dynamic) throws WrapperException;

	/** Subscribers of the last or running import/remove/export. */
	int getLastImportExportTotalElements() throws WrapperException;

	int getLastImportExportTotalErrors() throws WrapperException;
}
