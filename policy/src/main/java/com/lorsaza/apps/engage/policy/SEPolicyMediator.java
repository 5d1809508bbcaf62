/*
 * Pushes a policy to a remote device over a management session, either as a full apply or as an
 * incremental update of zones and flavors only. The full apply first checks versions and platform
 * limits against the live session, then writes the whole configuration as calls into a file batch,
 * copies that file to the device and runs it there, and then sends the dynamic signatures script,
 * saves the running config, registers the exported PQB and pushes reporter values to the DC hosts.
 * The incremental apply diffs a policy read back from the device against the new one and sends
 * only the changed lookup-table entries through direct session calls. The batch is written step by
 * step, so the order of the write calls is the order of its entries. All members are static and
 * share one logger.
 */
package com.lorsaza.apps.engage.policy;

import com.cisco.scabb.backend.signatures.DssManager;
import com.cisco.scasbb.backend.classification.Flavor;
import com.cisco.scasbb.backend.classification.FlavorList;
import com.cisco.scasbb.backend.classification.FlavorType;
import com.cisco.scasbb.backend.classification.ServiceElement;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.cisco.scasbb.backend.classification.apply.ClassificationApplyContext;
import com.cisco.scasbb.backend.classification.apply.ClassificationApplyInstructions;
import com.cisco.scasbb.backend.classification.apply.ContentCategoryFlavorsAdaptor;
import com.cisco.scasbb.backend.classification.apply.TosFlavorAdaptor;
import com.cisco.scasbb.backend.classification.impl.FlavorImpl;
import com.cisco.scasbb.backend.classification.impl.SvcElemOrderOfPriority;
import com.cisco.scasbb.backend.classification.impl.ZoneImpl;
import com.cisco.scasbb.backend.classification.util.CollectionDiffImpl;
import com.lorsaza.apps.engage.Connection;
import com.lorsaza.apps.engage.Engage;
import com.lorsaza.apps.engage.EngageMBeanNames;
import com.lorsaza.apps.engage.EngageVersion;
import com.lorsaza.apps.engage.Notification;
import com.lorsaza.apps.engage.apply.EngageApplyContext;
import com.lorsaza.apps.engage.apply.EngageApplyInstructions;
import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.GlobalControllersArray;
import com.lorsaza.apps.engage.common.ImportExportException;
import com.lorsaza.apps.engage.common.ImportExportUtils;
import com.lorsaza.apps.engage.common.ItemNotFoundException;
import com.lorsaza.apps.engage.common.LogUtils;
import com.lorsaza.apps.engage.management.Utilities;
import com.lorsaza.apps.engage.policy.adv.AdvancedOptionDescriptor;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.appconf.IPRangeDescriptor;
import com.lorsaza.apps.framework.apply.ApplicationConfigurationApi;
import com.lorsaza.apps.framework.apply.ApplicationConfigurationApiImpl;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.apps.framework.batch.filebatch.FileBatch;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.commons.Version;
import com.lorsaza.apps.framework.newapply.ApplyEngine;
import com.lorsaza.apps.framework.newapply.ApplyInstruction;
import com.lorsaza.apps.framework.newapply.FormatAdaptor;
import com.lorsaza.apps.framework.newapply.IncrementalApplyPolicyUtil;
import com.lorsaza.apps.framework.newapply.LutEntryFormatAdaptor;
import com.lorsaza.management.api.SEApi;
import com.lorsaza.management.api.SEApiFactory;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.SEApiImpl;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationException;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.management.InstanceNotFoundException;

import org.apache.log4j.Category;
import org.xml.sax.SAXException;

public final class SEPolicyMediator
{
    /**
     * Shared logger for all static methods; most failures are logged here before being rethrown as
     * ApplyException, RuntimeException or WrapperException.
     */
    private static Category logcat = Category.getInstance(SEPolicyMediator.class);

    /**
     * Path relative to the device user directory. getTempPqbFilenameInSe joins it with getUserDir
     * for the copy, and fetchUserDir resolves it through the session for registration, so both
     * steps name the same file.
     */
    private static final String TEMP_POLICY_PQB_PATH_IN_SE = "engage/tmp.pqb";

    private static final String LOG_MSG_ENGAGE_POLICY_APPLIED = "Engage Policy Applied";

    /**
     * Zone id handed to the zones adaptor as the default zone in setDefaultIndexes.
     */
    private static final int DEFAULT_ZONE_INDEX = 0;

    /**
     * Loopback address that createReportersDataFile leaves out of the DC host list, together with
     * the device's own address.
     */
    private static final String LOCAL_HOST = "127.0.0.1";


    /**
     * Delegates to the full apply with an empty message prefix, so progress notifications are sent
     * without a prefix.
     */
    public static void applyPolicy(Policy policy, SessionObject sessionObject, boolean updateDc, Properties dcIpRemap, int dcUpdateMethod, int rpcPort, boolean forceSetTemplateVirtualLinksInVlMode, boolean partOfPpUpgrade)
            throws ApplyException
    {
        applyPolicy(policy, sessionObject, updateDc, dcIpRemap, dcUpdateMethod, rpcPort, forceSetTemplateVirtualLinksInVlMode, partOfPpUpgrade, "");
    }


    /**
     * Any WrapperException, IOException, SAXException or IllegalStateException is logged and
     * rethrown as an ApplyException holding the root cause's message; other runtime exceptions
     * pass through unchanged. The checks made before the batch is created only read from the live
     * session and throw before anything is written to the device.
     */
    public static void applyPolicy(Policy policy, SessionObject sessionObject, boolean updateDc, Properties dcIpRemap, int dcUpdateMethod, int rpcPort, boolean forceSetTemplateVirtualLinksInVlMode, boolean partOfPpUpgrade, String msgPrefix)
            throws ApplyException
    {
        try
        {
            // Stops the apply when the tunables structure version on the device differs from the
            // local one, before any platform data is read.
            validateVersionCompatibility(sessionObject);

            String seip = sessionObject.getHost();
            fireInfoNotification(msgPrefix + "Reading SCE platform data ...", seip);
            
            // Snapshot of the platform type, link count, SLI XML section, hostname and user
            // directory; the later steps read from this object rather than querying the device
            // again.
            SePlatformData sePlatformData = SePlatformData.createFromSessionObject(sessionObject);
            // The cumulative zone item limit is enforced only for this platform type.
            if (sePlatformData.getPlatformType().equals("SCE2000")) {
            	validateZoneSize(policy);
            }

            
            // Only has an effect when the policy's topology mode is 1; then it asks the device
            // whether enhanced flow open mode is on.
            checkSplitFlowValidity(policy, sessionObject);

            
            checkPpVersion(policy, sePlatformData, seip);


            // Compares virtual link controller counts with the device unless the force flag is
            // set; a mismatch throws here.
            checkVlinkMode(policy, sessionObject, forceSetTemplateVirtualLinksInVlMode, seip);

            // The link count reported by the device is stored on the policy settings before
            // conversion, so the convertors and apply instructions below see the real number.
            int actualMaxLinks = sePlatformData.getNumOfLinks();
            policy.getPolicySettings().setActualLinksNum(actualMaxLinks);

            fireInfoNotification(msgPrefix + "Preparing configuration script for " + SePlatformData.createPlatformDescription(sePlatformData) + " ...", seip);
            // The configuration is built from the SLI XML section, which is released on the next
            // line; any step that still needs that section must run before the release.
            ApplicationGroupConfiguration appCfg = new ApplicationGroupConfiguration(sePlatformData.getSliXmlSection(), 1);
            sePlatformData.freeSliXmlSection();
            // Limits the configuration to the tunable names listed in the
            // allowed_tunables.properties resource.
            appCfg.setAllowedTunableNames(loadAllowedTunableNames());

            FileBatch batch = new FileBatch();
            
            // First batch entry sets the updating flag; the matching call after the handler, just
            // before the batch is closed, clears it, so every entry in between runs while the flag
            // is set.
            writeUpdateCfgStateToBatch(batch, true);
            writeVsaRdrSetting(batch,policy);

            // OS fingerprint settings are written only for these platform types; for other types
            // the batch carries no such entries.
            if (sePlatformData.getPlatformType().equals("SCE8000")
            		|| sePlatformData.getPlatformType().equals("SCE10000")
            		|| sePlatformData.getPlatformType().startsWith("vSCE"))
            {
            	writeOSFPSetting(batch,policy);
            }
            
            AppCfgConvertor appCfgConvertor = new AppCfgConvertor();
            // Translates the policy into the application configuration and into batch entries,
            // using platform data and the live session.
            appCfgConvertor.convert(appCfg, batch, policy, sePlatformData, sessionObject);

            ApplyEngine engine = new ApplyEngine(appCfg);
            // Runs the engage instruction set against the configuration with the policy and
            // platform snapshot as context.
            engine.run(new EngageApplyContext(policy, sePlatformData), EngageApplyInstructions.instructions);

            ClassificationApplyContext classContext = new ClassificationApplyContext(policy.getClassCfg());
            // The default service index, service element priority order and default zone id must
            // be on the context before the classification instructions run below.
            setDefaultIndexes(policy, classContext);

            // For these two platform types the classification instructions run without their first
            // entry; all other types get the full set.
            if(sePlatformData.getPlatformType().equals("SCE2000") || sePlatformData.getPlatformType().equals("SCE1000")) {
	            List al = new ArrayList();
	            for (int i = 0; i < ClassificationApplyInstructions.instructions.length ; i++)
	            al.add(ClassificationApplyInstructions.instructions[i]);
	            // the first classification instruction is skipped on these platforms
	            al.remove(ClassificationApplyInstructions.instructions[0]);
	            // The shortened list is copied back into an array because engine.run takes an
	            // array; the order of the remaining instructions is kept.
	            ApplyInstruction[] instruction = new ApplyInstruction[al.size()];
	            for (int i = 0; i < al.size(); i++)
	            instruction[i] = (ApplyInstruction)al.get(i);
	            engine.run(classContext, instruction);
	            
            }
            else
            	engine.run(classContext, ClassificationApplyInstructions.instructions);

            // Optimization runs after both engine passes, so it sees all values they produced, and
            // before the configuration is serialized into the batch on the next line.
            appCfgConvertor.optimize(appCfg, policy);
            writeAppCfgToBatch(appCfg, batch);
            // Filtered traffic rules, default party, bandwidth limits, time slots, applied-policy
            // log messages and package names are all written to the batch here.
            writeOtherSettingsToBatch(policy, sePlatformData, batch, forceSetTemplateVirtualLinksInVlMode, sessionObject);
            // System topology and system mode tunables come after the other settings in the batch.
            writeSystemModeToBatch(policy, batch);

            
            // Going through a BatchApiDispatcher, the handler call is recorded as a batch entry
            // instead of being invoked on the device now.
            invokeEngageMbean(new BatchApiDispatcher(batch), "runAfterApplyHandler");
            
            writeUpdateCfgStateToBatch(batch, false);

            // The batch file must be closed before its local file is copied to the device.
            batch.close();

            fireInfoNotification(msgPrefix + "Sending configuration to SCE ...", seip);
            // The PQB is exported and copied first, but it is registered with the device only
            // after the batch, the DSS and the running config save have all succeeded.
            savePqbInSE(sessionObject, policy, getTempPqbFilenameInSe(sePlatformData));

            fireInfoNotification(msgPrefix + "Executing configuration script on SCE ...", seip);
            // Copies the batch file to the device user directory and runs it there; its entries
            // take effect only from this point.
            copyBatchToSeAndExecute(sessionObject, batch, sePlatformData);
            // DSS handling comes after the batch has run.
            copyDSSToSeAndExecute(sessionObject, policy, sePlatformData, partOfPpUpgrade);

            fireInfoNotification(msgPrefix + "Updating configuration registry ...", seip);
            // A lost connection during the save is only logged, so the apply continues to
            // registration.
            saveSeRunningConfig(sessionObject);

            // Resolves the same relative PQB path through the session; this resolved path is the
            // one registered with the device.
            String pqb_path = sePlatformData.fetchUserDir(
                    SEPolicyMediator.TEMP_POLICY_PQB_PATH_IN_SE, sessionObject);
            logcat.debug("applyPolicy pqb_path is " + pqb_path);
            registerPqbWithSEMbean(sessionObject, pqb_path);

            /* createReportersDataFile */
            String seName = sePlatformData.getHostname();

            // Returns at once when updateDc is false; otherwise a reporter failure ends as a
            // RuntimeException, not an ApplyException.
            createReportersDataFile(updateDc, dcIpRemap, dcUpdateMethod, sessionObject, policy, rpcPort, seName, sePlatformData);

            /* clear cached User Name */
            sePlatformData.clearUserName(seip);
        }
        catch (WrapperException e)
        {
            // Each handler below logs the full exception but passes on only the root cause's
            // message, so the original stack is lost to the caller.
            logcat.error(e.getMessage(), e);
            throw new ApplyException(Exceptions.getRoot(e).getMessage());
        }
        catch (IOException e)
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(Exceptions.getRoot(e).getMessage());
        }
        catch (SAXException e)
		{
			logcat.error(e.getMessage(), e);
			throw new ApplyException(Exceptions.getRoot(e).getMessage());
		}
        catch (IllegalStateException e)
        {
        	logcat.error(e.getMessage(), e);
            throw new ApplyException(Exceptions.getRoot(e).getMessage());        
        }
    }
    
    /**
     * Diffs the device's zone list against the local one. Each added or removed element sets the
     * result to true, and the first one that is a ZoneImpl throws an ApplyException; so the method
     * returns true only when every differing element is of some other type, and false when the
     * lists match.
     */
    public static boolean validateZoneList(ZoneList seZoneList, ZoneList locZoneList) throws ApplyException{
    	boolean modified = false;
    	CollectionDiffImpl zoneDiff = new  CollectionDiffImpl();
    	zoneDiff.diff(seZoneList.getZones(), locZoneList.getZones(), -1);
    	for (Iterator iter = zoneDiff.getAddedElements().iterator(); iter.hasNext();)
    	{
    		modified = true;
    		if (iter.next() instanceof ZoneImpl) {
    			// Thrown on the first added ZoneImpl; removed elements are not examined after
    			// this.
    			throw new ApplyException("Adding new Zone not supported, Apply Zones and Flavors stopped ");
    		}
    	}

    	for (Iterator iter = zoneDiff.getRemovedElements().iterator(); iter.hasNext();)
    	{
    		modified = true;
    		if (iter.next() instanceof ZoneImpl) {
    			throw new ApplyException("Removing exiting Zone not supported, Apply Zones and Flavors stopped ");
    		}
    	}
    	
    	// False here means the diff found no added or removed elements.
    	return modified;
    }
    
    /**
     * Same rule as validateZoneList, applied to flavor lists: true when the lists differ only in
     * elements that are not FlavorImpl, an ApplyException on the first FlavorImpl added or
     * removed, false when they match.
     */
    public static boolean validateFlavorList(FlavorList seFlavorList, FlavorList locFlavorList) throws ApplyException{
    	boolean modified = false;
    	CollectionDiffImpl flavorDiff = new  CollectionDiffImpl();
    	flavorDiff.diff(seFlavorList.getFlavors(), locFlavorList.getFlavors(), -1);
    	for (Iterator iter = flavorDiff.getAddedElements().iterator(); iter.hasNext();)
    	{
    		modified = true;
    		if (iter.next() instanceof FlavorImpl) {
    			throw new ApplyException("Adding new Flavor not supported, Apply Zones and Flavors stopped ");
    		}
    	}

    	for (Iterator iter = flavorDiff.getRemovedElements().iterator(); iter.hasNext();)
    	{
    		modified = true;
    		if (iter.next() instanceof FlavorImpl) {
    			throw new ApplyException("Removing exiting Flavor not supported, Apply Zones and Flavors stopped ");
    		}
    	}
    	return modified;
    }
    
    /**
     * Incremental apply of zone and flavor changes. It diffs retrievedPolicy (read from the
     * device) against policy, turns added and removed zone items and flavor children into
     * lookup-table keys and values, exports a merged PQB to the device, rewrites the whole
     * TOS-to-flavor vector and then sends the lookup-table changes through direct session calls.
     * No batch is used here, so each call takes effect on the device as soon as it returns.
     */
    public static void applyIncrementalPolicy(Policy policy, Policy retrievedPolicy, SessionObject sessionObject, boolean updateDc, Properties dcIpRemap, int dcUpdateMethod, int rpcPort, boolean forceSetTemplateVirtualLinksInVlMode, boolean partOfPpUpgrade, String msgPrefix)
    throws ApplyException{
    	try
        {
            validateVersionCompatibility(sessionObject);

            String seip = sessionObject.getHost();
            fireInfoNotification(msgPrefix + "Reading SCE platform data ...", seip);

            SePlatformData sePlatformData = SePlatformData.createFromSessionObject(sessionObject);
            
            /*check whether policy has new Zones & Flavors or not */
            boolean policyModified = validateZoneList(retrievedPolicy.getZoneList(),policy.getZoneList());
            // The flavor lists are compared only when the zone check found no difference; when
            // zones differ the flavor check here is skipped, although flavor diffs are still
            // computed and sent further down.
            if(policyModified == false)
            	policyModified = validateFlavorList(retrievedPolicy.getClassificationCfg().getFlavorList(),policy.getClassificationCfg().getFlavorList());
            // Neither zones nor flavors changed, so nothing is sent.
            if(policyModified == false) {
            	throw new ApplyException("Existing Zones and Flavors are identical." +
       				 "Hence Apply Zones and Flavors stopped ");	
            }
                       
            // Set by any lookup-table call below; it decides whether the exported PQB is
            // registered at the end.
            boolean updatedBit = false;
                        
            // In this method the configuration is used only to give the flavor format adaptors
            // their key counts through setAdaptersNumOfKey.
            ApplicationGroupConfiguration appCfg = new ApplicationGroupConfiguration(sePlatformData.getSliXmlSection(), 1);
            appCfg.setAllowedTunableNames(loadAllowedTunableNames());

            /* to get zones added and zones removed from respective zone list */
            CollectionDiffImpl zoneDiffCollection = new CollectionDiffImpl();
            // Unlike validateZoneList, this diff is called with two arguments.
            zoneDiffCollection.diff(retrievedPolicy.getZoneList().getZones(),policy.getZoneList().getZones());
          
            // These casts rely on the diff returning ArrayList instances.
            ArrayList addedZoneList = (ArrayList)zoneDiffCollection.getAddedElements();

            ArrayList removedZoneList = (ArrayList)zoneDiffCollection.getRemovedElements();
            Iterator iter = addedZoneList.iterator();           

            /*
             * Map having (zone item,zone index) pairs which are to be added to SCE 
             */
            Map zonesAddedMap = new HashMap();
            // Flattens each added zone into item-to-zone-index pairs; an item found in several
            // zones keeps the index of whichever zone putAll handles last.
            while(iter.hasNext()){
               zonesAddedMap.putAll(getZoneItems((ZoneImpl)iter.next()));
              }
            iter = removedZoneList.iterator();
            
            /*
             * Map having (zone item,zone index) pairs which are to be removed from SCE 
             */
            Map zonesRemovedMap = new HashMap();
            while(iter.hasNext()){
               zonesRemovedMap.putAll(getZoneItems((ZoneImpl)iter.next()));
            }
                       
            ClassificationApplyContext classContext = new ClassificationApplyContext(policy.getClassCfg());
            // Two format adaptors, one for the IPv4 and one for the IPv6 zone lookup table; each
            // pass of the loops below formats every changed zone item with one of them.
            LutEntryFormatAdaptor formatAdaptorZoneID = classContext.getZonesAdaptor().getZoneEntryFormatAdaptor();
            LutEntryFormatAdaptor formatAdaptorZoneIDIPV6 = classContext.getZonesAdaptor().getZoneEntryFormatAdaptorIpv6();


            // Bit 30 set. A prioritized zone with index 5 is sent as 1073741824 | 5 = 1073741829.
            int zoneIdxBitMask = 1 << 30;

            Map zoneTypeMap = new HashMap();

            zoneTypeMap.put("GT_LUT_ZoneID",formatAdaptorZoneID);
            zoneTypeMap.put("GT_LUT_ZoneID_IPV6",formatAdaptorZoneIDIPV6);
           
            Map mapForAddedZone = new HashMap();
            Map mapForRemovedZone = new HashMap();
            Iterator zoneTypeIter = zoneTypeMap.entrySet().iterator();
            // For each lookup table, builds two parallel lists in keyValue: slot 0 holds keys and
            // slot 1 holds values, matched by position.
            while(zoneTypeIter.hasNext()){
            	 Map.Entry zoneTypeEntry = (Map.Entry) zoneTypeIter.next();
            	 LutEntryFormatAdaptor formatAdaptorForZone = (LutEntryFormatAdaptor)zoneTypeEntry.getValue();
            	 iter = zonesAddedMap.entrySet().iterator();
            	 ArrayList keyValue[] = new  ArrayList[2];
            	 ArrayList zoneAddedKey = new ArrayList();
            	 ArrayList zoneAddedValue = new ArrayList(); 
            	 while (iter.hasNext()){
            		 Map.Entry entry = (Map.Entry) iter.next();
            		 ZoneItem item = (ZoneItem)entry.getKey();
            		 // The zone is taken from the item's container, so the prioritized flag
            		 // follows the zone that holds the item, not the map value.
            		 Zone zone = (Zone)item.eContainer();
            		 boolean formatFirstPKTValue = zone.getZone_is_prioritized();
            		 entry = (Map.Entry) formatAdaptorForZone.format(entry);
            		 // Items the adaptor formats with a null key are left out of this table.
            		 if(entry.getKey() == null) continue;
            		 IPRange range = (IPRange) entry.getKey();
            		 // IPv4 ranges are sent as the IPRangeDescriptor string of address and mask,
            		 // IPv6 ranges in canonical form.
            		 if (!range.isIPv6()) {
            			 IPRangeDescriptor rangeDescriptor = new IPRangeDescriptor(range.getIpAddr(),range.getIpMask());
            			 zoneAddedKey.add(rangeDescriptor.toString());
            		 }else{
            			 zoneAddedKey.add(range.toCanonicalForm());
            		 }               
            		 if(formatFirstPKTValue) {
            			 // The formatted value is parsed back from its string form and ORed with
            			 // bit 30; see the worked number at the mask declaration.
            			 Integer value = new Integer (zoneIdxBitMask | (new Integer( entry.getValue().toString())).intValue());
            			 zoneAddedValue.add(value.toString());
            		 }
            		 else{
            			 zoneAddedValue.add(entry.getValue().toString());                
            		 }
            	 }
            	 // A table is entered only when it has at least one key, so no empty calls are
            	 // sent for zones.
            	 if(zoneAddedKey.size() > 0) {
            		 keyValue[0] = zoneAddedKey;
            		 keyValue[1] = zoneAddedValue;
            		 mapForAddedZone.put(zoneTypeEntry.getKey(), keyValue);
            	 }
             }
            zoneTypeIter = zoneTypeMap.entrySet().iterator();
            // Same formatting pass for removed zones, without the priority bit; the removal call
            // sends only slot 0, so the values collected here are not sent.
            while(zoneTypeIter.hasNext()){
           	 Map.Entry zoneTypeEntry = (Map.Entry) zoneTypeIter.next();
           	 LutEntryFormatAdaptor formatAdaptorForZone = (LutEntryFormatAdaptor)zoneTypeEntry.getValue();
           	 iter = zonesRemovedMap.entrySet().iterator();
           	 ArrayList keyValue[] = new  ArrayList[2];
           	 ArrayList zoneRemovedKey = new ArrayList();
           	 ArrayList zoneRemovedValue = new ArrayList(); 
           	 while (iter.hasNext()){
           		 Map.Entry entry = (Map.Entry) iter.next();           		 
           		 entry = (Map.Entry) formatAdaptorForZone.format(entry);
           		 if(entry.getKey() == null) continue;
           		 IPRange range = (IPRange) entry.getKey();
           		 if (!range.isIPv6()) {
           			 IPRangeDescriptor rangeDescriptor = new IPRangeDescriptor(range.getIpAddr(),range.getIpMask());
           			 zoneRemovedKey.add(rangeDescriptor.toString());
           		 }else{
           			 zoneRemovedKey.add(range.toCanonicalForm());
           		 }                   	     
           		 zoneRemovedValue.add(entry.getValue().toString());
           	 }
           	 if(zoneRemovedKey.size() > 0) {
           		 keyValue[0] = zoneRemovedKey;
           		 keyValue[1] = zoneRemovedValue; 
           		 mapForRemovedZone.put(zoneTypeEntry.getKey(), keyValue);
           	 }           
            }

            /* for getting the added and removed flavors*/
            CollectionDiffImpl flavorDiffCollection = new CollectionDiffImpl();
            // Collects the names and types of flavors used by service elements of the policy read
            // from the device; elements with no flavor are skipped.
            ServiceArray serviceList = retrievedPolicy.getServiceList();
          
            Iterator serviceIter=serviceList.iterator();
            
            
            Map flavorMap = new HashMap();
            while(serviceIter.hasNext())
            {
                Service ser = (Service)serviceIter.next();
                List serviceElements = ser.getServiceElements();
                Iterator serviceElemIterator = serviceElements.iterator();
                while(serviceElemIterator.hasNext())
                {
                    ServiceElement elem=(ServiceElement)serviceElemIterator.next();
                    if(elem.getFlavor() != null) {
                    	flavorMap.put(elem.getFlavor().getName(),elem.getFlavor().getFlavorType());
                    }
               }
            }
            
            flavorDiffCollection.diff(retrievedPolicy.getClassificationCfg().getFlavorList().getFlavors(),policy.getClassificationCfg().getFlavorList().getFlavors());
            ArrayList addedFlavorList = new ArrayList();
            ArrayList removedFlavorList = new ArrayList();
            ArrayList addedFlavors =  (ArrayList)flavorDiffCollection.getAddedElements();
            ArrayList removedFlavors =  (ArrayList)flavorDiffCollection.getRemovedElements();
            
            // Only added and removed flavors whose names appear in that collection are pushed; any
            // other flavor change is left out of this update.
            for(Object obj:addedFlavors) {
            	if(flavorMap.containsKey(((FlavorImpl)obj).getName())) {
            		addedFlavorList.add(obj);
            	}
            }
            
            for(Object obj:removedFlavors) {
            	if(flavorMap.containsKey(((FlavorImpl)obj).getName())) {
            		removedFlavorList.add(obj);
            	}
            }
            
            // Groups the children of the changed flavors by flavor type, each child mapped to its
            // flavor's index.
            Map flavorAddedMap = walkToFlavor(addedFlavorList,classContext);
            Map flavorRemovedMap = walkToFlavor(removedFlavorList,classContext);
           
            Map flavorTypeMap = new HashMap();
           
            
            // Maps flavor type names to the lookup table names sent as the second argument of the
            // table calls and passed to setAdaptersNumOfKey.
            flavorTypeMap.put("HTTP_UserAgent","GT_LUT_HTTP_UserAgents");
            flavorTypeMap.put("HTTP_URL","GT_LUT_HTTP_URLs");
            flavorTypeMap.put("HTTP_Cookie","GT_LUT_HTTP_Cookies");
            flavorTypeMap.put("HTTP_Referer","GT_LUT_HTTP_Referer");         
            flavorTypeMap.put("HTTP_Composite","GT_LUT_HTTP_FlavorID");
            flavorTypeMap.put("RTSP_UserAgent","GT_LUT_RTSP_USER_AGENT");
            flavorTypeMap.put("RTSP_HostName","GT_LUT_RTSP_SERVER_NAME");          
            flavorTypeMap.put("RTSP_Composite","GT_LUT_RTSP_FlavorID");
            flavorTypeMap.put("SMTP_HostName","GT_LUT_SMTP_SERVER_DOMAIN");
            flavorTypeMap.put("SMTP_Composite","GT_LUT_SMTP_FlavorID");
            flavorTypeMap.put("SIP_SourceDomain","GT_LUT_SIP_DOMAIN_FROM");
            flavorTypeMap.put("SIP_DestinationDomain","GT_LUT_SIP_DOMAIN_TO");
            flavorTypeMap.put("SIP_Composite","GT_LUT_SIP_FlavorID");
            flavorTypeMap.put("HTTP_ContentCategory","GT_CLS_LUT_HTTP_CONTENT_FILTERING_DBCategoryId2HttpExtFlavorId");
         
            Map mapForAddedFlavor = new HashMap();
            
            Map mapForRemovedFlavor = new HashMap(); 
            
            Iterator iterFlavorType = flavorTypeMap.entrySet().iterator();
            // One pass per flavor type. Names containing "Composite" use the composite adaptor,
            // HTTP_ContentCategory uses the category-to-flavor adaptor, and all others use the
            // plain flavor adaptor.
            while(iterFlavorType.hasNext()){
            	ArrayList[] keyValue = new ArrayList[2];
            	Map.Entry flavorTypeEntry = (Map.Entry) iterFlavorType.next();
            	Map  map = (Map)flavorAddedMap.get(FlavorType.get((String)flavorTypeEntry.getKey()));
            	Object formatAdaptor = null;
            	if(((String)flavorTypeEntry.getKey()).contains("Composite")) {
            		formatAdaptor = classContext.getCompositeFlavorsAdaptor((String)flavorTypeEntry.getKey()).getFlavorEntryFormatAdaptor();
            	}else if(((String)flavorTypeEntry.getKey()).equals("HTTP_ContentCategory")){
            		formatAdaptor = ((ContentCategoryFlavorsAdaptor)(Object)classContext.getFlavorsAdaptor((String)flavorTypeEntry.getKey())).getCategoryToFlavorEntryFormatAdaptor();
            	}else{ 
            		formatAdaptor = classContext.getFlavorsAdaptor((String)flavorTypeEntry.getKey()).getFlavorEntryFormatAdaptor();
            	}
            	
            	IncrementalApplyPolicyUtil incrementalApply = new IncrementalApplyPolicyUtil();
				// The adaptor gets its key count for the named table before formatting; this runs
				// for every type, even those with no changed flavors.
				incrementalApply.setAdaptersNumOfKey ((FormatAdaptor) formatAdaptor, appCfg ,(String)flavorTypeEntry.getValue());
				
            	// Types without a map are skipped; unlike the zone pass, a type's lists are stored
            	// even when empty, and the send loops check the size instead.
            	if(map != null) {
            		iter = map.entrySet().iterator();
            		ArrayList flavorAddedKey = new ArrayList();
            		ArrayList flavorAddedValue = new ArrayList();       
            		for (; iter.hasNext();)
                    {                         
                        Map.Entry entry = (Map.Entry) ((LutEntryFormatAdaptor)formatAdaptor).format(iter.next());

                        // Entries that format to null or to a null key are dropped.
                        if (entry != null && entry.getKey() != null)
                        { 
                        	flavorAddedKey.add(entry.getKey().toString());                        	
                            flavorAddedValue.add(entry.getValue().toString());                 
                        }
                    }
            		keyValue[0] = flavorAddedKey;
            		keyValue[1] = flavorAddedValue;
            		mapForAddedFlavor.put(flavorTypeEntry.getKey(), keyValue);           		
            	}
            }
            
            // Same pass for removed flavors, with the same adaptor choice and key-count setup.
            Iterator iterFlavorType1 = flavorTypeMap.entrySet().iterator();
            while(iterFlavorType1.hasNext()){            	
            	ArrayList[] keyValue = new ArrayList[2];
            	Map.Entry flavorTypeEntry = (Map.Entry) iterFlavorType1.next();
            	Map  map = (Map)flavorRemovedMap.get(FlavorType.get((String)flavorTypeEntry.getKey()));
            	Object formatAdaptor = null;
            	if(((String)flavorTypeEntry.getKey()).contains("Composite")) {
            		formatAdaptor = classContext.getCompositeFlavorsAdaptor((String)flavorTypeEntry.getKey()).getFlavorEntryFormatAdaptor();
            	}else if(((String)flavorTypeEntry.getKey()).equals("HTTP_ContentCategory")){
            		formatAdaptor = ((ContentCategoryFlavorsAdaptor)(Object)classContext.getFlavorsAdaptor((String)flavorTypeEntry.getKey())).getCategoryToFlavorEntryFormatAdaptor();
            	}else{ 
            		formatAdaptor = classContext.getFlavorsAdaptor((String)flavorTypeEntry.getKey()).getFlavorEntryFormatAdaptor();
            	}
            	
            	IncrementalApplyPolicyUtil incrementalApply = new IncrementalApplyPolicyUtil();
				incrementalApply.setAdaptersNumOfKey ((FormatAdaptor) formatAdaptor, appCfg ,(String)flavorTypeEntry.getValue());
				
            	if(map != null) {
            		iter = map.entrySet().iterator();
            		ArrayList flavorRemovedKey = new ArrayList();
            		ArrayList flavorRemovedValue = new ArrayList();       
            		for (; iter.hasNext();)
                    {                         
                        Map.Entry entry = (Map.Entry) ((LutEntryFormatAdaptor)formatAdaptor).format(iter.next());
                        if (entry != null && entry.getKey() != null)
                        { 
                        	flavorRemovedKey.add(entry.getKey().toString());
                            flavorRemovedValue.add(entry.getValue().toString());                 
                        }
                    }
            		keyValue[0] = flavorRemovedKey;
            		keyValue[1] = flavorRemovedValue;
            		mapForRemovedFlavor.put(flavorTypeEntry.getKey(), keyValue);          		
            	}
            }
            
            // The policy read from the device is given the new zone and flavor lists before
            // export, so the saved PQB is that policy with only these two lists replaced.
            fireInfoNotification(msgPrefix + "Sending configuration to SCE..." , seip);
            retrievedPolicy.getClassificationCfg().setZoneList(policy.getZoneList());
            retrievedPolicy.getClassificationCfg().setFlavorList(policy.getClassificationCfg().getFlavorList());
            savePqbInSE(sessionObject, retrievedPolicy, getTempPqbFilenameInSe(sePlatformData));
            
                        
            // The new policy's classification config then takes the lists as returned by
            // retrievedPolicy; the TOS mapping below is computed from this config.
            policy.getClassificationCfg().setZoneList(retrievedPolicy.getZoneList());
            policy.getClassificationCfg().setFlavorList(retrievedPolicy.getClassificationCfg().getFlavorList());

            // Sixty-four zero entries passed alongside the TOS keys in the compressed setter call.
            long[] repeat = new long[64];
            TosFlavorAdaptor tosFlavorAdaptor = new TosFlavorAdaptor(policy.getClassificationCfg());
            // The TOS-to-flavor vector is rebuilt from the config and written in full, not diffed.
            int[] tosValues = tosFlavorAdaptor.getTosValueToFlavorMapping();

            String[] tosKey = new String[tosValues.length];
            for(int i=0;i<tosValues.length;i++) {
            	tosKey[i] = Integer.toString(tosValues[i]);
            }

            Object[] argument = {new Integer(0), "GT_VEC_Tos2FlavorID" };
            String[] signatures = {Integer.class.toString(), String.class.toString() };

	        // Looks up the tunable index of the TOS vector live on the device before writing it.
	        Object tunIndex = sessionObject.invoke(
	                MBeanNames.FUNCTIONALITY,
	                "TUN_getTunableIndex",
	                argument,
	                signatures);
	        // The index comes back as a long under the name tunableIndex and is narrowed to int.
	        Integer tosTunIndex = new Arguments((Object[]) tunIndex).getAsLong("tunableIndex").intValue();


            
            Object[] tosArguments = {new Integer(0), new Integer(tosTunIndex.intValue()), new Integer(0), tosKey, repeat};
            String[] tosSignature = {Integer.class.toString(), Integer.class.toString(), Integer.class.toString(), Arrays.class.toString(), Arrays.class.toString() }; 
            sessionObject.invoke(
            		MBeanNames.FUNCTIONALITY,
                    "TUN_setTunableValuesCompressed",
                    tosArguments,
                    tosSignature);
            
            // Removed zone items are sent before added ones, so an item that appears in both diffs
            // ends with its added mapping.
            for(Iterator ir=mapForRemovedZone.entrySet().iterator();ir.hasNext();){
            	Map.Entry entry = (Map.Entry) ir.next();
            	// Removal takes only the key list, slot 0.
            	Object[] arguments = {new Integer(0), entry.getKey(), ((ArrayList[])entry.getValue())[0].toArray(new String[((ArrayList[])entry.getValue())[0].size()])};
            	String[] signature = {Integer.class.toString(), String.class.toString(),Arrays.class.toString()};
            	sessionObject.invoke(
            		MBeanNames.FUNCTIONALITY,
                    "LUT_removeManyCfg",
                    arguments,
                    signature);
            	updatedBit = true;
            }
            
            for(Iterator ir=mapForAddedZone.entrySet().iterator();ir.hasNext();){
            	Map.Entry entry = (Map.Entry) ir.next();
            	// Adding sends keys and values together, slot 0 and slot 1, in the same order.
            	Object[] arguments = {new Integer(0), entry.getKey(), ((ArrayList[])entry.getValue())[0].toArray(new String[((ArrayList[])entry.getValue())[0].size()]), ((ArrayList[])entry.getValue())[1].toArray(new String[((ArrayList[])entry.getValue())[1].size()])};
            	String[] signature = {Integer.class.toString(), String.class.toString(),Arrays.class.toString(),Arrays.class.toString()};
            	sessionObject.invoke(
            		MBeanNames.FUNCTIONALITY,
                    "LUT_overwriteManyCfg",
                    arguments,
                    signature);
            	updatedBit = true;
            }
            
            // For each removed-flavor table with keys, the entries are first overwritten with the
            // formatted values and then removed.
            for(Iterator ir=mapForRemovedFlavor.entrySet().iterator();ir.hasNext();){
            	Map.Entry entry = (Map.Entry) ir.next();
            	if(((ArrayList[])entry.getValue())[0].size() > 0) {	            	
	            	Object[] argumentsRemCon = {new Integer(0), flavorTypeMap.get(entry.getKey()), ((ArrayList[])entry.getValue())[0].toArray(new String[((ArrayList[])entry.getValue())[0].size()])};
	            	Object[] argumentsOveCon = {new Integer(0), flavorTypeMap.get(entry.getKey()), ((ArrayList[])entry.getValue())[0].toArray(new String[((ArrayList[])entry.getValue())[0].size()]), ((ArrayList[])entry.getValue())[1].toArray(new String[((ArrayList[])entry.getValue())[1].size()])};
	            	String[] signatureRemCon = {Integer.class.toString(), String.class.toString(),Arrays.class.toString()};
	            	String[] signatureOveCon = {Integer.class.toString(), String.class.toString(),Arrays.class.toString(),Arrays.class.toString()};
	            	sessionObject.invoke(
	            		MBeanNames.FUNCTIONALITY,
	                    "LUT_overwriteManyCfg",
	                    argumentsOveCon,
	                    signatureOveCon);
	            	sessionObject.invoke(
		            		MBeanNames.FUNCTIONALITY,
		                    "LUT_removeManyCfg",
		                    argumentsRemCon,
		                    signatureRemCon);
	            	updatedBit = true;
            	}
            }
            
            // Added flavor entries are written last, after all removals.
            for(Iterator i=mapForAddedFlavor.entrySet().iterator();i.hasNext();){
            	Map.Entry entry = (Map.Entry) i.next();
            	if(((ArrayList[])entry.getValue())[0].size() > 0) {	            	
	            	Object[] arguments = {new Integer(0), flavorTypeMap.get(entry.getKey()), ((ArrayList[])entry.getValue())[0].toArray(new String[((ArrayList[])entry.getValue())[0].size()]), ((ArrayList[])entry.getValue())[1].toArray(new String[((ArrayList[])entry.getValue())[1].size()])};
	            	String[] signature = {Integer.class.toString(), String.class.toString(),Arrays.class.toString(),Arrays.class.toString()};
	            	sessionObject.invoke(
	            		MBeanNames.FUNCTIONALITY,
	                    "LUT_overwriteManyCfg",
	                    arguments,
	                    signature);
	            	updatedBit = true;
            	}
            }
            
            // The PQB was already copied, but it is registered only when at least one lookup-table
            // call was made.
            if(updatedBit) {
            	String pqb_path = sePlatformData.fetchUserDir(
            		SEPolicyMediator.TEMP_POLICY_PQB_PATH_IN_SE, sessionObject);
            	
            	logcat.debug("applyPolicy pqb_path is " + pqb_path);
            	
            	registerPqbWithSEMbean(sessionObject, pqb_path);
                sePlatformData.clearUserName(seip);
            }
        
        }
        catch (WrapperException e)
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(Exceptions.getRoot(e).getMessage());
        }
        catch (IOException e)
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(Exceptions.getRoot(e).getMessage());
        }
        catch (IllegalStateException e)
        {
        	logcat.error(e.getMessage(), e);
            throw new ApplyException(Exceptions.getRoot(e).getMessage());        
        }
        catch (Exception e)
        {
        	logcat.error(e.getMessage(), e);
            throw new ApplyException(Exceptions.getRoot(e).getMessage());
        }
    }
    
    /**
	 * Walks each element in zone list and retrieves zone items and assign it to corrosponding zone index.
	 * @param node zone that contains zone items of which indexes to be retrieved.
	 * @return map with key as the zone item and value as the zone index.
	 */
    private static Map getZoneItems(ZoneImpl node){
    	Map map = new HashMap();
    	// All items of the zone share this one index; when the zone has no item list the returned
    	// map is empty.
    	Object value = node.getIndex();
    	List children = node.getZoneItems();    	
        if (children != null){
        	for (Iterator iter = children.iterator(); iter.hasNext();){
        		Object child = iter.next();
        		map.put(child, value);
            }
        	return map;
        }
        else{
        	return map;
        }
    }
    
    /**
     * Returns a map from flavor type to a map of child to flavor index. For example, a flavor of
     * index 7 whose adaptor reports children a and b adds a→7 and b→7 under that flavor's type.
     * Children are found through the adaptor for the flavor's type name.
     */
    private static Map walkToFlavor(ArrayList flavorList,ClassificationApplyContext classContext){
    	Map map = new HashMap();
    	for (Object object : FlavorType.VALUES)
    	{
    		// Every type in FlavorType.VALUES starts with an empty map, so a type with no changed
    		// flavors still has an entry.
    		map.put(object, new HashMap());
    	}
    	 for (Iterator iter = flavorList.iterator(); iter.hasNext();){
    		 Flavor flavor = (Flavor)iter.next();
    		 Object value = flavor.getIndex(); 
    		 FlavorType flavorType = flavor.getFlavorType();
    		 Map itemMap = new HashMap();
    		 List children = classContext.getFlavorsAdaptor(flavorType.getName()).getChildren(flavor);
    		 

    		 if (children != null) {
    			 for (Iterator iter1 = children.iterator(); iter1.hasNext();) {
    				 Object child = iter1.next();
    				 // A child shared by two flavors of the same type keeps the index of the
    				 // flavor handled last.
    				 itemMap.put(child, value);
    			 }
    		}
    		((Map)map.get(flavorType)).putAll(itemMap);
    	 }
    	return map;
    }

    
    /**
     * Writes OS fingerprint entries into the batch; nothing runs on the device until the batch is
     * executed. When fingerprinting is off only the disable entry is written and the other
     * settings are ignored.
     */
    private static void writeOSFPSetting(FileBatch batch,Policy policy)
    {
    	Api api = createBatchApi(batch);
    	boolean osfpValue = policy.getPolicySettings().getOSFPEnableDesable();
    	boolean enableDefaultSamplePeriod = policy.getPolicySettings().getDefaultSamplePeriod();
    	boolean enableDefaultSampleInterval = policy.getPolicySettings().getDefaultSampleInterval();
    	boolean enableFlush = policy.getPolicySettings().getEnableFlush();
    	boolean enableNat = policy.getPolicySettings().getEnableNat();
    	boolean enableDefaultScanPort = policy.getPolicySettings().getDefaultScanPort();
    	boolean enableGXReport = policy.getPolicySettings().getEnableGxReport();
    	
    	try {
    		if ( osfpValue ) {
              Arguments inArgs = new Arguments();
              SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_enableOFP", inArgs);

              // For sample period and interval a true flag selects the device default and false
              // writes the policy's explicit value.
              if ( enableDefaultSamplePeriod ) {
	              Arguments inArgmnts1 = new Arguments();
	              SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_default_sample_period", inArgmnts1);              
            	}
              else {
  	          Arguments inArgs1 = new Arguments(new String[] {"data"},
  	                  new Object[] { new Long(policy.getPolicySettings().getOSFPSamplePeriod())});
  	          SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_sample_period", inArgs1);
              }

              if ( enableDefaultSampleInterval ) {
	              Arguments inArgmnts2 = new Arguments();
	              SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_default_sample_interval", inArgmnts2);
              }
              else {
  	          Arguments inArgs2 = new Arguments(new String[] {"data"},
  	                  new Object[] { new Long(policy.getPolicySettings().getOSFPSampleInterval())});
  	          SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_sample_interval", inArgs2);
              }

              // For flush and NAT detection the sense is reversed: true writes the policy's value
              // and false disables the feature.
              if ( enableFlush ) {
  	          Arguments inArgs3 = new Arguments(new String[] {"data"},
  	                  new Object[] { new Long(policy.getPolicySettings().getOSFPFlushInterval())});
  	          SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_flush_interval", inArgs3);
              }
              else {
  	          Arguments inArgmnts3 = new Arguments();
  	          SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_disable_flush_interval", inArgmnts3);
              }

              if ( enableNat ) {
  	          Arguments inArgs4 = new Arguments(new String[] {"data"},
  	                  new Object[] { new Long(policy.getPolicySettings().getOSFPNATDetuctWindow())});
  	          SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_nat_detect_window", inArgs4);
              }
              else {
  	          Arguments inArgmnts4 = new Arguments();
  	          SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_disable_nat_detect_window", inArgmnts4);
              }

              // Scan port follows the sample-setting rule: true selects the default port, false
              // writes the policy's port.
              if ( enableDefaultScanPort ) {
  	          Arguments inArgmnts5 = new Arguments();
  	          SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_default_set_scan_port", inArgmnts5);
              }else {
  	          Arguments inArgs5 = new Arguments(new String[] {"data"},
  	                  new Object[] { new Long(policy.getPolicySettings().getScanPort())});
  	          SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_set_scan_port", inArgs5);
              }

              if ( enableGXReport ) {
  	          Arguments inArgmnts6 = new Arguments();
  	          SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_enableGXReport", inArgmnts6);
              }
              else {
  	          Arguments inArgmnts7 = new Arguments();
  	          SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_disableGXReport", inArgmnts7);
              }


    		} else {
    		    Arguments inArgs = new Arguments();
    		    SeInvoker.wrappedFuncInvoke(api, "OSFINGERPRINT_disableOFP", inArgs);
    		}

    	} catch ( WrapperException e )
        {
            // A failure is logged and printed but not rethrown; entries written before it stay in
            // the batch and the apply goes on.
            logcat.error(e.getMessage(), e);
            e.printStackTrace();
        }
        
    }

    /**
     * Reads the advanced option GT_REP_VSA_EnableDisableRDR and writes the RDR reporting flag into
     * the batch. If the option is absent, get returns null and calling getValue throws a
     * NullPointerException, which applyPolicy does not catch.
     */
    private static void writeVsaRdrSetting(FileBatch batch,Policy policy)
    {
    	Api api = createBatchApi(batch);
    	
       	HashMap propDescriptors =
           	policy.getPolicySettings().getAdvancedOptions().getDescriptors();
           String propId = "GT_REP_VSA_EnableDisableRDR";
           String propValue =
           	((AdvancedOptionDescriptor)propDescriptors.get(propId)).getValue();
     	
        try {
            Arguments inArgs = new Arguments(
                    new String[] {"enable"},
                    new Object[] { new Boolean(propValue)});

            SeInvoker.wrappedFuncInvoke(api, "VSA_setRdrReporting", inArgs);

        } catch (WrapperException e)
        {
            // As with the fingerprint settings, a failure here is logged and the apply continues.
            logcat.error(e.getMessage(), e);
            e.printStackTrace();
        }

    }
    
    public static Version getLocalVersion()
    {
        // The local side of the version check: the tunables structure version of this build.
        return EngageVersion.getVersionInfo().getTunablesStructureVersion();
    }


    public static Version getSeEngageSysVer(SessionObject sessionObject)
            throws ApplyException
    {
        try
        {
            // Live call; the device returns its version data as properties text.
            Object retVal = invokeEngageMbean(sessionObject, "getEngageVersionAsString");
            logcat.info("getEngageVersionAsString=" + retVal);

            Properties verProperties = new Properties();
            // Parses the text as a properties file so getVersionInfo reads the same keys as for
            // the local version.
            verProperties.load(new ByteArrayInputStream(((String)retVal).getBytes()));

            return EngageVersion.getVersionInfo(verProperties).getTunablesStructureVersion();
        }
        catch (IOException e)
        {
            // should never occur
            throw new RuntimeException(e);
        }
        catch (WrapperException e)
        {
            logcat.error(Exceptions.getExceptionDumpString(e, false));
            Throwable root = Exceptions.getRoot(e);
            String rootMsg = root.getMessage();
            // A missing or blank root message is replaced by a fixed text, so the caller always
            // gets a readable reason.
            boolean emptyMsg = rootMsg == null || rootMsg.trim().length() == 0;
            throw new ApplyException(emptyMsg ? "Version compatibility check failed" : rootMsg, root);
        }
    }


    public static Policy retrievePolicy(Connection connection) throws ApplyException, IOException
    {
        // Reads the policy currently on the device through the connection's session.
        return new ConfigurationRetriever().retrievePolicy(connection.getSessionObject());
    }


    public static void setDCWithValuesIni(String[] dcHosts, String seAddress, Policy policy, int dcUpdateMethod, int rpcPort, String seName)
            throws ApplyException
    {
        // Public variant that stops at the first failing DC host and passes no platform data.
        setDCWithValuesIni(dcHosts, seAddress, policy, dcUpdateMethod, rpcPort, true, seName, null);
    }


    /**
     * Passes only when the device version is known and equal to the local one.
     */
    public static void validateVersionCompatibility(SessionObject sessionObject) throws ApplyException
    {
        Version seVer = getSeEngageSysVer(sessionObject);
        Version localVer = SEPolicyMediator.getLocalVersion();

        if ((seVer != null) && localVer.equals(seVer))
        {
            return;
        }

        logcat.info("local engage ver = " + localVer);
        logcat.info("se engage ver = " + seVer);

        // A null device version is reported as "unknown".
        String seVersionStr = (seVer == null) ? "unknown" :
                seVer.getVersionNumber() + " build " + seVer.getBuildNumber();
        String localVersionStr =
                localVer.getVersionNumber() + " build " + localVer.getBuildNumber();

        throw new ApplyException(
                "SCE version " + seVersionStr + " is incompatible with client's version " + localVersionStr,
                (byte) 9);
    }


    private static void addMsgToAgentLog(Batch batch, String policyAppliedMsg)
            throws WrapperException, ApplyException
    {
        // The message goes as one String[] parameter holding a single element; the call is
        // recorded in the batch.
        Object[] params = new Object[] {new String[] {policyAppliedMsg}};
        String[] signatures = new String[] {String[].class.getName()};
        invokeEngageMbean(new BatchApiDispatcher(batch), "setAppliedPolicyInfo", params, signatures);
    }

    /**
     * Rejects the apply when the device's upgrade version and the policy's latest upgrade version
     * differ, ignoring case, and either the device value is not empty or the policy value contains
     * "PP". For example device "" and policy "3.0" pass, device "" and policy "PP1" fail, and
     * device "PP1" with policy "pp1" passes.
     */
    private static void checkPpVersion(Policy policy, SePlatformData sePlatformData, String seip) throws ApplyException
    {
        String sePPVerString = sePlatformData.getPpUpgradeVesion().trim();
        String policyUpgradeVerString = SePlatformData.parseLatestUpgradeVersion(policy);
        
        if (!(sePPVerString.equalsIgnoreCase(policyUpgradeVerString)) && 
        		(!(sePPVerString.equals("")) || (policyUpgradeVerString.indexOf("PP") >= 0)))
        {
            StringBuilder error = new StringBuilder();
            error.append("Client version \"").append(policyUpgradeVerString).append("\" is different than SCE version \"");
            error.append(sePPVerString).append("\", therefore apply is not allowed");
            logcat.error(error.toString());
            throw new ApplyException(error.toString());
        }
           
        // Reached only when the versions are accepted; the pair is logged at info level.
        StringBuilder info = new StringBuilder();
        info.append("Upgrade is allowed. Client version: \"").append(policyUpgradeVerString);
        info.append("\" SCE version: \"").append(sePPVerString).append("\"");
        logcat.info(info.toString());
    }


	/**
	 * Runs only for topology mode 1. It asks slot 0 of the device, live, whether enhanced flow
	 * open mode is on and throws an ApplyException if not.
	 */
	private static void checkSplitFlowValidity(Policy policy, SessionObject session) throws ApplyException, WrapperException {
		int sysTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
		boolean isSplitMode = sysTopoMode == 1;
        if (!isSplitMode) {
        	return;
        }
    	Arguments getModeInArgs = new Arguments(new String[]
    			{ "slot" },
    			new String[]
    			{ "0" });
    	Arguments getModeOutArgs = SeInvoker.wrappedFuncInvoke(new ProxyHandlerApiDispatcher(session), "CARDS_getEnhancedFlowOpenMode", getModeInArgs);
    	Boolean enabled = getModeOutArgs.getAsBoolean("enabled");
    	if (!enabled) {
    		throw new ApplyException("Assymetric routing cannot be enabled - the configured SCE Flow Open Mode is not enhanced.");
    	}
	}


    /**
     * Checks only when not forced and the policy uses virtual links mode. Index 0 is compared with
     * the upstream controller array and index 1 with the downstream one; each direction must match
     * both the template size and the global controller count on the device.
     */
    private static void checkVlinkMode(Policy policy, SessionObject sessionObject, boolean forceSetTemplateVirtualLinksInVlMode, String seip) throws WrapperException, ApplyException
    {
        if (!forceSetTemplateVirtualLinksInVlMode && policy.getPolicySettings().isVirtualLinksMode())
        {
            try
            {
                Object[] params = new Object[] { 0 };
                String[] signatures = new String[] { Integer.class.getName() };
                Object obj = invokeEngageMbean(sessionObject, "getVirtualLinksGCTemplateSize", params, signatures);
                int sceTemplateSize = ((Integer)obj).intValue();

                GlobalControllersArray vlGcArray = policy.getPolicySettings().getUpstreamTemplateVirtualLinkGlobalControllerArray();
                // Template size is the number of type-2 controllers plus one; three such
                // controllers give 4.
                int policyTemplateSize = vlGcArray.getNumberOfGlobalControllerByType(2)+1;

                if (sceTemplateSize != policyTemplateSize)
                {
                    throw new ApplyException("Template Upstream Virtual Link differ from the one in the SCE - cannot apply without the force reset all Virtual Links to Template rate limits option");
                }

                params = new Object[] { 0 };
                signatures = new String[] { Integer.class.getName() };
                obj = invokeEngageMbean(sessionObject, "getVirtualLinksGlobalGCSize", params, signatures);
                int sceGlobalGcSize = ((Integer)obj).intValue();

                // The remaining controllers count as global; an array of size 10 with template
                // size 4 must match a device value of 6.
                int policyGlobalGcSize = vlGcArray.getSize() - policyTemplateSize;
                if (sceGlobalGcSize != policyGlobalGcSize)
                {
                    throw new ApplyException("Number of Global Upstream Virtual Link Global Controllers differ from the one in the SCE - cannot apply without the force reset all Virtual Links to Template rate limits option");
                }

                params = new Object[] { 1 };
                signatures = new String[] { Integer.class.getName() };
                obj = invokeEngageMbean(sessionObject, "getVirtualLinksGCTemplateSize", params, signatures);
                sceTemplateSize = ((Integer)obj).intValue();

                vlGcArray = policy.getPolicySettings().getDownstreamTemplateVirtualLinkGlobalControllerArray();
                policyTemplateSize = vlGcArray.getNumberOfGlobalControllerByType(2)+1;

                if (sceTemplateSize != policyTemplateSize)
                {
                    throw new ApplyException("Template Downstream Virtual Link differ from the one in the SCE - cannot apply without the force reset all Virtual Links to Template rate limits option");
                }

                params = new Object[] { 1 };
                signatures = new String[] { Integer.class.getName() };
                obj = invokeEngageMbean(sessionObject, "getVirtualLinksGlobalGCSize", params, signatures);
                sceGlobalGcSize = ((Integer)obj).intValue();

                policyGlobalGcSize = vlGcArray.getSize() - policyTemplateSize;
                if (sceGlobalGcSize != policyGlobalGcSize)
                {
                    throw new ApplyException("Number of Global Downstream Virtual Link Global Controllers differ from the one in the SCE - cannot apply without the force reset all Virtual Links to Template rate limits option");
                }
            }
            catch (ItemNotFoundException e)
            {
                // ItemNotFoundException is turned into an unchecked RuntimeException, so it is not
                // wrapped as ApplyException by applyPolicy.
                logcat.error(e.getMessage(), e);
                throw new RuntimeException(e.toString());
            }
        }
    }


    private static void copyBatchToSeAndExecute(SessionObject sessionObject, FileBatch batch, SePlatformData sePlatformData)
            throws WrapperException,
                   IOException
    {
        // Fixed file name under the device user directory; each apply overwrites the previous
        // batch file.
        String tempBatchFilenameInSe = sePlatformData.getUserDir() + "engage/batch.ser";

        Utilities.copyLocalToDeviceRMI(
                sessionObject,
                batch.getLocalFilename(),
                tempBatchFilenameInSe);

        // Copying must finish before execution, since the device runs the file from this path.
        executeBatchOnSe(sessionObject, tempBatchFilenameInSe);
    }


    /**
     * Applies the dynamic signatures script. Processing is disabled and tunables reset before the
     * script runs, and processing is enabled again only when the script ran without errors, so
     * after a failure it stays disabled.
     */
    private static void copyDSSToSeAndExecute(SessionObject sessionObject, Policy policy, SePlatformData sePlatformData, boolean partOfPpUpgrade)
            throws WrapperException, IOException, ApplyException
    {
        DssApplyExecutor dssApplyExecutor = new DssApplyExecutor(sessionObject, policy, sePlatformData);

        DynamicSignaturesScript dss = policy.getDynamicSignatureScript();
        // When the compatibility check fails an empty script is sent instead of the policy's
        // script.
        if (!dssApplyExecutor.checkDssCompatibilityAndNotify())
        {
            dss = new DynamicSignaturesScript();
        }
        
        // Outside a protocol pack upgrade, a non-empty script is replaced by a copy with its
        // attachment stripped; any failure there becomes an ApplyException.
        if (!partOfPpUpgrade && !dss.isEmpty()) {
            try {                               
	        	File cleanedFile = new File(DssManager.removeScriptAttachmentFromDss(dss.getScriptFile().getFile().getPath()));
	        	dss = new DynamicSignaturesScript(cleanedFile);
            } catch (Exception e) {
            	logcat.error(e.getMessage(), e);
            	throw new ApplyException(e);
            }        	
        }

        logcat.debug("Copying DSS to SCE...");
        dssApplyExecutor.copyDssToSce(dss);

        logcat.debug("Disable DSS processing and reset tunables...");
        SEApi seApi = SEApiFactory.createSEApi(sessionObject);
        
        dssApplyExecutor.disablePlDssProcessing(seApi, true);        
        dssApplyExecutor.resetDssTunablesOnSce(seApi);

        logcat.debug("Execute DSS on SCE...");
        boolean hasErrors = dssApplyExecutor.runDssCliScriptOnSce();
        if (hasErrors)
        {
            String seip = sessionObject.getHost();            
            fireErrorNotification("Dynamic Signatures Script execution failed. Script file may be corrupted or contains invalid CLI commands. DSS processing will not be activated", seip);
        }
        
        logcat.debug("Convert serached strings to byte-array and enable DSS processing...");
        // Searched strings are read back from the device and written as byte arrays whether or not
        // the script had errors.
        String[] searchStrings = dssApplyExecutor.readConfigueredSearchedStringFromSce();        
        dssApplyExecutor.applySearchedStringsAsByteArray(seApi, searchStrings);
        
        if (!hasErrors)
        {
            dssApplyExecutor.disablePlDssProcessing(seApi, false);
        }

        logcat.debug("Done applying DSS.");
    }


    private static BatchApiDispatcher createBatchApi(Batch batch)
    {
        // Calls made through the returned API are recorded in the batch instead of being sent to
        // the device.
        return new BatchApiDispatcher(batch);
    }


    private static String createPolicyAppliedMsg(Policy policy)
    {
        // Builds text like "Engage Policy Applied: <user and host>, <origin file>, <mode>,
        // <packages>, <services>".
        return LOG_MSG_ENGAGE_POLICY_APPLIED + ": " + LogUtils.getUserAndHostName() + ", " +
                SEPolicyMediator.getOriginalPqbFilename(policy) + ", " +
                createPolicyDescription(policy);
    }


    private static String createPolicyDescription(Policy policy)
    {
        String systemMode = getSysModeAsString(policy);
        // The package count is shown minus one with "(+1)"; 5 used packages give "4(+1) Packages".
        String numOfPkgs = (policy.getPackageList().getNumOfUsedPackages() - 1) + "(+1) Packages";
        String numOfSvcs = policy.getServiceList().getNumOfUsedServices() + " Services";

        return systemMode + ", " + numOfPkgs + ", " + numOfSvcs;
    }

    /**
     * Collects DC addresses from the device's RDR destinations, applies the remap and pushes
     * reporter values to each host. Failures are logged and rethrown as RuntimeException.
     */
    private static void createReportersDataFile(boolean updateDc, Properties dcIpRemap, int dcUpdateMethod, SessionObject sessionObject, Policy policy, int rpcPort, String seName, SePlatformData sePlatformData)
    {
        /* check for DC update */
        if (!updateDc)
        {
            return;
        }

        String seAddress;
        try
        {
            // The session host is resolved to a numeric address so it can be compared with
            // destination addresses; an unknown host becomes a RuntimeException.
            seAddress = InetAddress.getByName(sessionObject.getHost()).getHostAddress();
            logcat.debug("seAddress=" + seAddress);
        }
        catch (UnknownHostException e)
        {
            logcat.error(e.getMessage(), e);
            throw new RuntimeException(e.toString());
        }

        SeRdrFormatterApi seRdrFormatterApi = new SeRdrFormatterApi();
        Iterator dcIterator = seRdrFormatterApi.getRdrDestIterator(sessionObject);
        // A TreeSet sorts the hosts and drops duplicates, so two destinations remapped to the same
        // address are updated once.
        SortedSet dcHostList = new TreeSet();
        while (dcIterator.hasNext())
        {
            String dcAddress = (String) dcIterator.next();
            /* disregard Local Host address and SE address */
            if (!dcAddress.equals(LOCAL_HOST) && !dcAddress.equals(seAddress))
            {
                // Addresses without a remap entry are kept as they are; the comparison with the
                // loopback and device addresses uses the address before remapping.
                String remappedDcAddress = dcIpRemap.getProperty(dcAddress, dcAddress);
                dcHostList.add(remappedDcAddress);
            }
        }

        // The device address is remapped the same way before it is sent to the DC hosts.
        String remappedSeAddress = dcIpRemap.getProperty(seAddress, seAddress);

        setDcWithValuesNoFail((String[])dcHostList.toArray(new String[0]), remappedSeAddress, policy, dcUpdateMethod, rpcPort, seName, sePlatformData);
    }


    /**
     * Runs a batch file already on the device. Every exception, including ApplyException from the
     * invoke helper, is logged and wrapped in a WrapperException.
     */
    private static void executeBatchOnSe(SessionObject sessionObject, String seBatchFilename)
            throws WrapperException
    {
        try
        {
            invokeEngageMbean(
                    sessionObject, "executeBatch",
                    new Object[] { seBatchFilename },
                    new String[] { String.class.getName() });
        }
        catch (ConnectionDownException e)
        {
            logcat.error(e.getMessage(), e);
            throw new WrapperException(e);
        }
        catch (Exception e)
        {
            logcat.error(e.getMessage(), e);
            throw new WrapperException(e);
        }
    }


    private static void fireErrorNotification(String msg, String seip)
    {
        // Differs from fireInfoNotification only in the first byte argument.
        Engage.fireNotification(
                new Notification(
                        msg, seip,
                        (byte) 2,
                        (byte) 2,
                        (byte) 0));
    }


    private static void fireInfoNotification(String msg, String seip)
    {
        Engage.fireNotification(
                new Notification(
                        msg, seip,
                        (byte) 0,
                        (byte) 2,
                        (byte) 0));
    }


    private static String getOriginalPqbFilename(Policy p)
    {
        // Reads a non-persistent property of the policy; returns the empty string when it is
        // absent, so the applied-policy message never holds "null".
        String filename = p.getCustomNonPersistentProperties().getProperty("originFilename");
        return filename == null ? "" : filename;
    }
    
    /**
     * Reads the GT_CLS_CLASSIFICATION_PRIORITIES_ORDER advanced option and looks up the order by
     * its description; an absent option makes getValue throw a NullPointerException.
     */
    private static SvcElemOrderOfPriority getSvcElemOrderOfPriority(Policy policy)  {
        
        HashMap propDescriptors =
		policy.getPolicySettings().getAdvancedOptions().getDescriptors();
	    String propId = "GT_CLS_CLASSIFICATION_PRIORITIES_ORDER";
	    String propValue =
		((AdvancedOptionDescriptor)propDescriptors.get(propId)).getValue();
        
        return SvcElemOrderOfPriority.findByDesc(propValue);
    }

    private static String getSysModeAsString(Policy policy)
    {
        // Maps system state 0, 1 and 2 to display names; any other value throws a
        // RuntimeException, which stops the applied-policy message from being built.
        final int systemState = policy.getPolicySettings().getSystemState();
        switch (systemState)
        {
            case 0:
                return "Transparent";

            case 1:
                return "Fully-Functional";

            case 2:
                return "Report-Only";

            default:
                throw new RuntimeException(systemState + " is unkown systemState");
        }
    }


    private static String getTempPqbFilenameInSe(SePlatformData sePlatformData)
    {
        // Joins the device user directory with the relative PQB path.
        return sePlatformData.getUserDir() + TEMP_POLICY_PQB_PATH_IN_SE;
    }


    private static Object invokeEngageMbean(Api api,String operationName)
            throws WrapperException,
            ApplyException
	{
		// Operation with no parameters; nulls are passed as params and signatures.
		return invokeEngageMbean(api, operationName, null, null);
	}


    /**
     * Every engage operation goes through here, whether on a live session or recorded in a batch.
     * It logs the call and its duration in milliseconds. An InvocationException wrapping
     * InstanceNotFoundException becomes an ApplyException; any other failure becomes a
     * WrapperException.
     */
    private static Object invokeEngageMbean(Api api, String operationName, Object[] params, String[] signatures)
            throws WrapperException, ApplyException
    {
        try
        {
            // Null params are logged as the text "null".
            String paramString = params != null ? Arrays.asList(params).toString() : "null";
            logcat.info("invokeEngageMbean started: api=" + api +
                               "; operation=" + operationName +
                               "; params=" + paramString);

            long startTime = System.currentTimeMillis();
            Object invokeResult = api.invoke(EngageMBeanNames.ENGAGE_SE, operationName, params, signatures);
            long duration = System.currentTimeMillis() - startTime;

            logcat.info("invokeEngageMbean completed: duration=" + duration +
                               "ms; result=" + invokeResult);
            return invokeResult;
        }
        catch (InvocationException e)
        {
            logcat.error(e.getMessage(), e);
            logcat.error(Exceptions.getExceptionDumpString(e, false));

            Throwable wrappedThrowable = e.getWrappedThrowable();
            if (wrappedThrowable instanceof InstanceNotFoundException)
            {
                throw new ApplyException("PQI is probably not installed properly");
            }
            else
            {
                throw new WrapperException(e);
            }
        }
        catch (Exception e)
        {
            logcat.error(Exceptions.getExceptionDumpString(e, false));
            throw new WrapperException(e);
        }
    }


    private static Object invokeEngageMbean(SessionObject sessionObject, String operationName)
            throws WrapperException,
                   ApplyException
    {
        // Session variants wrap the session in a ProxyHandlerApiDispatcher, so the call runs on
        // the device at once.
        return invokeEngageMbean(new ProxyHandlerApiDispatcher(sessionObject), operationName);
    }


    private static Object invokeEngageMbean(SessionObject sessionObject, String operationName, Object[] params, String[] signatures)
            throws WrapperException, ApplyException
    {
        return invokeEngageMbean(new ProxyHandlerApiDispatcher(sessionObject), operationName, params, signatures);
    }


    /**
     * Loads the allowed tunable names from a resource next to this class; an IOException becomes a
     * RuntimeException. A missing resource gives a null stream, and load then throws a
     * NullPointerException.
     */
    private static Set loadAllowedTunableNames()
    {
        try
        {
            Properties p = new Properties();
            // Class.getResourceAsStream resolves the relative name against this class's package.
            InputStream in = SEPolicyMediator.class.getResourceAsStream("allowed_tunables.properties");
            p.load(in);
            in.close();
            return p.keySet();
        }
        catch (IOException e)
        {
            throw new RuntimeException(e.toString());
        }
    }


    /**
     * Writes the applied-policy message to three places through the batch: the engage agent, the
     * user log at level 3 and an SNMP trap. A WrapperException becomes an ApplyException with its
     * own message.
     */
    private static void logConfigurationInfoInSe(Policy policy, Batch batch)
            throws ApplyException
    {
        try
        {
            String policyAppliedMsg = createPolicyAppliedMsg(policy);

            // engageAgent
            addMsgToAgentLog(batch, policyAppliedMsg);

            // logger
            Api api = createBatchApi(batch);
            SeNotifApi.addUserMsgToLog(api, policyAppliedMsg, 3);

            // snmp
            SeNotifApi.sendSnmpTrap(
                    api,
                    "com.lorsaza.apps.engage.policy.applied",
                    policyAppliedMsg);
        }
        catch (WrapperException e)
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(e.getMessage());
        }
    }


    /**
     * Same resource as loadAllowedTunableNames, but an IOException is logged and null returned
     * instead of throwing.
     */
    private static Set readAllowedTunableNamesFromResource()
    {
        try
        {
            Properties p = new Properties();
            InputStream in = SEPolicyMediator.class.getResourceAsStream("allowed_tunables.properties");
            p.load(in);
            in.close();
            return p.keySet();
        }
        catch (IOException e)
        {
            logcat.error(e.getMessage(), e);
            return null;
        }
    }


    /**
     * Tells the device which PQB was applied last. Any failure becomes a generic ApplyException,
     * and the cause is only logged.
     */
    private static void registerPqbWithSEMbean(SessionObject sessionObject, String tmpFilename) throws ApplyException
    {
        try
        {
            invokeEngageMbean(
                    sessionObject, "setLastAppliedFile",
                    new Object[] { tmpFilename },
                    new String[] { String.class.getName() });
        }
        catch (Exception e)
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException("Failed to register pqb with SCE MBean.");
        }
    }


    /**
     * Exports the policy as XML to a local temporary file and copies it to the given device path.
     * The stream is closed and the file deleted in the finally block whether or not the copy
     * succeeded; deleteOnExit also covers the file if the JVM stops first.
     */
    private static void savePqbInSE(SessionObject sessionObject, Policy newPolicy, String tempPqbFilenameInSe)
            throws ApplyException
    {
        File tempFile = null;
        PrintStream print = null;
        try
        {
            tempFile = File.createTempFile("engage", ".pqb");
            tempFile.deleteOnExit();

            print = new PrintStream(new FileOutputStream(tempFile));
            // Export writes through the PrintStream; the copy below reads the file by its path.
            ImportExportUtils.exportPolicy(newPolicy,
                                           ImportExportUtils.getXmlFormatterInstance(),
                                           print);

            logcat.debug("Saving PQB in se under " + tempPqbFilenameInSe);

            Utilities.copyLocalToDeviceRMI(
                    sessionObject, tempFile.getCanonicalPath(),
                    tempPqbFilenameInSe);
        }
        catch (FileNotFoundException e)
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(e.getMessage());
        }
        catch (IOException e)
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(e.getMessage());
        }
        catch (ImportExportException e)
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(e.getMessage());
        }
        catch (WrapperException e)
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(e.getMessage());
        }
        finally
        {
            if (print != null)
            {
                print.close();
            }
            if (tempFile != null)
            {
                tempFile.delete();
            }
        }
    }


    /**
     * Asks the device to save its running configuration. A ConnectionDownException is logged and
     * swallowed; other WrapperExceptions and ApplyExceptions propagate.
     */
    private static void saveSeRunningConfig(SessionObject sessionObject) throws
            WrapperException,
            ApplyException
    {
	    try
	    {
		invokeEngageMbean(sessionObject, "saveRunningConfigAllLater");
	    }
	    catch (ConnectionDownException e)
	    {
		// a lost connection here is only logged; the apply flow goes on
		logcat.error(e.getMessage(), e);
	    }
    }


    /**
     * Builds the reporter values once and sends them to each DC host in order. With stopOnFailure
     * true, the first time the provider reports a failure the loop throws and later hosts are
     * skipped; with false every host is tried.
     */
    private static void setDCWithValuesIni(String[] dcHosts, String seAddress, Policy policy, int dcUpdateMethod, int rpcPort, boolean stopOnFailure, String seName, SePlatformData sePlatformData)
            throws ApplyException
    {
        ReporterValuesProvider reporterValuesProvider = new ReporterValuesProvider();
        ReporterValuesProvider.ReporterValues reporterValues = reporterValuesProvider.getValuesIniString(seAddress, policy, seName, sePlatformData);
        for (int dcIdx = 0; dcIdx < dcHosts.length; dcIdx++)
        {
            reporterValuesProvider.setDCWithValuesIni(dcHosts[dcIdx], seAddress, reporterValues, dcUpdateMethod, rpcPort);

            if (reporterValuesProvider.isFailed() && stopOnFailure)
            {
                throw new ApplyException("failed to update DC with service configuration values");
            }
        }
    }


    private static void setDcWithValuesNoFail(String[] dcHosts, String seAddress, Policy policy, int dcUpdateMethod, int rpcPort, String seName, SePlatformData sePlatformData)
    {
        try
        {
            // With stopOnFailure false the loop never throws; the catch turns any ApplyException
            // that does arise into a RuntimeException.
            setDCWithValuesIni(dcHosts, seAddress, policy, dcUpdateMethod, rpcPort, false, seName, sePlatformData);
        }
        catch (ApplyException e)
        {
            logcat.error(e.getMessage(), e);
            throw new RuntimeException(e.toString());
        }
    }
    
    /**
     * The default service's numeric id becomes the default service index; the order of priority
     * comes from the policy's advanced options.
     */
    private static void setDefaultIndexes(Policy policy,ClassificationApplyContext classContext){
        int defaultSrv = policy.getServiceList().getDefaultService().getNumericId();
        classContext.getServicesAdaptor().setDefaultServiceIndex(defaultSrv);
        classContext.getServicesAdaptor().setOrderOfPriority(getSvcElemOrderOfPriority(policy));
        classContext.getZonesAdaptor().setDefaultZoneId(DEFAULT_ZONE_INDEX);
    }


    /**
     * Records in the given API, for slot 0, whether asymmetric routing topology mode is on.
     */
    private static void setOsTopologicalMode(Api api, boolean isSplitMode) throws WrapperException {
        Arguments osTopoModeInArgs = new Arguments(
                new String[] { "slot", "enable" },
                new Object[] { Integer.valueOf(0), Boolean.valueOf(isSplitMode) });
        SeInvoker.wrappedFuncInvoke(api, "CARDS_setAsymmetricRoutingTopologyMode", osTopoModeInArgs);
    }


    /**
     * Invokes the batch directly rather than through invokeEngageMbean, so this call is not timed
     * or logged there.
     */
    private static void storePkgNamesForSm(Policy policy, Batch batch)
    {
        logcat.debug("Setting packages names in Engage SCE MBean");
        String[] packages = policy.getPackageList().getPackagesNames();
        batch.invoke(
                EngageMBeanNames.ENGAGE_SE, "setAppliedPackagesNames",
                new Object[] {packages},
                new String[] { String[].class.getName() });
    }


    /**
     * Serializes the configuration into the batch through a tunable-name filter built from the
     * allowed names resource and the API's existing filter. A WrapperException becomes an
     * ApplyException with the root cause's message.
     */
    private static void writeAppCfgToBatch(ApplicationGroupConfiguration appCfg, Batch batch)
            throws ApplyException
    {
        try
        {
            ApplicationConfigurationApi appCfgApi = new ApplicationConfigurationApiImpl(createBatchApi(batch));
            // When the resource cannot be read this set is null and is passed to the filter as is.
            Set allowedTunableNames = readAllowedTunableNamesFromResource();
            appCfgApi.setVariableFilter(new TunableNameFilter(appCfgApi.getVariableFilter(), allowedTunableNames));
            appCfgApi.applyAll(appCfg, true);
        }
        catch (WrapperException e)
        {
            logcat.error(e.getMessage(), e);
            throw new ApplyException(Exceptions.getRoot(e).getMessage());
        }
    }


    /**
     * Chooses the filtered traffic executor by platform type: one for the first type, one shared
     * by the second type and any "vSCE" type, and a third for all other types. The remaining
     * settings are then written in a fixed order.
     */
    private static void writeOtherSettingsToBatch(Policy policy, SePlatformData sePlatformData, Batch batch, boolean forceTemplateVirtualLinks, SessionObject sessionObject)
            throws ApplyException
    {
	if (sePlatformData.getPlatformType().equals("SCE8000"))
	{
	    new FilteredTrafficSettingsExecutor().applyFilteredTrafficRules(policy, sePlatformData, batch);
	}
		else if (sePlatformData.getPlatformType().equals("SCE10000") ||
				sePlatformData.getPlatformType().startsWith("vSCE"))
    {
		    new FilteredTrafficSettingsExecutor10k().applyFilteredTrafficRules(policy, sePlatformData, batch);
    }
	else
    {
		    new FilteredTrafficSettingsExecutor2k().applyFilteredTrafficRules(policy, sePlatformData, batch);
    }

        new DefaultPartySettingsExecutor().initDefaultParty(policy, batch, sessionObject);

        Api api = createBatchApi(batch);
        // Bandwidth limits use the live session as well as the batch API and honour the force flag
        // for template virtual links.
        new GlobalBwSettingsExecutor().applyGcAndTotalLinkLimits(policy, sePlatformData, api, sessionObject, forceTemplateVirtualLinks);

        new TimeFrameSettingsExecutor().setTimeSlots(policy.getCalendarList(), batch);

        // The applied-policy messages are written into the batch here, so they reach the device
        // only when the batch runs.
        logConfigurationInfoInSe(policy, batch);

        storePkgNamesForSm(policy, batch);

    }


    /**
     * Topology mode 1 turns on both the split-flow tunable and the OS asymmetric routing mode; any
     * other value turns both off. The system state is then written as a long tunable.
     */
    private static void writeSystemModeToBatch(Policy policy, FileBatch batch) throws WrapperException
    {
        BatchApiDispatcher batchApi = createBatchApi(batch);
        SEApiImpl seApi = new SEApiImpl(batchApi);

    	int sysTopoMode = policy.getPolicySettings().getSystemTopologicalMode();
    	boolean isSplitMode = sysTopoMode == 1;

    	seApi.setTuneables(new String[] { "GT_PL_SYSTEM_SPLIT_FLOW_MODE_ENABLED"}, new Boolean[] { isSplitMode});
        setOsTopologicalMode(batchApi, isSplitMode);

        int sysMode = policy.getPolicySettings().getSystemState();
        seApi.setTuneables(new String[] { "GT_GLB_system_mode" }, new Long[] { (long) sysMode});
    }


    /**
     * Records the updating-configuration tunable in the batch; applyPolicy calls it with true
     * first and false last.
     */
    private static void writeUpdateCfgStateToBatch(FileBatch batch, boolean isUpdating)
            throws WrapperException
    {
        SEApiImpl seApi = new SEApiImpl(createBatchApi(batch));
        seApi.setTuneables(new String[] { "GT_RUL_UPDATING_CONF"}, new Boolean[] { isUpdating });
    }
    
    /**
     * Adds up zone items across zones and throws as soon as the running total passes 10000. For
     * example, three zones of 4000 items fail while the third is added, at 12000.
     */
    public static void validateZoneSize(Policy policy) throws ApplyException {
    	int size = 0;
    	for (Zone zone : policy.getClassificationCfg().getZoneList().getZones()) {
    		size += zone.getZoneItems().size();
    		if (size > 10000) {
    			throw new ApplyException("SCE2000 can't support more than 10000 zones");
    		}
    	}
    }
    
    /**
     * Private constructor; the class holds only static members and is never instantiated.
     */
    private SEPolicyMediator()
    {
    }
}
