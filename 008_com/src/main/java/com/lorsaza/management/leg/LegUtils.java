package com.lorsaza.management.leg;

/**
 * Byte conversions of the login event generators.
 */
public final class LegUtils {

    /**
     * Big-endian value of up to 4 bytes, as a signed int (0xFFFFFFFF gives -1).
     */
    public static int byteArrayToInt(byte[] data) {
        int res = 0;
        for (int i = 0; i < data.length && i < 4; i++) {
            res = (res << 8) | (data[i] & 0xFF);
        }
        return res;
    }

    /**
     * Two lower-case hex digits per byte, no separators.
     */
    public static String byteArrayToHexString(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            sb.append(Character.forDigit((data[i] >> 4) & 0xF, 16));
            sb.append(Character.forDigit(data[i] & 0xF, 16));
        }
        return sb.toString();
    }
}
