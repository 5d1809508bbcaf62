/*
 * Connects the external-pull dispatcher to DHCP lease queries. handleSubscriber passes each
 * accepted operation to the shared LeaseQuerySessionHandler, which sends the query, and a receiver
 * thread reads replies from the handler's current socket and passes each to handler.replyReceived.
 * A daemon timer runs expireSessions every half second to end unanswered sessions and count a
 * failure against the server asked. validateConfiguration checks the section's keys.
 * applyConfiguration pushes them into the handler and keeps a copy of the keys that are set, which
 * getConfiguration returns. startMBean registers with the dispatcher only after the receiver and
 * timer run, and stopMBean unregisters before stopping them.
 */
package com.lorsaza.management.leg;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.userlog.CustomUserLogMessages;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;
import com.lorsaza.management.smm.ExternalPull.ExternalPullClient;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberLogonCustomizer;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Timer;
import java.util.TimerTask;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * The DHCP lease-query login event generator (LEG). An external pull client: for each pull or
 * auto-logout operation it has the LeaseQuerySessionHandler query the DHCP server about the IP;
 * it receives the replies on the client port and hands them to the handler, which logs the
 * subscriber in or out. A timer ends the queries that got no reply in time and counts them as
 * failures of the server asked, so that the handler fails over to the redundant server.
 */
public class DhcpLeaseQueryLegMBean extends ExtendedMBean implements ConfigurationParticipant, ExternalPullClient {

    public boolean isOperationSupported(long capabilities) {
        // The capability word packs an operation type and a platform into separate bit ranges, and
        // each range is isolated by its mask before comparing.
        long type = capabilities & ExternalOperation.TYPE_MASK;
        // Only pull and auto-logout operations are accepted, and only when the platform bits are
        // not SCE.
        return (type == ExternalOperation.TYPE_PULL || type == ExternalOperation.TYPE_AUTO_LOGOUT) &&
            (capabilities & ExternalOperation.PLATFORM_MASK) != ExternalOperation.PLATFORM_SCE;
    }

    public void handleSubscriber(ExternalOperation operation) {
        try {
            // A false return means the handler did not send the query; the operation is only
            // logged, not retried.
            if (!handler.sendQueryRequest(operation)) {
                logcat.warn("lease query not sent for " + operation.getQueriedSubData());
            }
        } catch (RuntimeException e) {
            // all sessions in use, or no client socket: the dispatcher goes on with the next operation
            logcat.warn("lease query not sent: " + e, e);
        }
    }

    /** Sets the handler up, starts the receiver and the expiry timer, registers for external pull. */
    public void startMBean() {
        // The user-log message texts come from the properties resource on the classpath.
        handler.setUserLogFormatter(new CustomUserLogMessages(USER_LOG_MESSAGES));
        // The customizer returns the handler's login data unchanged, so no field is altered on the
        // way to logon.
        handler.setSubscriberLogonCustomizer(new SubscriberLogonCustomizer() {
            public SubscriberLoginData convert(Object receivedData, SubscriberLoginData loginData, String source) {
                return loginData;
            }
        });
        // The flag must be true before the thread starts, or the receive loop would end at once.
        running = true;
        receiver = new Thread("DhcpLeaseQueryReceiver") {
            public void run() {
                receive();
            }
        };
        receiver.start();
        // The daemon timer first fires after EXPIRY_CHECK_MS and then every EXPIRY_CHECK_MS (500
        // ms).
        timer = new Timer("DhcpLeaseQueryExpiry", true);
        timer.schedule(new TimerTask() {
            public void run() {
                expireSessions();
            }
        }, EXPIRY_CHECK_MS, EXPIRY_CHECK_MS);
        try {
            getMBeanServer().invoke(MBeanNames.EXTERNAL_PULL, "registerExternalPullClient",
                new Object[] {getMBeanName(), this},
                new String[] {"java.lang.String", "com.lorsaza.management.smm.ExternalPull.ExternalPullClient"});
        } catch (Exception e) {
            // A failed registration is only logged: the MBean still starts, but the dispatcher has
            // no record of it.
            logcat.error("Cannot register as external pull client", e);
        }
        super.startMBean();
    }

    public void stopMBean() {
        try {
            // Unregistering comes first so that the dispatcher sends no new operations while the
            // handler is being stopped.
            getMBeanServer().invoke(MBeanNames.EXTERNAL_PULL, "unregisterExternalPullClient",
                new Object[] {getMBeanName()}, new String[] {"java.lang.String"});
        } catch (Exception e) {
            logcat.error("Cannot unregister as external pull client", e);
        }
        // Clearing the flag before handler.stop closes the socket makes the receiver end its loop
        // without logging the resulting exception as an error.
        running = false;
        if (timer != null) {
            timer.cancel();
        }
        // closing the socket ends the receiver's wait
        handler.stop();
        try {
            if (receiver != null) {
                // Waits at most one second, so the receiver thread may still be alive when
                // stopMBean returns.
                receiver.join(1000);
            }
        } catch (InterruptedException e) {
            logcat.warn("interrupted while stopping the receiver", e);
        }
        super.stopMBean();
    }

    private void receive() {
        // A 1500-byte buffer is reused for every packet; a longer datagram is truncated by
        // DatagramSocket. LeaseQueryReply copies what it needs, so reuse is harmless.
        byte[] buf = new byte[1500];
        while (running) {
            // The socket is fetched again on each pass, so a socket the handler replaced after
            // reconfiguration is picked up.
            DatagramSocket socket = handler.getSocket();
            try {
                if (socket == null) {
                    // Until the handler has a socket, the loop polls every 100 ms.
                    Thread.sleep(100);
                    continue;
                }
                DatagramPacket packet = new DatagramPacket(buf, buf.length);
                socket.receive(packet);
                // The LeaseQueryReply constructor rejects packets that are too short or lack the
                // magic cookie, and that exception is logged below.
                handler.replyReceived(new LeaseQueryReply(packet.getData(), packet.getLength()));
            } catch (Exception e) {
                // a closed or replaced socket ends the wait; the loop takes the current one
                if (running && !(socket != null && socket.isClosed())) {
                    // Errors are logged only while running and when the socket was not closed on
                    // purpose.
                    logcat.error("lease query reply not handled", e);
                }
            }
        }
    }

    /** Ends the sessions that got no reply in time, counting a failure of the server asked. */
    void expireSessions() {
        // Each expired session gets a failure counted against its active server before it is
        // released; the handler uses those counts to fail over.
        LeaseQuerySession[] expired = handler.getExpiredSessions();
        for (int i = 0; i < expired.length; i++) {
            logcat.warn("no reply to lease query " + expired[i]);
            handler.incrementNumberOfFailures(expired[i].getActiveServer());
            handler.releaseSession(expired[i].getId());
        }
    }

    public ValidationResult validateConfiguration(CompleteConfiguration cfg, boolean isBoot) {
        ValidationResult res = new ValidationResult();
        // A missing or blank server list is an error, since there is no default server.
        String servers = cfg.getProperty(SECTION, DHCP_SERVERS, null);
        if (servers == null || servers.trim().length() == 0) {
            res.addError("[" + SECTION + "] " + DHCP_SERVERS + " is missing");
        } else {
            // Each comma-separated name must resolve; InetAddress.getByName may do a DNS lookup
            // here.
            String[] names = servers.split(",");
            for (int i = 0; i < names.length; i++) {
                try {
                    InetAddress.getByName(names[i].trim());
                } catch (Exception e) {
                    res.addError("[" + SECTION + "] " + DHCP_SERVERS + ": unknown host " + names[i].trim());
                }
            }
        }
        // checkInt checks only keys that are present; absent ones take the defaults in
        // applyConfiguration.
        checkInt(cfg, SERVER_PORT, 1, 65535, res);
        checkInt(cfg, CLIENT_PORT, 1, 65535, res);
        checkInt(cfg, NUMBER_OF_RETRIES, 1, Integer.MAX_VALUE, res);
        checkInt(cfg, SESSION_TIMEOUT, 1, Integer.MAX_VALUE, res);
        checkInt(cfg, MAX_SESSIONS, 1, Integer.MAX_VALUE, res);
        // Message types are kept to 1–255 because applyConfiguration casts them to a byte.
        checkInt(cfg, LEASE_QUERY_MESSAGE_TYPE, 1, 255, res);
        checkInt(cfg, LEASE_ACTIVE_MESSAGE_TYPE, 1, 255, res);
        String address = cfg.getProperty(SECTION, CLIENT_ADDRESS, null);
        try {
            if (address != null) {
                // An absent client address is allowed; applyConfiguration then binds to the
                // loopback address.
                InetAddress.getByName(address);
            }
        } catch (Exception e) {
            res.addError("[" + SECTION + "] " + CLIENT_ADDRESS + ": unknown host " + address);
        }
        String fallback = cfg.getProperty(SECTION, SUB_ID_FALLBACK, "none");
        if (!fallback.equals("none") && !fallback.equals("ip")) {
            res.addError("[" + SECTION + "] " + SUB_ID_FALLBACK + ": " + fallback + " is not none or ip");
        }
        try {
            // Both lists share one try, so a bad sub-id option hides any error in the package
            // list; only the first bad item of a list is reported.
            parseOptions(cfg.getProperty(SECTION, SUB_ID_OPTION, "82.2"));
            parseOptions(cfg.getProperty(SECTION, PACKAGE_ASSOCIATION_OPTIONS, ""));
        } catch (IllegalArgumentException e) {
            res.addError("[" + SECTION + "] " + e.getMessage());
        }
        if (!res.getErrors().isEmpty()) {
            // Any error marks the result as a failure; otherwise the result stays as constructed.
            res.setResult(ValidationResult.FAILURE);
        }
        return res;
    }

    private static void checkInt(CompleteConfiguration cfg, String key, int min, int max, ValidationResult res) {
        String value = cfg.getProperty(SECTION, key, null);
        if (value != null) {
            String msg = ConfigurationUtil.validateIntegerRange(SECTION, key, value, min, max);
            // validateIntegerRange returns SUCCESS, compared here without regard to case, or an
            // error text that is recorded as it is.
            if (!msg.equalsIgnoreCase(ConfigurationUtil.SUCCESS)) {
                res.addError(msg);
            }
        }
    }

    public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot) {
        try {
            // The session repository is sized before the servers and ports are set.
            handler.setSessionRepository(cfg.getIntParam(SECTION, MAX_SESSIONS,
                LeaseQuerySessionHandler.DEFAULT_NUMBER_OF_SESSIONS));
            // The split pattern also trims spaces around commas, so "a , b" gives "a" and "b".
            handler.setDhcpServers(cfg.getProperty(SECTION, DHCP_SERVERS, "").split("\\s*,\\s*"),
                cfg.getIntParam(SECTION, NUMBER_OF_RETRIES, LeaseQuerySessionHandler.MAX_NUMBER_OF_QUERY_FAILURES_BEFORE_FAILOVER),
                cfg.getIntParam(SECTION, SESSION_TIMEOUT, LeaseQuerySessionHandler.DEFAULT_SESSION_TIMEOUT));
            String address = cfg.getProperty(SECTION, CLIENT_ADDRESS, null);
            // Ports default to 9067 for the server and 8068 for the client.
            handler.setDhcpPorts(cfg.getIntParam(SECTION, SERVER_PORT, 9067), cfg.getIntParam(SECTION, CLIENT_PORT, 8068),
                address == null ? InetAddress.getLoopbackAddress() : InetAddress.getByName(address));
        } catch (Exception e) {
            // A failure in any of the three steps above stops applying, and later settings keep
            // their old values.
            throw new IllegalArgumentException("[" + SECTION + "]: " + e.getMessage(), e);
        }
        handler.setUseForwarder(getBoolean(cfg, USE_FORWARDER, LeaseQuerySessionHandler.DEFAULT_USE_FORWARDER));
        handler.setSupportCnr(getBoolean(cfg, SUPPORT_CNR, LeaseQuerySessionHandler.DEFAULT_SUPPORT_CNR));
        // The cast keeps the bit pattern: a configured 200 becomes the byte -56.
        handler.setLeaseQueryMessageType((byte) cfg.getIntParam(SECTION, LEASE_QUERY_MESSAGE_TYPE,
            LeaseQuerySessionHandler.LEASE_QUERY_MESSAGE_TYPE));
        handler.setActiveMessageType((byte) cfg.getIntParam(SECTION, LEASE_ACTIVE_MESSAGE_TYPE,
            LeaseQuerySessionHandler.LEASE_QUERY_MESSAGE_TYPE));
        handler.setLoggingFlags(getBoolean(cfg, LOG_FAILED_QUERIES, LeaseQuerySessionHandler.DEFAULT_LOG_FAILED_QUERIES),
            getBoolean(cfg, LOG_ALL_QUERIES, LeaseQuerySessionHandler.DEFAULT_LOG_ALL_QUERIES),
            getBoolean(cfg, LOG_LOGIN_FAILURES, LeaseQuerySessionHandler.DEFAULT_LOG_LOGIN_FAILURES));
        // Only the first parsed option is used as the subscriber-id source; a fallback of "ip"
        // selects the IP fallback and any other value selects none.
        handler.setSubIdCfg(parseOptions(cfg.getProperty(SECTION, SUB_ID_OPTION, "82.2"))[0],
            cfg.getProperty(SECTION, SUB_ID_FALLBACK, "none").equals("ip") ?
                LeaseQuerySessionHandler.SUB_ID_IP_FALLBACK : LeaseQuerySessionHandler.SUB_ID_NO_FALLBACK,
            getBoolean(cfg, SUB_ID_IS_STRING, false));
        DHCPData.DHCPOption[] pkg = parseOptions(cfg.getProperty(SECTION, PACKAGE_ASSOCIATION_OPTIONS, ""));
        // An empty package-association list reaches the handler as null, not as an empty array.
        handler.setPackageAssociationOptions(pkg.length == 0 ? null : pkg);
        // The applied copy is replaced only after every setting has been passed to the handler.
        applied = new CompleteConfiguration();
        copySection(cfg, applied);
    }

    /** Copies this LEG's section, the keys that are set, from one configuration to another. */
    private static void copySection(CompleteConfiguration from, CompleteConfiguration to) {
        // Unset keys are skipped, so getConfiguration reports only the keys that were set
        // explicitly.
        to.addSection(SECTION);
        for (int i = 0; i < KEYS.length; i++) {
            String value = from.getProperty(SECTION, KEYS[i], null);
            if (value != null) {
                to.setProperty(SECTION, KEYS[i], value);
            }
        }
    }

    private static boolean getBoolean(CompleteConfiguration cfg, String key, boolean def) {
        // Boolean.valueOf is true only for "true" in any case, so a value such as "yes" gives
        // false; the default applies only when the key is absent.
        return Boolean.valueOf(cfg.getProperty(SECTION, key, String.valueOf(def)).trim()).booleanValue();
    }

    /**
     * Parses "82.2, 60": options as tag or tag.sub-tag.
     */
    static DHCPData.DHCPOption[] parseOptions(String list) {
        // A blank list gives no options. For example, "82.2, 60" gives (82, 2) and (60, -1), where
        // -1 stands for the whole option.
        String[] items = list.trim().length() == 0 ? new String[0] : list.split(",");
        DHCPData.DHCPOption[] options = new DHCPData.DHCPOption[items.length];
        for (int i = 0; i < items.length; i++) {
            String[] parts = items[i].trim().split("\\.");
            try {
                short type = Short.parseShort(parts[0]);
                short subType = parts.length > 1 ? Short.parseShort(parts[1]) : -1;
                // The tag must be 1–254 and the sub-tag at most 255; a third dotted part, such as
                // "82.2.1", is rejected.
                if (parts.length > 2 || type < 1 || type > 254 || subType < -1 || subType > 255) {
                    throw new NumberFormatException();
                }
                options[i] = new DHCPData.DHCPOption(type, subType);
            } catch (NumberFormatException e) {
                // Parse failures and range failures both become one IllegalArgumentException
                // naming the bad item.
                throw new IllegalArgumentException("not a DHCP option (tag or tag.subtag): " + items[i].trim());
            }
        }
        return options;
    }

    public void getConfiguration(CompleteConfiguration cfg) {
        // Reports the last applied copy, not the handler's live settings.
        copySection(applied, cfg);
    }

    public void getConfigurationKeys(CompleteConfiguration cfg) {
        // The keys are reported with the same values as getConfiguration.
        getConfiguration(cfg);
    }

    protected String getMBeanName() {
        return MBEAN_NAME;
    }

    protected String getMBeanDescription() {
        return "DHCP Lease Query login event generator";
    }

    protected void buildDynamicMBeanInfo() {
        // The four read-only attributes are answered by getAttribute below; their names must match
        // the strings there.
        mBeanAttributes = new MBeanAttributeInfo[] {
            new MBeanAttributeInfo("statistics", "java.lang.String", "lease query statistics", true, false, false),
            new MBeanAttributeInfo("activeServer", "java.lang.String", "DHCP server queried", true, false, false),
            new MBeanAttributeInfo("redundantServer", "java.lang.String", "standby DHCP server", true, false, false),
            new MBeanAttributeInfo("numFailovers", "java.lang.Long", "failovers to the standby server", true, false, false)
        };
        super.buildDynamicMBeanInfo();
    }

    public Object getAttribute(String attributeName)
        throws AttributeNotFoundException, MBeanException, ReflectionException {
        if (attributeName.equals("statistics")) {
            return handler.getStatistics();
        } else if (attributeName.equals("activeServer")) {
            InetAddress server = handler.getActiveServer();
            // Null until the handler knows a server; otherwise the address in text form.
            return server == null ? null : server.getHostAddress();
        } else if (attributeName.equals("redundantServer")) {
            InetAddress server = handler.getRedundantServer();
            return server == null ? null : server.getHostAddress();
        } else if (attributeName.equals("numFailovers")) {
            return Long.valueOf(handler.getNumFailovers());
        }
        // Any other attribute name goes to the base class.
        return super.getAttribute(attributeName);
    }

    /**
     * The handler is a process-wide instance, so its state is shared with any other code that
     * calls getInstance.
     */
    private final LeaseQuerySessionHandler handler = LeaseQuerySessionHandler.getInstance();
    /**
     * It is volatile because the MBean thread writes it and the receiver thread reads it.
     */
    private volatile boolean running = false;
    private Thread receiver = null;
    private Timer timer = null;
    /**
     * Empty until the first applyConfiguration, so getConfiguration reports no keys before then.
     */
    private CompleteConfiguration applied = new CompleteConfiguration();

    private static final long EXPIRY_CHECK_MS = 500;
    private static final String MBEAN_NAME = "DhcpLeaseQueryLeg";
    private static final String USER_LOG_MESSAGES = "com/lorsaza/management/leg/DhcpLeaseQueryLegMBean.properties";

    /** The configuration section and its keys */
    public static final String SECTION = "DHCP Lease Query LEG";
    private static final String DHCP_SERVERS = "dhcp_servers";
    private static final String SERVER_PORT = "server_port";
    private static final String CLIENT_PORT = "client_port";
    private static final String CLIENT_ADDRESS = "client_address";
    private static final String USE_FORWARDER = "use_forwarder";
    private static final String SUPPORT_CNR = "support_cnr";
    private static final String NUMBER_OF_RETRIES = "number_of_retries";
    private static final String SESSION_TIMEOUT = "session_timeout";
    private static final String MAX_SESSIONS = "max_sessions";
    private static final String LEASE_QUERY_MESSAGE_TYPE = "lease_query_message_type";
    private static final String LEASE_ACTIVE_MESSAGE_TYPE = "lease_active_message_type";
    private static final String SUB_ID_OPTION = "sub_id_option";
    private static final String SUB_ID_IS_STRING = "sub_id_is_string";
    private static final String SUB_ID_FALLBACK = "sub_id_fallback";
    private static final String PACKAGE_ASSOCIATION_OPTIONS = "package_association_options";
    private static final String LOG_FAILED_QUERIES = "log_failed_queries";
    private static final String LOG_ALL_QUERIES = "log_all_queries";
    private static final String LOG_LOGIN_FAILURES = "log_login_failures";
    /**
     * Only keys listed here are copied by copySection; a new key missing from this list would be
     * applied but never reported.
     */
    private static final String[] KEYS = {
        DHCP_SERVERS, SERVER_PORT, CLIENT_PORT, CLIENT_ADDRESS, USE_FORWARDER, SUPPORT_CNR, NUMBER_OF_RETRIES,
        SESSION_TIMEOUT, MAX_SESSIONS, LEASE_QUERY_MESSAGE_TYPE, LEASE_ACTIVE_MESSAGE_TYPE, SUB_ID_OPTION,
        SUB_ID_IS_STRING, SUB_ID_FALLBACK, PACKAGE_ASSOCIATION_OPTIONS, LOG_FAILED_QUERIES, LOG_ALL_QUERIES,
        LOG_LOGIN_FAILURES
    };

    private static Logger logcat = Logger.getLogger(DhcpLeaseQueryLegMBean.class);
}
