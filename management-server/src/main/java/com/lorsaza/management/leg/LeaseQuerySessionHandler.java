package com.lorsaza.management.leg;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;
import com.lorsaza.management.smm.SubscriberMappings;

import java.io.IOException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.ArrayList;

import org.apache.log4j.Logger;

/**
 * Main class for Lease Query. Creates DHCPLEASEQUERY and parses all received
 * reply messages. Handles login/logout requests of the queried operations.
 * Handles all logic related to failed query attempts, e.g. failovers to
 * redundant DHCP server.
 *
 * Singleton
 *
 */
public final class LeaseQuerySessionHandler {

    /**
     * Maximum length of the client hardware address (chaddr) in a DHCP packet
     */
    private static final int MAX_MAC_ADDR_LENGTH = 16;

    public String toString() {
        return super.toString();
    }

    /**
     * Each statistics line starts with this separator, so the statistics text begins with a line
     * break.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Map of all active sessions
     */
    private SessionRepository sessionRepository = new SessionRepository();

    /**
     * DHCP reply parser and Long package request generator
     */
    private SubscriberLogonCustomizer pkgHandler = null;


    /* ====================================================================== */
    /* Parameters + accessor methods:
    /* ====================================================================== */

    /**
     * Default number of concurrent active sessions
     */
    public static final int DEFAULT_NUMBER_OF_SESSIONS = 256;

    public static final boolean DEFAULT_USE_FORWARDER = true;
    public static final boolean DEFAULT_SUPPORT_CNR = true;

    /**
     * Guards servers, mainServerIndex and the failure-count decisions, so counting, toggling and
     * resetting do not interleave.
     */
    private Object syncLock = new Object();

    public static final byte LEASE_QUERY_MESSAGE_TYPE = 13;

    /**
     * Value for lease query message type.
     */
    public byte leaseQueryMessageType = LEASE_QUERY_MESSAGE_TYPE;

    /* message type of a reply for an active lease */
    public byte leaseActiveMessageType = LEASE_QUERY_MESSAGE_TYPE;

    /**
     * Two DHCP server IPs - the one for activation, and the one for
     * redundancy. In case of DHCP failure toggles the roles of those IPs.
     */
    private InetAddress[] servers = null;

    /**
     * Index of server which is active (currently being queried)
     */
    private int mainServerIndex = 0;

    /**
     * Default session timeout in seconds
     */
    public static final int DEFAULT_SESSION_TIMEOUT = 20;

    /**
     * DHCP Lease Query request session timeout.
     * If a reply is not received within this time - the session goes "dead"
     */
    private int sessionTimeout = DEFAULT_SESSION_TIMEOUT;

    /**
     * Default number of query failure before DHCP toggling is committed
     */
    public static final int MAX_NUMBER_OF_QUERY_FAILURES_BEFORE_FAILOVER = 3;

    /**
     * Number of query failures before DHCP toggling is committed
     */
    private int maxNumberOfQueryFailuresBeforeFailover =
        MAX_NUMBER_OF_QUERY_FAILURES_BEFORE_FAILOVER;

    /**
     * DHCP server port
     */
    private int serverPort = 9067; // default dhcp server port

    /**
     * DHCP client IP address (bind interface)
     */
    private InetAddress clientAddress = null;

    /**
     * Local host address the client socket is bound to
     */
    private InetAddress localhost = null;

    /**
     * DHCP client port
     */
    private int clientPort = 8068; // dhcp client port

    /**
     * Chooses the send path in sendQueryRequest.
     */
    private boolean useForwarder = DEFAULT_USE_FORWARDER;
    /**
     * Enables the handling of reply types 5 and 6 in replyReceived.
     */
    private boolean supportCnr = DEFAULT_SUPPORT_CNR;


    /* ====================================================================== */
    /* UDP receiver and DHCP packet builder + accessor methods:
    /* ====================================================================== */

    /**
     * DHCP socket
     */
    private DatagramSocket outSocket = null;

    /**
     * Returns the client socket, on which the replies to the queries arrive
     * @return client socket, null while there is none
     */
    public DatagramSocket getSocket() {
        return outSocket;
    }


    /* ====================================================================== */
    /* DHCP Option handling + accessor methods:
    /* ====================================================================== */

    /**
     * Array of DHCP options which should be received with the reply to send
     * to the Package handler. Note: any key option should be here. Any other
     * option from this list will be ignored.
     */
    private DHCPData.DHCPOption[] pkgAssociationOptions = null;

    /**
     * Option tags of the package association options (without duplicates),
     * appended to the query option list by createOptionList().
     */
    private byte[] pkgAssociationOptionByteArray = null;

    /**
     * Default DHCP option list (Option 82=subscriber ID and 51=lease time)
     */
    private byte[] optionByteArray = new byte[] {
        82, 51
    };


    /* ====================================================================== */
    /* Logging functionality and accessor methods:
    /* ====================================================================== */

    private static Logger logcat = Logger.getLogger(LeaseQuerySessionHandler.class);

    protected com.lorsaza.management.common.userlog.CustomUserLogMessages userLogFormatter = null;


    /* ====================================================================== */
    /* Statistics:
    /* ====================================================================== */

    public static final String STATS_DHCP_LEASE_QUERY =  "DHCP";

    //The string below should include STATS_DHCP_LEASE_QUERY as its top substring
    public static final String STATS_NUM_SENT_QUERIES =
        STATS_DHCP_LEASE_QUERY+".LeaseQueryLEG.numSentQueries";
    public static final String STATS_NUM_RECEIVED_REPLIES =
        STATS_DHCP_LEASE_QUERY+".LeaseQueryLEG.numReceivedReplies";
    public static final String STATS_NUM_DISCARDED_REPLIES =
        STATS_DHCP_LEASE_QUERY+".LeaseQueryLEG.numDiscardedReplies";
    public static final String STATS_NUM_LEASE_ACTIVE_REPLIES =
        STATS_DHCP_LEASE_QUERY+".LeaseQueryLEG.numLeaseActiveReplies";
    public static final String STATS_NUM_LEASE_NOT_ACTIVE_REPLIES =
        STATS_DHCP_LEASE_QUERY+".LeaseQueryLEG.numLeaseNotActiveReplies";
    public static final String STATS_NUM_FAILED_QUERIES =
        STATS_DHCP_LEASE_QUERY+".LeaseQueryLEG.numFailedQueries";
    public static final String STATS_NUM_CONSECUTIVE_FAILED_QUERIES =
        STATS_DHCP_LEASE_QUERY+".LeaseQueryLEG.numConsecutiveFailedQueries";
    public static final String STATS_NUM_FAILOVERS =
        STATS_DHCP_LEASE_QUERY+".LeaseQueryLEG.numFailovers";
    public static final String STATS_NUM_FAILED_LOGINS =
        STATS_DHCP_LEASE_QUERY+".LeaseQueryLEG.numFailedLogins";
    public static final String STATS_NUM_FAILED_LOGOUTS =
        STATS_DHCP_LEASE_QUERY+".LeaseQueryLEG.numFailedLogouts";

    private StatsVar numSentQueries = null;
    private StatsVar numReceivedReplies = null;
    private StatsVar numDiscardedReplies = null;
    private StatsVar numLeaseActiveReplies = null;
    private StatsVar numLeaseNotActiveReplies = null;
    private StatsVar numFailedQueries = null;
    private StatsVar numConsecutiveFailedQueries = null;
    private StatsVar numFailovers = null;
    private StatsVar numFailedLogins = null;
    private StatsVar numFailedLogouts = null;

    /* ====================================================================== */
    /* Logging flags:
    /* ====================================================================== */

    public static final boolean DEFAULT_LOG_FAILED_QUERIES = true;
    public static final boolean DEFAULT_LOG_ALL_QUERIES = false;
    public static final boolean DEFAULT_LOG_LOGIN_FAILURES = true;

    private boolean logFailedQueries = DEFAULT_LOG_FAILED_QUERIES;
    private boolean logAllQueries = DEFAULT_LOG_ALL_QUERIES;
    private boolean logLoginFailures = DEFAULT_LOG_LOGIN_FAILURES;

    /**
     * Lease time option (51) looked up in the parsed reply
     */
    protected static final DHCPData.DHCPOption LEASE_TIME_OPTION = new DHCPData.DHCPOption(
        (short) 51, (short) -1);

    /**
     * Values accepted by retreiveSubId for subIdFallbackMethod; any other value is logged and
     * treated as no fallback.
     */
    public static final int SUB_ID_NO_FALLBACK = 0;
    public static final int SUB_ID_IP_FALLBACK = 1;

    /**
     * Option type for DHCP Lease Query requests: Relay Agent: Remote ID
     */
    public static final DHCPData.DHCPOption RELAY_AGENT_REMOTE_ID_OPTION = new DHCPData.DHCPOption((short) 82, (short) 2);

    /**
     * Default value for subId option: option 82 (Relay Agent Information),
     * with sub-option of 2 (Relay Agent Remote ID)
     */
    public static final DHCPData.DHCPOption DEFAULT_SUB_ID_OPTION = RELAY_AGENT_REMOTE_ID_OPTION;

    /**
     * What DHCP option contains the subscriber Id?
     */
    protected DHCPData.DHCPOption subIdOption = DEFAULT_SUB_ID_OPTION;

    /**
     * What to use as a subscriber Id, if the option does not exist?
     */
    protected int subIdFallbackMethod = SUB_ID_NO_FALLBACK;

    /**
     * Does the content of the subid option represent a string or binary data?
     * Default is binary
     */
    protected boolean subIdOptionIsString = false;


    /* ====================================================================== */
    /* Constructors and Singleton Instantiation:
    /* ====================================================================== */

    /**
     * Constuctor for Singleton.
     * Creates the statistics counters.
     */
    private LeaseQuerySessionHandler() {

        numSentQueries            = new StatsVar(STATS_NUM_SENT_QUERIES);
        numReceivedReplies        = new StatsVar(STATS_NUM_RECEIVED_REPLIES);
        numDiscardedReplies       = new StatsVar(STATS_NUM_DISCARDED_REPLIES);
        numLeaseActiveReplies     = new StatsVar(STATS_NUM_LEASE_ACTIVE_REPLIES);
        numLeaseNotActiveReplies  = new StatsVar(STATS_NUM_LEASE_NOT_ACTIVE_REPLIES);
        numFailedQueries          = new StatsVar(STATS_NUM_FAILED_QUERIES);
        numConsecutiveFailedQueries    = new StatsVar(STATS_NUM_CONSECUTIVE_FAILED_QUERIES);
        numFailovers              = new StatsVar(STATS_NUM_FAILOVERS);
        numFailedLogins           = new StatsVar(STATS_NUM_FAILED_LOGINS);
        numFailedLogouts          = new StatsVar(STATS_NUM_FAILED_LOGOUTS);

    } //end: constructor

    /**
     * Returns singleton instance
     * @return singleton instance
     */
    public static LeaseQuerySessionHandler getInstance() {
        return INSTANCE;
    }

    protected final DHCPData.DHCPOption getSubIdOption() {
        return subIdOption;
    }

    protected final boolean getSubIdIsString() {
        return subIdOptionIsString;
    }

    protected final int getSubIdFallbackMethod() {
        return subIdFallbackMethod;
    }

    /**
     * Sets object used for formating user-log messages
     * @param _userLogFormatter user log message formater
     */
    public final void setUserLogFormatter(CustomUserLogMessages _userLogFormatter) {
        userLogFormatter = _userLogFormatter;
    }

    /**
     * Sets object used for parsing DHCP reply and creating Long query package
     * @param _pkgHandler handler used for parsing DHCP reply and creating Long
     * query package
     */
    public final void setSubscriberLogonCustomizer(SubscriberLogonCustomizer _pkgHandler) {
        pkgHandler = _pkgHandler;
    }

    /**
     * Sets maximum number of concurrent sessions
     * @param num number of sessions
     */
    public void setSessionRepository(int num) {
        sessionRepository.setMaxSessions(num);
    }

    /**
     * Sets DHCP server IPs and timeout settings
     * @param _servers active server first, followed by standby
     * @param _sessionTimeout DHCP session timeout in seconds
     */
    public void setDhcpServers(String[] _servers, int maxNumberOfRetries,
                               int _sessionTimeout) throws Exception {

        // Rejected before any state changes, so the previous servers stay in use.
        if ((_servers == null) || (_servers.length == 0)) {
            logcat.error("invalid server IPs (null or with len 0)");
            throw new IllegalArgumentException(
                "invalid server IPs (null or empty array)");
        }

        //only the active and the redundant server are used
        int length = Math.min(2, _servers.length);

        //create InetAddress array:
        InetAddress[] ips = new InetAddress[length];
        for (int i = 0; i < length; i++) {
            // Names are resolved before the lock is taken. An unresolvable name throws and leaves
            // the previous servers and index unchanged.
            ips[i] = InetAddress.getByName(_servers[i]);
        }

        // The array and the index are replaced together, so code holding syncLock never sees the
        // new array with an old index. The first entry always becomes active again.
        synchronized(syncLock) {
            servers = ips;
            mainServerIndex = 0;
        }

        // This is reached only if every name resolved, so a failed call changes neither the retry
        // limit nor the timeout.
        maxNumberOfQueryFailuresBeforeFailover = maxNumberOfRetries;
        sessionTimeout = _sessionTimeout;
    }

    /**
     * Set number of retries to send message before failing over
     * @param maxNumberOfRetries max number of retries
     */
    public final void setNumberRetries(int maxNumberOfRetries) {

        this.maxNumberOfQueryFailuresBeforeFailover = maxNumberOfRetries;

    }

    /**
     * DHCP session timeout (in seconds)
     * @param _sessionTimeout session timeout
     */
    public final void setSessionTimeout(int _sessionTimeout) {
        sessionTimeout = _sessionTimeout;
    }

    /**
     * Sets DHCP server port and the client port and address
     * @param sPort DHCP server port
     * @param cPort client port number for sending and receiving Lease Query UDP packets
     * @param cAddr client address for sending and receiving Lease Query UDP packets
     */
    public void setDhcpPorts(int sPort, int cPort, InetAddress cAddr) {

        serverPort = sPort;
        if (outSocket != null) {
            // The socket is recreated only when the client port changes. A new server port or
            // client address leaves it open.
            if (cPort != clientPort) {
                logcat.info("client port has changed from " + clientPort +
                    " to " + cPort + " after resetting the port ");
                try {
                    outSocket.close();
                    outSocket = null;
                } catch (Exception e) {
                    logcat.error(e, e);
                }
            }
        }
        if (outSocket == null) {
            logcat.info(" Creating socket on port " + cPort);
            try {
                localhost = InetAddress.getLocalHost();
                // The socket binds to cAddr, which is also passed into each query. If creation
                // fails, the error is logged and outSocket stays null.
                outSocket = new DatagramSocket(cPort, cAddr);
            } catch (Exception ex) {
                logcat.error("Failed to create instance of LeaseQuerySessionHandler, info: " +
                    ex.getMessage(), ex);
            }
        }
        // This is updated even when socket creation failed. A later call with the same port still
        // retries, because outSocket is null.
        clientPort = cPort;
        clientAddress = cAddr;
    }

    /**
     * Stop.
     */
    public void stop() {

        logcat.info(" Request to stop, closing client socket.");
        try {
            if (outSocket != null) {
                outSocket.close();
                // Clearing the reference lets a later setDhcpPorts create a new socket.
                outSocket = null;
            }
        } catch (Exception e) {
            logcat.error(e, e);
        }

    }

    /**
     * Toggles active DHCP server, increases failover counter and removes all
     * current sessions
     */
    private void toggleDhcpServers()  {

        synchronized(syncLock) {

            // Both addresses are read before the index flips, so the log names the failed server
            // and the newly active one correctly. The redundant server is non-null here because
            // the only caller toggles when isTogglingPossible holds, which means exactly two
            // servers.
            String failedServer = getActiveServer().getHostAddress();
            String activatedServer = getRedundantServer().getHostAddress();

            mainServerIndex = getStandbyIndex();

            UserLog.info("SM", userLogFormatter.get(
                "DhcpLeaseQueryLegMBean.serverToggle",
                new String[] {
                    failedServer, activatedServer
                }));
            logcat.info("Toggled servers: " + failedServer +
                " DHCP server failed, activating server " + activatedServer);

            //release all active session
            int[] releasedSessionIds = sessionRepository.releaseAllActiveSessions();
            for (int i = 0; i < releasedSessionIds.length; i++) {
                numFailedQueries.increaseCount();
                logcat.info("released session " + releasedSessionIds[i] +
                    " due to DHCP server toggle");
            }

            //preparing for failover - reset retry counter
            resetNumberOfFailures(null);

            //increase the failover counter
            numFailovers.increaseCount();

        } //end: synchronized (syncLock)

    }

    /**
     * Returns backup server index
     * @return backup server index
     */
    private int getStandbyIndex() {
        // Maps 0 to 1 and 1 to 0. With a single server, index 1 is out of range, which
        // getRedundantServer guards against.
        return (mainServerIndex == 0) ? 1 : 0;
    }

    /**
     * Returns address of active server
     * @return address of active server
     */
    public InetAddress getActiveServer() {
        synchronized(syncLock) {
            // Returns null until setDhcpServers has run.
            if (servers != null) {
                return servers[mainServerIndex];
            }

            return null;
        }
    }

    /**
     * Returns address of redundant server
     * @return address of redundant server
     */
    public InetAddress getRedundantServer() {
        synchronized(syncLock) {
            if ((servers != null) && (servers.length > getStandbyIndex())) {
                return servers[getStandbyIndex()];
            }

            return null;
        }
    }

    /**
     * Increments number of failures and toggles servers if necessary.
     * @param server address of server where timeout occurred 
     * @return true if servers did toggle, false otherwise
     */
    public boolean incrementNumberOfFailures(InetAddress server) {

        synchronized(syncLock) {
            // A null server counts against the active one. A timeout reported for a server that is
            // no longer active changes nothing, for example from a session sent before a toggle.
            // It cannot push the newly activated server toward another failover.
            if ((server == null) || server.equals(getActiveServer())) {
                // With a single server toggling is impossible. The consecutive counter then keeps
                // growing past the limit, and this test stays true for every later failure.
                if (isTooManyFailures() && isTogglingPossible()) {
                    //too many failures, change the servers
                    toggleDhcpServers();
                    return true;
                }

                //increasing failure counters
                numFailedQueries.increaseCount();
                numConsecutiveFailedQueries.increaseCount();
            }
            return false;
        }

    }

    /**
     * Checks if number of failures passed the allowed limit.
     * @return true if there are too many failures, false otherwise
     */
    public boolean isTooManyFailures() {
        // The failure being reported is tested before it is counted, hence the +1. With the limit
        // of 3, counters 0 and 1 give 1 and 2, so those failures are only counted. At counter 2
        // the third consecutive failure gives 3 >= 3 and triggers a failover instead. A limit of 0
        // or 1 makes every failure a failover candidate.
        return ( (numConsecutiveFailedQueries.getCounter() + 1) >=
            maxNumberOfQueryFailuresBeforeFailover);
    }

    /**
     * Checks if toggling is possible - requires at least two DHCP servers.
     * @return true if toggling is possible, false otherwise
     */
    public boolean isTogglingPossible() {
        // setDhcpServers rejects empty arrays and keeps at most two entries, so once servers are
        // set this means exactly two.
        return ((servers != null) && (servers.length != 1));
    }

    /**
     * Resets retry counter for consecutive failures or queries to active
     * server (this includes failover tries). If param is not null, server
     * must be active server for reset to be done.
     * @param server address of server where reply was received 
     */
    public void resetNumberOfFailures(InetAddress server) {

        synchronized(syncLock) {
            // A reply from a server that is no longer active does not clear the count for the
            // active one.
            if ((server == null) || server.equals(getActiveServer())) {
                numConsecutiveFailedQueries.reset() ;
            }
        }

    }

    /**
     * Sets flags defining which messages should be logged
     * @param _logFailedQueries sets logging of failed queries 
     * @param _logAllQueries sets logging of all queries 
     * @param _logLoginFailures sets logging of all failed login attempts 
     */
    public void setLoggingFlags(boolean _logFailedQueries,
                                boolean _logAllQueries,
                                boolean _logLoginFailures) {

        logFailedQueries = _logFailedQueries;
        logAllQueries    = _logAllQueries;
        logLoginFailures = _logLoginFailures;
    }

    /**
     * Should we log failed Lease Query attempts?
     * @return true if failed Lease Query attempts are being logged
     */
    public final boolean getLogFailedQueries() {
        return logFailedQueries;
    }

    /**
     * Should we log all Lease Query attempts?
     * @return true if all Lease Query attempts are being logged
     */
    public final boolean getLogAllQueries() {
        return logAllQueries;
    }

    /**
     * Should we log Login failures?
     * @return true if Login failures are being logged
     */
    public final boolean getLogLoginFailure() {
        return logLoginFailures;
    }

    /**
     * Returns maximum number of sessions that may be open in parallel
     * @return number of sessions
     */
    public int getNumberOfSessions() {
        return sessionRepository.getMaxSessions();
    }

    /**
     * Sets the current Lease Query message type.
     */
    public final void setLeaseQueryMessageType(byte type) {
        leaseQueryMessageType = type;
    }

    /**
     * Sets the current Lease Active message type.
     */
    public final void setActiveMessageType(byte type) {
        leaseActiveMessageType = type;
    }

    /**
     * Returns lease query waiting time
     * @return lease query waiting time
     */
    public final int getSessionTimeout() {
        return sessionTimeout;
    }

    /**
     * Returns lease query session object
     * @param sessionId transaction ID
     * @return session object
     */
    public LeaseQuerySession getLeaseQuerySession(int sessionId) {
        return sessionRepository.getSession(sessionId);
    }

    /**
     * Sets DHCP options that will be included in a lease query and be
     * processed/returned by the customizer
     * @param options to be included
     */
    public void setPackageAssociationOptions(DHCPData.DHCPOption[] options) {
        pkgAssociationOptions = options;
        // createOptionList reads this array, so the conversion must come first. A null options
        // array removes the package tags and leaves only the sub ID and lease time tags.
        pkgAssociationOptionByteArray = convertOptionArrayToByteArray(options);
        optionByteArray = createOptionList();
    }

    public final DHCPData.DHCPOption[] getPackageAssociationOptions() {
        return pkgAssociationOptions;
    }

    /**
     * Converts list of options in a byte array of tags.
     * @param options DHCP option list
     * @return byte array with option tags
     */
    protected byte[] convertOptionArrayToByteArray(DHCPData.DHCPOption[] options) {

        byte[] opts = null;
        
        if (options != null) {
            
            ArrayList list = new ArrayList();
            boolean add;
            
            // Only the last occurrence of each type is kept, and the kept tags stay in their
            // original order. Example: types {82, 60, 82} give {60, 82}. A null input returns
            // null; an empty one returns an empty array. Subtypes are ignored, so options that
            // differ only in subtype share one tag.
            for (int i = 0; i < options.length; i++) {
                
                short type = options[i].type;
                add = true;
                
                for (int j = i + 1; j < options.length; j++)
                  if (type == options[j].type) {
                      add = false;
                      break;
                  }
                // Only the low eight bits of the type are kept. Tags above 127 are stored as
                // negative bytes with the same bit pattern.
                if (add)
                  list.add(new Byte((byte) type));
            } //for

            opts = new byte[list.size()];

            for (int i = 0; i < list.size(); i++) {
                opts[i] = ((Byte) list.get(i)).byteValue();
                logcat.debug("get option " + opts[i]);
            }
        } //end: if

        return opts;
    }

    public boolean shouldSkipCiaddrCheck(LeaseQueryReply reply) {
        // Only type 6 replies skip the check, and only while CNR support is on.
        if (supportCnr && (reply.getType() == 6)) {
            // with CNR support, ciaddr is not checked for replies of type 6
            return true;
        }
        return false;
    }

    public boolean isLeaseActiveCnrStyle(LeaseQueryReply reply) {
        if (reply.getType() != 5) {
            return false;
        }

        // The reply counts as active only when option 51 is present and its value is positive; a
        // zero or missing lease is not active. The lease time is unsigned, so an infinite lease
        // (0xFFFFFFFF) is active. This method does not check supportCnr; replyReceived does.
        byte[] data = reply.getOption(51);
        if (data != null) {
            long lease = LegUtils.byteArrayToInt(data) & 0xFFFFFFFFL;
            logcat.debug("got an ACK when CNR support is on the lease is " + lease);
            return lease > 0;
        }
        logcat.debug("got an ACK when CNR support is on, but there is no lease option");
        return false;
    }

    /**
     * @param operation operation
     * @throws IllegalArgumentException if session cannot be created
     * @return true if query was sent, false otherwise
     */
    public boolean sendQueryRequest(ExternalOperation operation)
        throws IllegalArgumentException {

        LeaseQuerySession session = null;

        try {
            session = sessionRepository.createSession();
            session.setOperation(operation);
            session.setExpirationTime(getSessionTimeout());
        } catch (IllegalArgumentException ex) {
            String info = "Failed to send query, info: " + ex.getMessage();
            logcat.error(info, ex);
            // Only the message is passed on. The original exception is logged above but not
            // attached as the cause.
            throw new IllegalArgumentException(info);
        }

        LeaseQueryRequest leaseQuery = new LeaseQueryRequest(leaseQueryMessageType, optionByteArray);
        // The queried IP is narrowed to int to fill the 32-bit address. Addresses above 2^31
        // become negative ints but keep their bit pattern.
        int queriedIp = (int) session.getQueriedIp();
        leaseQuery.setQueryParameters(session.getId(), queriedIp, clientAddress);
        InetAddress server = getActiveServer();
        // The server is stored with the session so that later failure and success accounting
        // refers to the server actually queried, even after a toggle.
        session.setActiveServer(server);

        if (logAllQueries) {
            String[] options = ArrayUtilities.unsignedByteArrayToStringArray(optionByteArray);
            // This reads mappings[0], so when all queries are logged the queried subscriber data
            // must hold at least one mapping.
            String msg = userLogFormatter.get("DhcpLeaseQueryLegMBean.queryToBeSent", new
                String[] {
                    String.valueOf(session.getId()),
                    operation.getQueriedSubData().mappings[0],
                    server.getHostAddress(),
                    ArrayUtilities.stringArrayToString(options, ",")
                });

            UserLog.info("SM", msg);
            logcat.debug(msg);
        }

        // The state is set before the packet is sent, because checkSessionValidForReply accepts a
        // reply only in this state. This way the state is in place whenever the reply is handled.
        session.setSessionStateLeaseQuerySent();
        
        try {
            // With the forwarder, the packet goes to this host's address on serverPort and the
            // DHCP server's raw address bytes are handed to send. Otherwise it goes straight to
            // the server.
            if (useForwarder) {
                leaseQuery.send(localhost, serverPort, outSocket, server.getAddress());
            } else {
                leaseQuery.send(server, serverPort, outSocket);
            }
            if (logcat.isDebugEnabled())
                logcat.debug("Query details " + leaseQuery.toString());
            numSentQueries.increaseCount();
            if (logcat.isDebugEnabled()) {
                logcat.debug("Statistics info:" + getStatistics());
            }
            return true;
        } catch (IOException leaseQuerySend) {
            String info = "Failed to send query for IP="
                + IPUtilities.ipLongToString(queriedIp)
                + ", info: " + leaseQuerySend.getMessage();
            logcat.error(info, leaseQuerySend);
            // An IO failure is logged and reported as false, and it is not counted as a sent
            // query.
            return false;
        }
    }

    /**
     * Reply to a lease query received from the DHCP server.
     * Parse it, and if lease active, login the IP mapping.
     *
     * @param reply lease query reply
     */
    public void replyReceived(LeaseQueryReply reply) {

        // This is counted before any validation, so it includes replies later counted as
        // discarded.
        numReceivedReplies.increaseCount();
        int id = reply.getXid();
        if (logcat.isDebugEnabled()) {
            logcat.debug("Reply was received for transaction ID=" + id +
            ", reply: " + reply.toString());
        }

        LeaseQuerySession session = checkSessionValidForReply(id);
        if (session != null) {

            int queriedIp = (int) session.getQueriedIp();
            String queriedIpS = IPUtilities.ipLongToString(queriedIp);

            //check if this is a real reply to the query - compare sent IP against ciaddr
            byte[] ciaddr = reply.getCiaddr();

            // The transaction ID found the session, but the reply's ciaddr must also equal the
            // queried IP. With CNR support, type 6 replies skip this comparison. On a mismatch the
            // session is released here, so a later reply with the same ID finds no session.
            if (!LeaseQueryUtil.compareIp(queriedIp, ciaddr) && !shouldSkipCiaddrCheck(reply)) {
                String ciaddrS = LeaseQueryUtil.getIpAsString(ciaddr);
                logcat.error("Session with sessionId=" + id + ", queriedIp=" + queriedIpS +
                    " does not match ciaddr=" + ciaddrS + ", reply is discarded");
                if (logAllQueries || logFailedQueries) {
                    UserLog.error("SM", userLogFormatter.get(
                        "DhcpLeaseQueryLegMBean.leaseReplyInvalidSession",
                        new String[] {
                            String.valueOf(id), queriedIpS, ciaddrS
                        }));
                }
                numDiscardedReplies.increaseCount();
                sessionRepository.releaseSession(id);
                return;
            }

            // This uses the server the session was sent to, not the current one. A late reply from
            // a server that was toggled away from does not clear the count of the server now
            // active. It runs only after the ciaddr check passed, so a mismatched reply never
            // resets the count.
            resetNumberOfFailures(session.getActiveServer());

            // leaseActiveMessageType is tested first. Under CNR support a type 5 reply also counts
            // as active when it carries a positive lease time. Every other reply goes to the
            // not-active branch and logs the subscriber out.
            if (reply.getType() == leaseActiveMessageType ||
                    (supportCnr && isLeaseActiveCnrStyle(reply))) {

                logcat.debug("Active lease reply was received, going to login IP="
                    + queriedIpS);
                // loginOperation returns false only when the reply gave no usable login data. A
                // login that threw still returns true, so that reply is counted as active and also
                // in numFailedLogins.
                if (loginOperation(reply, session.getOperation()) == true) {
                    numLeaseActiveReplies.increaseCount();
                } else {
                    numDiscardedReplies.increaseCount();
                }

            } else {  //Not active

                logcat.debug("Query reply for IP=" + queriedIpS +
                    " with not-active message type : " +
                    reply.replyTypeAsString() + " (" +
                    reply.getType() + ')');

                if (logAllQueries) {
                    UserLog.warn("SM", userLogFormatter.get(
                        "DhcpLeaseQueryLegMBean.leaseReplyNotActive",
                        new String[] {
                            String.valueOf(reply.getXid()), queriedIpS
                        }));
                }
                numLeaseNotActiveReplies.increaseCount();

                // A logout failure is counted and, depending on the flags, logged, but it is not
                // rethrown. The session is still released below.
                try {
                    session.getOperation().logout();
                } catch (Exception e) {
                    numFailedLogouts.increaseCount();
                    if (logAllQueries || logFailedQueries) {
                        UserLog.warn("SM", userLogFormatter.get(
                            "DhcpLeaseQueryLegMBean.logoutFailed",
                            new String[] {
                                String.valueOf(reply.getXid()), queriedIpS,
                                Exceptions.getRootMessage(e)
                            }));
                    }
                } //end: logout
            }

            // Both the active and the not-active branch reach this line, so every reply that
            // passed validation ends its session. A ciaddr mismatch released the session earlier
            // and returned.
            releaseSession(id);

            if (logcat.isDebugEnabled()) {
                logcat.debug("Statistics info:" + getStatistics());
            }

        } else {
            // There is no usable session for this ID: it is unknown, already released, or was just
            // released by checkSessionValidForReply. Nothing is released here.
            String ciaddrS = LeaseQueryUtil.getIpAsString(reply.getCiaddr());
            logcat.warn("Lease reply received (" + id + ") for IP " + ciaddrS +
            ", but there is no session in the repository - maybe it has expired");
            if (logAllQueries || logFailedQueries) {
                UserLog.warn("SM", userLogFormatter.get(
                    "DhcpLeaseQueryLegMBean.leaseReplyNoSession",
                    new String[] {
                        String.valueOf(id), ciaddrS
                    }));
            }
            numDiscardedReplies.increaseCount();
        }
    }

    /**
     * Method handling login operation of external operation object.
     * Builds the login data from the reply, lets the customizer convert it
     * and logs in the subscriber. Failed logins are counted and, depending
     * on the logging flags, written to the user log.
     * @param reply reply received from the DHCP server
     * @param operation query that was sent as a result of reply received
     * @return true if login was attempted, false if the reply could not be used
     */
    private boolean loginOperation(LeaseQueryReply reply,
                                   ExternalOperation operation) {
        DHCPData dhcpData = parseDHCPData(reply);
        SubscriberLoginData loginData = new SubscriberLoginData();
        // -1 remains when the reply has no lease time option; otherwise the field holds the
        // option's value read as an int.
        loginData.autoLogoutTime = -1;

        //find lease time option
        DHCPData.DHCPOption option = dhcpData.findDHCPParam(LEASE_TIME_OPTION);
        if (option != null) {
            loginData.autoLogoutTime = LegUtils.byteArrayToInt(option.data);
            logcat.debug("auto logout time = " + loginData.autoLogoutTime);
        }

        // The single mapping is the reply's ciaddr, which replyReceived has already compared
        // against the queried IP.
        loginData.mappings = new String[] {
            IPUtilities.ipLongToString(dhcpData.assignedIp)
        };
        loginData.mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;

        loginData.subscriberName = retreiveSubId(dhcpData,
                                                 subIdOption,
                                                 subIdFallbackMethod,
                                                 subIdOptionIsString,
                                                 loginData.mappings[0]);

        if (loginData.subscriberName == null) {
            logcat.error(
                "DHCPLEASEACTIVE received (" + reply.getXid() +
                ") but there is no subscriber Id: " +
                "" +
                operation.getQueriedSubData().mappings[0]);

            if (logAllQueries || logFailedQueries || logLoginFailures) {
                UserLog.error("SM", userLogFormatter.get(
                    "DhcpLeaseQueryLegMBean.leaseActiveReplyNoSubId",
                    new String[] {
                        String.valueOf(reply.getXid()), loginData.mappings[0]
                    }));
            }
            // Returning false makes replyReceived count the reply as discarded, and no login is
            // attempted.
            return false;
        } //end: subId is null

        loginData.domain = operation.getQueriedSubData().domain;

        logcat.debug("domain = " + loginData.domain);

        loginData.isMappingAdditive = true;

        if (dhcpData.cpeMac != null && dhcpData.cpeMac.startsWith(loginData.subscriberName)) {
            logcat.debug("this is a CM lease query !!!! for CM " + loginData.subscriberName);
        }

        //Subscriber Login Data may now be subclassed
        loginData = pkgHandler.convert(dhcpData, loginData, "LeaseQueryListener");

        // convert may hand back a different SubscriberLoginData object. Null means the customizer
        // rejected the reply, and no login happens.
        if (loginData != null) {

            if (logAllQueries) {
                UserLog.info("SM", userLogFormatter.get(
                    "DhcpLeaseQueryLegMBean.leaseActiveReplyReceived",
                    new String[] {
                        String.valueOf(reply.getXid()), loginData.toString()
                    }));
                if (logcat.isDebugEnabled()) {
                    logcat.debug(
                        "DHCPLEASEACTIVE received (" + reply.getXid() +
                        ") logging in subscriber:" + loginData.toString());
                }
            }

            try {
                // A login exception is counted and, depending on the flags, logged, but it is not
                // rethrown; the method still returns true.
                operation.login(loginData);
            } catch (Exception e) {
                numFailedLogins.increaseCount();
                if (logAllQueries || logFailedQueries) {
                    UserLog.warn("SM", userLogFormatter.get(
                        "DhcpLeaseQueryLegMBean.loginFailed",
                        new String[] {
                            String.valueOf(reply.getXid()),
                            loginData.subscriberName, Exceptions.getRootMessage(e)
                        }));
                }
            } //end: handle all possible errors thrown from external ops

            return true;

        } else {  //failed

            if (logAllQueries || logFailedQueries || logLoginFailures) {

                UserLog.error("SM", userLogFormatter.get(
                    "DhcpLeaseQueryLegMBean.leaseActiveReplyPkgFailed",
                    new String[] {
                        String.valueOf(reply.getXid()), dhcpData.toString()
                    }));
                if (logcat.isDebugEnabled()) {
                    logcat.debug(
                        "DHCPLEASEACTIVE received (" + reply.getXid() +
                        ") but custmization failed:" + dhcpData.toString());
                }
            }
            logcat.debug("package association failue");
            return false;
        }

    }

    private DHCPData parseDHCPData(LeaseQueryReply reply) {
        DHCPData dhcpData = new DHCPData();

        byte[] macAddr = reply.getChaddr();

        // cpeMac is null when chaddr is longer than MAX_MAC_ADDR_LENGTH; loginOperation allows for it.
        dhcpData.cpeMac = macAddrString(macAddr);
        logcat.debug("MAC address = " + dhcpData.cpeMac);

        dhcpData.relayAgentIp = LeaseQueryUtil.getIpAsInt(reply.getGiaddr());
        logcat.debug("Relay agent IP = " + IPUtilities.ipLongToString(dhcpData.relayAgentIp));
        dhcpData.assignedIp = LeaseQueryUtil.getIpAsInt(reply.getCiaddr());
        logcat.debug("Assigned IP = " + IPUtilities.ipLongToString(dhcpData.assignedIp));
        dhcpData.releasedIp = 0L;
        logcat.debug("Transaction ID = " + reply.getXid());

        ArrayList dhcpOptions = new ArrayList();
        byte[] data =  reply.getOption(51);

        DHCPData.DHCPOption dhcpOption = null;

        // Options are collected in this order: lease time, then the sub ID option, then each
        // package association option. The same option can appear twice when it is also a package
        // association option.
        if (data != null) {
            dhcpOption = new DHCPData.DHCPOption((short) 51, data);
            dhcpOptions.add(dhcpOption);
            logcat.debug("option 51 exists - size " + reply.getOption(51).length);
        }

        // A subType of -1 looks up the whole option; any other value selects that sub-option.
        if (subIdOption.subType == -1) {

            data = reply.getOption(subIdOption.type);

        } else {

            data = reply.getOption(subIdOption.type, subIdOption.subType);

        }

        if (data != null) {

            dhcpOption = new DHCPData.DHCPOption(subIdOption.type, subIdOption.subType, data);
            dhcpOptions.add(dhcpOption);
            logcat.debug("sub-Id option exists - size " + reply.getOption(subIdOption.type).length);
        }

        if (pkgAssociationOptions != null) {

            for (int i = 0; i < pkgAssociationOptions.length; i++) {

                if (pkgAssociationOptions[i].subType == -1) {
                    data = reply.getOption(pkgAssociationOptions[i].type);

                    if (data != null) {
                        dhcpOption = new DHCPData.DHCPOption(pkgAssociationOptions[i].type, data);
                        dhcpOptions.add(dhcpOption);

                        //option exists
                        logcat.debug("option " + pkgAssociationOptions[i].type +
                            " exists - size " + data.length);
                    }

                } else {

                    data = reply.getOption(pkgAssociationOptions[i].type, pkgAssociationOptions[i].subType);

                    if (data != null) {
                        dhcpOption = new DHCPData.DHCPOption(pkgAssociationOptions[i].type,
                                pkgAssociationOptions[i].subType, data);
                        dhcpOptions.add(dhcpOption);
                        //option exists
                        logcat.debug("option " + pkgAssociationOptions[i].type + "(" +
                            pkgAssociationOptions[i].subType + ") exists - size " + data.length);
                    }
                }
            }
        }

        dhcpData.options = (DHCPData.DHCPOption[]) dhcpOptions.toArray(new DHCPData.DHCPOption[dhcpOptions.size()]);

        return dhcpData;
    }

    private static String macAddrString(byte[] macAddrArray) {

        // Sixteen bytes is the size of the chaddr field. A longer array yields null instead of a
        // hex string.
        if (macAddrArray.length > MAX_MAC_ADDR_LENGTH) {
            logcat.error("mac address array size is too long " + macAddrArray.length);
            return null;
        }
        return LegUtils.byteArrayToHexString(macAddrArray);

    }

    /**
     * releases a session without LOGOUT request.
     * This method should only be used when an error in the DHCP session has
     * occurred.
     * @param sId the session ID
     */
    public void releaseSession(int sId) {

        logcat.debug("Going to release session=" + sId);
        sessionRepository.releaseSession(sId);
        logcat.debug("Session=" + sId + " is released, current number of active sessions=" +
            getNumberOfActiveSession());
    }

    /**
     * Checks if session is valid for receiving the reply
     * @param id transaction ID of received reply
     * @return valid session object, or null if invalid session
     */
    private LeaseQuerySession checkSessionValidForReply(int id) {

        LeaseQuerySession session = sessionRepository.getSession(id);
        if (session == null) {
            logcat.error("Session with sessionId=" + id +
                " is invalid during receive, reply is discarded");
            return null;
        }
        // Only a session in the sent state may take a reply. A session in any other state is
        // released here, and the caller then treats the reply as having no session.
        if (!session.isInLeaseQuerySentState()) {
            logcat.error("Session with sessionId=" + id +
                " is in invalid state during receive, reply is discarded");
            releaseSession(id);
            return null;
        }
        return session;
    }

    /**
     * Returns lease query statistics query
     * @return statistics string
     */
    public String getStatistics() {
        StringBuffer sb = new StringBuffer("");
        sb.append(LINE_SEPARATOR + "Current time: " +
            LeaseQueryUtil.getTimeAsString(System.currentTimeMillis()));
        sb.append(LINE_SEPARATOR + "Number of sent queries=" +
            numSentQueries.getCounter());
        sb.append(LINE_SEPARATOR + "Number of lease active replies=" +
            numLeaseActiveReplies.getCounter());
        sb.append(LINE_SEPARATOR + "Number of lease not-active replies=" +
            numLeaseNotActiveReplies.getCounter());
        sb.append(LINE_SEPARATOR + "Number of received replies=" +
            numReceivedReplies.getCounter());
        sb.append(LINE_SEPARATOR + "Number of invalid replies=" +
            numDiscardedReplies.getCounter());

        sb.append(LINE_SEPARATOR + "Total number of timed-out sessions=" +
            numFailedQueries.getCounter());
        sb.append(LINE_SEPARATOR + "Number of consecutive timed-out sessions=" +
            numConsecutiveFailedQueries.getCounter());

        sb.append(LINE_SEPARATOR + "Number of failed login operations=" +
            numFailedLogins.getCounter());
        sb.append(LINE_SEPARATOR + "Number of failed logout operations=" +
            numFailedLogouts.getCounter());

        sb.append(getSessionMap());

        return sb.toString();
    }

    /**
     * Returns string representation of session map
     * @return string representation of session map
     */
    public String getSessionMap() {
        StringBuffer sb = new StringBuffer("");
        sb.append(LINE_SEPARATOR + "Number of active sessions=" +
            getNumberOfActiveSession());
        return sb.toString();
    }

    /**
     * Returns number of discarded replies. Reply may be discarded for any
     * reason why it doesn't meet requirements:
     * 1. request does not exist
     * 2. request has timed out
     * 3. request has invalid state
     * 4. reply does not belong to this request
     * 5. an active lease reply could not be used for login
     *
     * @return number of discarded replies
     */
    public long getNumDiscardedReplies() {
        return numDiscardedReplies.getCounter();
    }

    /**
     * Returns number of failed queries in total (since starting logging)
     * @return number of failed queries
     */
    public long getNumFailedQueries() {
        return numFailedQueries.getCounter();
    }

    /**
     * Returns number of consecutive failed queries
     * @return number of consecutive failed queries
     */
    public long getNumConsequtiveFailedQueries() {
        return numConsecutiveFailedQueries.getCounter();
    }

    /**
     * Returns number of "DHCPLEASEACTIVE" messages received as a response to
     * "DHCPLEASEQUERY" request
     * @return number of lease active replies
     */
    public long getNumLeaseActiveReplies() {
        return numLeaseActiveReplies.getCounter();
    }

    /**
     * Returns number of not-active replies received as a response to
     * "DHCPLEASEQUERY" request
     * @return number of lease not-active replies
     */
    public long getNumLeaseNotActiveReplies() {
        return numLeaseNotActiveReplies.getCounter();
    }

    /**
     * Returns number of replies that were received after "DHCPLEASEQUERY"
     * request
     * @return number of replies received
     */
    public long getNumReceivedReplies() {
        return numReceivedReplies.getCounter();
    }

    /**
     * Return number of queries sent
     * @return number of queries sent
     */
    public long getNumSentQueries() {
        return numSentQueries.getCounter();
    }

    /**
     * Returns number of current active sessions
     * @return number of current active sessions
     */
    public int getNumberOfActiveSession() {
        return sessionRepository.getCurrentSessions();
    }

    /**
     * Returns the high-water mark of concurrent sessions.
     * @return the concurrent session high-water mark
     */
    public long getConcurrentSessionHighWater() {
        return sessionRepository.getConcurrentSessionHighWater();
    }

    /**
     * Returns number of failover operations
     * @return number of failover operations
     */
    public long getNumFailovers() {
        return numFailovers.getCounter();
    }

    /**
     * Returns number of failed login operations
     * @return number of failed login operations
     */
    public long getNumFailedLogins() {
        return numFailedLogins.getCounter();
    }

    /**
     * Returns number of failed logout operations
     * @return number of failed logout operations
     */
    public long getNumFailedLogouts() {
        return numFailedLogouts.getCounter();
    }

    /**
     * Returns expired sessions
     * @return expired sessions
     */
    public LeaseQuerySession[] getExpiredSessions() {
        return sessionRepository.getExpiredSessions();
    }

    /**
     * Returns whether or not to use forwarder
     * @return use forwarder or not
     */
    public final boolean getUseForwarder() {
        return this.useForwarder;
    }

    /**
     * Sets whether or not to use forwarder
     * @param _useForwarder use forwarder or not
     */
    public final void setUseForwarder(boolean _useForwarder) {
        this.useForwarder = _useForwarder;
    }

    /**
     * Returns support cnr
     * @return support cnr
     */
    public final boolean getSupportCnr() {
        return this.supportCnr;
    }

    /**
     * Sets support cnr
     * @param _supportCnr support cnr
     */
    public final void setSupportCnr(boolean _supportCnr) {
        this.supportCnr = _supportCnr;
    }

    /**
     * This must stay below RELAY_AGENT_REMOTE_ID_OPTION and DEFAULT_SUB_ID_OPTION. Static fields
     * are set in textual order, and the constructor runs the instance initializer subIdOption =
     * DEFAULT_SUB_ID_OPTION. If this line came earlier, that static field would still be null and
     * subIdOption would start as null.
     */
    private static final LeaseQuerySessionHandler INSTANCE =
        new LeaseQuerySessionHandler();

    /**
     * Extracts subId according to a configuration
     * @param dhcpData parsed DHCP data
     * @param subId subId DHCP option
     * @param fallbackMethod fallback method - what to do if no subId option?
     * @param isString is the data a string?
     * @param ip IP mapping
     * @return extracted subId
     */
    public static String retreiveSubId(DHCPData dhcpData,
                                 DHCPData.DHCPOption subId, int fallbackMethod,
                                 boolean isString, String ip) {

        DHCPData.DHCPOption option = dhcpData.findDHCPParam(subId);

        // An option that is present but has null data is treated as missing, and the fallback
        // applies.
        if ((option != null) && (option.data != null)) {

            // Binary data becomes a hex string. String data is decoded with the platform default
            // charset and trimmed.
            if (!isString) {
                return LegUtils.byteArrayToHexString(option.data);
            }

            return (new String(option.data)).trim();
        }

        //option not found

        switch (fallbackMethod) {

            // Placing default first does not change matching. An unknown method is logged and
            // behaves like SUB_ID_NO_FALLBACK, returning null.
            default:
                logcat.warn("retreiveSubId: invalid fallback settings - " +
                    fallbackMethod);
                break;

            case SUB_ID_NO_FALLBACK:
                logcat.debug("retreiveSubId: no fallback");
                break;

            case SUB_ID_IP_FALLBACK:
                if (ip != null) {
                    logcat.debug("retreiveSubId: falling back to IP as " +
                        "Sub-Id: " + ip);
                    return "IP_" + ip;
                }
                logcat.warn("retreiveSubId: falling back to IP but it is null");
                break;

        } //end: switch(fallbackMethod)

        return null;

    } //end: retreiveSubId()

    /**
     * Method to set subId extraction from packet configuration.
     * A null option is ignored.
     * @param option subId DHCP option
     * @param fallbackMethod fallback method - what to do if no subId option?
     * @param isString is the data a string?
     */
    public void setSubIdCfg(DHCPData.DHCPOption option, int fallbackMethod, boolean isString) {

        // A null option leaves all three settings unchanged, including fallbackMethod and
        // isString.
        if (option != null) {
            subIdOption            = option;
            subIdFallbackMethod    = fallbackMethod;
            subIdOptionIsString    = isString;
            // The option list starts with subIdOption.type, so it must be rebuilt whenever the sub
            // ID option changes.
            optionByteArray = createOptionList();
        }

    }

    private byte[] createOptionList() {
        // Query option list layout: the subscriber ID option tag, then lease time 51, then the
        // package association tags. Example: sub ID option 82 with package tags {60, 82} gives
        // {82, 51, 60, 82}. Overlaps with the first two entries are not removed.
        byte[] options = new byte[2 + (pkgAssociationOptionByteArray == null ? 0 :
                                       pkgAssociationOptionByteArray.length)];
        options[0] = (byte) subIdOption.type;
        options[1] = 51;
        if (pkgAssociationOptionByteArray != null) {
            System.arraycopy(pkgAssociationOptionByteArray, 0,
                             options, 2, pkgAssociationOptionByteArray.length);
        }
        return options;
    }

} //end: class LeaseQuerySessionHandler
