package com.lorsaza.apps.engage.policy.adv;

/**
 * An advanced policy option value refused by its {@link AdvancedOptionValidator}.
 */
public class ValidationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ValidationException(String message)
	{
		super(message);
	}
}
