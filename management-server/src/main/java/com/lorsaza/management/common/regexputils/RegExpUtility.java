package com.lorsaza.management.common.regexputils;

import com.lorsaza.management.common.configuration.SMCompleteConf;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import gnu.regexp.RE;
import gnu.regexp.REMatch;

import org.apache.log4j.Logger;

/**
 * Tests of the regular expressions of the RADIUS Listener's configuration, with the engine chosen:
 * "jdk" (java.util.regex, the default) or "gnu" (gnu.regexp).
 * <ul>
 * <li>a reduction rule reduces a text to what the groups of the pattern's first match capture
 * (joined), or to the whole match when the pattern has no group;</li>
 * <li>a matching rule tells whether the pattern matches the whole text;</li>
 * <li>a manipulation, a section of a configuration file, makes a value of RADIUS fields:
 * <pre>
 * [Section]
 * fields = Class, NAS-Identifier   # the fields whose values (those present) make the input
 * separator = ,                    # joins them (default ",")
 * reduction = PATTERN              # optional reduction rule applied to the input
 * match.1 = PATTERN                # matching rules tried in order on the (reduced) input;
 * value.1 = VALUE                  # the first that matches gives its value
 * default = VALUE                  # the value when no rule matches (optional)
 * </pre></li>
 * </ul>
 */
public class RegExpUtility
{
	/** The outcome of a test: returnCode 1 when valid (or a value was made), 0 otherwise. */
	public static class RegExpResult
	{
		public String result = null;
		public int returnCode = 0;
	}

	public static final String ENGINE_JDK = "jdk";
	public static final String ENGINE_GNU = "gnu";

	/** @param owner who runs the tests (for the log) */
	public RegExpUtility(String owner)
	{
		this.owner = owner;
	}

	/**
	 * @param engine "jdk", "gnu", or null for jdk
	 * @exception IllegalArgumentException another engine
	 */
	public void setEngine(String engine)
	{
		if (engine != null && !engine.equals(ENGINE_JDK) && !engine.equals(ENGINE_GNU))
			throw new IllegalArgumentException("unknown regular expression engine " + engine + ": jdk or gnu");
		gnu = ENGINE_GNU.equals(engine);
	}

	/** result holds the engine's error text when the pattern is invalid. */
	public RegExpResult checkPatternValidity(String pattern)
	{
		RegExpResult r = new RegExpResult();
		try
		{
			compile(pattern);
			r.returnCode = 1;
		}
		catch (Exception e)
		{
			r.result = e.getMessage();
		}
		return r;
	}

	/**
	 * Reduces input with regExp and writes the outcome (and, with performance, the average time of
	 * iterations runs) to out.
	 * @return true when the pattern is valid and found in input
	 */
	public boolean testReductionRule(String regExp, String input, Boolean performance, int iterations, StringBuffer out)
	{
		return test(true, regExp, input, performance, iterations, out);
	}

	/** Like testReductionRule, for a matching rule: true when the pattern matches all of input. */
	public boolean testMatchingRule(String regExp, String input, Boolean performance, int iterations, StringBuffer out)
	{
		return test(false, regExp, input, performance, iterations, out);
	}

	/**
	 * Makes the value of the manipulation in section of conf from the fields given.
	 * @param values the fields' values, null for an absent field
	 * @param out receives the steps, may be null
	 * @exception IllegalArgumentException the section has no fields key, or a pattern of it is invalid
	 */
	public RegExpResult performManipulationTest(String[] names, String[] values, String section, SMCompleteConf conf,
		StringBuffer out)
	{
		String fields = conf.getProperty(section, "fields", null);
		if (fields == null)
			throw new IllegalArgumentException("the configuration file has no section [" + section + "] with fields");
		List<String> present = new ArrayList<String>();
		String[] wanted = fields.trim().split("\\s*,\\s*");
		for (int i = 0; i < wanted.length; i++)
		{
			for (int j = 0; j < names.length; j++)
				if (names[j].equals(wanted[i]) && values[j] != null)
					present.add(values[j]);
		}
		String input = String.join(conf.getProperty(section, "separator", ","), present);
		append(out, "Input='" + input + "'");
		RegExpResult r = new RegExpResult();
		String reduction = conf.getProperty(section, "reduction", null);
		if (reduction != null)
		{
			input = reduce(compileIn(section, "reduction", reduction), input);
			if (input == null)
			{
				append(out, "No match of the reduction " + reduction);
				return r;
			}
			append(out, "Reduced='" + input + "'");
		}
		for (int n = 1; conf.getProperty(section, "match." + n, null) != null; n++)
		{
			if (compileIn(section, "match." + n, conf.getProperty(section, "match." + n, null)).matches(input))
			{
				r.result = conf.getProperty(section, "value." + n, null);
				append(out, "Matching rule " + n + " matched");
				break;
			}
		}
		if (r.result == null)
			r.result = conf.getProperty(section, "default", null);
		r.returnCode = r.result != null ? 1 : 0;
		return r;
	}

	private boolean test(boolean reduction, String regExp, String input, Boolean performance, int iterations, StringBuffer out)
	{
		CompiledPattern p;
		try
		{
			p = compile(regExp);
		}
		catch (Exception e)
		{
			append(out, "'" + regExp + "' is an invalid regular expression pattern: " + e.getMessage());
			return false;
		}
		String reduced = reduction ? reduce(p, input) : null;
		boolean ok = reduction ? reduced != null : p.matches(input);
		if (reduction && ok)
			append(out, "Reduction result='" + reduced + "'");
		else
			append(out, "'" + input + "' " + (ok ? "matches" : "does not match") + " '" + regExp + "'");
		if (performance != null && performance.booleanValue())
		{
			long start = System.nanoTime();
			for (int i = 0; i < iterations; i++)
			{
				if (reduction)
					reduce(compile(regExp), input);
				else
					compile(regExp).matches(input);
			}
			append(out, (reduction ? "Reduction" : "Matching") + " average time is "
				+ (System.nanoTime() - start) / 1e6 / iterations + " ms");
		}
		logcat.debug(owner + ": " + regExp + " on " + input + ": " + ok);
		return ok;
	}

	/** The joined groups of the first match (the whole match without groups), null when none. */
	private static String reduce(CompiledPattern p, String input)
	{
		String[] groups = p.find(input);
		if (groups == null)
			return null;
		if (groups.length == 1)
			return groups[0];
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < groups.length; i++)
			if (groups[i] != null)
				b.append(groups[i]);
		return b.toString();
	}

	private static void append(StringBuffer out, String line)
	{
		if (out != null)
			out.append(line).append(System.lineSeparator());
	}

	private CompiledPattern compileIn(String section, String key, String pattern)
	{
		try
		{
			return compile(pattern);
		}
		catch (RuntimeException e)
		{
			throw new IllegalArgumentException("[" + section + "] " + key + ": invalid pattern " + pattern + ": " + e.getMessage(), e);
		}
	}

	/** @exception IllegalArgumentException the pattern is invalid (message: the engine's error) */
	private CompiledPattern compile(String pattern)
	{
		if (pattern == null)
			throw new IllegalArgumentException("no pattern");
		if (gnu)
		{
			try
			{
				final RE re = new RE(pattern);
				return new CompiledPattern()
				{
					public String[] find(String input)
					{
						REMatch m = re.getMatch(input);
						if (m == null)
							return null;
						String[] groups = new String[re.getNumSubs() + 1];
						for (int i = 0; i < groups.length; i++)
							groups[i] = m.getStartIndex(i) < 0 ? null : m.toString(i);
						return groups;
					}

					public boolean matches(String input)
					{
						return re.isMatch(input);
					}
				};
			}
			catch (gnu.regexp.REException e)
			{
				throw new IllegalArgumentException(e.getMessage(), e);
			}
		}
		try
		{
			final Pattern re = Pattern.compile(pattern);
			return new CompiledPattern()
			{
				public String[] find(String input)
				{
					Matcher m = re.matcher(input);
					if (!m.find())
						return null;
					String[] groups = new String[m.groupCount() + 1];
					for (int i = 0; i < groups.length; i++)
						groups[i] = m.group(i);
					return groups;
				}

				public boolean matches(String input)
				{
					return re.matcher(input).matches();
				}
			};
		}
		catch (java.util.regex.PatternSyntaxException e)
		{
			throw new IllegalArgumentException(e.getMessage(), e);
		}
	}

	/** A pattern compiled by the chosen engine. */
	private interface CompiledPattern
	{
		/** Group 0 (the match) and the groups of the first match, null when there is none. */
		String[] find(String input);

		boolean matches(String input);
	}

	private final String owner;
	private boolean gnu = false;

	private static Logger logcat = Logger.getLogger(RegExpUtility.class);
}
