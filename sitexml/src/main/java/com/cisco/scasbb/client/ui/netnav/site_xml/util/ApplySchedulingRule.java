package com.cisco.scasbb.client.ui.netnav.site_xml.util;

import com.cisco.scasbb.client.ui.engage.EngagePlugin;

import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * This scheduling rule is used by jobs that apply configuration to a SCA. These jobs should only
 * run concurrently with a number of jobs that is limited by a configured preference.
 * 
 *
 */
public class ApplySchedulingRule implements ISchedulingRule {
	/**
	 * Instances of the ApplySchedulingRule class are all different because we want more
	 * than one apply job generally running in the Console environment.
	 * The instance Ids limit the number of concurrent apply executions. 
	 */
	private static long instanceCounter = 0;
	/**
	 * Jobs whose ids are equal conflict, so at most maxConcurrency apply jobs run at once. With
	 * maxConcurrency 3, rules get ids 0, 1, 2, 0, 1, and so on, and the fourth rule waits on the
	 * first.
	 */
	private long instanceId;
	
	public static ApplySchedulingRule getInstance() {
		return new ApplySchedulingRule();
	}
	
	private ApplySchedulingRule() {
		// Get the number of allowed threads for apply.
		int maxConcurrency = EngagePlugin.getDefault().getPluginPreferences().getInt("maxApplyConcurrency");

		// Compute the current Id based on the maxConcurrency
		instanceId = instanceCounter % maxConcurrency;
		instanceCounter ++;
	}
	
	
	/**
	 * A rule contains only itself, so a job holding this rule cannot begin a nested rule of any
	 * other kind.
	 */
	public boolean contains(ISchedulingRule rule) {
		if (this == rule) {
			return true;
		}
		return false;
	}
	public boolean isConflicting(ISchedulingRule rule) {
		if (rule instanceof ApplySchedulingRule) {
			// Only other apply rules can conflict, and only when they share an id slot.
			return (((ApplySchedulingRule)rule).instanceId == instanceId);
		}
		return false;
	}
}
