/*
 * Declares p3soap's six sub-commands, all of which need the server, and their options. The
 * --remote converter splits HOST[:PORT], strips IPv6 brackets and resolves the host while parsing.
 * set-user requires both user and password; set-user and reset-user also accept --remote.
 */
package com.lorsaza.management.clu.cmdl.p3soap;

import com.lorsaza.management.clu.args.CommandLineParser;
import com.lorsaza.management.clu.args.Option;
import com.lorsaza.management.clu.args.SubCommand;

import java.net.InetAddress;
import java.net.UnknownHostException;

/** The arguments of p3soap. */
public class P3SoapParser extends CommandLineParser
{
	public static final Option OPTION_USERNAME = new Option('u', "user", "NAME", String.class,
		"user name the SOAP LEG presents to the SOAP service");
	public static final Option OPTION_PASSWORD = new Option('w', "password", "PASSWORD", String.class,
		"password that goes with the user name");
	/** Its value: {InetAddress} or {InetAddress, Integer port}. */
	public static final Option OPTION_REMOTE = new Option('r', "remote", "HOST[:PORT]", String.class,
		"also change the user on the management server at HOST (port default 14374); [ADDRESS]:PORT for IPv6")
	{
		// The value is an Object array of one or two elements rather than text, so a reader checks
		// its length to know whether a port was given.
		public Object convert(String text)
		{
			String host = text;
			Integer port = null;
			int colon = text.lastIndexOf(':');
			// A trailing port is split off only when the text has exactly one colon or starts with
			// "[", so a bare IPv6 literal with several colons stays whole. "HOST:2000" gives port
			// 2000, and "[ADDR]:2000" gives host "[ADDR]" and port 2000. colon > 0 leaves ":2000"
			// entirely as the host.
			if (colon > 0 && (text.indexOf(':') == colon || text.startsWith("[")))
			{
				host = text.substring(0, colon);
				try
				{
					port = Integer.valueOf(text.substring(colon + 1));
				}
				catch (NumberFormatException e)
				{
					throw new IllegalArgumentException("--remote: '" + text.substring(colon + 1) + "' is not a port");
				}
			}
			// The brackets are removed whether or not a port was split off, so InetAddress
			// receives the bare literal.
			if (host.startsWith("[") && host.endsWith("]"))
				host = host.substring(1, host.length() - 1);
			try
			{
				// This may look the name up, so parse can wait on name resolution; a name that
				// cannot be resolved fails as IllegalArgumentException.
				InetAddress address = InetAddress.getByName(host);
				return port == null ? new Object[] {address} : new Object[] {address, port};
			}
			catch (UnknownHostException e)
			{
				throw new IllegalArgumentException("--remote: unknown host " + host);
			}
		}
	};

	private static final Option[] NONE = {};

	public P3SoapParser()
	{
		// The show, stats, version and reset-stats sub-commands take only the common options, so
		// giving --remote to them fails with "--remote does not apply to ...".
		super("p3soap", "Shows and changes the SOAP LEG of the management server.", new SubCommand[] {
			new SubCommand("show", P3SoapOperation.OPERATION_SHOW, true, "show the configuration", NONE, NONE),
			new SubCommand("stats", P3SoapOperation.OPERATION_SHOW_STAT, true, "show the statistics", NONE, NONE),
			new SubCommand("version", P3SoapOperation.OPERATION_SHOW_VERSION, true, "show the version", NONE, NONE),
			new SubCommand("set-user", P3SoapOperation.OPERATION_SET_USERNAME, true, "set the user name and password",
				new Option[] {OPTION_USERNAME, OPTION_PASSWORD}, new Option[] {OPTION_REMOTE}),
			new SubCommand("reset-user", P3SoapOperation.OPERATION_RESET_USERNAME, true, "remove the user name and password",
				NONE, new Option[] {OPTION_REMOTE}),
			new SubCommand("reset-stats", P3SoapOperation.OPERATION_RESET_STAT, true, "reset the statistics", NONE, NONE)});
	}
}
