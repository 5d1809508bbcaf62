/*
 * Holds the RADIUS proxy's counters as named StatsVar objects, plus a processing-time statistic
 * and a plain long peak value. Packet handling code bumps a counter through its matching
 * synchronized inc method; the receiver in this document calls incRecvPackets for each datagram it
 * accepts. reset() sets every StatsVar back and clears the peak, and close() closes each StatsVar.
 */
package com.lorsaza.management.radiusproxy.theorem.radserver;

import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.radiusproxy.BasicStatiscticsImpl;

/**
* This class represents the Radius stats for Proxy
*/
public class RADIUSStats {
	/**
	 * Each StatsVar gets its own name string under the RADIUS.Proxy. prefix, so two counters never
	 * share a name.
	 */
	public StatsVar totalAgedSessions = new StatsVar("RADIUS.Proxy.totalAgedSessions");
	public StatsVar totalProxyAccessAccept = new
	  StatsVar("RADIUS.Proxy.totalProxyAccessAccept");
  public StatsVar totalProxyAccessReject = new
	  StatsVar("RADIUS.Proxy.totalProxyAccessReject");
  public StatsVar totalProxyAccessChallenge = new
	  StatsVar("RADIUS.Proxy.totalProxyAccessChallenge");
  public StatsVar totalAccountingResponse = new
	  StatsVar("RADIUS.Proxy.totalAccountingResponse");
  public StatsVar totalAccounting = new
    StatsVar("RADIUS.Proxy.totalAccounting");
  public StatsVar totalCoAResponse = new
    StatsVar("RADIUS.Proxy.totalCoAResponse");
  public StatsVar totalCoA = new
    StatsVar("RADIUS.Proxy.totalCoA");
  public StatsVar totalCoAACK = new
    StatsVar("RADIUS.Proxy.totalCoAACK");
  public StatsVar totalCoANAK = new
    StatsVar("RADIUS.Proxy.totalCoANAK");


  public StatsVar totalAccess = new
	  StatsVar("RADIUS.Proxy.totalAccess");
  
	public StatsVar totalDropped = new
	  StatsVar("RADIUS.Proxy.totalDropped");
  public StatsVar totalFailed = new
	  StatsVar("RADIUS.Proxy.totalFailed");
  public StatsVar totalSucceeded = new
	  StatsVar("RADIUS.Proxy.totalSucceeded");
  public StatsVar totalInPackets = new
	  StatsVar("RADIUS.Proxy.totalInPackets");
	public StatsVar totalOutPackets = new
	  StatsVar("RADIUS.Proxy.totalOutPackets");
  /**
   * This is a plain field, not a StatsVar. The receiver in this document assigns it the session
   * manager's active count whenever that count exceeds it, so it holds a peak. incHighWaterPackets
   * adds one instead.
   */
  public long   highWaterPackets = 0;
  public StatsVar   malformed = new StatsVar("RADIUS.Proxy.malformed");
  /**
   * There is no inc method for this statistic, so callers use it directly.
   */
  public BasicStatiscticsImpl processingTime = new  BasicStatiscticsImpl("Radius Packet processing time");
  public StatsVar   totalNonBasicPackets = new StatsVar("RADIUS.Proxy.totalNonBasicPackets");
  public StatsVar   totalExceptionPackets = new StatsVar("RADIUS.Proxy.totalExceptionPackets");
  /**
   * Every inc method is synchronized on this object, so increments from different session threads
   * run one at a time, both with each other and with reset() and close().
   */
  public synchronized void incRecvPackets() {
  	totalInPackets.increaseCount();
  }

  public synchronized void incSentPackets() {
  	totalOutPackets.increaseCount();
  }

  public synchronized void incAgedSession() {
  	totalAgedSessions.increaseCount();
  }

  public synchronized void incProxyAccessAccept() {
	  totalProxyAccessAccept.increaseCount();
  }

  public synchronized void incProxyAccessReject() {
	  totalProxyAccessReject.increaseCount();
  }

  public synchronized void incProxyAccessChallenge() {
	  totalProxyAccessChallenge.increaseCount();
  }

  public synchronized void incAccountingResponse() {
    totalAccountingResponse.increaseCount();
  }

  public synchronized void incCoAResponse() {
    totalCoAResponse.increaseCount();
  }

  public synchronized void incCoAACK() {
    totalCoAACK.increaseCount();
  }

  public synchronized void incCoANAK() {
    totalCoANAK.increaseCount();
  }

  public synchronized void incAccounting() {
	  totalAccounting.increaseCount();
  }

  public synchronized void incCoA() {
    totalCoA.increaseCount();
  }

  public synchronized void incAccess() {
  	totalAccess.increaseCount();
  }

  public synchronized void incDropped() {
    totalDropped.increaseCount();
  }

  public synchronized void incFailed() {
  totalFailed.increaseCount();
  }

  public synchronized void incSucceeded() {
  totalSucceeded.increaseCount();
  }

  /**
   * Unlike the receiver's direct assignment, this adds exactly one, so using both together makes
   * the value neither a pure peak nor a pure count.
   */
  public synchronized void incHighWaterPackets() {
  	highWaterPackets++;
  }

  public synchronized void incMalformed() {
    malformed.increaseCount();
  }

  public synchronized void incNonBasicPackets() {
    totalNonBasicPackets.increaseCount();
  }

  public synchronized void incExceptionPackets() {
    totalExceptionPackets.increaseCount();
  }

  /**
   * Clearing highWaterPackets to 0 lets the receiver's next comparison set it to the current
   * active count if that count is above zero.
   */
  public synchronized void reset() {
  	totalAgedSessions.reset();
  	totalProxyAccessAccept.reset();
  	totalProxyAccessReject.reset();
	totalProxyAccessChallenge.reset();
    totalAccountingResponse.reset();
    totalAccounting.reset();
    totalCoAResponse.reset();
    totalCoA.reset();
    totalCoANAK.reset();
    totalCoAACK.reset();
  	totalAccess.reset();
  	totalDropped.reset();
    totalFailed.reset();
    totalSucceeded.reset();
  	totalInPackets.reset();
  	totalOutPackets.reset();
    malformed.reset();
    totalNonBasicPackets.reset();
    totalExceptionPackets.reset();
    highWaterPackets = 0;
  }

  /**
   * This closes each StatsVar counter in turn. highWaterPackets and processingTime are not touched
   * here.
   */
  public synchronized void close() {
  	totalAgedSessions.close();
  	totalProxyAccessAccept.close();
  	totalProxyAccessReject.close();
	totalProxyAccessChallenge.close();
    totalAccountingResponse.close();
    totalAccounting.close();
    totalCoA.close();
    totalCoANAK.close();
    totalCoAACK.close();
    totalCoAResponse.close();
  	totalAccess.close();
  	totalDropped.close();
    totalFailed.close();
    totalSucceeded.close();
  	totalInPackets.close();
  	totalOutPackets.close();
    malformed.close();
    totalNonBasicPackets.close();
    totalExceptionPackets.close();
  }
}
