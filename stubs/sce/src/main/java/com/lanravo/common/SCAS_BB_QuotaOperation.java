// STAND-IN (stubs/sce): a quota update sent to a device (device API library): per bucket id a value
// and an operation, 0 = add the value to the balance, 1 = set the balance to the value.
package com.lanravo.common;

public class SCAS_BB_QuotaOperation
{
	public static final short ADD = 0;
	public static final short SET = 1;

	public SCAS_BB_QuotaOperation(String[] bucketIDs, long[] values, short[] operations)
	{
		if (bucketIDs.length != values.length || values.length != operations.length)
			throw new IllegalArgumentException("bucket ids, values and operations differ in length");
		this.ids = bucketIDs;
		this.values = values;
		this.operations = operations;
	}

	public String[] getIDs()
	{
		return ids;
	}

	public long[] getValues()
	{
		return values;
	}

	public short[] getOperations()
	{
		return operations;
	}

	/** "add id value" or "set id value" per bucket */
	public String[] getAsStrings()
	{
		String[] res = new String[ids.length];
		for (int i = 0; i < ids.length; i++)
			res[i] = (operations[i] == ADD ? "add " : "set ") + ids[i] + " " + values[i];
		return res;
	}

	private final String[] ids;
	private final long[] values;
	private final short[] operations;
}
