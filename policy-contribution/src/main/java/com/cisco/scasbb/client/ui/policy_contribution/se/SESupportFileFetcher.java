/*
 * Fetches a tech-support information file from an SCE over a management RPC session, reporting
 * each step to an optional progress monitor and to the console. Callers call init to open and
 * authenticate the session, then run with a target file name, then cleanup to log out; run relies
 * on the session that init sets. Neither init nor run throws: both return false and leave a
 * message that getErrorMessage returns.
 */
package com.cisco.scasbb.client.ui.policy_contribution.se;

import com.cisco.scasbb.client.ui.console.ConsolePlugin;
import com.cisco.scasbb.client.ui.netnav.site_xml.Device;
import com.cisco.scasbb.client.ui.policy_contribution.utilities.ActionUtilities;
import com.lorsaza.management.api.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcErrorException;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ReflectionException;

import org.apache.log4j.Category;
import org.eclipse.core.runtime.IProgressMonitor;

public class SESupportFileFetcher {
	
	private static Category logcat = Category.getInstance(SESupportFileFetcher.class);
	
	String host;
	SessionObject session;
	String taskName;
	Device device = null ;
	String username;
	String password;
	
	protected String errorMessage = null;
	
	/**
	 * May be null, in which case progress goes only to the console.
	 */
	IProgressMonitor monitor = null;
	
	public SESupportFileFetcher(String taskName, IProgressMonitor monitor, String ip, Device device, String username, String password) {
		super();
		
		this.host = ip;
		// Stays null until init gets a session, so cleanup skips logout if init failed first.
		this.session = null;
		this.monitor = monitor;
		this.taskName = taskName;
		this.device = device ;
		this.username = username ;
		this.password = password ;
	}

	private String getName(){
		return taskName;
	}
	
	public boolean init() {
		updateMonitor("Connecting to SCE", 1);
		try {
			session = ActionUtilities.getSessionObject("extract-log",this.host, this.username, this.password);
			updateMonitor("Validating password...", 1);
			// The session is assumed to be the RPC implementation; if it is not yet authenticated,
			// the admin password is checked on the device, and any failure falls into the catch
			// below.
			if (!((RpcSessionObjectImpl) session).isAuthenticated()) {
				ActionUtilities.validateAdminPasswordInSe(device,host, password);
			}
			updateMonitor("Password is valid", 1);
			logcat.info("Setting RPC timeout to be 3600000");
			((RpcSessionObjectImpl) session).setOperationTimeout(3600000);
			return true;
		} catch (Exception e) {
			logcat.error("Failed to connect to SCE", e);
			this.errorMessage = "Failed to connect to SCE" + " - "+ e.getMessage();
			return false;
		}
	}
	
	public void cleanup() {
		updateMonitor("Disconnecting from SCE", 1);
		if (this.session != null) {
			session.logout();
		}
	}
	
	protected void updateMonitor(String msg, int steps){
		if(monitor != null){
			monitor.subTask(msg);
			monitor.worked(steps);
		}
		// The console line is always written, prefixed with the task name, even when there is no
		// monitor.
		ConsolePlugin.getDefault().writeInfoMessageToConsole(getName()+": "+msg);
	}
	
	public boolean run(String filename) {
		updateMonitor("Extracting tech support info file", 1);
		try {
			// Note the argument order: full comes before zipped; both are true here.
			buildInformationFileAbsolute(this.session, filename, true, true);
		} catch (WrapperException e) {
			logcat.error(e, e);
			this.errorMessage = e.getMessage();
			// Each later step overwrites the message: first the wrapper's text, then the root
			// cause's text, then, for an RPC error with at least two additional-data items, the
			// second item.
			Throwable root = Exceptions.getRoot(e);
			if(root != null){
				this.errorMessage = root.getMessage();
				logcat.error(root, root);
				if(root instanceof RpcErrorException){
					RpcErrorException rpcError = (RpcErrorException)root;
					if(rpcError.getAdditionalData()!=null
							&& rpcError.getAdditionalData().length > 1){
						this.errorMessage = rpcError.getAdditionalData()[1].toString();
						
					}
				}
			}
			
			
			return false;
		}
		// With init's three steps and cleanup's one, a full successful fetch reports eight units
		// of work.
		updateMonitor("Done extracting tech support info file", 3);
		return true;
	}
	
	public String getErrorMessage() {
		return this.errorMessage;
	}
	/**
	 * Build support file on SE.
	 * 
	 * @param fileName
	 *            Name of the file to be built
	 * @param zipped
	 *            Indicates if the file to be received is zipped
	 * @param full
	 *            Indicates if the full info file is to be received
	 * @throws WrapperException
	 *             If build failed.
	 */
	public void buildInformationFileAbsolute(SessionObject se,
			String fileName, boolean full, boolean zipped)
			throws WrapperException {
		final String BUILD_INFO_FILE_ABSOLUTE = "buildInformationFileAbsolute";

		logcat.info("User name retrived for the host "+this.host+" is "+this.username);
		// Entries match the types array by index; the primitive boolean type names select the
		// operation signature with boolean parameters.
		Object[] params = { fileName, new Boolean(full), new Boolean(zipped),this.username};
		String[] types = { String.class.getName(), boolean.class.getName(),
				boolean.class.getName(), String.class.getName()};

		// Invoke the operation on the Agent Delegate
		try {
			Object result = this.session.invoke(MBeanNames.AGENT_DELEGATE,
					BUILD_INFO_FILE_ABSOLUTE, params, types);
			logcat.info("result=" + result);
		} catch (InstanceNotFoundException e) {
			// The four checked exceptions are each wrapped, so callers handle a single type.
			throw new WrapperException(e);
		} catch (MBeanException e) {
			throw new WrapperException(e);
		} catch (ReflectionException e) {
			throw new WrapperException(e);
		} catch (ConnectionDownException e) {
			throw new WrapperException(e);
		} 
	}
}
