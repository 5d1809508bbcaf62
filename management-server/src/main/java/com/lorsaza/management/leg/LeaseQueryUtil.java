package com.lorsaza.management.leg;

import com.lorsaza.management.common.ArrayUtilities;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Address and time helpers of the lease query.
 */
public final class LeaseQueryUtil {

    /**
     * True when addr holds the 4 bytes of ip (most significant first).
     */
    public static boolean compareIp(int ip, byte[] addr) {
        return (addr != null) && (addr.length == 4) && (getIpAsInt(addr) == ip);
    }

    public static int getIpAsInt(byte[] addr) {
        return LegUtils.byteArrayToInt(addr);
    }

    public static String getIpAsString(byte[] addr) {
        if (addr == null) {
            return "null";
        }
        return ArrayUtilities.stringArrayToString(ArrayUtilities.unsignedByteArrayToStringArray(addr), ".");
    }

    public static String getTimeAsString(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(millis));
    }
}
