package com.lorsaza.management.clu.cmdlineutils;

/** A turning bar on the standard output while a job without known progress runs. */
public class ProgressSpinner
{
	/** @param interval ms between two turns */
	public ProgressSpinner(int interval)
	{
		this.interval = interval;
	}

	public synchronized void start()
	{
		thread = new Thread("ProgressSpinner")
		{
			public void run()
			{
				try
				{
					for (int i = 0; !isInterrupted(); i++)
					{
						System.out.print((i == 0 ? "" : "\b") + MARKS.charAt(i % MARKS.length()));
						System.out.flush();
						sleep(interval);
					}
				}
				catch (InterruptedException e)
				{
					// cancelled
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	/** Stops the bar and erases it; does nothing when not running. */
	public synchronized void cancel()
	{
		if (thread == null)
			return;
		thread.interrupt();
		try
		{
			thread.join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
		thread = null;
		System.out.print("\b \b");
		System.out.flush();
	}

	private static final String MARKS = "|/-\\";

	private final int interval;
	private Thread thread = null;
}
