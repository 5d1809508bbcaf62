package com.lorsaza.management.leg;

import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;

import java.io.File;
import java.io.IOException;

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

    /**
     * Reads a configuration file of the server's config folder (&lt;file root&gt;/config); a line it
     * cannot read is reported by the result's getErrors.
     * @param mandatory true: a missing file is an error (IllegalArgumentException), false: null
     */
    public static CompleteConfFile loadConfigFile(String fileName, boolean mandatory) {
        File file = new File(new File(FileManagerMBean.getRoot(), "config"), fileName);
        if (!file.isFile()) {
            if (mandatory) {
                throw new IllegalArgumentException("configuration file " + file.getPath() + " is missing");
            }
            return null;
        }
        CompleteConfiguration cfg = new CompleteConfiguration();
        try {
            cfg.readConfFile(file.getPath());
        } catch (IOException e) {
            cfg.addError(fileName + ": " + e.getMessage());
        }
        return cfg;
    }
}
