package com.cisco.scasbb.client.ui.netnav.site_xml.impl;

import com.cisco.scasbb.client.ui.netnav.site_xml.SMDevice;
import com.cisco.scasbb.client.ui.netnav.site_xml.Site_xmlPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * A device of type "SM". It has the features 0 to 5 of every device, which DeviceImpl handles.
 */
public class SMDeviceImpl extends DeviceImpl implements SMDevice {

	protected SMDeviceImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return Site_xmlPackage.eINSTANCE.getSMDevice();
	}

	public String getTypeAsString() {
		return "SM";
	}

	public String getEntityType() {
		return "sm";
	}
}
