package com.lorsaza.management.clu.args;

/** A sub-command of a program (its first word): the operation it runs and the options it takes. */
public class SubCommand
{
	/**
	 * @param needsServer false for an operation that runs locally (no session is opened)
	 * @param required options that must be given
	 * @param optional options that may be given
	 */
	public SubCommand(String name, int operationType, boolean needsServer, String description,
		Option[] required, Option[] optional)
	{
		this.name = name;
		this.operationType = operationType;
		this.needsServer = needsServer;
		this.description = description;
		this.required = required;
		this.optional = optional;
	}

	public String getName()
	{
		return name;
	}

	public int getOperationType()
	{
		return operationType;
	}

	public boolean needsServer()
	{
		return needsServer;
	}

	public String getDescription()
	{
		return description;
	}

	public Option[] getRequired()
	{
		return required;
	}

	public Option[] getOptional()
	{
		return optional;
	}

	private final String name;
	private final int operationType;
	private final boolean needsServer;
	private final String description;
	private final Option[] required;
	private final Option[] optional;
}
