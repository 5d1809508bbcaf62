package com.lorsaza.management.leg;

import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.smm.ExternalPull.ExternalOperation;

import java.net.InetAddress;

/**
 * One lease query: the operation it answers, the server asked, its state and when it expires.
 * The session id is the transaction id (xid) of the query.
 */
public class LeaseQuerySession {

    private static final int STATE_NEW = 0;
    private static final int STATE_LEASE_QUERY_SENT = 1;

    private final int id;
    private ExternalOperation operation = null;
    private InetAddress activeServer = null;
    private long expirationTime = Long.MAX_VALUE;
    private volatile int state = STATE_NEW;

    LeaseQuerySession(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public void setOperation(ExternalOperation operation) {
        this.operation = operation;
    }

    public ExternalOperation getOperation() {
        return operation;
    }

    /**
     * The queried IP: the single mapping of the operation's queried data.
     */
    public long getQueriedIp() {
        return IPUtilities.parseDottedIpToLong(operation.getQueriedSubData().mappings[0]);
    }

    /**
     * @param seconds time from now until the session expires
     */
    public void setExpirationTime(int seconds) {
        expirationTime = System.currentTimeMillis() + seconds * 1000L;
    }

    public boolean isExpired(long now) {
        return now >= expirationTime;
    }

    public void setActiveServer(InetAddress server) {
        activeServer = server;
    }

    public InetAddress getActiveServer() {
        return activeServer;
    }

    public void setSessionStateLeaseQuerySent() {
        state = STATE_LEASE_QUERY_SENT;
    }

    public boolean isInLeaseQuerySentState() {
        return state == STATE_LEASE_QUERY_SENT;
    }

    public String toString() {
        return "session " + id + " (server " + activeServer + ")";
    }
}
