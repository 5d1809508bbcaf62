package com.lorsaza.management.api;

import com.lorsaza.management.common.WrapperException;

/** The subscriber domains of the server, as a client sees them. */
public interface DomainManagementApi
{
	String[] getDomainNames() throws WrapperException;
}
