/*
 * Implements the command-line operations for the SCE-Sniffer RADIUS LEG: showing its
 * configuration, its statistics and its version, and resetting its statistics. The constructor
 * fixes the operation type. run binds the exception handler to this instance, reads the verbose
 * flag from the parser and dispatches to one private method. Each method first sets an error
 * prefix on the handler, then reads attributes from the RDR_RADIUS_LEG MBean or calls the
 * STATISTICS MBean through the session, prints the outcome and records SUCCESS or FAILURE with
 * setResult.
 */
package com.lorsaza.management.clu.cmdl.p3rdrradius;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.radiusproxy.InterimAgingTimeOut;

import java.util.Iterator;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.apache.log4j.Logger;

public class P3RdrRadiusOperation extends Operation {

    private static Logger logcat = Logger.getLogger(P3RdrRadiusOperation.class);

    public static final int OPERATION_SHOW = 0; // display configuration 
    public static final int OPERATION_SHOW_STAT = 1; // display statistics 
    public static final int OPERATION_SHOW_VERSION = 2;   // display version 
    public static final int OPERATION_RESET_STAT = 3;  //reset statistics

    /**
     * Set once by the constructor and switched on in run; a value that matches none of the
     * OPERATION_ constants makes run print nothing and set no result.
     */
    private int myOperationType = -1;
    /**
     * Supplies the verbose flag, which run reads once and passes to whichever method it dispatches
     * to.
     */
    private P3RdrRadiusParser myParser = null;

    /**
     * Uses a fresh P3RdrRadiusExceptionHandler.
     */
    public P3RdrRadiusOperation(int argOperationType, P3RdrRadiusParser argParser) {
        this(argOperationType, argParser, new P3RdrRadiusExceptionHandler());
    }

    public P3RdrRadiusOperation(int argOperationType, P3RdrRadiusParser argParser, P3RdrRadiusExceptionHandler argExceptionHandler) {
        // The handler goes to the superclass here, and run later ties it to this operation with
        // setOperation.
        super(argExceptionHandler);
        myOperationType = argOperationType;
        myParser = argParser;
    }

    @Override
    public void run(SessionObject argSession) throws Exception {

        // Binds the handler before any session call can throw, so the prefix each method sets is
        // applied to this operation's failures.
        getExceptionHandler().setOperation(this);

        boolean verbose = myParser.getVerbose();

        logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);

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
            case OPERATION_RESET_STAT:
                resetStatistics(argSession, verbose);
                break;
        }
    }

    /**
     * Fetches all seven LEG attributes in one getAttributes call, collects them by name, fails if
     * a required one is absent and prints the details only when the LEG is started.
     */
    private void show(SessionObject argSession, boolean argVerbose) throws Exception {

        getExceptionHandler().setPrefix("Failed to display configuration ...");

        // 0. tell the user we are trying to display ...
        if (argVerbose) {
            printInNewLine("Getting SCE-Sniffer RADIUS LEG info ... ");
        }

        // These names must match the strings compared in the loop below; any name missing from the
        // returned list leaves its local variable null.
        AttributeList atts = argSession.getAttributes(MBeanNames.RDR_RADIUS_LEG,
                new String[]{"isStarted", "RadiusPacketTypes", "subIdAttribute", "ipAddrAttribute", "policies", "subAttributes", "interimAgingTimeOut"});

        // 0.1 we are done ...
        if (argVerbose) {
            printInNewLine("done");
        }

        // A null list means nothing came back at all; the verbose "done" has already been printed
        // by this point.
        if (atts == null) {
            setResult(FAILURE, "Failed to retreive the SCE-Sniffer RADIUS LEG attributes");
            return;
        }

        // 1. extract the relevant attributes 
        Boolean isStarted = null;           // active
        String[] radiusPacketTypes = null;  // RADIUS packet types.
        String subIdAttributeString = null; // display subscriber attribute.
        String ipAddrAttributeAsString = null;   // subscriber IP address attribute.
        String[] policies = null;           // policies.
        String[] subAttributes = null;         // subscriber attributes.
        Integer interimAgingTimeOut = null;  // interim aging timeout attributes.

        // Matches each returned attribute by name and casts its value to the expected type; names
        // not listed below are ignored.
        Iterator i = atts.iterator();
        while (i.hasNext()) {
            Attribute attr = (Attribute) i.next();
            String name = attr.getName();

            if (name.equals("isStarted")) {
                isStarted = (Boolean) attr.getValue();
            } else if (name.equals("RadiusPacketTypes")) {
                radiusPacketTypes = (String[]) attr.getValue();
            } else if (name.equals("subIdAttribute")) {
                subIdAttributeString = (String) attr.getValue();
            } else if (name.equals("ipAddrAttribute")) {
                ipAddrAttributeAsString = (String) attr.getValue();
            } else if (name.equals("interimAgingTimeOut")) {
                interimAgingTimeOut = (Integer) attr.getValue();
            } else if (name.equals("policies")) {
                policies = (String[]) attr.getValue();
            } else if (name.equals("subAttributes")) {
                subAttributes = (String[]) attr.getValue();
            }

        }

        // 2. check for nulls 
        if (isStarted == null || radiusPacketTypes == null || subIdAttributeString == null || ipAddrAttributeAsString == null || policies == null || interimAgingTimeOut == null) {
            // Reached when any required attribute is missing. subAttributes is left out of this
            // check because its section is simply skipped when it is null.
            setResult(FAILURE, "Failed to retreive some of the SCE-Sniffer RADIUS LEG attributes");
            return;
        }

        // 3. we can display now ... 
        // 3.0 display heading
        println("SCE-Sniffer RADIUS LEG:");
        println("======================");
        // active
        println("Active:    " + isStarted);

        // 3.1 details are shown only when active
        if (isStarted) {
            // Everything from here down is printed only when isStarted is true; an inactive LEG
            // shows only the Active line and still ends in SUCCESS.
            println("RADIUS packet types:");
            for (int i1 = 0; i1 < radiusPacketTypes.length; i1++) {
                println('\t' + radiusPacketTypes[i1]);
            }

            // aging time
            print("\nInterim Aging Time  : ");
            // A timeout of zero or less is shown as 0 without conversion, so -1 prints "0". A
            // positive value such as 120 is passed through InterimAgingTimeOut.convertSecsToCfg
            // before it is printed.
            println(((interimAgingTimeOut.intValue() <= 0) ? new Integer(0) : InterimAgingTimeOut.convertSecsToCfg((interimAgingTimeOut.intValue()))) + "");

            // subid attribute
            println("Subscriber ID Association:");
            println(subIdAttributeString);

            // subscriber IP address attribute
            println("Subscriber IP Address:");
            println(ipAddrAttributeAsString);

            // policies
            println("Policy Association:");
            for (int i1 = 0; i1 < policies.length; i1++) {
                println('\t' + policies[i1]);
            }

            // sub attributes
            if (subAttributes != null) {
                // This section appears only when the subAttributes attribute came back non-null.
                println("Attributes:");
                for (int i1 = 0; i1 < subAttributes.length; i1++) {
                    println('\t' + subAttributes[i1]);
                }


            }

        }
        // 4. we are done ... 
        setResult(SUCCESS);
    }

    /**
     * Checks isStarted first and queries the counters only for an active LEG. It then calls
     * getCounters on the STATISTICS MBean and prints thirteen named counters.
     */
    private void showStatistics(SessionObject argSession, boolean argVerbose) throws Exception {

        getExceptionHandler().setPrefix("Failed to display statistics ...");

        // 0. tell the user we are trying to get statistics ...
        if (argVerbose) {
            printInNewLine("Getting SCE-Sniffer RADIUS LEG statistics ... ");
        }

        // 0.1 get is running flag.
        Boolean isStarted = (Boolean) argSession.getAttribute(MBeanNames.RDR_RADIUS_LEG, "isStarted");
        
        // sanity check.
        if(isStarted == null){
            // A null flag means the attribute could not be read, and that is reported as a
            // failure.
            setResult(FAILURE, "Failed to retreive the SCE-Sniffer RADIUS LEG attributes");
            return;
        }
        
        // An inactive LEG is not an error: the message is printed, the result is SUCCESS and the
        // counters are never requested.
        if(!isStarted.booleanValue()){
            println("SCE-Sniffer RADIUS LEG is not active");
            setResult(SUCCESS);
            return;
        }
        
        // 0.2 retrieve the counters.
        Arguments[] arguments = ((Arguments[]) argSession.invoke(MBeanNames.STATISTICS, "getCounters", new Object[]{new String[]{"RdrRadiusLeg.totalReceivedRdrs", "RdrRadiusLeg.accountingRdrs", "RdrRadiusLeg.accountingStartRdrs", "RdrRadiusLeg.accountingStopRdrs", "RdrRadiusLeg.accountingInterimRdrs", "RdrRadiusLeg.accessReceivedRdrs", "RdrRadiusLeg.accessRequestRdrs", "RdrRadiusLeg.accessAcceptRdrs", "RdrRadiusLeg.invalidRdrs", "RdrRadiusLeg.loginRdrs", "RdrRadiusLeg.logoutRdrs", "RdrRadiusLeg.loginErrors", "RdrRadiusLeg.logoutErrors"}}, new String[]{String[].class.getName()}));

        // getCounters receives a single String[] argument, with its signature given as
        // String[].class.getName(). A null reply fails the command before "done" is printed.
        if (arguments == null) {
            setResult(FAILURE, "Failed to retreive the RDR RADIUS LEG attributes");
            return;
        }

        // 0.3 we are done ...
        if (argVerbose) {
            printInNewLine("done");
        }

        // Only the first element of the returned array is read. Each line below looks up a counter
        // by one of the exact names requested above.
        Arguments counters = arguments[0];
        
        // 1. display the counters
        println("SCE-Sniffer RADIUS LEG statistics");
        println("=================================");
        // The display order differs from the request order (Start, Interim, Stop here), which is
        // safe because each value is fetched by name rather than by position.
        println("Total Received RDRs:     " + counters.get("RdrRadiusLeg.totalReceivedRdrs"));
        println("Accounting RDRs:         " + counters.get("RdrRadiusLeg.accountingRdrs"));
        println("Accounting-Start RDRs:   " + counters.get("RdrRadiusLeg.accountingStartRdrs"));
        println("Accounting-Interim RDRs: " + counters.get("RdrRadiusLeg.accountingInterimRdrs"));
        println("Accounting-Stop RDRs:    " + counters.get("RdrRadiusLeg.accountingStopRdrs"));
        println("Access RDRs:             " + counters.get("RdrRadiusLeg.accessReceivedRdrs"));
        println("Access-Request RDRs:     " + counters.get("RdrRadiusLeg.accessRequestRdrs"));
        println("Access-Accept RDRs:      " + counters.get("RdrRadiusLeg.accessAcceptRdrs"));
        println("Invalid RDRs:            " + counters.get("RdrRadiusLeg.invalidRdrs"));
        println("Successful logins:       " + counters.get("RdrRadiusLeg.loginRdrs"));
        println("Successful logouts:      " + counters.get("RdrRadiusLeg.logoutRdrs"));
        println("Failed logins:           " + counters.get("RdrRadiusLeg.loginErrors"));
        println("Failed logout:           " + counters.get("RdrRadiusLeg.logoutErrors"));

        // 2. we are done ... 
        setResult(SUCCESS);
    }

    /**
     * Resets the LEG counters with resetCounters on the STATISTICS MBean, and only when the LEG is
     * started.
     */
    private void resetStatistics(SessionObject argSession, boolean argVerbose) throws Exception {

        getExceptionHandler().setPrefix("Failed to reset statistics ...");

        // 0. tell the user we are trying to reset statistics ...
        if (argVerbose) {
            printInNewLine("Resetting SCE-Sniffer RADIUS LEG statistics ... ");
        }

        // 0.1 get is running flag.
        Boolean isStarted = (Boolean) argSession.getAttribute(MBeanNames.RDR_RADIUS_LEG, "isStarted");
        
        // sanity check.
        if(isStarted == null){
            setResult(FAILURE, "Failed to retreive the SCE-Sniffer RADIUS LEG attributes");
            return;
        }
        
        // As in showStatistics, an inactive LEG prints a notice and returns SUCCESS without
        // touching any counter.
        if(!isStarted.booleanValue()){
            printInNewLine("SCE-Sniffer RADIUS LEG is not active");
            setResult(SUCCESS);
            return;
        }

        // 0.2 reset the counters.
        argSession.invoke(MBeanNames.STATISTICS, "resetCounters", new Object[]{"RdrRadiusLeg"}, new String[]{"java.lang.String"});

        // 0.3 we are done ...
        if (argVerbose) {
            // Reached only if the resetCounters call, given the group name "RdrRadiusLeg" that
            // prefixes every counter read in showStatistics, returned without throwing. An
            // exception skips this line and goes to the handler under the reset prefix.
            printInNewLine("done");
        }

        // 1. we are done ...
        setResult(SUCCESS);

    }

    /**
     * Reads the single "version" attribute from the RADIUS LEG MBean and prints it unchanged.
     */
    private void showVersion(SessionObject argSession, boolean argVerbose) throws Exception {

        getExceptionHandler().setPrefix("Failed to display information ...");

        // 0. tell the user we are trying to display the version
        if (argVerbose) {
            printInNewLine("Getting SCE-Sniffer RADIUS LEG version info ... ");
        }

        // 0.1 retrieve the version info from the MBeanServer.
        String versionInfo = (String) argSession.getAttribute(MBeanNames.RDR_RADIUS_LEG, "version");

        // 0.2 we are done ...
        if (argVerbose) {
            printInNewLine("done");
        }

        // 1. check for nulls
        if (versionInfo == null) {
            // In verbose mode "done" has already been printed, so the failure message follows it.
            setResult(FAILURE, "Failed to retreive some of the SCE-Sniffer RADIUS LEG attributes");
            return;
        }

        // 2. we can display now  

        println(versionInfo);

        // 3. we are done ... 
        setResult(SUCCESS);

    }
}
