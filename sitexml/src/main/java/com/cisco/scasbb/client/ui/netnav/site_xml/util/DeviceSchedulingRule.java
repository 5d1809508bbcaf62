package com.cisco.scasbb.client.ui.netnav.site_xml.util;

import com.cisco.scasbb.client.ui.netnav.site_xml.Device;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * A simple scheduling rule that only allows a sequential run of jobs that
 * access the same device. If two jobs try to access the
 * same device they will be executed on sequential order.
 */
public class DeviceSchedulingRule implements ISchedulingRule {

	Device device;
	
	/**
	 * The device must not be null, because equals and toString dereference it.
	 */
	public DeviceSchedulingRule( Device device ) {
		super();
		this.device = device;
	}
	
	
	public boolean contains(ISchedulingRule rule) {
		if (this == rule) {
			return true;
		}
		return false;
	}

	/**
	 * Two rules are equal when their devices are equal, so a new rule for the same device matches
	 * one already held.
	 */
	public boolean equals(Object other) {
		if( other instanceof DeviceSchedulingRule ) {
			DeviceSchedulingRule dsr = (DeviceSchedulingRule)other;
			if( dsr.device.equals(device) ) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	public boolean isConflicting(ISchedulingRule rule) {
		// Jobs conflict exactly when their rules name equal devices, which serialises work on one
		// device.
		return equals(rule);
	}
	
	public String toString() {
		return "DeviceSchedulingRule [device=" + device.toString() + "]";
	}
}
