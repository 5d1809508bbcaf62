/*
 * Presents the configured zone list to TreeToMapAdaptor as a tree of ZoneList, Zone and ZoneItem,
 * mapping each zone item to the index of the zone that holds it. getZonesAsMap adds a catch-all
 * item covering the whole address space, mapped to the default zone id, unless one is already
 * present. Four entry format adaptors then split that one map. Each returns the item's range as
 * the key only for its own mix of IPv6 or not and prioritized zone or not, and null otherwise. All
 * four write the shared isZonePrioritized field before testing it.
 */
package com.cisco.scasbb.backend.classification.apply;

import com.cisco.scasbb.backend.classification.ClassificationConfiguration;
import com.cisco.scasbb.backend.classification.ClassificationFactory;
import com.cisco.scasbb.backend.classification.Zone;
import com.cisco.scasbb.backend.classification.ZoneItem;
import com.cisco.scasbb.backend.classification.ZoneList;
import com.lorsaza.apps.framework.commons.IPRange;
import com.lorsaza.apps.framework.newapply.LutEntryFormatAdaptor;
import com.lorsaza.apps.framework.newapply.TreeToMapAdaptor;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ZonesAdaptor extends TreeToMapAdaptor {

    private ZoneList zones;
    /**
     * Zone id given to the catch-all range; it stays 0 unless setDefaultZoneId is called before
     * getZonesAsMap.
     */
    private int defaultZoneId = 0;
    // prioritization property of the zone currently being formatted
    private Boolean isZonePrioritized = false;
    
    protected ZonesAdaptor(ClassificationConfiguration config) {
        zones = config.getZoneList();
    }
    
    public ZoneList getZones() {
        return zones;
    }

    @Override
	public List getChildren(Object obj) {
        // Zone items are leaves, and objects of any other type have no children.
        if (obj instanceof ZoneItem) {
            return null;
        } else if (obj instanceof Zone) {
            return ((Zone)obj).getZoneItems();
        } else if (obj instanceof ZoneList) {
            return ((ZoneList)obj).getZones();
        } else {
            return null;
        }
    }

    public Object getRoot() {
        return getZones();
    }

    public Object getValueFor(Object key) {
        // return the containing zone's index
        if ( !(key instanceof ZoneItem) ){
            return null;
        }
        
        // Element 1 of the current path is cast to Zone, which fits a root-first path of ZoneList,
        // Zone, ZoneItem.
        return new Integer(((Zone) getCurrentPath().get(1)).getIndex());
    }
    
    public Map getZonesAsMap() {
        Map zoneMap = (Map)getMap();
        IPRange maxIPRange = IPRange.createFromMask(0L, 0L); // maximum range for this protocol
        boolean foundMaxRange = false;
        
        Iterator keys = zoneMap.keySet().iterator();
        // The scan stops at the first item whose range equals the catch-all range. If such an item
        // exists, the map is returned untouched, so a second catch-all is never added.
        while (keys.hasNext() && !foundMaxRange) {
            ZoneItem zi = (ZoneItem)keys.next();
            if (zi.getIpRange().equals(maxIPRange)) {
                foundMaxRange = true;
            }
        }
        
        if (foundMaxRange) {
            return zoneMap;
        }
        
        // The new item belongs to no zone, so its eContainer is null. The format adaptors
        // therefore leave isZonePrioritized at whatever the previously formatted entry set.
        ZoneItem catchAllItem= ClassificationFactory.eINSTANCE.createZoneItem();
        catchAllItem.setIpRange(maxIPRange);
        zoneMap.put(catchAllItem, new Integer(getDefaultZoneId()));// to catch everything
        return zoneMap;
    }
    
    public LutEntryFormatAdaptor getZoneEntryFormatAdaptorIpv6(){
        return new LutEntryFormatAdaptor(){
        
        public Object getFormattedKey(Map.Entry entry) {
            ZoneItem zi = (ZoneItem)entry.getKey();
            IPRange range = zi.getIpRange();
            Zone zone = (Zone) zi.eContainer();
            if (zone != null ){
                isZonePrioritized = zone.getZone_is_prioritized();
             }
            // For example, an IPv6 range in a non-prioritized zone gets its range as the key here.
            // The same range in a prioritized zone yields null and is picked up by
            // getPriorityZoneEntryFormatAdaptorIpv6 instead.
            if ( range.isIPv6() && !isZonePrioritized)
            return range;
            return null;
        }
               
        };
    }

    public LutEntryFormatAdaptor getZoneEntryFormatAdaptor(){
        return new LutEntryFormatAdaptor(){
        
        public Object getFormattedKey(Map.Entry entry) {
            ZoneItem zi = (ZoneItem)entry.getKey();
            IPRange range = zi.getIpRange();
            Zone zone = (Zone) zi.eContainer();
            if (zone != null ){
               isZonePrioritized = zone.getZone_is_prioritized();
            }
            if ( !range.isIPv6()  && !isZonePrioritized)
            return range;
            return null;
        }
               
        };
    }
    
    public LutEntryFormatAdaptor getPriorityZoneEntryFormatAdaptor(){
        return new LutEntryFormatAdaptor(){

            public Object getFormattedKey(Map.Entry entry) {
                ZoneItem zi = (ZoneItem) entry.getKey();
                Zone zone = (Zone) zi.eContainer();
                if (zone != null ){
                    isZonePrioritized = zone.getZone_is_prioritized();
                 }
                IPRange range = zi.getIpRange();
                if ( !range.isIPv6() && isZonePrioritized ) 
                    return range;
                return null;
            }
        };
    }

    public LutEntryFormatAdaptor getPriorityZoneEntryFormatAdaptorIpv6(){
        return new LutEntryFormatAdaptor(){
    
        public Object getFormattedKey(Map.Entry entry) {
            ZoneItem zi = (ZoneItem) entry.getKey();
            Zone zone = (Zone) zi.eContainer();
            if (zone != null ){
                isZonePrioritized = zone.getZone_is_prioritized();
             }
            IPRange range = zi.getIpRange();
            if ( range.isIPv6() && isZonePrioritized ) 
                return range;
            return null;
        }
    };
}
    public int getDefaultZoneId() {
        return defaultZoneId;
    }
    
    public void setDefaultZoneId(int defaultZoneId) {
        this.defaultZoneId = defaultZoneId;
    }

}
