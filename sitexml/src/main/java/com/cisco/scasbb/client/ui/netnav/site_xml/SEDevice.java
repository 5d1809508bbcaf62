package com.cisco.scasbb.client.ui.netnav.site_xml;

/**
 * A representation of the model object '<em><b>SE Device</b></em>'. <!-- end-user-doc -->
 *
 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage#getSEDevice()
 * @model
 * @generated
 */
public interface SEDevice extends Device {
} // SEDevice
