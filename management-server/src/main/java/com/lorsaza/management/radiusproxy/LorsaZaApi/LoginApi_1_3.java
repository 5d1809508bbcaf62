package com.lorsaza.management.radiusproxy.LorsaZaApi;

import com.lorsaza.logger.userlog.UserLog;
import com.lorsaza.management.api.LoginApiFactory;
import com.lorsaza.management.common.ArrayUtilities;
import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.IPUtilities;
import com.lorsaza.management.common.IpRange;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.common.userlog.UserLogMessages;
import com.lorsaza.management.framework.appconf.ValueDoesNotMeetConstraintsException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.radiusproxy.ProxyLog;
import com.lorsaza.management.radiusproxy.database.ExternalData;
import com.lorsaza.management.radiusproxy.database.SubscriberRecord;
import com.lorsaza.management.smm.SubscriberDoesNotExistException;
import com.lorsaza.management.smm.SubscriberIllegalName;
import com.lorsaza.management.smm.SubscriberLoginData;
import com.lorsaza.management.smm.SubscriberManagerApi;
import com.lorsaza.management.smm.SubscriberManagerApiFactory;
import com.lorsaza.management.smm.SubscriberManagerApiImpl;
import com.lorsaza.management.smm.SubscriberMappingException;
import com.lorsaza.management.smm.SubscriberMappings;
import com.lorsaza.management.smm.SubscriberName;
import com.sun.jdmk.ProxyHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * This is implementation of the logon and smm apis for the
 * LorsaZa ip components.
 */

public class LoginApi_1_3 implements LogonApi {
    /**
     * Create a string representation of this object
     * @return A string with this class name
     */
    public String toString() {
        // Object's default: the runtime class name plus hash code, not CLASS_NAME.
        return super.toString();
    }

   /**
    * The current connection, replaced by either login(String, String, String) or
    * setConnectionObject. Only a SessionObject is actively logged out.
    */
   ProxyHandler so = null;
   /**
    * setLog must be called before any other method. Several methods trace before their try block,
    * so a null log throws to the caller.
    */
   protected ProxyLog log = null;
   protected static final String CLASS_NAME = "LogonApi_1_3";

   /**
    * This stays null until a connection is set. Calls made before that fail inside the try blocks
    * and return false.
    */
   protected SubscriberManagerApi smmApi = null;


    /**
     * Logs the subscriber in to the given domain through the subscriber manager.
     *
     * @param subscriber The subscriber data required for login
     * @param domain the domain the ip should login to.
     * @param isMappingAdditive flag that indicates if we override the existing mapping or we add a new mapping.
     * @return status true if logged in else false
     */
    public boolean login(SubscriberRecord subscriber, String domain, boolean isMappingAdditive)
    {
        // A null subscriber is rejected without any logging.
        if(subscriber == null ) return false;
        log.trace(0,CLASS_NAME, "login " + subscriber.getName() + " to " + domain + " additive=" + isMappingAdditive );
        String subName = subscriber.getName();
        try
        {
            // An invalid name throws SubscriberIllegalName before any mapping is built. It is
            // reported to the user log.
            SubscriberName.checkValidity(subName);

            String [] mappings = null;
            short [] mappingTypes = null;
            IpRange []ips = subscriber.getIps();
            String vpn = subscriber.getVpn();

            // Without IPs, mappings and mappingTypes stay null and the login goes ahead with no
            // mappings. A VPN is only used together with IPs.
            if (vpn == null){
                if (ips != null && ips.length > 0){
                    mappings = IPUtilities.convertIpArrayToStringArray(ips);
                    mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
                }
            } // vpn == null//
            else
            {
                if (ips != null && ips.length > 0){
                    mappings = IPUtilities.convertIpArrayAndVpnToStringArray(ips, vpn);
                    mappingTypes = SubscriberMappings.ALL_IP_MAPPINGS;
                }
            } // vpn != null //

            String[] propertyKeys = null;
            String[] propertyValues = null;
            boolean[] overwriteIfExists = null;

            // Only enabled, non-custom properties are sent. The three lists grow together, so
            // index n refers to the same property in keys, values and overwrite. Behavior 1 means
            // overwrite an existing value, and a null property value is sent as "null".
            if (subscriber.getProperties() != null){
                ArrayList keys = new ArrayList();
                ArrayList values = new ArrayList();
                ArrayList overwrite = new ArrayList();
                Iterator entryItr = subscriber.getProperties().entrySet().iterator();
                while(entryItr.hasNext()){
                    Map.Entry entry = (Map.Entry)entryItr.next();
                    ExternalData data = (ExternalData)entry.getValue();

                    if (data.isEnabled() && !data.isCustomProperty()){
                        keys.add((String)entry.getKey());
                        values.add(data.getPropertyValue() + "");
                        overwrite.add((data.getBehavior() == 1) ? Boolean.TRUE : Boolean.FALSE);
                    } //data.isEnabled() //
                } // while//
            propertyKeys = (String[])(String[])keys.toArray(new String[keys.size()]);
            propertyValues = (String[])(String[])values.toArray(new String[values.size()]);
            overwriteIfExists = ArrayUtilities.convertToBasicTypeArray(
                (Boolean[])(Boolean[])overwrite.toArray(new Boolean[overwrite.size()]));
            } // Properties != null//

            // With attributes data, login goes through invoke on the SMM MBean, which needs smmApi
            // to be a SubscriberManagerApiImpl. Any other implementation fails the cast and
            // returns false.
            if (subscriber.getAttributesData()==null)
                smmApi.login(subName, mappings, mappingTypes, propertyKeys, propertyValues, overwriteIfExists, domain, isMappingAdditive, subscriber.getLeaseTime());

            else{
                SubscriberLoginData loginData =
                    new SubscriberLoginData(subName, mappings, mappingTypes, propertyKeys, propertyValues, overwriteIfExists, domain, isMappingAdditive, subscriber.getLeaseTime());
                ((SubscriberManagerApiImpl)smmApi).invoke(MBeanNames.SMM, "login",
                    new Object [] {loginData, subscriber.getAttributesData(), Boolean.FALSE},
                        new String [] {"com.lorsaza.management.smm.SubscriberLoginData",
                                       "com.lorsaza.management.smm.SubscriberAttributesLoginData",
                                       "boolean"});
            }

           return true;
        } // try //
        catch (RuntimeException e){
            // RuntimeException is caught first so that it never reaches the checked-exception
            // handlers below. Only those handlers write the failedLogin user-log message.
            log.exception(CLASS_NAME, e);
            return false;
        }
        catch (SubscriberMappingException e){
            UserLog.error("RADIUS", UserLogMessages.get("RadiusListener.failedLogin",
                                    new String[] {subName, e.getMessage()}));
            log.exception(CLASS_NAME, e);
            return false;
        }
        catch (SubscriberIllegalName e){
            UserLog.error("RADIUS", UserLogMessages.get("RadiusListener.failedLogin",
                                    new String[] {subName, e.getMessage()}));
            log.exception(CLASS_NAME, e);
            return false;
        }
        catch (ValueDoesNotMeetConstraintsException e){
            UserLog.error("RADIUS", UserLogMessages.get("RadiusListener.failedLogin",
                                    new String[] {subName, e.getMessage()}));
            log.exception(CLASS_NAME, e);
            return false;
        }
        catch (WrapperException e){
            UserLog.error("RADIUS", UserLogMessages.get("RadiusListener.failedLogin",
                                    new String[] {subName, e.getMessage()}));
            log.exception(CLASS_NAME, e);
            return false;
        }
        catch (Exception e){
            log.exception(CLASS_NAME, e);
            return false;
        }
     }//login//



    /**
     * Logs out given subscriberIp:vpn in specified domain.
     * The vpn is optional.
     *
     * @param subscriber The subscriber data required for logout
     * @param domain the domain the ip should logout from.
     * @return status true if logged out else false
     */
    public boolean logout(SubscriberRecord subscriber, String domain){

        // A named subscriber is logged out in one call. Without a name, each IP is logged out by
        // mapping. A null subscriber throws to the caller.
        if (subscriber.getName() != null)
            return logout(subscriber.getName(),
                          subscriber.getIps(),
                          subscriber.getVpn(),
                          domain);
        else
            return logout (subscriber.getIps(),
                          subscriber.getVpn(),
                          domain);
    }//logout//



    /**
     * Logs out given subscriber + subscriberIp:vpn in specified domain.
     * The vpn is optional.
     *
     * @param ips the ips of the user to logout.
     * @param subscriberName the subscriber name of the the user to logout.
     * @param vpn the vpn of the the user to logout. Optional.
     * @param domain the domain the ip should logout from.
     * @return status true if logged out else false
     */
    public boolean logout(String subscriberName, IpRange[] ips, String vpn, String domain)
    {
        log.trace(0,CLASS_NAME, "logout " + subscriberName + " from " + domain + (ips == null ? ", no" : ", " + ips.length) + " ips");
        try
        {
            SubscriberName.checkValidity(subscriberName);
            short [] type = null;
            String[] mappings = null;
            if (vpn == null)
                {
                    mappings = IPUtilities.convertIpArrayToStringArray(ips);
                    type = SubscriberMappings.ALL_IP_MAPPINGS;
                }
            else
                {
                    mappings = IPUtilities.convertIpArrayAndVpnToStringArray(ips, vpn);
                    type = SubscriberMappings.ALL_IP_MAPPINGS;
                }
            smmApi.logoutFromDomain(subscriberName, mappings, type, domain);
            return true;
        }
        catch (WrapperException e){
            // The wrapper is unwrapped so that the log shows the root cause.
            Throwable root = Exceptions.getRoot(e);
            log.exception(CLASS_NAME, root);
            return false;
        }
        catch (RuntimeException e)
        {
            log.exception (CLASS_NAME, e);
            return false;
        }
        catch (SubscriberIllegalName e)
        {
            UserLog.error("RADIUS", UserLogMessages.get("RadiusListener.failedLogout",
                                    new String[] {subscriberName, e.getMessage()}));
            log.exception(CLASS_NAME, e);
            return false;
        }
        catch (Exception e){
            log.exception (CLASS_NAME, e);
            return false;
        }
    }//logout//


    /**
     * Logs out given subscriberIp:vpn mappings in specified domain, one ip at a time.
     * The vpn is optional.
     *
     * @param ips the ips of the user to logout.
     * @param vpn the vpn of the the user to logout. Optional.
     * @param domain the domain the ip should logout from.
     * @return status true if logged out else false
     */
    public boolean logout(IpRange[] ips, String vpn, String domain)
    {
        log.trace(0,CLASS_NAME, "logout " + (ips != null && ips.length > 0 ? ips[0].toString() : "N/A")+ " from " + domain );
        String mapping = null;
        short type = SubscriberMappings.IP_MAPPING;

        // ips must not be null, because the loop bound is read outside the try. An empty array
        // returns true without any call. The first failure stops the loop, and IPs already logged
        // out stay logged out.
        for (int i = 0; i < ips.length; i++) {
           try
           {
                if (vpn == null)
                {
                    mapping = ips[i].toString();
                    type = SubscriberMappings.IP_MAPPING;
                }
                else
                {
                    // The mapping format is "ip@vpn". The type is 0 with or without a VPN.
                    mapping = ips[i].toString() + '@' + vpn;
                    type = SubscriberMappings.IP_MAPPING;
                }
                smmApi.logoutByMapping(mapping, type, domain);
           }
           catch (WrapperException e){
                Throwable root = Exceptions.getRoot(e);
                log.exception(CLASS_NAME, root);
                return false;
           }
           catch (RuntimeException e)
           {
               log.exception (CLASS_NAME, e);
                return false;
           }
           catch (Exception e){
               log.exception (CLASS_NAME, e);
                return false;
           }
        } // for
        return true;
    }//logout//


    /**
     * Removes the subscriber through the subscriber manager.
     * A subscriber that does not exist counts as removed.
     *
     * @param subscriberName the subscriber to remove.
     * @return status true if removed else false
     */
    public boolean remove(String subscriberName)
    {
        log.trace(0,CLASS_NAME, "remove " + subscriberName);
        try {
           smmApi.removeSubscriber(subscriberName);
           return true;
        }
        catch (WrapperException e){
            Throwable root = Exceptions.getRoot(e);
            log.exception(CLASS_NAME, root);
            return false;
        }
        catch(SubscriberDoesNotExistException e){
            UserLog.error("RADIUS", UserLogMessages.get("RadiusListener.failedLogout",
                                    new String[] {subscriberName, e.getMessage()}));
            log.exception(CLASS_NAME, e);
            return true;
        }
        catch (Exception e){
           log.exception (CLASS_NAME, e);
           return false;
        }
    }//remove//


    /**
     * used to login, instantiate and create a
     * sessionObject to be used for later calls.
     *
     * @param hostName additional host to be used to create unique session object to login.
     * @param userName not used.
     * @param password not used.
     * @return status true if logged in else false
     */
    public boolean login(String hostName, String userName, String password){

        // Any previous session is closed first, so a failed login leaves no connection.
        if ( so != null )
            logout();

        // Login
         try
         {
            // userName and password are ignored. The session is opened as "Radius-Listener" on
            // hostName.
            so = LoginApiFactory.createLoginApi().loginRpc("Radius-Listener", hostName);
            smmApi = SubscriberManagerApiFactory.createSubscriberManagerApi(so);

         }
         catch(Exception e)
         {
                 log.exception(CLASS_NAME, e);
                 logout();
                 return false;
         }
         return true;
   }//login//


       /**
 * closes this login object, release all the connections and resources that were occupied.
 *
 * @return true(e.g. there is no need to ever fail to logout...)
 */
    public boolean logout(){

        // A ProxyHandler that is not a SessionObject is dropped without being logged out. This
        // method always returns true.
        if( so instanceof SessionObject ) ((SessionObject)so).logout();
        so = null;
        smmApi = null;
        return true;
    }//logout//

    public void setConnectionObject(ProxyHandler ph)
    {
        // The old session is closed first. If creating the API fails, the new handler is kept, the
        // error is only logged, and smmApi may stay null.
        if ( so != null )
            logout();

        so = ph;

        try
        {
            smmApi = SubscriberManagerApiFactory.createSubscriberManagerApi(so);
        }
        catch(Exception e)
        {
                log.exception(CLASS_NAME, e);
        }
   }//setConnectionObject//


    public void setLog(ProxyLog _log)
    {
       log = _log;
    }

}//class LoginApi_1_3//
