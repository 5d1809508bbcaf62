/*
 * Counts quota records by outcome in three AtomicLongs, so processor threads can increment them
 * without a lock.
 */
package com.lanravo.qm;

import java.util.concurrent.atomic.AtomicLong;

/** Counters of the quota records: each is processed, invalid or failed. */
public class QuotaRdrStats
{
	public void incProcessed()
	{
		processed.incrementAndGet();
	}

	public void incInvalid()
	{
		invalid.incrementAndGet();
	}

	public void incFailed()
	{
		failed.incrementAndGet();
	}

	public String toString()
	{
		// Each counter is read on its own, so the three values need not come from one instant.
		return "processed=" + processed + ", invalid=" + invalid + ", failed=" + failed;
	}

	private final AtomicLong processed = new AtomicLong();
	private final AtomicLong invalid = new AtomicLong();
	private final AtomicLong failed = new AtomicLong();
}
