package com.lorsaza.management.clu.cmdl.subsdbmng;

import com.lorsaza.management.api.DomainManagementApi;
import com.lorsaza.management.api.DomainManagementApiFactory;
import com.lorsaza.management.clu.cmdl.p3vpn.VpnsParser;
import com.lorsaza.management.clu.cmdl.subs.SubsOperation;
import com.lorsaza.management.clu.cmdlineutils.ProgressLine;
import com.lorsaza.management.clu.cmdlineutils.ProgressSpinner;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.operation.OperationExceptionHandler;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SmmApiFactory;
import com.lorsaza.management.smm.SmmTechnicianApi;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberManagerApiFactory;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.ssu.SSUApi;
import com.lorsaza.management.smm.ssu.SSUApiFactory;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Implementation of the subscriber database management operations
 *
 */
public class SubsDbMngOperation extends Operation {
    // spinner timeout, about 10 ticks per second
    private static final int SPINNER_TIMEOUT = 100;

    private static final int PROGRESS_LINE_TIMEOUT = 2000;

    // default number of subscribers assumed for import/remove
    // before the file has been validated
    private static final int MAX_NUM_OF_SUBS = 200000; // 200K

    @Override
    public String toString() {
        return super.toString();
    }
	// ////////////////////////////////////////////////////////////
	// /////////// Private static data members /////////////
	// ////////////////////////////////////////////////////////////
	private static Logger logcat = Logger.getLogger(SubsDbMngOperation.class);

	/**
	 * The file names are resolved against the directory of the source or destination file, not the
	 * working directory.
	 */
	public static final String IMPORT_FILE_NAME = "import-results.txt";

	public static final String EXPORT_FILE_NAME = "export-results.txt";

	public static final String REMOVE_FILE_NAME = "remove-results.txt";

	// ////////////////////////////////////////////////////////////////////////////////
	// /////////////////// Public static constants ///////////////////////
	// ////////////////////////////////////////////////////////////////////////////////

	public static final int OPERATION_CLEAR_ALL = 0;

	public static final int OPERATION_CLEAR_DOMAIN = 1;

	public static final int OPERATION_SHOW_SIZE = 2;

	public static final int OPERATION_SHOW_ALL = 3;

	public static final int OPERATION_SHOW_DOMAIN = 4;

	public static final int OPERATION_IMPORT = 5;

	public static final int OPERATION_EXPORT = 6;

    public static final int OPERATION_CLEAR_ALL_STATES = 7;

    public static final int OPERATION_REMOVE = 8;

    public static final int OPERATION_REMOVE_TUNABLE = 9;

    public static final int OPERATION_REMOVE_ALL_IP = 10;

    /**
     * Page size for the name listings. It also defines the end of data: any page shorter than this
     * is treated as the last one.
     */
    private static final int MAX_SEARCH_NUM = 100;

    private static final long IMPORT_EXPORT_BASIC_TIMEOUT = 600000L; // 10 minutes

    /**
     * Each subscriber adds 1000/400 = 2.5 ms to the base timeout.
     */
    private static final long IMPORT_EXPORT_REF_RATE = (400L);  // in subscribers per second

    private static final long CLEAR_BASIC_TIMEOUT = 450000L; // 7.5 minutes
    
    /**
     * Each subscriber adds 1000/1000 = 1 ms to the clear base timeout.
     */
    private static final long CLEAR_REF_RATE = (1000L);  // in subscribers per second

    private static final long MILLI_TO_SEC = 1000L;

    // ////////////////////////////////////////////////////////////////////////////////
    // /////////////////// Private data members ///////////////////////
    // ////////////////////////////////////////////////////////////////////////////////

	private int myOperationType = -1;

    private SubsDbMngParser myParser = null;

    // ////////////////////////////////////////////////////////////////////////////////
	// /////////////////// Constructor(s) ///////////////////////
    // ////////////////////////////////////////////////////////////////////////////////

    public SubsDbMngOperation(int argOperationType, SubsDbMngParser argParser) {
		// Uses a fresh default exception handler.
		this(argOperationType, argParser, new OperationExceptionHandler());
	}

    public SubsDbMngOperation(int argOperationType, SubsDbMngParser argParser, OperationExceptionHandler argExceptionHandler) {
        super(argExceptionHandler);
		myOperationType = argOperationType;
        myParser = argParser;
    }

    // ////////////////////////////////////////////////////////////////////////////////
    // /////////////////// Public methods /////////////////////////
    // ////////////////////////////////////////////////////////////////////////////////

    @Override
    public void run(SessionObject argSession) {
		// command's pre-conditions
        boolean verbose = myParser.getVerbose();
        // The three read-only show commands pass false. Every other operation passes true. A false
        // return ends the command before any option is read.
        switch (myOperationType) {
            case OPERATION_SHOW_SIZE:
            case OPERATION_SHOW_ALL:
            case OPERATION_SHOW_DOMAIN:
                 if (!SubsOperation.checkTopologyRestrictions(this, argSession, false, verbose))
                        return;
                 break;
            default:
                 if (!SubsOperation.checkTopologyRestrictions(this, argSession, true, verbose))
                        return;
                 break;
        }

        // saving the original timeout
        long origTimeout = ((RpcSessionObjectImpl)argSession).getOperationTimeout();
        try {

            // getting arguments
            File destFile = (File)myParser.getOptionValue(SubsDbMngParser.OPTION_DEST_FILE);
            String domain = (String)myParser.getOptionValue(SubsDbMngParser.OPTION_DOMAIN);
            String prefix = (String)myParser.getOptionValue(SubsDbMngParser.OPTION_PREFIX);
            String property = (String)myParser.getOptionValue(SubsDbMngParser.OPTION_PROPERTY);
            File srcFile = (File)myParser.getOptionValue(SubsDbMngParser.OPTION_SOURCE_FILE);
            Boolean dynamic = (Boolean)myParser.getOptionValue(VpnsParser.OPTION_DYNAMIC);

            logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);

            // invoking the operation
            switch (myOperationType) {
                case OPERATION_CLEAR_ALL:
                    clearAll(argSession, verbose);
                    break;
                case OPERATION_CLEAR_DOMAIN:
                    clearDomain(argSession, domain, verbose);
                    break;
                case OPERATION_SHOW_SIZE:
                    showSize(argSession, domain, verbose);
                    break;
                case OPERATION_SHOW_ALL:
                    showAll(argSession, verbose, prefix);
                    break;
                case OPERATION_SHOW_DOMAIN:
                    showDomain(argSession, domain, verbose);
                    break;
                case OPERATION_IMPORT:
                    importFromFile(argSession, srcFile, verbose);
                    break;
                case OPERATION_EXPORT:
                    exportToFile(argSession, destFile, domain, prefix, dynamic, verbose);
                    break;
                case OPERATION_CLEAR_ALL_STATES:
                    clearAllSubscriberStates(argSession, verbose);
                    break;
                case OPERATION_REMOVE:
                    removeFromFile(argSession, srcFile, verbose);
                    break;
                case OPERATION_REMOVE_TUNABLE:
                   removeTunableFromAllSubscribers(argSession,property, verbose);
                   break;
                case OPERATION_REMOVE_ALL_IP:
                    removeMappings(argSession, SubscriberMappings.IP_MAPPING, verbose);
                    break;
            }
        } finally {
            // restoring the timeout
            ((RpcSessionObjectImpl)argSession).setOperationTimeout(origTimeout);
        }
    }

    /**
     * Removing all subscribers from the database
     *
     * @param argSession administration session object
     * @param argVerbose verbose indicator
     */
    public void clearAll(SessionObject argSession, boolean argVerbose) {
        if (argVerbose)
            printInNewLine("removing all of the subscribers from the database ... ");
        ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);
        try {
            spinner.start();
            SubscriberManagerApi api = SubscriberManagerApiFactory.createSubscriberManagerApi(argSession);
            // check the number of subscribers in the system, and set
            // the timeout accordingly
            long dbSize = api.getNumOfSubscribers();            
            // adjust the timeout value to the size of the set.
            long timeout = CLEAR_BASIC_TIMEOUT + dbSize*MILLI_TO_SEC/CLEAR_REF_RATE;
            setOperationTimeout(timeout, myParser.getVerbose(), argSession);
            // call the operation
            api.removeAllSubscribers();
            // The spinner is cancelled before any printing on both the success and the failure
            // path, so its output does not mix with the result.
            spinner.cancel();
            // Throughout this class, 3000 marks success and 3001 marks failure.
            setResult(SUCCESS);
            if (argVerbose) println("done");
        } catch (Exception e) {
            spinner.cancel();
            logcat.error(e, e);
            setResult(FAILURE, msgFormat.get("p3subsdb.failToClear", new String[] {Exceptions.getRoot(e).getMessage()}));
        }
    }

	/**
     * Clearing all subscribers' states
     *
     * @param argSession administration session object
     * @param argVerbose verbose indicator
     */
    public void clearAllSubscriberStates(SessionObject argSession, boolean argVerbose) {
		if (argVerbose) printInNewLine("clearing all of the subscriber's states from the database ... ");
        ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);
		try {
            spinner.start();
			SmmApi api = SmmApiFactory.createSmmApi(argSession);
            // check the number of subscribers in the system, and set
            // the timeout accordingly
            long dbSize = api.getNumOfSubscribers();
            // adjust the timeout value to the size of the set.
            long timeout = IMPORT_EXPORT_BASIC_TIMEOUT + dbSize*MILLI_TO_SEC/IMPORT_EXPORT_REF_RATE;
            setOperationTimeout(timeout, myParser.getVerbose(), argSession);
			api.clearAllSubscribersStates();
            spinner.cancel();
			setResult(SUCCESS);
            if (argVerbose) println("done");
		} catch (Exception e) {
            spinner.cancel();
            logcat.error(e, e);
            setResult(FAILURE, msgFormat.get("p3subsdb.failToClearStates",
				new String[] { Exceptions.getRoot(e).getMessage() }));
		}
    }

    /**
     * Removing a tunable property from all subscribers
     *
     * @param argSession administration session object
     * @param property the tunable property to remove
     * @param argVerbose verbose indicator
     */
    public void removeTunableFromAllSubscribers(SessionObject argSession, String property, boolean argVerbose) {
        if (argVerbose) printInNewLine("removing tunable from all subscribers... ");
        ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);
        try {
            spinner.start();
            SmmApi api = SmmApiFactory.createSmmApi(argSession);
            // check the number of subscribers in the system, and set
            // the timeout accordingly
            long dbSize = api.getNumOfSubscribers();
            // adjust the timeout value to the size of the set.
            long timeout = IMPORT_EXPORT_BASIC_TIMEOUT + dbSize*MILLI_TO_SEC/IMPORT_EXPORT_REF_RATE;
            setOperationTimeout(timeout, myParser.getVerbose(), argSession);
            api.clearTunableFromAllSubscribers(property);
            spinner.cancel();
            setResult(SUCCESS);
            if (argVerbose) println("done");
        } catch (Exception e) {
            spinner.cancel();
            logcat.error(e, e);
            setResult(FAILURE, msgFormat.get("p3subsdb.failToClearTunable",
            new String[] { Exceptions.getRoot(e).getMessage() }));
        }
    }

    /**
     * Removing all subscribers of a domain
     *
     * @param argSession administration session object
     * @param domain domain to remove the subscribers from
     * @param argVerbose verbose indicator
     */
    public void clearDomain(SessionObject argSession, String domain, boolean argVerbose) {
        if (argVerbose) printInNewLine("removing all of the subscribers from " +
            "the domain '" + domain + "' ... ");
		try {
            // check the number of subscribers in the system, and set
            // the timeout accordingly
			SSUApi api = SSUApiFactory.createSSUApi(argSession);
            // The timeout is sized by the size of the whole database, not the domain, using the
            // import/export rate. For 100000 subscribers: 600000 + 100000*1000/400 = 850000 ms.
            long dbSize = api.getDBSize();
            // adjust the timeout value to the size of the set.
            long timeout = IMPORT_EXPORT_BASIC_TIMEOUT + dbSize*MILLI_TO_SEC/IMPORT_EXPORT_REF_RATE;
            setOperationTimeout(timeout, myParser.getVerbose(), argSession);
            // invoke the operation of removing the subscribers
			SmmTechnicianApi techApi = SmmApiFactory.createSmmTechnicianApi(argSession);
			techApi.clearDomain(domain);
			setResult(SUCCESS);
            if (argVerbose) println("done");
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(FAILURE, msgFormat.get("p3subsdb.failToClearDomain",
				new String [] {domain, Exceptions.getRoot(e).getMessage()}));
        }
    }

    /**
     * Showing the total number of subscribers and the size of the domain
     *
     * @param argSession administration session object
     * @param domain domain to count the subscribers of (only the total if null)
     * @param argVerbose verbose indicator
     */
    public void showSize(SessionObject argSession, String domain, boolean argVerbose) {
        if (argVerbose) printInNewLine("retreiving the size of " + (domain != null ? "the domain '" + domain + "'" : "the database") + " ... ");
		try {
            SSUApi api = SSUApiFactory.createSSUApi(argSession);
            long dbSize = api.getDBSize();
			// The value -1 means no domain was requested, so only the total line is printed.
			int domainSize = -1;
			if (domain != null) {
				SmmApi smmApi = SmmApiFactory.createSmmApi(argSession);
				domainSize = smmApi.getNumOfSubscribers(domain);
			}
			if (argVerbose)
				println("done");
            // The total is printed even when a domain was given.
            println("Total number of subscribers: " + dbSize);
			if (domainSize >= 0)
				println("Number of subscribers in domain '"	+ domain + "': " + domainSize);
            setResult(SUCCESS);
        } catch (WrapperException we) {
            logcat.error(we, we);
            Throwable t = we.getWrappedThrowable();
            String msg = t.getMessage();
			// Only on failure, the server's message is replaced by a "no such domain" message when
			// the domain list is readable and lacks the name. domainExists answers true when the
			// list cannot be read, which keeps the original message.
			if (!domainExists(argSession, domain))
				msg = "no such domain '" + domain + '\'';
			setResult(FAILURE, msgFormat.get("p3subsdb.failToGetNum",
                new String [] {domain, msg}));
        }
    }

	// returns true also when the domain names cannot be retrieved
	private boolean domainExists(SessionObject argSession, String domain) {
		try {
			DomainManagementApi api = DomainManagementApiFactory.createDomainManagementApi(argSession);
			String [] names = api.getDomainNames();
			// A null name list counts as "does not exist", unlike a thrown error, which counts as
			// "exists".
			if (names != null) {
				for (int i = 0; i < names.length; ++i)
					if (domain.equals(names[i]))
						return true;
			} else
				return false;
		} catch (Exception e) {
			logcat.error(e, e);
			return true;
		}
		return false;
	}

	/**
	 * Showing all the subscriber names in the database
	 *
	 * @param argSession administration session object
	 * @param argVerbose verbose indicator
	 * @param argPrefix prefix of the subscriber names to show (showing all if null)
	 */
	public void showAll(SessionObject argSession, boolean argVerbose, String argPrefix) {
		if (argVerbose)
			printInNewLine("retreiving all of the subscriber names from the " + "database ... ");
		try {
			SmmApi api = SmmApiFactory.createSmmApi(argSession);
	        // check the subscriberNameCaseSensitivity settting
	        Object attr = argSession.getAttribute(MBeanNames.SMM, "subscriberNameCaseSensitivity");
	        // The attribute must be a Boolean. A missing value is turned into a failure result
	        // rather than a guess.
	        if (attr == null)
	        	throw new Exception("cannot check case sensitivity mode");
	        boolean subscriberNameCaseSensitivity = ((Boolean)attr).booleanValue();

			String prefix = argPrefix;

			// When the SMM reports names as case-insensitive, the prefix is lowercased before the
			// search. When names are case-sensitive it is passed exactly as typed.
			if (!subscriberNameCaseSensitivity && prefix != null)
	        	prefix = prefix.toLowerCase();

			String iter = null;
			boolean stop = false;
			int maxAtATime = MAX_SEARCH_NUM;
			long cnt = 0;
			String [] names = null;
			while (!stop) {
				// With no prefix, every subscriber is listed. Otherwise only names with the given
				// prefix are listed.
				if (prefix == null)
					names = api.getSubscriberNamesInRange(iter, maxAtATime); // get all subscribers
				else
					names = api.getSubscriberNamesWithPrefix(iter, maxAtATime, prefix);
				if (names != null) {
					for (int i = 0; i < names.length; ++i) {
						println(names[i]);
						++cnt;
					}
					// Paging rule: a page shorter than maxAtATime ends the loop. A full page hands
					// its last name to the next request as the starting point. For 250 names the
					// pages are 100, 100 and 50. For exactly 100 there is one more request, which
					// returns fewer names or null.
					if (names.length != maxAtATime)
						stop = true;
					else iter = names[maxAtATime - 1];
				} else
					stop = true;
			}
			// When nothing was listed, a line is printed so the output is never empty.
			if (cnt == 0L)
				println("No subscribers in the system");
			setResult(SUCCESS);
	    } catch (Exception e) {
	        logcat.error(e, e);
	        setResult(FAILURE, msgFormat.get("p3subsdb.failToGetNames",
				new String [] {Exceptions.getRoot(e).getMessage()}));
	    }
	}

	/**
	 * Showing all the subscriber names in the domain
	 *
	 * @param argSession administration session object
	 * @param domain domain to show the subscriber names of
	 * @param argVerbose verbose indicator
	 */
	public void showDomain(SessionObject argSession, String domain, boolean argVerbose) {
		if (argVerbose)
			printInNewLine("retreiving subscriber names of the domain '" + domain + "' from the database ... ");
		try {
			SmmApi api = SmmApiFactory.createSmmApi(argSession);
			String iter = null;
			boolean stop = false;
			int maxAtATime = MAX_SEARCH_NUM;
			long cnt = 0;
			while (!stop) {
				String [] names = api.getSubscriberNamesInDomain(iter, MAX_SEARCH_NUM, domain);
				if (names != null) {
					for (int i = 0; i < names.length; ++i) {
						println(names[i]);
						++cnt;
					}
					// This is the same paging rule as showAll. A short or null page ends the
					// listing, and a full page continues from its last name.
					if (names.length != MAX_SEARCH_NUM)
						stop = true;
					else iter = names[MAX_SEARCH_NUM - 1];
				} else
					stop = true;
			}
			if (cnt == 0L)
				println("No subscribers in the system");
			setResult(SUCCESS);
	    } catch (Exception e) {
	        logcat.error(e, e);
	        setResult(FAILURE, msgFormat.get("p3subsdb.failToGetNames",
				new String [] {Exceptions.getRoot(e).getMessage()}));
	    }
	}

	/**
	 * Removes the subscribers listed in the specified file
	 *
	 * @param argSession administration session object
	 * @param srcFile source file
	 * @param argVerbose verbose indicator
	 */
    private void removeFromFile(SessionObject argSession, File srcFile, boolean argVerbose) {
        operationFromFile(argSession, srcFile, argVerbose, true/*isRemove*/);
    }
    /**
     * Imports subscribers from the specified file
     *
     * @param argSession administration session object
     * @param srcFile source file
     * @param argVerbose verbose indicator
     */
    private void importFromFile(SessionObject argSession, File srcFile, boolean argVerbose) {
        operationFromFile(argSession, srcFile, argVerbose, false/*isRemove*/);
    }

    /**
	 * Imports or removes subscribers according to the specified file
	 *
	 * @param argSession administration session object
	 * @param srcFile source file
	 * @param argVerbose verbose indicator
	 * @param isRemove true to remove the subscribers, false to import them
	 */
	private void operationFromFile(SessionObject argSession,
                                       File srcFile,
                                       boolean argVerbose,
                                       boolean isRemove) {

		// A null source file becomes an empty name for messages, and fails the command.
		String fileName = (srcFile != null? srcFile.getAbsolutePath() : "");
		if (srcFile == null) {
			setResult(FAILURE, msgFormat.get(isRemove ? "general.failToRemove" : "general.failToImport",
				new String[] {fileName, "no source file given"}));
			return;
		}

        if (argVerbose) printInNewLine("preparing ... ");

        // before running the operation, we validate the file. for that
        // we run the same operation with dry_run = 'true'.
        String linePattern = "Validating subscribers file ... {0,number,percent} ";
        ProgressLine progressLine = new ProgressLine(linePattern,
                                                     new ImportExportProgressIndicator(argSession),
                                                     PROGRESS_LINE_TIMEOUT);
        SSUApi api = SSUApiFactory.createSSUApi(argSession);
        String dir = srcFile.getAbsoluteFile().getParent();
        // Results go to a fixed file name in the directory of the source file. The same file is
        // used for both the validation pass and the real pass, so the second pass overwrites what
        // validation wrote.
        String resultFilename = isRemove ? dir + File.separator + REMOVE_FILE_NAME :
                                           dir + File.separator + IMPORT_FILE_NAME;       
        // by default, we set maximal possible number of subscribers
        int num = MAX_NUM_OF_SUBS; // 200K
        try {
            progressLine.start();
            // clear the results file, if exists
            File localResultFile = new File(resultFilename);
            if (localResultFile.exists())
                if (localResultFile.delete() == false)
                    println("Warning - Unable to clear results file: " + resultFilename);
            // invoke the operation
            if (isRemove)
                 api.removeFromFile(fileName, true, null, resultFilename, null);
            else
                 api.importFromFile(fileName, true, null, resultFilename, null);

            progressLine.finish();
            // get the actual number of subscribers to verify.
            num = api.getLastImportExportTotalElements();
            println("Validation found " + num + " subscribers");
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(FAILURE, msgFormat.get("p3subsdb.failToValidate",
                        new String[] {fileName, resultFilename}));
            return;
        } finally {
            // cancel runs on every path, including the early return after a failed validation, so
            // the progress line never stays active.
            progressLine.cancel();
        }

        // the file is valid, so we can proceed to the real operation
        linePattern = isRemove ? "Removing subscribers ... {0,number,percent} " :
                                 "Importing subscribers ... {0,number,percent} ";
		progressLine = new ProgressLine(linePattern,
                                        new ImportExportProgressIndicator(argSession),
                                        PROGRESS_LINE_TIMEOUT);
		try {
			progressLine.start();
			if (argVerbose) {
                println("done");
                if (isRemove)
				     print("removing the subscribes from the file '" + fileName + "' ... ");
                else
                     print("importing the subscribes from the file '" + fileName + "' ... ");
			}
            // adjust the timeout value to the size of the set.
            long timeout = IMPORT_EXPORT_BASIC_TIMEOUT + num*MILLI_TO_SEC/IMPORT_EXPORT_REF_RATE;
            setOperationTimeout(timeout, myParser.getVerbose(), argSession);
			if (isRemove)
			    api.removeFromFile(fileName, false, null, resultFilename, null);
            else
                api.importFromFile(fileName, false, null, resultFilename, null);
            progressLine.finish();
            // The success count is total elements minus errors. For 1000 elements and 3 errors it
            // reports 997, and the throw then turns the run into a 3001 result that carries both
            // counts.
            int errors =  api.getLastImportExportTotalErrors();
            String totalSubs = isRemove ? System.getProperty("line.separator") +
                                          "Removed " + (api.getLastImportExportTotalElements() - errors)
                                          + " Subscriber(s). " :
                                          System.getProperty("line.separator") +
                                          "Imported " + (api.getLastImportExportTotalElements() - errors)
                                          + " Subscriber(s). ";
            if (errors > 0) {
                   // Throwing here routes a partly failed run through the same catch as a
                   // transport failure, so it gets the import or remove failure message.
                   throw new Exception(totalSubs + ' ' + errors + " Error(s)." +
                        System.getProperty("line.separator") +
                        "See " + resultFilename + " for detailed errors description.");
            }
            else
                println(totalSubs);
			if (argVerbose) {
                println("done");
			}
			setResult(SUCCESS);
		} catch (Exception e) {
            logcat.error(e, e);
            if (isRemove) {
                setResult( FAILURE, msgFormat.get("general.failToRemove",
                                                new String[] {fileName, Exceptions.getRoot(e).getMessage()}));
             }
            else
                setResult( FAILURE, msgFormat.get("general.failToImport",
                                                new String[] {fileName, Exceptions.getRoot(e).getMessage()}));
		} finally {
			// The progress line is cancelled whether the real pass succeeded, reported errors or
			// threw.
			progressLine.cancel();
		}
	}

	/**
	 * Exports subscribers to the specified file
	 *
	 * @param argSession administration session object
	 * @param destFile destination file
	 * @param domain domain to export the subscribers of
	 * @param argPrefix prefix of the subscriber names to export
	 * @param dynamic dynamic export indicator (false if null)
	 * @param argVerbose verbose indicator
	 */
    private void exportToFile(SessionObject argSession,
                              File destFile,
                              String domain,
                              String argPrefix,
                              Boolean dynamic,
                              boolean argVerbose) {
		if (destFile == null) {
			setResult(FAILURE, msgFormat.get("general.failToExport", new String[] {"", "no destination file given"}));
			return;
		}
		String fileName = destFile.getAbsolutePath();
        String linePattern = "Exporting subscribers ... {0,number,percent} ";
		ProgressLine progressLine = new ProgressLine(linePattern,
                                                     new ImportExportProgressIndicator(argSession),
                                                     PROGRESS_LINE_TIMEOUT);
		try {
	        // check the subscriberNameCaseSensitivity settting
	        Object attr = argSession.getAttribute(MBeanNames.SMM, "subscriberNameCaseSensitivity");
	        if (attr == null)
	        	throw new Exception("cannot check case sensitivity mode");
	        boolean subscriberNameCaseSensitivity = ((Boolean)attr).booleanValue();

			String prefix = argPrefix;

			if (!subscriberNameCaseSensitivity && prefix != null)
	        	prefix = prefix.toLowerCase();

            SSUApi api = SSUApiFactory.createSSUApi(argSession);
            // The export results file sits next to the destination file and is cleared before the
            // export. If it cannot be cleared, only a message is printed.
            String resultFilename = destFile.getAbsoluteFile().getParent() +
                                              File.separator + EXPORT_FILE_NAME;

            File localResultFile = new File(resultFilename);
            if (localResultFile.exists())
                if (localResultFile.delete() == false)
                    println("Unable to clear results file: " + resultFilename);
			progressLine.start();
			if (argVerbose) printInNewLine("exporting the subscribes to the file '" + fileName + "' ... ");

            // check the number of subscribers in the system, and set
            // the timeout accordingly
            long dbSize = api.getDBSize();
            // adjust the timeout value to the size of the set.
            long timeout = IMPORT_EXPORT_BASIC_TIMEOUT + dbSize*MILLI_TO_SEC/IMPORT_EXPORT_REF_RATE;
            setOperationTimeout(timeout, myParser.getVerbose(), argSession);

            // A missing dynamic option is sent as false.
            if (dynamic == null)
                api.exportToFile(destFile.getAbsolutePath(), null, prefix, domain, resultFilename, null, false);
            else
                api.exportToFile(destFile.getAbsolutePath(), null, prefix, domain, resultFilename, null, dynamic.booleanValue());
			progressLine.finish();
            int errors =  api.getLastImportExportTotalErrors();
            String totalSubs = System.getProperty("line.separator") +
                               "Exported " + (api.getLastImportExportTotalElements() - errors)
                               + " Subscriber(s). ";
            if (errors > 0) {
                throw new Exception(totalSubs + ' ' + errors + " Error(s)." +
                     System.getProperty("line.separator") +
                     "See " + resultFilename + " for detailed errors description.");
            }
            else
                println(totalSubs);
			if (argVerbose) {
				println("done");
			}
            setResult(SUCCESS);
		} catch (Exception e) {
			logcat.error(e, e);
			setResult(FAILURE, msgFormat.get("general.failToExport",
				new String[] {fileName, Exceptions.getRoot(e).getMessage()}));
		} finally {
			progressLine.cancel();
		}
    }

    /**
     * Remove all mapping for a given type
     *
     * @param argSession administration session object
     * @param mappingType the type of the mapping to remove
     * @param argVerbose verbose indicator
     */
    public void removeMappings(SessionObject argSession, 
                                                 short mappingType, 
                                                 boolean argVerbose) {
        if (argVerbose) printInNewLine("removing mappings from the database ... ");
        ProgressSpinner spinner = new ProgressSpinner(SPINNER_TIMEOUT);
        try {
            spinner.start();
            SubscriberManagerApi api = SubscriberManagerApiFactory.createSubscriberManagerApi(argSession);
            // check the number of subscribers in the system, and set
            // the timeout accordingly
            long dbSize = api.getNumOfSubscribers();            
            // adjust the timeout value to the size of the set.
            long timeout = CLEAR_BASIC_TIMEOUT + dbSize*MILLI_TO_SEC/CLEAR_REF_RATE;
            setOperationTimeout(timeout, myParser.getVerbose(), argSession);
            // call the operation
            api.removeAllMappings(mappingType);
            spinner.cancel();
            setResult(SUCCESS);
            if (argVerbose) println("done");
        } catch (Exception e) {
            spinner.cancel();
            logcat.error(e, e);
            setResult(FAILURE, msgFormat.get("p3subsdb.failToRemovMappings",
                                                new String[] {Exceptions.getRoot(e).getMessage()}));
        }
    }
}
