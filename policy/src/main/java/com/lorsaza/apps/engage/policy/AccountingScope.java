/*
 * Holds a closed set of two accounting scopes, each a display name with a limit on usage counters
 * (256 for GLOBAL, 64 for SUBSCRIBER); the private constructor stops other instances being made.
 */
package com.lorsaza.apps.engage.policy;

/**
 * This is a closed set.
 */

public class AccountingScope {
	public static final AccountingScope GLOBAL = new AccountingScope("Global", 256);
	public static final AccountingScope SUBSCRIBER = new AccountingScope("Subscriber", 64);

	private String name;
	private int maxUsageCounters;

	private AccountingScope(String name, int maxUsageCounters) {
		this.name = name;
		this.maxUsageCounters = maxUsageCounters;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public boolean equals(Object obj) {
		// Identity equality is enough because only the two constants can exist.
		if (this == obj)
			return true;
		return false;
	}

	public int getMaxUsageCounters() {
		return maxUsageCounters;
	}

	public String getName() {
		return name;
	}
	
	/**
	 * {@inheritDoc}
	 */
	public int hashCode() {
		return getName().hashCode();
	}
	
	/**
	 * {@inheritDoc}
	 */
	public String toString() {
		return getName();
	}
}
