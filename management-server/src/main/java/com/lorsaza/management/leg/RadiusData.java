package com.lorsaza.management.leg;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.IpAddress;

import java.util.ArrayList;

/**
 * Holds one RADIUS exchange: addressing, packet code, identifier and the attribute list. Fields
 * are public and are read and written directly.
 */
public class RadiusData {
    /**
     * RADIUS packet codes, compared against code.
     */
    public static final int ACCESS_REQUEST = 1;
    public static final int ACCESS_ACCEPT = 2;
    public static final int ACCESS_REJECT = 3;
    public static final int ACCOUNTING_REQUEST = 4;
    public static final int ACCOUNTING_RESPONSE = 5;
    public static final int ACCESS_CHALLENGE = 11;

    /**
     * Represents a Radius attribute from the RADIUS packet; vendor specific
     * attributes also carry a vendor id and a sub-type.
     */
    public static class RadiusAttribute {
        // RADIUS attribute types
        public static final int USER_NAME              =             1;
        public static final int NAS_IP_ADDRESS         =             4;
        public static final int FRAMED_IP_ADDRESS      =             8;
        public static final int FRAMED_IP_NETMASK      =             9;
        public static final int FRAMED_ROUTE           =           22;
        public static final int VENDOR_SPECIFIC        =           26;
        public static final int NAS_IDENTIFIER         =           32;
        public static final int ACCT_STATUS_TYPE       =           40;
        public static final int NOT_SET                =           -1;  // marks an unused vendorId or subType, so it is not confused with 0

        /**
         * A fresh attribute has type 0 and both ids NOT_SET until the fields are filled in.
         */
        public int type = 0;
        /**
         * A long holds an unsigned 32-bit vendor id without it turning negative.
         */
        public long vendorId = NOT_SET;
        public int subType = NOT_SET; // this is the Vendor-Type

        public byte[] data = null;

        public String toString () {
            StringBuffer result = new StringBuffer();

            result.append(type);

            //if this is vendor specific, add specific type in VNDR:SubType format
            result.append((type == VENDOR_SPECIFIC) ? (":" + vendorId + ":" + subType) : "");

            result.append(", Data: ");

            if (data != null) {
                result.append(ArrayUtilities.stringArrayToString(ArrayUtilities.byteArrayToStringArray(data), null));
            } else {
                result.append("NONE");
            }

            return result.toString();
        }
    }

    public long RadiusServerIP = 0;
    public int RadiusServerPort = 0;
    public long NasIP = 0;
    public int NasPort = 0;
    public int initiatingSide = 0;
    public int code = 0;
    public int identifier = 0;
    /**
     * Only RadiusAttribute objects may be added. The lookups and toString cast every element and
     * would throw ClassCastException on anything else.
     */
    public ArrayList attributes = new ArrayList();

    public static RadiusAttribute createAttribute () {
        return new RadiusAttribute();
    }

    public String toString() {
        String lineSeparator = System.getProperty("line.separator");

        StringBuffer res = new StringBuffer();
        res.append("RadiusServerIP: ");
        // The cast keeps the low 32 bits. An address above 2^31 becomes negative with the same
        // bits; for example, 3232235521 becomes -1062731775.
        res.append(IpAddress.toString((int)(RadiusServerIP)) + lineSeparator);
        res.append("RadiusServerPort: ");
        res.append(RadiusServerPort + lineSeparator);
        res.append("NasIP: ");
        res.append(IpAddress.toString((int)(NasIP)) + lineSeparator);
        res.append("initiatingSide:");
        res.append(initiatingSide + lineSeparator);
        res.append("attributes:");
        if (attributes != null && attributes.size() > 0) {
            RadiusAttribute[] lclAttributes = (RadiusAttribute[]) attributes.toArray(new RadiusAttribute[attributes.size()]);
            for (int i = 0; i < lclAttributes.length; i++) {
                res.append(lineSeparator + '\t');
                res.append(lclAttributes[i].toString());
            }
        } else {
            res.append(" none");
        }

        return res.toString();
    }

    /**
     * finds the first attribute in the radius data given type, vendor id and sub-type.
     * @param type attribute type.
     * @param vendorId vendor id of the attribute
     * @param subType attribute sub-type
     * @return the matching attribute, or null if there is none
     */
    public RadiusAttribute findAttributeByType (int type, long vendorId, int subType) {
        // Returns the first hit in list order. All three fields must match exactly, so a NOT_SET
        // argument matches only NOT_SET.
        for (int i=0; i<attributes.size(); i++) {
            RadiusAttribute curAttr = (RadiusAttribute) attributes.get(i);
            if (curAttr.type == type &&
                curAttr.vendorId == vendorId &&
                curAttr.subType == subType) {
                return curAttr;
            }
        }

        return null;
    }

    /**
     * finds the first attribute in the radius data given type only.
     * Note - the vendor id and subType will be 'NOT_SET' which is -1
     * @param type attribute type.
     */
    public RadiusAttribute findAttributeByType (int type) {
        // Only attributes with both vendorId and subType NOT_SET match. Vendor-specific attributes
        // that carry real ids are never found this way.
        return findAttributeByType(type, RadiusAttribute.NOT_SET, RadiusAttribute.NOT_SET);
    }

    /**
     * finds all attributes in the radius data given type, vendor id and sub-type.
     * @param type attribute type.
     * @param vendorId vendor id of the attributes
     * @param subType attribute sub-type
     * @return the matching attributes, or null if there are none
     */
    public RadiusAttribute[] findAttributesByType (int type, long vendorId, int subType) {
        ArrayList list = new ArrayList();

        for (int i=0; i<attributes.size(); i++) {
            RadiusAttribute curAttr = (RadiusAttribute) attributes.get(i);
            if (curAttr.type == type &&
                curAttr.vendorId == vendorId &&
                curAttr.subType == subType) {
                list.add(curAttr);
            }
        }

        // Nothing matched gives null rather than an empty array, so callers must check for null
        // before iterating.
        if (list.size() == 0)
            return null;

        return (RadiusAttribute[]) list.toArray(new RadiusAttribute[list.size()]);
    }

    /**
     * finds all attributes in the radius data given type only
     * (vendor id and sub-type 'NOT_SET').
     * @param type attribute type.
     */
    public RadiusAttribute[] findAttributesByType (int type) {
        return findAttributesByType(type, RadiusAttribute.NOT_SET, RadiusAttribute.NOT_SET);
    }

}
