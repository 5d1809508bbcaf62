package com.lorsaza.management.leg;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * A DHCP lease query by IP address (RFC 4388 layout): BOOTREQUEST with the queried IP in ciaddr,
 * the querying client in giaddr, option 53 (message type) and option 55 (requested options).
 */
public class LeaseQueryRequest {

    static final int HEADER_LENGTH = 236;
    static final byte[] MAGIC_COOKIE = new byte[] {99, (byte) 130, 83, 99};

    private final byte messageType;
    private final byte[] requestedOptions;
    private int xid = 0;
    private int queriedIp = 0;
    private InetAddress clientAddress = null;

    public LeaseQueryRequest(byte messageType, byte[] requestedOptionTags) {
        this.messageType = messageType;
        this.requestedOptions = requestedOptionTags;
    }

    public void setQueryParameters(int xid, int queriedIp, InetAddress clientAddress) {
        this.xid = xid;
        this.queriedIp = queriedIp;
        this.clientAddress = clientAddress;
    }

    /**
     * The DHCP packet of this query.
     */
    public byte[] toByteArray() {
        byte[] p = new byte[HEADER_LENGTH + 4 + 3 + 2 + requestedOptions.length + 1];
        p[0] = 1; // BOOTREQUEST
        p[1] = 1; // ethernet; hlen 0 and chaddr empty: the query is by IP
        putInt(p, 4, xid);
        putInt(p, 12, queriedIp);
        if (clientAddress != null) {
            System.arraycopy(clientAddress.getAddress(), 0, p, 24, 4);
        }
        int i = HEADER_LENGTH;
        System.arraycopy(MAGIC_COOKIE, 0, p, i, 4);
        i += 4;
        p[i++] = 53;
        p[i++] = 1;
        p[i++] = messageType;
        p[i++] = 55;
        p[i++] = (byte) requestedOptions.length;
        System.arraycopy(requestedOptions, 0, p, i, requestedOptions.length);
        i += requestedOptions.length;
        p[i] = (byte) 255;
        return p;
    }

    /**
     * Sends the query straight to the DHCP server.
     */
    public void send(InetAddress to, int port, DatagramSocket s) throws IOException {
        byte[] p = toByteArray();
        s.send(new DatagramPacket(p, p.length, to, port));
    }

    /**
     * Sends the query to a forwarder, which relays it to the DHCP server whose 4 address bytes
     * precede the DHCP packet.
     */
    public void send(InetAddress to, int port, DatagramSocket s, byte[] dhcpServerAddr) throws IOException {
        byte[] p = toByteArray();
        byte[] f = new byte[dhcpServerAddr.length + p.length];
        System.arraycopy(dhcpServerAddr, 0, f, 0, dhcpServerAddr.length);
        System.arraycopy(p, 0, f, dhcpServerAddr.length, p.length);
        s.send(new DatagramPacket(f, f.length, to, port));
    }

    static void putInt(byte[] p, int offset, int value) {
        p[offset] = (byte) (value >> 24);
        p[offset + 1] = (byte) (value >> 16);
        p[offset + 2] = (byte) (value >> 8);
        p[offset + 3] = (byte) value;
    }

    public String toString() {
        return "LeaseQueryRequest type=" + (messageType & 0xFF) + ", xid=" + xid +
            ", ciaddr=" + com.lorsaza.management.common.IPUtilities.ipLongToString(queriedIp) +
            ", giaddr=" + (clientAddress == null ? "0.0.0.0" : clientAddress.getHostAddress()) +
            ", options=" + com.lorsaza.management.common.ArrayUtilities.stringArrayToString(
                com.lorsaza.management.common.ArrayUtilities.unsignedByteArrayToStringArray(requestedOptions), ",");
    }
}
