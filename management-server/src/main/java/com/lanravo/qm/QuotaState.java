package com.lanravo.qm;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A subscriber's quota state, kept in the subscriber database: per bucket the quota manager's
 * remaining quota in time slices (oldest first, each with its start), the balance recorded on the
 * device, the breach time; the quota profile (package id), the device that reports the subscriber,
 * and the aggregation, replenish, provision and penalty times (ms, provision time in the device's
 * seconds). Bucket and slice ids are 1-based. Slices marked as to be removed (a window that slid
 * on) no longer count and are dropped by the next override.
 */
public class QuotaState implements Serializable
{
	/**
	 * @param flag 0 for a new subscriber, 2 when the subscriber had quota before
	 * @param numOfBuckets buckets of the profile
	 */
	public QuotaState(short flag, int numOfBuckets)
	{
		this.flag = flag;
		setQmRemainingQuotaBuckets(new long[numOfBuckets][0]);
		resetBreachTime(numOfBuckets);
		resetSceBuckets(numOfBuckets);
	}

	public int getQuotaProfileID()
	{
		return quotaProfileID;
	}

	public void setQuotaProfileID(int id)
	{
		quotaProfileID = id;
	}

	public long getSceIP()
	{
		return sceIP;
	}

	public void setSceIP(long ip)
	{
		sceIP = ip;
	}

	public long getLastQuotaProvisionTime()
	{
		return lastQuotaProvisionTime.length == 0 ? 0 : lastQuotaProvisionTime[0];
	}

	public void setLastQuotaProvisionTime(long time)
	{
		java.util.Arrays.fill(lastQuotaProvisionTime, time);
	}

	public void setLastQuotaProvisionTime(long[] times)
	{
		lastQuotaProvisionTime = times.clone();
	}

	public void setLastQuotaProvisionTime(int bucketId, long time)
	{
		if (bucketId >= 1 && bucketId <= lastQuotaProvisionTime.length)
			lastQuotaProvisionTime[bucketId - 1] = time;
	}

	public long getLastReplenishTime()
	{
		return lastReplenishTime;
	}

	public void setLastReplenishTime(long time)
	{
		lastReplenishTime = time;
	}

	/** -1: not in penalty */
	public long getPenaltyStartTime()
	{
		return penaltyStartTime;
	}

	public void setPenaltyStartTime(long time)
	{
		penaltyStartTime = time;
	}

	/** -1: no penalty monitoring */
	public long getPenaltyMonitorTime()
	{
		return penaltyMonitorTime;
	}

	public void setPenaltyMonitorTime(long time)
	{
		penaltyMonitorTime = time;
	}

	/** -1: not set, Long.MAX_VALUE: never */
	public long getNextAggregationPeriodTime()
	{
		return nextAggregationPeriodTime;
	}

	public void setNextAggregationPeriodTime(long time)
	{
		nextAggregationPeriodTime = time;
	}

	/** The next save rewrites the slices as a whole: the ones marked for removal go now. */
	public void setOverrideOperation()
	{
		for (int b = 0; b < slices.length; b++)
		{
			for (; markedSlices[b] > 0; markedSlices[b]--)
				slices[b].remove(0);
		}
	}

	public int getNumOfQmBuckets()
	{
		return slices.length;
	}

	/** All slices of the bucket (so also the id of the newest) */
	public int getNumOfQmBucketSlices(int bucketId)
	{
		return slices[bucketId - 1].size();
	}

	/** The slices of the current aggregation period */
	public int getNumOfValidQmBucketSlices(int bucketId)
	{
		return slices[bucketId - 1].size() - markedSlices[bucketId - 1];
	}

	/** Adds an older slice before the current period's slices. */
	public void addQmBucketSliceAtTheBegining(int bucketId, long quota, long sliceStart)
	{
		slices[bucketId - 1].add(markedSlices[bucketId - 1], new long[] {quota, sliceStart});
	}

	public void addQmBucketSliceAtTheEnd(int bucketId, long quota, long sliceStart)
	{
		slices[bucketId - 1].add(new long[] {quota, sliceStart});
	}

	/** Removes the oldest slice of the current period. */
	public void removeQmBucketSliceFromTheBegining(int bucketId)
	{
		if (getNumOfValidQmBucketSlices(bucketId) > 0)
			slices[bucketId - 1].remove(markedSlices[bucketId - 1]);
	}

	/** The oldest slice of the current period no longer counts (the window slid on). */
	public void markQmBucketSliceAsToBeRemovedFromTheBegining(int bucketId)
	{
		if (getNumOfValidQmBucketSlices(bucketId) > 0)
			markedSlices[bucketId - 1]++;
	}

	/** [bucket][slice] remaining quota; the slices start at 0 until setQmBucketsSliceStarts. */
	public void setQmRemainingQuotaBuckets(long[][] remaining)
	{
		slices = new List[remaining.length];
		markedSlices = new int[remaining.length];
		for (int b = 0; b < remaining.length; b++)
		{
			slices[b] = new ArrayList();
			for (int s = 0; s < remaining[b].length; s++)
				slices[b].add(new long[] {remaining[b][s], 0});
		}
	}

	/** [bucket][slice] slice starts (ms) */
	public void setQmBucketsSliceStarts(long[][] starts)
	{
		for (int b = 0; b < starts.length && b < slices.length; b++)
		{
			for (int s = 0; s < starts[b].length; s++)
			{
				if (s < slices[b].size())
					((long[]) slices[b].get(s))[1] = starts[b][s];
				else
					slices[b].add(new long[] {0, starts[b][s]});
			}
		}
	}

	public long getQmRemainingQuotaBucket(int bucketId, int sliceId)
	{
		return slice(bucketId, sliceId)[0];
	}

	public void setQmRemainingQuotaBucket(int bucketId, int sliceId, long value)
	{
		slice(bucketId, sliceId)[0] = value;
	}

	public void decrementQmRemainingQuotaBucketValue(int bucketId, int sliceId, long used)
	{
		slice(bucketId, sliceId)[0] -= used;
	}

	/** The remaining quota of the bucket: the sum over the current period's slices */
	public long calculateRemainingQmQuota(int bucketId)
	{
		long sum = 0;
		List list = slices[bucketId - 1];
		for (int s = markedSlices[bucketId - 1]; s < list.size(); s++)
			sum += ((long[]) list.get(s))[0];
		return sum;
	}

	/** Every bucket not breached (-1) */
	public void resetBreachTime(int numOfBuckets)
	{
		breachTimes = new long[numOfBuckets];
		java.util.Arrays.fill(breachTimes, -1);
	}

	/** -1: the bucket is not breached */
	public void setBreachTime(int bucketId, long time)
	{
		breachTimes[bucketId - 1] = time;
	}

	/** A bucket is breached. */
	public boolean isInBreach()
	{
		for (int b = 0; b < breachTimes.length; b++)
			if (breachTimes[b] != -1)
				return true;
		return false;
	}

	/** The device balances recorded as 0, one provision time per bucket. */
	public void resetSceBuckets(int numOfBuckets)
	{
		sceBuckets = new long[numOfBuckets];
		lastQuotaProvisionTime = new long[numOfBuckets];
	}

	public long getSceBucketRemainingQuota(int bucketId)
	{
		return sceBuckets[bucketId - 1];
	}

	/** Records the device's balance of the bucket (and the device's total, by device). */
	public void setSceBucketRemainingQuota(int bucketId, long value)
	{
		sceBuckets[bucketId - 1] = value;
		sceRemainingQuotas.put(Long.valueOf(sceIP), Long.valueOf(getSceRemainingQuota()));
	}

	public void incrementSceBucketValue(int bucketId, long value)
	{
		setSceBucketRemainingQuota(bucketId, sceBuckets[bucketId - 1] + value);
	}

	public void decrementSceBucketValue(int bucketId, long value)
	{
		setSceBucketRemainingQuota(bucketId, sceBuckets[bucketId - 1] - value);
	}

	/** The recorded device balance per bucket */
	public long[] getRemainingSceQuota()
	{
		return sceBuckets;
	}

	/** The recorded device balances summed */
	public long getSceRemainingQuota()
	{
		long sum = 0;
		for (int b = 0; b < sceBuckets.length; b++)
			sum += sceBuckets[b];
		return sum;
	}

	/** Device IP (Long) to the device's last recorded total balance (Long) */
	public Map getSceListWithRemainingQuotas()
	{
		return sceRemainingQuotas;
	}

	/** Bucket id (Integer) to the device IP (Long) holding a positive balance of it */
	public Map getSceListPerBucket()
	{
		Map res = new HashMap();
		for (int b = 0; b < sceBuckets.length; b++)
			if (sceBuckets[b] > 0)
				res.put(Integer.valueOf(b + 1), Long.valueOf(sceIP));
		return res;
	}

	/** One line; the profile (may be null) adds its name. */
	public String toFormattedString(QuotaProfile profile)
	{
		StringBuilder sb = new StringBuilder();
		sb.append("[profile ").append(quotaProfileID);
		if (profile != null)
			sb.append(" (").append(profile.getName()).append(')');
		sb.append(", flag ").append(flag).append(", device ").append(sceIP);
		for (int b = 0; b < slices.length; b++)
		{
			sb.append(", bucket ").append(b + 1).append(": slices");
			for (int s = 0; s < slices[b].size(); s++)
			{
				long[] slice = (long[]) slices[b].get(s);
				sb.append(s < markedSlices[b] ? " (removed " : " (").append(slice[0]).append(" from ").append(new Date(slice[1])).append(')');
			}
			sb.append(" device ").append(sceBuckets[b]).append(" breach ").append(breachTimes[b]);
		}
		sb.append(", next aggregation ").append(nextAggregationPeriodTime).append(", replenished ").append(lastReplenishTime)
			.append(", provisioned ").append(getLastQuotaProvisionTime()).append(", penalty ").append(penaltyStartTime)
			.append('-').append(penaltyMonitorTime).append(']');
		return sb.toString();
	}

	private long[] slice(int bucketId, int sliceId)
	{
		return (long[]) slices[bucketId - 1].get(sliceId - 1);
	}

	private final short flag;
	private int quotaProfileID;
	private long sceIP;
	private long[] lastQuotaProvisionTime;
	private long lastReplenishTime;
	private long penaltyStartTime = -1;
	private long penaltyMonitorTime = -1;
	private long nextAggregationPeriodTime = -1;
	/** per bucket: {remaining, start} per slice, oldest first */
	private List[] slices;
	/** per bucket: the oldest slices marked as to be removed */
	private int[] markedSlices;
	private long[] breachTimes;
	private long[] sceBuckets;
	private HashMap sceRemainingQuotas = new HashMap();
}
