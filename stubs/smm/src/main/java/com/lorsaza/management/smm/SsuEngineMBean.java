// STAND-IN (stubs/smm): the subscriber manager's import/export engine (SSU). It imports, removes
// and exports the subscribers of the SubscriberStore through files on this server's file system,
// one subscriber a line, comma-separated: name, domain, IP addresses (none or more). A dry run only
// validates. Each run writes its result file (the error of each bad line, or why the file cannot be
// read or written, then the counts) and keeps its element and error counts and its progress for the
// clients to read.
package com.lorsaza.management.smm;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

public class SsuEngineMBean extends ExtendedMBean
{
	public SsuEngineMBean(SubscriberStore store)
	{
		this.store = store;
	}

	/** Imports (adds or replaces) the subscribers of the file; with dryRun only validates them. */
	public synchronized void importFromFile(String file, boolean dryRun, String resultFile) throws IOException
	{
		runFile(file, dryRun, resultFile, false);
	}

	/** Removes the subscribers of the file; with dryRun only validates them. */
	public synchronized void removeFromFile(String file, boolean dryRun, String resultFile) throws IOException
	{
		runFile(file, dryRun, resultFile, true);
	}

	/**
	 * Writes the subscribers with the prefix (all when null) of the domain (all when null) to the
	 * file: the imported ones, and with dynamic also those that logged in.
	 */
	public synchronized void exportToFile(String file, String prefix, String domain, String resultFile, boolean dynamic)
		throws IOException, SubscriberDomainException
	{
		start();
		if (domain != null && !store.isDomain(domain))
			throw new SubscriberDomainException("no such domain '" + domain + "'", null);
		List<String> lines = store.list(prefix, domain, dynamic);
		PrintWriter out = null;
		try
		{
			out = new PrintWriter(Files.newBufferedWriter(Paths.get(file)));
			for (int i = 0; i < lines.size(); i++)
			{
				out.println(lines.get(i));
				totalElements = i + 1;
				progress = (i + 1) / (double) lines.size();
			}
			if (out.checkError())
				throw new IOException("write error");
		}
		catch (IOException e)
		{
			throw failed(resultFile, "cannot write " + file, e);
		}
		finally
		{
			if (out != null)
				out.close();
		}
		progress = 1;
		writeResult(resultFile, "");
		logcat.info("exported " + totalElements + " subscribers to " + file);
	}

	private void runFile(String file, boolean dryRun, String resultFile, boolean remove) throws IOException
	{
		start();
		List<String> lines;
		try
		{
			lines = Files.readAllLines(Paths.get(file));
		}
		catch (IOException e)
		{
			throw failed(resultFile, "cannot read " + file, e);
		}
		StringBuilder errorLines = new StringBuilder();
		for (int i = 0; i < lines.size(); i++)
		{
			String line = lines.get(i).trim();
			if (line.length() > 0 && !line.startsWith("#"))
			{
				totalElements++;
				String error = remove ? removeLine(line, dryRun) : importLine(line, dryRun);
				if (error != null)
				{
					totalErrors++;
					errorLines.append("line ").append(i + 1).append(": ").append(error).append(": ").append(line)
						.append(System.lineSeparator());
				}
			}
			progress = (i + 1) / (double) lines.size();
		}
		progress = 1;
		writeResult(resultFile, errorLines.toString());
		logcat.info((dryRun ? "validated " : remove ? "removed " : "imported ") + file + ": " + totalElements +
			" subscribers, " + totalErrors + " errors");
	}

	/** @return the line's error, null when it is (or would be) imported */
	private String importLine(String line, boolean dryRun)
	{
		String[] fields = line.split(",");
		String error = checkNameAndDomain(fields);
		if (error != null)
			return error;
		Set<String> ips = new LinkedHashSet<String>();
		for (int i = 2; i < fields.length; i++)
		{
			try
			{
				ips.add(IPUtilities.ipLongToString(IPUtilities.parseDottedIpToLong(fields[i].trim())));
			}
			catch (IllegalArgumentException e)
			{
				return "'" + fields[i].trim() + "' is not an IP address";
			}
		}
		if (!dryRun)
			store.put(store.normalize(fields[0].trim()), fields[1].trim(), ips);
		return null;
	}

	private String removeLine(String line, boolean dryRun)
	{
		String[] fields = line.split(",");
		String error = checkNameAndDomain(fields);
		if (error != null)
			return error;
		String name = store.normalize(fields[0].trim());
		String domain = fields[1].trim();
		if (!store.exists(name, domain))
			return "no subscriber '" + name + "' in domain '" + domain + "'";
		if (!dryRun)
			store.remove(name, domain);
		return null;
	}

	private String checkNameAndDomain(String[] fields)
	{
		if (fields[0].trim().length() == 0)
			return "no subscriber name";
		if (fields.length < 2 || fields[1].trim().length() == 0)
			return "no domain";
		if (!store.isDomain(fields[1].trim()))
			return "no such domain '" + fields[1].trim() + "'";
		return null;
	}

	private void start()
	{
		totalElements = 0;
		totalErrors = 0;
		progress = 0;
	}

	private void writeResult(String resultFile, String errorLines) throws IOException
	{
		if (resultFile == null)
			return;
		Files.write(Paths.get(resultFile), (errorLines + totalElements + " subscriber(s), " + totalErrors + " error(s)" +
			System.lineSeparator()).getBytes());
	}

	/** Writes why the file could not be read or written to the result file; @return e */
	private IOException failed(String resultFile, String reason, IOException e) throws IOException
	{
		writeResult(resultFile, reason + ": " + e + System.lineSeparator());
		return e;
	}

	protected String getMBeanName()
	{ return "SSU"; }
	protected String getMBeanDescription()
	{ return "Subscriber import/export engine (stand-in)"; }

	protected void buildDynamicMBeanInfo()
	{
		mBeanAttributes = new MBeanAttributeInfo[] {
			new MBeanAttributeInfo("DBSize", "java.lang.Long", "number of subscribers", true, false, false),
			new MBeanAttributeInfo("lastImportExportTotalElements", "java.lang.Integer", "subscribers of the last or running file", true, false, false),
			new MBeanAttributeInfo("lastImportExportTotalErrors", "java.lang.Integer", "bad lines of the last or running file", true, false, false),
			new MBeanAttributeInfo("importExportProgress", "java.lang.Double", "done part (0 to 1) of the last or running file", true, false, false)
		};
		super.buildDynamicMBeanInfo();
	}

	public Object getAttribute(String attributeName)
		throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		if (attributeName.equals("DBSize"))
			return Long.valueOf(store.getNumOfSubscribers());
		if (attributeName.equals("lastImportExportTotalElements"))
			return Integer.valueOf(totalElements);
		if (attributeName.equals("lastImportExportTotalErrors"))
			return Integer.valueOf(totalErrors);
		if (attributeName.equals("importExportProgress"))
			return Double.valueOf(progress);
		return super.getAttribute(attributeName);
	}

	private final SubscriberStore store;
	private volatile int totalElements = 0;
	private volatile int totalErrors = 0;
	private volatile double progress = 0;

	private static Logger logcat = Logger.getLogger(SsuEngineMBean.class);
}
