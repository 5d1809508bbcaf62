// STAND-IN (stubs/smm): the agent's delegate MBean, which tells which entity this agent is
// ("SM": the subscriber manager).
package com.lorsaza.management.smm;

import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import javax.management.AttributeNotFoundException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanException;
import javax.management.ReflectionException;

public class AgentDelegate extends ExtendedMBean
{
	protected String getMBeanName()
	{ return "AgentDelegate"; }
	protected String getMBeanDescription()
	{ return "Agent delegate (stand-in)"; }

	protected void buildDynamicMBeanInfo()
	{
		mBeanAttributes = new MBeanAttributeInfo[] {
			new MBeanAttributeInfo("entityType", "java.lang.String", "entity type of this agent", true, false, false)
		};
		super.buildDynamicMBeanInfo();
	}

	public Object getAttribute(String attributeName)
		throws AttributeNotFoundException, MBeanException, ReflectionException
	{
		if (attributeName.equals("entityType"))
			return "SM";
		return super.getAttribute(attributeName);
	}
}
