/*
 * Keeps a per-subscriber quota ledger for one SCE connection and answers that SCE's quota
 * notifications by charging reported usage and sending bucket updates back. The four indication
 * callbacks count the event and pass it to handleQuotaIndication. That handler works under a
 * per-subscriber lock shared by all listener instances. It loads the stored QuotaState, aligns it
 * to the profile's aggregation period and slices, subtracts usage, handles profile and penalty
 * switches, records the SCE's remaining values, provisions quota through the SCE API and saves the
 * state. Provisioning passes this listener as result handler, so handleOperationResult later takes
 * back recorded ADD amounts when the SCE rejects an update.
 */
package com.lanravo.qm;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.threads.LockedObjects;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.agent.StatsVar;
import com.lorsaza.management.smm.SmmApi;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DBSqlException;
import com.lorsaza.management.smm.database.DataRepository;
import com.lorsaza.management.umserver.networkmodel.DomainManagerMBean;
import com.lorsaza.management.umserver.networkmodel.NetworkModelMBean;
import com.lanravo.api.sce.OperationArguments;
import com.lanravo.api.sce.OperationException;
import com.lanravo.api.sce.OperationResultHandler;
import com.lanravo.api.sce.QuotaListenerEx;
import com.lanravo.api.sce.SCESubscriberApi;
import com.lanravo.common.Quota;
import com.lanravo.common.Quota_BULK;
import com.lanravo.common.SCAS_BB_Quota;
import com.lanravo.common.SCAS_BB_QuotaOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * One instance serves a single SCE, given by the constructor's IP, and owns that SCE's counters,
 * domain cache and profile-warning timestamp. Subscriber quota state lives in the data repository,
 * so instances for different SCEs share it only through the repository and the static locker.
 */
public class QuotaManagerListener implements QuotaListenerEx, OperationResultHandler {
	
	/**
	 * Sends quota update operations to the SCE; replies arrive in handleOperationResult because
	 * this listener is passed as the result handler.
	 */
	private SCESubscriberApi api;
	/**
	 * Supplies per-subscriber logging flags and the SmmApi used to read and write a subscriber's
	 * packageId property.
	 */
	private QuotaManagerMBean qmMbean;
	/**
	 * Both MBeans are replaced by fresh instances on every indication when multiple-SCE support is
	 * on, and are not read otherwise.
	 */
	private DomainManagerMBean dmMbean;
    private NetworkModelMBean nmMbean;
    /**
     * Repository holding each subscriber's QuotaState; lookups pass an SCE IP, either this
     * listener's sceIP or DEFAULT_SCE_IP.
     */
    private DataRepository subscriberDb;
    /**
     * Numeric form of the constructor's dotted IP; compared with the SCE IP stored in a QuotaState
     * to detect that a subscriber now reports through this SCE.
     */
    private long sceIP;
    /**
     * domain holds the latest lookup result and domainName the last non-null one; a
     * case-insensitive difference marks the domain as changed for that indication only. domainName
     * starts null, so the first non-null lookup counts as a change.
     */
    private String domain;
	private String domainName;    
	private QuotaManagerConfiguration config;
	
	/**
	 * SCE IP written into a state on logout, and the key used when reading the subscriber record
	 * in handleOperationResult, consumeQMQuota and provideQuotaToSce.
	 */
	private static final long DEFAULT_SCE_IP = 0;
	
	/**
	 * One counter per callback type plus counters for updates sent, succeeded and failed; named
	 * per SCE in the constructor and released by close().
	 */
	private StatsVar quotaStateRestoreCounter;
	private StatsVar quotaStatusCounter;
	private StatsVar quotaBelowThresholdCounter;
	private StatsVar quotaDepletedCounter;
	private StatsVar quotaUpdateCounter;
	private StatsVar quotaUpdateResultSuccess;
	private StatsVar quotaUpdateResultFailure;
	
	/**
	 * Values are indexes into NOTIFICATION_TYPE_NAMES, so both lists must keep the same order.
	 */
	private static final int NOTIFICATION_TYPE_QUOTA_STATE_RESTORE = 0;
	private static final int NOTIFICATION_TYPE_QUOTA_STATUS = 1;
	private static final int NOTIFICATION_TYPE_QUOTA_BELOW_THRESHOLD = 2;
	private static final int NOTIFICATION_TYPE_QUOTA_DEPLETED = 3;	

	private static final String[] NOTIFICATION_TYPE_NAMES = new String[] {"quota-state-restore","quota-status","quota-below-threshold","quota-depleted"};
	
	private static Logger logcat = Logger.getLogger(QuotaManagerListener.class);
	
	private static final String SUB_LOCK_ERROR_MSG = "Could not acquire subscriber level locking for subscriber ";
	
	/**
	 * Separator used when bucket ids, values and operations are joined for log lines.
	 */
	private static final String FIELD_SEPARATOR = ",";
	
	/**
	 * Divisor turning the profile's gap percentage into a fraction in calculateGapPeriod.
	 */
	private static final int MAX_PERCENT = 100;
	private static final int SECOND_TO_MSEC = 1000;	
	private static final int MINUTE_TO_SECOND = 60;	
	private static final int HOUR_TO_MINUTE = 60;	
	private static final int DAY_TO_HOUR = 24;	
	private static final int WEEK_TO_DAY = 7;	
	private static final int HALF_HOUR_TO_MINUTE = MINUTE_TO_SECOND / 2;	
	/**
	 * Fixed durations of 60,000, 3,600,000, 86,400,000 and 604,800,000 ms; only the monthly case
	 * goes through Calendar, so hourly, daily and weekly periods are always these exact lengths.
	 */
	private static final long MINUTE_TO_MSEC = MINUTE_TO_SECOND * SECOND_TO_MSEC;	
	private static final long HOUR_TO_MSEC = MINUTE_TO_MSEC * HOUR_TO_MINUTE;	
	private static final long DAY_TO_MSEC = HOUR_TO_MSEC * DAY_TO_HOUR;	
	private static final long WEEK_TO_MSEC = DAY_TO_MSEC * WEEK_TO_DAY;
	
	/**
	 * Passed to locker.lock; a caller that cannot lock the subscriber within it returns without
	 * doing any work.
	 */
	public static final long LOCK_TIMEOUT = 10000;
	
	/**
	 * Static, so one lock per subscriber ID is shared by every listener instance in the process;
	 * this serializes indications from different SCEs and update results for the same subscriber.
	 */
	public static LockedObjects locker = new LockedObjects();

	// Quota status was activated on SCE logout
	private static final int QUOTA_STATUS_ON_LOGOUT_REASON  = 1;
			
	// Quota status was activated on subscriber pkgId switch
	private static final int QUOTA_STATUS_ON_PACKAGE_CHANGE_REASON = 2;	
	
	public static final String QUOTA_MANAGER_STATS_PREFIX = "QuotaManager";
	
	public static final String QUOTA_STATE_RESTORE_STATS_VAR = "QuotaStateRestore"; 		// quotaStateRestoreCounter
	public static final String QUOTA_STATUS_STATS_VAR = "QuotaStatus"; 						//quotaStatusCounter
	public static final String QUOTA_BELOW_THRESHOLD_STATS_VAR  = "QuotaBelowThreshold"; 	//quotaBelowThresholdCounter
	public static final String QUOTA_DEPLETED_STATS_VAR  = "QuotaDepleted"; 					//quotaDepletedCounter
	public static final String QUOTA_UPDATE_STATS_VAR  = "QuotaUpdate"; 							//quotaUpdateCounter
	public static final String QUOTA_UPDATE_RESULT_SUCCESS_VAR  = "QuotaUpdateResultSuccess"; 	//quotaUpdateResultSuccess
	public static final String QUOTA_UPDATE_RESULT_FAILURE_VAR  = "QuotaUpdateResultFailure"; 	//quotaUpdateResultFailure
		
	/**
	 * Sentinel returned by getSubscriberPackageInSm when the SM package cannot be read;
	 * handleQuotaIndication aborts the indication on it.
	 */
	private static final int SUBSCRIBER_PACKAGE_NOT_FOUND = -1;
	
	public static final long GRACE_PERIOD_BETWEEN_QUOTA_NOTIFICATIONS = 10;
	
	/**
	 * Time of the last unknown-profile warning; kept per instance, so each SCE limits its own
	 * warnings to one per hour.
	 */
	private long quotaProfileNotExistWarnTimestamp = 0L;
	
	// possible values of profile type related to subscriber in quota flow
	
	//there was no change of profile
	private static final int NO_CHANGE_IN_PROFILE = 0;

	//profile changed while reseting history
	private static final int CHANGED_PROFILE_RESET_HISTORY = 1;

	//profile changed while  *not* reseting history
	private static final int CHANGED_PROFILE_NO_RESET_HISTORY = 2;

	//profile changed due to penalty while reseting history
	private static final int CHANGED_PROFILE_DUE_TO_PENALTY_RESET_HISTORY = 3;
	
	//profile changed due to penalty while not reseting history
	private static final int CHANGED_PROFILE_DUE_TO_PENALTY_NO_RESET_HISTORY = 4;	

	/**
	 * Indexed by the five profile-change constants above for debug output; the order must match
	 * their values 0 to 4.
	 */
	public static final String[] PROFILE_TYPES_STR = new String[] { 
		"NoChangeInProfile", 
		"ChangeProfileResetHistory", 
		"ChangeProfileNoResetHistory", 
		"ChangeProfileDueToPenaltyResetHistory", 
		"ChangeProfileDueToPenaltyNoResetHistory", 
	} ;

		
	/**
	 * Parses ip into sceIP and creates seven counters whose names join the prefix, the ip in
	 * square brackets and the variable name, as in QuotaManager.[ip].QuotaStatus with the SCE's ip
	 * inside the brackets, keeping each SCE's statistics apart.
	 */
	public QuotaManagerListener(QuotaManagerMBean qm, SCESubscriberApi sceApi, String ip, QuotaManagerConfiguration qmConfig) {
		this.api = sceApi;
		this.qmMbean = qm;
		this.subscriberDb = DBFactory.getDataRepository();
		sceIP = IPUtilities.parseDottedIpToLong(ip);
		config = qmConfig;		
		String prefix = QUOTA_MANAGER_STATS_PREFIX + ".[" + ip + "].";		
		this.quotaStateRestoreCounter = new StatsVar(prefix + QUOTA_STATE_RESTORE_STATS_VAR);
		this.quotaStatusCounter = new StatsVar(prefix + QUOTA_STATUS_STATS_VAR);
		this.quotaBelowThresholdCounter = new StatsVar(prefix + QUOTA_BELOW_THRESHOLD_STATS_VAR);
		this.quotaDepletedCounter = new StatsVar(prefix + QUOTA_DEPLETED_STATS_VAR);
		this.quotaUpdateCounter = new StatsVar(prefix + QUOTA_UPDATE_STATS_VAR);	
		this.quotaUpdateResultSuccess = new StatsVar(prefix + QUOTA_UPDATE_RESULT_SUCCESS_VAR);
		this.quotaUpdateResultFailure = new StatsVar(prefix + QUOTA_UPDATE_RESULT_FAILURE_VAR);
		 	
	}	

	//Operation complete indication
	// result - array of size 1 [0] = null | OperationException
	public void handleOperationResult(Object[] result, OperationArguments handback) {
		// Receives the outcome of each quotaUpdate sent by provideQuotaToSce; the handback is read
		// for subscriberID and quotaOperation arguments. Without a subscriber ID it cannot lock or
		// roll back, so it only logs.
		String subscriberID = (String) handback.getArgument("subscriberID");
		if (subscriberID == null) {
			logcat.error("handleOperationResult: subscriberID is null");
			return;
		}
	
		// Uses the same per-subscriber lock as handleQuotaIndication so the rollback cannot
		// interleave with a reconciliation of the same subscriber. If the lock times out the
		// result is dropped and counted neither as success nor as failure.
		if (!locker.lock(subscriberID, LOCK_TIMEOUT)) {
			logcat.debug(SUB_LOCK_ERROR_MSG + subscriberID);
			return;
		}
		try {
			// result[0] is null for success or holds the OperationException describing the
			// failure.
			OperationException ex = (OperationException)result[0];
			if(ex == null){
				// SUCCESS
				quotaUpdateResultSuccess.increaseCount();
				if(logcat.isDebugEnabled()){
					logcat.debug("Quota Update operation for subscriber "+subscriberID+" succeeded");
				}				
				return;
			}			
			
			// report and log on sce *failure*
			quotaUpdateResultFailure.increaseCount();
			// handle sce update failure must decrease the 
			// difference between what the qm reduced from its
			// internal counters and what actually it instructed sce!!!
			// Get original update operation
			SCAS_BB_QuotaOperation quotaOperation = (SCAS_BB_QuotaOperation)handback.getArgument("quotaOperation");
			// Without the original operation there is nothing to roll back; the failure has still
			// been counted.
			if(quotaOperation == null) {
				logcat.error("handleOperationResult: quotaOperation is null");
				return;				
			}
	
			// IDs, values and operations are parallel arrays: entry i of each describes one bucket
			// change.
			String[] IDs = quotaOperation.getIDs();
			long[] values = quotaOperation.getValues();
			short[] operations = quotaOperation.getOperations();
			
			// Failure details go to the user log and the error log when all logging, failure
			// logging or this subscriber's logging is enabled.
			if(config.isLogAll() || config.isLogFailures() || qmMbean.isSubscriberLogging(subscriberID)) {
				reportQuotaUpdateFailureToUserLog(subscriberID, ex.getMessage());
	            String[] messages = {"(buckets=", ArrayUtilities.stringArrayToString(IDs, FIELD_SEPARATOR), ",values=",
	            					 ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(values), FIELD_SEPARATOR), ",operations=",
	            					 ArrayUtilities.shortArrayToString(operations), ")" };
				logcat.error(ArrayUtilities.appendToString(messages));
				logcat.error(ex, ex);
			}
			
			// Reads the subscriber record using DEFAULT_SCE_IP as the SCE key; a null result skips
			// the rollback and logs an error.
			QuotaState quotaState = subscriberDb.getSubscriberQuota(subscriberID,DEFAULT_SCE_IP);
			if(quotaState != null){
				// provideQuotaToSce raised the recorded SCE value by every ADD before sending, so
				// a rejected ADD is subtracted again: a bucket recorded at 1500 after ADD 1000
				// goes back to 500. SET entries keep their recorded value.
				for(int i=0;i<IDs.length;i++){
					if(operations[i] == SCAS_BB_QuotaOperation.ADD){
						// The failed operation was an ADD - undo it on the recorded SCE bucket value
						int bucketId = Integer.valueOf(IDs[i]);
						// Decrement sce counter value
						quotaState.decrementSceBucketValue(bucketId,values[i]);	
					}
					// Else, this is a MUST SET type, there is no meaning of "we thought the bucket was X but we though we changed the bucket to Y" - we just wanted to reset the bucket to Y 
				}
				// The adjusted state is written back once, after all buckets are processed.
				subscriberDb.setSubscriberQuota(subscriberID, quotaState);
			}else{
				logcat.error("handleOperationResult: quota state does not exist in database for subscriber "+subscriberID);
			}

		} catch (SubscriberDoesNotExistException e) {
			// The subscriber disappeared from the repository; this is only logged, and the finally
			// block still unlocks.
			logcat.error(e, e);
		} finally{
			locker.unlock(subscriberID);
		}
	}	
	
	/**
	 * Handles one SCE notification for one subscriber under its lock. Steps run in order: resolve
	 * domain, check existence and profile, load or create state, detect profile and SCE changes,
	 * drop early repeats, align slices, consume usage, handle aggregation and penalty transitions,
	 * record SCE values, provision quota, then save. Early returns write nothing to the repository
	 * except the unknown-profile path, which removes the stored quota.
	 */
	private void handleQuotaIndication(String subscriberID, Quota incomingQuota, int notificationType) {
		// Waits up to LOCK_TIMEOUT for the subscriber lock; on timeout the indication is dropped
		// after a warning, although the callback has already counted it.
		if(!locker.lock(subscriberID, LOCK_TIMEOUT)) {
			logcat.warn(SUB_LOCK_ERROR_MSG + subscriberID);
			return;
		}
		
		try {
			
			// Only feeds the debug message below about when the quota was removed.
			boolean subAlreadyRemoved;
			boolean isDomainChanged = false;
			boolean isDebugEnabled = logcat.isDebugEnabled();
			boolean isSubscriberLogging = qmMbean.isSubscriberLogging(subscriberID);
			// The incoming Quota must be a SCAS_BB_Quota; any other type makes this cast throw,
			// which no catch here handles, though the finally block still unlocks.
			SCAS_BB_Quota sceQuota = (SCAS_BB_Quota)incomingQuota;
			
			// The notification is logged before any check, so ignored notifications still appear
			// in the user log under these settings.
			if(config.isLogAll() || isSubscriberLogging || isDebugEnabled) {
				reportQuotaIndicationToUserLog(subscriberID, sceQuota, notificationType);	
			}
			//set the domainName if multipleSce support is set in config file
			if(config.isMultipleSceSupport()){
				// With multiple-SCE support, maps this SCE's IP string to its network-element name
				// and that name to its containing domain. isDomainChanged later decides, in
				// calculateUsedQuota, whether a negative reported value after an SCE switch is
				// charged as zero.
				nmMbean = new NetworkModelMBean();
				String seName = (String)nmMbean.getNeworkElements().get(IPUtilities.ipLongToString(sceIP));
				dmMbean = new DomainManagerMBean();
				this.domain = dmMbean.getDomainContainsSce(seName);	 
				// A null lookup leaves domainName as it was and the change flag false.
				if(this.domain != null && !this.domain.equalsIgnoreCase(domainName )){
					this.domainName = domain;
					isDomainChanged = true;
				}				
			}
					
			// Notifications for subscribers unknown to the repository are ignored without creating
			// any state.
			if(!(this.subscriberDb.exists(subscriberID))) {
				
				if(isDebugEnabled) {
					String[] messages = {"Got ", NOTIFICATION_TYPE_NAMES[notificationType], " indication for subscriber ", subscriberID, " which does not exist"};
					logcat.debug(ArrayUtilities.appendToString(messages));					
				}
										
				return;
			}						
			
			// The SCE reports a package id; the profile configured for that package drives the
			// period, slice, bucket and dosage values used below.
			QuotaProfile quotaProfileReportedBySCE = config.getQuotaProfileByPackage(sceQuota.getQuotaProfileId());
						
			if(quotaProfileReportedBySCE == null) {				
				long currentTimeMillis = System.currentTimeMillis();				
				// Without logging enabled, the warning appears at most once per hour per listener:
				// after a warning at 10:00, another unknown profile at 10:40 is silent, while one
				// at 11:00 warns and restarts the hour.
				if(config.isLogAll() || isSubscriberLogging || isDebugEnabled || (currentTimeMillis - this.quotaProfileNotExistWarnTimestamp) >= HOUR_TO_MSEC) {
					this.quotaProfileNotExistWarnTimestamp = currentTimeMillis;  
					reportQuotaProfileNotExistToUserLog(subscriberID, sceQuota, notificationType);
				}
								
				subAlreadyRemoved = true;
				
				if(this.subscriberDb.exists(subscriberID)) {					
					// The stored quota is removed because the reported package has no quota
					// profile; the flag only records whether this call did the removal.
					this.subscriberDb.removeSubscriberQuota(subscriberID);
					subAlreadyRemoved = false;
				}
				
				if(isDebugEnabled) {
					String[] messages = {"subcriber ", subscriberID, " flag = ", String.valueOf(subAlreadyRemoved), ". if true, subscriber was removed from DB during previous quota indication processing, otherwise during current indication"};
					logcat.debug(ArrayUtilities.appendToString(messages));					
				}
				
				return;
			}
						
			// Defaults for the path where state already exists; the first-indication path keeps
			// both at these defaults.
			boolean sceIpChanged = false;
			int changedProfileType = NO_CHANGE_IN_PROFILE;
			long currentTimeMillis = System.currentTimeMillis();
									
			if(isDebugEnabled) {
				String[] messages = {"Got ", NOTIFICATION_TYPE_NAMES[notificationType], " indication for subscriber ", subscriberID, " at ", new Date(currentTimeMillis).toString(), ", rdr-reason: ", "" + sceQuota.getReason()};
				logcat.debug(ArrayUtilities.appendToString(messages));					
			}
			
			// A state restore follows an SCE login; its reported values are replaced with zeros,
			// and the consumption steps and the grace-period check below exclude this type.
			if(notificationType == NOTIFICATION_TYPE_QUOTA_STATE_RESTORE) {
				if(isDebugEnabled) {
					String[] messages = {"got quota state restor after login for subcriber ", subscriberID, ". call createInitialSceQuota() to reset SCE Quota to 0 value." };
					logcat.debug(ArrayUtilities.appendToString(messages));
				}
				
				// The replacement has one zero-valued bucket per profile bucket, with ids 1 to n,
				// and keeps the reported profile id, reason and timestamp; these zeros become the
				// recorded SCE values, so provisioning treats the SCE as empty.
				sceQuota = 	this.createInitialSceQuota(quotaProfileReportedBySCE, sceQuota);
			}			
		
			// Loads the stored state using this SCE's IP; null means the subscriber has no quota
			// state yet.
			QuotaState qmQuota = this.subscriberDb.getSubscriberQuota(subscriberID, this.sceIP);
			
			if(qmQuota == null) {
				if(isDebugEnabled) {
					String[] messages = {"first quota indication for subscriber ", subscriberID, ". Create initial QuotaState." };
					logcat.debug(ArrayUtilities.appendToString(messages));
				}
				
				// A fresh state has full buckets and a penalty start of -1; the else branch is
				// skipped, so nothing is consumed and provisioning works from the full quota.
				qmQuota = createInitialQuotaState(quotaProfileReportedBySCE, sceQuota, false, -1 , currentTimeMillis);				
			}
			else {									
				boolean profileConfigQmVsSceChanged = false;
				boolean profileQmVsSceChanged = false;
								
				// A reported package that differs from the stored one may be a real switch or a
				// late notification about another package; the SM's current package decides which.
				profileQmVsSceChanged = sceQuota.getQuotaProfileId() != qmQuota.getQuotaProfileID();
									
				if(profileQmVsSceChanged) {
					
					// Reads the package id the SM currently holds; lookup failures return -1 and
					// abort this indication without saving.
					int smSubsPackageId = getSubscriberPackageInSm(subscriberID);
								
					if(smSubsPackageId == SUBSCRIBER_PACKAGE_NOT_FOUND) {
						logcat.error("Failed to get package for subscriber from sm " + subscriberID);						
						return;
					}
								
					// The SM still holds the package stored in QM state, so the reported profile
					// is not the subscriber's current one and the notification is ignored.
					if(smSubsPackageId == qmQuota.getQuotaProfileID()) {
						if(isDebugEnabled) {
							String[] messages = {"subscriber ", subscriberID, " got notification on non relevant profile ", ""+sceQuota.getQuotaProfileId()};
							logcat.debug(ArrayUtilities.appendToString(messages));
						}
						
						return;
					}
				}
									
				// The stored state was last served by another SCE, or by none after a logout set
				// it to 0; the flag changes how usage and recorded SCE values are treated below.
				if(qmQuota.getSceIP() != this.sceIP) {
					sceIpChanged = true;
					
					if(config.isLogAll() || isDebugEnabled) {						
						reportChangedSCEToUserLog(subscriberID, qmQuota);
					}
				}
									
				// Same SCE and profile: an indication arriving within the grace period after the last provisioning is ignored
				if(sceIpChanged == false && !profileQmVsSceChanged && notificationType != NOTIFICATION_TYPE_QUOTA_STATE_RESTORE &&
				   sceQuota.getTimestamp() >= qmQuota.getLastQuotaProvisionTime() &&
				   sceQuota.getTimestamp() < (qmQuota.getLastQuotaProvisionTime() + config.gracePeriodAfterProvision())) {
					// The repeat is logged only under one of these settings; either way it returns
					// before any consumption, provisioning or save. Example with a grace of 5 and
					// a last provision at 1000: timestamps 1000 to 1004 are ignored, 1005 is
					// processed.
					if((config.isLogAdjacent() || config.isLogAll() || isSubscriberLogging || isDebugEnabled) == false) {
						return;
					}
					
					reportAdjacentNotificationToUserLog(subscriberID, sceQuota, qmQuota, notificationType);												
					return;
				}
								
				// Detects an edit of the same profile's configuration: its modification time lies
				// after the last replenish and before now. Example: replenished at 09:00, profile
				// edited at 09:30, indication at 10:00, so the state is rebuilt or realigned as
				// for a profile switch.
				if(!profileQmVsSceChanged && 
				    quotaProfileReportedBySCE.getModificationTimestamp() > qmQuota.getLastReplenishTime() && 
				    quotaProfileReportedBySCE.getModificationTimestamp() < currentTimeMillis) {
					profileConfigQmVsSceChanged = true;
				}
				
				if(profileQmVsSceChanged || profileConfigQmVsSceChanged) {
					if(config.isLogBreaches() || config.isLogAll() || isSubscriberLogging || isDebugEnabled) {
						reportChangingInProfileToUserLog(subscriberID, sceQuota, qmQuota, profileQmVsSceChanged, profileConfigQmVsSceChanged);
					}
					
					// Profile the stored state was built for; if it is no longer configured,
					// isContainSameSlicePeriod stays false and history is reset below.
					QuotaProfile quotaProfileFromQMDB = config.getQuotaProfileByPackage(qmQuota.getQuotaProfileID());				
					boolean isContainSameSlicePeriod = false;
					
					if(quotaProfileFromQMDB == null) {
						if(config.isLogAll() || isSubscriberLogging || isDebugEnabled) {
							reportQuotaProfileFromDbDoesNotExist(subscriberID, qmQuota.getQuotaProfileID(), sceQuota.getQuotaProfileId());
						}
						
					}
					else {
						// Slice periods are compared in milliseconds; a mismatch forces the
						// history reset below.
						isContainSameSlicePeriod = quotaProfileReportedBySCE.getSlicePeriodInMillis() == quotaProfileFromQMDB.getSlicePeriodInMillis();
					}
					
					if(!isContainSameSlicePeriod) {
						if(config.isLogAll() || isSubscriberLogging || isDebugEnabled) {
							reportNewProfileDifferInSlicePeriodToUserLog(subscriberID, sceQuota, qmQuota);
						}					
					}
					
					// The new profile's bucket count is compared with the buckets held in the
					// state, not with the old profile's configuration.
					boolean isContainSameNumberOfBuckets = quotaProfileReportedBySCE.getNumberOfBuckets() == qmQuota.getNumOfQmBuckets();
					
					if(!isContainSameNumberOfBuckets) {
						if(config.isLogAll() || isSubscriberLogging || isDebugEnabled) {
							reportNewProfileDifferInNumberOfBucketsToUserLog(subscriberID, sceQuota, qmQuota);
						}					
					}
					
					
					// if there is different in slice period or in num of buckets between the previous profile and the current profile - history must be deleted no matter what
					if(config.isResetNeededOnProfileSwitch() || !isContainSameNumberOfBuckets || !isContainSameSlicePeriod) {
						if(isDebugEnabled) {
							String[] messages = {"Profile was changed for subscriber ", subscriberID, ". Reset history" };
							logcat.debug(ArrayUtilities.appendToString(messages));
						}
						
						// create initial quota state keeping the previous penalty start time
						qmQuota = createInitialQuotaState(quotaProfileReportedBySCE, sceQuota, true, qmQuota.getPenaltyStartTime() , currentTimeMillis);					
						// This type keeps both consumeQMQuota calls and the out-of-penalty check
						// below from running on this indication; only recording and provisioning
						// follow.
						changedProfileType = CHANGED_PROFILE_RESET_HISTORY;
					}
					else {
						if(logcat.isDebugEnabled()) {
							String[] messages = {"Profile was changed for subscriber ", subscriberID, ". No reset history" };
							logcat.debug(ArrayUtilities.appendToString(messages));
						}
						
						// Keeps history: slices are first aligned under the new profile, then the
						// state takes the reported profile id. The penalty start is kept and the
						// monitor time becomes the current aggregation end, or both become -1 when
						// the new profile has no penalty period.
						qmQuota = validateAndAlignQuotaState(subscriberID, quotaProfileReportedBySCE, qmQuota, sceQuota, currentTimeMillis);
						qmQuota = updateQuotaStateWithNewQuotaProfile(subscriberID, quotaProfileReportedBySCE, sceQuota.getQuotaProfileId(), qmQuota, currentTimeMillis, qmQuota.getPenaltyStartTime(), qmQuota.getNextAggregationPeriodTime());
						changedProfileType = CHANGED_PROFILE_NO_RESET_HISTORY;
					}
				}
				else {
					// Same profile and unchanged configuration: only the stored slices are aligned
					// to the elapsed time.
					qmQuota = validateAndAlignQuotaState(subscriberID, quotaProfileReportedBySCE, qmQuota, sceQuota, currentTimeMillis);
				}
							
				// True once the stored aggregation end has been reached; a stored -1 never counts.
				boolean isNewAggPeriodArrived = isNewAggPeriodArrived(qmQuota.getNextAggregationPeriodTime(), currentTimeMillis);
				// True only within half a slice period after the aggregation end; see
				// isConsumeQuotaFromPreviousSlice for the arithmetic.
				boolean isConsumeQuotaFromPreviusSlice = isConsumeQuotaFromPreviousSlice(isNewAggPeriodArrived, qmQuota.getNextAggregationPeriodTime(), quotaProfileReportedBySCE.getSlicePeriodInMillis(), currentTimeMillis);
				boolean isConsumeQMQuotaWasCalled = false;
							
				if(isNewAggPeriodArrived) {
					if(isDebugEnabled) {
						String[] messages = {"New aggregation period for subscriebr ", subscriberID, ", penalty mon time =", new Date(qmQuota.getPenaltyMonitorTime()).toString(), ", changedProfileType = ", PROFILE_TYPES_STR[changedProfileType], ", isConsumeQuotaFromPreviusSlice = ", "" + isConsumeQuotaFromPreviusSlice, ", current time =", new Date(currentTimeMillis).toString()};							
						logcat.debug(ArrayUtilities.appendToString(messages));
					}
								
					if(config.isLogBreaches() || config.isLogAll() || isSubscriberLogging || isDebugEnabled) {
						reportNewAggregationPeriodToUserLog(subscriberID);							
					}
								
					// indication arrived shortly after the aggregation period ended - consume the reported usage before sliding the window
					if(isConsumeQuotaFromPreviusSlice && (changedProfileType == NO_CHANGE_IN_PROFILE || changedProfileType == CHANGED_PROFILE_NO_RESET_HISTORY) && notificationType != NOTIFICATION_TYPE_QUOTA_STATE_RESTORE) {
						// Marks consumption as done so the general consumption below does not
						// charge the same usage twice.
						isConsumeQMQuotaWasCalled = true;							
						int returnType = consumeQMQuota(subscriberID, qmQuota, sceQuota, quotaProfileReportedBySCE, currentTimeMillis, isSubscriberLogging, isDomainChanged);
									
						// A penalty switch inside consumeQMQuota reports its type here; that type
						// then blocks the out-of-penalty check and makes provisioning use the new
						// profile stored in the state.
						if(returnType != NO_CHANGE_IN_PROFILE) {
							changedProfileType = returnType;
						}
					}
								
					// Sliding after consumption charges the usage to the last slice of the ending
					// window before a new slice is appended; a single-slice profile is replenished
					// instead.
					qmQuota = performSlidingWindow(subscriberID, quotaProfileReportedBySCE, qmQuota, currentTimeMillis);
				}				
							
				if(isDebugEnabled) {
					String[] messages = {"After aggregation period was checked: subscriebr = ", subscriberID, ", changedProfileType = ", PROFILE_TYPES_STR[changedProfileType], ", isConsumeQuotaFromPreviusSlice = ", "" + isConsumeQuotaFromPreviusSlice, ", isConsumeQMQuotaWasCalled = ", "" + isConsumeQMQuotaWasCalled};
					logcat.debug(ArrayUtilities.appendToString(messages));
				}		
							
				// Regular consumption for the same profile or a history-keeping switch; skipped
				// after early consumption, after resets and for state restores.
				if(!isConsumeQMQuotaWasCalled && (changedProfileType == NO_CHANGE_IN_PROFILE || changedProfileType == CHANGED_PROFILE_NO_RESET_HISTORY) && notificationType != NOTIFICATION_TYPE_QUOTA_STATE_RESTORE) {			
					int returnType = consumeQMQuota(subscriberID, qmQuota, sceQuota, quotaProfileReportedBySCE, currentTimeMillis, isSubscriberLogging, isDomainChanged);									
					if(returnType != NO_CHANGE_IN_PROFILE) {
								changedProfileType = returnType;
					}					
				}
								
				// Penalty monitoring applies only when nothing changed the profile on this
				// indication and a monitor time is set, -1 meaning none.
				if(changedProfileType == NO_CHANGE_IN_PROFILE && qmQuota.getPenaltyMonitorTime() != -1) {
					boolean handleOutOfPenalty = false;
					boolean dueToAggregationPeriodEnd = false;
					
					// The monitor time has passed, so leaving the penalty is evaluated against the
					// usage thresholds.
					if(qmQuota.getPenaltyMonitorTime() <= currentTimeMillis) {
						handleOutOfPenalty = true;
					}							
									
					else {
						// Configuration may also force the exit at the aggregation end before the
						// monitor time; in that case the lowest threshold's profile is chosen.
						if(isNewAggPeriodArrived && config.isHandleOutOfPenaltyNeededOnAggregationPeriodEnd()) {
								handleOutOfPenalty = true;
								dueToAggregationPeriodEnd = true;
						}
					}
								
					if(handleOutOfPenalty) {	
						int returnType = handleOutOfPenalty(subscriberID, qmQuota, quotaProfileReportedBySCE, currentTimeMillis, dueToAggregationPeriodEnd);
						
						if(returnType != NO_CHANGE_IN_PROFILE) {
							changedProfileType = returnType;
						}
					}
				}
			}
						
			if(isDebugEnabled) {
				String[] messages = {"Before update and providing to sce quota: subscriebr = ", subscriberID, ", changedProfileType = ", PROFILE_TYPES_STR[changedProfileType]};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
						
			// Runs after consumption, which measured usage against the previously recorded SCE
			// values, and before provisioning, which compares the reported values with QM's
			// remaining quota.
			updateSceRemainingQuota(subscriberID, qmQuota, sceQuota, notificationType, sceIpChanged);
						
			// A status notification caused by logout gets no new quota, but its state is still
			// saved below.
			if(!(notificationType == NOTIFICATION_TYPE_QUOTA_STATUS && sceQuota.getReason() == QUOTA_STATUS_ON_LOGOUT_REASON)) {
				QuotaProfile currentQuotaProfile = quotaProfileReportedBySCE;
							
				// After a penalty switch the state carries the new profile id, so dosage and
				// bucket values for provisioning come from the penalty or post-penalty profile
				// instead of the reported one.
				if(changedProfileType == CHANGED_PROFILE_DUE_TO_PENALTY_RESET_HISTORY || changedProfileType == CHANGED_PROFILE_DUE_TO_PENALTY_NO_RESET_HISTORY) {
					currentQuotaProfile = config.getQuotaProfileByPackage(qmQuota.getQuotaProfileID());
								
					if(currentQuotaProfile == null) {
						// This exception is not caught here; the finally block unlocks and the
						// state is not saved.
						throw new IllegalStateException("Could not find profile associate with "+qmQuota.getQuotaProfileID()+" - should never happen");								
					}
				}
							
				provideQuotaToSce(subscriberID, qmQuota, sceQuota, currentQuotaProfile, notificationType, isSubscriberLogging);				
			}
			
			// Since provideQuotaToSce performs API request and this request may take some time, subscriber 
			// may be deleted during API request. In this case we should NOT create subscriber in DB
			// otherwise we will have a subscriber in our DB that doesn't eixst in SM
			if(this.subscriberDb.exists(subscriberID)) {
				this.subscriberDb.setSubscriberQuota(subscriberID, qmQuota);				
			}
			else if(isDebugEnabled) {
				String[] messages = {"subcriber ", subscriberID, " was removed from the database during quota processing" };
				logcat.debug(ArrayUtilities.appendToString(messages));								
			}
		}
		catch(SubscriberDoesNotExistException ex) {
			// Thrown by repository calls when the subscriber vanished during processing; nothing
			// further is saved.
			logcat.warn("Got quota notification for a non-existent subscriber", ex);
		}
		catch (DBSqlException ex) {
			// Repository errors abandon the indication; changes made to the in-memory state are
			// not saved.
			logcat.error("Cannot get state of the subscriber" + subscriberID, ex);
		}
		finally {
			// The lock is released on every exit, including exceptions such as
			// IllegalStateException that no catch above handles.
			locker.unlock(subscriberID);
		}
	}
	
	/**
	 * Brings the stored slices up to the current time before usage is consumed. NONE profiles
	 * return unchanged; single-slice profiles may be replenished, and multi-slice profiles may
	 * gain, lose or reset slices.
	 */
	private QuotaState validateAndAlignQuotaState(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota, SCAS_BB_Quota sceQuota, long currentTimeMillis) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		
		if(isDebugEnabled) {
			String[] messages = {"validateAndAlignQuotaState start: subcriber = " ,  subscriberID, ", Quota profile = ", quotaProfile.getName(), ", Quota state = ", qmQuota.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		// infinity aggregation type
		if(quotaProfile.getAggregationPeriodType() == QuotaProfile.AGGREGATION_PERIOD_TYPE_NONE) {
			return qmQuota;
		}
		
		QuotaState retQuotaState = null;			
		long numberOfSlices = quotaProfile.getNumberOfSlices();
		
		if(numberOfSlices == 1) {
			retQuotaState = validateAndUpdateQuotaStateWithOneSlice(subscriberID, quotaProfile, qmQuota, sceQuota, currentTimeMillis);			
		}
		else {
			retQuotaState = validateAndUpdateQuotaStateWithMultiSlices(subscriberID, quotaProfile, qmQuota, sceQuota, currentTimeMillis);
		}
		
		if(isDebugEnabled) {
			String[] messages = {"validateAndAlignQuotaState() end: quota state = " ,  retQuotaState.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		return retQuotaState;
	}

	/**
	 * The stored period runs from the stored end minus one period up to that end. Elapsed time
	 * from its start decides: under two periods the state is kept, and performSlidingWindow
	 * replenishes it once the end passes; two periods or more means a whole period was skipped and
	 * the buckets are refilled.
	 */
	private QuotaState validateAndUpdateQuotaStateWithOneSlice(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota, SCAS_BB_Quota sceQuota, long currentTimeMillis) {		
		long endAggTime = qmQuota.getNextAggregationPeriodTime();
		long startAggTime = calculateStartAggregationPeriod(endAggTime, quotaProfile.getAggregationPeriodType(), quotaProfile.getAggregationPeriod());
		// Example for a daily profile with stored end Tuesday 00:00: start is Monday 00:00 and
		// currentAggPeriod 86,400,000; at Wednesday 01:00 the elapsed 49 hours reach two periods
		// (48 hours) and the quota is replenished.
		long currentAggPeriod = endAggTime - startAggTime;
		long currentPeriodFromStartAggTime = currentTimeMillis - startAggTime;
		
		if(currentPeriodFromStartAggTime <= currentAggPeriod || currentPeriodFromStartAggTime < currentAggPeriod + currentAggPeriod) {
			//No need to reset quota state
			if(logcat.isDebugEnabled()) {
				StringBuffer strBuffer = new StringBuffer(); 
				strBuffer.append("In validateAndUpdateQuotaStateWithOneSlice 1");
				strBuffer.append(", endAggTime="+endAggTime);
				strBuffer.append(", startAggTime="+startAggTime);
				strBuffer.append(",currentAggPeriod="+currentAggPeriod);
				strBuffer.append(",currentPeriodFromStartAggTime="+currentPeriodFromStartAggTime);
				if(endAggTime <= startAggTime) {
					strBuffer.append("@@@ endAggTime<=startAggTime:");
					strBuffer.append(Exceptions.getExceptionDumpString(new Exception(),false));
				}	
				strBuffer.append(",Type="+quotaProfile.getAggregationPeriodType());
				strBuffer.append(",period="+quotaProfile.getAggregationPeriod());
				logcat.debug(strBuffer.toString());
			}
			return qmQuota;
		}
		if(currentPeriodFromStartAggTime >= currentAggPeriod * 2) {			
			//Need to reset current quota state
			replenishQuota(qmQuota, quotaProfile, false, currentTimeMillis);
			return qmQuota;
		}
		else {
			if(logcat.isDebugEnabled()) {
				StringBuffer strBuffer = new StringBuffer(); 
				strBuffer.append("In validateAndUpdateQuotaStateWithOneSlice 2");
				strBuffer.append(", endAggTime="+endAggTime);
				strBuffer.append(", startAggTime="+startAggTime);
				strBuffer.append(",currentAggPeriod="+currentAggPeriod);
				strBuffer.append(",currentPeriodFromStartAggTime="+currentPeriodFromStartAggTime);
				if(endAggTime <= startAggTime) {
					strBuffer.append("@@@ endAggTime<=startAggTime:");
					strBuffer.append(Exceptions.getExceptionDumpString(new Exception(),false));
				}	
				strBuffer.append(",Type="+quotaProfile.getAggregationPeriodType());
				strBuffer.append(",period="+quotaProfile.getAggregationPeriod());
				logcat.debug(strBuffer.toString());
			}
			return qmQuota;			
		}	
	}
	
	/**
	 * Multi-slice alignment. If more than one period plus one slice has elapsed but less than two
	 * periods, a slice is appended for each whole slice that ended since the stored end, then the
	 * front is corrected; from two periods on everything is replenished; otherwise only the front
	 * is corrected.
	 */
	private QuotaState validateAndUpdateQuotaStateWithMultiSlices(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota, SCAS_BB_Quota sceQuota, long currentTimeMillis) {		
		long slicePeriodInMillis = quotaProfile.getSlicePeriodInMillis();
		long endAggTime = qmQuota.getNextAggregationPeriodTime();
		long startAggTime = calculateStartAggregationPeriod(endAggTime, quotaProfile.getAggregationPeriodType(), quotaProfile.getAggregationPeriod());
		long currentAggPeriod = endAggTime - startAggTime;
		long currentPeriodFromStartAggTime = currentTimeMillis - startAggTime;
		
		// Example with a 24-hour period and 6-hour slices, stored end Tuesday 00:00 and start
		// Monday 00:00: at Tuesday 13:00 the elapsed 37 hours are past 30 and under 48, so slices
		// are appended.
		if(currentPeriodFromStartAggTime > currentAggPeriod && currentPeriodFromStartAggTime >= currentAggPeriod + slicePeriodInMillis) {
			if(currentPeriodFromStartAggTime < currentAggPeriod * 2) {
				//Add the missing slices of slicePeriod until current time
				long tmpSliceStartInMillis = qmQuota.getNextAggregationPeriodTime();
				
				// Continuing the example: slices starting 00:00 and 06:00 are appended, since
				// 13:00 lies past each one's end; the slice starting 12:00 has not ended, so the
				// loop stops with 12:00 as the new aggregation end.
				while(currentTimeMillis > tmpSliceStartInMillis + slicePeriodInMillis) {
					// if old slice end time is before current time - add new slice to the end
					addNewSliceAtTheEnd(subscriberID, quotaProfile, qmQuota, tmpSliceStartInMillis, currentTimeMillis);
					tmpSliceStartInMillis += slicePeriodInMillis;
				}
				qmQuota.setNextAggregationPeriodTime(tmpSliceStartInMillis);
				// Appending counts as a replenish, so the configuration-change check in
				// handleQuotaIndication compares against this time.
				qmQuota.setLastReplenishTime(currentTimeMillis);
				
				// The helper then prepends or drops slices at the front until the valid count
				// matches the profile.
				return addOrRemoveSlicesFromTheBeginingIfNeeded(subscriberID, quotaProfile, qmQuota, startAggTime, currentTimeMillis);
			}
			if(currentPeriodFromStartAggTime >= currentAggPeriod * 2) {			
				//Need to reset current quota state
				replenishQuota(qmQuota, quotaProfile, false, currentTimeMillis);
				
				return qmQuota;
			}
			return qmQuota;
		}
		
		return addOrRemoveSlicesFromTheBeginingIfNeeded(subscriberID, quotaProfile, qmQuota, startAggTime, currentTimeMillis);			
	}
		
	/**
	 * Makes the number of valid slices, as counted on bucket 1, match the profile by prepending
	 * older full slices or dropping the oldest ones. Both cases call setOverrideOperation on the
	 * state, and the count from bucket 1 is applied to every bucket.
	 */
	private QuotaState addOrRemoveSlicesFromTheBeginingIfNeeded(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota, long startAggTime, long currentTimeMillis) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		long slicePeriodInMillis = quotaProfile.getSlicePeriodInMillis();
		int validNumberOfSlices = qmQuota.getNumOfValidQmBucketSlices(1);// active slices (slices that belongs to current aggregation period)
		int numberOfSlices = quotaProfile.getNumberOfSlices();
		
		if(isDebugEnabled) {
			String[] messages = {"addOrRemoveSlicesFromTheBeginingIfNeeded() starts: subscriber = ", subscriberID, ", quota state = ", qmQuota.toFormattedString(quotaProfile), ", quotaProfile = ", quotaProfile.getName(), ", validNumberOfSlices = ", "" + validNumberOfSlices, ", numberOfSlices = ", "" + numberOfSlices};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		//Validate and/or maybe add old slices
		if(validNumberOfSlices < numberOfSlices) {
			qmQuota.setOverrideOperation();
			// Example: a profile of 4 six-hour slices, 2 valid and a start of 00:00: two slices
			// are prepended, starting 18:00 and then 12:00 of the previous day, each holding the
			// full per-slice quota.
			int numberOfSlicesToAdd = numberOfSlices - validNumberOfSlices;
			
			for(int idx = 1 ; idx <= numberOfSlicesToAdd ; idx++) {
				long newSliceStart = startAggTime - (idx * slicePeriodInMillis);															
				addNewSliceAtTheBegining(subscriberID, quotaProfile, qmQuota, newSliceStart, currentTimeMillis);
			}
		}
		else if(validNumberOfSlices > numberOfSlices) {
			qmQuota.setOverrideOperation();
			// Each pass drops the oldest slice of every bucket; a surplus of 3 means three passes.
			int numberOfSlicesToRemove = validNumberOfSlices - numberOfSlices;
			
			for(int idx = 1 ; idx <= numberOfSlicesToRemove ; idx++) {																	
				removeOldSliceFromTheBegining(subscriberID, quotaProfile, qmQuota, currentTimeMillis);
			}			
		}		
						
		if(isDebugEnabled) {
			String[] messages = {"addOrRemoveSlicesFromTheBeginingIfNeeded() ends: subscriber = ", subscriberID, ", quota state = ", qmQuota.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		return qmQuota;
	}
	
	// aggregation period start and current indication arrives 'almost' at the same time
	private boolean isConsumeQuotaFromPreviousSlice(boolean isNewAggPeriodArrived, long aggregationPeriodTime, long slicePeriodInMillis, long currentTimeMillis){
		// Example: 6-hour slices and an aggregation end at 10:00; an indication at 12:30 is within
		// 3 hours and returns true, one at 13:30 returns false. A period that has not yet ended
		// returns false.
		if(isNewAggPeriodArrived && (currentTimeMillis - aggregationPeriodTime <= (slicePeriodInMillis / 2))){
			return true;
		}
		else{
			return false;
		}
	}	
			
	/**
	 * -1 marks an unset aggregation end and never counts; NONE profiles store Long.MAX_VALUE,
	 * which is never reached either.
	 */
	private boolean isNewAggPeriodArrived(long aggregationPeriodTime, long currentTimeMillis){				
		if(aggregationPeriodTime != -1 && aggregationPeriodTime <= currentTimeMillis){
			return true;
		}
		else{
			return false;
		}			
	}	
	
	// add new at beginning - old slices
	private void addNewSliceAtTheBegining(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota, long sliceStartInMillis, long currentTimeMillis) {
		// Prepends one slice starting at sliceStartInMillis to each bucket 1 to n, filled with
		// that bucket's configured per-slice quota.
		boolean isDebugEnabled = logcat.isDebugEnabled();
		int numberOfBuckets = qmQuota.getNumOfQmBuckets();		
		
		for(int bucketId = 1 ; bucketId <= numberOfBuckets ; bucketId++) {
			long quotaBucketPerSlice = quotaProfile.getQuotaBucketPerSlice(bucketId);
			qmQuota.addQmBucketSliceAtTheBegining(bucketId, quotaBucketPerSlice, sliceStartInMillis);
			
			if(isDebugEnabled) {
				String[] messages = {"A new slice was added at the begining for subscriebr ", subscriberID, ", quota bucket = " , "" + quotaBucketPerSlice , ", slice period = ", "" + quotaProfile.getSlicePeriodInMillis(), ", slice start time = ", "" + sliceStartInMillis, ", current time = ", "" + currentTimeMillis};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
		}
	}
	
	// add new at end - current slice
	private void addNewSliceAtTheEnd(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota, long sliceStartInMillis, long currentTimeMillis) {
		// Appends one slice starting at sliceStartInMillis to each bucket 1 to n, filled with that
		// bucket's configured per-slice quota.
		boolean isDebugEnabled = logcat.isDebugEnabled();
		int numberOfBuckets = qmQuota.getNumOfQmBuckets();		
		
		for(int bucketId = 1 ; bucketId <= numberOfBuckets ; bucketId++) {
			long quotaBucketPerSlice = quotaProfile.getQuotaBucketPerSlice(bucketId);
			qmQuota.addQmBucketSliceAtTheEnd(bucketId, quotaBucketPerSlice, sliceStartInMillis);
			
			if(isDebugEnabled) {
				String[] messages = {"A new slice was added at the end for subscriebr ", subscriberID, ", quota bucket = " , "" + quotaBucketPerSlice , ", slice period = ", "" + quotaProfile.getSlicePeriodInMillis(), ", slice start time = ", "" + sliceStartInMillis, ", current time = ", "" + currentTimeMillis};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
		}
	}
	
	/**
	 * Drops the first slice of each bucket 1 to n, logging once per bucket when debug is on.
	 */
	private void removeOldSliceFromTheBegining(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota, long currentTimeMillis) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		int numberOfBuckets = qmQuota.getNumOfQmBuckets();		
		
		for(int bucketId = 1 ; bucketId <= numberOfBuckets ; bucketId++) {
			qmQuota.removeQmBucketSliceFromTheBegining(bucketId);
			
			if(isDebugEnabled) {
				String[] messages = {"An old slice was removed from the begining of the list for subscriebr ", subscriberID, ", current time=" , "" + currentTimeMillis};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
		}
	}
	
	/**
	 * Advances the window once the stored aggregation end is reached. A single slice is simply
	 * replenished; with several slices the end moves forward by exactly one slice, and each bucket
	 * gets a fresh slice starting at the old end while its oldest slice is marked for removal. One
	 * call advances one slice, however much time passed.
	 */
	private QuotaState performSlidingWindow(String subscriberID, QuotaProfile quotaProfile, QuotaState qmQuota, long currentTimeMillis) {
		
		boolean isDebugEnabled = logcat.isDebugEnabled();
		
		if(isDebugEnabled) {
			String[] messages = {"performSlidingWindow() starts: subscriber = ", subscriberID, ", qmQuota = ", qmQuota.toFormattedString(quotaProfile), ", currentTimeMillis =", new Date(currentTimeMillis).toString()};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		int numberOfSlices = quotaProfile.getNumberOfSlices();
        
		// Nothing to do before the end; handleQuotaIndication calls this only after
		// isNewAggPeriodArrived.
		if(qmQuota.getNextAggregationPeriodTime() > currentTimeMillis) {
			return qmQuota;
        }
        
        if(numberOfSlices == 1) {
        	replenishQuota(qmQuota, quotaProfile, false, currentTimeMillis);
        }
        else {            
        	// Monthly and NONE periods are valid only with one slice, so a multi-slice profile of
        	// these types is rejected.
        	if((quotaProfile.getAggregationPeriodType() == QuotaProfile.AGGREGATION_PERIOD_TYPE_NONE) ||
        	   (quotaProfile.getAggregationPeriodType() == QuotaProfile.AGGREGATION_PERIOD_TYPE_MONTHLY)) {
        		throw new IllegalStateException("In case of monthly, NONE (infinity) aggregation type valid number of slices is 1");
        	}
        	
        	long lastAggregationPeriodEndTime = qmQuota.getNextAggregationPeriodTime();
        	long slicePeriodInMillis = quotaProfile.getSlicePeriodInMillis();
        	// Example: an old end of 12:00 with 6-hour slices gives a new end of 18:00 and a new
        	// slice starting 12:00.
        	long newNextAggregationPeriodTime = lastAggregationPeriodEndTime + slicePeriodInMillis;
        	
        	qmQuota.setNextAggregationPeriodTime(newNextAggregationPeriodTime);
        	qmQuota.setLastReplenishTime(currentTimeMillis);
        	
        	int numberOfBuckets = qmQuota.getNumOfQmBuckets();		
			
    		for(int bucketId = 1 ; bucketId <= numberOfBuckets ; bucketId++) {
    			long quotaBucketPerSlice = quotaProfile.getQuotaBucketPerSlice(bucketId);
    			qmQuota.addQmBucketSliceAtTheEnd(bucketId, quotaBucketPerSlice, lastAggregationPeriodEndTime);
    			// The oldest slice is marked here rather than removed.
    			qmQuota.markQmBucketSliceAsToBeRemovedFromTheBegining(bucketId);
    		}
        }
        
        if(isDebugEnabled) {
			String[] messages = {"performSlidingWindow() ends: subscriber = ", subscriberID, ", qmQuota = ", qmQuota.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
        
        return qmQuota;
	}
	
	/**
	 * Each of the four callbacks counts its notification type and then runs the shared handler
	 * with that type; the count happens even when the lock later times out.
	 */
	public void quotaStateRestoreIndication(String subscriberID, Quota quota) {
		quotaStateRestoreCounter.increaseCount();
		handleQuotaIndication(subscriberID, quota, NOTIFICATION_TYPE_QUOTA_STATE_RESTORE);
	}
	
	public void quotaStatusIndication(String subscriberID, Quota quota) {
		quotaStatusCounter.increaseCount();
		handleQuotaIndication(subscriberID, quota, NOTIFICATION_TYPE_QUOTA_STATUS);
	}

	public void quotaBelowThresholdIndication(String subscriberID, Quota quota) {
		quotaBelowThresholdCounter.increaseCount();
		handleQuotaIndication(subscriberID, quota, NOTIFICATION_TYPE_QUOTA_BELOW_THRESHOLD);
	}	
	
	public void quotaDepletedIndication(String subscriberID, Quota quota) {		
		quotaDepletedCounter.increaseCount();
		handleQuotaIndication(subscriberID, quota, NOTIFICATION_TYPE_QUOTA_DEPLETED);
	}

	/**
	 * Closes the seven counters created in the constructor.
	 */
	public void close() {
		quotaStateRestoreCounter.close();
		quotaStatusCounter.close();
		quotaBelowThresholdCounter.close();
		quotaDepletedCounter.close();
		quotaUpdateCounter.close();
		quotaUpdateResultSuccess.close();
		quotaUpdateResultFailure.close();
	}
	
	/**
	 * Chooses, by slice count, how the first aggregation end of a new state is computed.
	 */
	private long calculateNextAggPeriodStartTime(QuotaProfile quotaProfile){
		if(quotaProfile.getNumberOfSlices() == 1){
			return calculateNextAggPeriodStartTimeWithOneSlice(quotaProfile);
		}
		else{
			return calculateNextAggPeriodStartTimeWithMultiSlices(quotaProfile);
		}
	}
	
	/**
	 * Finds the next period boundary at or after now: copies the current time, pins the profile's
	 * time fields, steps forward by the period unit until the result is not before now, then adds
	 * a random gap.
	 */
	private long calculateNextAggPeriodStartTimeWithOneSlice(QuotaProfile quotaProfile){
		int aggPeriodType = quotaProfile.getAggregationPeriodType();
		int aggPeriodValue = quotaProfile.getAggregationPeriod();
		
		// NONE has no boundary; Long.MAX_VALUE is returned without a gap.
		if(aggPeriodType == QuotaProfile.AGGREGATION_PERIOD_TYPE_NONE) {
			return Long.MAX_VALUE;
		}
		
		Calendar curTime = Calendar.getInstance();		
		Calendar aggPeriodStart = (Calendar)curTime.clone();
		
		// Minutes type pins the minute of the hour and steps by the configured number of minutes:
		// minute 5, period 15 and now 10:38 give 10:05, 10:20, 10:35 and then 10:50.
		if(aggPeriodType == QuotaProfile.AGGREGATION_PERIOD_TYPE_MINUTES) {
			aggPeriodStart.set(Calendar.SECOND, 0);											
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());
					
			while(aggPeriodStart.getTimeInMillis() < curTime.getTimeInMillis()) {
				aggPeriodStart.add(Calendar.MINUTE, aggPeriodValue);
			}		
		}
		else if(aggPeriodType == QuotaProfile.AGGREGATION_PERIOD_TYPE_HOURLY) {
			// Hourly pins only the minute and steps by one hour; the profile's period value is not
			// used here.
			aggPeriodStart.set(Calendar.SECOND, 0);											
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());			
			
			while(aggPeriodStart.getTimeInMillis() < curTime.getTimeInMillis()) {
				aggPeriodStart.add(Calendar.HOUR_OF_DAY, 1);							
			}		
		}
		else if(aggPeriodType == QuotaProfile.AGGREGATION_PERIOD_TYPE_DAILY) {
			// Daily example: time of day 02:30 and now 14:00 give today at 02:30, which is past,
			// so the result is tomorrow at 02:30.
			aggPeriodStart.set(Calendar.SECOND, 0);											
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());		
			aggPeriodStart.set(Calendar.HOUR_OF_DAY, quotaProfile.getTimeofDay().getHours());		
			
			while(aggPeriodStart.getTimeInMillis() < curTime.getTimeInMillis()) {
				aggPeriodStart.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		else if(aggPeriodType == QuotaProfile.AGGREGATION_PERIOD_TYPE_WEEKLY) {
			// CALENDAR_DAYS_OF_WEEK maps the profile's day index to a Calendar day constant.
			// Setting the day can move the date back within the current week; the loop then adds
			// whole weeks until the boundary is not in the past.
			int dayOfWeek = QuotaProfile.CALENDAR_DAYS_OF_WEEK[quotaProfile.getDayOfWeek()];			
					
			aggPeriodStart.set(Calendar.SECOND, 0);											
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());		
			aggPeriodStart.set(Calendar.HOUR_OF_DAY, quotaProfile.getTimeofDay().getHours());
			aggPeriodStart.set(Calendar.DAY_OF_WEEK, dayOfWeek);		
			
			while(aggPeriodStart.getTimeInMillis() < curTime.getTimeInMillis()) {
				aggPeriodStart.add(Calendar.WEEK_OF_YEAR, 1);
			}
		}
		else if(aggPeriodType == QuotaProfile.AGGREGATION_PERIOD_TYPE_MONTHLY) {
			// Monthly pins the day of month and time of day and steps forward one month at a time.
			aggPeriodStart.set(Calendar.SECOND, 0);											
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());		
			aggPeriodStart.set(Calendar.HOUR_OF_DAY, quotaProfile.getTimeofDay().getHours());
			aggPeriodStart.set(Calendar.DAY_OF_MONTH, quotaProfile.getDayOfMonth());
			
			while(aggPeriodStart.getTimeInMillis() < curTime.getTimeInMillis()) {
				aggPeriodStart.add(Calendar.MONTH, 1);
			}
		}
		
		long start = aggPeriodStart.getTimeInMillis();
		// The gap is computed from this boundary and pushes it later by a random share of one
		// aggregation period.
		long gap = calculateGapPeriod(quotaProfile.getAggregationPeriodGap(), start, aggPeriodType, aggPeriodValue);
		return start + gap;
	}
	
	// the next aggregation period start advances in steps of one slice period
	private long calculateNextAggPeriodStartTimeWithMultiSlices(QuotaProfile quotaProfile){
		// Same search as the single-slice case, but the boundary advances by one slice period, so
		// the first aggregation end of a multi-slice state falls on the next slice boundary.
		int aggPeriodType = quotaProfile.getAggregationPeriodType();
		int aggPeriodValue = quotaProfile.getAggregationPeriod();
		int aggSlicePeriodInMinutes = quotaProfile.getSlicePeriodInMinutes();		
		
		// infinity or monthly
		if( (aggPeriodType == QuotaProfile.AGGREGATION_PERIOD_TYPE_NONE) ||
			(aggPeriodType == QuotaProfile.AGGREGATION_PERIOD_TYPE_MONTHLY)) {
			// Monthly and NONE periods are rejected here, as in performSlidingWindow.
			throw new IllegalStateException("In case of monthly, NONE (infinity) aggregation type valid number of slices is 1");			
		}
		
		Calendar curTime = Calendar.getInstance();		
		Calendar aggPeriodStart = (Calendar)curTime.clone();		
		
		// minutes or hourly
		if((aggPeriodType == QuotaProfile.AGGREGATION_PERIOD_TYPE_MINUTES) ||
		   (aggPeriodType == QuotaProfile.AGGREGATION_PERIOD_TYPE_HOURLY)){
			// Minutes and hourly types pin only the minute; the pinned time anchors the slice
			// grid.
			aggPeriodStart.set(Calendar.SECOND, 0);											
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());
		}
		else if(aggPeriodType == QuotaProfile.AGGREGATION_PERIOD_TYPE_DAILY) {
			aggPeriodStart.set(Calendar.SECOND, 0);											
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());		
			aggPeriodStart.set(Calendar.HOUR_OF_DAY, quotaProfile.getTimeofDay().getHours());
		}		
		else if(aggPeriodType == QuotaProfile.AGGREGATION_PERIOD_TYPE_WEEKLY) {
			int dayOfWeek = QuotaProfile.CALENDAR_DAYS_OF_WEEK[quotaProfile.getDayOfWeek()];	
			
			aggPeriodStart.set(Calendar.SECOND, 0);											
			aggPeriodStart.set(Calendar.MINUTE, quotaProfile.getTimeofDay().getMinutes());		
			aggPeriodStart.set(Calendar.HOUR_OF_DAY, quotaProfile.getTimeofDay().getHours());
			aggPeriodStart.set(Calendar.DAY_OF_WEEK, dayOfWeek);				
		}
		else {
			throw new IllegalStateException("Unknown aggregation type: " + aggPeriodType);
		}
								
		// Example: 360-minute slices, daily time 02:00 and now 13:00 step through 02:00, 08:00 and
		// 14:00 and stop at 14:00.
		while(aggPeriodStart.getTimeInMillis() < curTime.getTimeInMillis()) {
			aggPeriodStart.add(Calendar.MINUTE, aggSlicePeriodInMinutes);
		}

		long start = aggPeriodStart.getTimeInMillis();
		// Here the random gap is bounded by one slice period rather than by the whole aggregation
		// period.
		long gap = calculateGapPeriod(quotaProfile.getAggregationPeriodGap(), start, aggSlicePeriodInMinutes * MINUTE_TO_MSEC);
		return start + gap;
	}
	
	/**
	 * @param profileGap the value from profile configuration, a percentage of the aggregation period
	 * @param aggPeriodStart start of the aggregation period to invoke the gap
	 * @param aggPeriodType type of the aggregation period
	 * @param aggPeriodValue value of aggregation period
	 * @return the calculated milliseconds of the aggregation period gap
	 */
	private long calculateGapPeriod(int profileGap, long aggPeriodStart, int aggPeriodType, int aggPeriodValue){
		// The gap is random in the range from 0 up to profileGap percent of the period length.
		// Example: gap 10 on a daily period with a random draw of 0.5 gives 0.5 × 10 / 100 ×
		// 86,400,000 = 4,320,000 ms, 72 minutes. Zero or negative profile gaps give 0.
		long gap = 0;
		if(profileGap > 0){
			long end = calculateEndAggregationPeriod(aggPeriodStart, aggPeriodType, aggPeriodValue);
			gap = (long)(((Math.random()*profileGap)/MAX_PERCENT)*(end-aggPeriodStart));
		}
		return gap;
	}
	
	/**
	 * Slice variant: the same formula with the slice period as the length, so a 6-hour slice and
	 * gap 10 allow up to 36 minutes.
	 */
	private long calculateGapPeriod(int profileGap, long aggPeriodStart, long slicePeriod){
		long gap = 0;
		if(profileGap > 0){
			long end = aggPeriodStart + slicePeriod;
			gap = (long)(((Math.random()*profileGap)/MAX_PERCENT)*(end-aggPeriodStart));
		}
		return gap;
	}	

	/**
	 * Adds one aggregation period to a start. Minutes use the configured count (15 gives 900,000
	 * ms); hourly, daily and weekly use fixed lengths and ignore the value; monthly adds one
	 * calendar month; NONE returns Long.MAX_VALUE; an unknown type falls back to one day.
	 */
	private long calculateEndAggregationPeriod(long aggregationPeriodStart,int aggregationPeriodType,long aggregationPeriodValue){
		if(aggregationPeriodType==QuotaProfile.AGGREGATION_PERIOD_TYPE_MINUTES){
			return aggregationPeriodStart+aggregationPeriodValue*MINUTE_TO_MSEC;
		}
		else if(aggregationPeriodType==QuotaProfile.AGGREGATION_PERIOD_TYPE_HOURLY){
			return aggregationPeriodStart+HOUR_TO_MSEC;
		}
		else if(aggregationPeriodType==QuotaProfile.AGGREGATION_PERIOD_TYPE_DAILY){
			return aggregationPeriodStart+DAY_TO_MSEC;
		}
		else if(aggregationPeriodType==QuotaProfile.AGGREGATION_PERIOD_TYPE_WEEKLY){
			return aggregationPeriodStart+WEEK_TO_MSEC;
		}
		else if(aggregationPeriodType==QuotaProfile.AGGREGATION_PERIOD_TYPE_MONTHLY){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(aggregationPeriodStart);
			calendar.add(Calendar.MONTH, 1);
			return calendar.getTimeInMillis();
		}
		else if(aggregationPeriodType==QuotaProfile.AGGREGATION_PERIOD_TYPE_NONE){
			return Long.MAX_VALUE;
		}
		return aggregationPeriodStart + DAY_TO_MSEC;
	}
	
	/**
	 * Inverse of calculateEndAggregationPeriod: subtracts one period from a period end, with
	 * monthly going back one calendar month and unknown types one day.
	 */
	private long calculateStartAggregationPeriod(long nextAggPeriodStart,int aggPeriodType,long aggPeriodValue){
		if(aggPeriodType==QuotaProfile.AGGREGATION_PERIOD_TYPE_MINUTES){
			return nextAggPeriodStart-aggPeriodValue*MINUTE_TO_MSEC;
		}
		else if(aggPeriodType==QuotaProfile.AGGREGATION_PERIOD_TYPE_HOURLY){
			return nextAggPeriodStart-HOUR_TO_MSEC;
		}
		else if(aggPeriodType==QuotaProfile.AGGREGATION_PERIOD_TYPE_DAILY){
			return nextAggPeriodStart-DAY_TO_MSEC;
		}
		else if(aggPeriodType==QuotaProfile.AGGREGATION_PERIOD_TYPE_WEEKLY){
			return nextAggPeriodStart-WEEK_TO_MSEC;
		}
		else if(aggPeriodType==QuotaProfile.AGGREGATION_PERIOD_TYPE_MONTHLY){
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(nextAggPeriodStart);
			calendar.add(Calendar.MONTH, -1);
			return calendar.getTimeInMillis();
		}
		else if(aggPeriodType==QuotaProfile.AGGREGATION_PERIOD_TYPE_NONE){
			// NONE uses the current time as the start; createInitialQuotaState then begins its
			// slices at now.
			return System.currentTimeMillis();
		}
		return nextAggPeriodStart - DAY_TO_MSEC;
	}

	
	private long calculateSlicePeriod(QuotaProfile quotaProfile,long endAggPeriodTime){
		long slicePeriodInMillis = quotaProfile.getSlicePeriodInMillis();

		if(slicePeriodInMillis == QuotaProfile.DEFAULT_SLICE_PERIOD){
			int aggPeriodType = quotaProfile.getAggregationPeriodType();
			int aggPeriodValue = quotaProfile.getAggregationPeriod();
			int numberOfSlices = quotaProfile.getNumberOfSlices();

			if(numberOfSlices != 1){
				throw new IllegalStateException("Slice period is: "+slicePeriodInMillis+". This value is valid only in case of number of slices is 1."+
												"Aggregation type is: "+QuotaProfile.AGGREGATION_PERIODS_TYPES[aggPeriodType]+
												"Number of slices is: "+numberOfSlices);
			}
			long startAggPeriodTime = calculateStartAggregationPeriod(endAggPeriodTime, aggPeriodType, aggPeriodValue);
			return endAggPeriodTime - startAggPeriodTime;
		}
		else{
			return slicePeriodInMillis;
		}
	}
	
	private int calculateNumberOfSlices(long aggregationPeriodEnd,long sliceStart,long slicePeriod,int numberOfSlices,int aggregationType){
		if(slicePeriod == QuotaProfile.DEFAULT_SLICE_PERIOD){
			return 1;
		}
		int sliceCounter = 0;
		long sliceEnd = aggregationPeriodEnd;
		while(sliceEnd > sliceStart){
			sliceEnd -= slicePeriod;
			sliceCounter++;
			if(sliceCounter > QuotaManagerConfiguration.MAX_NUMBER_OF_SLICE){
				throw new IllegalStateException("sliceCounter: " + sliceCounter + " is greater than MAX SLICE NUMBER: " + QuotaManagerConfiguration.MAX_NUMBER_OF_SLICE);
			}
		}
		
		return numberOfSlices - sliceCounter + 1;
	}
	
	/**
	 * Builds a zero-valued notification covering every bucket the profile defines, ids 1 to n, so
	 * a state restore is reconciled as if the SCE held nothing.
	 */
	private SCAS_BB_Quota createInitialSceQuota(QuotaProfile quotaProfile, SCAS_BB_Quota sceQuota) {
		String[] bucketIDs = new String[quotaProfile.getNumberOfBuckets()];
		
		for(int i = 0 ; i < bucketIDs.length ; i++) {
			bucketIDs[i] = String.valueOf(i + 1);
		}
		
		long[] bucketValues = new long[bucketIDs.length];
		Arrays.fill(bucketValues, 0);
		
		sceQuota = new SCAS_BB_Quota(bucketIDs,bucketValues, sceQuota.getQuotaProfileId(), sceQuota.getReason(), sceQuota.getTimestamp());
		
		return sceQuota;
	}			


	/**
	 * Switches the state to a new profile id and stamps the replenish time. Penalty start and
	 * monitor times are set from the arguments when the profile has a penalty period, otherwise
	 * both become -1; bucket and slice contents are not touched.
	 */
	private QuotaState updateQuotaStateWithNewQuotaProfile(String subscriberID, QuotaProfile quotaProfile, int profileId, QuotaState quotaState, long currentTimeMillis, long penaltyStartTime, long penaltyEndTime) {
		boolean isDebugEnabled = logcat.isDebugEnabled();		
		
		if(isDebugEnabled) {
			String[] messages = {"updateQuotaStateWithNewQuotaProfile starts: subcriber = " ,  subscriberID, ", quota profile = ", quotaProfile.getName(), ", reported profile id = ", "" + profileId, ", quota state = ", quotaState.toFormattedString(quotaProfile) };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		quotaState.setQuotaProfileID(profileId);
		quotaState.setLastReplenishTime(currentTimeMillis);
		if(quotaProfile.getPenaltyPeriod() != QuotaProfile.PENALTY_PERIOD_NONE) {
			setPenaltyTime(quotaState, penaltyStartTime, penaltyEndTime);
		}else {
			setPenaltyTime(quotaState, -1, -1);
		}
		
		if(isDebugEnabled) {
			String[] messages = {"updateQuotaStateWithNewQuotaProfile ends: Quota state = ", quotaState.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		return quotaState;
	}

	/**
	 * Builds a full state for a profile: every bucket gets numOfSlices slices filled with the
	 * per-slice quota, laid on a grid of slice periods from the period start. The aggregation end
	 * is a fresh boundary computed from now, recorded SCE values and breach times are reset, and
	 * the state is bound to this SCE.
	 */
	private QuotaState createInitialQuotaState(QuotaProfile quotaProfile, SCAS_BB_Quota sceQuota, boolean quotaSubsExist, long penaltyStartTime, long currentTimeInMillis) {
		
		int numOfBuckets = quotaProfile.getNumberOfBuckets();
		int numOfSlices = quotaProfile.getNumberOfSlices();
		long slicePeriodInMillis = quotaProfile.getSlicePeriodInMillis();
				
		QuotaState quotaState = new QuotaState( quotaSubsExist ? (short) 2 : (short) 0, numOfBuckets);
		long nextAggPeriod = calculateNextAggPeriodStartTime(quotaProfile);		
		long startAggPeriod = calculateStartAggregationPeriod(nextAggPeriod,quotaProfile.getAggregationPeriodType(), quotaProfile.getAggregationPeriod());
		boolean isDebugEnabled = logcat.isDebugEnabled();
		
		if(isDebugEnabled) {
			StringBuffer strBuffer = new StringBuffer(); 
			strBuffer.append("In createInitialQuotaState: nextAggPeriod="+nextAggPeriod);
			strBuffer.append("startAggPeriod="+startAggPeriod);
			if(nextAggPeriod <= startAggPeriod) {
				strBuffer.append("@@@ nextAggPeriod<=startAggPeriod: ");
				strBuffer.append(Exceptions.getExceptionDumpString(new Exception(),false));
			}			
			strBuffer.append(",Type="+quotaProfile.getAggregationPeriodType());
			strBuffer.append(",period="+quotaProfile.getAggregationPeriod());
			logcat.debug(strBuffer.toString());
		}
		
		// Example: start Monday 00:00 with 4 slices of 6 hours gives slice starts of 00:00, 06:00,
		// 12:00 and 18:00 in every bucket.
		long[][] bucketIdQmRemainingQuotaBuckets = new long[numOfBuckets][numOfSlices];		
		long[][] bucketIdQmBucketSliceStarts = new long[numOfBuckets][numOfSlices];
				
		for(int bucketIdx = 0 ; bucketIdx < numOfBuckets ; bucketIdx++) {
			for(int sliceIdx = 0; sliceIdx < numOfSlices; sliceIdx++) {
				bucketIdQmRemainingQuotaBuckets[bucketIdx][sliceIdx] = quotaProfile.getQuotaBucketPerSlice(bucketIdx + 1);
				bucketIdQmBucketSliceStarts[bucketIdx][sliceIdx] = startAggPeriod + (sliceIdx * slicePeriodInMillis);			
			}
		}
	
		quotaState.setQmRemainingQuotaBuckets(bucketIdQmRemainingQuotaBuckets);
		quotaState.setQmBucketsSliceStarts(bucketIdQmBucketSliceStarts);
		quotaState.resetBreachTime(numOfBuckets);
		quotaState.resetSceBuckets(numOfBuckets);
				
		quotaState.setSceIP(sceIP);
		quotaState.setLastQuotaProvisionTime(0L);
		quotaState.setNextAggregationPeriodTime(nextAggPeriod);
		quotaState.setLastReplenishTime(currentTimeInMillis);
		quotaState.setQuotaProfileID(sceQuota.getQuotaProfileId());
		// With a penalty period, the penalty start comes from the caller, -1 for a new subscriber
		// or the old start on a reset, and monitoring falls due at the first aggregation end.
		if(quotaProfile.getPenaltyPeriod() != QuotaProfile.PENALTY_PERIOD_NONE) {
			setPenaltyTime(quotaState, penaltyStartTime, nextAggPeriod);
		}
				
		if(isDebugEnabled) {
			String[] messages = {"createInitialQuotaState() end: quota state = " , quotaState.toFormattedString(quotaProfile)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}		
		
		return quotaState;
	}
	
	/**
	 * Decides whether a subscriber in penalty moves to a post-penalty profile. Usage in the
	 * current period is compared with the profile's post-penalty thresholds in ascending order;
	 * the first threshold above the usage picks the target, and handlePenalty performs the switch.
	 * If none is picked, monitoring moves to the period end plus one penalty period.
	 */
	private int handleOutOfPenalty(String subscriberID, QuotaState qmQuota, QuotaProfile quotaProfile, long currentTimeMillis, boolean isDueToAggregationPeriodEnd) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		int returnProfileType = NO_CHANGE_IN_PROFILE;
		
		if(isDebugEnabled) {
			String[] messages = {"handleOutOfPenalty() starts: Subscriber ", subscriberID, ", quotaProfile = ", quotaProfile.getName(), ", QuotaState = ", qmQuota.toFormattedString(quotaProfile) };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		// Penalty logic works on bucket 1 alone, so states with more than one bucket are rejected.
		if(qmQuota.getNumOfQmBuckets() != 1) {
			throw new IllegalStateException("Profile " + quotaProfile.getName() + " has more than one bucket. " + 
					"All profiles that invloved penalty profile MUST have only one bucket configured ");
		}
		
		// Without thresholds the subscriber stays in penalty and the monitor time is left as it
		// is.
		long[] postPenaltyThresholds = quotaProfile.getPostPenaltyThresholds();
		
		//no threshold info, cannot move to another profile
		if(postPenaltyThresholds == null) {
			if(isDebugEnabled) {
				logcat.debug("handleOutOfPenalty() ends: No threshold info - cannot move out of penalty...");
			}
			
			return returnProfileType;
		}						
			
		long endAggregationPeriodTime = qmQuota.getNextAggregationPeriodTime(); // the current aggregation period
		long quotaBucketValue = quotaProfile.getQuotaBucketValue(1);
		long remainingQMQuota = qmQuota.calculateRemainingQmQuota(1);		
		// Usage is the configured bucket value minus calculateRemainingQmQuota for bucket 1; for
		// example 5000 configured with 1200 remaining means 3800 used.
		long usedQuotaWithinAggPeriod = quotaBucketValue - remainingQMQuota;
		
		// Sorting puts the thresholds in ascending order so the loop meets the lowest candidate
		// first.
		Arrays.sort(postPenaltyThresholds);		
		int size = postPenaltyThresholds.length;
		
		if(isDebugEnabled) {
			String[] messages = {"Calculate used quota during aggregation period: subscriber = ", subscriberID, ", quotaBucketValue = ", "" + quotaBucketValue, ", remainingQMQuota = ", "" + remainingQMQuota, ", usedQuotaWithinAggPeriod = ", "" + usedQuotaWithinAggPeriod, ", postPenaltyThresholdsArray = ", ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(postPenaltyThresholds), FIELD_SEPARATOR)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}

		// Example: thresholds 1000 and 4000 with 3800 used skip 1000 and pick the profile for
		// 4000; with 4500 used neither fits and the subscriber stays. On an exit due to the
		// aggregation end nothing is skipped, so the profile for 1000 is chosen.
		for(int thresholdIdx = 0 ; thresholdIdx < size ; thresholdIdx++) {					
			if( (usedQuotaWithinAggPeriod >= postPenaltyThresholds[thresholdIdx]) && (isDueToAggregationPeriodEnd == false) ) {
				continue;																
			}
			
			// find the profile
			String postPenaltyQuotaProfileName = quotaProfile.getPostPenaltyProfileByThreshold(postPenaltyThresholds[thresholdIdx]);
			
			if(postPenaltyQuotaProfileName == null) {
				throw new IllegalStateException("Could not find post-penalty profile for threshold " + postPenaltyThresholds[thresholdIdx] + " - might happen due to the configuration change");
			}
			
			QuotaProfile postPenaltyQuotaProfile = config.getQuotaProfileByName(postPenaltyQuotaProfileName);
			
			if(postPenaltyQuotaProfile == null) {
				throw new IllegalStateException("Could not find post-penalty profile for profile name " + postPenaltyQuotaProfileName + " associate with threshold " + postPenaltyThresholds[thresholdIdx] + " - might happen due to the configuration change");
			}					
			
			if(config.isLogAll() || config.isLogPenalty() || config.isLogBreaches() || isDebugEnabled) {
				reportMovingOutOfPenaltyToUserLog(subscriberID, postPenaltyThresholds[thresholdIdx], postPenaltyQuotaProfile.getName(), isDueToAggregationPeriodEnd);
				
				if( isDueToAggregationPeriodEnd ) {					
					logcat.info("handle_out_of_penalty_on_aggregationperiod_end parameter was set to true (default value false), going out of penalty due to aggregation period end");					
				}
			}
						   			
			//Move the subscriber to the post-penalty profile
			returnProfileType = handlePenalty(subscriberID, qmQuota, quotaProfile, postPenaltyQuotaProfile, 1, currentTimeMillis);
			
			// Only the first matching threshold causes a switch.
			break;
		}
		
		// Staying in penalty: the next check is one penalty period after the current aggregation
		// end, so an end of Monday 00:00 with a two-day penalty gives Wednesday 00:00.
		if(returnProfileType == NO_CHANGE_IN_PROFILE) {
			long nextMonitorTime = endAggregationPeriodTime + quotaProfile.getPenaltyPeriodInMilli();
			setPenaltyTime(qmQuota, qmQuota.getPenaltyStartTime(), nextMonitorTime);
		}
		
		if(isDebugEnabled) {
			String[] messages = {"handleOutOfPenalty() ends: subscriber ", subscriberID, ", src QuotaProfile id = ", "" + quotaProfile.getPackages()[QuotaProfile.FIRST_PACKAGE_INDEX], ", dest QuotaProfile id = ", "" + qmQuota.getQuotaProfileID(), ", QuotaState = ", qmQuota.toFormattedString(quotaProfile) };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}				
		
		return returnProfileType;
	}
								
	/**
	 * Refills every bucket and slice with the profile's per-slice quota and moves the period
	 * forward until its end lies after now. With setNowAsAggrPeriodStart the period restarts at
	 * the current time; otherwise it continues from the stored end and keeps the existing grid.
	 */
	private void replenishQuota(QuotaState qmQuota, QuotaProfile quotaProfile, boolean setNowAsAggrPeriodStart, long currentTimeMillis) {

		int numOfBuckets = quotaProfile.getNumberOfBuckets();
		int numOfSlices = quotaProfile.getNumberOfSlices();
		long slicePeriodInMillis = quotaProfile.getSlicePeriodInMillis();
		int aggPeriodType = quotaProfile.getAggregationPeriodType();
		int aggPeriodValue = quotaProfile.getAggregationPeriod();
		boolean isDebugEnabled = logcat.isDebugEnabled();
		StringBuffer strBuffer = null;
		
		if(isDebugEnabled) {
			String[] messages = {"replenishQuota() starts: currentTimeMillis ", "" + currentTimeMillis, ", setNowAsAggrPeriodStart = ", "" + setNowAsAggrPeriodStart, ", quotaProfile = ", quotaProfile.getName(), ", QuotaState = ", qmQuota.toFormattedString(quotaProfile) };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}	
		
		long nextAggPeriodTime = qmQuota.getNextAggregationPeriodTime();
		long startAggPeriodTime = calculateStartAggregationPeriod(nextAggPeriodTime, quotaProfile.getAggregationPeriodType(), quotaProfile.getAggregationPeriod());
				
		if(setNowAsAggrPeriodStart) {
			startAggPeriodTime = currentTimeMillis;
			nextAggPeriodTime = calculateEndAggregationPeriod(startAggPeriodTime, aggPeriodType, aggPeriodValue);
		}

		if(isDebugEnabled) {			
			strBuffer = new StringBuffer();
			strBuffer.append("In replenishQuota");
			strBuffer.append(", nextAggPeriod="+nextAggPeriodTime);
			strBuffer.append(", startAggPeriod="+startAggPeriodTime);
			strBuffer.append(",setNowAsAggrPeriodStart="+setNowAsAggrPeriodStart);
			strBuffer.append(",currentTimeMillis="+currentTimeMillis);
			if(nextAggPeriodTime <= startAggPeriodTime) {
				strBuffer.append("@@@ nextAggPeriodTime<=startAggPeriodTime: ");
				strBuffer.append(Exceptions.getExceptionDumpString(new Exception(),false));
			}			
			strBuffer.append(",Type="+quotaProfile.getAggregationPeriodType());
			strBuffer.append(",period="+quotaProfile.getAggregationPeriod());
			logcat.debug(strBuffer.toString());
		}
				
		//Advance until the next aggregation period is after the current time
		while(nextAggPeriodTime <= currentTimeMillis) {
											 
			// With one slice each pass jumps a whole period; with several, each pass moves the
			// start by one slice and recomputes the end. Example with a 24-hour period, 6-hour
			// slices, stored end Monday 00:00 and now Monday 07:00: start goes from Sunday 00:00
			// to 06:00 (end Monday 06:00, still past) and to 12:00 (end Monday 12:00), where the
			// loop stops.
			if(numOfSlices == 1) {
				startAggPeriodTime = nextAggPeriodTime;
			}
			else {
				startAggPeriodTime += slicePeriodInMillis;
			}			
			
			nextAggPeriodTime = calculateEndAggregationPeriod(startAggPeriodTime,aggPeriodType,aggPeriodValue);
		}
		
		long[][] bucketIdQmRemainingQuotaBuckets = new long[numOfBuckets][numOfSlices];
		long[][] bucketIdQmSliceStarts = new long[numOfBuckets][numOfSlices];
		
		strBuffer = null;
			
		// Slice starts follow the final start: in that example Sunday 12:00 and 18:00, then Monday
		// 00:00 and 06:00.
		for(int bucketIdx = 0 ; bucketIdx < numOfBuckets ; bucketIdx++) {
			for(int sliceIdx = 0; sliceIdx < numOfSlices; sliceIdx++) {
				bucketIdQmRemainingQuotaBuckets[bucketIdx][sliceIdx] = quotaProfile.getQuotaBucketPerSlice(bucketIdx + 1);
				bucketIdQmSliceStarts[bucketIdx][sliceIdx] = startAggPeriodTime + (sliceIdx * slicePeriodInMillis);
							
				if(isDebugEnabled) {	
					strBuffer = new StringBuffer();								
					strBuffer.append("bucketIdQmSliceStarts[bucketIdx][sliceIdx]="+bucketIdQmSliceStarts[bucketIdx][sliceIdx]);
					strBuffer.append(",startAggPeriodTime="+startAggPeriodTime);
					strBuffer.append(",sliceIdx="+sliceIdx);
					strBuffer.append(",slicePeriodInMillis="+slicePeriodInMillis);					
					logcat.debug(strBuffer.toString());
				}		
			}			
		}		

		
		// setOverrideOperation is also called by the slice-count helper; breach times are cleared
		// together with the refill.
		qmQuota.setOverrideOperation();
		qmQuota.resetBreachTime(numOfBuckets);
		qmQuota.setQmRemainingQuotaBuckets(bucketIdQmRemainingQuotaBuckets);
		
		if(isDebugEnabled) {
			logcat.debug("In replenishQuota, bucketIdQmSliceStarts = " + bucketIdQmSliceStarts);
		}
		
		qmQuota.setQmBucketsSliceStarts(bucketIdQmSliceStarts);
		qmQuota.setNextAggregationPeriodTime(nextAggPeriodTime);
		qmQuota.setLastReplenishTime(currentTimeMillis);
		
		if(isDebugEnabled) {
			String[] messages = {"replenishQuota() ends: QuotaState = ", qmQuota.toFormattedString(quotaProfile) };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
	}
	
	/**
	 * Reads the subscriber's packageId property from the SM and parses it as an integer. A null
	 * property, a null value, a non-numeric value or any of the three caught SM errors yields
	 * SUBSCRIBER_PACKAGE_NOT_FOUND (-1).
	 */
	private int getSubscriberPackageInSm(String subscriberID) {				
		try {
			SmmApi smmApi = qmMbean.getSmmApi();		
			SubscriberProperty subsProperty = smmApi.getProperty(new SubscriberName(subscriberID), "packageId");
			
			if(subsProperty == null) {
				return SUBSCRIBER_PACKAGE_NOT_FOUND;
			}
			
			java.lang.Object property = subsProperty.getValue();
			
			if(property == null) {
				return SUBSCRIBER_PACKAGE_NOT_FOUND;
			}
			
			int retVal = SUBSCRIBER_PACKAGE_NOT_FOUND;
			
			try {
				retVal = Integer.parseInt(property.toString());
			}
			catch(NumberFormatException formatEx) {
				logcat.error("failed to translate " + property.toString() + " to integer");
				retVal = SUBSCRIBER_PACKAGE_NOT_FOUND;
			}			
			
			return retVal;
		}
		catch(SubscriberDoesNotExistException ex1){
			logcat.error("Failed to get subscriber "+ subscriberID + " package - subscriber does not exist");			
		}
		catch(SubscriberIllegalName ex2){
			logcat.error("Failed to get subscriber "+ subscriberID +" package - subscriber name is illegal");			
		}	
		catch(WrapperException ex3) {
			logcat.error("Failed to get subscriber "+ subscriberID +" internal error occured: " + ex3, ex3);			
		}
		
		return SUBSCRIBER_PACKAGE_NOT_FOUND;	
	}
		
	/**
	 * Writes the profile's first package id as the subscriber's packageId in the SM. Failures are
	 * only logged, and the caller's state switch goes ahead either way.
	 */
	private void changeSubscriberPackageInSM(String subscriberID, QuotaProfile penaltyQuotaProfile){
	
		try{
			SmmApi smmApi = qmMbean.getSmmApi();		
			SubscriberProperty value = new SubscriberProperty(new Integer(penaltyQuotaProfile.getPackages()[QuotaProfile.FIRST_PACKAGE_INDEX]));
			smmApi.setProperty(new SubscriberName(subscriberID),"packageId",value);
		}
		catch(SubscriberDoesNotExistException ex1){
			logcat.error("Failed to change subscriber "+ subscriberID + " package - subscriber does not exist");			
		}
		catch(SubscriberIllegalName ex2){
			logcat.error("Failed to change subscriber "+ subscriberID +" package - subscriber name is illegal");			
		}	
		catch(WrapperException ex3) {
			logcat.error("Failed to change subscriber "+ subscriberID +" internal error occured: " + ex3);
		}
			
	}
	
	/**
	 * Moves the subscriber from srcPenaltyQuotaProfile to destPenaltyQuotaProfile, used both for
	 * entering a penalty after a breach and for leaving one. Depending on configuration the quota
	 * is refilled from the new profile or the used amount is carried into its last slice. Penalty
	 * times then restart, the state takes the new profile id and the SM package is changed; one of
	 * the two penalty change types is returned.
	 */
	private int handlePenalty(String subscriberID, QuotaState qmQuota, QuotaProfile srcPenaltyQuotaProfile, QuotaProfile destPenaltyQuotaProfile, int bucketIdPenaltyIdenified, long currentTimeMillis) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		long startPenalty = -1;
		long monitorPenalty = -1;
		
		if(isDebugEnabled) {
			String[] messages = {"handlePenalty() starts: Subscriber ", subscriberID, ", bucketIdPenaltyIdenified = ", "" + bucketIdPenaltyIdenified, ", srcPenaltyQuotaProfile = ", srcPenaltyQuotaProfile.getName(), ", destPenaltyQuotaProfile = ", destPenaltyQuotaProfile.getName(), ", QuotaState = ", qmQuota.toFormattedString(null) };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		// Penalty handling supports only single bucket profiles
		if(qmQuota.getNumOfQmBuckets() != 1) {
			throw new IllegalStateException("Profile " + srcPenaltyQuotaProfile.getName() + " has more than one bucket. " + 
					"All profiles that invloved penalty profile MUST have only one bucket configured ");
		}
		
		int changeProfilType = NO_CHANGE_IN_PROFILE;
		
		// Reset mode: refills from the destination profile on the existing grid, dropping the old
		// usage.
		if(config.isResetNeededOnPenaltyProfileSwitch()) {
			if(isDebugEnabled) {
				String[] messages = {"Profile was changed for subscriber ", subscriberID, ". Reset history"};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
			
			replenishQuota(qmQuota, destPenaltyQuotaProfile, false, currentTimeMillis);
			changeProfilType = CHANGED_PROFILE_DUE_TO_PENALTY_RESET_HISTORY;
		}
		else {
			// The carried-over balance is written into the last slice of bucket 1.
			int lastSliceId = qmQuota.getNumOfQmBucketSlices(1);
			
			long destBucketPerSlice = destPenaltyQuotaProfile.getQuotaBucketPerSlice(1);
			long srcBucketPerSlice = srcPenaltyQuotaProfile.getQuotaBucketPerSlice(bucketIdPenaltyIdenified);
			long srcRemainingQmQuota = qmQuota.calculateRemainingQmQuota(bucketIdPenaltyIdenified);
			// Carry-over is the destination per-slice quota minus what was used of the source
			// per-slice quota. Example: a source of 5000 with -200 remaining means 5200 used, so a
			// destination of 1000 gives -4200, already breached under the new profile.
			long newRmainingQuota = destBucketPerSlice - (srcBucketPerSlice - srcRemainingQmQuota);
			
			if(isDebugEnabled) {
				String[] messages = {"Profile was changed for subscriber ", subscriberID, ". No reset history", ", destBucketPerSlice = ", "" + destBucketPerSlice, ", srcBucketPerSlice = ", "" + srcBucketPerSlice, ", srcRemainingQmQuota = ", "" + srcRemainingQmQuota, ", newRmainingQuota = ", "" + newRmainingQuota, ", bucketIdPenaltyIdenified = ", "" + bucketIdPenaltyIdenified, ", lastSliceId = ", "" + lastSliceId};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
			
			qmQuota.setQmRemainingQuotaBucket(bucketIdPenaltyIdenified, lastSliceId, newRmainingQuota);						
								
			// Different slice counts make the front of the slice list be padded or trimmed to the
			// destination profile.
			if(srcPenaltyQuotaProfile.getNumberOfSlices() != destPenaltyQuotaProfile.getNumberOfSlices()) {
				long newStartAggTime = calculateStartAggregationPeriod(qmQuota.getNextAggregationPeriodTime(), destPenaltyQuotaProfile.getAggregationPeriodType(), destPenaltyQuotaProfile.getAggregationPeriod());
				qmQuota = addOrRemoveSlicesFromTheBeginingIfNeeded(subscriberID, destPenaltyQuotaProfile, qmQuota, newStartAggTime, currentTimeMillis);				
			}
			
			// A negative carried-over balance is reported as a breach found during the switch.
			if(newRmainingQuota < 0 && (config.isLogAll() || config.isLogPenalty() || config.isLogBreaches())) {
				// switching and identifying penalty after identifying breach			
				reportIdentifyBreachWhileMovingToPenaltyToUserLog(subscriberID, destPenaltyQuotaProfile, bucketIdPenaltyIdenified, newRmainingQuota);
			}
				
			changeProfilType = CHANGED_PROFILE_DUE_TO_PENALTY_NO_RESET_HISTORY;
		}
		
		// Without a penalty period in the destination, start and monitor stay -1, which turns off
		// penalty monitoring in handleQuotaIndication.
		if(destPenaltyQuotaProfile.getPenaltyPeriod() != QuotaProfile.PENALTY_PERIOD_NONE) {
			startPenalty = currentTimeMillis;
			monitorPenalty = startPenalty + destPenaltyQuotaProfile.getPenaltyPeriodInMilli();
		}
		
		// The destination's first package id becomes the state's profile id, which
		// handleQuotaIndication later uses to pick the profile for provisioning.
		int profileId = destPenaltyQuotaProfile.getPackages()[QuotaProfile.FIRST_PACKAGE_INDEX];
		qmQuota = updateQuotaStateWithNewQuotaProfile(subscriberID, destPenaltyQuotaProfile, profileId, qmQuota, currentTimeMillis, startPenalty, monitorPenalty);
		// TODO - maybe it is better to start waiting to see that SCE indication was changed
		changeSubscriberPackageInSM(subscriberID, destPenaltyQuotaProfile);													
			
		if(isDebugEnabled) {
			String[] messages = {"handlePenalty() ends: Subscriber ", subscriberID, ", QuotaState = ", qmQuota.toFormattedString(null), ", changeProfilType = ", PROFILE_TYPES_STR[changeProfilType] };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		return changeProfilType;
	}
	
	/**
	 * Sets both penalty timestamps together; -1 values mean no penalty and no monitoring.
	 */
	private void setPenaltyTime(QuotaState qmQuota, long startTime, long endTime) {
		
		if(logcat.isDebugEnabled()) {
			logcat.debug("Updating penalty start timestamp: " + new Date(startTime) + " monitor timestamp: " + new Date(endTime));
		}
		
		qmQuota.setPenaltyStartTime(startTime);
		qmQuota.setPenaltyMonitorTime(endTime);
	}	
	
	/**
	 * Charges the usage reported by the SCE to QM state. For each state bucket present in the
	 * notification, usage since the last recorded SCE value is taken from the bucket's last slice;
	 * when the bucket's remaining total falls to zero or below, a breach time is set and either a
	 * depletion message is logged or the subscriber moves to the penalty profile. Returns the
	 * change type of the last penalty switch, or no change.
	 */
	private int consumeQMQuota(String subscriberID, QuotaState qmQuota, SCAS_BB_Quota sceQuota, QuotaProfile quotaProfile, long currentTimeMillis, boolean isSubscriberLogging, boolean isDomainChanged) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
	
		if(isDebugEnabled) {
			String[] messages = {"consumeQMQuota() start: Subscriber ", subscriberID, ", QuotaState = ", qmQuota.toFormattedString(quotaProfile), ", quotaProfile = ", quotaProfile.getName(), ", sceQuota = ", ArrayUtilities.stringArrayToString(sceQuota.getAsStrings(), ",") };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		int changeProfileType = NO_CHANGE_IN_PROFILE;
		// Compared with the state as loaded; updateSceRemainingQuota, which rebinds the IP, runs
		// only after consumption.
		boolean isSceIpChanged = (qmQuota.getSceIP() != sceIP);
		// Bucket ids arrive as strings and are converted once for the lookups below.
		int[] bucketIds = ArrayUtilities.stringArrayToIntArray(sceQuota.getIDs());			
		int numOfBuckets = qmQuota.getNumOfQmBuckets();
		long usedQuota;
		
		//Decrement the actual sce remaining quota	
		boolean isReportQuotaDepletedToUserLog = false;
		
		for(int bucketId = 1 ; bucketId <= numOfBuckets ; bucketId++) {					
			
			int index = ArrayUtilities.findInArray(bucketId, bucketIds);
			
			// buckets missing from the sce notification are skipped
			if(index == -1) {
				continue;
			}				
			
			long sceRemainingQuotaBucket = qmQuota.getSceBucketRemainingQuota(bucketId);			
			long sceRemainingQuotaReported = sceQuota.getValues()[index];
			
			// Usage is the drop between the recorded SCE value and the newly reported one; see
			// calculateUsedQuota for the negative cases.
			usedQuota = calculateUsedQuota(sceRemainingQuotaBucket, sceRemainingQuotaReported, isSceIpChanged, subscriberID, bucketId,isDomainChanged);
			
			// the used quota is decremented from the last (current) slice
			int relevantSliceId = qmQuota.getNumOfQmBucketSlices(bucketId); 	
			decreaseUsedQuota(usedQuota, qmQuota, bucketId, relevantSliceId, subscriberID);		
						
			// Breach is judged on calculateRemainingQmQuota for the whole bucket, not on the slice
			// value just decremented.
			long sigmaOfRemainingQuota = qmQuota.calculateRemainingQmQuota(bucketId);
			
			if(sigmaOfRemainingQuota <= 0) {
				if(isDebugEnabled) {
					String[] messages = {"identify quota breach: Subscriber ", subscriberID, ", bucketId = ", "" + bucketId, ", sigmaOfRemainingQuota = ", "" + sigmaOfRemainingQuota};
					logcat.debug(ArrayUtilities.appendToString(messages));
				}				
														
				qmQuota.setBreachTime(bucketId, currentTimeMillis);
				// With multiple SCEs, a breach is not acted on while another SCE still holds
				// quota: the record read under DEFAULT_SCE_IP has its
				// getSceListWithRemainingQuotas entry for this SCE replaced by the reported value
				// when present, and any positive entry returns from the method at once, skipping
				// remaining buckets and the penalty steps. Errors in this check are logged at info
				// and breach handling continues.
				if(config.isMultipleSceSupport() ) {
					try{
						QuotaState quota = subscriberDb.getSubscriberQuota(subscriberID,DEFAULT_SCE_IP);
						if(quota != null){
							Map sceListWithRemainingQuotas = quota.getSceListWithRemainingQuotas();						
							if(sceListWithRemainingQuotas.containsKey(sceIP)){
								sceListWithRemainingQuotas.remove(sceIP);
								sceListWithRemainingQuotas.put(sceIP, sceRemainingQuotaReported);
							}							
							// another SCE still has quota left - no breach handling
							for( int i=0; i < sceListWithRemainingQuotas.size(); i++){
								Iterator iter = sceListWithRemainingQuotas.values().iterator();
								while(iter.hasNext()){
									long value = (Long)iter.next();	

									if(value > 0){							
										return changeProfileType;
									}													
								}								
							}
						}
					}
					catch(Exception e){
						logcat.info(e);
					}
				}
							
				String penaltyProfileName = quotaProfile.getPenaltyProfile();				
				
				// No penalty profile, the name NONE in any case, or a penalty profile equal to the
				// current one ends the chain: the subscriber stays and the depletion is only
				// logged.
				if(penaltyProfileName == null || penaltyProfileName.equalsIgnoreCase("NONE") || penaltyProfileName.equals(quotaProfile.getName())) {
					if((config.isLogBreaches() || config.isLogAll() || isSubscriberLogging || isDebugEnabled) &&
					   (isReportQuotaDepletedToUserLog == false)) {
						// The depletion message is logged at most once per call, for the first
						// breached bucket.
						isReportQuotaDepletedToUserLog = true;
						reportQuotaDepletedToUserLog(subscriberID, qmQuota ,bucketId);								
					
						if(isDebugEnabled) {
							String[] messages = {"identify quota breach on penalty leaf profile: Subscriber ", subscriberID, ", profile name = ", quotaProfile.getName(), ", penalty profile name = ", penaltyProfileName};
							logcat.debug(ArrayUtilities.appendToString(messages));
						}
					}						
				}
				else {					
					// A penalty profile name that is not configured raises an exception, which
					// leaves handleQuotaIndication without saving.
					QuotaProfile penaltyQuotaProfile = config.getQuotaProfileByName(penaltyProfileName);
					
					if(penaltyQuotaProfile == null) {
						throw new IllegalStateException("Could not find profile associate with the name " + penaltyProfileName + " - might happen due to the configuration change");
					}
					
					if(config.isLogAll() || config.isLogPenalty() || config.isLogBreaches() || isDebugEnabled) {
						reportMovingToPenaltyToUserLog(subscriberID, penaltyQuotaProfile, bucketId);
					}
					
					// Switches to the penalty profile; the returned type makes
					// handleQuotaIndication provision from the penalty profile.
					changeProfileType = handlePenalty(subscriberID, qmQuota, quotaProfile, penaltyQuotaProfile, bucketId, currentTimeMillis);
				}
			}
		}
		
		if(isDebugEnabled) {
			String[] messages = {"consumeQMQuota() end: Subscriber ", subscriberID, ", QuotaState = ", qmQuota.toFormattedString(quotaProfile), ", changeProfileType = ", PROFILE_TYPES_STR[changeProfileType] };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}

		return changeProfileType;
	}
	
	/**
	 * Turns the recorded and reported SCE remaining values into the usage to charge: recorded
	 * minus reported, set to 0 in the cases below.
	 */
	private long calculateUsedQuota(long sceRemainingQuotaBucket, long sceRemainingQuotaReported, boolean isSceIpChanged, String subscriberID, int bucketId, boolean isDomainChanged) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		// Example: recorded 800 and reported 300 give 500 used.
		long usedQuota = sceRemainingQuotaBucket - sceRemainingQuotaReported;
		
		if(isDebugEnabled) {
			String[] messages = {"calculateUsedQuota(): subscriberID = ", subscriberID, ", bucket id = ", "" + bucketId, ", sceRemainingQuotaBucket = ", "" + sceRemainingQuotaBucket, ", sceRemainingQuotaReported = ", "" + sceRemainingQuotaReported, ", usedQuota = ", "" + usedQuota, ", isSceIpChanged = ", "" + isSceIpChanged};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		// A negative report right after a switch to this SCE: without multiple-SCE support it is
		// charged as 0; with it, it is charged as 0 only when the domain also changed, otherwise
		// the raw difference is kept.
		if( sceRemainingQuotaReported < 0 && isSceIpChanged ) {
			
			if(config.isLogFailures() || config.isLogAll() || isDebugEnabled ) {
				reportNegativeQuotaOnSceSwitchToUserLog(subscriberID, bucketId, sceRemainingQuotaBucket, sceRemainingQuotaReported);
			}
			
			if( !config.isMultipleSceSupport() ){
				usedQuota = 0;
			}
			else if(isDomainChanged){
				if(config.isLogFailures() || config.isLogAll() || isDebugEnabled) {
					logcat.info("Notification recieved from a sce that belongs to a different domain,quota will be replenished");
				}
				usedQuota = 0;
			}
		}
		else if(usedQuota < 0) {			
			// The SCE reports more than was recorded, for example recorded 100 and reported 400
			// give -300; this is logged and charged as 0.
			if(config.isLogFailures() || config.isLogAll() || isDebugEnabled) {
				reportUnexpectedQuotaToUserLog(subscriberID, bucketId, sceRemainingQuotaBucket, sceRemainingQuotaReported);															
			}
			
			usedQuota = 0;
		}
		
		return usedQuota;					
	}
	
	/**
	 * Subtracts the usage from one slice of one bucket, logging the slice value before and after
	 * when debug is on.
	 */
	private void decreaseUsedQuota(long usedQuota, QuotaState qmQuota, int bucketId, int sliceId, String subscriberID) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		
		if(isDebugEnabled) {
			String[] messages = {"decreaseUsedQuota() start: subscriberID = ", subscriberID, ", bucket id = ", "" + bucketId, ", slice Id = ", "" + sliceId, ", usedQuota = ", "" + usedQuota, ", remaining quota before = ", "" + qmQuota.getQmRemainingQuotaBucket(bucketId, sliceId) };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		qmQuota.decrementQmRemainingQuotaBucketValue(bucketId, sliceId, usedQuota);					
		
		if(isDebugEnabled) {
			String[] messages = {"decreaseUsedQuota() end: subscriberID = ", subscriberID, ", remaining quota after = ", "" + qmQuota.getQmRemainingQuotaBucket(bucketId, sliceId) };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
	}
	
	/**
	 * Decides per bucket what to send to the SCE, builds one SCAS_BB_QuotaOperation from the
	 * chosen SET and ADD entries, updates the recorded SCE values to match, and sends it. Nothing
	 * is sent when no bucket needs a change.
	 */
	private void provideQuotaToSce(String subscriberID, QuotaState qmQuota, SCAS_BB_Quota sceQuota, QuotaProfile quotaProfile, int notificationType, boolean isSubscriberLogging) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		
		if(isDebugEnabled) {
			String[] messages = {"provideQuotaToSce() starts: subscriber = ", subscriberID, ", quota state = " ,  qmQuota.toFormattedString(quotaProfile) };
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
		
		int[] bucketIds = ArrayUtilities.stringArrayToIntArray(sceQuota.getIDs());
		long balanceQuota;
		long[] sceRemainingQuotaValues = sceQuota.getValues();
		ArrayList idsToSend = new ArrayList();
		ArrayList valuesToSend = new ArrayList();
		ArrayList operationsToSend = new ArrayList();

		int numOfBuckets = qmQuota.getNumOfQmBuckets();
		int prevNumOfIdsToSend = 0;
		for(int bucketId = 1 ; bucketId <= numOfBuckets ; bucketId++) {
			int index = ArrayUtilities.findInArray(bucketId, bucketIds);
			
			if(index != -1){
				// Checks run in this order for each bucket: SCE holds more than QM has left (SET
				// down to the available amount), SCE holds more than a dosage (nothing), quota
				// status while the SCE still has quota (nothing), QM has quota (top up), otherwise
				// nothing.
				long availableQuotaInQm = qmQuota.calculateRemainingQmQuota(bucketId);
				
				if(isDebugEnabled) {
					String[] messages = {"provideQuotaToSce(): subscriberID = ", subscriberID, ", bucket id = ", "" + bucketId, ", sce index = ", "" + index, ", sceRemainingQuotaValues = ", "" + sceRemainingQuotaValues[index], ", availableQuotaInQm = ", "" + availableQuotaInQm, ", quota dosage = ", "" + quotaProfile.getDosageSize(bucketId)};
					logcat.debug(ArrayUtilities.appendToString(messages));
				}
					
				// SCE holds more than the QM has available - set the SCE bucket to the available quota
				if(sceRemainingQuotaValues[index] > availableQuotaInQm) {					
					// When QM's available amount is negative nothing is sent and the SCE keeps its
					// value.
					if(availableQuotaInQm >= 0) {
						if(isDebugEnabled) {
							logcat.debug("Quota bucket was decreased - set new quota in SCE: " + availableQuotaInQm);
						}
						
						idsToSend.add(String.valueOf(bucketId));
						valuesToSend.add(new Long(availableQuotaInQm));
						operationsToSend.add(new Short(SCAS_BB_QuotaOperation.SET));
					}						
				}				
				else if(sceRemainingQuotaValues[index] > quotaProfile.getDosageSize(bucketId)) {
					if(isDebugEnabled) {
						logcat.debug("Quota bucket was not changed. Subscriber has more quota than dosage");
					}
				}
				else if(notificationType == NOTIFICATION_TYPE_QUOTA_STATUS && sceRemainingQuotaValues[index] > 0) {
					if(isDebugEnabled) {
						logcat.debug("Quota bucket was not changed. Notification type is quota status and subscriber still has quota");
					}
				}
				else if(availableQuotaInQm > 0) {
					if( !config.isMultipleSceSupport() ){
						// Example: 10000 available, dosage 2000 and 500 reported by the SCE give a
						// target of 2000 and a difference of 1500; at or below MAX_DOSAGE_SIZE an
						// ADD of 2000 is sent, above it a SET to 2000.
						long minOfAvailableAndDosage = Math.min(availableQuotaInQm, quotaProfile.getDosageSize(bucketId));
						long updateValue = minOfAvailableAndDosage - sceRemainingQuotaValues[index];
	
						if(updateValue > QuotaManagerConfiguration.MAX_DOSAGE_SIZE) {
							if(config.isLogAll() || isSubscriberLogging || isDebugEnabled) {
								reportQuotaOverdraftToUSerLog(subscriberID, bucketId, updateValue);
							}
														
							if(isDebugEnabled) {
								logcat.debug("Value is bigger than dosage - provide (set operation) min(available, dosage) " + minOfAvailableAndDosage);
							}
							
							idsToSend.add(String.valueOf(bucketId));
							valuesToSend.add(new Long(minOfAvailableAndDosage));
							operationsToSend.add(new Short(SCAS_BB_QuotaOperation.SET));
						}
						else {
							minOfAvailableAndDosage = Math.min(availableQuotaInQm, quotaProfile.getDosageSize(bucketId));
							
							if(isDebugEnabled) {
								logcat.debug("Provide (add operation) " + availableQuotaInQm + " to SCE");
							}
							
							idsToSend.add(String.valueOf(bucketId));
							valuesToSend.add(new Long(minOfAvailableAndDosage));
							operationsToSend.add(new Short(SCAS_BB_QuotaOperation.ADD));
						}						
					}else{
						try{
							long minOfAvailableAndDosage=0;
							// Multiple SCEs: provisioning depends on the subscriber record read
							// under DEFAULT_SCE_IP. Consumption-based allocation sends a SET of
							// min(available, dosage); otherwise the record's getSceRemainingQuota
							// balance is subtracted from the available amount first. Without such
							// a record an ADD of min(available, dosage) is sent.
							QuotaState quota = subscriberDb.getSubscriberQuota(subscriberID,DEFAULT_SCE_IP);
							if(quota != null){
								Map sceListPerBucket = quota.getSceListPerBucket();							
								if(config.quotaAllocationBasedOn().equalsIgnoreCase("consumption")){
									if(availableQuotaInQm > 0){
										minOfAvailableAndDosage = Math.min(availableQuotaInQm, quotaProfile.getDosageSize(bucketId));
										idsToSend.add(String.valueOf(bucketId));
										valuesToSend.add(new Long(minOfAvailableAndDosage));
										operationsToSend.add(new Short(SCAS_BB_QuotaOperation.SET));								
									}
									else if(isDebugEnabled) {
										logcat.debug("Has no quota to provide");
									}					
								}
								else{						
									balanceQuota = quota.getSceRemainingQuota();
									// Example: 3000 available with a balance of 1200 and a dosage
									// of 1000 give 1800 and a SET of 1000; 1200 available with a
									// balance of 1200 sends nothing.
									long quotaAvailable = availableQuotaInQm - balanceQuota;
									if( quotaAvailable > 0 ){
										minOfAvailableAndDosage = Math.min(quotaAvailable, quotaProfile.getDosageSize(bucketId));
										idsToSend.add(String.valueOf(bucketId));
										valuesToSend.add(new Long(minOfAvailableAndDosage));
										operationsToSend.add(new Short(SCAS_BB_QuotaOperation.SET));								
									}
									else if(isDebugEnabled) {
										logcat.debug("Has no quota to provide");
									}
								}								
							}
							else{
								minOfAvailableAndDosage = Math.min(availableQuotaInQm, quotaProfile.getDosageSize(bucketId));					
								if(isDebugEnabled) {
									logcat.debug("Provide (add operation) " + availableQuotaInQm + " to SCE");
								}
								
								idsToSend.add(String.valueOf(bucketId));
								valuesToSend.add(new Long(minOfAvailableAndDosage));
								operationsToSend.add(new Short(SCAS_BB_QuotaOperation.ADD));
							}
						}
						catch(Exception ex){
							// Any error in this branch is logged at info and the bucket is left
							// out of the operation.
							logcat.info(ex);
						}
					}
				}
				else if(isDebugEnabled) {
					logcat.debug("Has no quota to provide");
				}
				
				// A bucket that just received an entry has its breach time cleared to -1.
				if(prevNumOfIdsToSend < idsToSend.size()) {
					qmQuota.setBreachTime(bucketId, -1);
				}
				
				prevNumOfIdsToSend = idsToSend.size();
			}
	 	}
		
		// Without entries no update is sent, and the provision time keeps its old value, so the
		// grace check still refers to the last actual provisioning.
		if(idsToSend.size() == 0) {
			return;
		}
		
		try {
			SCAS_BB_QuotaOperation quotaOperation = new SCAS_BB_QuotaOperation((String[])idsToSend.toArray(new String[idsToSend.size()]),
					                                                            ArrayUtilities.convertToBasicTypeArray((Long[])valuesToSend.toArray(new Long[valuesToSend.size()])),
					                                                            ArrayUtilities.convertToBasicTypeArray((Short[])operationsToSend.toArray(new Short[operationsToSend.size()])));
			
			if(config.isLogAll() || isSubscriberLogging || isDebugEnabled) {
				reportQuotaUpdateToUserLog(subscriberID, quotaOperation.getAsStrings(), FIELD_SEPARATOR);
			}
			
			int idsLength = quotaOperation.getIDs().length;
			
			// Recorded SCE values are updated before sending: ADD increments them, SET overwrites
			// them. A rejected ADD is subtracted again in handleOperationResult.
			for(int i = 0 ; i < idsLength ; i++){
				int bucketId = Integer.valueOf(quotaOperation.getIDs()[i]);
				if(quotaOperation.getOperations()[i] == SCAS_BB_QuotaOperation.ADD){
					// This is an ADD operation we should increment the sce bucket value
					qmQuota.incrementSceBucketValue(bucketId, quotaOperation.getValues()[i]);
				}
				else{
					qmQuota.setSceBucketRemainingQuota(bucketId, quotaOperation.getValues()[i]);
				}
			}
			// The notification's timestamp, in SCE seconds, becomes the provision time used by the
			// grace-period check.
			qmQuota.setLastQuotaProvisionTime(new long[]{sceQuota.getTimestamp()});			
			quotaUpdateCounter.increaseCount();
			// The outcome is delivered to this listener's handleOperationResult.
			api.quotaUpdate(subscriberID, quotaOperation, this);					
			
			if(isDebugEnabled) {
				String[] messages = {"provideQuotaToSce() ends: subscriber = ", subscriberID, ", quota state = ", qmQuota.toFormattedString(quotaProfile)};
				logcat.debug(ArrayUtilities.appendToString(messages));
			}
		}
		catch (Exception ex) {
			// Build or send errors are only logged.
			logcat.error(ex, ex);
		}		
	}

	/**
	 * Copies the SCE's reported remaining values into the state as the baseline for the next usage
	 * calculation, with special handling for logouts.
	 */
	private void updateSceRemainingQuota(String subscriberID, QuotaState qmQuota, SCAS_BB_Quota sceQuota, int notificationType, boolean changedSCE) {
		boolean isDebugEnabled = logcat.isDebugEnabled();
		boolean isLogoutNotif = notificationType == NOTIFICATION_TYPE_QUOTA_STATUS && sceQuota.getReason() == QUOTA_STATUS_ON_LOGOUT_REASON;
		
		// Logout from the SCE that serves the subscriber: the state is detached (IP 0), and the
		// reported buckets have their recorded values and provision times set to zero.
		if(isLogoutNotif && !changedSCE) {
			if(isDebugEnabled) {
				logcat.debug("updateSceRemainingQuota() starts: (logout notification), setting sce ip to 0 and reset all sce buckets to 0");
			}
			
			qmQuota.setSceIP(DEFAULT_SCE_IP); // the subscriber logged out of the SCE
			int[] bucketIds = ArrayUtilities.stringArrayToIntArray(sceQuota.getIDs());			
			int numOfBuckets = qmQuota.getRemainingSceQuota().length;
			
			// reset the recorded SCE buckets of the reported bucket ids
			for(int bucketId = 1 ; bucketId <= numOfBuckets ; bucketId++) {
				int index = ArrayUtilities.findInArray(bucketId, bucketIds);
				
				if(index != -1) {
					qmQuota.setSceBucketRemainingQuota(bucketId, 0);
					qmQuota.setLastQuotaProvisionTime(bucketId,0);
				}
			}
		}
		else if(changedSCE && isLogoutNotif){
			// A logout reported by an SCE that no longer serves the subscriber leaves the state as
			// it is.
			if(isDebugEnabled) {
				logcat.debug("updateSceRemainingQuota() starts: do nothing");
			}
		}
		else {
			// usual notification - lets report back the remaining quota of the SCE
			if(isDebugEnabled) {
				logcat.debug("updateSceRemainingQuota() starts: setting sce ip to " + sceIP + " and update sce buckets remaining quota");
			}
			
			// The state is bound to this SCE only when it changed; consumption for this indication
			// has already compared against the old binding.
			if(changedSCE){
				qmQuota.setSceIP(sceIP);
			}
			int[] bucketIds = ArrayUtilities.stringArrayToIntArray(sceQuota.getIDs());			
			int numOfBuckets = qmQuota.getRemainingSceQuota().length;
			
			for(int bucketId = 1 ; bucketId <= numOfBuckets ; bucketId++) {
				int index = ArrayUtilities.findInArray(bucketId, bucketIds);
				
				if(index != -1) {
					if(isDebugEnabled) {
						logcat.debug("Setting sce bucket id=" + bucketId + " to " + sceQuota.getValues()[index]);
					}
					
					// Only buckets present both in the state and in the notification are updated.
					qmQuota.setSceBucketRemainingQuota(bucketId, sceQuota.getValues()[index]);
				}
			}			
		}
		
		if(isDebugEnabled) {
			String[] messages = {"Before update and providing to sce quota: subscriebr = ", subscriberID, ", notificationType = ", NOTIFICATION_TYPE_NAMES[notificationType], ", changedSCE = ", "" + changedSCE, ", sceQuota = ", ArrayUtilities.stringArrayToString(sceQuota.getAsStrings(), ","), ", quota state = ", qmQuota.toFormattedString(null)};
			logcat.debug(ArrayUtilities.appendToString(messages));
		}
	}
	
	/**
	 * Numeric SCE IP as produced by IPUtilities.parseDottedIpToLong.
	 */
	public final long getSCEIP() {
		return this.sceIP;
	}
	
	public void quotaStateRestoreBulkIndication(Quota_BULK subs) {}
	
	public void quotaStatusBulkIndication(Quota_BULK subs) {}

	public void quotaBelowThresholdBulkIndication(Quota_BULK subs) {}
	
	public void quotaDepletedBulkIndication(Quota_BULK subs) {}
	
	private void reportQuotaUpdateFailureToUserLog(String subscriberID, String exceptionMessage) {
		UserLog.error(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaUpdateFailure", new String[] {subscriberID, exceptionMessage}));
	}
	
	private void reportMovingOutOfPenaltyToUserLog(String subscriberID, long postPenaltyThreshold, String postPenaltyQuotaProfileName, boolean isDueToAggregationPeriodEnd) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.movingOutOfPenalty", new String[] {subscriberID, Long.toString(postPenaltyThreshold), postPenaltyQuotaProfileName, Boolean.toString(isDueToAggregationPeriodEnd)}));		
	}
	
	private void reportQuotaOverdraftToUSerLog(String subscriberID, int bucketId, long updateValue) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaOverdraft", new String[] {subscriberID, String.valueOf(bucketId), String.valueOf(updateValue)}));		
	}

	private void reportQuotaUpdateToUserLog(String subscriberID, String[] operations, String separator) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaUpdate", new String[] {subscriberID , ArrayUtilities.stringArrayToString(operations, separator)}));									
	}	
	
	/**
	 * Long.MAX_VALUE marks a period that never ends (NONE), so that message omits the refill date.
	 */
	private void reportQuotaDepletedToUserLog(String subscriberID, QuotaState qmQuota, int bucketId) {
		if(qmQuota.getNextAggregationPeriodTime() == Long.MAX_VALUE){
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaDepleted", new String[] {subscriberID, Integer.toString(bucketId)}));
		}
		else{
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaDepletedTill", new String[] {subscriberID, Integer.toString(bucketId), new Date(qmQuota.getNextAggregationPeriodTime()).toString()}));
		}
	}
	

	private void reportMovingToPenaltyToUserLog(String subscriberID, QuotaProfile penaltyQuotaProfile, int bucketId) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.movingToPenalty", new String[] {Integer.toString(bucketId), subscriberID, penaltyQuotaProfile.getName(), penaltyQuotaProfile.getPenaltyPeriod() + ""}));
	}
	
	private void reportNegativeQuotaOnSceSwitchToUserLog(String subscriberID, int bucketId, long sceRemainingQuotaBucket, long sceRemainingQuotaReported) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.negativeQuotaOnSceSwitch", new String[] {subscriberID, Integer.toString(bucketId), Long.toString(sceRemainingQuotaBucket), Long.toString(sceRemainingQuotaReported)}));
	}

	private void reportUnexpectedQuotaToUserLog(String subscriberID, int bucketId, long sceRemainingQuotaBucket, long sceRemainingQuotaReported) {
		UserLog.warn(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.unexpectedQuota", new String[] {subscriberID, Integer.toString(bucketId), Long.toString(sceRemainingQuotaBucket), Long.toString(sceRemainingQuotaReported)}));
	}

	private void reportIdentifyBreachWhileMovingToPenaltyToUserLog(String subscriberID, QuotaProfile penaltyQuotaProfile, int bucketIdPenaltyIdenified, long newRmainingQuota) {		
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.identifyBreachWhileMovingToPenalty", new String[] {Integer.toString(bucketIdPenaltyIdenified), subscriberID, penaltyQuotaProfile.getName(),""+newRmainingQuota}));
	}
	
	/**
	 * Builds one info line from localized pieces; on any error the part built so far is logged as
	 * an error instead.
	 */
	private void reportQuotaIndicationToUserLog(String subscriberID, SCAS_BB_Quota sceQuota, int notificationType) {
		StringBuilder userLogMessage = new StringBuilder("");
		String separator = ", ";
		
		try {		
			userLogMessage.append(UserLogMessages.get("QuotaManager.gotQuotaNotification", new String[] {NOTIFICATION_TYPE_NAMES[notificationType], subscriberID}));
			
			if(notificationType != NOTIFICATION_TYPE_QUOTA_STATE_RESTORE) {
				userLogMessage.append(separator);						
				userLogMessage.append(UserLogMessages.get("QuotaManager.bucketIdsDump", new String[] {ArrayUtilities.stringArrayToString(sceQuota.getIDs(), ",")}));
				userLogMessage.append(separator);
				userLogMessage.append(UserLogMessages.get("QuotaManager.bucketValuesDump", new String[] {ArrayUtilities.stringArrayToString(ArrayUtilities.longArrayToStringArray(sceQuota.getValues()), ",")}));
			}
		
			// timestamp is in seconds
			userLogMessage.append(separator);						
			// The SCE timestamp is in seconds and is multiplied by 1000 for Date.
			userLogMessage.append(UserLogMessages.get("QuotaManager.paramsDump", new String[] {Integer.toString(sceQuota.getQuotaProfileId()), Integer.toString(sceQuota.getReason()), new Date(sceQuota.getTimestamp() * SECOND_TO_MSEC) + ""}));
			UserLog.info(UserLogMessages.getCategory(), userLogMessage.toString());
		}
		catch(Exception ex) {
			UserLog.error(UserLogMessages.getCategory(), userLogMessage + " " + ex.getMessage());
		}							
	}
		
	/**
	 * Both timestamps are SCE seconds, converted to milliseconds for Date.
	 */
	private void reportAdjacentNotificationToUserLog(String subscriberID, SCAS_BB_Quota sceQuota, QuotaState quotaState, int notificationType) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.adjacentNotification", new String[] {NOTIFICATION_TYPE_NAMES[notificationType], new Date(sceQuota.getTimestamp() * SECOND_TO_MSEC).toString(), subscriberID, new Date(quotaState.getLastQuotaProvisionTime() * SECOND_TO_MSEC).toString()}));		
	}
	
	/**
	 * Both IPs are logged as their numeric long values.
	 */
	private void reportChangedSCEToUserLog(String subscriberID, QuotaState quotaState) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.changedSCE", new String[] {subscriberID, Long.toString(quotaState.getSceIP()), Long.toString(sceIP)}));
	}
		
	private void reportQuotaProfileNotExistToUserLog(String subscriberID, SCAS_BB_Quota sceQuota, int notificationType) {
		UserLog.warn(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaProfileDoesNotExist", new String[] {Integer.toString(sceQuota.getQuotaProfileId()), NOTIFICATION_TYPE_NAMES[notificationType], subscriberID}));
	}
	
	private void reportQuotaProfileFromDbDoesNotExist(String subscriberID, int profileIdFromDb, int profileIdReportedBySCE) {
		UserLog.warn(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaProfileFromDbDoesNotExist", new String[] {Integer.toString(profileIdFromDb), Integer.toString(profileIdReportedBySCE), subscriberID }));
	}
	
	private void reportNewAggregationPeriodToUserLog(String subscriberID) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.newAggregationPeriod", new String[] {subscriberID}));
	}
	
	private void reportNewProfileDifferInNumberOfBucketsToUserLog(String subscriberID, SCAS_BB_Quota sceQuota, QuotaState qmQuota) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.newQuotaProfileDifferInNumOfBuckets", new String[] {subscriberID, Integer.toString(qmQuota.getQuotaProfileID()), Integer.toString(sceQuota.getQuotaProfileId())}));
	}
	
	private void reportNewProfileDifferInSlicePeriodToUserLog(String subscriberID, SCAS_BB_Quota sceQuota, QuotaState qmQuota) {
		UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.newQuotaProfileDifferInSlicePeriod", new String[] {subscriberID, Integer.toString(qmQuota.getQuotaProfileID()), Integer.toString(sceQuota.getQuotaProfileId()) }));
	}
	
	/**
	 * Chooses the switch message or the configuration-change message, matching the two flags
	 * computed in handleQuotaIndication.
	 */
	private void reportChangingInProfileToUserLog(String subscriberID, SCAS_BB_Quota sceQuota, QuotaState qmQuota, boolean profileQmVsSceChanged, boolean profileConfigQmVsSceChanged) {
		if(profileQmVsSceChanged) {
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaProfileChanged", new String[] {subscriberID, Integer.toString(qmQuota.getQuotaProfileID()), Integer.toString(sceQuota.getQuotaProfileId()) }));
		}
		else {
			UserLog.info(UserLogMessages.getCategory(), UserLogMessages.get("QuotaManager.quotaProfileConfigChanged", new String[] {Integer.toString(qmQuota.getQuotaProfileID()), subscriberID }));
		}		
	}	
}
