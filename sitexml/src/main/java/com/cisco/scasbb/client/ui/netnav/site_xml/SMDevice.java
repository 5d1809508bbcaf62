package com.cisco.scasbb.client.ui.netnav.site_xml;

/**
 * A representation of the model object '<em><b>SM Device</b></em>'. <!-- end-user-doc -->
 *
 * @see com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage#getSMDevice()
 * @model
 * @generated
 */
public interface SMDevice extends Device {
} // SMDevice
