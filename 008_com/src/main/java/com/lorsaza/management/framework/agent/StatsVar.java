package com.lorsaza.management.framework.agent;

import java.util.concurrent.atomic.AtomicLong;

/** A named statistics counter. */
public class StatsVar
{
	public StatsVar(String name)
	{
		this.name = name;
	}

	public void increaseCount()
	{
		if (!closed)
			counter.incrementAndGet();
	}

	public long getCounter()
	{
		return counter.get();
	}

	public void reset()
	{
		counter.set(0);
	}

	/** The counter is no longer kept: it reads 0 and counts no more. */
	public void close()
	{
		closed = true;
		counter.set(0);
	}

	public String toString()
	{
		return name + "=" + getCounter();
	}

	private final String name;
	private final AtomicLong counter = new AtomicLong();
	private volatile boolean closed = false;
}
