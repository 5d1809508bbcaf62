/*
 * Keeps the open lease query sessions in a map keyed by session id, with every method synchronized
 * on the repository so each sees a consistent map. createSession hands out ids from a running
 * counter, skipping zero and ids still in use, and refuses once the limit is reached. Sessions
 * leave the map only through releaseSession or releaseAllActiveSessions. getExpiredSessions only
 * reports sessions past their expiration time and leaves releasing them to the caller.
 */
package com.lorsaza.management.leg;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The open lease query sessions by id, at most maxSessions at once.
 */
public class SessionRepository {

    private final Map sessions = new HashMap();
    /**
     * Read under the lock by createSession; lowering it below the current count closes no session,
     * it only blocks new ones until enough are released.
     */
    private int maxSessions = LeaseQuerySessionHandler.DEFAULT_NUMBER_OF_SESSIONS;
    private int nextId = 1;
    /**
     * Largest number of sessions open at once since creation; releasing sessions never lowers it.
     */
    private long highWater = 0;

    public synchronized void setMaxSessions(int max) {
        maxSessions = max;
    }

    public synchronized int getMaxSessions() {
        return maxSessions;
    }

    /**
     * Opens a session with a new id.
     * @throws IllegalArgumentException when maxSessions are open
     */
    public synchronized LeaseQuerySession createSession() {
        if (sessions.size() >= maxSessions) {
            throw new IllegalArgumentException("all " + maxSessions + " lease query sessions are in use");
        }
        // nextId can wrap past Integer.MAX_VALUE into negative values and zero, so zero is
        // skipped, and so is any id still open: with session 5 open and nextId 5, the new session
        // gets 6.
        while (nextId == 0 || sessions.containsKey(Integer.valueOf(nextId))) {
            nextId++;
        }
        LeaseQuerySession session = new LeaseQuerySession(nextId++);
        sessions.put(Integer.valueOf(session.getId()), session);
        highWater = Math.max(highWater, sessions.size());
        return session;
    }

    public synchronized LeaseQuerySession getSession(int id) {
        return (LeaseQuerySession) sessions.get(Integer.valueOf(id));
    }

    public synchronized void releaseSession(int id) {
        sessions.remove(Integer.valueOf(id));
    }

    /**
     * Releases every session.
     * @return the ids released
     */
    public synchronized int[] releaseAllActiveSessions() {
        // Sized and filled before the clear, so it holds exactly the ids released; an empty
        // repository gives an empty array.
        int[] ids = new int[sessions.size()];
        int i = 0;
        for (Iterator it = sessions.keySet().iterator(); it.hasNext();) {
            ids[i++] = ((Integer) it.next()).intValue();
        }
        sessions.clear();
        return ids;
    }

    public synchronized int getCurrentSessions() {
        return sessions.size();
    }

    public synchronized long getConcurrentSessionHighWater() {
        return highWater;
    }

    /**
     * Sessions whose expiration time has passed (they stay open until released).
     */
    public synchronized LeaseQuerySession[] getExpiredSessions() {
        // One timestamp for the whole scan, so every session is judged against the same instant.
        long now = System.currentTimeMillis();
        List expired = new ArrayList();
        for (Iterator it = sessions.values().iterator(); it.hasNext();) {
            LeaseQuerySession session = (LeaseQuerySession) it.next();
            if (session.isExpired(now)) {
                expired.add(session);
            }
        }
        return (LeaseQuerySession[]) expired.toArray(new LeaseQuerySession[expired.size()]);
    }
}
