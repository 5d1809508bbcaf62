/*
 * Acts as the management bean of the VLink manager: it publishes read-only status attributes and
 * many operations, applies configuration to shared singletons (configuration, SCE container,
 * device container, device query manager, data-synchronization manager, CM interface), and drives
 * periodic work through scheduler tasks that call startQuery, removeUnRequiredIPs and
 * periodicSnmpBgQuery back on this bean by name. Registered LEG beans are kept in legOperations
 * and reached only through callLegOperation, which invokes an operation on every LEG whose
 * advertised signature matches. Two flags gate behaviour: isBoot, set by applyConfiguration and
 * cleared by resetIsBoot, makes the scheduled callbacks return early, and isActiveState, switched
 * by makeActive and makeStandby, makes query operations refuse work on standby. It also imports
 * CMTS credential CSV files, rewriting passwords encrypted, and loads them into the static
 * cmtsdetails map.
 */
package com.lanravo.vlink;

import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.api.SchedulerApi;
import com.lorsaza.management.api.SchedulerApiFactory;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.framework.agent.OperationalStateAgent;
import com.lorsaza.management.framework.agent.OperationalStateParticipant;
import com.lorsaza.management.framework.cable.LoginHandler;
import com.lorsaza.management.framework.fsmanager.FileManagerMBean;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;
import com.lorsaza.management.framework.snmp.cable.SNMPQueryBrowserContainer;
import com.lorsaza.management.framework.snmp.cable.SnmpQueryBrowser;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.database.DBFactory;
import com.lorsaza.management.smm.database.DBSqlException;
import com.lorsaza.management.smm.database.DataRepository;
import com.lanravo.vlink.VLinkData.DeviceIndices;
import com.lanravo.vlink.VLinkData.DeviceVLinks;
import com.lanravo.vlink.cli.EncryptorUtil;
import com.lanravo.vlink.device.DeviceContainer;
import com.lanravo.vlink.device.DeviceData;
import com.lanravo.vlink.device.DeviceDoesNotExistException;
import com.lanravo.vlink.device.DeviceQueryMngr;
import com.lanravo.vlink.device.DeviceRepositoryData.SceRepositoryData;
import com.lanravo.vlink.sce.SceContainer;
import com.lanravo.vlink.sce.SceObject;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Besides being an MBean, this class takes part in configuration (validate, apply, post-apply) and
 * in active/standby switching, and passes itself to LEGs as the MappingPolicyInterface when VLM is
 * started.
 */
public class VLinkMngrMBean extends ExtendedMBean implements
		ConfigurationParticipant, OperationalStateAgent,
		OperationalStateParticipant, MappingPolicyInterface {

	/**
	 * Both per-direction limits are 1023, which equals 0x3FF, the same value as
	 * MAX_VLINK_DEFAULT_VALID_INDEX, so a vlink index fits in the low 10 bits.
	 */
	public static final int MAX_NUMBER_OF_UPSTREAM_VLINKS = 1023;
	public static final int MAX_NUMBER_OF_DOWNSTREAM_VLINKS = 1023;
	public static final int MIN_CHANNEL_VALID_INDEX = 1;
	public static final int MAX_VLINK_DEFAULT_VALID_INDEX = 0x3FF;
	/**
	 * Keeps the low 16 bits of a composed id, the vlink index. Example: for id 0x00010005,
	 * (0x10005 >> 16) & 0xF gives direction 1 (down) and 0x10005 & VLINK_MASK gives index 5.
	 */
	public static final int VLINK_MASK = 0x000FFFF;
	/**
	 * Covers bits 20 to 31, which start exactly at VLINK_ID_SCE_BIT_OFFSET (16 + 4 = 20), so the
	 * SCE part sits above the 4-bit direction field.
	 */
	public static final int SCE_MASK = 0xFFF00000;
	// direction = (r >> 16) & (DIRECTION_MASK >> 16)
	private static final int DIRECTION_MASK = 0x000F0000;
	// vlinkIndex = r & VLINK_MASK;
	public static final short DIRECTION_UP = 0;
	public static final short DIRECTION_DOWN = 1;
	private static final short VLINK_ID_NUM_OF_BITS_FOR_DIRECTION = 4;
	private static final int VLINK_ID_DIRECTION_BIT_OFFSET = 16;
	/**
	 * Derived as 16 + 4 = 20: the direction occupies bits 16 to 19 and anything placed at this
	 * offset starts right after it.
	 */
	public static final int VLINK_ID_SCE_BIT_OFFSET = VLINK_ID_DIRECTION_BIT_OFFSET
			+ VLINK_ID_NUM_OF_BITS_FOR_DIRECTION;
			
	/**
	 * DIRECTION_UP_MASK is 0 << 16 = 0 and DIRECTION_DOWN_MASK is 1 << 16 = 0x10000; OR-ing the
	 * down mask into index 5 gives 0x10005, while the up mask leaves the index unchanged.
	 */
	public static final int DIRECTION_UP_MASK = DIRECTION_UP << VLINK_ID_DIRECTION_BIT_OFFSET;
	public static final int DIRECTION_DOWN_MASK = DIRECTION_DOWN << VLINK_ID_DIRECTION_BIT_OFFSET;
			

	/**
	 * These attribute names are matched with equals in getAttribute and declared in
	 * buildDynamicMBeanInfo; a new attribute needs an entry in both places, and the strings,
	 * spaces included, must match exactly.
	 */
	public static final String IS_ACTIVE_STATE = "isActiveState";
	public static final String VLM_START = "startValue";
	public static final String DEVICE_P2P_START = "Device P2P start";
	public static final String SCE_LIST = "Sce List";
	public static final String DEVICE_LIST = "Device List";
	public static final String QUERY_MNGR_DATA = "Query Manager Data";
	public static final String CM_MNGR_DATA = "CM Data";
	public static final String VLM_CONF_DATA = "VLink Configuration Data";
	public static final String GIADDR_MAP_BY_IP_DATA = "Giaddr Table  by IP Data";
	public static final String GIADDR_MAP_BY_DEVICE_DATA = "Giaddr Table  by Device Data";
	public static final String SEQUENCER_INFO = "Thread Sequencers info";
	public static final String LOGIN_HANDLER_OBJECT = "Login Handler Object";
	/**
	 * Slot layout of each row returned by the data repository's vlink queries;
	 * internalGetVlinkData reads slots 0, 1 and 2 and overwrites slots 4, 5 and 9 in place, so
	 * these indices must agree with the repository rows.
	 */
	public static final int VLINK_DATA_ARRAY_SIZE = 10;
	public static final int VLINK_DATA_VLINK_ID = 0;
	public static final int VLINK_DATA_DEVICE_NAME = 1;
	public static final int VLINK_DATA_DIRECTION = 2;
	public static final int VLINK_DATA_IF_DPEED = 3;
	public static final int VLINK_DATA_SCE_NAME = 4;
	public static final int VLINK_DATA_ADDTINAL = 5;
	public static final int VLINK_DATA_NAME = 6;
	public static final int VLINK_DATA_LEGACY_CHANNEL = 7;
	public static final int VLINK_DATA_WB_CHANNEL = 8;
	public static final int VLINK_DATA_ASSOCIATE_VLINKS = 9;
	/**
	 * Slot layout of a five-element channel row: id, name, PIR, CIR and AL at indices 0 to 4.
	 */
	public static final int CHANNEL_DATA_ARRAY_SIZE = 5;
 	public static final int CHANNEL_DATA_ID = 0;
	public static final int CHANNEL_DATA_NAME = 1;
	public static final int CHANNEL_DATA_PIR = 2;
	public static final int CHANNEL_DATA_CIR = 3;
	public static final int CHANNEL_DATA_AL = 4;
	public  static final String VLM_CATEGORY_NAME= "VLM";
	/**
	 * Both labels drive getVlinkDataByName: a name containing WB_LABEL takes the index-and-name
	 * lookup, and the position of UPSTREAM_LABEL in the lower-cased name picks the direction.
	 */
	private final String WB_LABEL = "WB"; 
	private final String UPSTREAM_LABEL = "upstream";
	
	/**
	 * Guards periodicSnmpBgQuery so a second scheduled call arriving while one is still iterating
	 * devices is dropped with a warning instead of running in parallel.
	 */
	private final AtomicBoolean periodicSnmpBgRunning = new AtomicBoolean(false);
	/**
	 * Static, so every instance and every caller of getCMTSDetails shares one map, keyed by the
	 * CMTS IP from the first CSV column; loadCMTSFile clears and refills it.
	 */
	static Map<String,CMTSData> cmtsdetails = new HashMap<String ,CMTSData>();  
	private static final String USERLOG_NAME = "VLinkManager";

	/**
	 * The configuration singleton gets a back reference to this bean, so configuration code can
	 * call back into it (for example the scheduler restart methods); every method below reads
	 * settings through config.
	 */
	public VLinkMngrMBean() {
		config = VLinkConfiguration.getInstanace();
		config.setVlinkMngrMBean(this);
	}

	@Override
	public String toString() {
		return getName();
	}

	/**
	 * The sync manager is initialised with the MBean server before the base class starts, so it is
	 * ready before any start-time work runs.
	 */
	@Override
	public void startMBean() {
		VLinkDataSynchMngr.init(getMBeanServer());
		super.startMBean();
	}

	/**
	 * Make sure all threads and schedulers stopped.
	 */
	@Override
	public void stopMBean() {
		super.stopMBean();

		// The monitor and giaddr-removal tasks are only removed when VLM is started, while the
		// SNMP BG task on the next line is removed in either case; both removals swallow and log
		// their own exceptions.
		if (config.isStarted())
			stopMonitor();

		stopPeriodicSnmpBgQueryTask();
		// Make sure DQM will not run more operations
		DeviceQueryMngr.getInstance().setOperationStatus(false);

		// Make sure VDSM will not run more operations.
		VLinkDataSynchMngr.getInstance().stop();

		// The CM interface singleton is checked for null here, unlike in postAllRegister and
		// applyConfiguration, which call it directly.
		VLinkCMInterface vlinkCmInterface = VLinkCMInterface.getInstance();
		if (vlinkCmInterface != null) {
			vlinkCmInterface.requestStop();
		}

		// The login handler is created lazily (getAttribute or postAllApply), so it may not exist
		// yet when stopping.
		if (loginHandler != null) {
			loginHandler.stop();
		}
	}

	public void postAllRegister() {

		MBeanServer lclMbeanServer = getMBeanServer();

		// The SCE container and the CM interface both need the MBean server; they are initialised
		// only after all MBeans are registered.
		SceContainer.getInstance().init(lclMbeanServer);

		VLinkCMInterface.getInstance().postAllRegister(lclMbeanServer);
		
		// RDR handling on registered LEGs starts disabled; applyConfiguration re-enables it only
		// when VLM is not started.
		disableRdrHandler();
	}
	
	public String getName() {
		return MBEAN_NAME_STRING;
	}
	
	public static final String getUserLogName(){
		return USERLOG_NAME;
	}
	
	public static final String getCategory(){
		return VLM_CATEGORY_NAME;
	}
	
	/**
	 * Every attribute is flagged readable, not writable and not an is-getter (the three booleans),
	 * so getAttribute is the only access path.
	 */
	protected void buildDynamicMBeanInfo() {
		mBeanAttributes = new MBeanAttributeInfo[] {
				new MBeanAttributeInfo(IS_ACTIVE_STATE,
						"boolean",
						"Redundancy status od VLM (Active/Standby)",
						true, false, false),
				new MBeanAttributeInfo(VLM_START,
						"boolean",
						"VLM start value (True/False)",
						true, false, false),
				new MBeanAttributeInfo(DEVICE_P2P_START,
						"boolean",
						"Does dynamic device creation enabled (True/False)",
						true, false, false),
				new MBeanAttributeInfo(SCE_LIST,
						"java.lang.String",
						"List of SCE participate in VLM",
						true, false, false),
				new MBeanAttributeInfo(DEVICE_LIST,
						"java.lang.String",
						"List of Devices participate in VLM",
						true, false, false),
				new MBeanAttributeInfo(QUERY_MNGR_DATA,
						"java.lang.String",
						"Query Manager internal info",
						true, false, false),
				new MBeanAttributeInfo(CM_MNGR_DATA,
						"java.lang.String",
						"Vlink CM Internal info",
						true, false, false),
				new MBeanAttributeInfo(VLM_CONF_DATA,
						"java.lang.String",
						"Vlink Configuration File Data",
						true, false, false),
				new MBeanAttributeInfo(GIADDR_MAP_BY_IP_DATA,
						"java.lang.String",
						"Giaddr dynamic ip to Device table data",
						true, false, false),
				new MBeanAttributeInfo(GIADDR_MAP_BY_DEVICE_DATA,
						"java.lang.String",
						"Giaddr dynamic Device to IP table data",
						true, false, false),
				new MBeanAttributeInfo(SEQUENCER_INFO,
						"java.lang.String",
						"Thread Sequencer basic info",
						true, false, false),
				new MBeanAttributeInfo(LOGIN_HANDLER_OBJECT,
						"com.lorsaza.management.framework.cable.LoginHandler",
						"Login Handler Object",
						true, false, false)};

		// The scheduler tasks call startQuery (no arguments), removeUnRequiredIPs (no arguments)
		// and periodicSnmpBgQuery (one String) on this bean by name, so these three entries must
		// keep the signatures the tasks pass.
		mBeanOperations = new MBeanOperationInfo[] {
				new MBeanOperationInfo("getDeviceInfo",
						"getDeviceInfo",
						new MBeanParameterInfo[] { new MBeanParameterInfo(
								"name", "java.lang.String", "device name") },
						"java.lang.String", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("setNumberOfRunningQueries",
						"setNumberOfRunningQueries",
						new MBeanParameterInfo[] { new MBeanParameterInfo(
								"val", "int", "val") }, "void",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("setNumOfConcurrentQueryOperations",
						"setNumOfConcurrentQueryOperations",
						new MBeanParameterInfo[] { new MBeanParameterInfo(
								"val", "int", "val") }, "void",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("startQuery",
						"startQuery", new MBeanParameterInfo[] {},
						"java.lang.String", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("periodicSnmpBgQuery",
						"periodicSnmpBgQuery",
						new MBeanParameterInfo[] {new MBeanParameterInfo(
								"subsMode", "java.lang.String", "SNMP BG Subscriber mode")},
						"java.lang.String", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("snmpBgQuery",
						"snmpBgQuery",
						new MBeanParameterInfo[] {new MBeanParameterInfo(
								"deviceName", "java.lang.String", "Device Name"), new MBeanParameterInfo(
								"queryMode", "java.lang.String", "SNMP BG Query mode"), new MBeanParameterInfo(
								"subsMode", "java.lang.String", "SNMP BG Subscriber mode")},
						"java.lang.String", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("startQueryOnAllDevices",
						"startQueryOnAllDevices", new MBeanParameterInfo[] {},
						"java.lang.String", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("setMappingsForIp",
								"setMappingsForIp",
								new MBeanParameterInfo[] {
										new MBeanParameterInfo("relayAgentIp",
												"java.lang.String",
												"relayAgentIp"),
										new MBeanParameterInfo("sceIp",
												"java.lang.String",
												"sceIp")},
											"java.lang.String",
								MBeanOperationInfo.ACTION),

				new MBeanOperationInfo("getOperationalStateAgents",
						"",
						null,
						"com.lorsaza.management.framework.agent.OperationalStateAgent[]",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getFormattedInfo",
						"",
						null, "Object[]",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"isSceExists",
						"",
						new MBeanParameterInfo[]{
							new MBeanParameterInfo("sceName", "java.lang.String", "sceName")
						},
						"boolean",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getChannelName",
						"",
						new MBeanParameterInfo[]{
							new MBeanParameterInfo("channelIndex", "int", "vlinkIndex"),
							new MBeanParameterInfo("direction", "short", "direction"),
							new MBeanParameterInfo("giaddr", "java.lang.String", "giaddr")
						},
						"java.lang.String",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getDeviceSceName",
						"",
						new MBeanParameterInfo[]{
							new MBeanParameterInfo("deviceName", "java.lang.String", "deviceName")
						}, 
						"String",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getVlinkDataByName",
						"",
						new MBeanParameterInfo[]{
							new MBeanParameterInfo("vlinkName", "java.lang.String", "vlinkName")
						}, 
						"Object[]", 
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getVlinkDataByChannelName",
						"",
						new MBeanParameterInfo[]{
							new MBeanParameterInfo("channelName", "java.lang.String", "channelName")
						},
						"Object[]", 
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getVlinkDataByIndex",
						"",
						new MBeanParameterInfo[]{
							new MBeanParameterInfo("vlinkId", "int", "vlinkId"),
							new MBeanParameterInfo("direction", "short", "direction"),
							new MBeanParameterInfo("sceName", "java.lang.String", "vlinkName")
						},
						"Object[]", 
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getVlinkIDs",
						"",
						new MBeanParameterInfo[]{ 
							new MBeanParameterInfo("vlinkName", "java.lang.String[]", "vlinkName")
						},
						"int[]", 
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getFormattedDevice",
						"",
						new MBeanParameterInfo[]{ 
							new MBeanParameterInfo("deviceSysName", "java.lang.String", "deviceSysName"),
							new MBeanParameterInfo("detail", "boolean", "detail")
						}, 
						"Object[]",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getVLinksNamesInRange",
						"",
						new MBeanParameterInfo[] { 
					new MBeanParameterInfo("sceName", "java.lang.String", "sceName"),
					new MBeanParameterInfo("lastBulkEnd", "java.lang.String", "lastBulkEnd"),
					new MBeanParameterInfo("numOfVlinks", "int", "numOfVlinks") },
						"com.lanravo.vlink.DeviceVLinks[]", 
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("getMaxVLinksInSce",
						"",
						new MBeanParameterInfo[] { 
							new MBeanParameterInfo(
									"sceName", "java.lang.String","sceName") },
						"Object",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("getNumFreeVlinkIdInSce",
						"",
						new MBeanParameterInfo[] { 
							new MBeanParameterInfo(
									"sceName", "java.lang.String","sceName"),
							new MBeanParameterInfo(
									"direction", "short","direction")},
						"Object",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("getAllChannelsAssociatedToSCE",
						"",
						new MBeanParameterInfo[] { 
							new MBeanParameterInfo(
									"sceName", "java.lang.String","sceName")},
						"Object []",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getVlinkNamesWithPrefix",
						"",
						new MBeanParameterInfo[] { 
					new MBeanParameterInfo("sceName", "java.lang.String", "sceName"),
					new MBeanParameterInfo("lastBulkEnd", "java.lang.String", "lastBulkEnd"),
					new MBeanParameterInfo("numOfVlinks", "int", "numOfVlinks"),
					new MBeanParameterInfo("prefix", "java.lang.String", "prefix")},
						"com.lanravo.vlink.DeviceVLinks[]", 
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"synchVLMWithVLink",
						"",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("syncList",
										"java.lang.String[]", "syncList") },
						"Object []", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"startQueryOnDevice",
						"",
						new MBeanParameterInfo[] { new MBeanParameterInfo(
								"deviceList",
								"java.lang.String[]", "deviceList") },
						"Object []", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"startQueryOnDeviceIp",
						"",
						new MBeanParameterInfo[] { new MBeanParameterInfo(
								"deviceIp",
								"java.lang.String", "deviceIp") },
						"Object", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"showSubsOnDevice",
						"",
						new MBeanParameterInfo[] { new MBeanParameterInfo(
								"device", "java.lang.String[]",
								"device") }, "Object []",
								MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"querySubsOnDevice",
						"",
						new MBeanParameterInfo[] { new MBeanParameterInfo(
								"device", "java.lang.String[]",
								"device") }, "Object []",
								MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("enableLoggingOnDevice",
						"",
						new MBeanParameterInfo[] { new MBeanParameterInfo(
								"deviceList",
								"java.lang.String[]", "deviceList") },
								"Object []", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("disableLoggingOnDevice",
						"",
						new MBeanParameterInfo[] { new MBeanParameterInfo(
								"deviceList",
								"java.lang.String[]", "deviceList") },
								"Object []", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("setDeviceHostName",
						"",
						new MBeanParameterInfo[] { new MBeanParameterInfo(
								"deviceName",
								"java.lang.String", "deviceName"),
								new MBeanParameterInfo(
										"hostName",
										"java.lang.String", "hostName") },
										"Object []", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getDeviceAliases",
						"",
						new MBeanParameterInfo[] { new MBeanParameterInfo(
								"deviceName", "java.lang.String",
								"deviceName") }, "java.lang.String []",
								MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getDeviceVlinks",
						"",
						new MBeanParameterInfo[] { new MBeanParameterInfo(
								"deviceName", "java.lang.String",
								"deviceName"), new MBeanParameterInfo(
										"direction", "java.lang.String",
										"direction") },
										"java.lang.Integer [][]", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getSubscribersRelatedToVlink",
						"",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("vlinkId",
										"int", "vlinkId"),
								new MBeanParameterInfo("alias",
										"long", "alias"),
										new MBeanParameterInfo("direction",
												"java.lang.String", "direction"),
												new MBeanParameterInfo("numOfSubs",
														"int", "numOfSubs"),
														new MBeanParameterInfo("lastBulkEnd",
																"java.lang.String", "lastBulkEnd"), new MBeanParameterInfo("prefix",
																		"java.lang.String", "prefix")}, "java.lang.String []",
																		MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"removeUnRequiredIPs",
						"removeUnRequiredIPs",
						new MBeanParameterInfo[] {},
						"void", MBeanOperationInfo.ACTION),
						
				new MBeanOperationInfo(
						"verifyDeviceRemoval",
						"verifyDeviceRemoval",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("deviceList",
										"java.lang.String[]", "deviceList") },
										"java.lang.String []", MBeanOperationInfo.ACTION),	
				new MBeanOperationInfo(
						"removeDevices",
						"removeDevices",
						new MBeanParameterInfo[] {
								new MBeanParameterInfo("deviceList",
										"java.lang.String[]", "deviceList") },
										"void", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"getDeviceInfoSupportUsage",
						"",
						new MBeanParameterInfo[] {
							new MBeanParameterInfo("deviceName", "java.lang.String", "deviceName")},
						"java.lang.Integer []",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"resetDeviceInternalCounterDevelopperUsage",
						"",
						new MBeanParameterInfo[] {
							new MBeanParameterInfo("deviceName", "java.lang.String", "deviceName")},
						"java.lang.Integer []",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"callLegOperation",
						"",
						new MBeanParameterInfo[] {
							new MBeanParameterInfo("operationName", "java.lang.String", "operationName"),
							new MBeanParameterInfo("params", "java.lang.Object[]", "params"),
							new MBeanParameterInfo("signature", "java.lang.String[]", "signature")},
						"void",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"registerToVLM",
						"",
						new MBeanParameterInfo[]{
							new MBeanParameterInfo("vlmLEG", "com.lanravo.vlink.VLMLEGInterface", "vlmLEG")
						},
						"void",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
						"isLegStarted",
						"",
						new MBeanParameterInfo[]{
							new MBeanParameterInfo("obj_name", "javax.management.ObjectName", "MbeanObjectname")
						},
						"boolean",
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
                        "getCMTSDetails", 	
                        "", 
                        new MBeanParameterInfo[]{},
                        "java.lang.Map", 
            			MBeanOperationInfo.ACTION),
        		new MBeanOperationInfo(
        				"importexportcsvfile", 
        				"",
        				new MBeanParameterInfo[] {
        						new MBeanParameterInfo("srcFileName",
        								"java.lang.String", "srcFileName"),
        				        new MBeanParameterInfo("dstFileName",
        				        		"java.lang.String", "dstFileName") },
        				"java.lang.String", 
        				MBeanOperationInfo.ACTION),
        	
        		new MBeanOperationInfo(
        				"importSubsIntoQueue",
        				"",
        				new MBeanParameterInfo[] {
								new MBeanParameterInfo("subs",
										"java.lang.String[]", "subs") },
										"Object []", MBeanOperationInfo.ACTION),
        		new MBeanOperationInfo("addToLoginQueue",
						"",
						new MBeanParameterInfo[] { 
        						new MBeanParameterInfo("subsData",
										"java.lang.String[]", "subdData"),
								new MBeanParameterInfo("deviceIp",
										"java.lang.String", "deviceIp"),
								new MBeanParameterInfo("isClu",
										boolean.class.getName(), "isClu") }, 
										"void", MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("getCableMacs", 
						"", 
						new MBeanParameterInfo[] {
							new MBeanParameterInfo("deviceName", "java.lang.String", "deviceName")
						}, 
						"java.lang.String[]", 
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo("getDeviceIP", 
						"", 
						new MBeanParameterInfo[] {
							new MBeanParameterInfo("deviceName", "java.lang.String", "deviceName")
						}, 
						"java.lang.String", 
						MBeanOperationInfo.ACTION),
				new MBeanOperationInfo(
    					"updateIgnoreSubsIPDeviceList",
    					"",
    					new MBeanParameterInfo[]{
							new MBeanParameterInfo("ignore_subs_IP_device_list", "java.util.Set", "deviceName")
						},
    					"void",
    					MBeanOperationInfo.ACTION),
    				new MBeanOperationInfo(
    						"getIgnoredUpChannelsAssociatedToSCE",
    						"",
    						new MBeanParameterInfo[] { 
    							new MBeanParameterInfo(
    									"sceName", "java.lang.String","sceName")},
    						"java.util.HashSet",
    						MBeanOperationInfo.ACTION),
    				new MBeanOperationInfo(
    						"getIgnoredDownChannelsAssociatedToSCE",
    						"",
    						new MBeanParameterInfo[] { 
    							new MBeanParameterInfo(
    									"sceName", "java.lang.String","sceName")},
    						"java.util.HashSet",
    						MBeanOperationInfo.ACTION),
    				new MBeanOperationInfo(
    						"checkStaleEntry",
    						"",
    						new MBeanParameterInfo[] { 
    							new MBeanParameterInfo(
    									"toClear", "boolean","toClear")},
    						"java.lang.String",
    						MBeanOperationInfo.ACTION)
		};
		// The base class is called only after both arrays are filled, so it sees the complete
		// attribute and operation lists.
		super.buildDynamicMBeanInfo();
	}

	  /**
	   * Looks the device up by its exact name, not its sys name, then asks the SNMP query browser
	   * registered for the device IP. Returns null when no browser exists yet or when the browser
	   * itself returns null; an unknown device throws instead.
	   */
	  public String[] getCableMacs(String deviceName) throws DeviceDoesNotExistException {
	    DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
	    if (device == null) {
	      throw new DeviceDoesNotExistException("Device does not exist " + deviceName);
	    }
	    String deviceIp = device.getDeviceIp();
	    logcat.info("Getting CM mac info for device " + deviceIp);
	    // Browsers are keyed by device IP, not device name, which is why the IP is fetched first.
	    SnmpQueryBrowser queryBrowser = SNMPQueryBrowserContainer.getInstance().getSnmpQueryBrowser(deviceIp);
	    String[] cableMacs = null;

	    if (queryBrowser != null) {
	      cableMacs = queryBrowser.getCableMacs();
	    }
	    else {
	      logcat.warn("No query browser exists for querying the device, Device query may not be completed atleast once.");
	    }

	    if (cableMacs != null) {
	      logcat.info("Total CM mac learned from device " + deviceIp + " --> " + cableMacs.length);
	      logcat.debug("CM mac info for device  " + deviceIp + " --> " + Arrays.toString(cableMacs));
	    }

	    return cableMacs;
	  }

	/**
	 * Resolves each known attribute from the matching singleton and hands any other name to the
	 * base class, which decides how unknown names are reported.
	 */
	public Object getAttribute(String attributeName)
			throws AttributeNotFoundException, MBeanException,
			ReflectionException {
		// Runs before any branch, so it applies to every attribute name including those delegated
		// to the base class.
		preGetAttribute(attributeName);
		if (attributeName.equals(IS_ACTIVE_STATE)) {
			return (isActiveState ? Boolean.TRUE : Boolean.FALSE);
		} else if (attributeName.equals(VLM_START)) {
			return (config.isStarted() ? Boolean.TRUE : Boolean.FALSE);
		} else if (attributeName.equals(DEVICE_P2P_START)) {
			return (config.isDynamicDeviceCreationEnabled() ? Boolean.TRUE
					: Boolean.FALSE);
		} else if (attributeName.equals(SCE_LIST)) {
			return SceContainer.getInstance().toString();
		} else if (attributeName.equals(DEVICE_LIST)) {
			return DeviceContainer.getInstance().toString();
		} else if (attributeName.equals(QUERY_MNGR_DATA)) {
			return DeviceQueryMngr.getInstance().toString();
		} else if (attributeName.equals(CM_MNGR_DATA)) {
			VLinkCMInterface cmInterface = VLinkCMInterface.getInstance();
			if (cmInterface != null) {
				return cmInterface.toString();
			}
			return "CM Data is N/A";
		} else if (attributeName.equals(VLM_CONF_DATA)) {
			return config.toString();
		} else if (attributeName.equals(GIADDR_MAP_BY_IP_DATA)) {
			return VLinkDataSynchMngr.getInstance().getGiaddByIpInfo();
		} else if (attributeName.equals(GIADDR_MAP_BY_DEVICE_DATA)) {
			return VLinkDataSynchMngr.getInstance().getGiaddByDeviceInfo();
		} else if (attributeName.equals(SEQUENCER_INFO)) {
			return VLinkDataSynchMngr.getInstance().getSequencerData();
		} else if (attributeName.equals(LOGIN_HANDLER_OBJECT)) {
			// Reading this attribute creates and starts the login handler if none exists, the same
			// lazy path used in postAllApply; the started handler is then reused until stopMBean
			// or stopVLinkMngr.
			MBeanServer lclMbeanServer = getMBeanServer();
			if (loginHandler == null) {
				loginHandler = new LoginHandler(lclMbeanServer);
				loginHandler.start();
			}
			return loginHandler;
		} else
			return super.getAttribute(attributeName);
	}

	public void setNumberOfRunningQueries(int val) {
		DeviceQueryMngr.getInstance().setNumberOfRunningQueries(val);
	}

	public void setNumOfConcurrentQueryOperations(int val) {
		DeviceQueryMngr.getInstance().setNumOfConcurrentQueryOperations(val);
	}

	/**
	 * Returns a message rather than null for an unknown name, so callers always get printable
	 * text.
	 */
	public String getDeviceInfo(String name) {
		DeviceData data = DeviceContainer.getInstance().getDevice(name);
		if (data == null) {
			return name + " is unknown device";
		}
		return data.toString();
	}

	public boolean reloadConfig() {
		logcat.error("reloadConfig was called !");
		return true;
	}

	protected String getMBeanName() {
		return MBEAN_NAME_STRING;
	}

	public void getConfiguration(CompleteConfiguration cfg) {
		config.getConfiguration(cfg);
	}

	public ValidationResult validateConfiguration(CompleteConfiguration cfg,
			boolean _isBoot) {
		// The boot flag is not passed on; validation depends only on the supplied configuration.
		return config.validateConfiguration(cfg);
	}

	/**
	 * Applies configuration in a fixed order: configuration phase 1, then the sync manager, the CM
	 * interface, SCEs and device query manager, then the full configuration, and only then
	 * notifies LEGs, so each LEG sees components already set up. Whether VLM is started is read
	 * once after phase 1 and used for every later step.
	 */
	public void applyConfiguration(CompleteConfiguration cfg, boolean _isBoot) {
		// Kept for later: while true, startQuery, removeUnRequiredIPs and periodicSnmpBgQuery
		// return at once until resetIsBoot clears it.
		isBoot = _isBoot;
		config.applyConfigurationPhase1(cfg);
		
		boolean isVlmStarted = config.isStarted();
		
		VLinkDataSynchMngr.getInstance().applyConfiguration(isVlmStarted,config.isLogAll());
		
		if(isVlmStarted)
		{
			// Applies the CM interface only when it is not already running, so a re-apply on a
			// started VLM does not restart it.
			if(!VLinkCMInterface.getInstance().isRunning()){
				
					VLinkCMInterface.getInstance().applyConfiguration();
			}
		}
		
		SceContainer.getInstance().applyConfiguration(cfg, isVlmStarted);

		DeviceQueryMngr.getInstance().applyConfiguration(config.getVlinkConfigFile(),isVlmStarted);

		config.applyConfiguration(cfg);

		try {
			// Both upstream and downstream policies get the same ownership value: owned by VLM
			// when it is started, released otherwise.
			boolean[] ownerShip = new boolean[] { isVlmStarted, isVlmStarted };
			String[] policyNames = new String[] { "upVlinkId", "downVlinkId" };
			String[] signature = new String[] { String[].class.getName(),
					boolean[].class.getName() };
			Object[] params = new Object[] { policyNames, ownerShip };

			if(logcat.isDebugEnabled())
				logcat.debug("Calling handlePolicyManagement on all registered LEGs.");
			
			callLegOperation("handlePolicyManagement", params, signature);
			
			// Pass subscribers_for_snmp_bg to the registered LEGs
	        String[] setAttributeSignature = {String.class.getName(), Object.class.getName()};
	        // Passes the periodic SNMP BG subscriber setting to each LEG through a generic
	        // setAttribute call with a (String, Object) signature.
	        Object[] setAttributeparams = {"subscribers_for_snmp_bg", config.getPeriodicSnmpBgSubscribers()};
	        
	        callLegOperation("setAttribute", setAttributeparams, setAttributeSignature);

			// When VLM is off, this bean is withdrawn as mapping policy and LEGs go back to their
			// own RDR handling; when on, it registers as mapping policy and the known giaddr
			// values are reset.
			if (!isVlmStarted) {

				if(logcat.isDebugEnabled())
					logcat.debug("Calling deRegisterMappingTemplateInterface on all registered LEGs.");
				
				callLegOperation("deRegisterMappingTemplateInterface",
						new Object[] { this },
						new String[] { MappingPolicyInterface.class.getName() });
				
				enableRdrHandler();
			} else {
				
				if(logcat.isDebugEnabled())
					logcat.debug("Calling registerMappingTemplateInterface on all registered LEGs.");
				
				callLegOperation("registerMappingTemplateInterface",
						new Object[] { this },
						new String[] { MappingPolicyInterface.class.getName() });
				VLinkDataSynchMngr.getInstance().clearKnownGiaddrValues();
				
			}
		} catch (InstanceNotFoundException e) {
			// The three catches share one handler, which logs only when VLM is started.
			handleLEGCommunicationFailure(isVlmStarted, e);
		} catch (MBeanException e) {
			handleLEGCommunicationFailure(isVlmStarted, e);
		} catch (ReflectionException e) {
			handleLEGCommunicationFailure(isVlmStarted, e);
		}
		
		// The initial VLink operation runs once per boot apply and only for a started VLM;
		// makeActive also starts one.
		if (isBoot && isVlmStarted) {
			VLinkInitOperation initOperation = new VLinkInitOperation(this,
					config.getVlinkConfigFile(), logcat);
			initOperation.start();
		}
		if(isVlmStarted)
		{
			// Propagate the dynamic device creation setting to the LEGs
			
			if(logcat.isDebugEnabled())
				logcat.debug("Calling setDynamicDeviceCreationEnabled on all registered LEGs.");
			
			// The dynamic device creation flag is boxed to Boolean but sent with the primitive
			// boolean signature, which is what LEG signature matching compares against.
			callLegOperation("setDynamicDeviceCreationEnabled", new Object[]{config.isDynamicDeviceCreationEnabled()?Boolean.TRUE:Boolean.FALSE}, new String[]{boolean.class.getName()});
		}
	}
	
	/**
	 * Returns true once callLegOperation completes; a failing invoke on a single LEG is logged
	 * inside callLegOperation and does not make this return false.
	 */
	protected boolean enableRdrHandler() {
		try {
			if(logcat.isDebugEnabled())
				logcat.debug("Calling enableRdrHandler on all registered LEGs.");

			callLegOperation("enableRdrHandler", null, null);
			
			return true;
		} catch (Exception e) {
			logcat.error("Failed to enableRdrHandler: " + Exceptions.getExceptionDumpString(e, false));
		}
		return false;
	}
	
	protected boolean disableRdrHandler() {
		try {
			if(logcat.isDebugEnabled())
				logcat.debug("Calling disableRdrHandler on all registered LEGs.");

			callLegOperation("disableRdrHandler", null, null);
			
			return true;
		} catch (Exception e) {
			logcat.error("Failed to disableRdrHandler: " + Exceptions.getExceptionDumpString(e, false));
		}
		return false;
	}

	/**
	 * Failures while VLM is off are dropped without logging.
	 */
	private void handleLEGCommunicationFailure(boolean isStarted, Throwable t) {
		if (isStarted) {
			logcat
					.error("Failed to send handlePolicyManagement to LEG: "
							+ Exceptions.getExceptionDumpString(t, false));
		}
	}

	/**
	 * This function is call after all other Mbeans applied the configuration.
	 * 
	 * @param configuration
	 */
	@Override
	public void postAllApply(CompleteConfiguration configuration) {

		// Only a started VLM runs the base post-apply and the steps below; otherwise nothing
		// happens here.
		if (config.isStarted()) {
			
			super.postAllApply(configuration);
			// Kept for checkStaleEntry and isSceExistInCfg, which read SCE sections from it; it
			// stays null until the first post-apply with VLM started.
			this.configuration = configuration;
			
			// Load the CMTS FIle
			try
			{
				// A failed CMTS load is only logged, so post-apply continues with whatever the map
				// holds.
				loadCMTSFile();
			} 
			catch(IOException exp)
			{
				logcat.error("Failed to CMTS file: " + Exceptions.getExceptionDumpString(exp,false));
			}

			config.postAllConfiguration();

			SceContainer.getInstance().postAllApply();

			VLinkDataSynchMngr.getInstance().postAllApply();
			
			MBeanServer lclMbeanServer = getMBeanServer();
			if (loginHandler == null) {
				loginHandler = new LoginHandler(lclMbeanServer);
				loginHandler.start();
			}

			// Runs last, after SCEs and the sync manager finished their post-apply, so new devices
			// are queried against the current state.
			startQueryOnNewDevices();
		}
	}

	/**
	 * Starts a query only on devices whose query state is 0 (never queried); devices already
	 * queried are left to the scheduled monitor. Does nothing on standby.
	 */
	public void startQueryOnNewDevices() {
		if (!isActiveState) {
			logcat.info("Ignoring startQueryOnNewDevices due to standby mode.");
			return;
		}
		DeviceData[] devices = DeviceContainer.getInstance().getAllDevices();
		if (devices != null && devices.length > 0) {
			for (int i = 0; i < devices.length; i++) {
				// query state 0: query was never started on the device
				if (devices[i].getQueryState() == 0) {
					logcat.info("Starting query on device '"
							+ devices[i].getName()
							+ "' after applying config as device query is not started yet.");
					// The second argument is the same true passed from startQueryOnDevice; a false
					// return is logged per device and the loop continues.
					if (!DeviceQueryMngr.getInstance().startQuery(
							devices[i].getName(), true)) {
						logcat.warn("Failed to start query on device  after applying config, device: "+devices[i].getName());
					}
				}
			}
		}
	}

	/**
	 * Called lazily by each scheduler method when schedulerApi is still null.
	 */
	private void createScheduler() {
		schedulerApi = SchedulerApiFactory
				.createSchedulerApi(getMBeanServer());
	}

	public void getConfigurationKeys(CompleteConfiguration cfg) {
		config.getConfigurationKeys(cfg);
	}

	/**
	 * Null names throw, while an unknown but non-null name returns null, so callers must handle
	 * both. The sys name is translated to the device name first.
	 */
	public Object[] getFormattedDevice(String deviceSysName, boolean detail)
			throws DeviceDoesNotExistException {

		if (deviceSysName == null)
			throw new DeviceDoesNotExistException(
					"Device with NULL name does not exist");

		String deviceName = translateSysNameToDeviceName(deviceSysName);

		DeviceData deviceData = DeviceContainer.getInstance().getDevice(
				deviceName);
		if (deviceData == null)
			return null;

		return deviceData.getFormattedDeviceData(detail);

	}
	
	/**
	 * Same null and unknown handling as getFormattedDevice; the returned aliases are the giaddr
	 * strings that the subscriber queries below parse as dotted IPs.
	 */
	public String[] getDeviceAliases(String deviceName) throws DeviceDoesNotExistException {

		if (deviceName == null)
			throw new DeviceDoesNotExistException(
					"Device with NULL name does not exist");

		DeviceData deviceData = DeviceContainer.getInstance().getDevice(
				translateSysNameToDeviceName(deviceName));
		if (deviceData == null)
			return null;

		return deviceData.GetDeviceAliases();

	}
	
	/**
	 * The argument is a ready-made quoted, comma-separated list such as 'a','b', as built by
	 * importSubsIntoQueue.
	 */
	public HashMap getSubscriberNames(String subs) throws SubscriberDoesNotExistException, DBSqlException {
		    DataRepository db = DBFactory.getDataRepository();
		    return db.getSubscriberNames(subs);
	}
	
	/**
	 * Both arguments must be non-null; a null direction is reported with the same device exception
	 * type.
	 */
	public Integer[][] getDeviceVlinks(String deviceName, String direction) throws DeviceDoesNotExistException {

		if (deviceName == null)
			throw new DeviceDoesNotExistException(
					"Device with NULL name does not exist");

		if (direction == null)
			throw new DeviceDoesNotExistException(
					"Direction with NULL name does not exist");

		DeviceData deviceData = DeviceContainer.getInstance().getDevice(
				translateSysNameToDeviceName(deviceName));
		if (deviceData == null)
			return null;

		return deviceData.getDeviceVlinks(direction);

	}

	/**
	 * Returns two slots: slot 0 holds the configuration summary and slot 1 an array with one
	 * formatted entry per device, in container order.
	 */
	public Object[] getFormattedInfo() {
		Object[] retObj = new Object[2];
		retObj[0] = config.getFormattedInfo();

		DeviceData[] devices = DeviceContainer.getInstance().getAllDevices();
		Object[] listOfDevices = new Object[devices.length];
		retObj[1] = listOfDevices;

		for (int i = 0; i < devices.length; i++) {
			listOfDevices[i] = devices[i].getFormattedInfo();
		}

		return retObj;
	}

	/**
	 * Returns only messages; an empty array means every requested SCE synchronized. A null list
	 * means all SCEs; otherwise each entry is either an SCE name or a CM name expanded to its
	 * related SCEs.
	 */
	public Object[] synchVLMWithVLink(String[] syncList) {
		// The abort result is a String[] with one message, which callers read the same way as the
		// Object[] message list.
		if (!config.isStarted())
			return new String[] { "VLM is not started, operation aborted" };

		// A set, so an SCE named directly and also reached through a CM is synchronized only once.
		HashSet sceToSynch = new HashSet();
		ArrayList result = new ArrayList();

		SceContainer sceContainer = SceContainer.getInstance();

		if (syncList == null) {
			logcat.debug("synchronzing all sce's in vlink");

			SceObject[] sceObjects = sceContainer.getAllSces();

			for (int i = 0; i < sceObjects.length; i++)
				sceToSynch.add(sceObjects[i].getSceName());

		} else {

			VLinkCMInterface cmInterface = VLinkCMInterface.getInstance();

			for (int i = 0; i < syncList.length; i++) {

				if (sceContainer.isExist(syncList[i]))
					sceToSynch.add(syncList[i]);
				else {

					// A CM name adds only those related SCEs that exist in the container; related
					// names not in the container are skipped without a message.
					if ((cmInterface != null)
							&& (cmInterface.isCmExist(syncList[i]))) {

						String sceRelatedToCm[] = cmInterface
								.getElementsNameRelatedToElement(syncList[i],
										false);
						int numberOfSce = sceRelatedToCm.length;

						for (int j = 0; j < numberOfSce; j++) {
							if (sceContainer.isExist(sceRelatedToCm[j]))
								sceToSynch.add(sceRelatedToCm[j]);
						}
					} else
						result.add(syncList[i]
								+ " was not synchronized since it is an unkown SCE nor CM name "
								+ "in the system ");

				}
			}
		}

		// Cross each SCE and make synchronization
		VLinkDataSynchMngr synchMngr = VLinkDataSynchMngr.getInstance();
		Iterator iter = sceToSynch.iterator();
		String sceName = null;
		while (iter.hasNext()) {
			sceName = iter.next().toString();

			// Each failed SCE adds one message; the set has no fixed order, so message order is
			// not defined.
			if (!synchMngr.synchronizeVLMOperation(sceName))
				result.add("Failed to synchronize VLinks on SE, SE " + sceName
						+ " was not found");
		}

		return result.toArray();
	}

	/**
	 * This function stop the DeviceContainer,SceContainer and
	 * VLinkDataSynchMngr. Clears the data.
	 */
	protected void stopVLinkMngr() {
		// Stops the sync manager, SCE container and device container in that order and drops the
		// login handler, so the next lazy access creates a fresh one.
		VLinkDataSynchMngr.getInstance().stop();
		SceContainer.getInstance().stop();
		DeviceContainer.getInstance().stop();
		loginHandler.stop();
		loginHandler = null;
	}

	private String translateSysNameToDeviceName(String deviceSysName) {
		return DeviceContainer.getInstance().translateSysNameToDeviceName(
				deviceSysName);
	}

	/**
	 * Registers the recurring task that calls startQuery on this bean every monitorTimeInMinutes
	 * and records when the first callback is expected.
	 */
	protected void reStartMonitor(int monitorTimeInMinutes) {
		if (schedulerApi == null) {
			createScheduler();
		}
		try {
			Date date = new Date();
			schedulerApi.addTask(SCHEDULER_MONITOR_TASK_NAME,
					"SMM:name=VLinkMngr", "startQuery",
					new Object[] {}, new String[] {}, 0, date,
					monitorTimeInMinutes,
					2,
					true, false);
			// Example: with 15 minutes the next expected query is now plus 15 × 60000 = 900000 ms.
			nextExpectedQueryOperation = date.getTime() + monitorTimeInMinutes
					* MILLIS_IN_MINUTE;
			if(logcat.isDebugEnabled())
				logcat.debug("restart scheduler at: " + date
					+ ", expecting to have callback at "
					+ new Date(nextExpectedQueryOperation).toString());
		} catch (Exception e) {
			logcat.error("Failed adding statistics task dumpToFile", e);
		}
	}

	/**
	 * Registers the recurring call to removeUnRequiredIPs. The task period is the argument, but
	 * the expected next time below is computed from the configured waiting time.
	 */
	protected void reStartDyanmicGiaddrRemoval(int monitorTimeInMinutes) {
		if (schedulerApi == null) {
			createScheduler();
		}
		try {
			Date date = new Date();
			schedulerApi
					.addTask(
							SCHEDULER_DYNAMIC_GIADDR_REMOVAL_TASK_NAME,
							"SMM:name=VLinkMngr",
							"removeUnRequiredIPs", new Object[] {},
							new String[] {}, 0, date, monitorTimeInMinutes,
							2,
							true, false);
			// The long cast makes the multiplication 64-bit. Example: a waiting time of 30 gives
			// now plus 30 × 60000 = 1800000 ms.
			nextExpectedDynamicGiaddrRemovalOperation = date.getTime()
					+ config
							.getWaitingTimeInMSForDynamicGiaddrRemoval()
					* (long) MILLIS_IN_MINUTE;
			if(logcat.isDebugEnabled())
				logcat.debug("restart giaddr scheduler at: "
						+ date
						+ ", expecting to have callback at "
						+ new Date(nextExpectedDynamicGiaddrRemovalOperation)
								.toString());
		} catch (Exception e) {
			logcat.error("Failed adding statistics task dumpToFile", e);
		}
	}

	/**
	 * Removes both the query monitor task and the giaddr-removal task, then zeroes both expected
	 * times even when no scheduler exists; any exception is logged.
	 */
	protected void stopMonitor() {
		try {
			if (schedulerApi != null) {
				logcat.info("VLM, Remove monitor scheduler task");
				schedulerApi.removeTask(SCHEDULER_MONITOR_TASK_NAME);
				logcat.info("VLM, Remove dynamic giaddr removal scheduler task");
				schedulerApi
						.removeTask(SCHEDULER_DYNAMIC_GIADDR_REMOVAL_TASK_NAME);
			}
			nextExpectedQueryOperation = 0;
			nextExpectedDynamicGiaddrRemovalOperation = 0;
			logcat.debug("stop scheduler task");
		} catch (Exception e) {
			logcat.error("Failed removing statistics task startQuery", e);
		}
	}

	/**
	 * Scheduler creation happens before the standby check, so on standby the API exists but no
	 * task is added.
	 */
	protected void startPeriodicSnmpBgQueryTask(int periodicQueryTimeInMinutes,
			String globalSnmpBgQueryMode, String subsMode) {

		if (schedulerApi == null) {
			createScheduler();
		}

		if (!isActiveState) {
			logcat.info("Ignore adding PeriodicSnmpBgQueryTask as leg is not active.");
			return;
		}

		try {
			Date date = new Date();
			// The task calls periodicSnmpBgQuery with the configured subscriber mode as its single
			// String argument, matching the operation declared in buildDynamicMBeanInfo.
			schedulerApi.addTask(SCHEDULER_SNMP_BG_QUERY_TASK_NAME,
					"SMM:name=VLinkMngr",
					"periodicSnmpBgQuery", new Object[] { subsMode },
					new String[] { String.class.getName() }, 0, date,
					periodicQueryTimeInMinutes,
					2,
					true, false);
			logcat.debug("Periodic snmp bg query task started "
					+ date);
			if(logcat.isDebugEnabled())
				logcat.debug("restart Periodic SNMP BG query task at: "
					+ date);

		} catch (Exception e) {
			logcat.error("Failed to start Periodic SNMP BG query task ", e);
		}
	}

	/**
	 * Removes only the SNMP BG task; the monitor and giaddr tasks are left to stopMonitor.
	 */
	protected void stopPeriodicSnmpBgQueryTask() {
		try {
			if (schedulerApi != null) {
				logcat.info("VLM, Remove monitor scheduler task");
				schedulerApi.removeTask(SCHEDULER_SNMP_BG_QUERY_TASK_NAME);
			}
			logcat.debug("stop scheduler task");
		} catch (Exception e) {
			logcat.error("Failed removing statistics task startQuery", e);
		}
	}

	/**
	 * A zero monitor period reads as "N/A"; otherwise the time stored by reStartMonitor or
	 * startQuery is shown, which reads as the epoch after stopMonitor zeroes it.
	 */
	public String getNextExpectedTimeForQuery() {
		if (config.getMonitorTimeInMinutes() == 0)
			return "N/A";
		else
			return new Date(nextExpectedQueryOperation).toString();
	}

	public String getNextExpectedTimeForDynamicGiaddrRemoval() {
		if (config.isDynamicGiaddrRemovalStart())
			return new Date(nextExpectedDynamicGiaddrRemovalOperation)
					.toString();
		else
			return "N/A";
	}

	public void startQueryOnAllDevices() {
		if (!isActiveState) {
			logcat.info("Ignoring startQueryOnAllDevices due to standby mode.");
			return;
		}
		DeviceQueryMngr.getInstance().startQueryOnAllDevices();
	}

	/**
	 * Returns null whenever VLM is not started, so callers must treat null as "no answer".
	 */
	public DeviceGiaddInfo missingVlinkAssicoation(String relayAgentIp) {

		if (config.isStarted()) {
			if(logcat.isDebugEnabled())
			{
				StringBuffer strBuff = new StringBuffer();
				strBuff.append("missingVlinkAssicoation for relayAgent ");
				strBuff.append(relayAgentIp);
				logcat.debug(strBuff.toString());
			}
			
			return VLinkDataSynchMngr.getInstance().missingVlinkAssicoation(
					relayAgentIp);
		} else
			return null;
	}
	
	/**
	 * Same rule: a map only while VLM is started, null otherwise.
	 */
	public Map<String,String> getDeviceGiaddr(String relayAgentIp)
	{
		if (config.isStarted()) {
			if(logcat.isDebugEnabled())
			{
				StringBuffer strBuff = new StringBuffer();
				strBuff.append("Getting device Giaddr ");
				strBuff.append(relayAgentIp);
				logcat.debug(strBuff.toString());
			}
			
			return VLinkDataSynchMngr.getInstance().getDeviceGiaddr(
					relayAgentIp);
		} else
			return null;
		
	}

	/**
	 * When VLM is not started this reports success without touching any mapping.
	 */
	public boolean setMappingsForIp(String relayAgentIp, String sceIp) {

		if (config.isStarted()) {
			
			if(logcat.isDebugEnabled())
			{
				StringBuffer strBuff = new StringBuffer();
				strBuff.append("setMappingsForIp for relayAgent ");
				strBuff.append(relayAgentIp);
				strBuff.append(", sceIP= ");
				strBuff.append(sceIp);
				logcat.debug(strBuff.toString());
			}
			
			return VLinkDataSynchMngr.getInstance().setMappingsForIp(
					relayAgentIp, sceIp);
		} else
			return true;
	}
	
	/**
	 * Same as setMappingsForIp: true without action when VLM is off.
	 */
	public boolean setMappingsForIPDRIp(String relayAgentIp) {

		if (config.isStarted()) {

			if(logcat.isDebugEnabled())
			{
				StringBuffer strBuff = new StringBuffer();
				strBuff.append("setMappingsForIp for CMTS ");
				strBuff.append(relayAgentIp);
				strBuff.append(" for IPDR");
				logcat.debug(strBuff.toString());
			}
			
			return VLinkDataSynchMngr.getInstance().setMappingsForIPDRIp(
					relayAgentIp);
		} else
			return true;
	}
	
	/**
	 * When VLM is off every SCE IP is reported as existing.
	 */
	public boolean isSCEExistsForVLM(String sceIP) {
		
		if (config.isStarted()) {
			
			if(logcat.isDebugEnabled())
				logcat.debug("Check is SCE "+sceIP+" is configured in VLM");
			
			return VLinkDataSynchMngr.getInstance().isSCEExistsForVLM(
					sceIP);
		} else {
			logcat.info("isSCEExistsForVLM: VLM config is not started");
			return true;
		}
	}

	/**
	 * Returns only failure messages, one per device that could not be started; an empty array
	 * means all were started. On standby the whole request is rejected with one message.
	 */
	public Object[] startQueryOnDevice(String[] deviceList) {
		logcat.debug("In initiateQueryProcess");
		ArrayList result = new ArrayList();

		if (!isActiveState) {
			result.add("Operation rejected, system is not in active mode");
			return result.toArray();
		}
		String deviceName = null;

		for (int i = 0; i < deviceList.length; i++) {
			deviceName = translateSysNameToDeviceName(deviceList[i]);
			if (!DeviceQueryMngr.getInstance().startQuery(deviceName, true))
				result
						.add("Failed to start query on device, device '"
								+ deviceName + "' was not found");
		}
		return result.toArray();
	}

	public Object startQueryOnDeviceIp(String deviceIp) {
		if (!isActiveState) {
			logcat.info("Ignoring startQueryOnDeviceIp due to standby mode.");
			return "Ignoring startQueryOnDeviceIp due to standby mode.";
		}
		String deviceName = DeviceContainer.getInstance().getDeviceNameSimplified(deviceIp);
		if (deviceName != null) {
			Object []failures;
			// Only the first failure is reported, which is the single message for this one-device
			// list.
			if ((failures = startQueryOnDevice(new String[] {deviceName})).length > 0) {
				return "Query to device " + deviceName + "(" + deviceIp + ") based on CMTS topology message failed for following reason. \n" + failures[0];
			}
			return "Query to device " + deviceName + "(" + deviceIp + ") based on CMTS topology message started.";
		} else {
			return "Query to device based on CMTS topology message failed as no device name found for the ip " + deviceIp;
		}
	}

	/**
	 * Collects, per device, the subscribers found for each giaddr alias in both directions. The
	 * returned array holds error strings first and the device-to-result map as its last element.
	 */
	public Object[] showSubsOnDevice(String[] device) {
		logcat.debug("In initiate Show Subscriber without vlink");
		String result[] = null;
		
		HashMap resultMap = new HashMap();
		ArrayList list = new ArrayList();
		ArrayList resultList = new ArrayList();

		if (isActiveState) {
			
			SceRepositoryData sceRepository = new SceRepositoryData();
			
			String deviceName = null;
			// Both direction column names are passed together, so each repository call covers
			// upstream and downstream.
			String[] directionAsStr = new String[] { "upVlinkId", "downVlinkId" };
			long aliasValue = 0L;
			int deviceListSize = device.length;
				
			for (int i = 0; i < deviceListSize; i++) {
				
				list = new ArrayList();
				deviceName = device[i];
				String[] aliases = null;
			try {
				aliases = getDeviceAliases(deviceName);				
				if (aliases == null) {
					resultList.add("Error - "+deviceName + " Device not found.");
					continue;
				} else {
					if (aliases.length == 0) {
						resultList.add("Error - giaddr list not found for "+deviceName + " Device.");
						continue;
					}
				}
			} catch (Exception e) {
				logcat.error(e,e);
			}

				aliasValue = 0L;
				try {
					
					for (int giaddrIdx = 0; giaddrIdx < aliases.length; giaddrIdx++)
					{
				try {
					// An alias that is not a valid dotted IP is logged and skipped; the other
					// aliases of the device are still queried.
					aliasValue = IPUtilities
							.parseDottedIpToLong(aliases[giaddrIdx]);
					
				} catch (Exception e) {
					logcat.error(e,e);
					continue;
				}
					logcat.debug("Get Subscriber without vlink for the device "+deviceName);
						result = sceRepository.getSubsRelatedToDevice(
							aliasValue, directionAsStr,
							config.isPeriodicSnmpBgSubscribers());
					
					if (result != null)
					{
						list.add(result);
						// This per-giaddr entry is overwritten by the next giaddr and finally
						// replaced below by the list of all results for the device.
						resultMap.put(deviceName, result);
					}
				}
			} catch (Exception e) {
				StringBuffer strBuf = new StringBuffer();
				strBuf
						.append("Error - Failed to get all subscribers. related to device ");
				strBuf.append(deviceName);
				strBuf.append(", giaddr=");
				strBuf.append(IPUtilities.ipLongToString(aliasValue));
				logcat.error(strBuf.toString() + ", ERROR:" + e, e);			
			}
			if (list != null && list.size() > 0) {
				// The final map value for a device is a list holding one String[] per giaddr that
				// returned results.
				resultMap.put(deviceName, list);
			}
		}

		 }
		 resultList.add(resultMap);
		 return resultList.toArray();
	}

	/**
	 * Like showSubsOnDevice, but each giaddr's subscribers are pushed to the login queue. Only
	 * error strings are returned; an empty array means no device failed.
	 */
	public String[] querySubsOnDevice(String[] device) {
		logcat.debug("In initiate Query Subscriber without vlink");
		ArrayList result = new ArrayList();
		String[] subsArray = null; 
		if (isActiveState) {
			
			SceRepositoryData sceRepository = new SceRepositoryData();
			
			String deviceName = null;
			String[] directionAsStr = new String[] { "upVlinkId", "downVlinkId" };
			long aliasValue = 0L;
			int deviceListSize = device.length;
				
			for (int i = 0; i < deviceListSize; i++) {
				
				
				deviceName = device[i];
				String[] aliases = null;
			try {
				aliases = getDeviceAliases(deviceName);				
				if (aliases == null) {
					result.add("Error - "+deviceName + " Device not found.");
					continue;
				} else {
					if (aliases.length == 0) {
						result.add("Error - giaddr list not found for "+deviceName + " Device.");
						continue;
					}
				}
			} catch (Exception e) {
				logcat.error(e,e);
			}

				aliasValue = 0L;
				try {
					
					for (int giaddrIdx = 0; giaddrIdx < aliases.length; giaddrIdx++)
					{
				try {
					aliasValue = IPUtilities
							.parseDottedIpToLong(aliases[giaddrIdx]);
					
				} catch (Exception e) {
					logcat.error(e,e);
					continue;
				}
					logcat.debug("Get Subscriber without vlink for the device "+deviceName);
						subsArray = sceRepository.getSubsRelatedToDevice(
							aliasValue, directionAsStr,
							config.isPeriodicSnmpBgSubscribers());
					
					// Called for every parsed giaddr, even when the repository returned null, with
					// the alias string as the device IP and isClu set to true.
					addToLoginQueue(subsArray, aliases[giaddrIdx], true);
					
					if(subsArray != null)
					{
						for(String subs: subsArray)
						{
							logcat.debug(subs);
						}
					}
				}
			} catch (Exception e) {
				StringBuffer strBuf = new StringBuffer();
				strBuf
						.append("Error - Failed to get all subscribers. related to device ");
				strBuf.append(deviceName);
				strBuf.append(", giaddr=");
				strBuf.append(IPUtilities.ipLongToString(aliasValue));
				result.add(strBuf.toString());
				logcat.error(strBuf.toString() + ", ERROR:" + e, e);				
			}
			}
 
		}

		return (String[]) result.toArray(new String[result.size()]);
		
	}
	
	/**
	 * Returns "N/A" for an unknown device.
	 */
	public String getDeviceInfoSupportUsage(String deviceName) {
		DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
		if (device == null) {
			return "N/A";
		}
		return device.toString();
	}
	
	/**
	 * Same "N/A" convention as getDeviceInfoSupportUsage, so callers cannot tell an unknown device
	 * from a literal value by type.
	 */
	public String getDeviceIP(String deviceName) {
		DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
		if (device == null) {
			return "N/A";
		}
		return device.getDeviceIp();
	}
	
	/**
	 * Unknown names are ignored without any report.
	 */
	public void resetDeviceInternalCounterDevelopperUsage(String deviceName) {
		
		DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
		
		if (device == null) {
			return;
		}
		
		device.resetInternalCounters();
	}

	public Object[] enableLoggingOnDevice(String[] deviceList) {
		return setLoggingOnDevice(deviceList, true);
	}

	public Object[] disableLoggingOnDevice(String[] deviceList) {
		return setLoggingOnDevice(deviceList, false);
	}

	/**
	 * Returns an empty array on success, or one message saying either the device was not found or
	 * the device refused the host name.
	 */
	public String[] setDeviceHostName(String deviceName, String hostName) {

		ArrayList result = new ArrayList();

		DeviceData device = DeviceContainer.getInstance().getDevice(
				translateSysNameToDeviceName(deviceName));

		if (device == null) {
			StringBuffer strBuff = new StringBuffer();
			strBuff
					.append("Failed to set host name on device, since device '");
			strBuff.append(deviceName);
			strBuff.append("' was not found in VLM");
			result.add(strBuff.toString());
		} else if (!device.setDeviceHostName(hostName)) {
			result
					.add("Failed to set host name to device, look in the user log for more information");
		}

		return (String[]) result.toArray(new String[result.size()]);
	}

	/**
	 * This function enables / disables the logging on given device.
	 * 
	 * @param deviceList
	 * @param isToLog
	 * @return
	 */
	public Object[] setLoggingOnDevice(String[] deviceList, boolean isToLog) {
		logcat.debug("In disableLoggingOnDevice");
		ArrayList result = new ArrayList();
		// Standby rejects the whole request with one message; otherwise unknown devices each add a
		// message and known ones are switched.
		if (!isActiveState) {
			result.add("Operation rejected, system is not in active mode");
			return result.toArray();
		}

		DeviceContainer deviceContainer = DeviceContainer.getInstance();
		DeviceData device = null;
		String deviceName = null;
		for (int i = 0; i < deviceList.length; i++) {

			deviceName = translateSysNameToDeviceName(deviceList[i]);
			device = deviceContainer.getDevice(deviceName);
			if (device != null) {
				if (isToLog) {
					device.enableLogging();
				} else {
					device.disableLogging();
				}
			} else {
				StringBuffer strBuff = new StringBuffer();
				strBuff.append("Failed to ");
				strBuff.append(isToLog ? "enable" : "disable");
				strBuff.append(" logging on device, device '");
				strBuff.append(deviceName);
				strBuff.append("' was not found");
				result.add(strBuff.toString());
			}
		}
		return result.toArray();
	}
	
	public boolean isSceExists(String sceName){
		return SceContainer.getInstance().isExist(sceName);
		
	}
	
	/**
	 * Index must be non-negative and direction must be DIRECTION_UP (0) or DIRECTION_DOWN (1);
	 * anything else throws before the repository is called.
	 */
	public String getChannelName(int vlinkIndex, short direction, String giaddr)
	{
		if(vlinkIndex < 0)
		{
			throw new IllegalArgumentException("Vlink index can not have negative value");
		}

		if(direction != DIRECTION_DOWN && direction != DIRECTION_UP)
		{
			throw new IllegalArgumentException("Illegal direction value "+direction);
		}
		
		DataRepository db = DBFactory.getDataRepository();
		
		return db.getChannelName(vlinkIndex,direction,giaddr);
	}

	/**
	 * Looks up rows by index, direction and SCE name, then fills in the derived slots; an empty
	 * SCE name throws.
	 */
	public Object[] getVlinkDataByIndex(int vlinkId, short direction,
			String sceName) {
	  

		if(sceName == null || sceName.length() == 0)
		{
			throw new IllegalArgumentException("Illegal Vlink name, can not null or empty");
		}
		
		DataRepository db = DBFactory.getDataRepository();

		Object[] retValue = db.getVlinkData(vlinkId, direction, sceName);
		
		internalGetVlinkData(db, retValue);
		
		return retValue;
	}
	
	private Object[] getVlinkDataByIndexAndName(int vlinkId, short direction,String vName) {


		DataRepository db = DBFactory.getDataRepository();

		Object[] retValue = db.getVlinkDataByIndexAndName(vlinkId, direction,vName);

		internalGetVlinkData(db,retValue);

		return retValue;
	}
	
	public String getDeviceSceName(String deviceName)
	{
		DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
		if (device == null)
			return null;
		
		return device.getSceName();
	}

	/**
	 * Names containing WB_LABEL are parsed into a base name, direction and trailing index; all
	 * other names are looked up directly.
	 */
	public Object[] getVlinkDataByName(String vlinkName) {

		if (vlinkName == null || vlinkName.length() == 0) {
			throw new IllegalArgumentException(
					"Illegal Vlink name, can not null or empty");
		}
		Object[] retValue;
		
		if(vlinkName.contains(WB_LABEL))
		{
			String vName = vlinkName.split(":")[0];
			// indexOf gives -1 when the label is missing; only a position above 0 selects
			// upstream, so both -1 and 0 fall to downstream.
			short direction = (short)vlinkName.toLowerCase().indexOf(UPSTREAM_LABEL); 
			String[] strvlinkIds = vlinkName.split("-");
			int len = strvlinkIds.length;
			
			if(direction > 0)
				direction = DIRECTION_UP;
			else
				direction = DIRECTION_DOWN;
						 
			// Example: "Dev1:WB Upstream-7" gives base name "Dev1", label position 8 (upstream)
			// and index 7 from the text after the last '-'; a non-numeric tail throws
			// NumberFormatException.
			retValue = getVlinkDataByIndexAndName(Integer.parseInt(strvlinkIds[len-1]), direction,vName);
		}
		else
		{
			DataRepository db = DBFactory.getDataRepository();
			retValue = db.getVlinkData(vlinkName);
			internalGetVlinkData(db, retValue);
		}
		return retValue;
	}
	
	public Object[] getVlinkDataByChannelName(String channelName)
	{
		if(channelName == null || channelName.length() == 0)
		{
			throw new IllegalArgumentException("Illegal Vlink name, can not null or empty");
		}
		
		DataRepository db = DBFactory.getDataRepository();
		Object[] retValue = db.getChannelVlinkData(channelName);
		
		internalGetVlinkData(db, retValue);

		return retValue;
	}

	/**
	 * Fills the SCE name, additional info and associate vlinks of each raw vlink entry.
	 * 
	 * @param retValue
	 */
	private void internalGetVlinkData(DataRepository db, Object[] retValue) {
		Object[] vlinkDataRaw = null;

		DeviceContainer deviceCont = DeviceContainer.getInstance();
		DeviceData device = null;
		
		// Rows are filled in place, so the caller's array is the result; rows whose device name
		// slot is null are left untouched.
		for (int i = 0; i < retValue.length; i++) {
			vlinkDataRaw = (Object[]) retValue[i];
			if (vlinkDataRaw[VLINK_DATA_DEVICE_NAME] != null) {
				device = deviceCont.getDevice(vlinkDataRaw[VLINK_DATA_DEVICE_NAME].toString());
				// A known device supplies its SCE name and clears the additional-info slot; an
				// unknown one gets "N/A" and an explanatory message instead.
				if (device != null) {
					vlinkDataRaw[VLINK_DATA_SCE_NAME] = device.getSceName();
					vlinkDataRaw[VLINK_DATA_ADDTINAL] = null;
				}
				else
				{
					vlinkDataRaw[VLINK_DATA_SCE_NAME] = "N/A";
					vlinkDataRaw[VLINK_DATA_ADDTINAL] = "Device does not exist";
				}
				
				// The direction slot must hold a Short; the associate lookup always uses the
				// opposite direction, so an upstream row gets its downstream associates and vice
				// versa.
				short vlinkDirection = (Short)vlinkDataRaw[VLINK_DATA_DIRECTION];
				short associateDirection;
				if(vlinkDirection == DIRECTION_UP)
					associateDirection = DIRECTION_DOWN;
				else
					associateDirection = DIRECTION_UP;
				
				vlinkDataRaw[VLINK_DATA_ASSOCIATE_VLINKS] =  db.getAssociateVlinks(Integer.valueOf(vlinkDataRaw[VLINK_DATA_VLINK_ID].toString()),
							vlinkDataRaw[VLINK_DATA_DEVICE_NAME].toString(),vlinkDirection,associateDirection);
			}
		}
	}

	/**
	 * Returns one id per name, in input order; a null input gives an empty array.
	 */
	public int[] getVlinkIDs(String[] vlinkName) {
		if (vlinkName == null)
			return new int[0];

		int result[] = new int[vlinkName.length];

		DataRepository db = DBFactory.getDataRepository();

		Object[] obj = null;
		for (int i = 0; i < result.length; i++) {
			obj = db.getVlinkData(vlinkName[i]);
			// A name with no rows maps to -1; with several rows only the first row's id is used.
			if (obj.length == 0)
				result[i] = -1;

			else {
				result[i] = Integer
						.parseInt(((Object[]) obj[0])[VLINK_DATA_VLINK_ID].toString());
			}
		}

		return result;
	}

	/**
	 * An IllegalArgumentException from the range query becomes an empty array rather than
	 * propagating.
	 */
	public DeviceVLinks[] getVLinksNamesInRange(String sceName,
			String lastBulkEnd, int numOfVlinks) {

		try {
			return getVLinksInRange(sceName, lastBulkEnd, numOfVlinks);

		} catch (IllegalArgumentException e) {
			return new DeviceVLinks[0];

		}

	}

	public int getMaxVLinksInSce(String sceName) {
		SceRepositoryData sceRepository = new SceRepositoryData();

		return sceRepository.getSceMaxPossibleVlinks(sceName);
	}
	
	public int getNumFreeVlinkIdInSce(String sceName,short direction) {
		SceRepositoryData sceRepository = new SceRepositoryData();

		return sceRepository.getSceNumFreeVlinkId(sceName,direction);
	}
	
	public ArrayList[] getAllChannelsAssociatedToSCE(String sceName) {
		SceRepositoryData sceRepository = new SceRepositoryData();

		return sceRepository.getChannelIndicesAssociatedWithSCE(sceName);
	}
	
	/**
	 * The SCE object is used directly from the container lookup, with no check for an unknown
	 * name.
	 */
	public HashSet getIgnoredUpChannelsAssociatedToSCE(String sceName) {
		SceObject so = SceContainer.getInstance().getSceObject(sceName);
				
		return so.getIgnoreUpVlinkIds();
	}
	
	public HashSet getIgnoredDownChannelsAssociatedToSCE(String sceName) {
		SceObject so = SceContainer.getInstance().getSceObject(sceName);
		
		return so.getIgnoreDownVlinkIds();
	}

	public DeviceVLinks[] getVlinkNamesWithPrefix(String sceName,
			String lastBulkEnd, int numOfVlinks, String prefix) {

		return getVlinksWithPrefix(sceName, lastBulkEnd, numOfVlinks, prefix);
	}

	public DeviceVLinks[] getVlinksWithPrefix(String sceName,
			String lastBulkEnd, int numOfVLinks, String prefix) {
		
		if(logcat.isDebugEnabled())
			logcat.debug("getVlinksWithPrefix lastBulkEnd="+lastBulkEnd+' '+", maxNumOfVlinks="+numOfVLinks+", prefix="+prefix);

		SceRepositoryData sceRepository = new SceRepositoryData();

		return sceRepository.getVLinksInRangeWithPrefix(sceName, lastBulkEnd,
				numOfVLinks, prefix);
	}


	public String[] getSubscribersRelatedToVlink(int vlinkId, long alias,
			String direction, int numOfSubs, String lastBulkEnd,
			String prefix) {
		if(logcat.isDebugEnabled())
			logcat.debug("getSubscribersRelatedToVlink lastBulkEnd="+lastBulkEnd+", alias="+alias+" direction= "+direction+", maxNumOfVlinks="+numOfSubs);

		// Only the exact column names "upVlinkId" and "downVlinkId" are accepted; anything else
		// throws before the repository is used.
		if (!direction.equals("upVlinkId") && !direction.equals("downVlinkId")) {
			throw new IllegalArgumentException("Illegal direction value "
					+ direction + ", value must be "+"upVlinkId"+" or "+"downVlinkId");
		}

		// Null paging cursor and prefix both become empty strings, so the first page and "no
		// prefix" are requested that way.
		String name = (lastBulkEnd == null) ? "" : lastBulkEnd;
		String lclPrefix = (prefix == null) ? "" : prefix;

		SceRepositoryData sceRepository = new SceRepositoryData();

		return sceRepository.getSubscribersRelatedToVlink(vlinkId,
				direction, alias, name, numOfSubs, lclPrefix);
	}
	
	/**
	 * This function is called periodically and triggers the removal of
	 * unrequired dynamically added giaddresses.
	 */
	public void removeUnRequiredIPs() {
		// The boot check comes first, so removal never runs before resetIsBoot clears the flag.
		logcat.debug("In removeUnRequiredIPs since isBoot value = " + isBoot);
		
		if(isBoot) {
			logcat.debug("Drop removeUnRequiredIPs since isBoot value = true");
			return;
		}
		
		// All three conditions are needed: active state, VLM started and dynamic giaddr removal
		// enabled.
		if (isActiveState && config.isStarted() && config.isDynamicGiaddrRemovalStart()) {
			logcat.info("removeUnRequiredIPs");
			Date date = new Date();
			// The expected time is pushed forward by the configured wait in minutes, e.g. 10 gives
			// now plus 600000 ms.
			nextExpectedDynamicGiaddrRemovalOperation = date.getTime()
	        + (config.getWaitingTimeInMSForDynamicGiaddrRemoval()*(long)MILLIS_IN_MINUTE);
			// The IP-to-hostname cache is cleared only after the removal, and only when the
			// removal branch ran.
			VLinkDataSynchMngr.getInstance().removeUnRequiredIPs();
			
			//Clear Ip to cache
			VLinkDataSynchMngr.getInstance().clearIpToHostNameCache();
	    }
		else
		{
			if(logcat.isDebugEnabled())
				logcat.debug("Avoid removal of unrequired IP since state is not active. isActiveState = "+isActiveState+", config.isStarted() "+config.isStarted()+", config.isDynamicGiaddrRemovalStart()"+config.isDynamicGiaddrRemovalStart());
		}
	}
	
	/**
	 * Verifies that the given devices can be removed.
	 * Returns an error for each device that does not exist or is of static type.
	 *
	 * @param deviceList
	 */
	public String[] verifyDeviceRemoval(String[] deviceList){
		ArrayList result = new ArrayList();
	
		DeviceContainer deviceContainer = DeviceContainer.getInstance();
	
		DeviceData device = null;
		String deviceName = null;
	
		// Each name is translated from sys name first; the message uses the translated name.
		for (int i = 0; i < deviceList.length; i++) {
	
			deviceName = translateSysNameToDeviceName(deviceList[i]);
			device = deviceContainer.getDevice(deviceName);
	
			if(device == null){
				result.add("Device '"+deviceName+"' does not exist in the system");
			}else {
	             // Static devices add an error, so an empty result means every listed device
	             // exists and is dynamic.
	             if(device.isStaticType()){
	            	 result.add("Device '"+deviceName+"' Is Static, operation is applicable on Dynamic Devices only");
	               }
		}
	
		}
	   return (String[]) result.toArray(new String[result.size()]);
	   }
	
	/**
	 * This function is called to remove the given devices.
	 *
	 * @param deviceList
	 */
	public void removeDevices(String[] deviceList){
		
		// A null list is accepted silently here, whereas verifyDeviceRemoval dereferences its list
		// directly.
		if(deviceList == null)
			return;
		
		DeviceData device = null;
		DeviceContainer deviceContainer = DeviceContainer.getInstance();
		String deviceName = null;

		for (int i = 0; i < deviceList.length; i++) {
	
			deviceName = translateSysNameToDeviceName(deviceList[i]);
			device = deviceContainer.getDevice(deviceName);
	
			// Unknown names are skipped without a report, and no static-type check is made here;
			// verifyDeviceRemoval is the place that reports those.
			if (device != null) {
	        	device.clearDevice();
	        }
		}

	}
	
	private DeviceVLinks[] getVLinksInRange(String sceName, String lastBulkEnd, int numOfVLinks) {

		if(logcat.isDebugEnabled())
			logcat.debug("getSubscribersInRange " + lastBulkEnd + ' '
					+ numOfVLinks);

		SceRepositoryData sceRepository = new SceRepositoryData();

		return sceRepository.getVLinksInRange(sceName, lastBulkEnd, numOfVLinks);

	}

	/**
	 * This function is called each config.getMonitorTimeInMinutes minutes and
	 * start DeviceQueryMngr operation.
    */
    public void startQuery() {

	    	// Scheduled ticks during boot are dropped until resetIsBoot runs.
	    	if(isBoot)
			{
				logcat.debug("Drop startQuery since isBoot value = true");
				return;
			}
	    
		    if (!isActiveState) {
			    logcat.info("Ignoring startQuery due to standby mode.");
			    return;
		    }
		
            // A current monitor period of 0 disables the run even when active and started.
            if (isActiveState && config.isStarted() && config.getCurrentMonitorTimeInMinutes() > 0) {
    		    logcat.info("Start Query operation on all devices");
		        Date date = new Date();
		        // The expected next time uses the configured period, not the current one, e.g. 5
		        // minutes gives now plus 300000 ms.
		        nextExpectedQueryOperation = date.getTime()
				        + (config.getMonitorTimeInMinutes() * MILLIS_IN_MINUTE);
				try {
					// The CMTS map is reloaded only when it is empty; a load failure is logged and
					// the device queries still start.
					if (cmtsdetails.isEmpty())
						loadCMTSFile();
				} catch (Exception exp) {
					logcat.error("startQuery::Unable to load cmts details.");
				}
	    		DeviceQueryMngr.getInstance().startQueryOnAllDevices();
		    }
	    }
	
	/** This function is called periodically and handles Periodic SnmpBgQuery in order to sync Subscribers from Device.
	 */
	public void periodicSnmpBgQuery(String subscriberMode) {
		
	    	if(isBoot)
			{
				logcat.debug("Drop periodicSnmpBgQuery since isBoot value = true");
				return;
			}
	    	// Only the caller that flips the flag from false to true runs the loop; the finally
	    	// block resets it even after an exception.
	    	if(periodicSnmpBgRunning.compareAndSet(false, true))
	    	{	    		
		    	try {
					//Iterate devices and run queries on all devices
					String deviceQueryMode; 
					DeviceData[] deviceList = DeviceContainer.getInstance().getAllDevices();
					for(int j=0;j<deviceList.length;j++) {
						logcat.debug("Running periodic snmp bg query "+deviceList[j].getName());						
						deviceQueryMode = deviceList[j].getVlinkModeForPeriodicSnmpBgQuery();	
						// Devices with no mode or with the default mode are skipped; every other
						// device is queried with its own mode and the given subscriber mode.
						if (deviceQueryMode != null && !deviceQueryMode.equals(VLinkConfiguration.VLINK_MANAGER_PERIOD_SNMP_BG_QUERY_DEFAULT_MODE)) {
							snmpBgQuery(deviceList[j].getName(), deviceQueryMode, subscriberMode);
						}
					}
			    } catch (Exception e){
			    	logcat.error("periodicSnmpBgQuery::Unable to get subscriber details ", e);
			    } finally {
			    	periodicSnmpBgRunning.set(false);	    	
			    }
	    	} else {
	    		logcat.warn("Periodic SNMP BG query is already running");
	    	}
	}

	/**
	 *  This function queries the subscribers behind each giaddr of the device
	 *  and adds them to the login queue.
	 * @param deviceName
	 * @param queryMode
	 * @return String[]
	 */
    public String[] snmpBgQuery(String deviceName, String queryMode, String subscriberMode) {
    	
    	logcat.debug("SNMP BG Query call for device "+deviceName + " query mode " + queryMode);
    	
    	String[] subsList = null;
    	
    	SceRepositoryData sceRepository = new SceRepositoryData();
		
		String[] directionAsStr = new String[] { "upVlinkId", "downVlinkId" };
		long aliasValue = 0L;
		
		// Uses the exact device name with no sys-name translation, and returns null for an unknown
		// device.
		DeviceData device = DeviceContainer.getInstance().getDevice(deviceName);
		if (device == null) {
			logcat.error("SNMP BG: " + deviceName + " is unknown device");
			return subsList;
		}
			
		String[] aliases = device.GetDeviceAliases();  
		

		logcat.debug("SNMP BG: Got the alias for device "+device.getName()+" : "+ Arrays.toString(aliases));
		try {
			// Each giaddr alias is parsed and queried on its own; a bad alias is logged and
			// skipped, and any other exception ends the loop for this device.
			for (int giaddrIdx = 0; giaddrIdx < aliases.length; giaddrIdx++) {
				try {
					aliasValue = IPUtilities.parseDottedIpToLong(aliases[giaddrIdx]);
				} catch (Exception e) {
					logcat.error("Error - Failed to get all subscribers. related to giaddr " + aliases[giaddrIdx], e);
					continue;
				}

				logcat.debug("Get Subscriber without vlink for the device "+ deviceName);
				subsList =  sceRepository.getSubscriberOnDevice(aliasValue, directionAsStr,
						queryMode, subscriberMode, config.isPeriodicSnmpBgSubscribers());
				
				// Subscribers are queued per giaddr with the alias as device IP and isClu true,
				// whether or not the list is null.
				addToLoginQueue(subsList, aliases[giaddrIdx], true);
				
				if (subsList != null) {
					logcat.debug("No of subs added to queue : "+subsList.length);
				}
			} 
		} catch (Exception e) {
			StringBuffer strBuf = new StringBuffer();
			strBuf.append("Error - Failed to get all subscribers. related to device ");
			strBuf.append(deviceName);
			strBuf.append(", giaddr=");
			strBuf.append(IPUtilities.ipLongToString(aliasValue));
			logcat.error(strBuf.toString() + ", ERROR:" + e, e);			
		}
		    	
    	// Only the list of the last giaddr processed is returned; earlier lists were already
    	// queued.
    	return subsList;
    }

	/**
	 * This function is not active and always returns 0.
	 * 
	 * @return
	 */
	public int monitor() {
		return 0;
	}

	/**
	 * This function is invoked (over JMX) when the system role is changed
	 * to active.
	 * 
	 * @return
	 */
	public int makeActive() {
		logcat.info("Making active the VLM Mbean");
		// The flag is set before anything else, so the methods below that check isActiveState
		// already see the active state.
		isActiveState = true;

		// The monitor, SNMP BG task and mapping removal run only for a started VLM, but the init
		// operation below starts in every case.
		if (config.isStarted()) {
			//read cmtsdetails
			try{
				loadCMTSFile();
			}
			catch(IOException e)
			{
				logcat.error("Failed to CMTS file: " + Exceptions.getExceptionDumpString(e,false));
			}
			
			config.startMonitor();
			config.startSnmpBgQuery();
			// Asks every registered LEG to remove its mappings for both directions.
			removeMappings();
		}
		VLinkInitOperation initOperation = new VLinkInitOperation(this, config
				.getVlinkConfigFile(), logcat);
		initOperation.start();
		logcat.debug("Finished making VLM LEG Active");
		return 0;
	}

	/**
	 * This function is invoked (over JMX) when the system role is changed
	 * to standby.
	 * 
	 * @return
	 */
	public int makeStandby() {
		logcat.debug("Making VLM LEG Standby");
		// Clears the flag and removes all three scheduler tasks; the device query manager itself
		// is not stopped here.
		isActiveState = false;

		stopMonitor();
		stopPeriodicSnmpBgQueryTask();

		logcat.debug("Finished making VLM LEG Standby");
		return 0;
	}

	private void removeMappings() {
		// Both calls use the one-String signature that LEGs must advertise for "removeMappings" to
		// be matched.
		String[] signature = new String[] { String.class.getName() };

		callLegOperation("removeMappings", new Object[] { "upVlinkId" },
				signature);
		callLegOperation("removeMappings", new Object[] { "downVlinkId" },
				signature);
	}

	public String getDescription() {
		return "Handles the VLM";
	}

	/**
	 * This function return the error that VlinkManager have.
	 * 
	 * @return
	 */
	public String getCurrentError() {
		return null;
	}

	/**
	 * @see OperationalStateAgent.getOperationalStateAgents
	 *      getOperationalStateAgents
	 * @return OperationalStateAgent[]
	 */
	public OperationalStateAgent[] getOperationalStateAgents() {
		// This bean reports itself as its only operational state agent.
		return new OperationalStateAgent[] { this };
	}

	/**
	 * Reset the isBoot flag, so that the scheduled tasks are no longer dropped.
	 */
	protected void resetIsBoot() {
		logcat.debug("Resetting isBoot value.");
		// After this, scheduled startQuery, removeUnRequiredIPs and periodicSnmpBgQuery calls run
		// normally.
		isBoot = false;
	}
	/** 
	 * This function is called by VLM legs to register themselves.
	 * 
	 */
	public void registerToVLM(VLMLEGInterface vlmLEG) {
		// Keyed by the LEG's object name, so a repeated registration replaces the stored operation
		// list instead of adding a second entry.
		legOperations.put(vlmLEG.getMbeanObjectName(), vlmLEG
				.getSupportedOperations());
	}

	/** 
	 * This function is called by VLM legs to check if VLM leg is started or not.
	 * 
	 */
	public boolean isLegStarted(ObjectName obj_name) {
		// A LEG counts as started once it has called registerToVLM.
		return legOperations.containsKey(obj_name);
	}

	/** 
	 * This function is used to invoke any operation on the registered VLM legs.
	 * If operation not supported by any of the MBean no exception will throw.
	 * 
	 */
	public void callLegOperation(String operationName, Object[] params,
			String[] signature) {

		// Each registered LEG that advertises a matching operation gets the call; an unsupported
		// operation is skipped without error.
		for (ObjectName vlmLeg : legOperations.keySet()) {
			if (isOperationSupported(vlmLeg, operationName, params, signature)) {
				try {
					getMBeanServer().invoke(vlmLeg, operationName, params,
							signature);
				} catch (Exception e) {
					// Invoke failures are logged and not rethrown, so one failing LEG does not
					// stop the others.
					logcat.error("Failed invoking " + operationName
							+ " with Params: " + params + ", Signature: "
							+ signature + "on " + vlmLeg
							+ "in VLM callLegOperation");
				}
			}
		}

	}

	/**
	 * This function will return true if operation support by MBean
	 * 
	 */
	private boolean isOperationSupported(ObjectName leg, String operationName,
			Object[] params, String[] signature) {

		// Only the first operation with the requested name is examined; a later overload with the
		// same name is never considered.
		for (MBeanOperationInfo mOper : legOperations.get(leg)) {

			if (mOper.getName().equals(operationName)) {

				MBeanParameterInfo[] pInfo = mOper.getSignature();
				// A null signature matches only an operation with no parameters.
				if (signature == null && pInfo.length <= 0)
					return true;

				// Lengths must be equal; an empty, non-null signature also matches a parameterless
				// operation.
				if (signature != null && signature.length == pInfo.length) {

					for (int i = 0; i < signature.length; i++) {

						// Each given type name must equal the advertised parameter type exactly,
						// e.g. "boolean" does not match "java.lang.Boolean".
						if (!(signature[i].equals(pInfo[i].getType())
								&& signature[i].contains(pInfo[i].getType())))
							return false;
					}
					return true;

				} else
					return false;
			}
		}
		return false;
	}

	/**
	 * Forwards the subscribers for one device IP to every LEG that supports addToLoginQueue with
	 * (String[], String, boolean); isClu is boxed into the parameter array.
	 */
	public void addToLoginQueue(String[] subsData, String deviceIp,
			boolean isClu) {

		String[] signature = new String[] { String[].class.getName(),
				String.class.getName(), boolean.class.getName() };

		Object[] params = new Object[] { subsData, deviceIp, isClu };

		callLegOperation("addToLoginQueue", params, signature);
	}
	
	public String importexportcsvfile(String srcFileName, String dstFileName) throws IOException {
				
		// The output file always goes into the config folder under the code root; only the source
		// file name is used as given.
		String strConfigDir = FileManagerMBean.getCodeRoot()+"config";
		String strExportFile = strConfigDir+File.separator+dstFileName;
		
		String configPath = new File(strConfigDir).getCanonicalPath();
		String exportPath = new File(strExportFile).getCanonicalPath();
		// Canonical paths resolve "..", so a destination such as "../x.csv" lands outside the
		// config folder and throws before any file is opened.
		if (!exportPath.startsWith(configPath + File.separator)) {
			throw new IOException("Export file must be located inside the config folder: " + dstFileName);
		}
		
		String result = null;
	
		BufferedReader br = new BufferedReader(new FileReader(srcFileName));
		BufferedWriter bw = new BufferedWriter (new FileWriter (strExportFile));
		
		// process writes and closes both files, then the CMTS map is reloaded; that reload reads
		// export.csv or import.csv, so the new file is picked up only when dstFileName matches the
		// name loadCMTSFile expects.
		result = process (br, bw);
		//load the configuration in memory
		loadCMTSFile();
		
		return result;
				
	}
	
	/**
	 * Resolves the given subscriber names to a map of giaddr to subscriber list and queues each
	 * non-empty list for its giaddr. Returns a one-element array holding that map.
	 */
	public Object[] importSubsIntoQueue(String[] subs) throws SubscriberDoesNotExistException, DBSqlException
	{
		ArrayList resultList = new ArrayList();
		StringBuffer sb = new StringBuffer();
		
		boolean check = true;
		
		// Build a quoted, comma separated list; embedded quotes are doubled
		for (int i = 0 ; i < subs.length ; i++) {
			// Single quotes are doubled; e.g. {"x", "o'k"} becomes 'x','o''k'. A null entry is
			// written as 'null'.
			String quotedSub = subs[i] == null ? null : subs[i].replace("'", "''");
			if(check)
			{
				sb.append("'"+quotedSub+"'");
				check = false;
			}
			else
			{
				sb.append(",'"+quotedSub+"'");
			}
		}
		
		// An empty input array produces an empty string here, which is passed on unchanged.
		HashMap resultMap = getSubscriberNames(sb.toString());
		
		String[] result = null;
		
		Iterator itr = resultMap.keySet().iterator();
		
		while(itr.hasNext())
		{
			String giaddr = itr.next().toString();
			ArrayList list = (ArrayList)resultMap.get(giaddr);
			if (list != null && list.size() > 0) {
			result = (String[]) list.toArray(new String[list.size()]);
				// The map key is used as the device IP for the login queue.
				addToLoginQueue(result, giaddr, true);
				if(result != null)
				{
					for(int j=0;j<result.length;j++)
					{
						logcat.debug(result[j].toString());
					}
				}
			}
		}
			resultList.add(resultMap);
			return resultList.toArray();
	}
	
	/**
	 * Compares database devices and SCEs with the configured ones and returns a report; with
	 * toClear true it also moves devices whose SCE changed and removes stale database entries,
	 * otherwise it only lists them.
	 */
	public String checkStaleEntry(boolean toClear) {
		
		SceContainer sceContainer = SceContainer.getInstance();
		DeviceContainer deviceContainer = DeviceContainer.getInstance();
		VLinkDataSynchMngr dataSynchMngr = VLinkDataSynchMngr.getInstance();
		

		// check for Devices
		HashMap<String,DeviceIndices> dbDeviceList = DBFactory.getDataRepository().getAllDevices();
		// The key set is a view of the HashMap, so removing names below also removes them from
		// dbDeviceList; names left over are devices in the database but not in the configuration.
		Set<String> dbDeviceNames = dbDeviceList.keySet();
		DeviceData[] deviceList = deviceContainer.getAllDevices();
		StringBuffer sb = new StringBuffer("\n");
		DeviceIndices dbDevice = null;
		DeviceData configDevice = null;
		
		if (deviceList != null && deviceList.length > 0) {
			for (int i = 0; i < deviceList.length; i++) {
				if (dbDeviceNames.contains(deviceList[i].getName())) {
					
					dbDevice = dbDeviceList.get(deviceList[i].getName());
					configDevice = deviceList[i];

					//Check if device is moved from one SCE to another SCE
					if((dbDevice != null && configDevice != null) && !(dbDevice.getSceName().equals(configDevice
						.getSceName()))){
						
						// Moving needs the new SCE's IP from the stored configuration, so this
						// path depends on postAllApply having saved it.
						if(toClear)
						{
							String newSceName = configDevice.getSceName();
							String newSceIP = configuration.getStringParam("SCE."+ newSceName, "ip", "");

							if(newSceName == null || newSceIP == null)
							{
								logcat.warn("SCE name / IP not found for the configured device '"+configDevice.getName()+"', SCE name : '"+newSceName+"', SCE ip : '"+newSceIP+"'");
								// This continue skips the name removal below, so the device stays
								// in the leftover set and is handled as stale in the next section.
								continue;
							}
							
							// The device gets its new SCE name and IP before it is moved, and the
							// move is told whether the old SCE still exists in the configuration.
							configDevice.updateNewSceName(newSceIP, newSceName);
							
							
							//Remove Device from old SCE
							boolean isOldSceExistCfg = isSceExistInCfg(dbDevice.getSceName());
							 
							configDevice.moveDeviceToOtherSce(dbDevice.getSceName(), configDevice.getSceName(), isOldSceExistCfg,
									true);
							sb.append("Device '").append(deviceList[i].getName())
							.append("' is moved to new SCE, from '")
							.append(dbDevice.getSceName()).append("' to '").append(configDevice.getSceName()).append("'\n");
						}
						else
							sb.append("SCE changed for device '").append(deviceList[i].getName()).append("' from, '").
							append(dbDevice.getSceName()).append("' to '")
							.append(configDevice.getSceName()).append("'\n");
					}
					
					// Matched names leave the set, so only unmatched database devices remain for
					// the stale pass.
					dbDeviceNames.remove(deviceList[i].getName());
				} else {
					logcat
							.info("Device'"
									+ deviceList[i].getName()
									+ "' not found in DB which is present in current configuration.");
				}

			}
		}
		if (dbDeviceNames.size() > 0) {
			String deviceNameToRemove = null;
			Iterator<String> iter = dbDeviceNames.iterator();
			sb.append("\nStale Devices found in DB: \n");
			DeviceData deviceToBeRemoved = null;
			
			while (iter.hasNext()) {
				deviceNameToRemove = iter.next();
				if(toClear){
				logcat.info("Removing a stale entry for device '"
						+ deviceNameToRemove + "'");
				dbDevice = dbDeviceList.get(deviceNameToRemove);
				// A temporary device object is built from the database row so the sync manager can
				// remove it with the row's SCE name and IP.
				deviceToBeRemoved = new DeviceData(dbDevice.getName(), dbDevice.getSysName(), dbDevice.getType(), false);
				dataSynchMngr.removeDeviceOperation(deviceToBeRemoved, dbDevice.getSceName(), dbDevice.getDeviceIP(),
						sceContainer.isExist(dbDevice.getSceName()), null, true);
				sb.append("Removed the device '").append(deviceNameToRemove.toString()).append("'\n");
				}
				else{
					logcat.info("Found a stale device '" +deviceNameToRemove+"'");
					sb.append(deviceNameToRemove).append("\n");
				}	
			}
		} else {
			sb.append("No stale Devices found in DB. \n");
		}

		// check for SCEs
		Map<String,SceData> dbSceList = DBFactory.getDataRepository().getAllDeviceSces();
		Set<String> dbSceNames = dbSceList.keySet(); 
		SceObject[] sceObjects = sceContainer.getAllSces();
		SceObject sceObject = null;
		if (sceObjects != null && sceObjects.length > 0) {
			for (int i = 0; i < sceObjects.length; i++) {
				sceObject = sceObjects[i];
				// Configured SCEs are removed from the database name set; a false return means the
				// configured SCE has no database entry, which is only logged.
				if (!dbSceNames.remove(sceObject.getSceName())) {
					logcat
							.info("SCE '"
									+ sceObject.getSceName()
									+ "' not found in DB which is present in current configuration.");
				}
			}
		}

		if (dbSceNames.size() > 0) {
			sb.append("\nStale SCEs found in DB: \n");
			String sceName = null;
			Iterator<String> iter = dbSceNames.iterator();
			while (iter.hasNext()) {
				sceName = iter.next();
				if(toClear){
					logcat.info("Removing a stale entry for SCE "
							+ sceName);
					// With toClear each leftover SCE is cleared through the sync manager; without
					// it the name is only listed.
					dataSynchMngr.clearSceOperation(sceName);
					sb.append("Removed the SCE '").append(sceName).append("'\n");
				
				} else {
				logcat.info("Found a stale entry for SCE : '" + sceName);
				sb.append(sceName).append("'\n");
				}
			}
		} else {
			logcat.info("No stale entries found for SCE");
			sb.append("No stale SCE found\n");
		} 
		
		return sb.toString();
	}
	
	/**
	 * Reads the flag from the configuration singleton rather than the config field.
	 */
	public boolean isClearStaleEntries(){
		return VLinkConfiguration.getInstanace().isClearStaleEntries();
	}
	
	/**
	 * A null name is logged but the lookup still runs, with "SCE.null" as the section name.
	 */
	private boolean isSceExistInCfg(String sceName) {
		if (sceName == null) {
			logcat.error("isSceExistInCfg: SCE Name is null");
		}
		
		return configuration.getSection("SCE." + sceName) != null;
	}
	
	/**
	 * Copies each valid record from the reader into the writer with passwords encrypted and
	 * returns a summary. Both streams are flushed and closed here, so callers must not reuse them.
	 */
	private String process (BufferedReader br, BufferedWriter bw) throws IOException
   	{
   		String line;
		int line_no=0;
		int recordsLoaded=0;
		boolean hasMissingLines = false;
		StringBuilder sb = new StringBuilder();
		StringBuilder missing_lines = new StringBuilder();
		// The header line is written first, so the output has the header even when no record
		// loads.
		bw.write(CSV_FIRST_LINE);
		bw.write(LINE_SEPARATOR); 
		
		// blank and comment lines are skipped
		while ((line = br.readLine()) != null) {
			
			// Whitespace-only lines and lines with '#' in the first column are skipped; a '#'
			// after leading spaces is treated as data.
			if((line != null && line.trim().length() < 1) || ((line.charAt(0) == '#')))
				continue;
			
			// Counts only non-skipped lines, so the numbers in the failure list are record
			// numbers, not file line numbers.
			line_no++;
			
			if (parse (line,bw))
				recordsLoaded++;
			else
			{
				if (hasMissingLines)
				{
					missing_lines.append(", ");
				}
				missing_lines.append (line_no);
				hasMissingLines=true;
			}
		}
		logcat.info("Read "+line_no+" lines, loaded "+recordsLoaded);
		// Example: three records with the second invalid give "Loaded 2 records.and failed to load
		// 2"; if none load, only the retry message is returned.
		if (recordsLoaded > 0) {
            sb.append("Loaded "+Integer.toString(recordsLoaded)+" records.");
			
			if (missing_lines.length() != 0) {
				sb.append("and failed to load "+missing_lines.toString());
			}
		} else {
			sb.append("No records could be loaded from file.  Please verify the input format and try again.");
		}
		
		// Close failures are printed, not thrown, so the summary is still returned.
		try {           
            if (bw != null) {
                bw.flush();
                bw.close();
            }
            if (br != null) {
			 br.close();
            }

        } catch (IOException ex) {
            ex.printStackTrace();
        }
		return sb.toString();
	}

	
	/**
	 * Returns true only when the line has exactly six fields with non-empty IP, user name and
	 * login password; the rewritten line is then written with its passwords encrypted.
	 */
	private boolean parse(String line , BufferedWriter bw) throws IOException
	{
		String ip;
		String user_name;
		String login_pw;
		String enable_pw;
		String protocol;
		String port;
		
		boolean status = false;
		
		// String.split drops trailing empty strings, so a line whose last field is empty yields
		// five tokens and is rejected here.
		String tokens[] = line.split(CSV_COMMA_SEPARATOR);
		StringBuilder sb = new StringBuilder();
		// Check all the parameters are present in the line.
		if(6 == tokens.length)
		{
			ip = tokens[0];
 
			if(ip == null || ip.length() == 0)
			{
				logcat.info("CMTS IP Address is empty.");
				return status;
			}
			
			user_name = tokens[1];
			
			if(user_name == null || user_name.length() == 0)
			{
				logcat.info("User Name is empty.");
				return status;
			}
			
			login_pw = tokens[2];
			
			if(login_pw == null || login_pw.length() == 0)
			{
				logcat.info("Login password is empty.");
				return status;
			}
			
			
			sb.append(ip);
			sb.append(CSV_COMMA_SEPARATOR);
			sb.append(user_name);
			sb.append(CSV_COMMA_SEPARATOR);
			sb.append(EncryptorUtil.getInstance().encrypt(login_pw));
			sb.append(CSV_COMMA_SEPARATOR);
			
			enable_pw = tokens[3];
			// An enable password of "0" is written as-is; loadCMTSFile turns that "0" into an
			// empty password when decrypting.
			sb.append("0".equals(enable_pw) ? enable_pw : EncryptorUtil.getInstance().encrypt(enable_pw));
			sb.append(CSV_COMMA_SEPARATOR);
			
			protocol = tokens[4];
			
			if(protocol == null || protocol.length() == 0)
			{
				// Empty protocol defaults to telnet; e.g. "ip,u,p,0,,23" is written with protocol
				// telnet and port 23.
				protocol = "telnet";
			}

			sb.append(protocol);
			
			sb.append(CSV_COMMA_SEPARATOR);
			
			port = tokens[5]; 
			
			if(port == null || port.length() == 0)
			{
				// An empty port field becomes 23.
				port = Integer.toString(23);
			}
			sb.append(port);

			sb.append(LINE_SEPARATOR);
			bw.write(sb.toString());
			status = true;
		}
		
		return status;
	}
	
	/**
	 * Chooses export.csv when credential encryption is on and import.csv otherwise, then rebuilds
	 * the static CMTS map from it.
	 */
	private void loadCMTSFile() throws IOException{
			String defaultFileName = "export.csv";
			String srcFileName = FileManagerMBean.getCodeRoot()+"config"+File.separator+defaultFileName;
			String src_fileName_plaintext = FileManagerMBean.getCodeRoot()+"config"+File.separator+"import.csv";
			
			File f;
			if(config.isEncryptCMTSCredentials())
				f = new File(srcFileName);
			else
				f = new File(src_fileName_plaintext);

	    BufferedReader br; 
	    
	    // A missing file returns before the map is cleared, so the previous entries stay in use.
	    if(f.exists())
	    {  
	    	br = new BufferedReader(new FileReader(f));
	    }
	    else
	    {
	    	logcat.info("File does not exists");  
	    	return; 
	    }

	    String line; 
	    String key = "-1";
	    CMTSData cmtsData = null;
	    // Cleared only after the file is opened, so a read failure mid-file leaves a partly filled
	    // map.
	    cmtsdetails.clear();
	    
	    try {
	    while((line = br.readLine()) != null)
	    {
	    	//skip blank lines and the CSV header / comment lines
	    	if (line.trim().length() < 1 || line.charAt(0) == '#')
	    		continue;
	    	
	    	String tokens[] = line.split(CSV_COMMA_SEPARATOR);
	    	if (6 == tokens.length)
	    	{
	    		key = tokens[0];
	    		// With encryption on, the login password is decrypted; otherwise the stored text
	    		// is used directly.
	    		String login_pw = config.isEncryptCMTSCredentials() ? EncryptorUtil.getInstance().decrypt(tokens[2]) : tokens[2];
	    		// With encryption on, "0" maps to an empty enable password and anything else is
	    		// decrypted; otherwise the field is used unchanged.
	    		String enable_pw = config.isEncryptCMTSCredentials()? ("0".equals(tokens[3]) ? "" : EncryptorUtil.getInstance().decrypt(tokens[3])) : tokens[3];
	    		cmtsData = new CMTSData(tokens[1], login_pw, enable_pw , tokens[4] , tokens[5]);
	    		// Keyed by IP, so a repeated IP keeps only the last record read.
	    		cmtsdetails.put(key, cmtsData);
	    	}
		      	else
		      	{
		      		logcat.info("tokens length mismatch.");
		      	}
	    }	  
	    } finally {
	    	br.close();
	    }
	    	  
	}
	
	/**
	 * Returns the live static map, so callers see each reload and share its contents.
	 */
	public final static Map<String,CMTSData> getCMTSDetails()
	{
	return cmtsdetails;
	}
	
	/**
	 * Extends the base printout with the device container's extracted information.
	 */
	public void printInformation(PrintWriter out, boolean verbose) {
		super.printInformation(out, verbose);
		out.println("DeviceContainer data:");
		out.println("=====================");
		out.println(DeviceContainer.getInstance().getExtractedInfo());
		out.println();
	}
	
	/**
	 * Used by process and parse to end each written CSV line with the platform line separator.
	 */
	public static final String LINE_SEPARATOR = System.getProperty( "line.separator" );
	protected VLinkConfiguration config = null;

	private static Logger logcat = Logger.getLogger(VLinkMngrMBean.class);

	private static final String MBEAN_NAME_STRING = "VLinkMngrMBean";

	private static final String SCHEDULER_MONITOR_TASK_NAME = "vlinkManager.MonitorTask";

	private static final String SCHEDULER_DYNAMIC_GIADDR_REMOVAL_TASK_NAME = "vlinkManager.DynamicGiaddrRemoval";

	private static final String SCHEDULER_SNMP_BG_QUERY_TASK_NAME = "vlinkManager.PeriodicSnmpBgQueryTask";

	private SchedulerApi schedulerApi = null;

	/**
	 * Epoch millis of the next expected startQuery callback; 0 after stopMonitor.
	 */
	private long nextExpectedQueryOperation = 0;

	private long nextExpectedDynamicGiaddrRemovalOperation = 0;

	private static final int MILLIS_IN_MINUTE = 60000;
    private LoginHandler loginHandler = null;
    
    private CompleteConfiguration configuration = null;

	/**
	 * Starts true, so queries run until makeStandby is called.
	 */
	private boolean isActiveState = true;

	/**
	 * Filled by registerToVLM with each LEG's advertised operations; callLegOperation and
	 * isOperationSupported read it.
	 */
	private Map<ObjectName, MBeanOperationInfo[]> legOperations = new HashMap<ObjectName, MBeanOperationInfo[]>();
	
	/**
	 * Starts true, so the scheduled callbacks stay disabled until applyConfiguration passes false
	 * or resetIsBoot runs.
	 */
	private boolean isBoot = true; 
	
	/**
	 * Header written at the top of every exported file; its field order is the six-column order
	 * that parse and loadCMTSFile expect.
	 */
	public static final String CSV_FIRST_LINE = "#CMTSIP,USER_NAME,LOGIN_PASSWORD,ENABLE_PASSWORD,PROTOCOL,PORT";
	public static final String CSV_COMMA_SEPARATOR = ",";
}
