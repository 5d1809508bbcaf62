package com.cisco.scasbb.client.ui.netnav.site_xml.util;

import java.util.StringTokenizer;

/**
 * Handles IP ranges. An IP range is either a specific IP address (A.B.C.D) or an
 * IP range (A.B.C.D/M). Used as an attribute of a device in site.xml 
 *
 */
public class IPRange {

	String address;
	String mask;
	
	private static final String MASK_SEPERATOR = "/";
	private static final String IP_DOT_DELIMITER = ".";
	
	/**
	 * 
	 * @param rangeString The string represents a range. Format is Adress or Address/Mask.
	 * @return The created IPRange object or null, if the string is invalid
	 *         (some invalid strings throw IllegalArgumentException instead)
	 */
	public static IPRange createIPRange( String rangeString ) {
		// A null string throws NullPointerException from indexOf. Some invalid strings throw
		// IllegalArgumentException instead of returning null.
		if( ! validateIpRangeString(rangeString) ) {
			return null;
		}
		IPRange range = new IPRange();
		int maskSeperatorPos = -1;
		maskSeperatorPos = rangeString.indexOf(MASK_SEPERATOR); 
		
		// Handle the "address/mask" syntax.
		if( maskSeperatorPos != -1 ) {
			range.address = rangeString.substring(0, maskSeperatorPos);
			range.mask = rangeString.substring(maskSeperatorPos+1);
		} else {
			// Single address, if not mask - it's 32 (one address).
			range.address = rangeString;
			range.mask = "" + 32;
		}
		return range;
	}
	
	private static boolean validateIpRangeString( String rangeString ) {
		int maskSeperatorPos = -1;
		String myAddress;
		String myMask;
		
		boolean hasMaskSeperator = false;
		maskSeperatorPos = rangeString.indexOf(MASK_SEPERATOR); 
		
		// Handle the "address/mask" syntax.
		if( maskSeperatorPos != -1 ) {
			myAddress = rangeString.substring(0, maskSeperatorPos);
			myMask = rangeString.substring(maskSeperatorPos+1);
			hasMaskSeperator = true;
		} else {
			// Single address, if not mask - it's 32 (one address).
			myAddress = rangeString;
			myMask = "" + 32;
		}
		// The tokenizer skips empty parts, so a leading, trailing or doubled dot is refused here.
		if( myAddress.startsWith(IP_DOT_DELIMITER) || myAddress.endsWith(IP_DOT_DELIMITER) || myAddress.indexOf("..") != -1 ) {
			return false;
		}
		StringTokenizer tok = new StringTokenizer( myAddress, IP_DOT_DELIMITER );
				
		// Exactly four dotted parts are required. Too few returns false when there is no "/":
		// "10.1.2" returns false, but "10.1.2/8" throws.
		if( ! validateIpAddressPart(tok,hasMaskSeperator) ) {
			return false;
		}
		if( ! validateIpAddressPart(tok,hasMaskSeperator) ) {
			return false;
		}
		if( ! validateIpAddressPart(tok,hasMaskSeperator) ) {
			return false;
		}
		if( ! validateIpAddressPart(tok,hasMaskSeperator) ) {
			return false;
		}
		// A fifth part always throws, for example "10.1.2.3.4".
		if( tok.hasMoreTokens() ) {
			throw new IllegalArgumentException("IP address is invalid");
		}
		if( myMask.length() == 0 ) {
			return false;
		}
		// The mask is checked only after the address has passed. It must parse to 0 to 32,
		// otherwise this throws.
		try {
			int value = Integer.parseInt( myMask );
			if( value < 0 || value > 32 ) {
				throw new IllegalArgumentException("Ip address has an illegal mask (value should be between 0 and 32)");
			}
		} catch( NumberFormatException ex ) {
			// The string is not a valid number, so the whole address is invalid.
			throw new IllegalArgumentException("Ip address has an illegal mask value (value should be a number between 0 and 32)");
		}
		return true;
	}

	/**
	 * Each call consumes one token, which must be an integer from 0 to 255. A non-numeric or
	 * out-of-range part always throws.
	 */
	private static boolean validateIpAddressPart( StringTokenizer tok, boolean hasMaskSeperator) {

		if( ! tok.hasMoreTokens() ) {
			if( hasMaskSeperator ) {
				throw new IllegalArgumentException("Ip address is invalid");
			} else {
				return false;
			}
		}
		String part = tok.nextToken();
		try {
			int value = Integer.parseInt( part );
			if( value < 0 || value > 255 ) {
				throw new IllegalArgumentException("Ip address has an illegal integer value (value should be between 0 and 255)");
			}
		} catch( NumberFormatException ex ) {
			// The string is not a valid number, so the whole address is invalid.
			throw new IllegalArgumentException("Ip address has an invalid value (value should be an integer between 0 and 255)");
		}
		return true;
	}

	
	public String toString() {
		String tail = "";
		if( ! mask.equals("" + 32) ) {
			tail = MASK_SEPERATOR + mask;
		}
		return address + tail;
	}
	
	public String getAddress() {
		return address;
	}

	public String getMask() {
		return mask;
	}
}
