package com.lorsaza.management.framework.agent;

import com.lorsaza.management.framework.functionality.Arguments;
import com.lorsaza.management.framework.jdmk.ExtendedMBean;

import java.util.List;

/** The server's statistics counters (StatsVar), read and reset by name. */
public class StatisticsMBean extends ExtendedMBean
{
	/**
	 * The values of the named counters, as Long by name; a name with no open counter is left out.
	 * @return one Arguments
	 */
	public Arguments[] getCounters(String[] names)
	{
		Arguments values = new Arguments();
		for (int i = 0; i < names.length; i++)
		{
			StatsVar v = StatsVar.find(names[i]);
			if (v != null)
				values.putArgument(names[i], Long.valueOf(v.getCounter()));
		}
		return new Arguments[] {values};
	}

	/** Resets the counters named prefix or prefix.* */
	public void resetCounters(String prefix)
	{
		List<StatsVar> vars = StatsVar.findAll(prefix);
		for (StatsVar v : vars)
			v.reset();
	}

	protected String getMBeanName()
	{
		return "Statistics";
	}

	protected String getMBeanDescription()
	{
		return "statistics counters of the server";
	}
}
