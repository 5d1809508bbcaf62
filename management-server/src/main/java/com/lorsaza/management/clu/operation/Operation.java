package com.lorsaza.management.clu.operation;

import com.lorsaza.management.framework.client.SessionObject;
import com.lorsaza.management.framework.rpc.RpcSessionObjectImpl;

import java.io.PrintStream;

/**
 * One run of a command-line program against the management server. run sets the result:
 * 3000 for success, 3001 (with a message) for a failure. An exception thrown by run is given to the
 * operation's exception handler, which reports it as 3001. Output goes to the operation's stream.
 */
public abstract class Operation
{
	public static final int SUCCESS = 3000;
	public static final int FAILURE = 3001;

	/** Texts of the operations' messages, by key. */
	protected static final OperationMessages msgFormat = new OperationMessages();

	protected Operation(OperationExceptionHandler exceptionHandler)
	{
		this.exceptionHandler = exceptionHandler;
		exceptionHandler.setOperation(this);
	}

	public abstract void run(SessionObject session) throws Exception;

	public OperationExceptionHandler getExceptionHandler()
	{
		return exceptionHandler;
	}

	public void setResult(int result)
	{
		setResult(result, null);
	}

	public void setResult(int result, String message)
	{
		this.result = result;
		this.resultMessage = message;
	}

	/** The result set by run, -1 when none was set. */
	public int getResult()
	{
		return result;
	}

	public String getResultMessage()
	{
		return resultMessage;
	}

	public void setOutput(PrintStream out)
	{
		this.out = out;
	}

	public void print(String text)
	{
		out.print(text);
		lineOpen = !text.endsWith("\n");
		out.flush();
	}

	public void println(String text)
	{
		out.println(text);
		lineOpen = false;
	}

	/** Prints text as a line of its own, ending the line printed so far if it is open. */
	public void printInNewLine(String text)
	{
		endLine();
		println(text);
	}

	/** Ends the line printed so far if it is open. */
	public void endLine()
	{
		if (lineOpen)
			println("");
	}

	/**
	 * Sets how long the session waits for the answer of each call (for long server operations).
	 * Sessions that are not RpcSessionObjectImpl keep their own timeout.
	 */
	public void setOperationTimeout(long timeoutMs, boolean verbose, SessionObject session)
	{
		if (session instanceof RpcSessionObjectImpl)
		{
			((RpcSessionObjectImpl) session).setOperationTimeout(timeoutMs);
			if (verbose)
				printInNewLine("(operation timeout " + (timeoutMs / 1000) + " s) ");
		}
	}

	private final OperationExceptionHandler exceptionHandler;
	private int result = -1;
	private String resultMessage = null;
	private PrintStream out = System.out;
	private boolean lineOpen = false;
}
