package com.lorsaza.management.smm.ExternalPull;

import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.configuration.CompleteConfiguration;
import com.lorsaza.management.common.configuration.ConfigurationParticipant;
import com.lorsaza.management.common.configuration.ConfigurationUtil;
import com.lorsaza.management.common.configuration.ValidationResult;
import com.lorsaza.management.common.threads.ObjectFIFO;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.HashMap;
import java.util.Iterator;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * This class is derived from ExtendedMBean. 
 * The main purpose of this class is to connect to the SMM MBean, which is an 
 * integral part of the SM system and obtain subscriber login state data.
 * The obtained data is dispatched to any number of clients which have
 * registered themselves through registerExternalPullClient().
 */
public class ExternalPullMBean extends ExtendedMBean implements ConfigurationParticipant,
																ExternalPullApi
{
	/**
	 * Registers with the SMM MBean. 
	 * Attempts to get the entity type (SM or SCE) from the AgentDelegate MBean,
	 * in order to connect to the correct MBean.
	 */
	protected boolean register()
	{
		try
		{
			// A null entityType throws inside the try, so register returns false.
			String entityType = (String) getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE, "entityType");
			// "SM", in any case, selects the SMM MBean. Any other entity type selects the SMM
			// agent MBean.
			ObjectName objectName = entityType.equalsIgnoreCase("SM") ? MBeanNames.SMM : MBeanNames.SMM_AGENT;
			// The SMM side receives the queue that the receive thread drains, plus this MBean as
			// the ExternalPullApi.
			getMBeanServer().invoke(
				objectName,
				"registerExternalPull",
				new Object[] {queue, this},
				new String[] {"com.lorsaza.management.common.threads.ObjectFIFO",
					"com.lorsaza.management.smm.ExternalPull.ExternalPullApi"}
			);
			return true;
		}
		catch (Exception ex)
		{
			logcat.error("Cannot register on SMM MBean", ex);
			// On false, init does not start the receive thread.
			return false;
		}
	}
	protected void unregister()
	{
		try
		{
			String entityType = (String) getMBeanServer().getAttribute(MBeanNames.AGENT_DELEGATE, "entityType");
			ObjectName objectName = entityType.equalsIgnoreCase("SM") ? MBeanNames.SMM : MBeanNames.SMM_AGENT;
			getMBeanServer().invoke(
				objectName,
				"unregisterExternalPull",
				new Object[] {},
				new String[] {}
			);
		}
		catch (Exception ex)
		{
			logcat.error("Cannot unregister from SMM MBean", ex);
		}
	}
	protected void startThread()
	{
		// signalStop is checked once per pass, and each wait lasts at most receiveTimeout. A stop
		// request is therefore noticed within about one timeout.
		receiveThread = new Thread("ExternalPullReceiver")
		{
			public void run()
			{
				while (true)
				{
					try
					{
						if (signalStop)
							break;
						if (queue.waitWhileEmpty(receiveTimeout))
						{
							ExternalOperation operation = (ExternalOperation) queue.remove();
							handleSubscriber(operation);
						}
					}
					catch (InterruptedException e)
					{
						logcat.error("ExternalPull receiver thread was interrupted", e);
						break;
					}
					catch (RuntimeException e)
					{
						// A client that fails on one operation ends only that operation's dispatch.
						logcat.error("Got unexpected exception while dispatching an operation", e);
					}
					catch (Throwable t)
					{
						// Any other throwable (an Error) ends the thread for good. The thread is
						// not restarted until the next init.
						logcat.error("Got unexpected throwable - receiveThread is terminated", t);
						break;
					}
				}
				// mark that the thread is terminated
				isThreadRunning = false ;
			}
		};
		receiveThread.start();
	}

	/** Start the receiving thread */
	protected void init()
	{
		// A new queue is built on every init, so a changed queue_size only takes effect after the
		// MBean is re-initialized.
		queue = new ObjectFIFO(queueSize, false, "ExternalPullQueue") ;
		if (register())
		{
			signalStop = false ;
			startThread () ;
			isThreadRunning = true ;
		}
	}

	protected void deinit()
	{
		// The stop flag is set before unregistering, so the thread exits on its next wake-up.
		signalStop = true;
		unregister();
		try
		{
			if (isThreadRunning)
			{
				// A receive_timeout of 0 makes the thread wait on the queue without limit, and
				// join(0) would wait for it without limit: the thread is woken and the wait bounded.
				if (receiveTimeout == 0)
					receiveThread.interrupt();
				receiveThread.join(receiveTimeout == 0 ? RECEIVE_TIMEOUT_DEFAULT : receiveTimeout);
				if (isThreadRunning)
					logcat.warn("thread is still alive even after stop signal and wait");
			}
		}
		catch (InterruptedException e)
		{
			logcat.warn("thread was interrupted during shutdown", e);
		}
		// The reference is dropped even if the thread is still alive. isReceiveThreadAlive then
		// reports false.
		receiveThread = null;
	}

	/** Overridden for deinit */
	public void stopMBean()
	{
		// Only an initialized MBean has a thread and a registration to tear down.
		if (isInit)
		{
			deinit();
			isInit = false ;
		}
		super.stopMBean();
	}

	public void registerExternalPullClient(String clientName, ExternalPullClient client)
	{
		// The flags accumulate here. They are worked out again from the remaining clients when a
		// client unregisters. Auto-logout is probed by type bits alone, introduced pull by type
		// plus pull-type bits.
		isAutoLogoutEnabled |= client.isOperationSupported(ExternalOperation.TYPE_AUTO_LOGOUT);
		isIntroducedPullEnabled |= client.isOperationSupported(ExternalOperation.TYPE_PULL | ExternalOperation.PULL_TYPE_INTRODUCED);

		// The first client triggers init. isInit becomes true even if registration failed, so no
		// retry happens until every client has unregistered.
		if (!isInit)
		{
			init();
			isInit = true;
		}
		// Registering under an existing name replaces the previous client.
		synchronized (dispatcherClients)
		{
			dispatcherClients.put(clientName, client);
		}
	}
	public void unregisterExternalPullClient(String clientName)
	{
		boolean isLastClient;
		synchronized (dispatcherClients)
		{
			ExternalPullClient removedClient = (ExternalPullClient) dispatcherClients.remove(clientName);
			isLastClient = dispatcherClients.isEmpty();
			isAutoLogoutEnabled = isIntroducedPullEnabled = false;
			for (Object client : dispatcherClients.values())
			{
				isAutoLogoutEnabled |= ((ExternalPullClient) client).isOperationSupported(ExternalOperation.TYPE_AUTO_LOGOUT);
				isIntroducedPullEnabled |= ((ExternalPullClient) client).isOperationSupported(ExternalOperation.TYPE_PULL | ExternalOperation.PULL_TYPE_INTRODUCED);
			}
			// Unknown names are reported only when debug logging is enabled.
			if (logcat.isDebugEnabled ()  &&  removedClient == null)
				logcat.warn("unregisterExternalPullClient - removing non existent client Name: " + clientName);
		}
		// Removing the last client (both feature flags are then false) stops the receiver. This is
		// done outside the client lock, which the receiver takes to dispatch, so that it can end.
		if (isLastClient)
		{
			deinit() ;
			isInit = false ;
		}
	}

	public boolean isAutoLogoutEnabled()
	{
		return isAutoLogoutEnabled;
	}
	public boolean isIntroducedPullEnabled()
	{
		return isIntroducedPullEnabled;
	}

	protected void handleSubscriber(ExternalOperation operation)
	{ 
		// Clients are called in HashMap order while the lock is held. An exception from one client
		// skips the remaining clients.
		synchronized (dispatcherClients)
		{
			Iterator iter = dispatcherClients.values().iterator();
			while(iter.hasNext())
			{
				ExternalPullClient nextClient = (ExternalPullClient) iter.next();
				// Each client decides by the full capabilities word: type, platform and pull type
				// together.
				if (nextClient.isOperationSupported(operation.getCapabilities()))
					nextClient.handleSubscriber(operation);
			}
		}
	}

	/** Validate the configuration */
	public ValidationResult validateConfiguration(CompleteConfiguration configuration, boolean isBoot)
	{
		ValidationResult res = new ValidationResult();

		String queueSizeProperty = configuration.getProperty(EXTERNAL_PULL_SECTION, QUEUE_SIZE_LABEL, null);
		String receiveTimeoutProperty = configuration.getProperty(EXTERNAL_PULL_SECTION, RECEIVE_TIMEOUT_LABEL, null);

		String retMessage  = null;

		// An absent property is not validated. The first invalid property returns at once, so a
		// bad queue size hides a bad timeout.
		if(queueSizeProperty !=null) 
		{
			retMessage = ConfigurationUtil.validateIntegerRange(EXTERNAL_PULL_SECTION, QUEUE_SIZE_LABEL, queueSizeProperty,0, Integer.MAX_VALUE);
			if (!retMessage.equalsIgnoreCase(ConfigurationUtil.SUCCESS))
			{
				res.addError(retMessage);
				res.setResult(ValidationResult.FAILURE);
				return res;
			}
		}

		if(receiveTimeoutProperty !=null)
		{
			retMessage = ConfigurationUtil.validateIntegerRange(EXTERNAL_PULL_SECTION, RECEIVE_TIMEOUT_LABEL, receiveTimeoutProperty,0, Integer.MAX_VALUE);
			if (!retMessage.equalsIgnoreCase(ConfigurationUtil.SUCCESS))
			{
				res.addError(retMessage);
				res.setResult(ValidationResult.FAILURE);
				return res;
			}
		}
		return res;

	}

	/** Change the configuration */
	public void applyConfiguration(CompleteConfiguration cfg, boolean isBoot)
	{
		// Values are only stored here. The queue size is used at the next init, and the timeout on
		// each wait.
		queueSize = cfg.getIntParam(EXTERNAL_PULL_SECTION, QUEUE_SIZE_LABEL, QUEUE_SIZE_DEFAULT);
		receiveTimeout = cfg.getIntParam(EXTERNAL_PULL_SECTION, RECEIVE_TIMEOUT_LABEL, RECEIVE_TIMEOUT_DEFAULT);
	}

	/** Get the configuration */
	public void getConfiguration(CompleteConfiguration configuration)
	{
		logcat.debug("Starting getConfiguration");
		configuration.addSection(EXTERNAL_PULL_SECTION);
		configuration.setProperty(EXTERNAL_PULL_SECTION, QUEUE_SIZE_LABEL, queueSize + "");
		configuration.setProperty(EXTERNAL_PULL_SECTION, RECEIVE_TIMEOUT_LABEL, receiveTimeout + "");
	}
	public void getConfigurationKeys(CompleteConfiguration configuration)
	{
		// Keys are reported together with their current values.
		getConfiguration(configuration);
	}

	protected String getMBeanName()
	{ return MBEAN_NAME; }
	protected String getMBeanDescription()
	{ return MBEAN_DESCRIPTION; }

	protected void buildDynamicMBeanInfo()
	{
		// Attribute names here must match the branches in getAttribute.
		mBeanAttributes = new MBeanAttributeInfo[] {
			new MBeanAttributeInfo("clients",
									"java.lang.String[]",
									"client names",
									true, false, false),
			new MBeanAttributeInfo("queueSize",
									"java.lang.Integer",
									"Size of the queue for receving messages from the SM",
									true, false, false),
			new MBeanAttributeInfo("receiveTimeout",
									"java.lang.Integer", 
									"Timeout while waiting for incoming messages",
									true, false, false),
			new MBeanAttributeInfo("isReceiveThreadAlive",
									"java.lang.Boolean", 
									"Indicates whether receiving thread is alive",
									true, false, false),
			new MBeanAttributeInfo ("isAutoLogoutSupported",
									"java.lang.Boolean", 
									"Indicates whether an auto logout client is registered",
									true, false, false),
			new MBeanAttributeInfo ("isIntroducedPullSupported",
									"java.lang.Boolean", 
									"Indicates whether an introdcued pull client is registered",
									true, false, false)
		};
		super.buildDynamicMBeanInfo();
	}
	public Object getAttribute( String attributeName )
		throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		if (attributeName.equals("clients"))
		{
			synchronized (dispatcherClients)
			{
				String[] clientNames = new String [dispatcherClients.size()];
				return dispatcherClients.keySet().toArray(clientNames);
			}
		}
		else if (attributeName.equals("queueSize"))
		{
			return new Integer (queueSize) ;
		}
		else if (attributeName.equals("receiveTimeout")  )
		{
			return new Integer(receiveTimeout) ;
		}
		else if (attributeName.equals("isReceiveThreadAlive"))
		{
			if (receiveThread == null)
				return Boolean.FALSE ;
			return new Boolean(receiveThread.isAlive()) ;
		}
		else if (attributeName.equals("isAutoLogoutSupported"))
		{
			return new Boolean (isAutoLogoutEnabled);
		}
		else if (attributeName.equals("isIntroducedPullSupported"))
		{
			return new Boolean (isIntroducedPullEnabled);
		}

		return (super.getAttribute (attributeName)) ;
	}

	/** if true, then indicates that the receive thread needs to be stopped */
	private boolean signalStop = false ;

	/** true when thread is running */
	private boolean isThreadRunning = false ;

	/** true when initialized */
	private boolean isInit = false ;

	/** receives data from external source */
	private Thread receiveThread = null;

	/** The queue on which the records (queried data) will be received */
	private ObjectFIFO queue ;

	/** A list of names and clients */
	private HashMap dispatcherClients = new HashMap();

	private boolean isAutoLogoutEnabled = false;
	
	private boolean isIntroducedPullEnabled = false;

	/** MBean name */
	private static final String MBEAN_NAME = "ExternalPull" ;

	/** MBean description */
	private static final String MBEAN_DESCRIPTION = "External Pull MBean Base Class" ;

	/** The configuration section name*/
	private static final String EXTERNAL_PULL_SECTION = "External Pull" ;

	/** Queue size label. The default is 1000. */
	private static final String QUEUE_SIZE_LABEL = "queue_size" ;

	/** Timeout (in ms) while waiting for the data to arrive into the queue. Default is 1000 */
	private static final String RECEIVE_TIMEOUT_LABEL = "receive_timeout" ;

	/** Default queue size */
	private final int QUEUE_SIZE_DEFAULT = 1000 ;

	/** Default timeout (in MS) while waiting for external logintimeout
	 * or logout. Default is one second */
	private final int RECEIVE_TIMEOUT_DEFAULT = 1000 ;

	/** Queue size -- initialized in applyConfiguration */
	private int queueSize = QUEUE_SIZE_DEFAULT ;

	/** Receive timeout -- initialized in applyConfiguration */
	private int receiveTimeout = RECEIVE_TIMEOUT_DEFAULT ;

	private static Logger logcat = Logger.getLogger(ExternalPullMBean.class) ;
}
