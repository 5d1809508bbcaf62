package com.lorsaza.management.smm;

import com.lorsaza.management.common.WrapperException;

/** The subscriber manager's maintenance calls, as a client sees them. */
public interface SmmTechnicianApi
{
	/** Removes all subscribers of the domain. */
	void clearDomain(String domain) throws WrapperException;
}
