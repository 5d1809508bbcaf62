package com.lorsaza.management.radiusproxy;

/** A titled statistic of the RADIUS proxy (its processing time). */
public class BasicStatiscticsImpl
{
	public BasicStatiscticsImpl(String title)
	{
		this.title = title;
	}

	public String toString()
	{
		return title;
	}

	private final String title;
}
