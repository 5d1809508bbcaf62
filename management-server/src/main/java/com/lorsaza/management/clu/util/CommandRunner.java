package com.lorsaza.management.clu.util;

import com.lorsaza.management.clu.args.CommandLineParser;
import com.lorsaza.management.clu.args.SubCommand;
import com.lorsaza.management.clu.cmdl.p3soap.P3SoapOperation;
import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.framework.client.SessionObject;

import java.io.PrintStream;
import java.net.InetAddress;

/**
 * The start of a command-line program: parses the arguments into the program's parser, opens a
 * session to the management server on this machine (unless the sub-command runs locally), runs the
 * operation, prints its output and result, and closes the session.
 */
public class CommandRunner
{
	/** Creates the program's operation for the sub-command's operation type. */
	public interface OperationFactory
	{
		Operation create(int operationType);
	}

	/**
	 * @return the exit code: 0 when the operation's result is 3000, 1 when it failed, 2 for wrong
	 * arguments
	 */
	public static int run(CommandLineParser parser, String[] args, OperationFactory factory, PrintStream out, PrintStream err)
	{
		try
		{
			parser.parse(args);
		}
		catch (IllegalArgumentException e)
		{
			err.println(parser.getCommand() + ": " + e.getMessage());
			err.println("Try '" + parser.getCommand() + " --help'.");
			return 2;
		}
		if (parser.isHelp())
		{
			out.print(parser.getUsage());
			return 0;
		}
		SubCommand subCommand = parser.getSubCommand();
		Integer port = (Integer) parser.getOptionValue(CommandLineParser.OPTION_PORT);
		Operation operation = factory.create(subCommand.getOperationType());
		operation.setOutput(out);
		SessionObject session = null;
		try
		{
			if (subCommand.needsServer())
				// the server's connector port, the one the commands name for the management server
				session = ConnectUtils.connectRPCSecure(InetAddress.getLoopbackAddress().getHostAddress(),
					port != null ? port.intValue() : P3SoapOperation.DEFAULT_ARG_PORT, parser.getVerbose());
			operation.run(session);
		}
		catch (Exception e)
		{
			operation.getExceptionHandler().handleException(e);
		}
		finally
		{
			if (session != null)
				session.logout();
		}
		operation.endLine();
		out.flush();
		if (operation.getResult() == Operation.SUCCESS)
			return 0;
		String message = operation.getResultMessage();
		err.println(parser.getCommand() + ": " + (message != null ? message : "failed (result " + operation.getResult() + ")"));
		return 1;
	}
}
