package com.lanravo.qm;

import com.cisco.scasbb.agents.mbean.sce.QuotaRdrConstants;
import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.rdr.rdr.EncodedRDR;
import com.lanravo.api.sce.QuotaListenerEx;
import com.lanravo.api.sce.SCESubscriberApi;
import com.lanravo.common.Quota;
import com.lanravo.common.SCAS_BB_Quota;

import java.util.Date;
import java.util.concurrent.ArrayBlockingQueue;

import org.apache.log4j.Logger;

/**
 * @ingroup quotaMgrServer 
 * 
 * Processes quota-rdr's that came from SCE by creating quota messages and calling a quota listener with them.
 * A unique instance of this class is created for each SCE.
 *
 */
public class QuotaRdrProcessor implements Runnable {

   ArrayBlockingQueue<EncodedRDR> _rdrQueue;

   private SCESubscriberApi _qmPRPCapi;
   private QuotaListenerEx _quotaListener;
   private String _sceIP;
   private QuotaManagerMBean _qmMbean;
   private QuotaManagerConfiguration _qmConfig;
   /**
    * Volatile so that stopProcessing from another thread is seen by run(). The flag is read only
    * at the top of each pass, so a thread blocked in take() waits for the next RDR or an
    * interrupt.
    */
   private volatile boolean _stopProcessing;

   /**
    * Maximum size allocated for this rdr queue.
    * FIXME: Default to 100,000
    */
   private int _rdrInternalQueueSize = QuotaManagerConfiguration.QUOTA_RDR_SERVER_QUEUE_SIZE_DEFAULT;
   
   /**
    * Threshold to the buffer after which alarm is generated.
    */
   private int _queueThreshold = QuotaManagerConfiguration.QUOTA_RDR_SERVER_QUEUE_THRESHOLD_DEFAULT;
   
   /**
    * Whether subscriber level locking is used while handling an RDR.
    */
   private boolean _subscriberLock = false;
   
   /**
    * Subscriber lock timeout in seconds.
    */
   private int _subscriberLockTimeout = QuotaManagerConfiguration.QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT_DEFAULT;

   /**
    * To keep recoding Quota rdr counters.
    */
   private QuotaRdrStats _rdrStats;

   private static Logger _logcat = Logger.getLogger(QuotaRdrProcessor.class);

   /**
    * To convert seconds to milli-seconds.
    */
   private static final int SECOND_TO_MSEC = 1000;
   
   /**
    * To provide locking ability for subscribers
    */
   public static LockedObjects locker = new LockedObjects();

   private static final String SUB_LOCK_ERROR_MSG = "Could not acquire subscriber level locking for subscriber ";
   /* Integer value -> RDR type conversions. */
   static final int QUOTA_RDR_BREACH = 114;
   /**
    * Tag values are compared after masking with 255, so they must stay within 0..255.
    */
   static final int QUOTA_RDR_STATUS = 113;
   static final int QUOTA_RDR_THRESHOLD = 115;
   static final int QUOTA_RDR_RESTORE = 112;
   /**
    * The order is fixed: 0 restore, 1 status, 2 below threshold, 3 depleted. The create methods
    * pass these indexes as rdrType, so reordering mislabels the user log.
    */
   private static final String RDR_TYPE_NAMES[] = {"quota-state-restore", "quota-status", "quota-below-threshold", "quota-depleted"};
   private static final String FIELD_SEPARATOR = ",";
   /* Switch table on rdr tag. */
   static final long QUOTA_RDR_MASK = 255L;

   private static final int ILLEGAL_BUCKET_ID_VALUE = 65535;

   // --------------------------------------------------------------------------
   /** 
    * @param sceIP the ip of the SCE related to this object
    * @param qmConnectionAndListener the array containing <API handler, QuotaListener>
    * @param qmConfig the quota manager configuration
    * @param qmMbean the quota manager MBean this processor registers with
    * @param stats the quota RDR counters
    * @param rdrQueue the queue the quota RDR's are taken from
    */
	QuotaRdrProcessor(String sceIP, Object[] qmConnectionAndListener,
	      QuotaManagerConfiguration qmConfig, QuotaManagerMBean qmMbean,
	      QuotaRdrStats stats, ArrayBlockingQueue<EncodedRDR> rdrQueue) {

		_sceIP = sceIP;

		if (qmConnectionAndListener != null) {

			// Element 0 must be a SCESubscriberApi and element 1 a QuotaListenerEx, otherwise the
			// casts throw ClassCastException.
			_qmPRPCapi = (SCESubscriberApi) qmConnectionAndListener[0];
			_quotaListener = (QuotaListenerEx) qmConnectionAndListener[1];
		}

		_qmMbean = qmMbean;

		_qmConfig = qmConfig;

		_rdrInternalQueueSize = _qmConfig.getquotaRDRServerQueueSize();

		// The threshold is a percentage of the queue size.
		_queueThreshold = _qmConfig.getquotaRDRServerQueueThreshold();

		_rdrStats = stats;

		_rdrQueue = rdrQueue;

		_subscriberLock = _qmConfig.getQuotaRdrServerSubscriberLock();

		_subscriberLockTimeout = _qmConfig
		      .getQuotaRdrServerSubscriberLockTimeout();

		// Registration comes last, after every field is set. stopProcessing removes this entry by
		// the same SCE IP key.
		_qmMbean.setQuotaRdrProcessorMap(_sceIP, this);
	}

	// --------------------------------------------------------------------------

	/** 
	 * QuotaRdrProcessor thread which waits on the blocking queue of quota RDR. Before
	 * taking an RDR it checks whether the API is in active redundancy mode and
	 * connected; if not, no RDR is processed, otherwise the next Quota RDR is
	 * taken from the queue and handled.
	 * 
	 * @see com.lanravo.qm.QuotaRdrProcessor#run()
	 */
	public void run() {

		while (!_stopProcessing) {

			try {
				// Nothing is taken from the queue while the API is not active or not connected.
				// Each such pass (one a second) counts one invalid, and RDRs stay queued until
				// both checks succeed.
				if (!_qmPRPCapi.isRedundancyStatusActive() || !_qmPRPCapi.isConnected()) {

					_logcat.info("not processing quota indication because" + " redundancy mode is not Active" + " or no PRPC connection to SCE");

					_rdrStats.incInvalid();

					Thread.sleep(SECOND_TO_MSEC);

               continue;
				}

				// Take the head of this queue, waiting if necessary until an
				// element becomes available.
				EncodedRDR rdr = _rdrQueue.take();

				if (rdr != null) {
					handleRdr(rdr);
				} else {
					_rdrStats.incFailed();
				}

			} catch (InterruptedException ex) {

				// An interrupt is only logged. The loop ends only once _stopProcessing is set.
				if (_logcat.isDebugEnabled()) {
					_logcat.debug("Quota Processor thread is interrupted");
				}

			} catch (Exception ex) {

				if (_logcat.isDebugEnabled()) {
					_logcat.debug("Not processing the "
					      + "Quota RDR to create quota messages since exception is occured..");
				}

				// Casts done before handleRdr's own try, in the model and subscriber reads, end up
				// here. The loop keeps running, so one bad RDR never stops the thread.
				_rdrStats.incFailed();
			}
		}

		_logcat.info(" SCE :: " + _sceIP + " quota RDR processing is stopped.");
	}

	// --------------------------------------------------------------------------

	/**
	 * Check whether the Quota RDR queue utilisation is more than or equal
	 * to configure RDR queue threshold limit.
	 * 
	 * @return The Quota Rdr queue threshold exceeded or not.
	 */
	public boolean isQueueThresholdExceeded() {

		if (_logcat.isDebugEnabled()) {
			_logcat.debug("Quota RDR's in Buffer: " + _rdrQueue.size());
		}

		// The double casts avoid integer division, which would give 0 for any partly filled queue.
		// 90,000 of 100,000 gives 90.0, which meets a threshold of 90. With a configured size of
		// 0, an empty queue gives NaN (not exceeded) and any other gives Infinity (exceeded).
		double utilisation = ((double) _rdrQueue.size() / (double) _rdrInternalQueueSize) * 100;

		return utilisation >= _queueThreshold;
	}

	// --------------------------------------------------------------------------

	/**
	 * Stop the processing of Quota RDR's and remove the related QuotaRdr Processor
	 * instance from the QuotaManager Mbean.
	 */
	public void stopProcessing() {

		_stopProcessing = true;

		_qmMbean.removeQuotaRdrProcessorMap(_sceIP);
	}

	// --------------------------------------------------------------------------

	/**
	 * Get the Quota Rdr queue size.
	 * 
	 * @return the number of RDR's currently in the queue
	 */
	public int getQueueSize() {

		return _rdrQueue.size();
	}

	// --------------------------------------------------------------------------
	
	/**
	 * Distinguish between the tags of the Quota RDR's and report the status to user log and call
	 * respective listener functions to create quota messages. 
	 * 
	 * @param rdr New Quota RDR .
	 */

	private void handleRdr(EncodedRDR rdr) {

		Object[] report = rdr.getFieldArray();
		
		// The model check comes before locking, so dropped RDRs never take a subscriber lock.
		// Field 0 must be an Integer.
		if(!isQuotaModelType(report)){
			_logcat.warn("Dropping non QM Model type RDR");
			_rdrStats.incInvalid();
			return;
		}

		String subscriber = getSubscriberId(report);

		try {
			if (_subscriberLock) {

				// The timeout is configured in seconds: 10 becomes 10,000 ms. Returning here still
				// runs the finally block, which calls unlock for this subscriber.
				if (!locker.lock(subscriber, _subscriberLockTimeout * SECOND_TO_MSEC)) {
					//FIXME - should throw exception?
					_logcat.warn(SUB_LOCK_ERROR_MSG + subscriber);
					_rdrStats.incFailed();
					return;
				}
			}

			// Only the low 8 bits of the tag select the RDR type, so a tag whose low byte is 113
			// is handled as status whatever its upper bits hold.
			int quotaRdrType = (int) (QUOTA_RDR_MASK & rdr.getTag());

			// Each RDR is counted once as processed, invalid or failed. A listener exception skips
			// incProcessed and is counted as failed instead.
			switch (quotaRdrType) {

				case QUOTA_RDR_RESTORE:
					// report the event to user-log and to call the listener
					// function .
					quotaStateRestoreIndication(subscriber, createRestoreQuota(subscriber, report));
					_rdrStats.incProcessed();
					break;
	
				case QUOTA_RDR_STATUS:
					// report the event to user-log and to call the listener
					// function .
					quotaStatusIndication(subscriber, createStatusQuota(subscriber, report));
					_rdrStats.incProcessed();
					break;
	
				case QUOTA_RDR_BREACH:
					// report the event to user-log and to call the listener
					// function .
					quotaDepletedIndication(subscriber, createBreachQuota(subscriber, report));
					_rdrStats.incProcessed();
					break;
	
				case QUOTA_RDR_THRESHOLD:
					// report the event to user-log and to call the listener
					// function .
					quotaBelowThresholdIndication(subscriber, createThresholdQuota(subscriber, report));
					_rdrStats.incProcessed();
					break;
	
				default:
					if (_logcat.isDebugEnabled()) {
						_logcat.warn("Quota RDR Tag not supported " + rdr.getTag());
					}
	
					_rdrStats.incInvalid();
			}
		} catch (Exception e) {
			_logcat.error(Exceptions.getRoot(e), Exceptions.getRoot(e));
			_logcat.error("Failed to process quota RDR... ");
			_rdrStats.incFailed();
			return;
		}
		finally {
			// unlock subscriber only if locking is enabled
			if(_subscriberLock){
				locker.unlock(subscriber);
			}
		}
	}

	// --------------------------------------------------------------------------

	/**
	 * Writes the RDR contents to the user log.
	 * 
	 * @param rdrType index into RDR_TYPE_NAMES; 0 (restore) carries no buckets
	 */
	private void reportQuotaRdrToUserLog(String subscriber, String[] bucketStringId, long[] balance, int packageId,
	      int reason, long timestamp, int quotaUpdateBit, int rdrType) {

		StringBuilder userLogMessage = new StringBuilder("");
		String separator = ", ";

		try {

			userLogMessage.append(UserLogMessages.get("QuotaRdrServer.gotRdr", new String[] {RDR_TYPE_NAMES[rdrType], subscriber}));

			// Only restore (0) is logged without buckets, since it passes null arrays. Every other
			// type must pass non-null arrays.
			if (rdrType != 0) {

				userLogMessage.append(separator);
				userLogMessage.append(UserLogMessages.get("QuotaRdrServer.bucketIdsDump", new String[] { ArrayUtilities.stringArrayToString(bucketStringId, FIELD_SEPARATOR)}));

				userLogMessage.append(separator);
				userLogMessage.append(UserLogMessages.get("QuotaRdrServer.bucketValuesDump", new String[] { ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(balance), FIELD_SEPARATOR)}));
			}
			
			userLogMessage.append(separator);			 
			// The timestamp is in seconds since the epoch.
			userLogMessage.append(UserLogMessages.get("QuotaRdrServer.paramsDump", new String[] { Integer.toString(packageId), Integer.toString(reason), new Date(timestamp * SECOND_TO_MSEC) + "", Integer.toString(quotaUpdateBit)}));

			UserLog.info(UserLogMessages.getCategory(), userLogMessage.toString());

		} catch (Exception ex) {

			// A logging failure is written with whatever text was built and never propagates, so
			// the listener is still called.
			UserLog.error(UserLogMessages.getCategory(), userLogMessage + " " + ex.getMessage());
		}
	}

	// --------------------------------------------------------------------------

	/**
	 * create new Quota message when a Quota "status" is received , based on the
	 * given parameters .
	 * 
	 * @param subscriber
	 * @param report
	 * @return Quota object
	 */
	private Quota createStatusQuota(final String subscriber,
			final Object[] report) {

		// Both arrays are sized for every known bucket but filled compactly from index 0: ids of 0
		// are skipped and the scan ends at the first 65535. For ids 1, 0, 3, 65535 the result is
		// ids {"1","3"} with the balances read at the first and third positions.
		long[] balances = new long[QuotaRdrConstants.BUCKET_IDS.length];
		String[] usedBucketIds = new String[QuotaRdrConstants.BUCKET_IDS.length];
		int balanceLength = balances.length;
		int[] statusBucketBalancePositions = QuotaRdrConstants.STATUS_BUCKET_BALANCE_POSITIONS;
		boolean isDebugEnabled = _logcat.isDebugEnabled();
		int bucketId;
		int numOfReportedBuckets = 0;
		int position;

		for (int i = 0; i < balanceLength; i++) {		   
			
			// Each entry is the index of a bucket balance field; its bucket id sits three fields
			// earlier (see getBucketId). The table needs at least as many entries as BUCKET_IDS.
			position = statusBucketBalancePositions[i];
			bucketId = getBucketId(report, position);

			if (bucketId == ILLEGAL_BUCKET_ID_VALUE)

				break;

			if (bucketId > balanceLength)
				_logcat.error("Calculation error, bucketId>=balances.length, bucketId="
						+ bucketId);
			// Status ids are reported as the number itself, while breach and threshold map the id
			// through BUCKET_IDS.
			if (bucketId != 0) {// not only the single bucket in use is
									// filled into the balances array

				balances[numOfReportedBuckets] = getBucketBalanceAsLong(report,
						position);
				usedBucketIds[numOfReportedBuckets] = String.valueOf(bucketId);
				numOfReportedBuckets++; // increased only when filled a bucket

				if (isDebugEnabled)
					_logcat.debug("balances[" + (numOfReportedBuckets - 1) + "] = "
							+ balances[(numOfReportedBuckets - 1)]);
			}

		}

		// Only the filled prefix is kept, so if the first id read is 65535 both arrays are empty.
		long[] shortedBalances = new long[numOfReportedBuckets];
		String[] shortedIds = new String[numOfReportedBuckets];
		System.arraycopy(usedBucketIds, 0, shortedIds, 0, numOfReportedBuckets);
		System.arraycopy(balances, 0, shortedBalances, 0, numOfReportedBuckets);

		int packageId = getPackageId(report);
		// Common field layout: 0 model type, 1 reason, 2 subscriber, 3 package, 4 flags, 5
		// timestamp; single-bucket RDRs add the bucket id at 6 and the balance at 9.
		long timestamp = getTimestamp(report, 5);
		int reason = getReason(report, 1);
		int quotaUpdateBit = getQuotaUpdateBit(report, 4);

		if(_qmConfig.isLogAllRdr() || _logcat.isDebugEnabled()){
			reportQuotaRdrToUserLog(subscriber, shortedIds, shortedBalances, packageId, reason, timestamp, quotaUpdateBit, 1);
		}

		return new SCAS_BB_Quota(shortedIds, shortedBalances, packageId, reason, timestamp, quotaUpdateBit);
	}

	// --------------------------------------------------------------------------
	/**
	 * create new Quota message when a Quota message is "breached" is received ,
	 * based on the given parameters .
	 * 
	 * 
	 * @param subscriber
	 * @param report
	 * @return Quota object
	 */
	private Quota createBreachQuota(final String subscriber,
			final Object[] report) {

		// Breach and threshold RDRs carry one bucket and no reason field, so the reason is passed
		// as -1.
		long balance = getBucketBalanceAsLong(report, 9);
		String bucketStringId = getBucketStringId(report, 6);

		int packageId = getPackageId(report);
		long timestamp = getTimestamp(report, 5);
		int quotaUpdateBit = getQuotaUpdateBit(report, 4);

		if(_qmConfig.isLogAllRdr() || _logcat.isDebugEnabled()){
			reportQuotaRdrToUserLog(subscriber, new String[]{bucketStringId}, new long[]{balance}, packageId, -1, timestamp, quotaUpdateBit, 3);
		}

		return new SCAS_BB_Quota(new String[] {bucketStringId},	new long[] { balance }, packageId, -1, timestamp, quotaUpdateBit);
	}

	// --------------------------------------------------------------------------
	/**
	 * create new Quota message from Quota "threshold" message from SCE, based on
	 * the given parameters .
	 * 
	 * @param subscriber
	 * @param report
	 * @return Quota object
	 */
	private Quota createThresholdQuota(String subscriber, Object[] report) {

		long balance = getBucketBalanceAsLong(report, 9);

		String bucketStringId = getBucketStringId(report, 6);
		int packageId = getPackageId(report);
		long timestamp = getTimestamp(report, 5);
		int quotaUpdateBit = getQuotaUpdateBit(report, 4);

		if(_qmConfig.isLogAllRdr() || _logcat.isDebugEnabled()){
			reportQuotaRdrToUserLog(subscriber, new String[] {bucketStringId}, new long[] {balance}, packageId, -1, timestamp, quotaUpdateBit, 2);
		}

		return new SCAS_BB_Quota(new String[] {bucketStringId}, new long[] { balance }, packageId, -1, timestamp, quotaUpdateBit);
	}

	/**
	 * create new Quota message from Quota "restore" message from SCE, based on the
	 * given parameters .
	 * 
	 * @param subscriber
	 * @param report
	 * @return Quota object
	 */
	private Quota createRestoreQuota(String subscriber, Object[] report) {

		int packageId = getPackageId(report);
		long timestamp = getTimestamp(report, 5);
		int reason = getReason(report, 1);

		if(_qmConfig.isLogAllRdr() || _logcat.isDebugEnabled()){
			reportQuotaRdrToUserLog(subscriber, null, null, packageId, reason, timestamp, 0, 0);
		}

		// A restore carries no buckets and uses the constructor without an update bit.
		return new SCAS_BB_Quota(new String[] {}, new long[] {}, packageId, reason, timestamp);
	}

	// --------------------------------------------------------------------------


	/**
	 * get the quota update bit (flag 0x800) from the RDR.
	 * 
	 * @param report
	 * @param position
	 *            (the position in the array from which to start)
	 * 
	 * @return 1 if the flag is set, otherwise 0.
	 */
	private int getQuotaUpdateBit(Object []report, int position){

		// The flags field must be a Long. Bit 0x800 (2048) decides the result: 0x801 gives 1,
		// 0x7FF gives 0.
		long value = (Long)report[position];
		long quotaUpdateFlag = 2048L;

		if ((value & quotaUpdateFlag) == quotaUpdateFlag)
			return 1;

		// default value

		return 0;
	}

	// ---------------------------------------------------------------------------
	/**
	 * get the bucketStringId from the RDR .
	 * 
	 * @param report
	 * @param position (the position in the array from which to start)
	 * 
	 * @return bucketStringId
	 * 
	 */
	private String getBucketStringId(Object []report, int position) {

		// The report holds a 1-based index into BUCKET_IDS, so 1 maps to element 0. A value of 0
		// or above the table length throws ArrayIndexOutOfBoundsException, which handleRdr counts
		// as failed.
		return QuotaRdrConstants.BUCKET_IDS[(Integer)report[position] - 1];
	}

	// ---------------------------------------------------------------------------
	/**
	 * get the bucketId from the RDR .
	 * 
	 * @param report
	 * @param position (the position in the array from which to start)
	 * 
	 * @return bucketId
	 * 
	 */
	private int getBucketId(Object []report, int position) {

		// A bucket id is stored three fields before its balance.
		return  ((Integer)report[position -3 ]).intValue();
	}   

	// ---------------------------------------------------------------------------
	/**
	 * get the bucket balance from the RDR .
	 * 
	 * @param report
	 * @param position (the position in the array from which to start)
	 * 
	 * @return bucket balance
	 * 
	 */
	private long getBucketBalanceAsLong(Object []report, int position) {

		  return ((Long)report[position]).longValue();
	}

	// ---------------------------------------------------------------------------

	/**
	 * get the RDR Time stamp.
	 * 
	 * @param report
	 * @param position (the position in the array from which to start)
	 * 
	 * @return long the RDR Time stamp.
	 */
	 private long getTimestamp(Object []report, int position) {
		      	
	   return (Long)report[position] ;
	}

	// ---------------------------------------------------------------------------
	
	/**
	 * get the reason from the RDR .
	 * 
	 * @param report
	 * @param position (the position in the array from which to start)
	 * 
	 * @return reason
	 */
	private int getReason(Object []report, int position) {
		  	
	    return ((Integer) report[position]).intValue();
	}

	// ---------------------------------------------------------------------------

	/**
	 * This method checks if the record contains the quota model type.
	 * 
	 * @return check the type of the Model.
	 */
	private boolean isQuotaModelType(Object []report) {
		  	
	    Integer modelValue = (Integer)report[0];
	    
		// Only a model value of 2 is processed. Any other value is dropped and counted invalid.
		return modelValue.intValue()== 2;
	}

	//---------------------------------------------------------------------------
	
	/**
	 * get the subscriber ID from the RDR .
	 * 
	 * @param report
	 * 
	 * @return subscriber id
	 */
	 private String getSubscriberId(Object []report) {
		  	
		  return (String)report[2];
	}


	// ------------------------------------------------------------------------------------------

    /**
     * get the packageId from the RDR.
     * 
     * @return int the packageId.
     */
    private int getPackageId(Object []report) {
    	
    	return  ((Integer)report[3]).intValue();
    }  
    
    
	// ---------------------------------------------------------------------------
	private void quotaStateRestoreIndication(String subscriberID, Quota quota) {
		_quotaListener.quotaStateRestoreIndication(subscriberID, quota);
	}

	// ---------------------------------------------------------------------------

	private void quotaStatusIndication(String subscriberID, Quota quota) {
		_quotaListener.quotaStatusIndication(subscriberID, quota);
	}

	// ---------------------------------------------------------------------------

	private void quotaBelowThresholdIndication(String subscriberID, Quota quota) {
		_quotaListener.quotaBelowThresholdIndication(subscriberID, quota);
	}

	// ---------------------------------------------------------------------------

	private void quotaDepletedIndication(String subscriberID, Quota quota) {
		_quotaListener.quotaDepletedIndication(subscriberID, quota);
	}
}
