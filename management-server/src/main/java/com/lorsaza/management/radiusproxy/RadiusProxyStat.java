/*
 * Holds the RADIUS proxy's statistics as public long counters, all starting at zero, plus one
 * processing-time object, with no accessors or locking, so any holder of an instance reads and
 * changes the fields directly. toString turns them into one text report in three sections, Proxy
 * Engine data, SMM Engine data and Logon Engine data, with <BR> tags between lines.
 */
package com.lorsaza.management.radiusproxy;

/**
 * Definition of the statistics counters of the RADIUS proxy
 */
public class RadiusProxyStat
{
    /**
     * Being protected, the constructor can be called only from this package or a subclass; it sets
     * nothing beyond the field initializers.
     */
    protected RadiusProxyStat () {}

    /**
     * These four counters are shown last in the report, under Logon Engine data.
     */
    public long totalSuccessfulLogins = 0;
    public long totalFailedLogins = 0;
    public long totalSuccessfulLogouts = 0;
    public long totalFailedLogouts = 0;
    /**
     * The event counters from here through totalAgingEvents are listed under SMM Engine data, in a
     * different order from their declarations.
     */
    public long totalAccessRequestEvents = 0;
    public long totalAccessRejectEvents = 0;
    public long totalAccessAcceptEvents = 0;
    public long totalAccountingRequestStartEvents = 0;
    public long totalAccountingRequestInterimEvents = 0;
    public long totalAccountingRequestStopEvents = 0;
    public long totalAccountingRequestEvents = 0;
    public long totalAgingEvents = 0;
    /**
     * The smmEngine counters close the SMM Engine data section as Failed Logins, Logins and
     * Logouts.
     */
    public long smmEngineTotalFailedLogin = 0;
    public long smmEngineTotalLogin = 0;
    public long smmEngineTotalLogout = 0;
    public long totalCoARequestEvents = 0;

    /**
     * Listed under Proxy Engine data as Access Accept, Access challenge and Access Reject.
     */
    public long totalProxyAccessRejectPackets = 0;
    public long totalProxyAccessChallengePackets = 0;
    public long totalProxyAccessAcceptPackets = 0;

    /**
     * Per-packet-kind totals, each printed beside its matching response count in the proxy
     * section.
     */
    public long totalAccessPackets = 0;
    public long totalAccountingPackets = 0;
    public long totalCoAPackets = 0;
    public long totalCoAResponse = 0;
    public long totalCoAACK = 0;
    public long totalCoANAK = 0;
    public long totalAccountingResponsePackets = 0;
    public long totalDroppedPackets = 0;
    public long totalFailedPackets = 0;
    public long totalSucceededPackets = 0;
    public long highWaterPackets = 0;
    public long totalMalformedPackets = 0;
    /**
     * Stays null until assigned; string concatenation in toString then prints the word null in its
     * place.
     */
    public BasicStatiscticsImpl processingTime = null;
    public long totalInPackets = 0;
    public long totalOutPackets = 0;
    public long totalAgedSessions = 0;
    public long totalNonBasicPackets = 0;
    public long totalExceptionPackets = 0;

    /**
     * Each value follows its label with no separator, so totalInPackets of 12 yields Packets
     * Received:12<BR>, and a blank line of two <BR> tags ends each section.
     */
    public String toString() {
        return "Radius Proxy Statistics:<BR>========================" +
            "<BR>Proxy Engine data:<BR>Packets Received:" + totalInPackets + "<BR>" +
            "Packets Transmited:" + totalOutPackets + "<BR>" +

            "Access Requests:" + totalAccessPackets + "<BR>" +
            "Access Accept:" + totalProxyAccessAcceptPackets + "<BR>" +
            "Access challenge:" + totalProxyAccessChallengePackets + "<BR>" +
            "Access Reject:" + totalProxyAccessRejectPackets + "<BR>" +

            "Accounting Request:" + totalAccountingPackets + "<BR>" +
            "Accounting Response:" + totalAccountingResponsePackets + "<BR>" +

            "CoA Request:" + totalCoAPackets + "<BR>" +
            "CoA Response:" + totalCoAResponse + "<BR>" +
            "CoA ACK:" + totalCoAACK + "<BR>" +
            "CoA NAK:" + totalCoANAK + "<BR>" +

            "Dropped:" + totalDroppedPackets + "<BR>" +
            "Failed:" + totalFailedPackets + "<BR>" +
            "Succeeded:" + totalSucceededPackets + "<BR>" +
            "High water:" + highWaterPackets + "<BR>" +
            "Malformed:" + totalMalformedPackets + "<BR>" +
            "Non-Basic Radius Packets:" + totalNonBasicPackets + "<BR>" +
            "Aged Sessions:" + totalAgedSessions + "<BR>" +
            "ExceptionPackets:" + totalExceptionPackets + "<BR>" +
            processingTime + "<BR>" + "<BR>" +

            "SMM Engine data:<BR>" +
            "Access Requests: " + totalAccessRequestEvents + "<BR>" +
            "Access Reject: " + totalAccessRejectEvents + "<BR>" +
            "Access Accept: " + totalAccessAcceptEvents + "<BR>" +

            "Accounting Request Start:" + totalAccountingRequestStartEvents + "<BR>" +
            "Accounting Request Interim:" + totalAccountingRequestInterimEvents + "<BR>" +
            "Accounting Request Stop:" + totalAccountingRequestStopEvents + "<BR>" +
            "Accounting Request:" + totalAccountingRequestEvents + "<BR>" +

            "Aging: " + totalAgingEvents + "<BR>" +

            "Failed Logins: " + smmEngineTotalFailedLogin + "<BR>" +
            "Logins: " + smmEngineTotalLogin + "<BR>" +
            "Logouts:" + smmEngineTotalLogout + "<BR>" + "<BR>" +

            "Logon Engine data:<BR>" +

            "Successfull logins: " + totalSuccessfulLogins + "<BR>" +
            "Failed logins: " + totalFailedLogins + "<BR>" +
            "Successful logouts: " + totalSuccessfulLogouts + "<BR>" +
            "Failed logouts: " + totalFailedLogouts;
    }
}
