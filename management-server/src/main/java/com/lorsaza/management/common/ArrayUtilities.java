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

	/** Index of the first element equal to value ignoring case, -1 when none. */
	public static int findInArrayIgnoreCase(String value, String[] array)
	{
		for (int i = 0; array != null && i < array.length; i++)
			if (array[i] != null && array[i].equalsIgnoreCase(value))
				return i;
		return -1;
	}

	/** Index of the first element equal to value, -1 when none. */
	public static int findInArray(String value, String[] array)
	{
		for (int i = 0; array != null && i < array.length; i++)
			if (array[i] != null && array[i].equals(value))
				return i;
		return -1;
	}

	/** Index of the first element equal to value, -1 when none. */
	public static int findInArray(int value, int[] array)
	{
		for (int i = 0; array != null && i < array.length; i++)
			if (array[i] == value)
				return i;
		return -1;
	}

	public static String[] longArrayToStringArray(long[] array)
	{
		String[] res = new String[array.length];
		for (int i = 0; i < array.length; i++)
			res[i] = String.valueOf(array[i]);
		return res;
	}

	public static String[] intArrayToStringArray(int[] array)
	{
		String[] res = new String[array.length];
		for (int i = 0; i < array.length; i++)
			res[i] = String.valueOf(array[i]);
		return res;
	}

	/** The numbers joined with "," */
	public static String shortArrayToString(short[] array)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++)
			sb.append(i == 0 ? "" : ",").append(array[i]);
		return sb.toString();
	}

	/** The strings one after the other */
	public static String appendToString(String[] array)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++)
			sb.append(array[i]);
		return sb.toString();
	}

	/** @exception NumberFormatException an element is not an integer */
	public static int[] stringArrayToIntArray(String[] array)
	{
		int[] res = new int[array.length];
		for (int i = 0; i < array.length; i++)
			res[i] = Integer.parseInt(array[i].trim());
		return res;
	}

	public static long[] convertToBasicTypeArray(Long[] array)
	{
		long[] res = new long[array.length];
		for (int i = 0; i < array.length; i++)
			res[i] = array[i].longValue();
		return res;
	}

	public static short[] convertToBasicTypeArray(Short[] array)
	{
		short[] res = new short[array.length];
		for (int i = 0; i < array.length; i++)
			res[i] = array[i].shortValue();
		return res;
	}
}
