package com.cisco.scasbb.agents.mbean.sce;

/** Field layout of the devices' quota records. */
public class QuotaRdrConstants
{
	/** The bucket ids, by the 1-based bucket index a depleted or below-threshold record carries */
	public static final String[] BUCKET_IDS = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15", "16"};

	/**
	 * Field index of each bucket's balance in a status record; the bucket's id is three fields
	 * before it (0: not reported, 65535: no more buckets).
	 */
	public static final int[] STATUS_BUCKET_BALANCE_POSITIONS = {9, 13, 17, 21, 25, 29, 33, 37, 41, 45, 49, 53, 57, 61, 65, 69};
}
