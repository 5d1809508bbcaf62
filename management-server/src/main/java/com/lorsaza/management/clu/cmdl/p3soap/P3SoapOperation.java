/*
 * Implements the command-line operations for the SOAP LEG: show its configuration, statistics and
 * version, reset its statistics, and set or clear its username and password. run reads the verbose
 * flag, username, password and remote option from the parser, then dispatches on the operation
 * type fixed at construction. The set and reset-credential paths act on the local session first.
 * Only if that left the result as SUCCESS do they open a secure RPC session to the remote host
 * given in the remote option and repeat the change there. Every method reports its outcome through
 * setResult.
 */
package com.lorsaza.management.clu.cmdl.p3soap;

import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.util.ConnectUtils;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;
import com.lorsaza.management.framework.rpc.RpcSessionUtil;
import com.lanravo.soap.leg.SoapLegMBean;

import java.net.InetAddress;
import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.apache.log4j.Logger;

public class P3SoapOperation extends Operation {

    private static Logger logcat = Logger.getLogger(P3SoapOperation.class);

    public static final int OPERATION_SHOW = 0; // display configuration 
    public static final int OPERATION_SHOW_STAT = 1; // display statistics 
    public static final int OPERATION_SHOW_VERSION = 2;   // display version 
    public static final int OPERATION_SET_USERNAME = 3;   // set username
    public static final int OPERATION_RESET_USERNAME = 4;   // reset username
    public static final int OPERATION_RESET_STAT = 5;  //reset statistics

    /**
     * Port used for the remote RPC connection when the remote option carries only an address, with
     * no port element.
     */
    public static final int DEFAULT_ARG_PORT = 14374;

    /**
     * Fixed by the constructor; a value that matches no case makes run do nothing.
     */
    private int myOperationType = -1;
    private P3SoapParser myParser = null;

    public P3SoapOperation(int argOperationType, P3SoapParser argParser) {
        this(argOperationType, argParser, new P3SoapExceptionHandler());
    }

    public P3SoapOperation(int argOperationType, P3SoapParser argParser, P3SoapExceptionHandler argExceptionHandler) {
        super(argExceptionHandler);
        myOperationType = argOperationType;
        myParser = argParser;
    }

    @Override
    public void run(SessionObject argSession) throws Exception {

        // Binds the handler to this instance before any step runs, so the prefix each method sets
        // applies to this operation.
        getExceptionHandler().setOperation(this);

        boolean verbose = myParser.getVerbose();
        // Username and password are read for every operation type, but only OPERATION_SET_USERNAME
        // uses them.
        String username = (String) myParser.getOptionValue(P3SoapParser.OPTION_USERNAME);
        String password = (String) myParser.getOptionValue(P3SoapParser.OPTION_PASSWORD);

        logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);

        // When present, the remote option holds an InetAddress at index 0 and optionally an
        // Integer port at index 1.
        Object[] remote;

        switch (myOperationType) {
            case OPERATION_SHOW:
                show(argSession, verbose);
                break;
            case OPERATION_SHOW_STAT:
                showStatistics(argSession, verbose);
                break;
            case OPERATION_SHOW_VERSION:
                showVersion(argSession, verbose);
                break;
            case OPERATION_SET_USERNAME:
                setUsernamePassword(argSession, verbose, username, password);

                // default auth level
                long authLevel = -1;
                remote = (Object[]) myParser.getOptionValue(P3SoapParser.OPTION_REMOTE);
                // getResult reflects setUsernamePassword because that method catches its own
                // exceptions and sets FAILURE, so a failed or rejected local set never reaches the
                // remote host.
                if (remote != null && getResult() == SUCCESS) {
                    println("set user on the local machine");
                    // Passes the same credentials and the -1 auth level used for the local call.
                    setUserOnRemoteMachine(argSession, remote, username, password, authLevel, myParser.getVerbose());
                }
                break;

            case OPERATION_RESET_USERNAME:
                resetUsernamePassword(argSession, verbose);

                // default auth level
                authLevel = -1;
                remote = (Object[]) myParser.getOptionValue(P3SoapParser.OPTION_REMOTE);
                // As with set, the remote reset runs only after the local reset reported SUCCESS.
                if (remote != null && getResult() == SUCCESS) {
                    println("reset user on the local machine");
                    resetUsernameOnRemoteMachine(argSession, remote, myParser.getVerbose());
                }
                break;
            case OPERATION_RESET_STAT:
                resetStatistics(argSession, verbose);
                break;
        }
    }

    /**
     * Reads five SOAP LEG attributes in one call, substitutes "N/A" for blank text values and
     * prints them once every attribute is present.
     */
    private void show(SessionObject argSession, boolean argVerbose) throws Exception {

        getExceptionHandler().setPrefix("Failed to display configuration ...");

        // 0. tell the user we are trying to display ...
        if (argVerbose) {
            printInNewLine("Getting LEG info ... ");
        }

        // Any of these names missing from the returned list leaves its local variable null, which
        // fails the check below.
        AttributeList atts = argSession.getAttributes(SoapLegMBean.SOAP_LEG,
                new String[]{"url", "logAllQueries", "logFailedQueries", "isStarted", "username"});

        // 0.1 we are done ...
        if (argVerbose) {
            printInNewLine("done");
        }

        if (atts == null) {
            setResult(FAILURE, "Failed to retreive the SOAP LEG attributes");
            return;
        }
        // 1. extract the relevant attributes
        String uri = null;
        Boolean logAll = null;
        Boolean logFailed = null;
        Boolean started = null;
        String username = null;

        Iterator i = atts.iterator();
        while (i.hasNext()) {
            Attribute attr = (Attribute) i.next();
            String name = attr.getName();

            if (name.equals("url")) {
                uri = (String) attr.getValue();

                // A null or whitespace-only url becomes "N/A", so uri stays null only when the
                // attribute is absent from the list. The username is handled the same way below.
                if (uri == null || uri.trim().length() == 0) {
                    uri = "N/A";
                }

            } else if (name.equals("logAllQueries")) {
                logAll = (Boolean) attr.getValue();
            } else if (name.equals("logFailedQueries")) {
                logFailed = (Boolean) attr.getValue();
            } else if (name.equals("isStarted")) {
                started = (Boolean) attr.getValue();
            } else if (name.equals("username")) {
                username = (String) attr.getValue();

                if (username == null || username.trim().length() == 0) {
                    username = "N/A";
                }
            }

        }

        // 2. check for nulls 
        if (uri == null || logAll == null || logFailed == null || started == null || username == null) {
            // Because of the "N/A" substitution, this failure means an attribute was missing or a
            // Boolean value was null, not that a text value was blank.
            setResult(FAILURE, "Failed to retreive some of the SOAP LEG attributes");
            return;
        }

        // 3. we can display now ... 
        // 3.0 display heading
        println("SOAP LEG :");
        println("==========");

        // active
        println("Active:   " + started);

        // url
        println("Url:      " + uri);

        // username
        println("Username: " + username);

        // logging
        println("Logging:  ");
        println("\tLog all queries:    " + logAll);
        println("\tLog failed queries: " + logFailed);

        // 4. we are done ... 
        setResult(SUCCESS);
    }

    /**
     * Reads six Long counters from the SOAP LEG MBean and prints them under display labels that
     * differ from the attribute names.
     */
    private void showStatistics(SessionObject argSession, boolean argVerbose) throws Exception {

        getExceptionHandler().setPrefix("Failed to display statistics ...");

        // 0. tell the user we are trying to get statistics ...
        if (argVerbose) {
            printInNewLine("Getting SOAP LEG statistics ... ");
        }

        AttributeList atts = argSession.getAttributes(SoapLegMBean.SOAP_LEG,
                new String[]{"successfulLogins",
                    "failedLogins",
                    "failedQueries",
                    "failedCustomization",
                    "concurrentQueries",
                    "concurrentQueriesHighWaterMark",});

        // 0.1 we are done ...
        if (argVerbose) {
            printInNewLine("done");
        }

        if (atts == null) {
            setResult(FAILURE, "Failed to retreive the SOAP LEG attributes");
            return;
        }
        // 1. extract the statistics attributes
        Long successfulLogins = null;
        Long failedLogins = null;
        Long failedQueries = null;
        Long failedCustomization = null;
        Long activeSessions = null;
        Long activeSessionsHighWater = null;

        Iterator i = atts.iterator();
        while (i.hasNext()) {
            Attribute attr = (Attribute) i.next();
            String name = attr.getName();

            if (name.equals("successfulLogins")) {
                successfulLogins = (Long) attr.getValue();
            } else if (name.equals("failedLogins")) {
                failedLogins = (Long) attr.getValue();
            } else if (name.equals("failedQueries")) {
                failedQueries = (Long) attr.getValue();
            } else if (name.equals("failedCustomization")) {
                failedCustomization = (Long) attr.getValue();
            } else if (name.equals("concurrentQueries")) {
                // concurrentQueries and its high-water mark are held as activeSessions variables
                // and printed as "Queries in process" and "Max-Concurrent queries".
                activeSessions = (Long) attr.getValue();
            } else if (name.equals("concurrentQueriesHighWaterMark")) {
                activeSessionsHighWater = (Long) attr.getValue();
            }

        }
        // 2. check for nulls 
        if (successfulLogins == null || failedQueries == null || failedCustomization == null || activeSessions == null || activeSessionsHighWater == null || failedLogins == null) {
            // All six counters are required; if even one is missing, nothing is printed.
            setResult(FAILURE, "Failed to retreive some of the SOAP LEG attributes");
            return;
        }

        // 3. we can display now ... 
        println("SOAP LEG Statistics:");
        println("====================");
        println("Successful logins:              " + successfulLogins);
        println("Failed logins:                  " + failedLogins);
        println("Failed queries:                 " + failedQueries);
        println("Failed package association:     " + failedCustomization);
        println("Queries in process:             " + activeSessions);
        println("Max-Concurrent queries:         " + activeSessionsHighWater);

        // 4. we are done ... 
        setResult(SUCCESS);
    }

    /**
     * Unlike the RADIUS LEG reset, this one does not check whether the LEG is started. An
     * exception from invoke skips "done" and SUCCESS and goes to the handler.
     */
    private void resetStatistics(SessionObject argSession, boolean argVerbose) throws Exception {

        getExceptionHandler().setPrefix("Failed to reset statistics ...");

        // 0. tell the user we are trying to reset statistics ...
        if (argVerbose) {
            printInNewLine("Resetting SOAP LEG statistics ... ");
        }

        // 0.1 reset the statistics
        argSession.invoke(MBeanNames.SOAP_LEG, "resetStatistics", new Object[]{}, new String[]{});

        // 0.2 we are done ...
        if (argVerbose) {
            printInNewLine("done");
        }

        // 1. we are done ...
        setResult(SUCCESS);

    }

    /**
     * Reads the "version" attribute of the SOAP LEG MBean and prints it unchanged.
     */
    private void showVersion(SessionObject argSession, boolean argVerbose) throws Exception {

        getExceptionHandler().setPrefix("Failed to display information ...");

        // 0. tell the user we are trying to display the version
        if (argVerbose) {
            printInNewLine("Getting SOAP version info ... ");
        }

        // 0.1 retrieve the version info from the MBeanServer.
        String versionInfo = (String) argSession.getAttribute(SoapLegMBean.SOAP_LEG, "version");

        // 0.2 we are done ...
        if (argVerbose) {
            printInNewLine("done");
        }

        // 1. check for nulls
        if (versionInfo == null) {
            setResult(FAILURE, "Failed to retreive some of the SOAP LEG attributes");
            return;
        }

        // 2. we can display now  

        println(versionInfo);

        // 3. we are done ... 
        setResult(SUCCESS);

    }

    /**
     * Connects to the remote host and applies the same credentials there. Every failure becomes
     * FAILURE instead of an exception, because run calls this after the local result was already
     * set.
     */
    private void setUserOnRemoteMachine(SessionObject argSession, Object[] argRemote, String username, String password, long authLevel, boolean argVerbose) {

        try {

            SessionObject remoteSo = null;
            // With the option {address, 8443} this connects to port 8443; with {address} alone it
            // uses DEFAULT_ARG_PORT, 14374.
            if (argRemote.length > 1) {
                remoteSo = ConnectUtils.connectRPCSecure((((InetAddress) argRemote[0]).getHostAddress()), ((Integer) argRemote[1]).intValue(), argVerbose);
            } else {
                remoteSo = ConnectUtils.connectRPCSecure((((InetAddress) argRemote[0]).getHostAddress()), DEFAULT_ARG_PORT, argVerbose);
            }
            if (argVerbose) {
                print("setting user on remote ...");
            }

            // 0.1 execute the operation
            try {
                // The remote session must be an RpcSessionObjectImpl. A different type throws a
                // ClassCastException, which the outer catch turns into FAILURE with its message.
                RpcSessionUtil.secureUsernamePasswordOperation(username, password, authLevel, "LEG:name=SoapLeg", "setUsernamePassword", (RpcSessionObjectImpl) remoteSo);
                println("set user on the remote machine");
            } catch (Exception ex) {
                // The inner catch covers only the remote set and prefixes its message; connection
                // errors fall to the outer catch, which also logs them.
                setResult(FAILURE, "Failed to set user on remote: " + ex.getMessage());
            }
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(FAILURE, e.getMessage());
        }
    }

    /**
     * Checks the credentials, then calls setUsernamePassword on the local SOAP LEG MBean with auth
     * level -1.
     */
    private void setUsernamePassword(SessionObject argSession, boolean argVerbose, String username, String password) {

        getExceptionHandler().setPrefix("Failed to set username/password ...");

        // Only null or zero-length values are rejected; a username of spaces passes this check and
        // is sent unchanged.
        if (username == null || username.length() <= 0) {
            setResult(FAILURE, "Username cannot be empty");
            return;
        }

        if (password == null || password.length() <= 0) {
            setResult(FAILURE, "Password cannot be empty");
            return;
        }

        // 0. tell the user we are setting the username/password
        if (argVerbose) {
            printInNewLine("Setting username/password ... ");
        }

        try {

            // default auth level
            long authLevel = -1;

            // The signature lists two String class names and the primitive "long", matching the
            // boxed Long in the argument array.
            argSession.invoke(SoapLegMBean.SOAP_LEG, "setUsernamePassword", new Object[]{username, password, new Long(authLevel)}, new String[]{BaseApi.STRING_CLASS_NAME, BaseApi.STRING_CLASS_NAME, "long"});

        } catch (Exception ex) {
            // The exception is caught here, not passed to the handler, so run can read FAILURE
            // through getResult and skip the remote step.
            setResult(FAILURE, "Failed to set username/password: " + ex.getMessage());
            return;
        }

        // 0.2 we are done ...
        if (argVerbose) {
            printInNewLine("done");
        }

        // 1. we are done ...
        setResult(SUCCESS);

    }

    /**
     * Clears the local credentials by sending null for both username and password to the same
     * setUsernamePassword operation.
     */
    private void resetUsernamePassword(SessionObject argSession, boolean argVerbose) {

        getExceptionHandler().setPrefix("Failed to reset username/password ...");

        // 0. tell the user we are resetting the username/password
        if (argVerbose) {
            printInNewLine("Resetting username/password ... ");
        }

        try {

            // default auth level
            long authLevel = -1;

            // null username/password resets them
            argSession.invoke(SoapLegMBean.SOAP_LEG, "setUsernamePassword", new Object[]{null, null, new Long(authLevel)}, new String[]{BaseApi.STRING_CLASS_NAME, BaseApi.STRING_CLASS_NAME, "long"});
        
        } catch (Exception ex) {
            // As in setUsernamePassword, the exception is turned into FAILURE here so run skips
            // the remote reset.
            setResult(FAILURE, "Failed to reset username/password: " + ex.getMessage());
            return;
        }

        // 0.2 we are done ...
        if (argVerbose) {
            printInNewLine("done");
        }

        // 1. we are done ...
        setResult(SUCCESS);

    }

    /**
     * Mirrors setUserOnRemoteMachine for the reset: it connects the same way, then sends null
     * credentials with auth level -1.
     */
    private void resetUsernameOnRemoteMachine(SessionObject argSession, Object[] argRemote, boolean argVerbose) {

        try {

            SessionObject remoteSo = null;
            if (argRemote.length > 1) {
                remoteSo = ConnectUtils.connectRPCSecure((((InetAddress) argRemote[0]).getHostAddress()), ((Integer) argRemote[1]).intValue(), argVerbose);
            } else {
                remoteSo = ConnectUtils.connectRPCSecure((((InetAddress) argRemote[0]).getHostAddress()), DEFAULT_ARG_PORT, argVerbose);
            }
            if (argVerbose) {
                print("resetting user on remote ...");
            }

            // 0.1 execute the operation
            try {
                long authLevel = -1;
                // Unlike the remote set, this calls invoke directly on the remote session, so no
                // cast to RpcSessionObjectImpl is needed.
                remoteSo.invoke(SoapLegMBean.SOAP_LEG, "setUsernamePassword", new Object[]{null, null, new Long(authLevel)}, new String[]{BaseApi.STRING_CLASS_NAME, BaseApi.STRING_CLASS_NAME, "long"});
                println("reset user on the remote machine");
            } catch (Exception ex) {
                setResult(FAILURE, "Failed to reset user on remote: " + ex.getMessage());
            }
        } catch (Exception e) {
            logcat.error(e, e);
            setResult(FAILURE, e.getMessage());
        }
    }
}
