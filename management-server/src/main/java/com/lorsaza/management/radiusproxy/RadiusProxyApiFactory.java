/*
 * Wraps a client session in a RadiusProxyApi whose calls read attributes of, or invoke an
 * operation on, the MBean named RADIUS_LISTENER through that session. JMX failures from the
 * attribute reads and from the reset become unchecked IllegalStateExceptions carrying the root
 * cause's message, while getFormattedInfo lets its checked exception through.
 */
package com.lorsaza.management.radiusproxy;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.common.MBeanNames;
import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.functionality.Arguments;

import javax.management.JMException;

/** Creates the RadiusProxyApi of the server a session is open to (the MBean RadiusProxyMBean). */
public class RadiusProxyApiFactory
{
	public static RadiusProxyApi createRadiusProxyApi(final SessionObject session)
	{
		return new RadiusProxyApi()
		{
			public Object[] getFormattedInfo() throws Exception
			{
				return (Object[]) session.getAttribute(MBeanNames.RADIUS_LISTENER, "formattedInfo");
			}

			public boolean isRunning()
			{
				return ((Boolean) get("isRunning")).booleanValue();
			}

			public Arguments getStatistics()
			{
				return (Arguments) get("statistics");
			}

			public void resetStatistics()
			{
				try
				{
					session.invoke(MBeanNames.RADIUS_LISTENER, "resetStatistics", new Object[0], new String[0]);
				}
				catch (JMException e)
				{
					throw new IllegalStateException(Exceptions.getRootMessage(e), e);
				}
			}

			// Shared by isRunning and getStatistics; the cast at each caller expects the MBean to
			// return a Boolean and an Arguments for these names.
			private Object get(String attribute)
			{
				try
				{
					return session.getAttribute(MBeanNames.RADIUS_LISTENER, attribute);
				}
				catch (JMException e)
				{
					throw new IllegalStateException(Exceptions.getRootMessage(e), e);
				}
			}
		};
	}
}
