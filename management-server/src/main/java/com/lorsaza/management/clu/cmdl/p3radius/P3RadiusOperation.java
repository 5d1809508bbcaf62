/*
 * Runs one RADIUS-proxy command-line operation, chosen by an integer type code given at
 * construction, and reads its inputs from the P3RadiusParser held in a field. run checks the regex
 * engine name first and then dispatches to at most one handler. Three handlers query or reset the
 * live proxy through a RadiusProxyApi built from the session. Four exercise RegExpUtility against
 * patterns, input strings or a configuration file. Each handler prints through the inherited
 * helpers and reports its outcome through setResult.
 */
package com.lorsaza.management.clu.cmdl.p3radius;

import com.lorsaza.management.clu.args.FieldValueOption;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.configuration.SMCompleteConf;
import com.lorsaza.management.common.regexputils.RegExpUtility;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.radiusproxy.RadiusProxyApi;
import com.lorsaza.management.radiusproxy.RadiusProxyApiFactory;

import java.io.File;

import org.apache.log4j.Logger;

public class P3RadiusOperation extends Operation
{
	/**
	 * Iteration count handed to RegExpUtility for the reduction and matching timing runs; the
	 * manipulation timing uses its own count of 500.
	 */
	private static final int NUMBER_OF_ITERATION_FOR_PERFORMANCE = 1000;
	/**
	 * Platform line separator used to build the multi-line blocks printed by show, showStatistics
	 * and performManipulation.
	 */
	private String lineSeperator = System.getProperty("line.separator");
	
	@Override
	public String toString()
	{
		return super.toString();
	}

	private static Logger logcat = Logger.getLogger(P3RadiusOperation.class);

	/**
	 * Type codes passed to the constructor and switched on in run; the values are not consecutive,
	 * and a code matching none of them makes run return after the engine check without setting a
	 * result.
	 */
	public static final int OPERATION_SHOW = 2;
	public static final int OPERATION_SHOW_STAT = 8;
	public static final int OPERATION_MANIPULATION = 9;
	public static final int OPERATION_REG_EXP = 10;
	public static final int OPERATION_REDUCTION = 11;
	public static final int OPERATION_MATCHING = 12;
	public static final int OPERATION_RESET_STATS = 13;
	
	public static final boolean DEFUALT_LOGIN_ON_ACCT = true;
	
	/**
	 * Standard RADIUS authentication and accounting UDP ports.
	 */
	public static final int DEFAULT_AUTH_PORT = 1812;
	public static final int DEFAULT_ACCT_PORT = 1813;                                                                                                                                                  
	public static final int FAIL_OVER_THRSLD = 5;
	
	private int myOperationType = -1;
	private P3RadiusParser myParser = null;

	/**
	 * Supplies a fresh P3RadiusExceptionHandler, so each operation gets its own handler whose
	 * prefix and operation are set during run.
	 */
	public P3RadiusOperation(int argOperationType, P3RadiusParser argParser)
	{
		this(argOperationType, argParser, new P3RadiusExceptionHandler());
	}
	
	public P3RadiusOperation(int argOperationType, P3RadiusParser argParser, 
			P3RadiusExceptionHandler argExceptionHandler)
	{
		super(argExceptionHandler);		
		myOperationType = argOperationType;
		myParser = argParser;
	}	
	
	@Override
	public void run(SessionObject argSession) throws Exception
	{
		// Binds the handler to this instance before any proxy or regex work, so exceptions raised
		// later by the handlers are reported against it.
		getExceptionHandler().setOperation(this);
		boolean verbose = myParser.getVerbose();
		// Every option is fetched up front whatever the type, and each is cast directly, so the
		// parser must store each option under the type cast here.
		FieldValueOption.FieldNameValue fields = (FieldValueOption.FieldNameValue)myParser.getOptionValue(P3RadiusParser.OPTION_FIELDS);
		String strRegExp = (String)myParser.getOptionValue(P3RadiusParser.OPTION_REG_EXP);
		String section = (String)myParser.getOptionValue(P3RadiusParser.OPTION_SECTION);	
		String string = (String)myParser.getOptionValue(P3RadiusParser.OPTION_INPUT);
		File srcFile = (File)myParser.getOptionValue(P3RadiusParser.OPTION_SOURCE_FILE);			
		Boolean performance = (Boolean)myParser.getOptionValue(P3RadiusParser.OPTION_PERFORMANCE);			
		String engine = (String)myParser.getOptionValue(P3RadiusParser.OPTION_ENGINE);
		
		// The engine is checked even for show, statistics and reset, which never use it, so an
		// unknown name fails every operation; the handlers pass the raw string, not the translated
		// code, to RegExpUtility.setEngine.
		if (translateRegExpEngine(engine) == -1)
		{
			logcat.error("RE Engine is unknown " + engine);
			setResult(FAILURE, "RE Engine is unknown " + engine + ", possible values are: " + "jdk" + 
					" or " + "gnu");
			return;
		}

		logcat.debug("run() called: type=" + myOperationType + " ver=" + verbose);
		
		switch (myOperationType)
		{
		case OPERATION_SHOW:
			show(argSession, verbose);
			return;
		case OPERATION_RESET_STATS:
			// Uses break instead of return, which has the same effect because the switch is the
			// last statement.
			resetStatistics(argSession, myParser.getVerbose());
			break;
		case OPERATION_SHOW_STAT:
			showStatistics(argSession, verbose);
			return;
		case OPERATION_MANIPULATION:
			performManipulation(argSession, fields, section, srcFile, performance, engine, verbose);
			return;
		case OPERATION_REG_EXP:
			testRegExpression(strRegExp, engine);
			return;
		case OPERATION_REDUCTION:
			testReductionRule(strRegExp, string, performance, engine);
			return;
		case OPERATION_MATCHING:
			testMatchingRule(strRegExp, string, performance, engine);
			return;
		}
	}

	// returns -1 for an unknown engine name; no name means the jdk engine
	private short translateRegExpEngine(String engine) 
	{
		// gnu maps to 0 and jdk or null to 1; run only compares the result with -1.
		if (engine == null)
		{
			return 1;
		}
		if (engine.equals("gnu"))
		{
			return 0;
		}
		if (engine.equals("jdk"))
		{
			return 1;
		}
		
		return -1;
	}

	/**
	 * Prints the snapshot from getFormattedInfo, which must hold at least six slots: 0 a summary
	 * object, 1 a String array of NAS lines, 2 the subscriber ID text, 3 a String array of
	 * properties, 4 the subscriber IP text and 5 the attributes text. Slots are cast without
	 * checks, so a wrong type throws ClassCastException.
	 */
	private void show(SessionObject argSession, boolean argVerbose) 
		throws Exception
	{
		if (argVerbose) printInNewLine("Getting radius info ... ");
				
		getExceptionHandler().setPrefix("Failed to ...");
		
		RadiusProxyApi api = RadiusProxyApiFactory.createRadiusProxyApi(argSession);
		
		Object[] info = api.getFormattedInfo();

		if (argVerbose) println("done");

		if (info!=null && info.length>=6)
		{		
			println("RADIUS Listener information");
			println("============================");
			println(info[0].toString());
						
			// An empty or null NAS list still prints a "none" heading, while the later sections
			// are left out entirely when empty.
			String[] nases = (String[])info[1];
			if (nases!=null && nases.length!=0)
			{
				println(this.lineSeperator + "NASs:" + this.lineSeperator + "====");
				for (int i = 0; i < nases.length; i++)
				{
					println(nases[i]);
				}
			} else {
				println(this.lineSeperator + "NASs: none" + this.lineSeperator);
			}				
			
			String pattern = (String)info[2];
			if (pattern!=null && pattern.length() > 0) 
			{
				println("Subscriber ID");
				println("=============");
				println(pattern);
			}
			
			// Slot 4 is printed before slot 3, so the IP section comes before Properties in the
			// output.
			String subIp = (String)info[4];
			if (subIp!=null && subIp.length() > 0) 
			{
				println("Subscriber IP Address");
				println("=====================");
				println(subIp);
			}

			String[] properties = (String[])info[3];
			if (properties!=null && properties.length > 0)  
			{
				println("Properties");
				println("==========");
				for (int i = 0; i < properties.length; i++)
				{
					println(properties[i]);
				}
			}
			
			String attributes = (String)info[5];
			if (attributes!=null && attributes.length() > 0) 
			{
				println("Attributes");
				println("=====================");
				println(attributes);
			}
										
			setResult(SUCCESS);
		}
		else
		{
			// A null array or one with fewer than six slots fails with the invalidInfo message.
			setResult(FAILURE, msgFormat.get(
					"p3radius.invalidInfo",null));
		}
	}

	private void showStatistics(SessionObject argSession, boolean argVerbose) 
	{
		if (argVerbose) printInNewLine("Getting statistics ... ");

		getExceptionHandler().setPrefix("Failed to ...");
		
		RadiusProxyApi api = RadiusProxyApiFactory.createRadiusProxyApi(argSession);
		
		// Statistics are read only from a running proxy; otherwise the command fails with the
		// notRunning message.
		if (!api.isRunning())
		{
			setResult(FAILURE, msgFormat.get(
					"p3radius.notRunning",null));
			return;
		}
		
		Arguments args = api.getStatistics();

		if (argVerbose) println("done");

		if (args==null)
		{
			setResult(FAILURE, msgFormat.get(
					"p3radius.invalidInfo",null));
			return;
		}

		// CoA counters are optional: when totalCoAPackets is absent the three CoA lines are left
		// out, and when present it must be a Long or the cast throws. Other keys missing from args
		// print as "null" through string concatenation.
		Long coaRequests = (Long) args.get("totalCoAPackets");
		
		println("Statistics:" + lineSeperator + "===========" + lineSeperator
				+ "Packets Received:       " + args.get("totalInPackets") + lineSeperator
				+ "Packets Transmitted:    " + args.get("totalOutPackets") + lineSeperator
				+ "Accounting Request:     " + args.get("totalAccountingPackets") + lineSeperator
				+ "Accounting Start:       " + args.get("totalAccountingRequestStartEvents") + lineSeperator
				+ "Accounting Interim:     " + args.get("totalAccountingRequestInterimEvents") + lineSeperator
				+ "Accounting Stop:        " + args.get("totalAccountingRequestStopEvents") + lineSeperator
				+ "Accounting Response:    " + args.get("totalAccountingResponsePackets") + lineSeperator
				+ "Dropped:                " + args.get("totalDroppedPackets") + lineSeperator
				+ "Successful logins:      " + args.get("totalSuccessfulLogins") + lineSeperator
				+ "Failed logins:          " + args.get("totalFailedLogins") + lineSeperator
				+ "Successful logouts:     " + args.get("totalSuccessfulLogouts") + lineSeperator
				+ "Failed logouts:         " + args.get("totalFailedLogouts") + lineSeperator
				+ (coaRequests == null ? "" : 
				 ("CoA Requests:           " + coaRequests + lineSeperator
				+ "CoA ACKs Sent:          " + args.get("totalCoAACK") + lineSeperator
				+ "CoA NAKs Sent:          " + args.get("totalCoANAK") + lineSeperator))
				);

		setResult(SUCCESS);
	}
	
	/**
	 * Applies the same running check as showStatistics before resetting, and unlike the other
	 * proxy handlers sets no exception prefix.
	 */
	private void resetStatistics(SessionObject argSession, boolean argVerbose) 
	{
		if (argVerbose) printInNewLine("resetting the statistics counters ... ");

		RadiusProxyApi api = RadiusProxyApiFactory.createRadiusProxyApi(argSession);
		
		if (!api.isRunning())
		{
			setResult(FAILURE, msgFormat.get(
					"p3radius.notRunning",null));
			return;
		}
		
		api.resetStatistics();

		if (argVerbose) println("done");


		setResult(SUCCESS);
	}
	
	private void performManipulation(SessionObject argSession, FieldValueOption.FieldNameValue fields, String section, File sourceFile, 
			Boolean _performance, String engine, boolean argVerbose)
	{
		if (argVerbose) printInNewLine("start testing ... ");

		getExceptionHandler().setPrefix("Failed to ...");
				
		SMCompleteConf configurationFile = new SMCompleteConf();
		
		try
		{
			// Without a source file an empty path is handed to readConfFile; any failure while
			// reading is reported with the root cause's message rather than the wrapper's.
			String fileName = sourceFile != null ? sourceFile.getAbsolutePath() : "";
			configurationFile.readConfFile(fileName);
		}
		catch (Exception e)
		{
			logcat.error(e,e);
			setResult(FAILURE, msgFormat.get(
				"p3radius.failToLoadCfg",new String[] {Exceptions.getRoot(e).getMessage()}));
			return;
		}
		
		try
		{
			boolean performance = _performance != null && _performance;
			double aveTime = 0.0;
			StringBuffer strResult = new StringBuffer();
			
			RegExpUtility regExpUtility = new RegExpUtility("P3RadiusOperation");
			regExpUtility.setEngine(engine);
			
			// Names and values are paired by index, so value i belongs to field name i.
			String[] fieldNameArray = fields.nameList.toArray(new String[0]);
			String[] fieldValueArray = fields.valueList.toArray(new String[0]);

			// the value "none" stands for an absent field
			int strValueLength = fieldValueArray.length;
			for (int i=0; i < strValueLength; i++)
			{
				// The comparison is exact and case-sensitive, so "None" stays a literal value.
				if (fieldValueArray[i].equals("none"))
				{
					fieldValueArray[i] = null;						
				}
			}
			// This first run writes its trace into strResult and supplies the result; the timing
			// runs below pass null, so they add no output.
			RegExpUtility.RegExpResult result = regExpUtility.performManipulationTest(fieldNameArray, fieldValueArray, section, configurationFile, strResult);
			
			if (performance)
			{
				// time is a double, so the division is floating-point: 1250 ms over 500 runs gives
				// 2.5 ms rather than a truncated 2.
				double time = System.currentTimeMillis();
				int numOfIterForPerformance = 500;
				for (int count = 0; count < numOfIterForPerformance; count++)
				{
					regExpUtility.performManipulationTest(fieldNameArray, fieldValueArray, section, configurationFile, null);
				}
				aveTime = (System.currentTimeMillis() - time) / numOfIterForPerformance;
				
			}
			
			// The timing loop has already run by this point, so a null result still pays for it
			// before failing without a message.
			if (result == null)
			{
				setResult(FAILURE);
				return;
			}
			
			
			strResult.append("Manipulation result='" + (result.result == null ? "null" : result.result) + '\'' + this.lineSeperator );
			if (performance)
			{
				strResult.append("Manipulation operation average time is " + aveTime + " ms" + this.lineSeperator );
			}	
			try 
			{
				// The parsed value is discarded; the call only checks that the result is an
				// integer, as a policy value must be. A null result also throws
				// NumberFormatException and gets the note, yet the operation still succeeds.
				Integer.parseInt(result.result);
			} catch (NumberFormatException numberExeption) 
			{
				strResult.append("Note: since '" + (result.result == null ? "null" : result.result) + "' can not be parsed to integer value, it is not valid value for policy.");
				
			}
			
			printInNewLine(strResult.toString());

			setResult(SUCCESS);

		} 
		catch (Exception e)
		{
			// Covers exceptions from the test, the timing loop or building output; the console
			// shows the cause when there is one, while the result message uses the outer
			// exception's text.
			String em = "message: " + e.getMessage();

			printInNewLine("Operation Failure " + (e.getCause() != null ? e.getCause() : e).toString());
		
			setResult(FAILURE, em + "");
		}
	}

	private void testRegExpression(String regExpList, String engine) 
	{
		RegExpUtility regExpUtility = new RegExpUtility("P3RadiusOperation");
		regExpUtility.setEngine(engine);
		
		RegExpUtility.RegExpResult result = regExpUtility.checkPatternValidity(regExpList);
		
		
		// returnCode 1 marks a valid pattern; for any other code, result.result holds the error
		// text. The operation succeeds either way, since validity is reported only in the printed
		// text.
		if (result.returnCode == 1)
		{
			printInNewLine('\'' + regExpList + "' is a valid regular expression pattern");
		}
		else
		{
			printInNewLine('\'' + regExpList + "' is an invalid regular expression pattern");
			printInNewLine("Exception: " + (result.result == null ? "null" : result.result));
		}
		
		setResult(SUCCESS);
	}

	private void testReductionRule(String regExpStr, String string, Boolean _performance, String engine) 
	{
		RegExpUtility regExpUtility = new RegExpUtility("P3RadiusOperation");
		regExpUtility.setEngine(engine);
		
		StringBuffer strBuffResult = new StringBuffer();
		// RegExpUtility runs the test and the optional timing over 1000 iterations, and writes all
		// output into the buffer; this method only prints it and maps the boolean to SUCCESS or
		// FAILURE.
		boolean result = regExpUtility.testReductionRule(regExpStr, string, 
				_performance, NUMBER_OF_ITERATION_FOR_PERFORMANCE, strBuffResult); 
		
		printInNewLine(strBuffResult.toString());
		
		if (result)
		{
			setResult(SUCCESS);
		}
		else
		{
			setResult(FAILURE);
		}
	}

	private void testMatchingRule(String regExpStr, String string, Boolean _performance, String engine) 
	{
		RegExpUtility regExpUtility = new RegExpUtility("P3RadiusOperation");
		regExpUtility.setEngine(engine);
		
		StringBuffer strBuffResult = new StringBuffer();
		// Same flow as testReductionRule, with the matching test in place of the reduction test;
		// the buffer is printed even when the test fails.
		boolean result = regExpUtility.testMatchingRule(regExpStr, string, 
				_performance, NUMBER_OF_ITERATION_FOR_PERFORMANCE, strBuffResult); 
		
		printInNewLine(strBuffResult.toString());
		
		if (result)
		{
			setResult(SUCCESS);
		}
		else
		{
			setResult(FAILURE);
		}
	}
}
