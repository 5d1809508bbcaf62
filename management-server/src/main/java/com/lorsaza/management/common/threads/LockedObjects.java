package com.lorsaza.management.common.threads;

import java.util.HashMap;
import java.util.Map;

/**
 * Locks by key (for example a subscriber name): one thread at a time holds a key; the holder may
 * lock it again and must unlock it as often.
 */
public class LockedObjects
{
	/**
	 * Waits at most timeoutMs for the key.
	 * @return false when another thread still holds it after the timeout
	 */
	public synchronized boolean lock(Object key, long timeoutMs)
	{
		long end = System.currentTimeMillis() + timeoutMs;
		Thread me = Thread.currentThread();
		while (true)
		{
			Holder h = (Holder) held.get(key);
			if (h == null)
			{
				held.put(key, new Holder(me));
				return true;
			}
			if (h.thread == me)
			{
				h.count++;
				return true;
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0)
				return false;
			try
			{
				wait(left);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Releases the key if this thread holds it. */
	public synchronized void unlock(Object key)
	{
		Holder h = (Holder) held.get(key);
		if (h == null || h.thread != Thread.currentThread())
			return;
		if (--h.count == 0)
		{
			held.remove(key);
			notifyAll();
		}
	}

	private static class Holder
	{
		Holder(Thread thread)
		{
			this.thread = thread;
		}

		final Thread thread;
		int count = 1;
	}

	private final Map held = new HashMap();
}
