package com.lorsaza.management.umserver.networkmodel;

/** The subscriber domains of the network model's devices. */
public class DomainManagerMBean
{
	/** The domain the device is in, null for an unknown device. */
	public String getDomainContainsSce(String sceName)
	{
		return sceName == null ? null : (String) NetworkModelMBean.getElementDomains().get(sceName);
	}
}
