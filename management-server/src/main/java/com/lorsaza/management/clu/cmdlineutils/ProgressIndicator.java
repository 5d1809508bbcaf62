package com.lorsaza.management.clu.cmdlineutils;

/** The source of a ProgressLine: how much of a running job is done. */
public interface ProgressIndicator
{
	/** @return the done part, from 0 to 1 */
	double getProgress() throws Exception;
}
