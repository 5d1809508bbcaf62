package com.lorsaza.management.clu.cmdl.p3rdrradius;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.util.CommandRunner;

import java.io.PrintStream;

/** The program p3rdrradius: <pre>p3rdrradius show|stats|version|reset-stats [-v] [-P port]</pre> */
public class P3RdrRadius
{
	public static void main(String[] args)
	{
		System.exit(run(args, System.out, System.err));
	}

	/** Runs the program; returns its exit code. */
	public static int run(String[] args, PrintStream out, PrintStream err)
	{
		final P3RdrRadiusParser parser = new P3RdrRadiusParser();
		return CommandRunner.run(parser, args, new CommandRunner.OperationFactory()
		{
			public Operation create(int operationType)
			{
				return new P3RdrRadiusOperation(operationType, parser);
			}
		}, out, err);
	}
}
