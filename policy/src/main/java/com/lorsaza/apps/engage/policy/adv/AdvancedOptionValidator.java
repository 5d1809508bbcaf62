package com.lorsaza.apps.engage.policy.adv;

/**
 * Checks the value of an advanced policy option.
 */
public interface AdvancedOptionValidator
{
	/**
	 * @throws ValidationException when the value is not allowed; its message says why.
	 */
	void validate(Object value) throws ValidationException;
}
