package com.lorsaza.management.framework.rdr.rdr;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;

/**
 * A record a device sends (raw data record): a tag and typed fields. On the wire: int tag, int
 * field count, then each field as a type byte ('I' int, 'L' long, 'S' UTF string) and its value.
 */
public class EncodedRDR
{
	public EncodedRDR(int tag, Object[] fields)
	{
		this.tag = tag;
		this.fields = fields;
	}

	/**
	 * Reads the next record.
	 * @return null at the end of the stream
	 * @exception IOException a broken record
	 */
	public static EncodedRDR read(DataInputStream in) throws IOException
	{
		int tag;
		try
		{
			tag = in.readInt();
		}
		catch (EOFException e)
		{
			return null;
		}
		int count = in.readInt();
		if (count < 0 || count > MAX_FIELDS)
			throw new IOException("bad field count " + count);
		Object[] fields = new Object[count];
		for (int i = 0; i < count; i++)
		{
			byte type = in.readByte();
			if (type == 'I')
				fields[i] = Integer.valueOf(in.readInt());
			else if (type == 'L')
				fields[i] = Long.valueOf(in.readLong());
			else if (type == 'S')
				fields[i] = in.readUTF();
			else
				throw new IOException("bad field type " + type);
		}
		return new EncodedRDR(tag, fields);
	}

	public int getTag()
	{
		return tag;
	}

	public Object[] getFieldArray()
	{
		return fields;
	}

	private static final int MAX_FIELDS = 1024;

	private final int tag;
	private final Object[] fields;
}
