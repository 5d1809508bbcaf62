package com.lorsaza.management.clu.cmdl.p3vpn;

import com.lorsaza.management.clu.args.Option;

/** Options of the VPN commands that other commands share. */
public class VpnsParser
{
	/** A flag: also the dynamic (logged-in) entries, not only the static (imported) ones. */
	public static final Option OPTION_DYNAMIC = new Option('y', "dynamic",
		"also the subscribers that logged in (default: only the imported ones)");
}
