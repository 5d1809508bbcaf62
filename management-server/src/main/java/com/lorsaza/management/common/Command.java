package com.lorsaza.management.common;

/** A command run after an action completes (for example after a subscriber login). */
public interface Command
{
	void execute();
}
