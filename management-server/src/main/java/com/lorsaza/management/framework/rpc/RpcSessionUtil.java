package com.lorsaza.management.framework.rpc;

import com.lorsaza.management.api.common.BaseApi;

import javax.management.ObjectName;

/** Calls that pass credentials to an MBean of the server. */
public class RpcSessionUtil
{
	/**
	 * Invokes operation(user, password, authLevel) on the MBean named mBeanName through the session
	 * (the server's JMX connector; null user and password reset them).
	 * @return the operation's result
	 */
	public static Object secureUsernamePasswordOperation(String user, String password, long authLevel,
		String mBeanName, String operation, RpcSessionObjectImpl session) throws Exception
	{
		return session.invoke(new ObjectName(mBeanName), operation, new Object[] {user, password, Long.valueOf(authLevel)},
			new String[] {BaseApi.STRING_CLASS_NAME, BaseApi.STRING_CLASS_NAME, "long"});
	}
}
