package com.lorsaza.management.clu.operation;

import com.lorsaza.management.common.Exceptions;
import com.lorsaza.management.framework.client.ConnectionDownException;

import javax.management.InstanceNotFoundException;

/**
 * Reports an exception thrown by an operation's run as the operation's failure (3001): the prefix
 * the operation set for the step it was in, then the message of the exception's root cause.
 */
public class OperationExceptionHandler
{
	public void setOperation(Operation operation)
	{
		this.operation = operation;
	}

	public void setPrefix(String prefix)
	{
		this.prefix = prefix;
	}

	public void handleException(Exception e)
	{
		Throwable root = Exceptions.getRoot(e);
		String message = root.getMessage() != null ? root.getMessage() : root.getClass().getName();
		if (e instanceof ConnectionDownException)
			message = e.getMessage();
		else if (root instanceof InstanceNotFoundException)
			message = "the server has no " + message;
		operation.setResult(Operation.FAILURE, prefix == null ? message : prefix + " " + message);
	}

	private Operation operation = null;
	private String prefix = null;
}
