package com.lorsaza.apps.engage.policy;

import com.lorsaza.management.api.common.Api;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;

/**
 * Builds argument sets for the SCA FF table calls. Every call here sends slot 0.
 */
public class SeFfApi {
	/**
	 * Creates and returns an instance of "<code>Arguments</code>" that has
	 * default values for the fields of the Action portion of the SCA FFcall API
	 * 
	 * @return an instance of "<code>Arguments</code>" that has default values
	 *         for the fields of the Action portion of the SCA FFcall API
	 */
	public static Arguments createDefaultFfActionArgument() {
		// Every action field starts at 0, and callers override only the fields they need.
		Arguments ffAction = SeFfApi.createEmptyArguments();
		ffAction.putArgument("actionBypassFlow", new Integer(0));
		ffAction.putArgument("actionBypassFlowPriority", new Integer(0));
		ffAction.putArgument("actionDropFlow", new Integer(0));
		ffAction.putArgument("actionDropFlowPriority", new Integer(0));
		ffAction.putArgument("actionBypassPacket", new Integer(0));
		ffAction.putArgument("rucInfo", new Integer(0));
		ffAction.putArgument("actionTargetPPC", new Integer(0));
		ffAction.putArgument("actionTargetPPCEnable", new Integer(0));
		ffAction.putArgument("actionDefaultClass", new Integer(0));
		ffAction.putArgument("actionDefaultMeterType", new Integer(0));
		ffAction.putArgument("actionCondBypassOrDrop", new Integer(0));
		ffAction.putArgument("actionStopCondBypassOrDrop", new Integer(0));
		ffAction.putArgument("actionIncrementCounters1Thru32", new Integer(0));
		ffAction.putArgument("actionIncrementCounters33Thru56", new Integer(0));
		ffAction.putArgument("actionOpenToSoftware", new Integer(0));
		return ffAction;
	}

	/**
	 * Creates and returns an instance of "<code>Arguments</code>" that has
	 * default values for the fields of the Condition portion of the SCA FFcall
	 * API
	 * 
	 * @return an instance of "<code>Arguments</code>" that has default values
	 *         for the fields of the Condition portion of the SCA FFcall API
	 */
	public static Arguments createDefaultFfConditionArgument() {
		Arguments ffCondition = SeFfApi.createEmptyArguments();

		// Each range covers the full bit width of its field: ip 0..4294967295, port 0..65535 and
		// tos 0..255.
		addDefaultConditionField(ffCondition, "ip1", 32);
		addDefaultConditionField(ffCondition, "ip2", 32);
		addDefaultConditionField(ffCondition, "port1", 16);
		addDefaultConditionField(ffCondition, "port2", 16);
		addDefaultConditionField(ffCondition, "tos", 8);
		
		ffCondition.putArgument("protocol", new Integer(4094));
		ffCondition.putArgument("reserved1", new Integer(0));
		ffCondition.putArgument("flags", new Integer(0));
		ffCondition.putArgument("flagsMask", new Integer(0xff));
		ffCondition.putArgument("allInverse", new Integer(0));
		return ffCondition;
	}

	/**
	 * Sets a named rule built from the given condition and action fields.
	 * 
	 * @param ruleName      the name of the rule
	 * @param ffCondition   object containing a convenient representation of the condition fields
	 * @param ffAction      object containing a convenient representation of the action fields
	 * @param api           access to SCA BB
	 * @throws WrapperException
	 */
	public static void setNamedRule(String ruleName,Arguments ffCondition, Arguments ffAction, Api api)
			throws WrapperException {
		// The rule arguments are the slot and name followed by every condition field and then
		// every action field.
		Arguments inArgs = new Arguments(new String[] {
				"slot", "name" }, new Object[] {
				new Integer(0), ruleName});
		inArgs.merge(ffCondition);
		inArgs.merge(ffAction);
		SeInvoker.wrappedFuncInvoke(api, "FF_setNamedRule", inArgs);
	}

	/**
	 * Sets a valid rule in the specified line of the table.
	 * @param ruleNumber    the number of the valid rule
	 * @param ffCondition   object containing a convenient representation of the condition fields
	 * @param ffAction      object containing a convenient representation of the action fields
	 * @param api           access to SCA BB
	 * @throws WrapperException
	 */
	public static void setRuleToTable(int ruleNumber, Arguments ffCondition,
			Arguments ffAction, Api api,int ipType, int CommonIP,SePlatformData sePlatformData ) throws WrapperException{
		
		// The prefix and per-platform IP fields are put after both merges, so they are added on
		// top of the condition and action fields.
		Arguments inArgs = new Arguments(new String[] {"slot", "rule"},
				new Object[] {new Integer(0), new Integer(ruleNumber)});
		inArgs.merge(ffCondition);
		inArgs.merge(ffAction);
		inArgs.putArgument("ip1Prefix", new Integer(0));
		inArgs.putArgument("ip2Prefix", new Integer(0));

		// SCE8000, SCE10000 and any "vSCE" platform take four-part IP fields plus v6v4common.
		// Every other platform takes two-part IP fields and no v6v4common.
		if (sePlatformData.getPlatformType().equals("SCE8000") || sePlatformData.getPlatformType().equals("SCE10000")||sePlatformData.getPlatformType().startsWith("vSCE")){
			inArgs.putArgument("ip1_high_high", new Long(0));
			inArgs.putArgument("ip1_high_low", new Long(0));
			inArgs.putArgument("ip1_low_high", new Long(0));
			inArgs.putArgument("ip1_low_low", new Long(0));
			inArgs.putArgument("ip2_high_high", new Long(0));
			inArgs.putArgument("ip2_high_low", new Long(0));
			inArgs.putArgument("ip2_low_high", new Long(0));
			inArgs.putArgument("ip2_low_low", new Long(0));
			// The casts to byte keep only the low 8 bits of ipType and CommonIP.
			inArgs.putArgument("ruleType", new Byte((byte) ipType));
			inArgs.putArgument("v6v4common", new Byte((byte) CommonIP));
		}
		else {
			inArgs.putArgument("ip1_low", new Long(0));
			inArgs.putArgument("ip1_high", new Long(0));
			inArgs.putArgument("ip2_low", new Long(0));
			inArgs.putArgument("ip2_high", new Long(0));
			inArgs.putArgument("ruleType", new Byte((byte) ipType));
		}
		
		SeInvoker.wrappedFuncInvoke(api, "FF_setRuleToTableCfg", inArgs);
	}


	/**
	 * Adds the Min, Max and Inverse entries of a condition field, with the
	 * range covering all values of the given bit width.
	 * 
	 * @param ffCondition
	 * @param conditionFieldName
	 * @param exponent
	 */
	private static void addDefaultConditionField(Arguments ffCondition,
			String conditionFieldName, int exponent) {
		ffCondition.putArgument(conditionFieldName + "Min", new Integer(0));
		// The shift is done on a long, so 1L << 32 gives 4294967296 and the ip Max is 4294967295.
		// An int shift by 32 wraps to 1, which would make the Max 0. A Long is used because
		// 4294967295 does not fit in an int.
		ffCondition.putArgument(conditionFieldName + "Max",
				new Long((1L << exponent) - 1));
		ffCondition.putArgument(conditionFieldName + "Inverse", new Integer(0));
	}

	/**
	 * Creates an Arguments instance that does not contain any named arguments
	 * 
	 * @return an Arguments instance that does not contain any named arguments
	 */
	private static Arguments createEmptyArguments() {
		return new Arguments(new String[0], new Object[] {});
	}

	/**
	 * Executes the table
	 * 
	 * @param api
	 * @throws WrapperException
	 */
	public static void executeTable(Api api) throws WrapperException {
		// Callers run this after clearTable and the setRuleToTable calls, so the rules they set
		// are executed.
		Arguments inArgs = new Arguments(new String[] { "slot" },
				new Object[] { new Integer(0) });
		SeInvoker.wrappedFuncInvoke(api, "FF_executeTableCfg", inArgs);
	}
	
	/**
	 * Clears the table
	 * 
	 * @param api
	 * @throws WrapperException
	 */
	public static void clearTable(Api api) throws WrapperException {
		Arguments inArgs = new Arguments(new String[] { "slot" },
				new Object[] { new Integer(0) });
		SeInvoker.wrappedFuncInvoke(api, "FF_clearTableCfg", inArgs);
	}
}
