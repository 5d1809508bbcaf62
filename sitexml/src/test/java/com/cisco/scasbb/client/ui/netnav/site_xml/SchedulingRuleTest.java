package com.cisco.scasbb.client.ui.netnav.site_xml;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.cisco.scasbb.client.ui.netnav.site_xml.util.DeviceSchedulingRule;

/**
 * Jobs on one device run one after the other; jobs on different devices may run together.
 * (ApplySchedulingRule reads the engage plug-in's preferences and so needs the running platform.)
 */
public class SchedulingRuleTest {

	@Test
	public void rulesOfTheSameDeviceConflict() {
		Device a = Site_xmlFactory.eINSTANCE.createSEDevice();
		Device b = Site_xmlFactory.eINSTANCE.createSEDevice();
		DeviceSchedulingRule ruleA = new DeviceSchedulingRule(a);
		assertTrue(ruleA.isConflicting(new DeviceSchedulingRule(a)));
		assertFalse(ruleA.isConflicting(new DeviceSchedulingRule(b)));
		assertTrue(ruleA.contains(ruleA));
		assertFalse(ruleA.contains(new DeviceSchedulingRule(a)));
	}
}
