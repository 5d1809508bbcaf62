// STAND-IN (stubs/sce): a subscriber's quota as a device reports it (device API library): bucket ids
// with their remaining balances, the package (quota profile) id, the reason, the device's timestamp
// in seconds and the quota-update bit.
package com.lanravo.common;

public class SCAS_BB_Quota extends Quota
{
	public SCAS_BB_Quota(String[] bucketIDs, long[] values, int quotaProfileId, int reason, long timestamp)
	{
		this(bucketIDs, values, quotaProfileId, reason, timestamp, 0);
	}

	public SCAS_BB_Quota(String[] bucketIDs, long[] values, int quotaProfileId, int reason, long timestamp, int quotaUpdateBit)
	{
		this.ids = bucketIDs;
		this.values = values;
		this.quotaProfileId = quotaProfileId;
		this.reason = reason;
		this.timestamp = timestamp;
		this.quotaUpdateBit = quotaUpdateBit;
	}

	public String[] getIDs()
	{
		return ids;
	}

	public long[] getValues()
	{
		return values;
	}

	public int getQuotaProfileId()
	{
		return quotaProfileId;
	}

	public int getReason()
	{
		return reason;
	}

	/** seconds since the epoch */
	public long getTimestamp()
	{
		return timestamp;
	}

	/** "id=value" per bucket, then the profile, reason, timestamp and update bit */
	public String[] getAsStrings()
	{
		String[] res = new String[ids.length + 4];
		for (int i = 0; i < ids.length; i++)
			res[i] = ids[i] + "=" + values[i];
		res[ids.length] = "profile=" + quotaProfileId;
		res[ids.length + 1] = "reason=" + reason;
		res[ids.length + 2] = "timestamp=" + timestamp;
		res[ids.length + 3] = "updateBit=" + quotaUpdateBit;
		return res;
	}

	private final String[] ids;
	private final long[] values;
	private final int quotaProfileId;
	private final int reason;
	private final long timestamp;
	private final int quotaUpdateBit;
}
