package com.lorsaza.management.common;

/** Conversions of arrays to text. */
public class ArrayUtilities
{
	/** Each byte as an unsigned decimal number (0..255). */
	public static String[] unsignedByteArrayToStringArray(byte[] array)
	{
		String[] res = new String[array.length];
		for (int i = 0; i < array.length; i++)
			res[i] = String.valueOf(array[i] & 0xFF);
		return res;
	}

	/** Each byte as a signed decimal number (-128..127). */
	public static String[] byteArrayToStringArray(byte[] array)
	{
		String[] res = new String[array.length];
		for (int i = 0; i < array.length; i++)
			res[i] = String.valueOf(array[i]);
		return res;
	}

	/**
	 * Joins the strings with the separator; a null separator joins them with ", ".
	 */
	public static String stringArrayToString(String[] array, String separator)
	{
		if (array == null)
			return "null";
		return String.join(separator == null ? ", " : separator, array);
	}
}
