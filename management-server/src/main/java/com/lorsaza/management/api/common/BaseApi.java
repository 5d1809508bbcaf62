package com.lorsaza.management.api.common;

import com.lorsaza.management.common.WrapperException;
import com.lorsaza.management.framework.client.SessionObject;

import javax.management.MBeanException;
import javax.management.ObjectName;

/**
 * Names used in the signatures of MBean operations, and the base of the client APIs, which call an
 * MBean of the server through a session.
 */
public class BaseApi
{
	public static final String STRING_CLASS_NAME = String.class.getName();

	public BaseApi()
	{
		this(null);
	}

	protected BaseApi(SessionObject session)
	{
		this.session = session;
	}

	/**
	 * Invokes the operation of the MBean.
	 * @exception WrapperException carrying the operation's own exception (a WrapperException of the
	 * server is handed on), or the failure of the call
	 */
	protected Object invoke(ObjectName mBean, String operation, Object[] params, String[] signature) throws WrapperException
	{
		try
		{
			return session.invoke(mBean, operation, params, signature);
		}
		catch (MBeanException e)
		{
			throw unwrap(e);
		}
		catch (Exception e)
		{
			throw new WrapperException(e);
		}
	}

	protected Object getAttribute(ObjectName mBean, String attribute) throws WrapperException
	{
		try
		{
			return session.getAttribute(mBean, attribute);
		}
		catch (MBeanException e)
		{
			throw unwrap(e);
		}
		catch (Exception e)
		{
			throw new WrapperException(e);
		}
	}

	private static WrapperException unwrap(MBeanException e)
	{
		Exception target = e.getTargetException();
		if (target instanceof WrapperException)
			return (WrapperException) target;
		return new WrapperException(target != null ? target : e);
	}

	private final SessionObject session;
}
