// STAND-IN (stubs/sce): receives the result of an asynchronous device operation (device API library).
package com.lanravo.api.sce;

public interface OperationResultHandler
{
	/**
	 * @param result [0] is null on success, else the OperationException
	 * @param handback the operation's arguments by name
	 */
	void handleOperationResult(Object[] result, OperationArguments handback);
}
