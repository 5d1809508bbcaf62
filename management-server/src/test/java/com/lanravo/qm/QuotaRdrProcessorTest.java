package com.lanravo.qm;

import static org.junit.Assert.assertEquals;

import com.lanravo.api.sce.QuotaListenerEx;
import com.lanravo.api.sce.SCESubscriberApi;
import com.lanravo.common.Quota;
import com.lanravo.common.Quota_BULK;
import com.lanravo.common.SCAS_BB_Quota;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

/** The record processor: dispatch on the tag's low byte, and the records it drops or fails. */
public class QuotaRdrProcessorTest
{
	private final List calls = new ArrayList();

	/** Writes each indication as "kind subscriber package ids=values" */
	private final QuotaListenerEx listener = new QuotaListenerEx()
	{
		private void call(String kind, String sub, Quota quota)
		{
			SCAS_BB_Quota q = (SCAS_BB_Quota) quota;
			StringBuilder sb = new StringBuilder(kind + " " + sub + " " + q.getQuotaProfileId());
			for (int i = 0; i < q.getIDs().length; i++)
				sb.append(' ').append(q.getIDs()[i]).append('=').append(q.getValues()[i]);
			synchronized (calls)
			{
				calls.add(sb.toString());
			}
		}

		public void quotaStateRestoreIndication(String sub, Quota quota)
		{ call("restore", sub, quota); }
		public void quotaStatusIndication(String sub, Quota quota)
		{ call("status", sub, quota); }
		public void quotaBelowThresholdIndication(String sub, Quota quota)
		{ call("threshold", sub, quota); }
		public void quotaDepletedIndication(String sub, Quota quota)
		{ call("depleted", sub, quota); }
		public void quotaStateRestoreBulkIndication(Quota_BULK q) {}
		public void quotaStatusBulkIndication(Quota_BULK q) {}
		public void quotaBelowThresholdBulkIndication(Quota_BULK q) {}
		public void quotaDepletedBulkIndication(Quota_BULK q) {}
	};

	/** an API whose device is always connected and active */
	private final SCESubscriberApi api = new SCESubscriberApi("127.0.0.62")
	{
		public boolean isConnected()
		{ return true; }
		public boolean isRedundancyStatusActive()
		{ return true; }
	};

	private static EncodedRDR rdr(int tag, Object... fields)
	{
		return new EncodedRDR(tag, fields);
	}

	/** model, reason, subscriber, package, flags, timestamp (s), then the rest */
	private static Object[] fields(int model, String sub, Object... rest)
	{
		Object[] res = new Object[6 + rest.length];
		Object[] common = {model, 0, sub, 7, 0x800L, 1700000000L};
		System.arraycopy(common, 0, res, 0, 6);
		System.arraycopy(rest, 0, res, 6, rest.length);
		return res;
	}

	@Test(timeout = 10000)
	public void recordsAreDispatchedByTagAndBadOnesCounted() throws Exception
	{
		QuotaManagerMBean qm = new QuotaManagerMBean();
		QuotaRdrStats stats = new QuotaRdrStats();
		ArrayBlockingQueue<EncodedRDR> queue = new ArrayBlockingQueue<EncodedRDR>(100);
		QuotaRdrProcessor processor = new QuotaRdrProcessor("127.0.0.62", new Object[] {api, listener}, qm.getConfiguration(), qm, stats, queue);
		assertEquals(processor, qm.getQuotaRdrProcessor("127.0.0.62"));

		queue.add(rdr(112, fields(2, "s1")));
		// status: bucket ids 1, 0 (skipped), 20 (beyond the id table: logged on debug), then the end
		queue.add(rdr(113, fields(2, "s2", 1, 0L, 0L, 11L, 0, 0L, 0L, 99L, 20, 0L, 0L, 33L, 65535)));
		// a balance above the int range stays whole
		queue.add(rdr(114, fields(2, "s3", 2, 0L, 0L, 5000000000L)));
		queue.add(rdr(115, fields(2, "s4", 3, 0L, 0L, 40L)));
		// only the low byte of the tag counts
		queue.add(rdr(0x100 + 114, fields(2, "s5", 1, 0L, 0L, 0L)));
		queue.add(rdr(114, fields(1, "s6", 1, 0L, 0L, 0L)));   // not the quota model: invalid
		queue.add(rdr(116, fields(2, "s7")));                   // unknown tag: invalid
		queue.add(rdr(114, fields(2, "s8", 0, 0L, 0L, 0L)));   // bucket index 0: failed
		queue.add(rdr(113, fields(2, "s9", 1, 0L, 0L)));        // status cut short: failed

		Logger.getLogger(QuotaRdrProcessor.class).setLevel(Level.DEBUG);
		Thread thread = new Thread(processor);
		try
		{
			thread.start();
			while (!stats.toString().equals("processed=5, invalid=2, failed=2"))
				Thread.sleep(20);
		}
		finally
		{
			processor.stopProcessing();
			thread.interrupt();
			thread.join();
			Logger.getLogger(QuotaRdrProcessor.class).setLevel(null);
		}
		assertEquals(Arrays.asList("restore s1 7", "status s2 7 1=11 20=33", "depleted s3 7 2=5000000000",
			"threshold s4 7 3=40", "depleted s5 7 1=0"), calls);
		assertEquals(null, qm.getQuotaRdrProcessor("127.0.0.62"));
	}
}
