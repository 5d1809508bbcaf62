/*
 * Turns UDP port lists into rule-table entries whose action sets actionOpenToSoftware, with a
 * layout chosen by platform type. IPv6 ports come from the descriptor value as a comma-separated
 * string, and IPv4 ports from the static set given to setIpv4Port, which must be called first.
 * Each table write is clearTable, one setRuleToTable per index, then executeTable, all queued
 * through a BatchApiDispatcher on the batch.
 */
package com.lorsaza.apps.engage.policy.adv;

import com.lorsaza.apps.engage.common.ApplyException;
import com.lorsaza.apps.engage.common.QuoteTokenizer;
import com.lorsaza.apps.engage.policy.Policy;
import com.lorsaza.apps.engage.policy.SeFfApi;
import com.lorsaza.apps.engage.policy.SePlatformData;
import com.lorsaza.apps.framework.appconf.ApplicationGroupConfiguration;
import com.lorsaza.apps.framework.batch.Batch;
import com.lorsaza.apps.framework.batch.BatchApiDispatcher;
import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class UdpPortsToOpenBySwExecutorIpv6 extends DefaultApplyExecutor {


	// IPv4 ports, supplied through setIpv4Port
	static Collection listv4 = new HashSet();

	/**
	 * SCE10000 and vSCE get separate IPv4 and IPv6 blocks of 38 rules each, SCE8000 gets one
	 * shared block, and other platforms get an IPv4-only block. A non-numeric token throws
	 * NumberFormatException from Integer.parseInt, not ApplyException.
	 */
	public void apply(SePlatformData sePlatformData,
			ApplicationGroupConfiguration appCfg, Batch batch, Policy policy)
			throws ApplyException {
		String Ipv6value = (String) getDescriptorValue();
		QuoteTokenizer quoteTokenizerV6 = new QuoteTokenizer(Ipv6value, ',');
		// Duplicate IPv6 ports collapse in the set, and HashSet order is unspecified, so the
		// port-to-index mapping can differ between runs.
		Collection listv6 = new HashSet(quoteTokenizerV6.getRemainingAsList());
		// Both are copies: the SCE8000 branch removes the common ports from Ipv4Ports, and the
		// static listv4 (the collection passed to setIpv4Port) stays whole for the next apply.
		Collection commonPorts = new HashSet(listv4);
		Collection Ipv4Ports = new HashSet(listv4);
		Api api = new BatchApiDispatcher(batch);

		String token;
		int idx = 0;
		int UdpMax = 0;
		int min = 40;

		if (sePlatformData.getPlatformType().equals("SCE10000")||sePlatformData.getPlatformType().startsWith("vSCE")) {
			UdpMax = 38;

			// IPv4
			int v4_min = 90;
			// IPv4 rules use indices 90 through 127 and IPv6 rules 218 through 255.
			int v6_min = 218;

			try {

				// The size is checked before clearTable, so an oversized list leaves the table
				// untouched.
				if (listv4.size() > UdpMax)
					throw new ApplyException(getErrorString(UdpMax));

				SeFfApi.clearTable(api);
				for (Iterator iter = listv4.iterator(); iter.hasNext();) {
					token = (String) iter.next();
					int udpPort = Integer.parseInt(token);
					applyUdpPortToOpenBySw(udpPort, v4_min + idx, api, 0, 0, sePlatformData);
					++idx;
				}

				// Pads the block with default rules: with 3 ports, indices 93 through 127 get
				// defaults.
				for (; idx < UdpMax; ++idx) {
					applyDefaultRule(v4_min + idx, api, 0, sePlatformData);
				}

				// The IPv4 table is executed before the IPv6 size check, so too many IPv6 ports
				// still leave the IPv4 rules queued.
				SeFfApi.executeTable(api);
			} catch (WrapperException e) {
				throw new ApplyException(e.getCause());
			}

			try {
				// IPv6
				if (listv6.size() > UdpMax)
					throw new ApplyException(getErrorString(UdpMax));
				idx = 0;

				SeFfApi.clearTable(api);
				for (Iterator iter = listv6.iterator(); iter.hasNext();) {
					token = (String) iter.next();
					int udpPort = Integer.parseInt(token);
					applyUdpPortToOpenBySw(udpPort, v6_min + idx, api, 1, 0, sePlatformData);
					++idx;
				}

				for (; idx < UdpMax; ++idx) {
					applyDefaultRule(v6_min + idx, api, 1, sePlatformData);
				}

				SeFfApi.executeTable(api);
				return;
			} catch (WrapperException e) {
				throw new ApplyException(e.getCause());
			}
		} else {
	
			if (sePlatformData.getPlatformType().equals("SCE8000")) {
				UdpMax = 21;
	
				// ports present in both lists become common v4/v6 rules
				commonPorts.retainAll(listv6);
				// IPv4-only ports: the copy without the common ports
				Ipv4Ports.removeAll(commonPorts);
				listv6.removeAll(commonPorts);
	
				// Each port now counts once: with IPv4 {53, 500} and IPv6 {500, 4500}, common is
				// {500}, IPv4-only {53}, IPv6-only {4500}, count 3.
				int count = Ipv4Ports.size() + listv6.size() + commonPorts.size();
				if (count > UdpMax)
					throw new ApplyException(getErrorString(UdpMax));
	
				idx = 0;
	
				try {
					SeFfApi.clearTable(api);
					// IPv4
					int v6_indx = Ipv4Ports.size();
					int common_indx = Ipv4Ports.size() + listv6.size();
					int default_indx = Ipv4Ports.size() + listv6.size() + commonPorts.size();
	
					for (Iterator iter = Ipv4Ports.iterator(); iter.hasNext();) {
						token = (String) iter.next();
						int udpPort = Integer.parseInt(token);
						applyUdpPortToOpenBySw(udpPort, min + idx, api, 0, 0,sePlatformData);
						++idx;
					}
	
					// IPv6
					for (Iterator iter = listv6.iterator(); iter.hasNext();) {
						token = (String) iter.next();
						int udpPort = Integer.parseInt(token);
						applyUdpPortToOpenBySw(udpPort, min + v6_indx, api, 1, 0,sePlatformData);
						++v6_indx;
					}
					for (Iterator iter = commonPorts.iterator(); iter.hasNext();) {
						token = (String) iter.next();
						int udpPort = Integer.parseInt(token);
						// Common ports use ipType 0 with CommonIP 1, which setRuleToTable sends as
						// v6v4common on this platform.
						applyUdpPortToOpenBySw(udpPort, min + common_indx, api, 0, 1,sePlatformData);
						++common_indx;
					}
	
					// The bound is inclusive, so defaults run through index 61; the example fills
					// 43 through 61.
					for (; default_indx <= UdpMax; ++default_indx) {
						applyDefaultRule(min + default_indx, api, 0,sePlatformData);
					}
	
					SeFfApi.executeTable(api);
					return;
				} catch (WrapperException e) {
					throw new ApplyException(e.getCause());
				}
			}
    
			// Other platforms leave UdpMax at 0, so any IPv4 port raises the ApplyException, and
			// IPv6 ports are not used.
			if (Ipv4Ports.size() > UdpMax)
				throw new ApplyException(getErrorString(UdpMax));
	
			idx = 0;
	
			try {
				SeFfApi.clearTable(api);
				// IPv4
				for (Iterator iter = Ipv4Ports.iterator(); iter.hasNext();) {
					token = (String) iter.next();
					int udpPort = Integer.parseInt(token);
					applyUdpPortToOpenBySw(udpPort, min + idx, api, 0, 0,sePlatformData);
					++idx;
				}
	
				for (; idx <= UdpMax; ++idx) {
					applyDefaultRule(min + idx, api, 0,sePlatformData);
				}
	
				SeFfApi.executeTable(api);
				return;
			} catch (WrapperException e) {
				throw new ApplyException(e.getCause());
			}
		}

	}

	/**
	 * Starts from the default condition and action fields, sets protocol 17 and narrows the port2
	 * range to the single given port.
	 */
	private void applyUdpPortToOpenBySw(int udpPort, int ruleIndex,
			Api api, int ipType, int CommonIP, SePlatformData sePlatformData)
			throws WrapperException {

		Arguments ffCondition = SeFfApi.createDefaultFfConditionArgument();
		ffCondition.putArgument("protocol", new Integer(17));
		ffCondition.putArgument("port2Min", new Integer(udpPort));
		ffCondition.putArgument("port2Max", new Integer(udpPort));
		Arguments ffAction = SeFfApi.createDefaultFfActionArgument();
		ffAction.putArgument("actionOpenToSoftware", "1");
		SeFfApi.setRuleToTable(ruleIndex, ffCondition, ffAction, api, ipType,
				CommonIP, sePlatformData);
	}

	/**
	 * Writes a rule with only default fields and CommonIP 0, filling the unused indices of a
	 * block.
	 */
	private void applyDefaultRule(int ruleIndex, Api api, int ipType,
			SePlatformData sePlatformData) throws WrapperException {

		Arguments ffCondition = SeFfApi.createDefaultFfConditionArgument();
		Arguments ffAction = SeFfApi.createDefaultFfActionArgument();
		SeFfApi.setRuleToTable(ruleIndex, ffCondition, ffAction, api, ipType,
				0, sePlatformData);
	}

	public static void setIpv4Port(Collection list) {
		// Keeps the caller's collection itself in a static field shared by every instance; apply
		// casts its elements to String.
		listv4 = list;
	}

	private String getErrorString(int UdpMax) {
		return "There are more active Port-Based IgnoreFilters than are allocated in the SCE box ("
				+ UdpMax + " allocated)";
	}

}
