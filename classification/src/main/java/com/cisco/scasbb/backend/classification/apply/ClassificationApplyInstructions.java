/*
 * Lists, as one static array, the apply instructions for the classification tables. Each
 * instruction pairs a table name with a path into the adaptors, and most also add a format adaptor
 * path or an index path. The zone entries are read four times from the same zonesAsMap, each time
 * through a different ZonesAdaptor format adaptor. Each of those adaptors keeps only IPv4 or only
 * IPv6 ranges, from either prioritized or non-prioritized zones. The per-protocol flavor tables go
 * through getFlavorsAdaptor or getCompositeFlavorsAdaptor, called with a flavor name. A few
 * settings are read with no format adaptor at all.
 */
package com.cisco.scasbb.backend.classification.apply;

import com.lorsaza.apps.framework.newapply.ApplyInstruction;
import com.lorsaza.apps.framework.newapply.XPathApplyInstruction;

/**
 * Declares no methods; its only member is the constant array below, which, like any interface
 * field, is implicitly public, static and final.
 */
public interface ClassificationApplyInstructions {
	/**
	 * The array reference is final, but its elements are not. Path segments match getter names
	 * shown in ZonesAdaptor: zonesAdaptor/zonesAsMap matches getZonesAsMap, and
	 * zonesAdaptor/zoneEntryFormatAdaptorIpv6 matches getZoneEntryFormatAdaptorIpv6. Each setter
	 * call's result is stored in the array, so it must be assignable to ApplyInstruction. The two
	 * GT_VEC external-ID entries pass the same path as both source and index path. The
	 * content-category table uses categoryToFlavorEntryFormatAdaptor, and FlavorsAdaptor
	 * suppresses the default entry for that flavor type and for cookies.
	 */
	ApplyInstruction[] instructions = { 
        // zones
        //                                       zone entries which contain IPV6 values    
	    new XPathApplyInstruction(
		        "GT_LUT_ZoneID_FirstPKT_IPV6",
		        "zonesAdaptor/zonesAsMap").setFormatAdaptorPath(
		        "zonesAdaptor/priorityZoneEntryFormatAdaptorIpv6"),
		 new XPathApplyInstruction(
	                "GT_LUT_ZoneID_IPV6", 
	                "zonesAdaptor/zonesAsMap").setFormatAdaptorPath(
	                "zonesAdaptor/zoneEntryFormatAdaptorIpv6"),
        
        //										zone entries which contain IPV4 values
    	 new XPathApplyInstruction(
			        "GT_LUT_ZoneID_FirstPKT", 
			         "zonesAdaptor/zonesAsMap").setFormatAdaptorPath(
			         "zonesAdaptor/priorityZoneEntryFormatAdaptor"),
		 new XPathApplyInstruction(
			        "GT_LUT_ZoneID", 
			        "zonesAdaptor/zonesAsMap").setFormatAdaptorPath(
			        "zonesAdaptor/zoneEntryFormatAdaptor"),

       // protocols
       new XPathApplyInstruction(
               "GT_LUT_ProtocolID",
               "protocolsAdaptor/serviceRefProtocolsAsMap").setFormatAdaptorPath(
                                                                                 "protocolsAdaptor/protocolEntryFormatAdaptor"),
       // services
       new XPathApplyInstruction(
               "GT_LUT_ServiceID",
               "servicesAdaptor/servicesAsMap").setFormatAdaptorPath(
                                                                     "servicesAdaptor/serviceEntryFormatAdaptor"),

       new XPathApplyInstruction(
               "GT_VEC_ServiceExternalID",
               "servicesAdaptor/services/services/index").setIdxsPath("servicesAdaptor/services/services/index"),

       new XPathApplyInstruction(
               "GT_VEC_ZoneExternalID",
               "zonesAdaptor/zones/zones/index").setIdxsPath("zonesAdaptor/zones/zones/index"),

       // HTTP specific
       new XPathApplyInstruction(
               "GT_LUT_HTTP_UserAgents",
               "getFlavorsAdaptor(/,'HTTP_UserAgent')/map").setFormatAdaptorPath(
                                                                                 "getFlavorsAdaptor(/,'HTTP_UserAgent')/flavorEntryFormatAdaptor"),
       new XPathApplyInstruction(
               "GT_LUT_HTTP_URLs",
               "getFlavorsAdaptor(/,'HTTP_URL')/map").setFormatAdaptorPath(
                                                                           "getFlavorsAdaptor(/,'HTTP_URL')/flavorEntryFormatAdaptor"),
       new XPathApplyInstruction(
               "GT_LUT_HTTP_Cookies",
               "getFlavorsAdaptor(/,'HTTP_Cookie')/map").setFormatAdaptorPath(
                                                                              "getFlavorsAdaptor(/,'HTTP_Cookie')/flavorEntryFormatAdaptor"),
      
       new XPathApplyInstruction(
               "GT_LUT_HTTP_Referer",
               "getFlavorsAdaptor(/,'HTTP_Referer')/map").setFormatAdaptorPath(
                                                                               "getFlavorsAdaptor(/,'HTTP_Referer')/flavorEntryFormatAdaptor"),
       new XPathApplyInstruction(
               "GT_LUT_HTTP_FlavorID",
               "getCompositeFlavorsAdaptor(/,'HTTP_Composite')/map").setFormatAdaptorPath(
                                                                                         "getCompositeFlavorsAdaptor(/,'HTTP_Composite')/flavorEntryFormatAdaptor"),


       // RTSP specific
       new XPathApplyInstruction(
               "GT_LUT_RTSP_USER_AGENT",
               "getFlavorsAdaptor(/,'RTSP_UserAgent')/map").setFormatAdaptorPath(
                                                                                 "getFlavorsAdaptor(/,'RTSP_UserAgent')/flavorEntryFormatAdaptor"),
       new XPathApplyInstruction(
               "GT_LUT_RTSP_SERVER_NAME",
               "getFlavorsAdaptor(/,'RTSP_HostName')/map").setFormatAdaptorPath(
                                                                                "getFlavorsAdaptor(/,'RTSP_HostName')/flavorEntryFormatAdaptor"),
       new XPathApplyInstruction(
               "GT_LUT_RTSP_FlavorID",
               "getCompositeFlavorsAdaptor(/,'RTSP_Composite')/map").setFormatAdaptorPath(
                                                                                         "getCompositeFlavorsAdaptor(/,'RTSP_Composite')/flavorEntryFormatAdaptor"),

       // SMTP specific
       new XPathApplyInstruction(
               "GT_LUT_SMTP_SERVER_DOMAIN",
               "getFlavorsAdaptor(/,'SMTP_HostName')/map").setFormatAdaptorPath(
                                                                                "getFlavorsAdaptor(/,'SMTP_HostName')/flavorEntryFormatAdaptor"),
       new XPathApplyInstruction(
               "GT_LUT_SMTP_FlavorID",
               "getCompositeFlavorsAdaptor(/,'SMTP_Composite')/map").setFormatAdaptorPath(
                                                                                         "getCompositeFlavorsAdaptor(/,'SMTP_Composite')/flavorEntryFormatAdaptor"),
                                                                                         
       // SIP specific
       new XPathApplyInstruction(
               "GT_LUT_SIP_DOMAIN_FROM",
               "getFlavorsAdaptor(/,'SIP_SourceDomain')/map").setFormatAdaptorPath(
                                                                                "getFlavorsAdaptor(/,'SIP_SourceDomain')/flavorEntryFormatAdaptor"),
       new XPathApplyInstruction(
               "GT_LUT_SIP_DOMAIN_TO",
               "getFlavorsAdaptor(/,'SIP_DestinationDomain')/map").setFormatAdaptorPath(
                                                                                "getFlavorsAdaptor(/,'SIP_DestinationDomain')/flavorEntryFormatAdaptor"),
       new XPathApplyInstruction(
               "GT_LUT_SIP_FlavorID",
               "getCompositeFlavorsAdaptor(/,'SIP_Composite')/map").setFormatAdaptorPath(
                                                                                         "getCompositeFlavorsAdaptor(/,'SIP_Composite')/flavorEntryFormatAdaptor"),

       // ToS mapping
       new XPathApplyInstruction(
	                "GT_VEC_Tos2FlavorID",
	                "tosFlavorAdaptor/tosValueToFlavorMapping"),

	   // HTTP content filtering Specific
	   new XPathApplyInstruction(
               "GT_CLS_LUT_HTTP_CONTENT_FILTERING_DBCategoryId2HttpExtFlavorId",
               "getFlavorsAdaptor(/,'HTTP_ContentCategory')/map").setFormatAdaptorPath(
                                                                                 "getFlavorsAdaptor(/,'HTTP_ContentCategory')/categoryToFlavorEntryFormatAdaptor"),
	   new XPathApplyInstruction(
               "GT_CLS_HTTP_CONTENT_FILTERING_DBOperationMode",
               "contentFilteringSettingsAdaptor/classifyContentBy"),
       new XPathApplyInstruction(
               "GT_HTTP_FlavorExtensionToUse",
               "contentFilteringSettingsAdaptor/contentFilteringEnabled")
   };
}
