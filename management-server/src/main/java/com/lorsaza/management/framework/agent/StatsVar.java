package com.lorsaza.management.framework.agent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A named statistics counter. A counter can be found by its name (StatisticsMBean reads them so)
 * until it is closed; a newer counter of the same name takes the older one's place.
 */
public class StatsVar
{
	public StatsVar(String name)
	{
		this.name = name;
		counters.put(name, this);
	}

	public void increaseCount()
	{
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

	/** The counter can no longer be found by its name. */
	public void close()
	{
		counters.remove(name, this);
	}

	public String getName()
	{
		return name;
	}

	public String toString()
	{
		return name + "=" + getCounter();
	}

	/** The open counter of that name, null when there is none. */
	public static StatsVar find(String name)
	{
		return counters.get(name);
	}

	/** The open counters whose names are prefix or start with prefix followed by a dot. */
	public static List<StatsVar> findAll(String prefix)
	{
		List<StatsVar> found = new ArrayList<StatsVar>();
		for (StatsVar v : counters.values())
			if (v.name.equals(prefix) || v.name.startsWith(prefix + "."))
				found.add(v);
		return found;
	}

	private static final Map<String, StatsVar> counters = new ConcurrentHashMap<String, StatsVar>();

	private final String name;
	private final AtomicLong counter = new AtomicLong();
}
