/*
 * Implements the JMX dynamic MBean contract through reflection, so a subclass supplies a name, a
 * description and its public methods. getMBeanInfo builds the description once from
 * mBeanAttributes and lists no operations. invoke finds a public method by its name and the exact
 * class names of its parameters. Attributes are read-only and are answered one by one by
 * getAttribute. The registration callbacks hold the MBeanServer reference from preRegister until
 * postDeregister.
 */
package com.lorsaza.management.framework.jdmk;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.MBeanInfo;
import javax.management.MBeanRegistration;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.ReflectionException;

import org.apache.log4j.Logger;

/**
 * Base of the agent's dynamic MBeans. A subclass lists its read-only attributes in
 * mBeanAttributes (in buildDynamicMBeanInfo) and answers them in getAttribute; an operation is any
 * public method of the subclass, invoked by name and parameter class names. The agent calls
 * startMBean once the configuration is applied and stopMBean when it shuts down.
 */
public abstract class ExtendedMBean implements DynamicMBean, MBeanRegistration
{
	public ExtendedMBean()
	{
	}

	protected abstract String getMBeanName();

	protected abstract String getMBeanDescription();

	/** The server this MBean is registered in, null before registration. */
	public MBeanServer getMBeanServer()
	{
		return mBeanServer;
	}

	public void startMBean()
	{
		logcat.debug("started " + getMBeanName());
	}

	public void stopMBean()
	{
		logcat.debug("stopped " + getMBeanName());
	}

	protected void buildDynamicMBeanInfo()
	{
		mBeanInfo = new MBeanInfo(getClass().getName(), getMBeanDescription(), mBeanAttributes,
			null, null, null);
	}

	/**
	 * The info is built on the first call and cached, so mBeanAttributes must be filled before
	 * then; later changes show only after buildDynamicMBeanInfo runs again.
	 */
	public MBeanInfo getMBeanInfo()
	{
		if (mBeanInfo == null)
			buildDynamicMBeanInfo();
		return mBeanInfo;
	}

	public Object getAttribute(String attribute)
		throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		throw new AttributeNotFoundException(getMBeanName() + " has no attribute " + attribute);
	}

	/**
	 * An attribute whose getAttribute throws is logged and left out. Asking for A and B when B is
	 * unknown returns a list holding only A.
	 */
	public AttributeList getAttributes(String[] attributes)
	{
		AttributeList list = new AttributeList();
		for (int i = 0; i < attributes.length; i++)
		{
			try
			{
				list.add(new Attribute(attributes[i], getAttribute(attributes[i])));
			}
			catch (Exception e)
			{
				logcat.debug("getAttributes: " + attributes[i], e);
			}
		}
		return list;
	}

	public void setAttribute(Attribute attribute) throws AttributeNotFoundException
	{
		throw new AttributeNotFoundException(getMBeanName() + ": attribute " + attribute.getName() + " is read-only");
	}

	/**
	 * No attribute can be set, so the returned list of attributes that were set is always empty.
	 */
	public AttributeList setAttributes(AttributeList attributes)
	{
		return new AttributeList();
	}

	public Object invoke(String actionName, Object[] params, String[] signature)
		throws MBeanException, ReflectionException
	{
		if (params == null)
			params = new Object[0];
		if (signature == null)
			signature = new String[0];
		// getMethods returns every public method, inherited ones included, so a client can also
		// invoke, for example, startMBean or toString with an empty signature.
		Method[] methods = getClass().getMethods();
		for (int i = 0; i < methods.length; i++)
		{
			if (methods[i].getName().equals(actionName) && matches(methods[i].getParameterTypes(), signature))
			{
				try
				{
					return methods[i].invoke(this, params);
				}
				catch (InvocationTargetException e)
				{
					Throwable t = e.getTargetException();
					// An exception thrown by the method comes back wrapped in an MBeanException.
					// An Error is first wrapped in a new Exception, because MBeanException carries
					// only Exceptions.
					throw new MBeanException(t instanceof Exception ? (Exception) t : new Exception(t), t.toString());
				}
				catch (Exception e)
				{
					// Any other failure, such as params that do not fit the parameter types,
					// becomes a ReflectionException.
					throw new ReflectionException(e, actionName);
				}
			}
		}
		throw new ReflectionException(new NoSuchMethodException(actionName), getMBeanName() + " has no operation " + actionName);
	}

	private static boolean matches(Class[] types, String[] signature)
	{
		// Each signature entry must equal Class.getName of its parameter type: "int" for a
		// primitive and "[Ljava.lang.String;" for String[]. StatisticsMBean.getCounters therefore
		// needs the signature {"[Ljava.lang.String;"}.
		if (types.length != signature.length)
			return false;
		for (int i = 0; i < types.length; i++)
			if (!types[i].getName().equals(signature[i]))
				return false;
		return true;
	}

	/**
	 * The name is returned unchanged, so the MBean is registered under the name the caller gave.
	 */
	public ObjectName preRegister(MBeanServer server, ObjectName name)
	{
		mBeanServer = server;
		return name;
	}

	public void postRegister(Boolean registrationDone)
	{
	}

	public void preDeregister()
	{
	}

	public void postDeregister()
	{
		mBeanServer = null;
	}

	/** The attributes of this MBean, set by buildDynamicMBeanInfo. */
	protected MBeanAttributeInfo[] mBeanAttributes = new MBeanAttributeInfo[0];

	private MBeanInfo mBeanInfo = null;

	private MBeanServer mBeanServer = null;

	private static Logger logcat = Logger.getLogger(ExtendedMBean.class);
}
