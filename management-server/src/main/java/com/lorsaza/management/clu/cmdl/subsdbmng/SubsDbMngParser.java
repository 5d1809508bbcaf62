/*
 * Declares p3subsdb's eleven sub-commands, all of which need the server, and the options that
 * select files, domains, name prefixes and tunable properties. Several options are shared. -f is
 * required by both import and remove. -d is required by clear-domain and show-domain but optional
 * for size and export. -x is optional for show-all and export.
 */
package com.lorsaza.management.clu.cmdl.subsdbmng;

import com.lorsaza.management.clu.args.CommandLineParser;
import com.lorsaza.management.clu.args.Option;
import com.lorsaza.management.clu.args.SubCommand;
import com.lorsaza.management.clu.cmdl.p3vpn.VpnsParser;

import java.io.File;

/** The arguments of p3subsdb. */
public class SubsDbMngParser extends CommandLineParser
{
	/**
	 * File.class makes convert wrap the text in a java.io.File without touching the file system,
	 * so parse does not check that the file exists.
	 */
	public static final Option OPTION_SOURCE_FILE = new Option('f', "file", "FILE", File.class,
		"subscriber file on the server's machine: one subscriber a line, name,domain[,ip...]");
	public static final Option OPTION_DEST_FILE = new Option('o', "output", "FILE", File.class,
		"file on the server's machine to export to");
	public static final Option OPTION_DOMAIN = new Option('d', "domain", "DOMAIN", String.class,
		"subscriber domain");
	public static final Option OPTION_PREFIX = new Option('x', "prefix", "PREFIX", String.class,
		"only the subscriber names that start with PREFIX");
	public static final Option OPTION_PROPERTY = new Option('p', "property", "NAME", String.class,
		"tunable property");

	/**
	 * A shared empty array for sub-commands that take nothing beyond the common options.
	 */
	private static final Option[] NONE = {};

	public SubsDbMngParser()
	{
		// export borrows OPTION_DYNAMIC from VpnsParser, so -y appears in this program's help and
		// parse accepts it only with export. Options known to other sub-commands are rejected
		// where they do not apply: "clear-all -d X" fails with "--domain does not apply to
		// clear-all".
		super("p3subsdb", "Shows and changes the subscriber database of the management server.", new SubCommand[] {
			new SubCommand("clear-all", SubsDbMngOperation.OPERATION_CLEAR_ALL, true, "remove all subscribers", NONE, NONE),
			new SubCommand("clear-domain", SubsDbMngOperation.OPERATION_CLEAR_DOMAIN, true, "remove the subscribers of a domain",
				new Option[] {OPTION_DOMAIN}, NONE),
			new SubCommand("size", SubsDbMngOperation.OPERATION_SHOW_SIZE, true,
				"show the number of subscribers (and of those in the domain)", NONE, new Option[] {OPTION_DOMAIN}),
			new SubCommand("show-all", SubsDbMngOperation.OPERATION_SHOW_ALL, true, "list the subscriber names",
				NONE, new Option[] {OPTION_PREFIX}),
			new SubCommand("show-domain", SubsDbMngOperation.OPERATION_SHOW_DOMAIN, true, "list the subscriber names of a domain",
				new Option[] {OPTION_DOMAIN}, NONE),
			new SubCommand("import", SubsDbMngOperation.OPERATION_IMPORT, true,
				"import (add or replace) the subscribers of a file; errors go to import-results.txt beside it",
				new Option[] {OPTION_SOURCE_FILE}, NONE),
			new SubCommand("export", SubsDbMngOperation.OPERATION_EXPORT, true,
				"export subscribers to a file; errors go to export-results.txt beside it",
				new Option[] {OPTION_DEST_FILE}, new Option[] {OPTION_DOMAIN, OPTION_PREFIX, VpnsParser.OPTION_DYNAMIC}),
			new SubCommand("clear-states", SubsDbMngOperation.OPERATION_CLEAR_ALL_STATES, true, "clear the state of all subscribers",
				NONE, NONE),
			new SubCommand("remove", SubsDbMngOperation.OPERATION_REMOVE, true,
				"remove the subscribers of a file; errors go to remove-results.txt beside it", new Option[] {OPTION_SOURCE_FILE}, NONE),
			new SubCommand("remove-tunable", SubsDbMngOperation.OPERATION_REMOVE_TUNABLE, true,
				"remove a tunable property from all subscribers", new Option[] {OPTION_PROPERTY}, NONE),
			new SubCommand("remove-all-ip", SubsDbMngOperation.OPERATION_REMOVE_ALL_IP, true,
				"remove the IP mappings of all subscribers", NONE, NONE)});
	}
}
