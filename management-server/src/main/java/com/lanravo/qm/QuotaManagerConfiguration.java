/*
 * Validates, applies and exposes the quota manager's settings: the Quota Manager section of the
 * main configuration, the QuotaProfile.* sections of p3qm.cfg and the SCE.* sections.
 * validateConfiguration checks the manager keys and, when start is on, each profile's packages,
 * buckets, dosages, aggregation and slice periods and penalty chain, collecting errors and
 * warnings in a ValidationResult. applyConfiguration copies the manager keys into fields, rebuilds
 * the profile and package maps from p3qm.cfg, and creates, destroys or connects per-SCE API
 * connections through the MBean. The two profile maps are swapped together under the object's
 * lock, which the synchronized readers share. The profile map can also be saved to and restored
 * from the data repository as a byte buffer.
 */
package com.lanravo.qm;

import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.CompleteConfFile;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.AgentDelegate;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.leg.LegUtils;
import com.lorsaza.management.smm.common.SmmConfig;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DataRepository;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Each instance works with one QuotaManagerMBean, which supplies the API connections and
 * operational state used when SCE sections are applied. applyConfiguration does not repeat the
 * profile checks, and its integer parsing throws on bad text. validateConfiguration must therefore
 * have accepted the same p3qm.cfg before it is applied.
 */
public class QuotaManagerConfiguration {

  /** Quota Manager Configuration File */

  public static final String QUOTA_MANAGER_CONFIGURATION_FILE_NAME = "p3qm.cfg";

  /** Line Separator which is used by all the instances in the JVM */
  public static final String LINE_SEPARATOR = System.getProperty("line.separator");

  /** Quota Manager Section */
  public static final String QUOTA_MANAGER_SECTION = "Quota Manager";

  /* Quota Manager Section - Keys */
  public static final String QUOTA_MANAGER_START = "start";
  /**
   * These keys, together with start, are read from the "Quota Manager" section of the
   * configuration passed to validate and apply, not from p3qm.cfg. Most are booleans; the grace
   * periods, queue size, queue threshold and lock timeout are integers.
   */
  public static final String QUOTA_MANAGER_DEBUG_MODE = "debug_mode";
  public static final String QUOTA_MANAGER_LOG_ALL = "log_all";
  public static final String QUOTA_MANAGER_LOG_FAILURES = "log_failures";
  public static final String QUOTA_MANAGER_LOG_BREACH = "log_breach_events";
  public static final String QUOTA_MANAGER_LOG_ADJACENT = "log_adjacent_events";
  public static final String QUOTA_MANAGER_LOG_PENALTY = "log_penalty_events";
  public static final String QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION = "grace_period_after_provision";
  public static final String QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY = "grace_period_for_penalty";
  public static final String QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH = "reset_quota_on_profile_switch";
  public static final String QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH = "reset_quota_on_penalty_profile_switch";
  public static final String QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END = "handle_out_of_penalty_on_aggregation_period_end";
  public static final String QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT = "multiple_sce_support";
  /**
   * This key starts with a capital letter, unlike the others, and the string is used exactly as
   * shown. Profile validation accepts only "consumption" or "provisioned" for it, compared without
   * regard to case.
   */
  public static final String QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON = "Quota_allocation_based_on";
  public static final String QUOTA_MANAGER_LOG_ALL_RDR = "log_all_rdr";
  public static final String QUOTA_RDR_SERVER_QUEUE_SIZE = "quota_rdr_server_queue_size";
  public static final String QUOTA_RDR_SERVER_QUEUE_THRESHOLD = "quota_rdr_server_queue_threshold";
  public static final String QUOTA_RDR_SERVER_SUBSCRIBER_LOCK = "quota_rdr_server_subscriber_lock";
  public static final String QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT = "quota_rdr_server_subscriber_lock_timeout";
  
  /* Quota Section */
  public static final String QUOTA_PROFILE_SECTION = "QuotaProfile.";

  /* Quota Section - Keys */
  public static final String QUOTA_PROFILE_PACKAGES = "packages";
  /**
   * bucket_sizes and dosage_sizes are parallel lists in a profile section. Validation requires the
   * same number of entries in both, at most MAX_NUMBER_OF_BUCKETS of them, buckets within
   * MIN_BUCKET_SIZE..MAX_BUCKET_SIZE and dosages within MIN_DOSAGE_SIZE..MAX_DOSAGE_SIZE.
   */
  public static final String QUOTA_PROFILE_BUCKET_SIZES = "bucket_sizes";
  public static final String QUOTA_PROFILE_DOSAGE_SIZES = "dosage_sizes";
  /**
   * aggregation_period is either one of QuotaProfile.AGGREGATION_PERIODS_TYPES by name or
   * "<number> minutes", e.g. "30 minutes"; the numeric form is recognised by its trailing "
   * minutes". Validation warns when day_of_month, day_of_week or time_of_day is set away from its
   * default while the chosen period type ignores it.
   */
  public static final String QUOTA_PROFILE_AGGR_PERIOD = "aggregation_period";
  public static final String QUOTA_PROFILE_DAY_OF_MONTH = "day_of_month";
  public static final String QUOTA_PROFILE_DAY_OF_WEEK = "day_of_week";
  public static final String QUOTA_PROFILE_TIME = "time_of_day";
  /**
   * gap is checked as an integer from 0 to MAX_PERCENT (100), with "0" used when it is absent.
   */
  public static final String QUOTA_PROFILE_GAP = "gap";
  /**
   * slice_period is given in minutes; "-1" or empty means one slice covering the whole aggregation
   * period. Any other value must divide the aggregation period in minutes evenly into
   * MIN_NUMBER_OF_SLICE..MAX_NUMBER_OF_SLICE slices.
   */
  public static final String QUOTA_PROFILE_SLICE_PERIOD = "slice_period";

  /* Quota Penalty Fields */
  public static final String QUOTA_PROFILE_PENALTY_PROFILE = "penalty_profile";
  /**
   * penalty_period is an integer, or "NONE" or absent, which validation treats as 0. It must be a
   * whole multiple of the profile's slice period.
   */
  public static final String QUOTA_PROFILE_PENALTY_PERIOD = "penalty_period";
  public static final String QUOTA_PROFILE_POST_PENALTY_PREFIX = "post_penalty.";

  // ////////////////////////////////////////////////
  // default values

  /* Quota Manager Section - Keys - Default Values */
  public static final boolean QUOTA_MANAGER_START_DEFAULT = false;
  public static final boolean QUOTA_MANAGER_LOG_ALL_DEFAULT = false;
  public static final boolean QUOTA_MANAGER_LOG_FAILURES_DEFAULT = true;
  public static final boolean QUOTA_MANAGER_LOG_BREACHES_DEFAULT = false;
  public static final boolean QUOTA_MANAGER_LOG_ADJACENT_DEFAULT = false;
  public static final boolean QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH_DEFAULT = true;
  public static final boolean QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH_DEFAULT = false;
  public static final boolean QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END_DEFAULT = false;
  public static final boolean QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT_DEFAULT = false;
  /**
   * applyConfiguration falls back to these defaults when a key is absent. The instance fields
   * start with the same values, so the getters return them until the first apply.
   */
  public static final int QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION_DEFAULT = 10;
  public static final String QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON_DEFAULT = "consumption";
  public static final int QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY_DEFAULT = 45;
  public static final boolean QUOTA_MANAGER_LOG_ALL_RDR_DEFAULT = false;
  /**
   * The threshold default below is a percentage of this size: 90 percent of 100000 is 90000.
   */
  public static final int QUOTA_RDR_SERVER_QUEUE_SIZE_DEFAULT = 100000;
  /** percent of the queue size */
  public static final int QUOTA_RDR_SERVER_QUEUE_THRESHOLD_DEFAULT = 90;
  public static final boolean QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_DEFAULT = false;
  /** seconds */
  public static final int QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT_DEFAULT = 10;

  /* Quota Section - Keys - Default Values */
  public static final String QUOTA_PROFILE_AGGR_PERIOD_DEFAULT = QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_DAILY;
  /**
   * With these defaults, validation warns when the period type ignores a setting that differs from
   * them: a day_of_month other than 1, a day_of_week other than the first DAYS_OF_WEEK entry, or a
   * time other than "00:00".
   */
  public static final int QUOTA_PROFILE_DAY_OF_MONTH_DEFAULT = 1;
  public static final String QUOTA_PROFILE_DAY_OF_WEEK_DEFAULT = QuotaProfile.DAYS_OF_WEEK[0];
  public static final String QUOTA_PROFILE_TIME_DEFAULT = "00:00";
  public static final int QUOTA_PROFILE_GAP_DEFAULT = 0;
  /**
   * -1 means the slice equals the whole aggregation period.
   * QUOTA_PROFILE_NUMBER_OF_SLICES_DEFAULT, one slice, goes with it, and apply also uses one slice
   * when the aggregation period has no length in minutes (monthly and none).
   */
  public static final int QUOTA_PROFILE_SLICE_PERIOD_DEFAULT = -1;
  public static final int QUOTA_PROFILE_NUMBER_OF_SLICES_DEFAULT = 1;
  
  /* Slice Special Values */
  public static final int INVALID_SLICE_PERIOD = -2;
  public static final int INVALID_AGGREGATION_PERIOD = -2;
  
  
  /**
   * Allowed range for aggregation minutes divided by slice minutes. Example: "1440 minutes" with a
   * 30-minute slice gives 48 slices and is rejected.
   */
  public static final int MIN_NUMBER_OF_SLICE = 1;
  public static final int MAX_NUMBER_OF_SLICE = 24;

  /* Bucket Constraints */
  public static final int MIN_BUCKET_SIZE = 0;
  public static final int MAX_BUCKET_SIZE = Integer.MAX_VALUE;
  /**
   * At most 16 buckets per profile; the count is checked before the bucket values themselves.
   */
  public static final int MAX_NUMBER_OF_BUCKETS = 16;

  /* Dosage Constraints */
  public static final int MIN_DOSAGE_SIZE = 0;
  /**
   * 1024 * 1024 = 1048576, the largest accepted dosage.
   */
  public static final int MAX_DOSAGE_SIZE = 1024 * 1024;

  /** Section Name Prefix for SCE */
  public static final String SCE_SECTION_PREFIX = "SCE.";

  /* SCE Key Names */
  public static final String SCE_IP_LABEL = "ip";

  /** Reference to the MBean */
  private QuotaManagerMBean qmMbean = null;

  /**
   * Fetched from DBFactory on the first call to getDataRepository and reused by the subscriber
   * queries and by the profile database read and write.
   */
  private DataRepository subscriberDb = null;

  /** Map of all the Quota Profile names to their specific configuration */
  private HashMap quotaProfiles = new HashMap();

  /** Map of Package IDs to Quota Profile names */
  private HashMap packageToQuota = new HashMap();

  /**
   * Start state from the last applyConfiguration that got past loading p3qm.cfg. Apply compares it
   * with the new start value to decide whether existing SCE APIs must be torn down because the
   * manager was switched off.
   */
  private boolean isStarted = false;
  private boolean isLogAll = false;
  private boolean isLogFailures = true;
  private boolean isLogBreaches = false;
  private boolean isLogAdjacent = false;
  private boolean isResetNeededOnProfileSwitch = true;
  private boolean isResetNeededOnPenaltyProfileSwitch = false;
  private boolean isHandleOutOfPenaltyNeededOnAggregationPeriodEnd = false;
  private boolean isMultipleSceSupport = false;
  private String quotaAllocationBasedOn = "consumption";

  private int gracePeriodAfterProvision = QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION_DEFAULT;
  private int gracePeriodForPenalty = QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY_DEFAULT;
  private boolean isLogAllRdr = QUOTA_MANAGER_LOG_ALL_RDR_DEFAULT;
  private int quotaRdrServerQueueSize = QUOTA_RDR_SERVER_QUEUE_SIZE_DEFAULT;
  private int quotaRdrServerQueueThreshold = QUOTA_RDR_SERVER_QUEUE_THRESHOLD_DEFAULT;
  private boolean quotaRdrServerSubscriberLock = QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_DEFAULT;
  private int quotaRdrServerSubscriberLockTimeout = QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT_DEFAULT;

  private String confDir = null;

  /** Map of all the Service Control Engines - HashMap<String,Vector(String ip)> */
  private HashMap sceMap = new HashMap();

  /**
   * Key under which writeConfigurationToDb stores the serialized profile map and
   * readConfigurationFromDb loads it.
   */
  private static final String PROFILE_CONFIGURATION_DATABASE_KEY = "quota-profiles";

  /** Logging Device */
  private static Logger logcat = Logger.getLogger(QuotaManagerConfiguration.class);
  
  /**
   * Upper bound for day_of_month (checked as 1..31); MAX_PERCENT bounds gap (0..100).
   */
  private final static int MAX_DAYS_OF_MONTH = 31;
  private final static int MAX_PERCENT = 100;

  /**
   * Defaults for debug_mode and log_penalty used by applyConfiguration. Debug mode also lifts the
   * minimum-minute checks on aggregation and slice periods, both during validation and in apply.
   */
  private static final boolean QUOTA_MANAGER_DEBUG_MODE_DEFAULT = false;
  private static final boolean QUOTA_MANAGER_LOG_PENALTY_DEFAULT = false;
  // helper members for state objects
  boolean isDebugMode = false;
  boolean isLogPenalty = false;

  //Profile Types
  private static final short NON_EXISTING_PROFILE = 0;
  /**
   * Penalty chain positions returned by getProfileType. START has only penalty_profile, LAST only
   * post_penalty properties, MIDDLE has both and NON_PENALTY neither; NON_EXISTING stands for a
   * missing section.
   */
  private static final short NON_PENALTY_PROFILE = NON_EXISTING_PROFILE + 1;
  private static final short PENALTY_PROFILE_START = NON_PENALTY_PROFILE + 1;
  private static final short PENALTY_PROFILE_MIDDLE = PENALTY_PROFILE_START + 1;
  private static final short PENALTY_PROFILE_LAST = PENALTY_PROFILE_MIDDLE + 1;
    
  /**
   * The MBean is kept for applyConfiguration, which takes the API connections and operational
   * state from it. Nothing else is set here, so the profile and SCE maps stay empty until apply or
   * readConfigurationFromDb fills them.
   */
  public QuotaManagerConfiguration(QuotaManagerMBean qm) {
    qmMbean = qm;
  }

  /**
   * Fetched from DBFactory on the first call and cached in subscriberDb for every later call.
   */
  private DataRepository getDataRepository() {
    if (subscriberDb == null) {
      subscriberDb = DBFactory.getDataRepository();
    }
    return (subscriberDb);
  }

  /**
   * Filter used by applyConfiguration: it keeps sections whose names start with "SCE." and every
   * property in them. The text after the prefix becomes the SCE name, so "SCE.east" is named
   * "east".
   */
  static class SCESectionFilter implements CompleteConfFile.Filter {
    public String toString() {
      return super.toString();
    }

    public boolean acceptSection(CompleteConfFile.Section s) {
      String section = s.getName();
      // must be at least as long as the prefix
      if (section.length() < SCE_SECTION_PREFIX.length()) {
        return false;
      }

      if (section.startsWith(SCE_SECTION_PREFIX) == true) {
        // the section begins with SCE prefix
        return true;
      }
      return false;
    }

    public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
      return true;
    }
  }

  /**
   * Keeps the "QuotaProfile.*" sections of p3qm.cfg with all their properties; a section
   * "QuotaProfile.Gold" yields profile name "Gold". Both validation and apply use it to find the
   * profiles.
   */
  static class QuotaProfileSectionFilter implements CompleteConfFile.Filter {
    public String toString() {
      return super.toString();
    }

    public boolean acceptSection(CompleteConfFile.Section s) {
      String section = s.getName();
      // must be at least as long as the prefix
      if (section.length() < QUOTA_PROFILE_SECTION.length()) {
        return false;
      }

      if (section.startsWith(QUOTA_PROFILE_SECTION) == true) {
        // the section begins with quota prefix
        return true;
      }
      return false;
    }

    public boolean acceptProperty(CompleteConfFile.Section s, CompleteConfFile.Property p) {
      return true;
    }
  }

  /**
   * Performs validation on the Quota Manager section
   */
  private boolean validateQuotaManagerSection(CompleteConfiguration cfg, ValidationResult res) {

    // A configuration without this section passes, and none of the manager keys is checked.
    CompleteConfFile.Section quotaManagerSection = cfg.getSection1(QUOTA_MANAGER_SECTION);
    if (quotaManagerSection == null) {
      return true;
    }

    // names, values and types are parallel arrays: entry i of each describes the same key. A key
    // added or removed must change all three at the same position, or a value is checked against
    // the wrong type. Values are read raw with getProperty and may be absent.
    String names[] = new String[] { QUOTA_MANAGER_START, QUOTA_MANAGER_LOG_ALL, QUOTA_MANAGER_LOG_FAILURES, QUOTA_MANAGER_LOG_BREACH, QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION, QUOTA_MANAGER_LOG_ADJACENT,
        QUOTA_MANAGER_DEBUG_MODE,QUOTA_MANAGER_LOG_PENALTY,QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH,QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH,QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END,
        QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT,QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON,
        QUOTA_MANAGER_LOG_ALL_RDR,QUOTA_RDR_SERVER_QUEUE_SIZE,QUOTA_RDR_SERVER_QUEUE_THRESHOLD,QUOTA_RDR_SERVER_SUBSCRIBER_LOCK,QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT};
    String values[] = new String[] { cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START), cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL),
        cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_FAILURES), cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_BREACH),
        cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION), cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ADJACENT),
        cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_DEBUG_MODE),cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_PENALTY),
        cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH),cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH),
        cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END),
        cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT),
        cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON),
        cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL_RDR),cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_QUEUE_SIZE),
        cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_QUEUE_THRESHOLD),cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK),
        cfg.getProperty(QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT)
        };
    // value types as understood by ConfigurationUtil.validate
    int[] types = new int[] { ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_BOOLEAN,
        ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_INTEGER, ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_BOOLEAN,
        ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_BOOLEAN,
        ConfigurationUtil.TYPE_BOOLEAN, 4,
        ConfigurationUtil.TYPE_BOOLEAN, ConfigurationUtil.TYPE_INTEGER, ConfigurationUtil.TYPE_INTEGER, ConfigurationUtil.TYPE_BOOLEAN,
        ConfigurationUtil.TYPE_INTEGER};

    // Returns one message per failing key, and an empty array when every key passes. Any messages
    // are added to res and stop further validation.
    String[] result = ConfigurationUtil.validate(QUOTA_MANAGER_SECTION, names, values, types);

    if (result.length != 0) {
      res.addErrors(result);
      return false;
    }

    return true;
  }

  /**
   * Performs validation on each individual Quota Profile configuration
   */
  private boolean validateQuotaProfileSection(CompleteConfiguration cfg, ValidationResult res, boolean debugMode) {
    // start and the allocation mode come from cfg, while the profiles come from p3qm.cfg, loaded
    // below. An allocation mode other than consumption or provisioned records an error, but
    // checking continues.
    boolean isStartedCfg = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START, QUOTA_MANAGER_START_DEFAULT);
    String allocationBasedOn = cfg.getStringParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON_DEFAULT);
    if(allocationBasedOn != null && !allocationBasedOn.equalsIgnoreCase("consumption") && !allocationBasedOn.equalsIgnoreCase("provisioned"))
      res.addError("Quota_allocation_based_on can have only the values consumption/provisioned");
    CompleteConfFile qmCfg = null;
    try {
      // loadConfigFile may throw IllegalArgumentException, whose message becomes the error. A null
      // result or parse errors in the file also fail validation before any profile is examined.
      qmCfg = LegUtils.loadConfigFile(QUOTA_MANAGER_CONFIGURATION_FILE_NAME, true);
    }
    catch (IllegalArgumentException ex) {
      res.addError(ex.getMessage());
      return false;
    }
    if (qmCfg == null) {
      res.addError("Failed loading p3qm.cfg");
      return false;
    }
    if (qmCfg.getErrors() != null && qmCfg.getErrors().length > 0) {
      res.addErrors(qmCfg.getErrors());
      return false;
    }
    // Maps each package ID to the profile that claimed it, across all sections seen so far. If
    // Gold lists 1,2 and Silver lists 2, Silver's section fails with a message naming Gold.
    HashMap packageIdsMap = new HashMap();
    CompleteConfFile.Section[] quotaProfileSections = qmCfg.getSections(new QuotaProfileSectionFilter());
    // A started manager with no profile sections is an error.
    if ((quotaProfileSections == null || quotaProfileSections.length == 0) && isStartedCfg) {
      res.addError("no quota profiles are configured");
      return false;
    }

    for (int i = 0; i < quotaProfileSections.length; i++) {
      String quotaProfileSectionName = quotaProfileSections[i].getName();
      // Profile name is the section name after "QuotaProfile.".
      String quotaProfileName = quotaProfileSectionName.substring(QUOTA_PROFILE_SECTION.length());
      // check package ids
      Vector packages = qmCfg.getPropertyList(quotaProfileSectionName, QUOTA_PROFILE_PACKAGES);
      // packages must be a non-empty list of non-negative integers. Each entry is parsed with new
      // Integer only after that check, so the parse cannot fail.
      if (!validateIntVector((CompleteConfiguration) qmCfg, quotaProfileSectionName, QUOTA_PROFILE_PACKAGES, packages, 0, Integer.MAX_VALUE, cfg, res)) {
        return false;
      }
      else { // if passed validation check if the key does not exist in any
             // other
             // profile
        int packagesSize = packages.size();
        for (int j = 0; j < packagesSize; j++) {
          Integer packageId = new Integer((String) packages.get(j));
          if (packageIdsMap.containsKey(packageId)) {
            String msg = quotaProfileSectionName + ": packages configuration contains package ID " + packageId + " which is already defined for " + packageIdsMap.get(packageId);
            res.addError(msg);
            return false;
          }
          else {
            packageIdsMap.put(packageId, quotaProfileName);
          }
        }
      }
      // check buckets
      Vector bucketSizes = qmCfg.getPropertyList(quotaProfileSectionName, QUOTA_PROFILE_BUCKET_SIZES);
      // The count is checked first, so a list longer than 16 is reported as too long rather than
      // by a value error.
      if (bucketSizes.size() > MAX_NUMBER_OF_BUCKETS) {
        String msg = quotaProfileSectionName + ": " + QUOTA_PROFILE_BUCKET_SIZES + " configuration contains " + bucketSizes.size() + " buckets. " + "Max number of buckets is " + MAX_NUMBER_OF_BUCKETS;
        res.addError(msg);
        logcat.debug(msg);
        return false;
      }
      if (!validateIntVector((CompleteConfiguration) qmCfg, quotaProfileSectionName, QUOTA_PROFILE_BUCKET_SIZES, bucketSizes, MIN_BUCKET_SIZE, MAX_BUCKET_SIZE, cfg, res)) {
        return false;
      }

      // check dosages
      Vector dosageSizes = qmCfg.getPropertyList(quotaProfileSectionName, QUOTA_PROFILE_DOSAGE_SIZES);
      if (!validateIntVector((CompleteConfiguration) qmCfg, quotaProfileSectionName, QUOTA_PROFILE_DOSAGE_SIZES, dosageSizes, MIN_DOSAGE_SIZE, MAX_DOSAGE_SIZE, cfg, res)) {
        return false;
      }

      // check same size of bucket and dosage
      if (bucketSizes.size() != dosageSizes.size()) {
        // Each bucket needs its dosage: 3 bucket sizes with 2 dosage sizes fails.
        String msg = QUOTA_PROFILE_BUCKET_SIZES + " and " + QUOTA_PROFILE_DOSAGE_SIZES + " must be the same size";
        res.addError(msg);
        logcat.debug(msg);
        return false;
      }

      // ////////////////////////////////////////////////////
      // check aggregation type
      String aggregationPeriodValue = qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_AGGR_PERIOD);
      // Checks the raw aggregation_period text; the slice check further down needs the period in
      // minutes.
      if (! validateAggregationPeriod(quotaProfileSectionName, aggregationPeriodValue, res, debugMode)){
        return false;
      }

      // day_of_month, day_of_week, time_of_day and gap are each checked through
      // ConfigurationUtil.validate, which returns ConfigurationUtil.SUCCESS or an error message.
      // The first failure ends validation of all profiles.
      String result = ConfigurationUtil.validate(quotaProfileSectionName, QUOTA_PROFILE_DAY_OF_MONTH, qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_DAY_OF_MONTH), 1, MAX_DAYS_OF_MONTH);
      if (!result.equals(ConfigurationUtil.SUCCESS)) {
        res.addError(result);
        logcat.error(result);
        return false;
      }

      result = ConfigurationUtil.validate(quotaProfileSectionName, QUOTA_PROFILE_DAY_OF_WEEK, qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_DAY_OF_WEEK), QuotaProfile.DAYS_OF_WEEK, false);
      if (!result.equals(ConfigurationUtil.SUCCESS)) {
        res.addError(result);
        logcat.error(result);
        return false;
      }

      result = ConfigurationUtil.validate(quotaProfileSectionName, QUOTA_PROFILE_TIME, qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_TIME), ConfigurationUtil.TYPE_TIME, false);

      if (!result.equals(ConfigurationUtil.SUCCESS)) {
        res.addError(result);
        logcat.error(result);
        return false;
      }

      result = ConfigurationUtil.validate(quotaProfileSectionName, QUOTA_PROFILE_GAP, qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_GAP, "0"), 0, MAX_PERCENT);
      if (!result.equals(ConfigurationUtil.SUCCESS)) {
        res.addError(result);
        logcat.error(result);
        return false;
      }
      // it is only in a warning mode
      String aggrPeriod = qmCfg.getStringParam(quotaProfileSectionName, QUOTA_PROFILE_AGGR_PERIOD, QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);
      // day of month
      int dayOfMonth = qmCfg.getIntParam(quotaProfileSectionName, QUOTA_PROFILE_DAY_OF_MONTH, QUOTA_PROFILE_DAY_OF_MONTH_DEFAULT);
      // These produce warnings only: day_of_month = 15 with a weekly period adds a warning, and
      // the profile still passes. day_of_week is compared with its default ignoring case, and
      // time_of_day is flagged only when the period type is none.
      if (dayOfMonth != QUOTA_PROFILE_DAY_OF_MONTH_DEFAULT && !aggrPeriod.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_MONTHLY)) {
        String msg = noEffectConfigurationMsg(quotaProfileName, QUOTA_PROFILE_DAY_OF_MONTH, dayOfMonth + "", aggrPeriod);
        res.addWarning(msg);
        logcat.warn(msg);
      }
      // day of week
      String dayOfWeek = qmCfg.getStringParam(quotaProfileSectionName, QUOTA_PROFILE_DAY_OF_WEEK, QUOTA_PROFILE_DAY_OF_WEEK_DEFAULT);
      if (!dayOfWeek.equalsIgnoreCase(QUOTA_PROFILE_DAY_OF_WEEK_DEFAULT) && !aggrPeriod.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_WEEKLY)) {
        String msg = noEffectConfigurationMsg(quotaProfileName, QUOTA_PROFILE_DAY_OF_WEEK, dayOfWeek, aggrPeriod);
        res.addWarning(msg);
        logcat.warn(msg);
      }
      // time of day
      String timeOfDay = qmCfg.getStringParam(quotaProfileSectionName, QUOTA_PROFILE_TIME, QUOTA_PROFILE_TIME_DEFAULT);
      if (!timeOfDay.equalsIgnoreCase(QUOTA_PROFILE_TIME_DEFAULT) && aggrPeriod.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_NONE)) {
        String msg = noEffectConfigurationMsg(quotaProfileName, QUOTA_PROFILE_TIME, timeOfDay, aggrPeriod);
        res.addWarning(msg);
        logcat.warn(msg);
      }
      
      
      // An absent slice_period is read as "-1". The returned period is discarded here; only
      // INVALID_SLICE_PERIOD matters.
      String slicePeriod = qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_SLICE_PERIOD, "-1");
      if(validateAndGetSlicePeriod(quotaProfileSectionName, slicePeriod, aggrPeriod, res, debugMode) ==  INVALID_SLICE_PERIOD){
        return false;
      }
      
      //////// Validate In Penalty Configuration///////////
      short sectionType = getProfileType(quotaProfileSections[i]);
      // Penalty checks run only for sections that take part in a chain. Packages and buckets have
      // already passed by this point, which validatePenaltyParameters relies on when it parses
      // bucket sizes again.
      if(sectionType == PENALTY_PROFILE_START ||
         sectionType == PENALTY_PROFILE_MIDDLE ||
         sectionType == PENALTY_PROFILE_LAST){
           
        if( !validatePenaltyParameters(quotaProfileSections[i], cfg, qmCfg, res, debugMode)){
          return false;
        }
      }
    } // for (int i = 0; i < quotaProfileSections.length; i++) {
    return true;
  }

  /**
   * Validates the aggregation Period String. It is either "&lt;number&gt; minutes" or one of the
   * aggregation period types of QuotaProfile.
   * 
   * @param aggPeriodStr -
   *                Value of the Aggregation Period String
   * @return true if the Aggregation Period is Valid, false otherwise
   */
  private boolean validateAggregationPeriod(String quotaProfileSectionName, String aggPeriodStr, ValidationResult res, boolean debugMode) {
	  // Text ending in " minutes" goes through the numeric parser. Anything else, including null,
	  // must be one of the named types.
	  if(aggPeriodStr!=null && aggPeriodStr.endsWith(" minutes")){
		  long value = validateAndGetMinutesAggregationPeriodType(quotaProfileSectionName, aggPeriodStr, res, debugMode);
		  if(value == INVALID_AGGREGATION_PERIOD)
			  return false;
	  }else{
		  String result = ConfigurationUtil.validate(quotaProfileSectionName, QUOTA_PROFILE_AGGR_PERIOD, aggPeriodStr, QuotaProfile.AGGREGATION_PERIODS_TYPES, false);
		  // the minutes type needs its number ("N minutes"): alone it would give a period of 0
		  if (aggPeriodStr != null && aggPeriodStr.trim().equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_MINUTES)) {
			  result = "aggregation_period in " + quotaProfileSectionName + " must be given as '<number> minutes'";
		  }
		  if (!result.equals(ConfigurationUtil.SUCCESS)) {
			  res.addError(result);
			  logcat.error(result);
			  return false;
		  }
	  }
	  return true;
  }

  /**
   * Returns the number before " minutes" ("45 minutes" gives 45) when it is at least
   * QuotaProfile.MIN_MINUTES_AGGREGATION_PERIOD or debug mode is on; otherwise it returns
   * INVALID_AGGREGATION_PERIOD. With res null, as applyConfiguration passes it, failures add no
   * error.
   */
  private int validateAndGetMinutesAggregationPeriodType(String quotaProfileSectionName,
      String aggPeriodStr,ValidationResult res, boolean debugMode) {
    int value = INVALID_AGGREGATION_PERIOD;
    try{
      // indexOf takes the first " minutes", and parseInt rejects an empty or non-numeric prefix. "
      // minutes" alone and "ten minutes" both raise NumberFormatException and give the "valid
      // integer" error.
      int pos = aggPeriodStr.indexOf(" minutes");
      String valueString = aggPeriodStr.substring(0, pos);
      value = Integer.parseInt(valueString);
      if (debugMode || value >= QuotaProfile.MIN_MINUTES_AGGREGATION_PERIOD) {
        return value;
      }
      if (res != null) {
        String msg = "aggregation_period in " + quotaProfileSectionName + " must be equal or greater than " + QuotaProfile.MIN_MINUTES_AGGREGATION_PERIOD;
        res.addError(msg);
        logcat.debug(msg);
      }
    } catch (NumberFormatException ex) {
      if (res != null) {
        String msg = "aggregation_period in " + quotaProfileSectionName + " must be a valid integer";
        res.addError(msg);
        logcat.debug(msg);
      }
    }
    return INVALID_AGGREGATION_PERIOD;
  }
  
  /**
   * Converts an aggregation period to minutes. "<n> minutes" goes through the parser; the hourly,
   * daily and weekly names map to QuotaProfile's minute constants, compared ignoring case. Any
   * other text, including monthly and none, returns INVALID_AGGREGATION_PERIOD without adding an
   * error.
   */
  private int validateAndGetAggregationPeriodInMinutes(String quotaProfileSectionName, String aggPeriodStr,ValidationResult res, boolean debugMode) {
    int aggPeriodValueInMinues = INVALID_AGGREGATION_PERIOD;
    if(aggPeriodStr.endsWith(" minutes")){
      //checks both validity and value
      aggPeriodValueInMinues = validateAndGetMinutesAggregationPeriodType(quotaProfileSectionName, aggPeriodStr, res, debugMode);
    }
    else if(aggPeriodStr.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_HOURLY)){
      aggPeriodValueInMinues = QuotaProfile.MINUTE_PER_HOUR;
    }
    else if(aggPeriodStr.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_DAILY)){
      aggPeriodValueInMinues = QuotaProfile.MINUTE_PER_DAY;
    }
    else if(aggPeriodStr.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIOD_TYPE_STR_WEEKLY)){
      aggPeriodValueInMinues = QuotaProfile.MINUTE_PER_WEEK;
    }
    return aggPeriodValueInMinues;
  }

  /**
   * Returns the effective slice period in minutes, -1 when the aggregation period has no minute
   * length and no slice is set, or INVALID_SLICE_PERIOD after adding an error. Example with "120
   * minutes", both values above the minimums: slice 30 gives 4 slices and returns 30; an empty
   * slice or -1 returns 120; slice 50 leaves remainder 20 and fails.
   */
  private int validateAndGetSlicePeriod(String quotaProfileSectionName, String strSlicePeriod, String aggrPeriodStr, ValidationResult res, boolean debugMode) {
    
    //1.Get and Validate the Aggregation Period  
    //2. Get the Slice Period if values is as follows:
    //  a. -1 or empty - Valid - Slice Period will be equal to aggr period
    //  b. Valid Integer of at least 10 minutes - Invalid otherwise
    //3. Aggregation period devided by Slice period must be a whole number
    //   and this number must be between MIN_NUMBER_OF_SLICE and MAX_NUMBER_OF_SLICE.
    //   otherwise not valid
    //   In case of monthly or none(infinity)
    //   slice period is not valid!!!
    int aggPeriodValueInMinues = validateAndGetAggregationPeriodInMinutes(quotaProfileSectionName, aggrPeriodStr, res, debugMode);

    // An unset slice returns early, before any parsing, so "-1" and empty never reach the division
    // below.
    if(strSlicePeriod == null || strSlicePeriod.length() == 0 ||  strSlicePeriod.equalsIgnoreCase("-1")){
      if(aggPeriodValueInMinues == INVALID_AGGREGATION_PERIOD){
        return QUOTA_PROFILE_SLICE_PERIOD_DEFAULT;
      }
      return aggPeriodValueInMinues;
    }
    int slicePeriod = validateAndGetSlicePeriod(quotaProfileSectionName, strSlicePeriod, res, debugMode);
    if(slicePeriod == INVALID_SLICE_PERIOD){
      return INVALID_SLICE_PERIOD;
    }
    // A zero can pass the parser in debug mode (or when the configured minimum allows it). It
    // would make the modulo below divide by zero, so it is rejected here.
    if(slicePeriod == 0){
      String msg = "slice_period in " + quotaProfileSectionName + " is not valid."+LINE_SEPARATOR+
                   QUOTA_PROFILE_SLICE_PERIOD+ " must be equal or greater than " + QuotaProfile.MIN_MINUTES_SLICE_PERIOD;
      res.addError(msg);
      logcat.debug(msg);
      return INVALID_SLICE_PERIOD;
    }
    // Monthly or none, or a minutes value that failed to parse, combined with an explicit slice is
    // rejected.
    if(aggPeriodValueInMinues == INVALID_AGGREGATION_PERIOD && (slicePeriod != QUOTA_PROFILE_SLICE_PERIOD_DEFAULT)){
      String msg = "slice_period in " + quotaProfileSectionName + " is not valid."+LINE_SEPARATOR
                  +"In case of monthly or none(infinity) aggregation period types "+QUOTA_PROFILE_SLICE_PERIOD+
                  " should not be set or left empty.";
      res.addError(msg);
      logcat.debug(msg);
      return INVALID_SLICE_PERIOD;
    }
    
    
    // The remainder is checked before the count. With "1440 minutes" and slice 30 the division is
    // exact but gives 48 slices, above MAX_NUMBER_OF_SLICE, so the profile fails at the next
    // check.
    if((aggPeriodValueInMinues%slicePeriod) > 0){
     String msg = "slice_period in " + quotaProfileSectionName + " is not valid."+LINE_SEPARATOR+"Aggregation period devided by Slice period that represent number of slices "+
     "per aggregation period must be a whole number";
     res.addError(msg);
     logcat.debug(msg);
     return INVALID_SLICE_PERIOD;
    }
  
    int numberOfSlices = aggPeriodValueInMinues/slicePeriod;
    if(numberOfSlices < MIN_NUMBER_OF_SLICE || numberOfSlices > MAX_NUMBER_OF_SLICE){
      String msg = "slice_period in " + quotaProfileSectionName + " is not valid."+LINE_SEPARATOR+
                   "Number of slices which is calculated by aggregation period devided by slice period "+
                   " is " + numberOfSlices + 
                   ". This number must be equal or greater than "+MIN_NUMBER_OF_SLICE+
                   " and equal or smaller than " +MAX_NUMBER_OF_SLICE;
      res.addError(msg);
      logcat.debug(msg);
      return INVALID_SLICE_PERIOD;
    }
    return slicePeriod;
  }
  
  /**
   * Parses slice_period on its own. -1 is accepted; other values must reach
   * QuotaProfile.MIN_MINUTES_SLICE_PERIOD unless debug mode is on. Non-numeric text returns
   * INVALID_SLICE_PERIOD, and with res null, as applyConfiguration passes it, no error is
   * recorded.
   */
  private int validateAndGetSlicePeriod(String quotaProfileSectionName, String strSlicePeriod, ValidationResult res, boolean debugMode) {
    try {
      int slicePeriod = Integer.parseInt(strSlicePeriod);
      if (debugMode || slicePeriod == QUOTA_PROFILE_SLICE_PERIOD_DEFAULT || slicePeriod >= QuotaProfile.MIN_MINUTES_SLICE_PERIOD) {
        return slicePeriod;
      }
      if (res != null) {
        String msg = "slice_period in " + quotaProfileSectionName + " must be equal or greater than " + QuotaProfile.MIN_MINUTES_SLICE_PERIOD;
        res.addError(msg);
        logcat.debug(msg);
      }
    } catch (NumberFormatException ex) {
      if (res != null) {
        String msg = "slice_period in " + quotaProfileSectionName + " must be a valid integer";
        res.addError(msg);
        logcat.debug(msg);
      }
    }
    return INVALID_SLICE_PERIOD;
  }

  /**
   * Checks a profile that is part of a penalty chain and stops at the first failure. Requirements:
   * one package and one bucket; a penalty_profile target that exists and is not a chain start; an
   * integer penalty_period; a non-monthly, non-none aggregation with a usable slice period; a
   * penalty_period the slice divides; and equal slice periods across the target and every
   * post_penalty profile.
   */
  private boolean validatePenaltyParameters(CompleteConfFile.Section quotaProfileSection, CompleteConfiguration cfg, CompleteConfFile qmCfg, ValidationResult res, boolean debugMode) {
    String quotaProfileSectionName = quotaProfileSection.getName();

    logcat.debug(quotaProfileSectionName + " is a penalty profile");
    
    String result = null;
    
    //Validate - a single packge and a single bucket.
    Vector packages = qmCfg.getPropertyList(quotaProfileSectionName, QUOTA_PROFILE_PACKAGES);
    // More than one package or bucket fails. Both lists were already checked as non-empty earlier
    // in validateQuotaProfileSection.
    if(packages.size() > 1){
      result = quotaProfileSectionName + " is a penalty profile, therefore it must have a single 'packages' value";
      res.addError(result);
      logcat.error(result);
        return false;
    }
   
    Vector penaltyProfileBucketSizes = qmCfg.getPropertyList(quotaProfileSectionName, QUOTA_PROFILE_BUCKET_SIZES);
    if (penaltyProfileBucketSizes.size() > 1) {
      result = quotaProfileSectionName + " is a penalty profile, therefore it must have a single bucket";
      res.addError(result);
      logcat.error(result);
      return false;
    }
    //Validate connection from non-penalty profile(penalty_profile) to penalty profile
    CompleteConfFile.Property penaltyProfile = quotaProfileSection.getProperty(QUOTA_PROFILE_PENALTY_PROFILE);
    // An absent penalty_profile skips these checks. "none" is accepted only for a profile that
    // getProfileType classifies as LAST.
    if(penaltyProfile != null){
      String penaltyProfileVal = penaltyProfile.getValue();
      if(penaltyProfileVal.equalsIgnoreCase("none")){
        short profileType = getProfileType(quotaProfileSection);
        if(profileType !=  PENALTY_PROFILE_LAST){
          result = quotaProfileSectionName + ": Property '"+QUOTA_PROFILE_PENALTY_PROFILE+"'; none value is valid only for the last penalty profile in chain.";      
          res.addError(result);
          logcat.error(result);
          return false;
        }
      }
      else{
        // The target section must exist and must not be a START profile, one with only
        // penalty_profile. MIDDLE, LAST and NON_PENALTY targets pass this check.
        String fullPenaltyProfileName = QUOTA_PROFILE_SECTION+penaltyProfileVal;
        short penaltyProfileType = getProfileType(qmCfg.getSection1(fullPenaltyProfileName));
        if(penaltyProfileType == NON_EXISTING_PROFILE){
          result = quotaProfileSectionName + ": Property '"+QUOTA_PROFILE_PENALTY_PROFILE+"'; " + penaltyProfileVal + " profile does not exist in configuration file";
          res.addError(result);
          logcat.error(result);
          return false;
        }
        if(penaltyProfileType == PENALTY_PROFILE_START){
          result = quotaProfileSectionName + ": Property '"+QUOTA_PROFILE_PENALTY_PROFILE+"'; "+penaltyProfile.getName()+" does not have post penalty property, therefore is can not be a penalty profile";
          res.addError(result);
          logcat.error(result);
          return false;
        }
      }
    }
    
    //Validate penalty period.
    String penaltyPeriod = qmCfg.getStringParam(quotaProfileSectionName, QUOTA_PROFILE_PENALTY_PERIOD, null);
    // An absent penalty_period, or "NONE" in any case, stays 0, and 0 passes the divisibility
    // check below for any slice period.
    long penaltyPeriodAsInt = 0;
    try {
      if(penaltyPeriod != null && !penaltyPeriod.equalsIgnoreCase("NONE")) {
        penaltyPeriodAsInt = Long.parseLong(penaltyPeriod);
      }
    }
    catch (NumberFormatException e) {
      result = quotaProfileSectionName + ": Property " + QUOTA_PROFILE_PENALTY_PERIOD  +'=' + penaltyPeriod + " must be an integer value";
      res.addError(result);
      logcat.error(result);
      return false;
    }
    
    //Validate aggregation period - some aggregation period types can not be configured for penalty profile.
    String aggregationPeriodValue = qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_AGGR_PERIOD);
    // The monthly and none aggregation types are not allowed for penalty profiles.
    if( aggregationPeriodValue != null &&
       (aggregationPeriodValue.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIODS_TYPES[QuotaProfile.AGGREGATION_PERIOD_TYPE_MONTHLY]) ||
       aggregationPeriodValue.equalsIgnoreCase(QuotaProfile.AGGREGATION_PERIODS_TYPES[QuotaProfile.AGGREGATION_PERIOD_TYPE_NONE]))){
      result = quotaProfileSectionName + ": Property " + QUOTA_PROFILE_AGGR_PERIOD  +" can not have "+QuotaProfile.AGGREGATION_PERIODS_TYPES[QuotaProfile.AGGREGATION_PERIOD_TYPE_MONTHLY]+", or "+
                QuotaProfile.AGGREGATION_PERIODS_TYPES[QuotaProfile.AGGREGATION_PERIOD_TYPE_NONE]+" aggragation values";
      res.addError(result);
      logcat.error(result);
      return false;
    }
    
    String aggrPeriod = qmCfg.getStringParam(quotaProfileSectionName, QUOTA_PROFILE_AGGR_PERIOD, QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);

    // Penalty profiles need a period with a length in minutes: hourly, daily, weekly and "<n>
    // minutes" pass. An invalid result fails the profile; only the minutes parser adds its own
    // error message.
    long aggragationPeriodInMinutes = validateAndGetAggregationPeriodInMinutes(quotaProfileSectionName, aggrPeriod, res, debugMode);
    if(aggragationPeriodInMinutes == INVALID_AGGREGATION_PERIOD){
      return false;
    }
    
    String strSlicePeriod = qmCfg.getProperty(quotaProfileSectionName, QUOTA_PROFILE_SLICE_PERIOD, "-1");
    long slicePeriod = validateAndGetSlicePeriod(quotaProfileSectionName, strSlicePeriod, aggrPeriod, res, debugMode);
    // With a valid aggregation an unset slice has already become the aggregation minutes, so both
    // values here mean failure.
    if(slicePeriod == INVALID_SLICE_PERIOD || slicePeriod == QUOTA_PROFILE_SLICE_PERIOD_DEFAULT){
      return false;
    }
    // Example: slice 60 with penalty_period 180 passes; penalty_period 90 leaves 30 and fails.
    if((penaltyPeriodAsInt % slicePeriod) > 0){
      result = quotaProfileSectionName + ": Property " + QUOTA_PROFILE_PENALTY_PERIOD  +" value must be expressed as a product of the slice period";      
      res.addError(result);
      logcat.error(result);
      return false;
    }
  
    //Validate Penalty Profile Slice Period - Penalty Profile slice period must be equal to slice period
    // (that of the penalty_profile target; a profile without one, or with none, has only itself to match)
    String penaltySectionName = (penaltyProfile == null || penaltyProfile.getValue().equalsIgnoreCase("none")) ?
        quotaProfileSectionName : QUOTA_PROFILE_SECTION + penaltyProfile.getValue();
    // Computes the target's slice from its own aggregation_period and slice_period; it must equal
    // this profile's slice period.
    long penaltySlicePeriod = validateAndGetSlicePeriodFromPenaltyProfile(qmCfg, quotaProfileSectionName, penaltySectionName, res, debugMode);
    if(penaltySlicePeriod == INVALID_SLICE_PERIOD){
      return false;
    }else{
      if(!validatePenaltySlicePeriod(quotaProfileSectionName, slicePeriod, penaltySectionName, penaltySlicePeriod, res)){
        return false;
      }
    }
    //Validate post penalties
    CompleteConfFile.Property[] matchProperties = quotaProfileSection.getProperties(SMCompleteConf.getPropertiesFilter(QUOTA_PROFILE_POST_PENALTY_PREFIX));
    // threshold and bucketSize hold the entry currently examined. postPenaltyPackages maps each
    // target profile name to the property naming it, which catches two post_penalty entries
    // pointing at the same profile.
    String threshold = null;
    String bucketSize = null;
    HashMap postPenaltyPackages = new HashMap();
    for (int j = 0; j < matchProperties.length; j++) {
      String tmpFullPenaltyProfileName = QUOTA_PROFILE_SECTION + matchProperties[j].getValue();

      // The threshold is the property name after "post_penalty.": "post_penalty.500" gives 500,
      // and "post_penalty.x" fails to parse.
      threshold = matchProperties[j].getName().substring(QUOTA_PROFILE_POST_PENALTY_PREFIX.length());
      // validate the threshold parameter
      long thresholdValue;
      try {
        thresholdValue = Long.parseLong(threshold);
      }
      catch (NumberFormatException e) {
        result = quotaProfileSectionName + ": Property '" + matchProperties[j].getName() + "' threshold part must be an integer value";
        res.addError(result);
        logcat.error(result);
        return false;
      }

      //Check that no two post penalty properties point to the same profile
      Object otherProperty = postPenaltyPackages.get(matchProperties[j].getValue());
      if(otherProperty != null){
        result = quotaProfileSectionName + ": Both '"+matchProperties[j].getName()+"' and '"+otherProperty.toString()+"' properties has the same " + matchProperties[j].getValue()+ " profile value";      
        res.addError(result);
        logcat.error(result);
        return false;
      }else{
        postPenaltyPackages.put(matchProperties[j].getValue(),matchProperties[j].getName());
      }
      
        // Every bucket must be at least the threshold: with buckets [1000], threshold 500 passes
        // and 1500 fails, naming bucket[1]. Long.parseLong does not throw here because the buckets
        // were validated as integers before this method runs.
        Vector bucketSizes = qmCfg.getPropertyList(quotaProfileSectionName, QUOTA_PROFILE_BUCKET_SIZES);
        int bucketSizesSize = bucketSizes.size();
        for(int k=0; k<bucketSizesSize; k++) {
          bucketSize = bucketSizes.get(k).toString(); 
          if(thresholdValue > Long.parseLong(bucketSize)) {
            result = quotaProfileSectionName + ": Property " + matchProperties[j].getName() + " threshold value is bigger than bucket[" + (k+1) + "]=" + bucketSize;  
            res.addError(result);
            logcat.error(result);
            return false;
          }
        }

      // validate that post penalty profiles exists and are penalty profiles
      short postPenaltyProfileType = getProfileType(qmCfg.getSection1(tmpFullPenaltyProfileName)); 
      // A post-penalty target must be part of a chain (START, MIDDLE or LAST); a missing section
      // or one without penalty keys fails.
      if (postPenaltyProfileType == NON_EXISTING_PROFILE) {
        result = quotaProfileSectionName + ": Property '" + matchProperties[j].getName() + "'; " + matchProperties[j].getValue() + " profile does not exist in configuration file";
        res.addError(result);
        logcat.error(result);
        return false;
      }else if (postPenaltyProfileType == NON_PENALTY_PROFILE) {
        result = quotaProfileSectionName + ": Property " + matchProperties[j].getName() + " is related to non penalty profile "+matchProperties[j].getValue();
        res.addError(result);
        logcat.error(result);
        return false;
      }

        //Validate post penalty profiles slice config
        long tmpPenaltySlicePeriod = validateAndGetSlicePeriodFromPenaltyProfile(qmCfg, quotaProfileSectionName, tmpFullPenaltyProfileName, res, debugMode);
        if(tmpPenaltySlicePeriod==INVALID_SLICE_PERIOD){
          return false;
        }else{
          if(!validatePenaltySlicePeriod(quotaProfileSectionName, slicePeriod, tmpFullPenaltyProfileName, tmpPenaltySlicePeriod, res)){
            return false;
          }
        }
    }
    return true;
  }
  
  //Penalty profile slice period validation.
  private boolean validatePenaltySlicePeriod(String quotaProfileSectionName, 
                                                long slicePeriod, 
                                                String postPenaltyProfileName, 
                                                long tmpPenaltySlicePeriod,
                                                ValidationResult res){
    // Plain equality of two slice periods in minutes; the message names both profiles and both
    // values.
    if(tmpPenaltySlicePeriod != slicePeriod){
      String result = quotaProfileSectionName + ": Property " + QUOTA_PROFILE_SLICE_PERIOD + " must be equal to " + 
                        "all associate penalty profile slice period."+LINE_SEPARATOR+
                        QUOTA_PROFILE_SLICE_PERIOD + " in " + quotaProfileSectionName + " profile equal to " + slicePeriod + 
                        " while " + QUOTA_PROFILE_SLICE_PERIOD +  " in " + postPenaltyProfileName + " penalty profile equal to " + 
                        tmpPenaltySlicePeriod;
      
      res.addError(result);
      logcat.error(result);
      return false;
    }
   
    return true;
  }
  
  /**
   * Reads the target section as Properties, using "-1" for a missing slice and the default
   * aggregation type for a missing period, then applies the usual slice rules. A missing section,
   * an invalid slice, or -1 (a period with no minute length) each return INVALID_SLICE_PERIOD.
   * Slice errors carry the target section's name.
   */
  private long validateAndGetSlicePeriodFromPenaltyProfile(CompleteConfFile qmCfg, 
                                              String profileSectionName, 
                                              String penaltyProfileSectionName,
                                              ValidationResult res,
                                              boolean debugMode){
    Properties penaltyProperty = qmCfg.getSection(penaltyProfileSectionName);
    if (penaltyProperty == null) {
      String msg = profileSectionName + ": Property '" + QUOTA_PROFILE_PENALTY_PROFILE + "'; " + penaltyProfileSectionName + " profile does not exist in configuration file";
      res.addError(msg);
      logcat.error(msg);
      return INVALID_SLICE_PERIOD;
    }
    
    String penaltyStrSlicePeriod = penaltyProperty.getProperty(QUOTA_PROFILE_SLICE_PERIOD, "-1");
    String penaltyStrAggPeriod = penaltyProperty.getProperty(QUOTA_PROFILE_AGGR_PERIOD, QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);
    long penaltySlicePeriod = validateAndGetSlicePeriod(penaltyProfileSectionName, penaltyStrSlicePeriod, penaltyStrAggPeriod, res, debugMode);
    
    if(penaltySlicePeriod == INVALID_SLICE_PERIOD ||
       penaltySlicePeriod == QUOTA_PROFILE_SLICE_PERIOD_DEFAULT){
      return INVALID_SLICE_PERIOD;
    }
    
    return penaltySlicePeriod;                                          
  }
  
  /**
   * Classifies a section by two facts: whether penalty_profile is set to something other than
   * "none", and whether any "post_penalty." property exists. penalty_profile=P2 plus
   * post_penalty.500=P3 gives MIDDLE; penalty_profile=none plus post_penalty.500=P3 gives LAST; a
   * null section gives NON_EXISTING.
   */
  private short getProfileType(CompleteConfFile.Section profileSection){
    if(profileSection == null){
      return NON_EXISTING_PROFILE;
    }
    boolean isPenaltyProfileExists = false;
    CompleteConfFile.Property prop = profileSection.getProperty(QUOTA_PROFILE_PENALTY_PROFILE);
    if(prop != null && !prop.getValue().equalsIgnoreCase("none")){
      isPenaltyProfileExists = true;
    }
    
    boolean isPostPenaltyExists = false;
    CompleteConfFile.Property[] props = profileSection.getProperties(SMCompleteConf.getPropertiesFilter(QUOTA_PROFILE_POST_PENALTY_PREFIX));
    if(props != null && props.length > 0){
      isPostPenaltyExists = true;
    }
    
    if(isPenaltyProfileExists && isPostPenaltyExists){
      return PENALTY_PROFILE_MIDDLE;
    }
    else if(isPostPenaltyExists){
      return PENALTY_PROFILE_LAST;
    }
    else if(isPenaltyProfileExists){
      return PENALTY_PROFILE_START;
    }
    return NON_PENALTY_PROFILE;
  }
  
  /**
   * Builds the warning text for a setting that the chosen aggregation period ignores.
   */
  private String noEffectConfigurationMsg(String section, String property, String value, String aggrPeriod) {
    return section + ": the configuration of " + property + " to " + value + " has no effect since the aggregation period is configured to " + aggrPeriod;
  }

  /**
   * Validates a list of configuration strings representing integers to be in a specified range
   * 
   * @param cfg
   *                the complete configuration
   * @param sectionName
   *                configuration file section name
   * @param propertyName
   *                configuration file section - key name
   * @param vec
   *                Vector Object containing the values
   * @param minValue
   *                minimum value of the range
   * @param maxValue
   *                maximum value of the range
   * @param errorCfg
   *                separate configuration object for error message appending
   * @param res
   *                common ValidationResult Object
   * @return <code>true</code> Validation Successful, <code>false</code> Validation Failed
   * 
   */
  private boolean validateIntVector(CompleteConfiguration cfg, String sectionName, String propertyName, Vector vec, int minValue, int maxValue, CompleteConfiguration errorCfg, ValidationResult res) {
    // Stops at the first problem: a null or empty list, a non-integer entry, or a value outside
    // minValue..maxValue. Each adds one error and sets the result to FAILURE. With the dosage
    // limits 0..1048576, "100,2000000" fails on its second entry.
    int val;
    String msg;
    String msgPrefix = sectionName + ": property '" + propertyName + "' ";
    if (vec == null || vec.size() == 0) {
      msg = msgPrefix + "does not exist or empty";
      res.addError(msg);
      res.setResult(ValidationResult.FAILURE);
      return false;
    }
    int vecSize = vec.size();
    for (int i = 0; i < vecSize; i++) {
      try {
        val = Integer.parseInt((String) vec.get(i));
        if (val < minValue || val > maxValue) {
          msg = msgPrefix + "must be in range (" + minValue + '-' + maxValue + ')';
          res.addError(msg);
          res.setResult(ValidationResult.FAILURE);
          return false;
        }
      }
      catch (NumberFormatException ex) {
        msg = msgPrefix + "must be a list of integer types (" + vec.get(i) + ')';
        res.addError(msg);
        res.setResult(ValidationResult.FAILURE);
        return false;
      }
    }
    return true;
  } // validateIntVector()

  /**
   * Validates the given configuration As of now its performing validations on: Quota Manager's Section Quota Profile's Sections
   * 
   * @param cfg -
   *                Configuration Object
   * @return ValidationResult Object
   */
  public ValidationResult validateConfiguration(CompleteConfiguration cfg) {
    // confDir is built and p3qm.cfg is registered with the agent before any check runs, so these
    // side effects happen even when validation fails. Only a false return from a section check
    // sets FAILURE here.
    ValidationResult res = new ValidationResult();
    StringBuffer confDirBuff = new StringBuffer();
    confDirBuff.append(FileManagerMBean.getRoot());
    if (!confDirBuff.toString().endsWith(File.separator)) {
      confDirBuff.append(File.separator);
    }
    confDirBuff.append("config");
    confDirBuff.append(File.separator);
    confDir = confDirBuff.toString();
    // register the p3qm.cfg file with the agent
    AgentDelegate.addSupportAbsoluteFile(confDir + QUOTA_MANAGER_CONFIGURATION_FILE_NAME);

    if (validateQuotaManagerSection(cfg, res) == false) {
      res.setResult(ValidationResult.FAILURE);
      return res;
    }
    // Profiles are checked only when start is true; with start off, validation does not read
    // p3qm.cfg at all. debug_mode is passed down to relax the minimum-minute checks.
    boolean isStartedCfg = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START, false);
    if (isStartedCfg) {
      boolean isDebug = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_DEBUG_MODE, false);
      if (validateQuotaProfileSection(cfg, res, isDebug) == false) {
        res.setResult(ValidationResult.FAILURE);
        return res;
      }
    }      
    return res;
  }

  /**
   * Parses every entry with Long.parseLong, which throws on non-numeric text; callers pass lists
   * that validation has already accepted.
   */
  private long[] stringVectorToLongArray(Vector vec) {
    int vecSize = vec.size();
    long[] arr = new long[vecSize];
    for (int i = 0; i < vecSize; i++) {
      arr[i] = Long.parseLong((String) vec.get(i));
    }
    return arr;
  }
  
  /**
   * Reads the section's post_penalty properties through cfg with PenaltyProfileFilter and maps
   * each threshold, as a Long, to its target profile name: post_penalty.500 = P2 gives {500=P2}.
   * Returns null, not an empty map, when the section has none.
   */
  private HashMap getPostPenaltyProfilesMap(CompleteConfiguration cfg, CompleteConfFile.Section section) {
      CompleteConfFile.Property[] cfgProfiles = cfg.getProperties(section, new PenaltyProfileFilter());
      int numOfProfiles = cfgProfiles.length;
      if (numOfProfiles > 0) {
          // If the array size is not 0 - Buid the Map
          HashMap thresholdToQuotaMap = new HashMap();
          for (int i=0; i < numOfProfiles; i++) {
              CompleteConfFile.Property curProfile = cfgProfiles[i];
              String qpName = curProfile.getValue();
              String thresholdValue  = curProfile.getName().substring(QUOTA_PROFILE_POST_PENALTY_PREFIX.length());
              thresholdToQuotaMap.put(Long.valueOf(thresholdValue), qpName);
          }
          return thresholdToQuotaMap;
      }
      // Return a Null object if there is no Post Penalty Profile's defined !!!
      return null;
  }

  /**
   * Apply the given Complete Configuration object
   * 
   * @param cfg -
   *                Complete configuration object
   */
  public void applyConfiguration(CompleteConfiguration cfg) {
    // Without the Quota Manager section nothing changes, including isStarted and the SCE
    // connections.
    CompleteConfFile.Section quotaManagerSection = cfg.getSection1(QUOTA_MANAGER_SECTION);
    if (quotaManagerSection == null) {
      return;
    }
    // The new start value is kept in a local until the end of the method, because isStarted must
    // hold the old value while the SCE handling below compares the two.
    boolean startCfg = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START, QUOTA_MANAGER_START_DEFAULT);
    isLogAll = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL, QUOTA_MANAGER_LOG_ALL_DEFAULT);
    isLogFailures = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_FAILURES, QUOTA_MANAGER_LOG_FAILURES_DEFAULT);
    isLogBreaches = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_BREACH, QUOTA_MANAGER_LOG_BREACHES_DEFAULT);
    isLogAdjacent = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ADJACENT, QUOTA_MANAGER_LOG_ADJACENT_DEFAULT);
    isResetNeededOnProfileSwitch = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH, QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH_DEFAULT);
    isResetNeededOnPenaltyProfileSwitch = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH, QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH_DEFAULT);
    gracePeriodAfterProvision = cfg.getIntParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION, QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION_DEFAULT);
    gracePeriodForPenalty = cfg.getIntParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY, QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY_DEFAULT);
    quotaAllocationBasedOn = cfg.getStringParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON_DEFAULT);
    isDebugMode = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_DEBUG_MODE, QUOTA_MANAGER_DEBUG_MODE_DEFAULT);
    isLogPenalty = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_PENALTY, QUOTA_MANAGER_LOG_PENALTY_DEFAULT);
    isLogAllRdr = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL_RDR, QUOTA_MANAGER_LOG_ALL_RDR_DEFAULT);
    quotaRdrServerQueueSize = cfg.getIntParam(QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_QUEUE_SIZE, QUOTA_RDR_SERVER_QUEUE_SIZE_DEFAULT);
    quotaRdrServerQueueThreshold = cfg.getIntParam(QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_QUEUE_THRESHOLD, QUOTA_RDR_SERVER_QUEUE_THRESHOLD_DEFAULT);
    quotaRdrServerSubscriberLock = cfg.getBooleanParam(QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_DEFAULT);
    quotaRdrServerSubscriberLockTimeout = cfg.getIntParam(QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT_DEFAULT);
    isHandleOutOfPenaltyNeededOnAggregationPeriodEnd = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
        QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END, 
        QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END_DEFAULT);
    isMultipleSceSupport = cfg.getBooleanParam(QUOTA_MANAGER_SECTION,
                                               QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT, 
                                               QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT_DEFAULT);
    // The multiple-SCE flag is also pushed into SmmConfig, so code outside this class sees it.
    SmmConfig.setisMultipleSceSupport(isMultipleSceSupport);
    
    CompleteConfFile qmCfg = null;
    try {
      // A failed load returns here with the manager flags already updated, leaving the profile
      // maps, the SCE connections and isStarted as they were.
      qmCfg = LegUtils.loadConfigFile(QUOTA_MANAGER_CONFIGURATION_FILE_NAME, true);
    }
    catch (IllegalArgumentException ex) {
      logcat.error(ex.getMessage());
      return;
    }
    if (qmCfg == null) {
      logcat.error("Failed loading p3qm.cfg");
      return;
    }
    
    if (startCfg) {
      // Both maps are built in temporaries and swapped at the end. A profile removed from p3qm.cfg
      // therefore disappears, and readers never see a half-built map.
      HashMap quotaProfilesTemp = new HashMap();
      HashMap packageToQuotaTemp = new HashMap();

      // should create objects from scratch
      // Getting all Quota Profile sections
      CompleteConfFile.Section[] quotaProfileSections = qmCfg.getSections(new QuotaProfileSectionFilter());

      // date starts as the current time and is overwritten by each successful parse of
      // time_of_day. On a parse error, the value from the previous profile is used, or the current
      // time for the first profile.
      SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
      Date date = new Date(System.currentTimeMillis());

      // for every quota profile section
      int[] profilePackages = null;
      for (int i = 0; i < quotaProfileSections.length; i++) {
        String sectionName = quotaProfileSections[i].getName();
        String quotaProfileName = sectionName.substring(QUOTA_PROFILE_SECTION.length());
        QuotaProfile quotaProfile = new QuotaProfile();
        quotaProfile.setName(quotaProfileName);
        // packages
        Vector vec = qmCfg.getPropertyList(sectionName, QUOTA_PROFILE_PACKAGES);
        // Each package ID goes into the shared package map and into the profile's own array.
        // Validation has already ensured that the IDs are integers and unique across profiles.
        int vecSize = vec.size();
        profilePackages = new int[vecSize];
        for (int j = 0; j < vecSize; j++) {
          Integer packageId = new Integer((String) vec.get(j));
          packageToQuotaTemp.put(packageId, quotaProfileName);
          profilePackages[j] = packageId.intValue();
        }
        quotaProfile.setPackages(profilePackages);
        // buckets
        long[] bucketSizes = stringVectorToLongArray(qmCfg.getPropertyList(sectionName, QUOTA_PROFILE_BUCKET_SIZES));
        quotaProfile.setQuotaBuckets(bucketSizes);
        // dosages
        long[] dosageSizes = stringVectorToLongArray(qmCfg.getPropertyList(sectionName, QUOTA_PROFILE_DOSAGE_SIZES));
        quotaProfile.setDosageSizes(dosageSizes);
        // aggregation period type
        String aggrPeriod = qmCfg.getStringParam(sectionName, QUOTA_PROFILE_AGGR_PERIOD, QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);
        // A space marks the "<n> minutes" form: "30 minutes" splits into 30 and "minutes", and
        // "minutes" is looked up ignoring case in AGGREGATION_PERIODS_TYPES to set the type. Named
        // types take the other branch, which also sets day of month and day of week; the minutes
        // form leaves those unset on the profile.
        int whiteSpacePos = aggrPeriod.indexOf(' ');
        if(whiteSpacePos != -1){
          String valueString = aggrPeriod.substring(0, whiteSpacePos);
          String typeString = aggrPeriod.substring(whiteSpacePos+1); 
          int type = ArrayUtilities.findInArrayIgnoreCase(typeString,QuotaProfile.AGGREGATION_PERIODS_TYPES);
          quotaProfile.setAggregationPeriodType(type);
          quotaProfile.setAggregationPeriod(Integer.valueOf(valueString).intValue());
        }else{
          String aggrPeriodString = qmCfg.getStringParam(sectionName, QUOTA_PROFILE_AGGR_PERIOD, QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);
          quotaProfile.setAggregationPeriodType(ArrayUtilities.findInArrayIgnoreCase(aggrPeriodString, QuotaProfile.AGGREGATION_PERIODS_TYPES));
          // day of month
          int dayOfMonth = qmCfg.getIntParam(sectionName, QUOTA_PROFILE_DAY_OF_MONTH, QUOTA_PROFILE_DAY_OF_MONTH_DEFAULT);
          quotaProfile.setDayOfMonth(dayOfMonth);
          // day of week
          String dayOfWeek = qmCfg.getStringParam(sectionName, QUOTA_PROFILE_DAY_OF_WEEK, QUOTA_PROFILE_DAY_OF_WEEK_DEFAULT);
          quotaProfile.setDayOfWeek(ArrayUtilities.findInArrayIgnoreCase(dayOfWeek, QuotaProfile.DAYS_OF_WEEK));
        }
        
        // time of day
        String timeOfDay = qmCfg.getStringParam(sectionName, QUOTA_PROFILE_TIME, QUOTA_PROFILE_TIME_DEFAULT);
        try {
          date = dateFormat.parse(timeOfDay);
        }
        catch (ParseException ex) {
          logcat.debug(ex, ex);
        }
        quotaProfile.setTimeofDay(date);
        // gap
        int gap = qmCfg.getIntParam(sectionName, QUOTA_PROFILE_GAP, QUOTA_PROFILE_GAP_DEFAULT);
        quotaProfile.setAggregationPeriodGap(gap);
        
        //Reading Penalty Parameters
        String penaltyProfileName = qmCfg.getStringParam(sectionName, QUOTA_PROFILE_PENALTY_PROFILE,"NONE");
        // When absent, penalty_profile becomes "NONE" and penalty_period becomes
        // QuotaProfile.PENALTY_PERIOD_NONE.
        long penaltyPeriod = qmCfg.getLongParam(sectionName, QUOTA_PROFILE_PENALTY_PERIOD,QuotaProfile.PENALTY_PERIOD_NONE);
        quotaProfile.setPenaltyProfile(penaltyProfileName);
        quotaProfile.setPenaltyPeriod(penaltyPeriod);
        
        //Reading PostPenalties
        HashMap postPenaltyMap = getPostPenaltyProfilesMap(cfg, quotaProfileSections[i]);
        // The map is null when the section has no post_penalty properties.
        quotaProfile.setThresholdToPenaltyProfile(postPenaltyMap);
        
        String aggrPeriodString = qmCfg.getStringParam(sectionName, QUOTA_PROFILE_AGGR_PERIOD, QUOTA_PROFILE_AGGR_PERIOD_DEFAULT);
        String strSlicePeriod = qmCfg.getProperty(sectionName, QUOTA_PROFILE_SLICE_PERIOD, "-1");
        // Empty text is turned into "-1" so it is treated like an unset slice, as validation
        // treats it.
        if (strSlicePeriod.length() == 0) {
          strSlicePeriod = "-1"; // empty: one slice, as validation takes it
        }
        // Recomputes the slices without error reporting (res null). "120 minutes" with slice 30
        // stores 4 slices of 30; slice -1 stores 1 slice of 120; monthly or none keeps 1 slice
        // with slice period -1.
        int slicePeriod = validateAndGetSlicePeriod(sectionName, strSlicePeriod, null , isDebugMode);
        int aggregationPeriodInMinutes = 
          validateAndGetAggregationPeriodInMinutes(sectionName, aggrPeriodString, null , isDebugMode);
        int numberOfSlices = QUOTA_PROFILE_NUMBER_OF_SLICES_DEFAULT;
        if(aggregationPeriodInMinutes != INVALID_AGGREGATION_PERIOD){
          // aggregationPeriodInMinutes is valid
          if(slicePeriod != QUOTA_PROFILE_SLICE_PERIOD_DEFAULT){
            numberOfSlices = aggregationPeriodInMinutes/slicePeriod;
          }
          else{
            // In this case no number of slices is needed.
            slicePeriod = aggregationPeriodInMinutes;
          }
        }
        quotaProfile.setNumberOfSlices(numberOfSlices);
        quotaProfile.setSlicePeriod(slicePeriod);
        
        // Handling modification time stamp.
        QuotaProfile existingQuotaProfile = (QuotaProfile)quotaProfiles.get(quotaProfileName);
        // A profile equal to the one already loaded under the same name keeps its old modification
        // time; a changed or new profile gets the current time. The timestamp therefore moves only
        // when equals reports a difference.
        if(existingQuotaProfile != null) {
          if(quotaProfile.equals(existingQuotaProfile)) {
            quotaProfile.setModificationTimestamp(existingQuotaProfile.getModificationTimestamp());
          } else {
            quotaProfile.setModificationTimestamp(System.currentTimeMillis());
          }
        } else {
          quotaProfile.setModificationTimestamp(System.currentTimeMillis());
        }
        // putting the new quota profile in the profile map
        quotaProfilesTemp.put(quotaProfileName, quotaProfile);
      } // for (int i=0;i<quotaProfileSections.length;i++)
      // Both maps are replaced together under the object's lock. getQuotaProfileByPackage,
      // writeConfigurationToDb, readConfigurationFromDb and getQuotaProfilesAsString hold the same
      // lock, so they see two maps from the same apply.
      synchronized (this) {
        quotaProfiles = quotaProfilesTemp;
        packageToQuota = packageToQuotaTemp;
      }
    } // if (startCfg)

    // check if session is started and try to close SCE sessions!!!
    if (startCfg == false && isStarted == true) {
      // if the manager was started before, destroy the APIs
      QuotaManagerApiConnections apiConnections = qmMbean.getApiConnections();
      // Switching start from true to false destroys the API for every known SCE IP; if start was
      // already off, nothing happens.
      String[] existingSCEs = apiConnections.getAllSceIps();
      for (int i = 0; i < existingSCEs.length; i++) {
        apiConnections.destroyApi(existingSCEs[i]);
      }
    }
    else if (startCfg == true) {
      // start cfg == true
      QuotaManagerApiConnections apiConnections = qmMbean.getApiConnections();
      // IPs that had an API before this apply. They are used both to avoid creating duplicates and
      // to find APIs to destroy.
      String[] existingSceIps = apiConnections.getAllSceIps();
      HashMap tempSceMap = new HashMap();
      ArrayList configuredSceIps = new ArrayList();

      // getting all the SCE configuration sections
      CompleteConfFile.Section[] SCESections = cfg.getSections(new SCESectionFilter());
      // SCE sections come from cfg, not p3qm.cfg. Each IP listed under "ip" is recorded, and an
      // API is created only when findInArray reports it absent (-1) from the existing list.
      if (SCESections != null) {
        for (int i = 0; i < SCESections.length; i++) {
          String sceName = SCESections[i].getName().substring(SCE_SECTION_PREFIX.length());
          Vector sceIps = cfg.getPropertyList(SCESections[i].getName(), SCE_IP_LABEL);
          if (sceIps != null) {
            tempSceMap.put(sceName, sceIps);
            // for every SCE IP add it to a list of IPs
            int sceIpsSize = sceIps.size();
            for (int ipIndex = 0; ipIndex < sceIpsSize; ipIndex++) {
              String ip = (String) sceIps.get(ipIndex);
              configuredSceIps.add(ip);
              if (ArrayUtilities.findInArray(ip, existingSceIps) == -1) {
                // if not in the SCE - create the new one
                apiConnections.createApi(ip);
              }
            }
          }// if (sceIps != null)
        }// for (int i=0;i<SCESections.length;i++)
      }
      // sceMap is replaced as a whole, so SCE names removed from the configuration drop out.
      sceMap = tempSceMap;

      // disconnecting removed SCEs
      if (existingSceIps != null && existingSceIps.length > 0) {
        for (int i = 0; i < existingSceIps.length; i++) {
          // Example: with existing A and B and configured B and C, C was created above, A is
          // destroyed here and B is kept.
          if (configuredSceIps.contains(existingSceIps[i]) == false) {
            apiConnections.destroyApi(existingSceIps[i]);
          }
        }
      }
      // Connections are opened only when the MBean reports an active operational state; otherwise
      // the APIs exist but connectAll is not called.
      if (qmMbean.IsOperationalStateActive()) {
        apiConnections.connectAll();
      }
    }
    // Recorded last so that the next apply compares against this one.
    isStarted = startCfg;
  }

  /**
   * Adds all the Quota Manager configuration objects to the Configuration object
   * 
   * @param cfg
   *                Complete Configuration Object
   */
  public void getConfiguration(CompleteConfiguration cfg) {
    // Writes the current field values back as the Quota Manager section; profiles and SCEs are not
    // included. The values come from the last apply, or are the field defaults before the first.
    cfg.addSection(QUOTA_MANAGER_SECTION);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_START, isStarted);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL, isLogAll);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_FAILURES, isLogFailures);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_BREACH, isLogBreaches);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ADJACENT, isLogAdjacent);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PROFILE_SWITCH, isResetNeededOnProfileSwitch);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_RESET_QUOTA_ON_PENALTY_PROFILE_SWITCH, isResetNeededOnPenaltyProfileSwitch);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_AFTER_PROVISION, gracePeriodAfterProvision);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_GRACE_PERIOD_FOR_PENALTY, gracePeriodForPenalty);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_QUOTA_ALLOCATION_BASE_ON, quotaAllocationBasedOn);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_DEBUG_MODE, isDebugMode);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_HANDLE_OUT_OF_PENALTY_ON_AGGREGATION_PERIOD_END, isHandleOutOfPenaltyNeededOnAggregationPeriodEnd);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_MULTIPLE_SCE_SUPPORT, isMultipleSceSupport);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_PENALTY, isLogPenalty);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_MANAGER_LOG_ALL_RDR, isLogAllRdr);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_QUEUE_SIZE, quotaRdrServerQueueSize);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_QUEUE_THRESHOLD, quotaRdrServerQueueThreshold);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK, quotaRdrServerSubscriberLock);
    cfg.setProperty(QUOTA_MANAGER_SECTION, QUOTA_RDR_SERVER_SUBSCRIBER_LOCK_TIMEOUT, quotaRdrServerSubscriberLockTimeout);
  }

  /**
   * * Adds all the Quota Manager configuration keys to the Configuration object
   * 
   * @param cfg
   *                Complete Configuration Object
   */
  public void getConfigurationKeys(CompleteConfiguration cfg) {
    // Produces the same output as getConfiguration: the key list is obtained by writing every key
    // with its current value.
    getConfiguration(cfg);
  } // getConfigurationKeys()

  /**
   * Returns the package Ids that are relevant to a specific Quota Profile
   * 
   * @param quotaProfileName
   *                Name of the Quota Profile
   * @return Array of package Ids relevant to the given Quota Profile
   */
  public int[] getPackagesRelatedToQuotaProfile(String quotaProfileName) {
    // Null when no profile has that name; otherwise the array stored on the profile.
    QuotaProfile profile = (QuotaProfile) quotaProfiles.get(quotaProfileName);
    if (profile == null) {
      return null;
    }
    return profile.getPackages();
  }

  /**
   * Returns the QuotaProfile Object given its name
   * 
   * @param quotaProfileName
   *                QuotaProfile's name
   * @return QuotaProfile Object if Exists, else Null
   */
  public QuotaProfile getQuotaProfileByName(String quotaProfileName) {
    return (QuotaProfile) quotaProfiles.get(quotaProfileName);
  }

  /**
   * Returns the QuotaProfile Object realted to the passed package ID
   * 
   * @param packageId
   *                package ID
   * @return QuotaProfile Object if package ID realtes to Profile, else Null
   */
  public synchronized QuotaProfile getQuotaProfileByPackage(int packageId) {
    // Two lookups, package to name and then name to profile; holding the lock keeps both from the
    // same apply. Null when the package is unmapped.
    String quotaProfileName = (String) packageToQuota.get(new Integer(packageId));
    if (quotaProfileName == null) {
      return null;
    }
    return getQuotaProfileByName(quotaProfileName);
  }

  /**
   * Returns the name of the QuotaProfile related to the given Package ID
   * 
   * @param packageId
   *                Package ID for which the QuotaProfile Name is queried
   * @return QuotaProfile Name
   */
  public String getQuotaProfileNameByPackage(int packageId) {
    // Null when the package belongs to no profile.
    return (String) packageToQuota.get(new Integer(packageId));
  }

  /**
   * Returns the subscribers of the given package that are in penalty
   * 
   * @param numOfSubs
   *                Number of subs desired
   * @param lastBulkEnd
   *                Last subscribers in previous bulk
   * @return String[] The Plus1 bulk
   */
  public String[] getSubscribersInPenalty(int packageId, long currentDate, int numOfSubs, String lastBulkEnd) {
    // Passes through to the repository with the arguments in a different order: the repository
    // takes lastBulkEnd before numOfSubs.
    return getDataRepository().getSubsInPenalty(packageId, currentDate, lastBulkEnd, numOfSubs);
  }

  /**
   * Returns the subscribers of the given package that are in breach
   * 
   * @param numOfSubs
   *                Number of subs desired
   * @param lastBulkEnd
   *                Last subscribers in previous bulk
   * @return String[] The Plus1 bulk
   */
  public String[] getSubscribersInBreachPerProfile(int packageId, int numOfSubs, String lastBulkEnd) {
    // Same reordering as the penalty query: lastBulkEnd is passed before numOfSubs.
    return getDataRepository().getSubsInBreachPerProfile(packageId, lastBulkEnd, numOfSubs);
  }

  /**
   * Returns all the subscribers that are in breach
   * 
   * @param numOfSubs
   *                Number of subs desired
   * @param lastBulkEnd
   *                Last subscribers in previous bulk
   * @return String[] The Plus1 bulk
   */
  public String[] getSubscribersInBreach(int numOfSubs, String lastBulkEnd) {
    // Repository call over all profiles, with lastBulkEnd before numOfSubs.
    return getDataRepository().getSubsInBreach(lastBulkEnd, numOfSubs);
  }

  /**
   * Returns the value of isStarted variable
   * 
   * @return boolean is the manager started ?
   */
  public final boolean isStarted() {
    return isStarted;
  }

  /**
   * Returns the value of isLogAll variable
   * 
   * @return boolean is all logs needed in log file
   */
  public final boolean isLogAll() {
    return isLogAll;
  }

  /**
   * Returns the value of isLogFailures variable
   * 
   * @return boolean is failure logs needed in log file
   */
  public final boolean isLogFailures() {
    return isLogFailures;
  }

  /**
   * Returns the value of isLogBreaches variable
   * 
   * @return boolean is breach logs needed in log file
   */
  public final boolean isLogBreaches() {
    return isLogBreaches;
  }

  /**
   * Returns the value of isLogAdjacent variable
   * 
   * @return boolean is logs about profile adjacent to breach needed in log file
   */
  public final boolean isLogAdjacent() {
    return isLogAdjacent;
  }

  /**
   * Returns the value of isResetNeededOnProfileSwitch variable
   * 
   * @return boolean is reset needed on profile switch
   */
  public final boolean isResetNeededOnProfileSwitch() {
    return isResetNeededOnProfileSwitch;
  }

  /**
   * Value of reset_quota_on_penalty_profile_switch from the last apply; false until then.
   */
  public final boolean isResetNeededOnPenaltyProfileSwitch() {
    return isResetNeededOnPenaltyProfileSwitch;
  }
  /**
   * Returns the grace period after provision
   * 
   * @return grace period after provision
   */
  public final int gracePeriodAfterProvision() {
    return gracePeriodAfterProvision;
  }

  /**
   * Returns the grace period for penalty
   * 
   * @return grace period for penalty
   */
  public final int gracePeriodForPenalty() {
    return gracePeriodForPenalty;
  }

  /**
   * Returns the value of quotaAllocationBasedOn variable
   * 
   * @return String
   */
  public final String quotaAllocationBasedOn() {
    return quotaAllocationBasedOn;
  }
  
  /**
   * Returns the value of isHandleOutOfPenaltyNeededOnAggregationPeriodEnd
   * 
   * @return boolean
   */
  public final boolean isHandleOutOfPenaltyNeededOnAggregationPeriodEnd() {
    return isHandleOutOfPenaltyNeededOnAggregationPeriodEnd;
  }
  
  /**
   * Returns the value of multiple sce support which specifies if quota manager 
   * works in multiple sce mode or single sce mode
   * 
   * @return boolean
   */
  public final boolean isMultipleSceSupport() {
    return isMultipleSceSupport;
  }
  
  /**
   * Writes the QuotaProfile configuration maps to the Database
   */
  public synchronized void writeConfigurationToDb() {
    // Buffer layout: an int profile count, then for each profile an int name length in chars, the
    // name as two-byte chars, an int byte length and the bytes from QuotaProfile.getAsBuffer.
    // readConfigurationFromDb reads back exactly this order. An IOException is logged and nothing
    // is stored.
    try {
      // coping the quota profile list to a byte buffer
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      DataOutputStream out = new DataOutputStream(buf);

      // writing number of profiles to buffer
      out.writeInt(quotaProfiles.size());
      Iterator iter = quotaProfiles.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry entry = (Map.Entry) iter.next();
        String profileName = (String) entry.getKey();
        QuotaProfile profile = (QuotaProfile) entry.getValue();
        // The length is counted in chars, not bytes: "Gold" writes 4, then 8 bytes from
        // writeChars.
        out.writeInt(profileName.length());
        out.writeChars(profileName);
        byte[] profileBuf = profile.getAsBuffer();
        out.writeInt(profileBuf.length);
        out.write(profileBuf);
      }
      out.flush();
      getDataRepository().setLocalProperty(PROFILE_CONFIGURATION_DATABASE_KEY, buf.toByteArray());
    }
    catch (IOException ex) {
      logcat.error(ex, ex);
    }
  }

  /**
   * Reads the QuotaProfile configuration maps to from the Database
   */
  public synchronized void readConfigurationFromDb() {
    try {
      // reading the quota profile list from the database
      byte[] buf = getDataRepository().getLocalProperty(PROFILE_CONFIGURATION_DATABASE_KEY);
      // When nothing has been stored yet, the maps stay as they are.
      if (buf == null) {
        return;
      }
      DataInputStream in = new DataInputStream(new ByteArrayInputStream(buf));
      // Mirrors the write order: each name is rebuilt char by char from its length, and each
      // profile from its byte block through the QuotaProfile(byte[]) constructor.
      int numOfProfiles = in.readInt();
      for (int i = 0; i < numOfProfiles; i++) {
        int profileNameLength = in.readInt();
        StringBuffer stringBuf = new StringBuffer(profileNameLength);
        for (int j = 0; j < profileNameLength; j++) {
          stringBuf.append(in.readChar());
        }
        String profileName = stringBuf.toString();
        int profileSize = in.readInt();
        byte[] profileBuf = new byte[profileSize];
        in.read(profileBuf);
        QuotaProfile profile = new QuotaProfile(profileBuf);
        // Profiles are put into the current quotaProfiles map rather than a new one, so names
        // absent from the stored buffer keep their entries, and packageToQuota is not rebuilt
        // here. If an IOException occurs, the profiles read before it stay in the map.
        quotaProfiles.put(profileName, profile);
      }
    }
    catch (IOException ex) {
      logcat.error(ex, ex);
    }
  }

  /**
   * Prints all the Quota Profiles configuration mappings as a string
   * 
   * @param packageId
   *                If pacakge ID is not null, prints only the Quota Profile related to the given package ID
   * @return string arrays representation of the quota profiles
   */
  public synchronized String[] getQuotaProfilesAsString(Integer packageId) {
    // With a package ID, the result has one entry, or none when the package has no profile. With
    // null, it holds every profile's toString in map order.
    if (packageId != null) {
      QuotaProfile quotaProfile = getQuotaProfileByPackage(packageId);
      if (quotaProfile == null) {
        return new String[0];
      }
      return new String[] { quotaProfile.toString() };
    }
    String[] retVal = new String[quotaProfiles.size()];
    Iterator iter = quotaProfiles.values().iterator();
    int i = 0;
    while (iter.hasNext()) {
      retVal[i] = iter.next().toString();
      i++;
    }
    return retVal;
  }

  /**
   * Return all the Quota Profile names in the p3qm.cfg file
   * 
   * @return Array of Profile Names - String[]
   */
  public String[] getQuotaProfileNames() {
    // Snapshot of the names currently loaded by the last apply or database read; empty before
    // either.
    return (String[]) quotaProfiles.keySet().toArray(new String[quotaProfiles.size()]);
  }

  /**
   * Returns the mapping of Package Ids to QuotaPrifle Names as a string
   * 
   * @return Map as String Representation
   */
  public String getPackageToQuotaAsString() {
    return packageToQuota.toString();
  }

  /**
   * Returns a list of all the IP addresses of the given SCE
   * 
   * @param sceName
   *                SCE nanme
   * @return Vector of SCE IPs
   */
  public Vector getSceIpsByName(String sceName) {
    // Null for an unknown SCE name; otherwise the Vector of IP strings from that SCE section's
    // "ip" list.
    return (Vector) sceMap.get(sceName);
  }

  /**
   * Return all the configured SCE names
   * 
   * @return Array of SCE Names - String[]
   */
  public String[] getAllSceNames() {
    return (String[]) sceMap.keySet().toArray(new String[sceMap.size()]);
  }

  /**
   * Filter used by getPostPenaltyProfilesMap: it accepts "QuotaProfile.*" sections and, within
   * them, only properties whose names start with "post_penalty.".
   */
  static class PenaltyProfileFilter implements CompleteConfFile.Filter
  {
    // /////////////////////////////////////////
    // methods
    public PenaltyProfileFilter()
    {
    }

    public String toString()
    {
      return super.toString();
    }
    public boolean acceptSection(CompleteConfFile.Section s)
    {
      if (s.getName().length() < QUOTA_PROFILE_SECTION.length() ) {
        return false;
      }
      if (!s.getName().startsWith(QUOTA_PROFILE_SECTION)) {
        return false;
      }
      return true;
    }
    public boolean acceptProperty(CompleteConfFile.Section s,CompleteConfFile.Property p)
    {
    if (!acceptSection(s)) {
        return false;
      }
    if (p.getName().length() < QUOTA_PROFILE_POST_PENALTY_PREFIX.length()) {
      return false;
    }
    if (!p.getName().startsWith(QUOTA_PROFILE_POST_PENALTY_PREFIX)) {
      return false;
    }
    return true;
    }
  }

  /** Every quota record is written to the user log (log_all_rdr). */
  public final boolean isLogAllRdr() {
    return isLogAllRdr;
  }

  /** Most records queued per device (quota_rdr_server_queue_size) */
  public final int getquotaRDRServerQueueSize() {
    return quotaRdrServerQueueSize;
  }

  /** Percent of the queue size above which a full queue is reported (quota_rdr_server_queue_threshold) */
  public final int getquotaRDRServerQueueThreshold() {
    return quotaRdrServerQueueThreshold;
  }

  /** The record processor locks the subscriber while it handles a record (quota_rdr_server_subscriber_lock). */
  public final boolean getQuotaRdrServerSubscriberLock() {
    return quotaRdrServerSubscriberLock;
  }

  /** Seconds the record processor waits for a subscriber's lock (quota_rdr_server_subscriber_lock_timeout) */
  public final int getQuotaRdrServerSubscriberLockTimeout() {
    return quotaRdrServerSubscriberLockTimeout;
  }

  public final boolean isLogPenalty() {
    return isLogPenalty;
  }

  /**
   * Changes the log_penalty value in memory only; the next applyConfiguration overwrites it from
   * the configuration.
   */
  public final void setLogPenalty(boolean logPenalty) {
    isLogPenalty = logPenalty;
  }

  public String toString() {
    return super.toString();
  }
  
}
