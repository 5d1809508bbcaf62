package com.lorsaza.management.clu.cmdlineutils;

import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * A line on the standard output that shows a running job's progress: the pattern (MessageFormat,
 * for example "Importing ... {0,number,percent}") filled with the indicator's done part, rewritten
 * every interval and once more when the job is finished.
 */
public class ProgressLine
{
	/** @param interval ms between two readings of the indicator */
	public ProgressLine(String pattern, ProgressIndicator indicator, int interval)
	{
		this.format = new MessageFormat(pattern);
		this.indicator = indicator;
		this.interval = interval;
	}

	public synchronized void start()
	{
		running = true;
		thread = new Thread("ProgressLine")
		{
			public void run()
			{
				try
				{
					// a reading interrupted inside the session clears the interrupt: the flag ends the loop
					while (running)
					{
						sleep(interval);
						if (running)
							show(false);
					}
				}
				catch (InterruptedException e)
				{
					// finished or cancelled
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** The job is done: stops the readings and shows the last one on its own line. */
	public void finish()
	{
		stop();
		show(true);
	}

	/** Stops the readings; ends a line left open. Does nothing after finish. */
	public void cancel()
	{
		stop();
		synchronized (this)
		{
			if (shown)
				System.out.println();
			shown = false;
		}
	}

	private void stop()
	{
		Thread t;
		synchronized (this)
		{
			t = thread;
			thread = null;
			running = false;
		}
		if (t == null)
			return;
		t.interrupt();
		try
		{
			t.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}

	private synchronized void show(boolean last)
	{
		try
		{
			System.out.print("\r" + format.format(new Object[] {Double.valueOf(indicator.getProgress())}));
			shown = true;
		}
		catch (Exception e)
		{
			logcat.debug("progress not read", e);
		}
		if (last && shown)
		{
			System.out.println();
			shown = false;
		}
		System.out.flush();
	}

	private final MessageFormat format;
	private final ProgressIndicator indicator;
	private final int interval;
	private Thread thread = null;
	private volatile boolean running = false;
	/** a line is shown and not ended */
	private boolean shown = false;

	private static Logger logcat = Logger.getLogger(ProgressLine.class);
}
