package com.lorsaza.management.common.threads;

import java.util.LinkedList;

/**
 * A bounded first-in first-out queue between threads.
 */
public class ObjectFIFO
{
	/**
	 * @param capacity most objects held at once
	 * @param waitWhenFull true: add waits for room; false: add drops the object when full
	 * @param name name used in messages
	 */
	public ObjectFIFO(int capacity, boolean waitWhenFull, String name)
	{
		this.capacity = capacity;
		this.waitWhenFull = waitWhenFull;
		this.name = name;
	}

	/**
	 * Adds an object at the tail.
	 * @return false when the queue was full and the object was dropped
	 */
	public synchronized boolean add(Object obj) throws InterruptedException
	{
		while (items.size() >= capacity)
		{
			if (!waitWhenFull)
				return false;
			wait();
		}
		items.addLast(obj);
		notifyAll();
		return true;
	}

	/** Removes the object at the head, waiting while the queue is empty. */
	public synchronized Object remove() throws InterruptedException
	{
		while (items.isEmpty())
			wait();
		Object obj = items.removeFirst();
		notifyAll();
		return obj;
	}

	/**
	 * Waits while the queue is empty, at most timeoutMs milliseconds; 0 waits without limit.
	 * @return true when the queue is not empty
	 */
	public synchronized boolean waitWhileEmpty(int timeoutMs) throws InterruptedException
	{
		long end = System.currentTimeMillis() + timeoutMs;
		while (items.isEmpty())
		{
			long left = end - System.currentTimeMillis();
			if (timeoutMs == 0)
				wait();
			else if (left > 0)
				wait(left);
			else
				return false;
		}
		return true;
	}

	public synchronized int getSize()
	{
		return items.size();
	}

	public String toString()
	{
		return name + " (" + getSize() + "/" + capacity + ")";
	}

	private final LinkedList items = new LinkedList();
	private final int capacity;
	private final boolean waitWhenFull;
	private final String name;
}
