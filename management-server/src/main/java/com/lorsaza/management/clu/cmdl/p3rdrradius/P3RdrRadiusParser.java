/*
 * Declares the four sub-commands of p3rdrradius; each one needs the server and takes only the
 * common verbose, port and help options.
 */
package com.lorsaza.management.clu.cmdl.p3rdrradius;

import com.lorsaza.management.clu.args.CommandLineParser;
import com.lorsaza.management.clu.args.Option;
import com.lorsaza.management.clu.args.SubCommand;

/** The arguments of p3rdrradius. */
public class P3RdrRadiusParser extends CommandLineParser
{
	private static final Option[] NONE = {};

	public P3RdrRadiusParser()
	{
		// No sub-command has options of its own, so any option outside the common three fails
		// parse as unknown.
		super("p3rdrradius", "Shows and resets the SCE-Sniffer RADIUS LEG of the management server.", new SubCommand[] {
			new SubCommand("show", P3RdrRadiusOperation.OPERATION_SHOW, true, "show the configuration", NONE, NONE),
			new SubCommand("stats", P3RdrRadiusOperation.OPERATION_SHOW_STAT, true, "show the statistics counters", NONE, NONE),
			new SubCommand("version", P3RdrRadiusOperation.OPERATION_SHOW_VERSION, true, "show the version", NONE, NONE),
			new SubCommand("reset-stats", P3RdrRadiusOperation.OPERATION_RESET_STAT, true, "reset the statistics counters", NONE, NONE)});
	}
}
