package com.lorsaza.management.leg;

import com.lorsaza.management.common.IpAddress;

import java.util.Arrays;

/**
 * The parts of a DHCP reply that a login is built from.
 */
public class DHCPData {

    /**
     * A DHCP option, or one sub-option of it (subType -1 stands for the whole option).
     */
    public static class DHCPOption {
        public short type;
        public short subType = -1;
        public byte[] data = null;

        public DHCPOption(short type, short subType) {
            this.type = type;
            this.subType = subType;
        }

        public DHCPOption(short type, byte[] data) {
            this.type = type;
            this.data = data;
        }

        public DHCPOption(short type, short subType, byte[] data) {
            this.type = type;
            this.subType = subType;
            this.data = data;
        }

        public String toString() {
            return type + (subType == -1 ? "" : "." + subType) +
                (data == null ? "" : "=" + LegUtils.byteArrayToHexString(data));
        }
    }

    /** Client hardware address (chaddr) as hex, null if it was too long */
    public String cpeMac = null;
    public int relayAgentIp = 0;
    public int assignedIp = 0;
    public long releasedIp = 0L;
    public DHCPOption[] options = new DHCPOption[0];

    /**
     * Returns the first option of the same type and sub-type as key, or null.
     */
    public DHCPOption findDHCPParam(DHCPOption key) {
        for (int i = 0; options != null && i < options.length; i++) {
            if (options[i].type == key.type && options[i].subType == key.subType) {
                return options[i];
            }
        }
        return null;
    }

    public String toString() {
        return "cpeMac=" + cpeMac + ", relayAgentIp=" + IpAddress.toString(relayAgentIp) +
            ", assignedIp=" + IpAddress.toString(assignedIp) +
            ", options=" + Arrays.toString(options);
    }
}
