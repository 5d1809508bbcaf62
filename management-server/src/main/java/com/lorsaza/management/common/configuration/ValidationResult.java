package com.lorsaza.management.common.configuration;

import java.util.ArrayList;
import java.util.List;

/** The outcome of validating a configuration: "SUCCESS" or "FAILURE", with the errors found. */
public class ValidationResult
{
	public static final String SUCCESS = "SUCCESS";
	public static final String FAILURE = "FAILURE";

	public void addError(String error)
	{
		errors.add(error);
	}

	public void addErrors(String[] errors)
	{
		for (int i = 0; i < errors.length; i++)
			addError(errors[i]);
	}

	/** A warning does not make the configuration invalid. */
	public void addWarning(String warning)
	{
		warnings.add(warning);
	}

	public List getWarnings()
	{
		return warnings;
	}

	public void setResult(String result)
	{
		this.result = result;
	}

	public String getResult()
	{
		return result;
	}

	public List getErrors()
	{
		return errors;
	}

	private String result = SUCCESS;
	private List errors = new ArrayList();
	private List warnings = new ArrayList();
}
