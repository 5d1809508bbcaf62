/*
 * Declares the options and the seven sub-commands of p3radius. show, stats and reset-stats need
 * the server and take only the common options. regexp, reduce, match and manip run locally
 * (needsServer false) and test regular expressions or a manipulation section of a configuration
 * file.
 */
package com.lorsaza.management.clu.cmdl.p3radius;

import com.lorsaza.management.clu.args.CommandLineParser;
import com.lorsaza.management.clu.args.FieldValueOption;
import com.lorsaza.management.clu.args.Option;
import com.lorsaza.management.clu.args.SubCommand;

import java.io.File;

/** The arguments of p3radius. */
public class P3RadiusParser extends CommandLineParser
{
	/**
	 * This is a FieldValueOption, so its value arrives as a FieldNameValue rather than text:
	 * "a=1,b=2" gives names a and b with values 1 and 2.
	 */
	public static final Option OPTION_FIELDS = new FieldValueOption('f', "fields", "NAME=VALUE,...",
		"RADIUS fields and their values for the manipulation test (value none: the field is absent)");
	public static final Option OPTION_REG_EXP = new Option('e', "regexp", "PATTERN", String.class, "regular expression");
	public static final Option OPTION_SECTION = new Option('s', "section", "SECTION", String.class,
		"section of the configuration file that holds the manipulation");
	public static final Option OPTION_INPUT = new Option('i', "input", "TEXT", String.class, "text the rule is tested on");
	/**
	 * The short name is -c because -f already belongs to --fields in this program.
	 */
	public static final Option OPTION_SOURCE_FILE = new Option('c', "config", "FILE", File.class,
		"configuration file that holds the section");
	/**
	 * A flag (no value name), so giving it stores Boolean.TRUE; it is optional for reduce, match
	 * and manip.
	 */
	public static final Option OPTION_PERFORMANCE = new Option('t', "time", "also time the test (average of many runs)");
	public static final Option OPTION_ENGINE = new Option('g', "engine", "ENGINE", String.class,
		"regular expression engine: jdk (default) or gnu");

	/**
	 * A shared empty array for sub-commands that take nothing beyond the common options.
	 */
	private static final Option[] NONE = {};

	public P3RadiusParser()
	{
		// The order here is the order of the help text. manip needs all of -f, -s and -c; a
		// missing one fails parse with its synopsis, for example "manip needs --section (-s
		// SECTION)".
		super("p3radius", "Shows the RADIUS Listener of the management server and tests its regular expressions.", new SubCommand[] {
			new SubCommand("show", P3RadiusOperation.OPERATION_SHOW, true, "show the configuration", NONE, NONE),
			new SubCommand("stats", P3RadiusOperation.OPERATION_SHOW_STAT, true, "show the statistics", NONE, NONE),
			new SubCommand("reset-stats", P3RadiusOperation.OPERATION_RESET_STATS, true, "reset the statistics", NONE, NONE),
			new SubCommand("regexp", P3RadiusOperation.OPERATION_REG_EXP, false, "test that a pattern is valid",
				new Option[] {OPTION_REG_EXP}, new Option[] {OPTION_ENGINE}),
			new SubCommand("reduce", P3RadiusOperation.OPERATION_REDUCTION, false,
				"reduce the input to what the pattern's groups capture (its first match)",
				new Option[] {OPTION_REG_EXP, OPTION_INPUT}, new Option[] {OPTION_PERFORMANCE, OPTION_ENGINE}),
			new SubCommand("match", P3RadiusOperation.OPERATION_MATCHING, false, "test that the pattern matches the whole input",
				new Option[] {OPTION_REG_EXP, OPTION_INPUT}, new Option[] {OPTION_PERFORMANCE, OPTION_ENGINE}),
			new SubCommand("manip", P3RadiusOperation.OPERATION_MANIPULATION, false,
				"compute the value a configuration section makes of the given fields",
				new Option[] {OPTION_FIELDS, OPTION_SECTION, OPTION_SOURCE_FILE}, new Option[] {OPTION_PERFORMANCE, OPTION_ENGINE})});
	}
}
