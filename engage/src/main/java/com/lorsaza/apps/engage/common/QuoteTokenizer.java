package com.lorsaza.apps.engage.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a text at a separator character. A token in double quotes is kept whole (separators
 * inside the quotes do not split it) and its quotes are dropped. Tokens are not trimmed; an
 * empty text has no tokens.
 */
public class QuoteTokenizer
{
	private static final char QUOTE = '"';

	private final String text;
	private final char separator;
	private int pos;

	public QuoteTokenizer(String text, char separator)
	{
		this.text = text;
		this.separator = separator;
	}

	/**
	 * Returns the tokens not read yet, in order, and moves to the end of the text.
	 */
	public List<String> getRemainingAsList()
	{
		List<String> tokens = new ArrayList<>();
		if (pos >= text.length())
			return tokens;
		StringBuilder token = new StringBuilder();
		boolean quoted = false;
		for (; pos < text.length(); pos++)
		{
			char c = text.charAt(pos);
			if (c == QUOTE)
				quoted = !quoted;
			else if (c == separator && !quoted)
			{
				tokens.add(token.toString());
				token.setLength(0);
			}
			else
				token.append(c);
		}
		tokens.add(token.toString());
		return tokens;
	}
}
