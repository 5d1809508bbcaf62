package com.cisco.scasbb.client.ui.netnav.site_xml;

/**
 * A representation of the model object '<em><b>CM Device</b></em>'. <!--
 * end-user-doc -->
 * 
 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage#getCMDevice()
 * @model
 * @generated
 */
public interface CMDevice extends Device {
} // CMDevice
