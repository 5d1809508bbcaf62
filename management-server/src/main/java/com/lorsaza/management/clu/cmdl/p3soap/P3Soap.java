package com.lorsaza.management.clu.cmdl.p3soap;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.util.CommandRunner;

import java.io.PrintStream;

/** The program p3soap: <pre>p3soap show|stats|version|set-user -u NAME -w PASSWORD|reset-user|reset-stats [-r host[:port]] [-v] [-P port]</pre> */
public class P3Soap
{
	public static void main(String[] args)
	{
		System.exit(run(args, System.out, System.err));
	}

	/** Runs the program; returns its exit code. */
	public static int run(String[] args, PrintStream out, PrintStream err)
	{
		final P3SoapParser parser = new P3SoapParser();
		return CommandRunner.run(parser, args, new CommandRunner.OperationFactory()
		{
			public Operation create(int operationType)
			{
				return new P3SoapOperation(operationType, parser);
			}
		}, out, err);
	}
}
