/*
 * Wraps one received lease-query reply. The constructor checks the length and the magic cookie
 * that follows the fixed header, then keeps a private copy of the packet. The getters read header
 * fields at fixed offsets or walk the options that follow the cookie. getOption(tag, subTag) first
 * finds the option and then walks its data again for a sub-option, as relay agent options use.
 */
package com.lorsaza.management.leg;

import java.util.Arrays;

/**
 * A reply to a lease query, parsed from the DHCP packet.
 */
public class LeaseQueryReply {

    /**
     * Indexed by DHCP message type, so type 13 reads DHCPLEASEACTIVE; types from 14 up map to
     * UNKNOWN.
     */
    private static final String[] TYPE_NAMES = {
        "NONE", "DHCPDISCOVER", "DHCPOFFER", "DHCPREQUEST", "DHCPDECLINE", "DHCPACK", "DHCPNAK",
        "DHCPRELEASE", "DHCPINFORM", "DHCPFORCERENEW", "DHCPLEASEQUERY", "DHCPLEASEUNASSIGNED",
        "DHCPLEASEUNKNOWN", "DHCPLEASEACTIVE"
    };

    private final byte[] packet;
    private final int length;

    /**
     * @throws IllegalArgumentException not a DHCP packet
     */
    public LeaseQueryReply(byte[] data, int length) {
        // The packet must hold at least the fixed header plus four cookie bytes.
        if (length < LeaseQueryRequest.HEADER_LENGTH + 4 ||
                !Arrays.equals(LeaseQueryRequest.MAGIC_COOKIE,
                    Arrays.copyOfRange(data, LeaseQueryRequest.HEADER_LENGTH, LeaseQueryRequest.HEADER_LENGTH + 4))) {
            throw new IllegalArgumentException("not a DHCP packet (" + length + " bytes)");
        }
        // A private copy lets the caller reuse its receive buffer for the next packet.
        this.packet = Arrays.copyOf(data, length);
        this.length = length;
    }

    public int getXid() {
        // The transaction id is header bytes 4–7, read back to match the reply to its query.
        return LegUtils.byteArrayToInt(Arrays.copyOfRange(packet, 4, 8));
    }

    public byte[] getCiaddr() {
        return Arrays.copyOfRange(packet, 12, 16);
    }

    public byte[] getGiaddr() {
        return Arrays.copyOfRange(packet, 24, 28);
    }

    /**
     * The hlen bytes of the client hardware address, as the header gives them.
     */
    public byte[] getChaddr() {
        // Byte 2 is hlen, read unsigned and capped so the copy never passes the end of the fixed
        // header; hlen 6 gives bytes 28–33.
        return Arrays.copyOfRange(packet, 28, 28 + Math.min(packet[2] & 0xFF, LeaseQueryRequest.HEADER_LENGTH - 28));
    }

    /**
     * DHCP message type (option 53), 0 if absent.
     */
    public int getType() {
        byte[] type = getOption(53);
        // The first byte of option 53, read unsigned, so the value is always 0–255.
        return (type == null || type.length == 0) ? 0 : (type[0] & 0xFF);
    }

    public String replyTypeAsString() {
        int type = getType();
        return type < TYPE_NAMES.length ? TYPE_NAMES[type] : "UNKNOWN";
    }

    /**
     * Data of the first option with this tag, null if absent.
     */
    public byte[] getOption(int tag) {
        return find(packet, LeaseQueryRequest.HEADER_LENGTH + 4, length, tag, true);
    }

    /**
     * Data of a sub-option (for example 82.2, the relay agent remote id), null if absent.
     */
    public byte[] getOption(int tag, int subTag) {
        byte[] option = getOption(tag);
        return option == null ? null : find(option, 0, option.length, subTag, false);
    }

    private static byte[] find(byte[] data, int from, int to, int tag, boolean dhcpOptions) {
        int i = from;
        while (i < to) {
            int code = data[i] & 0xFF;
            // Pad (0) and end (255) have meaning only among DHCP options; sub-options are walked
            // as plain code-length-value triples.
            if (dhcpOptions && code == 0) {
                i++;
                continue;
            }
            if (dhcpOptions && code == 255) {
                break;
            }
            // A truncated code or length byte ends the walk rather than reading past the end.
            if (i + 1 >= to) {
                break;
            }
            int len = data[i + 1] & 0xFF;
            if (i + 2 + len > to) {
                break;
            }
            // For example, bytes 53 1 13 match tag 53 and return the single byte 13.
            if (code == tag) {
                return Arrays.copyOfRange(data, i + 2, i + 2 + len);
            }
            // Skips the code byte, the length byte and the data to reach the next option.
            i += 2 + len;
        }
        return null;
    }

    public String toString() {
        return "LeaseQueryReply type=" + replyTypeAsString() + "(" + getType() + "), xid=" + getXid() +
            ", ciaddr=" + LeaseQueryUtil.getIpAsString(getCiaddr()) +
            ", giaddr=" + LeaseQueryUtil.getIpAsString(getGiaddr()) +
            ", chaddr=" + LegUtils.byteArrayToHexString(getChaddr());
    }
}
