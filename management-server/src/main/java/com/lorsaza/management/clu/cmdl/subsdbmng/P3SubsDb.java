package com.lorsaza.management.clu.cmdl.subsdbmng;

import com.lorsaza.management.clu.operation.Operation;
import com.lorsaza.management.clu.util.CommandRunner;

import java.io.PrintStream;

/**
 * The program p3subsdb: <pre>p3subsdb clear-all|clear-domain -d D|size [-d D]|show-all [-x PREFIX]|show-domain -d D|
 * import -f FILE|export -o FILE [-d D] [-x PREFIX] [-y]|clear-states|remove -f FILE|remove-tunable -p NAME|
 * remove-all-ip [-v] [-P port]</pre>
 */
public class P3SubsDb
{
	public static void main(String[] args)
	{
		System.exit(run(args, System.out, System.err));
	}

	/** Runs the program; returns its exit code. */
	public static int run(String[] args, PrintStream out, PrintStream err)
	{
		final SubsDbMngParser parser = new SubsDbMngParser();
		return CommandRunner.run(parser, args, new CommandRunner.OperationFactory()
		{
			public Operation create(int operationType)
			{
				return new SubsDbMngOperation(operationType, parser);
			}
		}, out, err);
	}
}
