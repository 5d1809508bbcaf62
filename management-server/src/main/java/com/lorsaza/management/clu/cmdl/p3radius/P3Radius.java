/*
 * Entry point of p3radius: it hands its parser, the arguments and a factory of operations to the
 * shared command runner, and main passes the returned exit code to System.exit.
 */
package com.lorsaza.management.clu.cmdl.p3radius;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.util.CommandRunner;

import java.io.PrintStream;

/** The program p3radius: <pre>p3radius show|stats|reset-stats|regexp|reduce|match|manip [options]</pre> */
public class P3Radius
{
	public static void main(String[] args)
	{
		System.exit(run(args, System.out, System.err));
	}

	/** Runs the program; returns its exit code. */
	public static int run(String[] args, PrintStream out, PrintStream err)
	{
		final P3RadiusParser parser = new P3RadiusParser();
		return CommandRunner.run(parser, args, new CommandRunner.OperationFactory()
		{
			public Operation create(int operationType)
			{
				// The operation receives the same parser instance, so it can read the option
				// values that parse stored.
				return new P3RadiusOperation(operationType, parser);
			}
		}, out, err);
	}
}
