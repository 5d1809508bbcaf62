/*
 * Manages subscribers, subscriber templates and anonymous groups on an SE reached through a JMX
 * ProxyHandler. Almost every method packs named values into an Arguments bundle, invokes a named
 * operation on the FUNCTIONALITY or SMM_AGENT MBean through the inherited invoke, and unpacks the
 * returned Arguments into Subscriber, SubscriberTemplate or AnonymousGroup objects; template and
 * anonymous-group calls go through PartyApi instead. The constructor must finish first: it wires
 * the API wrappers to one shared proxy, reads the configuration flags and builds errorCodesHash,
 * which handleSubscriberSetupErrors relies on to read the results of setupSubscriber. preImport
 * and postImport bracket a bulk import by clearing saveDB, so that each login skips its own save,
 * and then issuing one explicit save at the end.
 */
package com.lorsaza.management.smm.ssu;

import com.lorsaza.management.api.SmmSEAgentApi;
import com.lorsaza.management.api.common.BaseApi;
import com.lorsaza.management.api.common.ProxyHandlerApiDispatcher;
import com.lorsaza.management.api.se.DirectLinkSEApi;
import com.lorsaza.management.api.se.PartyApi;
import com.lorsaza.management.api.subscribers.SmmSEAgentApiImpl;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.InvocationHelper;
import com.lorsaza.management.common.IpAddress;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.IpRangeAndExpirationTime;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.TunneledIpRange;
import com.lorsaza.management.common.WrappedExceptionsSet;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.functionality.NativeMethodStatusFailException;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.se.seutilities.SEUtilities;
import com.lorsaza.management.se.smm.ErrorCode;
import com.lorsaza.management.smm.AnonymousGroup;
import com.lorsaza.management.smm.AnonymousGroupIllegalName;
import com.lorsaza.management.smm.AnonymousGroupName;
import com.lorsaza.management.smm.Subscriber;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberName;
import com.lorsaza.management.smm.SubscriberProperty;
import com.lorsaza.management.smm.SubscriberTemplate;
import com.lorsaza.management.smm.Vpn;
import com.sun.jdmk.ProxyHandler;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;

import javax.management.MBeanException;
import javax.management.MBeanServer;

import org.apache.log4j.Logger;

/**
 * All state sits in the fields at the end of the class and is set once by the constructor, except
 * saveDB, which the import hooks toggle.
 */
public class SESubscriberEntityImpl extends SubscriberEntityAbstraction
{
	public String toString() {
		return super.toString();
	}
	
	/**
	 * The server is cast to ProxyHandler, so the MBeanServer passed in must also implement that
	 * interface or this throws ClassCastException.
	 */
	public SESubscriberEntityImpl(MBeanServer server, Configuration configuration) throws SystemException
	{
		this( (ProxyHandler)server, configuration); 
	}
    
	SESubscriberEntityImpl(ProxyHandler proxy, Configuration configuration) throws SystemException
	{
		// SE utilities are initialised from the same proxy before any API wrapper is built; each
		// of the three wrappers gets its own dispatcher over that one proxy.
		SEUtilities.initSEUtilities(proxy);
		
		directLinkApi = new DirectLinkSEApi(new ProxyHandlerApiDispatcher(proxy));
		smmAgentApi = new SmmSEAgentApiImpl(new ProxyHandlerApiDispatcher(proxy));
		
        // seProxy must be assigned before initSetupSubscriberErrorCodes runs, because every invoke
        // in this class targets it.
        seProxy = proxy;
        partyApi = new PartyApi(new ProxyHandlerApiDispatcher( proxy));
        
		//test for configuration changes
    	if (configuration != null){
        	// When configuration is null these reads are skipped and the field defaults stand:
        	// staticSubscribers false, ignoreTunableArrays true, and the iterator flag left as it
        	// was.
        	staticSubscribers = configuration.getProperty(PNAME_STATIC_SUBSCRIBERS, true); 
      		// shouldReturnDefaultParty is a static field of SESubscribersIterator, so setting it
      		// here affects every iterator in the JVM, including iterators created for other entity
      		// instances.
      		SESubscribersIterator.shouldReturnDefaultParty = configuration.getProperty(PNAME_RETURN_DEFAULT_PARTY, false);
			ignoreTunableArrays = configuration.getProperty(PNAME_IGNORE_TUNABLE_ARRAYS, true);
        }
        
        logcat.debug("SESubscriberEntityImpl::  staticSubscribers="+staticSubscribers+", shouldReturnDefaultParty="+SESubscribersIterator.shouldReturnDefaultParty);
        
        // init map used in setup subscriber exceptions
        initSetupSubscriberErrorCodes();
        
	}
    
    /**
     * Logs an error and returns null for every call, so callers must be ready for a null array.
     */
    String[] getSubscriberNamesOfVpn(String vpnName, String lastBulkEnd, int
                                                                   numOfSubscribers)
        throws UserException, SystemException
    {
        logcat.error( "remove VPN by csv is not supported");
        return null;
    }
    
    public void removeVpn(String name)
        throws UserException, SystemException
    {
        logcat.error( "remove VPN by csv is not supported");
    }

    public void vpnLogin(Vpn vpn)
        throws UserException, SystemException, WrappedExceptionsSet 
    {
        logcat.error( "login VPN by csv is not supported");
    }    
    
    /**
     * Always reports zero VPNs after logging a warning.
     */
    long getNumOfVpns()
        throws SystemException
    {    
        logcat.warn( "not supported for VPNs");
        return 0l;
    }
    
    /**
     * Returns null instead of an iterator, so callers must check before iterating.
     */
    Iterator getVpns(VpnFilter filter)
        throws SystemException
    {
        logcat.error( "export VPN by csv is not supported");
        return null;
    }
    
    /**
     * Removes the party as an owner-tagged operation, using the CLI manager id from the SMM agent
     * as the owner; the saveDB argument carries staticSubscribers, not the saveDB field.
     */
    public void removeSubscriber(String name)
    	throws SystemException, UserException
    {
    	try
    	{
    		Integer cliOwnerId = (Integer)smmAgentApi.getCliManagerId();
    		Arguments inArgs = new Arguments(
				new String[] {"partyName", "evenIfStatic", "removeAllIpEntries", 
					"saveDB","ownerid"}, 
				new Object[] {name, "true", "true", staticSubscribers?Boolean.TRUE:Boolean.FALSE, cliOwnerId});
			
			invoke( seProxy, MBeanNames.FUNCTIONALITY, 
				"PRT_ownerRemoveParty", new Object[] {inArgs}, ARGUMENTS_CLASS_NAME);
        }
        catch(MBeanException mbe)
        {
        	// Native error number 8 is mapped to SubscriberDoesNotExistException; any other native
        	// error, or a target that is not native, becomes a SystemException carrying the
        	// target's message. clearMappings and createSubscriber use the same number-8 mapping.
        	if (mbe.getTargetException() instanceof NativeMethodStatusFailException) {
        		NativeMethodStatusFailException nmsfe = (NativeMethodStatusFailException)mbe.getTargetException();
        		if (nmsfe.getErrorNumber().intValue() == 8)
        			throw new SubscriberDoesNotExistException(name,nmsfe);
        	}
           throw new SystemException(mbe, mbe.getTargetException().getMessage());
        }catch (WrapperException we)
    	{
    		throw new SystemException( we, we.getMessage());
    	}
    }

    /**
     * The local Subscriber object is emptied of plain and tunneled ranges before the SE call, so
     * if the remote removal fails, the object is already cleared while the SE still holds the
     * mappings.
     */
    public void clearMappings(Subscriber subscriber)
    	throws SystemException, UserException
    {
    	subscriber.removeAllIpRanges();
    	subscriber.removeAllTunneledIpRanges();

    	try
    	{
    		final Arguments inArgs = new Arguments(
				new String[] {"partyName", "evenIfStatic", "saveDB"}, 
				new Object[] {subscriber.getSubscriberName().toString(), "true", 
					staticSubscribers?Boolean.TRUE:Boolean.FALSE});
				
			invoke( seProxy, MBeanNames.FUNCTIONALITY, 
				"PRT_removePartyMappings", new Object[] {inArgs}, ARGUMENTS_CLASS_NAME);
        }
        catch(MBeanException mbe)
        {
        	if (mbe.getTargetException() instanceof NativeMethodStatusFailException) {
        		final NativeMethodStatusFailException nmsfe = (NativeMethodStatusFailException)mbe.getTargetException();
        		
        		if (nmsfe.getErrorNumber().intValue() == 8)
        			throw new SubscriberDoesNotExistException(subscriber.getSubscriberName().toString(), nmsfe); 
        	}
        	throw new SystemException(mbe, mbe.getTargetException().getMessage());
        }
    }
    
    /**
     * The iterator receives the shared proxy, this entity and the filter; no SE call is made until
     * it is used.
     */
    public Iterator getSubscribers(SubscriberFilter filter)
    	throws SystemException
    { 
    	return new SESubscribersIterator(seProxy, this, filter);
    }
    
    /**
     * Returns null when the SE reports the party as not found (native error 8), because
     * createSubscriber converts that case.
     */
    public Subscriber getSubscriber(String name)
    	throws SystemException
    {
    	return createSubscriber(name);
    }
    
    /**
     * Needs two round trips: PRT_findIpRange maps the address and mask, both sent as Long, to a
     * party name, and getSubscriber(String) then loads that party, so the result reflects the SE
     * at the time of the second call.
     */
    public Subscriber getSubscriber(IpRange range)
    	throws SystemException
    {
    	Arguments outArgs;
    	
    	try
    	{
    		Arguments inArgs = new Arguments(
    					new String[] {"ipRange", "mask"}, 
    					new Object[] {new Long(range.getIpAddr()), new Long(range.getIpMask())});
    		
	    	outArgs = InvocationHelper.createArgumentsFromResult( 
    				invoke( seProxy, MBeanNames.FUNCTIONALITY, 
    						"PRT_findIpRange", new Object[]{inArgs}, ARGUMENTS_CLASS_NAME));
    	}
    	catch(MBeanException mbe)
    	{
    		throw new SystemException(mbe, mbe.getTargetException().getMessage());
    	}
    	
    	// A false "found" flag is a normal miss and yields null, not an exception.
    	boolean found = outArgs.getAsBoolean("found");
    	
    	if (!found)
    	{
    		logcat.debug("Could not find party for range "+range);
    		return null;
    	}
    		
    	String name = outArgs.getAsString("partyName");
    	return getSubscriber(name);
    }
    
    /**
     * Same two-step pattern as the range lookup, but with a single address sent to PRT_ipResolve.
     */
    public Subscriber getSubscriber(IpAddress ip)
    	throws SystemException
    {
    	Arguments outArgs;
    	
    	try
    	{
    		Arguments inArgs = new Arguments(
    					new String[] {"ipAddress"}, 
    					new Object[] {new Long(ip.longValue())});
    		
	    	outArgs = InvocationHelper.createArgumentsFromResult( 
    				invoke( seProxy, MBeanNames.FUNCTIONALITY, 
    						"PRT_ipResolve", new Object[]{inArgs}, ARGUMENTS_CLASS_NAME));
    	}
    	catch(MBeanException mbe)
    	{
    		throw new SystemException(mbe, mbe.getTargetException().getMessage());
    	}
    	
    	boolean found = outArgs.getAsBoolean("found");
    	
    	if (!found)
    	{
    		logcat.debug("Could not find party for ip "+ip);
    		return null;
    	}
    		
    	String name = outArgs.getAsString("partyName");
    	return getSubscriber(name);
    }
    
    /**
     * Runs an owner DB sync for the CLI manager id with nothing submitted between its start and
     * its end; the two calls must stay in this order and share the same owner id argument.
     */
    public void clearAllSubscribers()
        throws SystemException
    {
    	try
    	{
	    	Integer cliOwnerId = (Integer)smmAgentApi.getCliManagerId();
			Arguments inArgs = new Arguments(
					new String[] {"ownerid"}, 
					new Object[] {cliOwnerId});
					
			invoke( seProxy, MBeanNames.FUNCTIONALITY, 
				"PRT_ownerPartyDBSyncStart", new Object[] {inArgs}, ARGUMENTS_CLASS_NAME);
				
			invoke( seProxy, MBeanNames.FUNCTIONALITY, 
				"PRT_ownerPartyDBSyncEnd", new Object[] {inArgs}, ARGUMENTS_CLASS_NAME);			
	    }
        catch(MBeanException mbe)
        {
           throw new SystemException(mbe, mbe.getTargetException().getMessage());
        }
        catch (WrapperException we)
	    {
		    throw new SystemException( we, we.getMessage());
	    }

    }
    
    /**
     * Logs an error and returns null rather than throwing, unlike the domain variant below.
     */
    public Subscriber getSubscriber(TunneledIpRange tunnIp)
    	throws SystemException
    {
    	logcat.error( "getSubscriber by tunneled IP is not supported");
    	return null;
    }
    
    public Subscriber getSubscriber(TunneledIpRange tunnIp, String domain)
    	throws SystemException
    {
    	throw new UnsupportedOperationException("SESubscriberEntityImpl:getSubscriber(TunneledIpRange, String)");
    }

    /**
     * Turns the subscriber into one SMM agent login: its property names and values as parallel
     * string arrays, its ranges as parallel address, mask and VPN-name arrays, and a processor
     * number, then hands the returned status to handleSubscriberSetupErrors.
     */
    public void setupSubscriber(Subscriber subscriber)
        throws SystemException, UserException, WrappedExceptionsSet
    {

    	// getAllPropertyNames(false) gives the names whose values are sent; a null result leaves
    	// both tunNames and tunVals null in the login call.
    	String[] tunNames = subscriber.getAllPropertyNames(false);
    	String[] tunVals = null;
    	if (tunNames != null) {
	    	tunVals = new String[tunNames.length];
	    	for (int i=0; i<tunNames.length; i++)
	    		tunVals[i] = subscriber.getProperty(tunNames[i]).getValue().toString();
    	}
    	long[] ipAddrs;
    	long[] masks;
    	String[] vpnNames;
        
        IpRange[] ips = subscriber.getAllIpRanges();
        TunneledIpRange[] tunnIps =  subscriber.getAllTunneledIpRanges();
        
        //communities are not supported
        if (subscriber.getAllCommunities() != null && subscriber.getAllCommunities().length > 0)
        	throw new IllegalArgumentException( "Communities mappings are not supported");

        ipAddrs = null;
        masks = null;
        vpnNames = null; 
        
        // tunneled IPs take precedence
        if (tunnIps != null) {
           	ipAddrs = new long[tunnIps.length];
           	masks = new long[tunnIps.length]; 
        	vpnNames = new String[tunnIps.length];

           	// Iterating backwards only changes fill order; each index is written once, so the
           	// arrays end up in the same order as tunnIps.
           	for (int i=tunnIps.length-1; i>=0; i--) {
           		ipAddrs[i] = tunnIps[i].getIpRange().getIpAddr();
           		masks[i] = tunnIps[i].getIpRange().getIpMask();
           		vpnNames[i] = tunnIps[i].getVpn();
           	}
        }
        // pure IPs only
        else if (ips != null) {
           	ipAddrs = new long[ips.length];
           	masks = new long[ips.length];
            
           	for (int i=ips.length-1; i>=0; i--) {
           		ipAddrs[i] = ips[i].getIpAddr();
           		masks[i] = ips[i].getIpMask();
           	}    
        }
    	logcat.debug( "setupSubscriber: staticSubscribers="+staticSubscribers+", saveDB="+saveDB);
    
        Arguments result = null;
	    // Login is attempted only with at least one mapping; a subscriber with none gets the
	    // SystemException in the else branch.
	    if (ipAddrs!= null && ipAddrs.length != 0){
            try
            {
            	
            	// A zero assigned number (unassigned) is sent as 0xff; any other value is one-based
            	// and sent zero-based, so 3 goes out as 2.
            	final Integer cpu = new Integer((subscriber.getAssignedRucNum() == 0) ? 0xff : (subscriber.getAssignedRucNum()-1));

            	final Integer cliManagerId = (Integer)smmAgentApi.getCliManagerId();
            	logcat.debug("setupSubscriber: got subscriber manager ="+cliManagerId);
            	
                // The 19 arguments must match LOGIN_SIGNATURE position by position: the cpu
                // Integer fills the int slot, the nulls fill string-array slots 3, 4 and 18 and
                // the byte-array slot 9, and cliManagerId fills the second int slot. Adding or
                // moving an argument means editing both lists together.
                result = InvocationHelper.createArgumentsFromResult(
                    invoke( seProxy, MBeanNames.SMM_AGENT, 
                            "login", 
                            new Object[] {subscriber.getSubscriberName().toString(), 
                            				tunNames, tunVals,
		                            		null,
		                            		null,
		                            		cpu, 
		                            		ipAddrs, masks, vpnNames,
		                            		null,
		                            		Boolean.TRUE,
		                            		staticSubscribers?Boolean.TRUE:Boolean.FALSE,
		                            		saveDB?Boolean.TRUE:Boolean.FALSE,
		                            		Boolean.FALSE,
				                            new Long(0l),
				                            new Long(-1l),
				                            cliManagerId, // subscriber manager id
				                            Boolean.FALSE,
				                            null
				                               }, 
                            LOGIN_SIGNATURE ));
            } 
            catch(MBeanException e) 
            {
                // This branch wraps the MBeanException itself, unlike most methods here, which
                // pass the target exception's message.
                throw new SystemException(e);
            }
            catch (WrapperException we)
            {
            	throw new SystemException( we, we.getMessage());
            }
            
            // Reached only when invoke returned; setup failures reported inside the result are
            // turned into exceptions by the helper.
            handleSubscriberSetupErrors(subscriber,result);
        }
        else
        	throw new SystemException( "Login of the subscriber without mappings is not allowed");
    }

    /**
     * Reads the per-error arrays from a login result and turns each entry into an exception, a
     * warning or nothing. None collected returns normally, one is rethrown as is, and several are
     * combined into a WrappedExceptionsSet.
     */
    void handleSubscriberSetupErrors(Subscriber subscriber, Arguments result) 
    	throws SystemException, UserException, WrappedExceptionsSet
    {
    	// actualSizes is the number of valid entries in the three parallel arrays below; zero
    	// means the login succeeded cleanly.
    	long size = result.getAsLong("actualSizes");
		
		// no errors encountered
		if (size == 0)
			return; 
		
		// reason for error has been reported	
		long[] errorCodes = result.getAsLongArray("errorCodes");	
		// pidsAffected and valueIndexAffected are read at the same position as errorCodes, so each
		// must hold at least size entries when an error kind that uses them is reported.
		long[] pidsAffected = result.getAsLongArray("pidsAffected");
		long[] valueIndexAffected = result.getAsLongArray("valueIndexAffected");

		// debug information
		if (logcat.isDebugEnabled()) {
			final String errorCodesString = debugLongArrayToString(errorCodes, size);
			final String pidsAffectedString = debugLongArrayToString(pidsAffected, size);
			final String valueIndexAffectedString = debugLongArrayToString(valueIndexAffected, size);
			
			logcat.debug("handleSubscriberSetupErrors: errorCodes="+errorCodesString+", pidsAffected="+pidsAffectedString+", valueIndexAffectedString="+valueIndexAffectedString+", size="+size);
		}
		
		String offendingMappings;
		String offendedSubscriber;
		
		//handle multipe exceptions
		ArrayList errors = new ArrayList();
		
		// list of erros arrives. each error is encoded differetly depending on the exception type to be thrown.
		for (int errorIndex=0; errorIndex<size; errorIndex++) {
			// look up the error code by its low byte
			ErrorCode code = (ErrorCode)errorCodesHash.get( new Long(errorCodes[errorIndex] & 0xff));
			
			// The hash is keyed by Long, so the masked code is boxed before lookup; for example a
			// reported 0x105 is looked up as 5. Codes the constructor never mapped are collected
			// as SystemExceptions that show the full unmasked value.
			if (code == null) {
				errors.add( new SystemException("Unreconized error code '"+errorCodes[errorIndex]+'\''));
				continue;
			}
			
			// code.getIndex() is the position i given in initSetupSubscriberErrorCodes, the
			// default-code index, not the SE's numeric value, so these case labels stay stable
			// whatever numbers the SE assigns.
			switch( code.getIndex()) {
				// invalid tunables
				case 5:
					errors.add(new InvalidTuneablesException( 
							subscriber.getSubscriberName().toString(),
							new ErrorCode( 5, errorCodes[errorIndex])));
	
					break;
					
				// database is full
				case 20:
				// Two default indices produce the same database-full SystemException.
				case 24:
					errors.add( new SystemException("Subscriber database is full"));
					break;
				
				// try to identify failure cause when ip mapping congestion
                case 18:
                    // This case needs exactly one of the two range arrays set; both set or both
                    // null throws IllegalArgumentException straight away, which abandons any
                    // remaining entries.
                    IpRange[] ipRange = subscriber.getAllIpRanges();
                    TunneledIpRange[] tunneledRange = subscriber.getAllTunneledIpRanges();
                    
                    if (ipRange != null && tunneledRange != null)
                        throw new IllegalArgumentException("Both pure IP and tunneled IP range are available for subscriber");
                    
                    offendingMappings = null;
                    
                    // valueIndexAffected selects which of the subscriber's own ranges clashed, in
                    // the same order the ranges were sent at login.
                    if (ipRange != null)
                    	offendingMappings = ipRange[(int)valueIndexAffected[errorIndex]].toString();
                    else if (tunneledRange != null)
                    	offendingMappings = tunneledRange[(int)valueIndexAffected[errorIndex]].toString();
                    else
                        throw new IllegalArgumentException("Both pure IP and tunneled IP range null in subscriber");
                    
                    offendedSubscriber = null;
                    try {
                    	// A failed pid lookup is replaced by the literal "unknown", which
                    	// createIpCongestionMessage detects to write a generic phrase.
                    	offendedSubscriber = getPartyName( pidsAffected[errorIndex]);
                    } catch (SystemException except) {
                    	// probably invalid pid
                    	logcat.error( "canot get party name by pid - probably invalid pid");
                    	offendedSubscriber = "unknown";
                    }
                    
                    logcat.debug( "offendingMappings = "+ offendingMappings);
                    logcat.debug( "offendedSubscriber = "+ offendedSubscriber);
 
                    // The congestion message is only logged at warn level; no exception is added,
                    // so an IP congestion alone lets the setup return normally.
                    String message = createIpCongestionMessage(subscriber.getSubscriberName().toString(), 
                                                               new String[]{offendedSubscriber},
                                                               new String[]{offendingMappings});
					logcat.warn(message);
					break;
				// vlan congestion
				case 19:
                    // The affected index points into the subscriber's VLAN list; the exception is
                    // built with index 19 and the full reported code.
                    offendingMappings =	subscriber.getAllVlans()[(int)valueIndexAffected[errorIndex]].toString();
					
					offendedSubscriber = null;
					
					try {
						offendedSubscriber = getPartyName( pidsAffected[errorIndex]);
					} catch (SystemException except) {
						// probably invalid pid
						logcat.error( "canot get party name by pid - probably invalid pid");
						offendedSubscriber = "unknown";
					}
					
					// Unlike IP congestion, a VLAN congestion is collected and makes the setup
					// fail.
					errors.add(new SubscriberVlanCongestionException(
												new ErrorCode( 19, errorCodes[errorIndex]),
												subscriber.getSubscriberName().toString(), 
												new String[] {offendedSubscriber},
												new String[] {offendingMappings})); 
					break;
                // ignored
                case 25:
                    break;
                default:
                    logcat.debug( "handleSubscriberSetupErrors: default in switch reached error:"+code.getIndex());
					// Any mapped index without its own case fails the import with that code's
					// default description.
					errors.add(new UserException("Failed to import subscriber '"+subscriber.getSubscriberName().toString()+
												 "' due to "+code.getDefaultDescription())); 
                    break;
			}
		}
		
		Exception[] exceptionList = (Exception[])errors.toArray(new Exception[errors.size()]);
		
		if( exceptionList.length == 0)
			return;
		else if (exceptionList.length == 1) {
			// With a single error, anything that is not a UserException is cast to
			// SystemException.
			if (exceptionList[0] instanceof UserException)
				throw (UserException)exceptionList[0];
			else
				throw (SystemException)exceptionList[0];
		} else {
			// Messages are joined with '#' and the final '#' is replaced by ']'; messages "a" and
			// "b" give "[a#b]".
			StringBuffer msg = new StringBuffer("[");
			for (int i=0; i<exceptionList.length; i++) {
				msg.append(exceptionList[i].getMessage());
				msg.append('#');
			}
			msg.setCharAt(msg.length() - 1, ']');
			throw new WrappedExceptionsSet(msg.toString(), exceptionList);
		}

    }    

	/**
	 * Builds the warning text for an IP mapping clash. With offender "s1", offended {"s2"} and one
	 * mapping m, the result is: Subscriber's 's1' ip mapping (m) has congested with the mappings
	 * of 's2'.
	 */
	private String createIpCongestionMessage(String _offenderName, 
											 String[] _offendedNames, 
											 String[] _offendingMappings)
	{
		String names = ArrayUtilities.stringArrayToString(_offendedNames, ",");

		String mappings = ArrayUtilities.stringArrayToString(_offendingMappings, ",");

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("Subscriber's '" + _offenderName + "' ");
		
		// A single mapping is quoted inline; with several, the mappings are listed only in the
		// trailing sentence added further down.
		if ( _offendingMappings.length  == 1) // if only one mapping
			strBuf.append("ip mapping (" + mappings + ") has congested with ");
		else
			strBuf.append("ip mappings have congested with ");
		
		// The first else pairs with the inner "unknown" test and the second with the one-name
		// test. Any name containing the substring "unknown" triggers the generic phrase.
		if ( _offendedNames.length  == 1) // if only one subscriber	
			if (names.indexOf("unknown") > -1)
				strBuf.append("the mappings of another subscriber.");
			else
				strBuf.append("the mappings of '" + names + "'.");
		else
			strBuf.append("the mappings of other subscribers.");

		// The two trailing sentences are added only when there is more than one mapping, so a
		// single mapping with several offended names never lists those names.
		if ( _offendingMappings.length  > 1) // more than one mapping
			strBuf.append(" offended subscribers are [" + names + "].");
				
		if ( _offendingMappings.length  > 1) // more than one mapping
			strBuf.append(" offending mappings are [" + mappings + "].");
		
		return strBuf.toString();
	}
	
	/**
	 * For each default error code index from 0 to 50, asks the SE for the numeric value of that
	 * code's interface name through BOX_dbGetInterface and maps the value to an ErrorCode carrying
	 * the index. Failed lookups are logged and skipped, so those SE values later count as
	 * unrecognised.
	 */
	private void initSetupSubscriberErrorCodes() throws SystemException {
    	
    	errorCodesHash = new Hashtable();
    	Arguments outargs;
    	Arguments inargs;
    	String intrfc;
		Long maxErrCode = new Long(0);
    	
    	// One Arguments object is reused for every lookup: "index" stays "0" and "name" is
    	// overwritten on each pass.
    	inargs = new Arguments(
			new String[] {"index"}, 
			new Object[] {"0"});

    	for (int i=0; i<51; i++) {
	    	intrfc = ErrorCode.getDefaultErrorCode(i).getInterface();
	    	inargs.putArgument("name", intrfc);
	    	try {
				outargs = InvocationHelper.createArgumentsFromResult( 
							invoke( seProxy, MBeanNames.FUNCTIONALITY, 
									"BOX_dbGetInterface", new Object[] {inargs}, ARGUMENTS_CLASS_NAME));
			} catch (MBeanException mbe) {
				// unreconized error code
				logcat.warn("Failed to get error code "+ intrfc + " - " + mbe.getTargetException().getMessage());
				continue;
			}
							
			// The value arrives as a string; a non-numeric value throws NumberFormatException out
			// of the constructor.
			Long errCode = new Long( outargs.getAsString("value"));
										
			if( errCode.intValue() > maxErrCode.intValue())
				maxErrCode = new Long(errCode.longValue());
										
			// If two interfaces return the same value, the later index overwrites the earlier
			// mapping.
			errorCodesHash.put( errCode, new ErrorCode(i,i));
    	}
    	
		//update if debugging is enabled
		if (logcat.isDebugEnabled()) {
			
			// The debug table covers every value from 0 up to the largest seen, so unmapped gaps
			// show as "Not defined"; a largest value of 7 gives 8 rows.
			final int arraySize = maxErrCode.intValue()+1;
			  
			final String[] codes = new String[arraySize];
			Object found;
			ErrorCode code;
		
			for(int l=0; l<arraySize; l++) {
				found = errorCodesHash.get( new Long(l));
				
				if( found == null)
					codes[l] = "Not defined";
				else {
					code =  (ErrorCode)found;
					codes[l] = "[" + l + '=' + code.toString()+" interface="+code.getInterface()+']';
				}
			}
			
			logcat.debug( "initSetupSubscriberErrorCodes:"+lineSeperator+ArrayUtilities.stringArrayToString(codes, "\n"));
		}
	}
	
	/**
	 * Reports the SE's current party count, the currentNumIntroduced field of the aggregate party
	 * statistics, not a count of stored records.
	 */
	public long getDBSize() throws SystemException
    {
    	Arguments outArgs;
    	
    	try
    	{
    		outArgs = InvocationHelper.createArgumentsFromResult( 
    					invoke( seProxy, MBeanNames.FUNCTIONALITY, 
    							"PRT_getAggrPartiesStats", EMPTY_ARGUMENTS, ARGUMENTS_CLASS_NAME));
    		
    	}
    	catch (MBeanException e)
    	{
    		throw new SystemException(e, e.getTargetException().getMessage());
    	}
    	
    	return outArgs.getAsLong("currentNumIntroduced");
    }
    
	/**
	 * The capacity is the fixed 80000 from MAX_NUM_OF_STATIC_SUBSCRIBERS, whatever the SE reports.
	 */
	long getDBCapacity()
    	throws SystemException
    {
    	// fixed capacity
    	return MAX_NUM_OF_STATIC_SUBSCRIBERS;
    }

    /**
     * Fetches the tunable names again on every call, costing one count call plus one call per
     * tunable before the two party calls; callers that already hold the names can use the
     * two-argument form.
     */
    Subscriber createSubscriber(String name)
        throws SystemException 
     {
		return createSubscriber(name, getPartyTuneablesNames());
	}

	/**
	 * Resolves the name to a pid with PRT_findParty, then loads the full record by pid; returns
	 * null only for the not-found case.
	 */
	Subscriber createSubscriber(String name, String[] tuneableNames)
        throws SystemException 
    {
		Arguments outArgs;
        
        try
        {
        	Arguments inArgs = new Arguments(
        				new String[] {"partyName"}, 
        				new Object[] {name});
            outArgs = InvocationHelper.createArgumentsFromResult( 
                        invoke( seProxy, MBeanNames.FUNCTIONALITY, 
                                "PRT_findParty", new Object[]{inArgs}, ARGUMENTS_CLASS_NAME));
        }
        catch (MBeanException mbe)
        {
        	// Errors are judged by their root cause; an RPC error with code 200000 is rewrapped as
        	// a NativeMethodStatusFailException so that its error number can be read.
        	Throwable error = Exceptions.getRoot(mbe);
        	
        	if (error instanceof RpcErrorException &&
        		((RpcErrorException)error).getCode() == 200000)
        		error = new NativeMethodStatusFailException((RpcErrorException)error);
        	
        	if (error instanceof NativeMethodStatusFailException) {
        		NativeMethodStatusFailException nmsfe = (NativeMethodStatusFailException)error; 
        		if (nmsfe.getErrorNumber().intValue() == 8) {
        			logcat.debug("createSubscriber:: could not find "+name,nmsfe);
        			return null;
        		}
        	}
            throw new SystemException(mbe, mbe.getTargetException().getMessage());
        }
        
        final long pid = outArgs.getAsLong("pid");

		return createSubscriber(pid, tuneableNames);
	}

	/**
	 * Loads one party's ranges, VPN names, tunable values, name and static flag in a single
	 * PRT_GetAllSubscriberData call and builds a Subscriber from them.
	 */
	Subscriber createSubscriber(long pid, String[] tuneableNames) throws SystemException
    {
        
        logcat.debug("Creating subscriber for PID  " + pid);
        
        Arguments inArgs = new Arguments();
        Arguments outArgs = null;
        
        inArgs.putArgument("pid", new Long(pid));
        inArgs.putArgument("variableNames", tuneableNames);

        try
        {
            outArgs = InvocationHelper.createArgumentsFromResult( 
                        invoke( seProxy, MBeanNames.FUNCTIONALITY, 
                                "PRT_GetAllSubscriberData", new Object[]{inArgs}, ARGUMENTS_CLASS_NAME));
        }
        catch (MBeanException mbe)
        {
            throw new SystemException(mbe, mbe.getTargetException().getMessage());
        }
        long mappings[] = outArgs.getAsLongArray("ips");
        long masks[] = outArgs.getAsLongArray("masks");
        
    	String[] vpnNames = outArgs.getAsStringArray("vpnNames");
    	
    	final TunneledIpRange[] tunnIps;
    	final IpRangeAndExpirationTime[] ips;
    	
    	// A non-empty VPN-name list makes every mapping tunneled; otherwise every mapping is
    	// plain. Exactly one of tunnIps and ips is therefore non-null.
    	if (vpnNames != null && vpnNames.length > 0) {
    		
    		logcat.debug("VpnNames: " + vpnNames.length);

    		tunnIps = new TunneledIpRange[vpnNames.length];

    		// The loop runs over vpnNames.length, so the ips and masks arrays must hold at least
    		// that many entries at matching positions.
    		for (int i=0; i<tunnIps.length; i++) {
    			logcat.debug("Creating tunneled IP with vpn name: " + vpnNames[i]);
                tunnIps[i] = new TunneledIpRange (IpRange.createFromMask(mappings[i], masks[i]), vpnNames[i]);
    		}
    		
    		ips = null;

    	} else {
			ips = new IpRangeAndExpirationTime[mappings.length];

			for (int i=0; i<ips.length; i++)
				ips[i] = new IpRangeAndExpirationTime( IpRange.createFromMask(mappings[i], masks[i]));
				
			tunnIps = null;
    	}
    	
        String[] values = outArgs.getAsStringArray("variableValues");
        
        // Values are matched to tuneableNames by position, so the SE must return them in the order
        // the names were requested.
        SubscriberProperty[] result = new SubscriberProperty[values.length];

        for(int i = 0; i<result.length;i++)
        {
            result[i] = new SubscriberProperty(values[i], false);
        }
        
        try
        {
            final String name = outArgs.getAsString("subscriberName");
            final boolean isStatic = outArgs.getAsBoolean("isStaticSubscriber");
            
            // The subscriber's name comes from the SE's record, not from the name passed to the
            // lookup.
            return Subscriber.createSubscriber(new SubscriberName(name), ips, tunnIps, null, EMPTY_STRING_ARRAY, 
									EMPTY_OBJECT_ARRAY, tuneableNames, result, null, isStatic);
        }
        catch (SubscriberIllegalName sin)
        {
        	// An illegal name or a bad mapping from the SE is reported as a system failure, not a
        	// user error.
        	throw new SystemException(sin);
        }
        catch (SubscriberMappingException sme)
        {
        	throw new SystemException(sme);
        }
    }
    
    /**
     * Lists the names of scalar party tunables by querying the count and then each index in turn.
     * With ignoreTunableArrays, array tunables are dropped and the rest keep their order; without
     * it, the first array aborts the call.
     */
    String[] getPartyTuneablesNames()
        throws SystemException
    {
        int numberOfTuneables;
        
        try
        {
        	numberOfTuneables = InvocationHelper.createArgumentsFromResult( 
            								invoke( seProxy, MBeanNames.FUNCTIONALITY, 
            											"PRT_getNumTunables", EMPTY_ARGUMENTS, ARGUMENTS_CLASS_NAME)).getAsLong("numTunables").intValue();
        }
        catch (MBeanException mbe)
        {
        	throw new SystemException(mbe, mbe.getTargetException().getMessage());
        }
        
        String[] names = new String[numberOfTuneables];

        Arguments inArgs = new Arguments();
        Arguments outArgs = null;
        
        final int max = numberOfTuneables;
        
        // make sure tunable is not an array
        int totalNumElements =0;
        
        // The flag is read once so that every index in this pass is judged by the same setting.
        final boolean localIgnoreTunableArrays = ignoreTunableArrays;
        for (int index = 0; index < max; index++) 
        {
            // The same Arguments object is reused, with tunableIndex overwritten before each call.
            inArgs.putArgument("tunableIndex", new Integer(index));
            try
            {
                outArgs = InvocationHelper.createArgumentsFromResult(
                            invoke( seProxy, MBeanNames.FUNCTIONALITY, 
                                    "PRT_getTunableData", new Object[]{inArgs}, ARGUMENTS_CLASS_NAME));
            }
            catch (MBeanException mbe)
            {
                throw new SystemException(mbe, mbe.getTargetException().getMessage());
            }
            
            names[index] = outArgs.getAsString("name");
            
        	totalNumElements = outArgs.getAsLong("totalNumElements").intValue();
        	
        	// Any element count other than 1 counts as an array. For example, with four tunables
        	// where index 2 has three elements, names becomes {a,b,null,d} and numberOfTuneables
        	// becomes 3.
        	if ( totalNumElements != 1) {
        		if( ! localIgnoreTunableArrays)
        			throw new SystemException("Number of elements in "+names[index]+'='+totalNumElements+". only scalars are supported.");
        		else {
        			names[index] = null;
        			numberOfTuneables--;
        		}
        	}
        }
        
        // discard arrays
        if (numberOfTuneables < names.length) {
        	String[] tmp = new String[numberOfTuneables];
        	
        	int j=0;
        	for (int i=0; i<names.length; i++)
        		if (names[i] != null) {
        			tmp[j] = names[i];
        			j++;
        		}
        	
        	names = tmp;
        }
        	

        return names;
    }    
    
    /**
     * Throws SystemException on any failure; handleSubscriberSetupErrors catches it and
     * substitutes "unknown".
     */
    private String getPartyName(long pid)
       throws SystemException
    {
        Arguments outArgs;
        try
        {
                Arguments inArgs = new Arguments(
                                        new String[] {"pid"},
                                        new Object[] {new Long(pid)});
                outArgs = InvocationHelper.createArgumentsFromResult(
                    invoke( seProxy, MBeanNames.FUNCTIONALITY, 
                            "PRT_getPartyName", new Object[]{inArgs}, ARGUMENTS_CLASS_NAME));
        }
        catch (MBeanException mbe)
        {
            throw new SystemException(mbe, mbe.getTargetException().getMessage());
        }
        
        String name = outArgs.getAsString("partyName");
        return name;
    }

    /**
     * This and every domain-qualified variant after it throw UnsupportedOperationException without
     * contacting the SE.
     */
    void setupSubscriber(Subscriber subscriber, String domain)
        throws UserException, SystemException, WrappedExceptionsSet
    {
    	throw new UnsupportedOperationException("SESubscriberEntityImpl:setupSubscriber(Subscriber, String)");
    }

    void clearAllSubscribers(String domain)
        throws SystemException
    {
    	throw new UnsupportedOperationException("SESubscriberEntityImpl:clearAllSubscribers(String)");
    }

    boolean setDomain(String subscriber, String domain)
        throws UserException, SystemException
    {
    	throw new UnsupportedOperationException("SESubscriberEntityImpl:setDomain(String,String)");
    }

    Iterator getSubscribers(SubscriberFilter filter, String domain)
    	throws SystemException
    {
    	throw new UnsupportedOperationException("SESubscriberEntityImpl:getSubscribers(SubscriberFilter,String)");
    }

    Subscriber getSubscriber(IpRange ipRange, String domain)
    	throws UserException, SystemException
    {
    	throw new UnsupportedOperationException("SESubscriberEntityImpl:getSubscriber(IpRange,String)");
    }

    Subscriber getSubscriber(IpAddress ipAddr, String domain)
    	throws UserException, SystemException
    {
    	throw new UnsupportedOperationException("SESubscriberEntityImpl:getSubscriber(IpAddress,String)");

    }

    Subscriber getSubscriber(int vlan, String domain)
    {
    	throw new UnsupportedOperationException("SESubscriberEntityImpl:getSubscriber(int,String)");
    }

    /**
     * Sends all of the template's properties as parallel name and value arrays to
     * PartyApi.setTemplate under the template's index.
     */
    public void setupTemplate(SubscriberTemplate template)
        throws SystemException, UserException, WrappedExceptionsSet
    {
    	String[] tunNames = template.getAllPropertyNames();
    	String[] tunVals = null;
    	
    	// A null name list returns without any SE call; an empty list still sends an empty
    	// template.
    	if (tunNames == null)
    		return;
    	
    	tunVals = new String[tunNames.length];
    	for (int i=0; i<tunNames.length; i++)
    		tunVals[i] = template.getProperty(tunNames[i]).getValue().toString();
    	
    	try
    	{
            logcat.debug("setupTemplate(): index="+template.getIndex()+", tunNames=["+ArrayUtilities.stringArrayToString(tunNames, ",")+"], tunVals=["+ArrayUtilities.stringArrayToString(tunVals, ",")+']');
    		partyApi.setTemplate( template.getIndex(), false, tunNames, tunVals);
    	}
    	catch (WrapperException e)
    	{
    		throw new SystemException(Exceptions.getWrappedThrowable(e));
    	}
    }
    
    /**
     * Reads template values for the given tunable names; values come back under "variableValue"
     * and are paired with tunableNames by position.
     */
    SubscriberTemplate getSubscriberTemplate(int templateIndex, String[] tunableNames)
    	throws SystemException
    {
    	Arguments args;
    	
    	try
    	{
    		args = InvocationHelper.createArgumentsFromResult( 
    					partyApi.getTemplate( templateIndex, false, tunableNames));
    	}
    	catch (WrapperException e)
    	{
    		throw new SystemException(Exceptions.getWrappedThrowable(e));
    	}
    	
        String[] values = args.getAsStringArray("variableValue");
        
        SubscriberProperty[] props = new SubscriberProperty[values.length];
        
        for (int i=0; i<props.length; i++)
        	props[i] = new SubscriberProperty(values[i],false);
        
        return SubscriberTemplate.createSubscriberTemplate( templateIndex, tunableNames, props);
    }
    
    /**
     * The iterator is given the PartyApi and this entity and reads templates only when it is used.
     */
    Iterator getSubscriberTemplates()
    	throws SystemException
    {
    	return new SESubscriberTemplateIterator(partyApi, this);
    }

    public void clearAllSubscriberTemplates()
        throws SystemException
    {
    	try
    	{
            // Wrapped failures are unwrapped to their inner throwable before becoming a
            // SystemException, as in the other PartyApi calls.
            partyApi.clearAllTemplates();
    	}
    	catch (WrapperException e)
    	{
    		throw new SystemException(Exceptions.getWrappedThrowable(e));
    	}
    }
    
    /**
     * The template count comes from the "numTemplates" field of the PartyApi result.
     */
    long getNumSubscriberTemplates()
    	throws SystemException 
    {
        Arguments outArgs = null;
        
    	try
    	{
    		outArgs = InvocationHelper.createArgumentsFromResult( 
    					partyApi.getNumTemplates());
    	}
    	catch (WrapperException e)
    	{
    		throw new SystemException(Exceptions.getWrappedThrowable(e));
    	}
    	
    	return outArgs.getAsLong("numTemplates");
    }
    
    /**
     * Returns the SE's "isDefault" flag for the given template index.
     */
    boolean isTemplateDefault(int templateIndex)
    	throws SystemException
    {
        Arguments outArgs = null;
        
    	try
    	{
    		outArgs = InvocationHelper.createArgumentsFromResult( 
    					partyApi.isTemplateDefault( templateIndex));
    	}
    	catch (WrapperException e)
    	{
    		throw new SystemException(Exceptions.getWrappedThrowable(e));
    	}
    	
    	return outArgs.getAsBoolean("isDefault"); 
    }

    /**
     * Registers the group's address and mask as an unmapped range, together with its template
     * index, name, aging flag and scmp name.
     */
    void setupAnonymousGroup(AnonymousGroup anonGroup)
    	throws UserException, SystemException, WrappedExceptionsSet
    {
    	try
    	{
            IpRange ipRange = anonGroup.getIpRange();
            logcat.debug("setupAnonymousGroup "+anonGroup.toString());
            partyApi.addUnmappedRange(ipRange.getIpAddr(), ipRange.getIpMask(), anonGroup.getTemplateIndex(), anonGroup.getName().getName(), anonGroup.getEnableAging(), anonGroup.getScmpName());
    	}
        catch(WrapperException we)
        {
            // Same root-cause handling as createSubscriber, except that a native failure yields a
            // SystemException carrying only the SE's error description, without the original
            // exception attached.
            Throwable error = Exceptions.getRoot(we);
            
	        if (error instanceof RpcErrorException &&
    	    	((RpcErrorException)error).getCode() == 200000)
        		error = new NativeMethodStatusFailException((RpcErrorException)error);
        	
	        if (error instanceof NativeMethodStatusFailException) {
		    	NativeMethodStatusFailException nmsfe = (NativeMethodStatusFailException)error;
				throw new SystemException(nmsfe.getErrorDesc());
	    	}
        	
 	        throw new SystemException( Exceptions.getWrappedThrowable(we));
        } 
    }

    /**
     * The iterator is given the PartyApi and this entity and fetches groups only when it is used.
     */
    Iterator getAnonymousGroups()
    	throws SystemException
    {
    	return new SEAnonymousGroupsIterator(partyApi, this);
    }

    void clearAllAnonymousGroups()
    	throws SystemException
    {
    	try
    	{
            partyApi.removeAllUnmappedRanges();
    	}
    	catch (WrapperException e)
    	{
    		throw new SystemException(Exceptions.getWrappedThrowable(e));
    	}
    }

    /**
     * Rebuilds a group from the fields returned for the gid; the "tcid" value is narrowed to int
     * and used as the group's template index.
     */
    AnonymousGroup getAnonymousGroupByGid(long gid)
    	throws SystemException
    {
        Arguments outArgs = null;
        AnonymousGroup retValue = null;
        try
        {
            outArgs = InvocationHelper.createArgumentsFromResult(
                    partyApi.getUnmappedRangeByGid(gid));
        }
        catch (WrapperException e)
        {
            // Here the WrapperException itself is wrapped, not its inner throwable.
            throw new SystemException(e);
        }
        
        try
        {
        	retValue = (AnonymousGroup.createAnonymousGroup(
        					new AnonymousGroupName(outArgs.getAsString("name")),
							IpRange.createFromMask(outArgs.getAsLong("ipRange"), outArgs.getAsLong("ipMask")),
							outArgs.getAsLong("tcid").intValue(),
							outArgs.getAsBoolean("enableAging"), 
							outArgs.getAsString("scmpName")));
        }
        catch (AnonymousGroupIllegalName e)
        {
        	throw new SystemException(e);
        }
        
        return retValue;
    }
    
    /**
     * The group count is the SE's "numUsedGroups" field.
     */
    long getNumAnonymousGroups()
    	throws SystemException
	{
    	try
        {
            return InvocationHelper.createArgumentsFromResult(
                    partyApi.getNumAnonymousGroups()).getAsLong("numUsedGroups");
        
    	}
        catch (WrapperException e)
        {
        	throw new SystemException(Exceptions.getWrappedThrowable(e));
        }
	}
        
	/**
	 * Sent as the saveDB login argument; true outside an import, so each login is saved on its
	 * own.
	 */
	boolean saveDB = true;
    
    /**
     * Sent as the static flag at login and as the saveDB argument for removals and mapping clears;
     * false unless the configuration sets it.
     */
    boolean staticSubscribers;
    
    /**
     * Decides whether getPartyTuneablesNames drops array tunables (true) or fails on them (false).
     */
    boolean ignoreTunableArrays = true;
    
    DirectLinkSEApi directLinkApi;
    SmmSEAgentApi smmAgentApi;
    ProxyHandler seProxy;
    PartyApi partyApi;
    /**
     * Maps each SE error value, as a Long, to the ErrorCode whose index drives the switch in
     * handleSubscriberSetupErrors; filled once by the constructor.
     */
    Hashtable errorCodesHash;
    
    /**
     * Used only to start the debug dump of the error-code table on a new line.
     */
    private final String lineSeperator = System.getProperty("line.separator");
    
	/**
	 * Configuration key for staticSubscribers; defaults to true when the key is absent from a
	 * supplied configuration.
	 */
	public static final String PNAME_STATIC_SUBSCRIBERS = "smm.ssu.se.static";
		
	public static final String PNAME_RETURN_DEFAULT_PARTY = "smm.ssu.se.iterator.defaultparty";
	
	/**
	 * Configuration key for ignoreTunableArrays; defaults to true when absent.
	 */
	public static final String PNAME_IGNORE_TUNABLE_ARRAYS = "smm.ssu.se.tunables.ignorearrays";
	
	/**
	 * Returned as is by getDBCapacity.
	 */
	final long MAX_NUM_OF_STATIC_SUBSCRIBERS = 80000;

    /**
     * Holds 19 type names that must stay aligned, position by position, with the argument array
     * built in setupSubscriber.
     */
    private static final String[] LOGIN_SIGNATURE = {
    	BaseApi.STRING_CLASS_NAME, 
    	BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.STRING_ARRAY_CLASS_NAME, 
        BaseApi.STRING_ARRAY_CLASS_NAME, 
        BaseApi.STRING_ARRAY_CLASS_NAME,
        "int", 
        BaseApi.LONG_ARRAY_CLASS_NAME, BaseApi.LONG_ARRAY_CLASS_NAME, BaseApi.STRING_ARRAY_CLASS_NAME,
        BaseApi.BYTE_ARRAY_CLASS_NAME,
        "boolean", "boolean", "boolean", "boolean", "long", "long", "int", "boolean", BaseApi.STRING_ARRAY_CLASS_NAME
        };
       
    private static Logger logcat = Logger.getLogger( SESubscriberEntityImpl.class);
    
	/**
	 * Prints the first min(arr.length, max) entries; arr {7,9,4} with max 2 gives "[7,9]".
	 */
	private String debugLongArrayToString(long[] arr, long max){
		StringBuffer buf = new StringBuffer("[");
		
		long mathMin = Math.min( arr.length, max);
		
		for(int i=0; i<mathMin; i++) {
			buf.append(arr[i]);
			buf.append(',');
		}
		
		buf.setCharAt(buf.length()-1,']');
		
		return buf.toString();
	}
	public void preImport() throws SystemException {
		// Logins made during an import pass saveDB false, leaving persistence to postImport.
		saveDB = false;
	}

	/**
	 * @see SubscribersEntity#postImport()
	 */
	public void postImport() throws SystemException {
		// saveDB is restored before the save call, so even if the explicit save fails, later
		// logins go back to saving each subscriber individually.
		saveDB = true;
		
		// on the SE - need to call explicit save!
		try
        {
			// One explicit PRT_savePartyDB call persists everything imported while saveDB was
			// false.
			invoke( seProxy, MBeanNames.FUNCTIONALITY, 
				"PRT_savePartyDB", EMPTY_ARGUMENTS, ARGUMENTS_CLASS_NAME);
        }
        catch(MBeanException mbe)
        {
           	throw new SystemException(mbe, mbe.getTargetException().getMessage());
        }
	}

}
