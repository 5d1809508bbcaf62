package com.lorsaza.management.framework.client;

import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.ObjectName;
import javax.management.ReflectionException;

/**
 * A management session with the server's MBeans: attributes are read and operations invoked by
 * object name. A lost or unanswered connection is reported as ConnectionDownException.
 */
public interface SessionObject
{
	Object getAttribute(ObjectName name, String attribute)
		throws AttributeNotFoundException, InstanceNotFoundException, MBeanException, ReflectionException;

	AttributeList getAttributes(ObjectName name, String[] attributes)
		throws InstanceNotFoundException, ReflectionException;

	Object invoke(ObjectName name, String operation, Object[] params, String[] signature)
		throws InstanceNotFoundException, MBeanException, ReflectionException;

	/** Ends the session and closes its connection. */
	void logout();
}
