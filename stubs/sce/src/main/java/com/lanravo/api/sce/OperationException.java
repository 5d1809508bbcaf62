// STAND-IN (stubs/sce): a device operation that failed (device API library).
package com.lanravo.api.sce;

public class OperationException extends Exception
{
	public OperationException(String message)
	{
		super(message);
	}
}
