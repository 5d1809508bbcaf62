/*
 * Pins the two accounting scopes to their names and usage-counter capacities: Global allows 256
 * counters and Subscriber 64, and the two constants are distinct.
 */
package com.lorsaza.apps.engage.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class AccountingScopeTest {

	@Test
	public void twoScopesWithTheirCounterCapacity() {
		assertEquals("Global", AccountingScope.GLOBAL.toString());
		assertEquals(256, AccountingScope.GLOBAL.getMaxUsageCounters());
		assertEquals("Subscriber", AccountingScope.SUBSCRIBER.getName());
		assertEquals(64, AccountingScope.SUBSCRIBER.getMaxUsageCounters());
		assertNotEquals(AccountingScope.GLOBAL, AccountingScope.SUBSCRIBER);
	}
}
