/*
 * Turns a program's argument array into one chosen sub-command plus a map from options to
 * converted values, then checks that map against that sub-command's required and optional lists. A
 * subclass supplies the program name, description and sub-command table. getUsage builds the help
 * text from the same table, so help and parsing agree. parse must run before getSubCommand,
 * getVerbose, isHelp or getOptionValue report anything, and each parse clears the previous result.
 */
package com.lorsaza.management.clu.args;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Parses the arguments of a command-line program: one sub-command word and its options, in any
 * order, plus the options every program takes (verbose, port, help).
 */
public abstract class CommandLineParser
{
	public static final Option OPTION_VERBOSE = new Option('v', "verbose", "print each step");
	public static final Option OPTION_PORT = new Option('P', "port", "PORT", Integer.class,
		"port of the management server's JMX connector on this machine (default 14374)");
	public static final Option OPTION_HELP = new Option('h', "help", "print this help");

	/**
	 * These options are valid with every sub-command; parse adds them to each sub-command's
	 * allowed list.
	 */
	private static final Option[] COMMON = {OPTION_VERBOSE, OPTION_PORT, OPTION_HELP};

	protected CommandLineParser(String command, String description, SubCommand[] subCommands)
	{
		this.command = command;
		this.description = description;
		this.subCommands = subCommands;
	}

	public String getCommand()
	{
		return command;
	}

	/**
	 * Reads the arguments.
	 * @exception IllegalArgumentException unknown sub-command or option, a missing value or a
	 * missing required option (the message says which)
	 */
	public void parse(String[] args)
	{
		values.clear();
		subCommand = null;
		// Options are looked up across all sub-commands here. Whether an option fits the chosen
		// sub-command is checked only after the loop, so options may come before the sub-command
		// word.
		Set<Option> known = allOptions();
		for (int i = 0; i < args.length; i++)
		{
			String arg = args[i];
			// A lone "-" is not treated as an option; it falls through and is matched as a
			// sub-command name.
			if (arg.startsWith("-") && arg.length() > 1)
			{
				String inlineValue = null;
				Option option = null;
				if (arg.startsWith("--"))
				{
					String name = arg.substring(2);
					// "--port=14374" gives name "port" and inline value "14374"; a flag written
					// this way is rejected below.
					int eq = name.indexOf('=');
					if (eq >= 0)
					{
						inlineValue = name.substring(eq + 1);
						name = name.substring(0, eq);
					}
					for (Option o : known)
						if (o.getLongName().equals(name))
							option = o;
				}
				else if (arg.length() == 2)
				{
					// Only the two-character form -x is matched. A cluster such as -vh leaves
					// option null and is reported as unknown.
					for (Option o : known)
						if (o.getShortName() == arg.charAt(1))
							option = o;
				}
				if (option == null)
					throw new IllegalArgumentException("unknown option " + arg);
				if (option.isFlag())
				{
					if (inlineValue != null)
						throw new IllegalArgumentException("--" + option.getLongName() + " takes no value");
					values.put(option, Boolean.TRUE);
				}
				else
				{
					if (inlineValue == null)
					{
						if (i + 1 >= args.length)
							throw new IllegalArgumentException(arg + " needs a value");
						// The value is the next argument, taken by advancing i, so "-P 14374" uses
						// two slots. A next argument that starts with "-" is still taken as the
						// value.
						inlineValue = args[++i];
					}
					// convert may throw IllegalArgumentException, for example for a non-number
					// given to an Integer option. A repeated option keeps its last value.
					values.put(option, option.convert(inlineValue));
				}
			}
			else if (subCommand == null)
			{
				for (int j = 0; j < subCommands.length; j++)
					if (subCommands[j].getName().equals(arg))
						subCommand = subCommands[j];
				if (subCommand == null)
					throw new IllegalArgumentException("unknown sub-command " + arg);
			}
			else
				throw new IllegalArgumentException("unexpected argument " + arg);
		}
		// With --help nothing else is checked, so "--help" alone succeeds without a sub-command.
		if (isHelp())
			return;
		if (subCommand == null)
			throw new IllegalArgumentException("no sub-command given");
		List<Option> allowed = new ArrayList<Option>(Arrays.asList(COMMON));
		allowed.addAll(Arrays.asList(subCommand.getRequired()));
		allowed.addAll(Arrays.asList(subCommand.getOptional()));
		// This check waits until the loop ends because the sub-command word may follow its
		// options.
		for (Option o : values.keySet())
			if (!allowed.contains(o))
				throw new IllegalArgumentException("--" + o.getLongName() + " does not apply to " + subCommand.getName());
		for (Option o : subCommand.getRequired())
			if (!values.containsKey(o))
				throw new IllegalArgumentException(subCommand.getName() + " needs --" + o.getLongName()
					+ " (" + o.getSynopsis() + ")");
	}

	/** The sub-command given, null before parse. */
	public SubCommand getSubCommand()
	{
		return subCommand;
	}

	public boolean getVerbose()
	{
		return values.containsKey(OPTION_VERBOSE);
	}

	public boolean isHelp()
	{
		return values.containsKey(OPTION_HELP);
	}

	/** The option's value, null when it was not given. */
	public Object getOptionValue(Option option)
	{
		return values.get(option);
	}

	/** The --help text: the sub-commands with their options, then every option. */
	public String getUsage()
	{
		StringBuilder b = new StringBuilder();
		b.append("usage: ").append(command).append(" <sub-command> [options]\n").append(description).append("\n\nsub-commands:\n");
		for (int i = 0; i < subCommands.length; i++)
		{
			StringBuilder synopsis = new StringBuilder(subCommands[i].getName());
			for (Option o : subCommands[i].getRequired())
				synopsis.append(' ').append(o.getSynopsis());
			for (Option o : subCommands[i].getOptional())
				synopsis.append(" [").append(o.getSynopsis()).append(']');
			b.append("  ").append(synopsis).append("\n      ").append(subCommands[i].getDescription()).append('\n');
		}
		b.append("\noptions:\n");
		for (Option o : allOptions())
		{
			String spelling = o.getSynopsis() + ", --" + o.getLongName();
			// %-28s pads the spelling to 28 columns so the descriptions line up; a longer spelling
			// pushes its description to the right.
			b.append("  ").append(String.format("%-28s", spelling)).append(' ').append(o.getDescription()).append('\n');
		}
		return b.toString();
	}

	private Set<Option> allOptions()
	{
		// LinkedHashSet keeps first-seen order and drops an option shared by several sub-commands,
		// so help lists it once, with the common options last.
		Set<Option> all = new LinkedHashSet<Option>();
		for (int i = 0; i < subCommands.length; i++)
		{
			all.addAll(Arrays.asList(subCommands[i].getRequired()));
			all.addAll(Arrays.asList(subCommands[i].getOptional()));
		}
		all.addAll(Arrays.asList(COMMON));
		return all;
	}

	private final String command;
	private final String description;
	private final SubCommand[] subCommands;
	/**
	 * Keys are Option instances compared by identity, since Option does not override equals; a
	 * flag maps to Boolean.TRUE.
	 */
	private final Map<Option, Object> values = new HashMap<Option, Object>();
	private SubCommand subCommand = null;
}
