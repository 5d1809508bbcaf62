package com.lorsaza.management.clu.util;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.framework.client.ConnectionDownException;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/** Opens sessions to a management server. */
public class ConnectUtils
{
	/**
	 * Opens a session to the JMX connector of the management server at hostAddress:port
	 * (service:jmx:rmi:///jndi/rmi://host:port/jmxrmi).
	 * @return an RpcSessionObjectImpl
	 * @exception ConnectionDownException the server cannot be reached
	 */
	public static SessionObject connectRPCSecure(String hostAddress, int port, boolean verbose)
	{
		String host = hostAddress.indexOf(':') >= 0 ? "[" + hostAddress + "]" : hostAddress;
		if (verbose)
			System.out.print("Connecting to " + host + ":" + port + " ... ");
		try
		{
			JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi");
			JMXConnector connector = JMXConnectorFactory.connect(url);
			SessionObject session = new RpcSessionObjectImpl(connector);
			if (verbose)
				System.out.println("done");
			return session;
		}
		catch (Exception e)
		{
			if (verbose)
				System.out.println("failed");
			throw new ConnectionDownException("cannot connect to the management server at " + host + ":" + port + ": "
				+ Exceptions.getRoot(e).getMessage(), e);
		}
	}
}
