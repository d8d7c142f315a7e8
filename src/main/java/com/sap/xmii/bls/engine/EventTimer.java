package com.sap.xmii.bls.engine;

import java.io.Serializable;

/**
 * Used to uniformly measure time within this environment and package.
 */
public class EventTimer implements Serializable, Comparable<EventTimer>
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Short prefix label for milliseconds
	 */
	public static final String MILLISECOND_LABEL = "ms";

	// whether a time slice is currently in progress
	private boolean	running;
	private long	duration;

	// represents the current time slice
	private long	start;

	// Name or identifier of what to measure
	private final String	name;
	private final String	destination;

	/**
	 * Creates and optionally starts a new timer.
	 */
	public EventTimer(boolean autoStart)
	{
		this(null, autoStart);
	}

	public EventTimer(String action, boolean autoStart)
	{
		this(action, null, autoStart);
	}

	public EventTimer(String action, String destination, boolean autoStart)
	{
		this.destination = destination;
		this.name = action;
		running = false;
		duration = 0;
		start = 0;
		if(autoStart)
		{
			start();
		}
	}

	private static long getTimeDiffFromNow(long start)
	{
		return System.currentTimeMillis() - start;
	}

	private long getSliceDuration()
	{
		long time = 0;
		if(running)
		{
			time = getTimeDiffFromNow(start);
		}

		return time;
	}

	/**
	 * Starts a new time slice if the timer is not already running.
	 */
	public void start()
	{
		if(!running)
		{
			// A difference from 0 is the current epoch time in milliseconds, so start is an
			// absolute timestamp.
			start = getTimeDiffFromNow(0);
			running = true;
		}
	}

	/**
	 * Stops the timer and adds the current time slice to the duration.
	 */
	public void pause()
	{
		if(running)
		{
			// Each pause adds the finished slice, so duration sums every start/pause interval. For
			// example, runs of 5 ms and 7 ms give 12.
			duration += getTimeDiffFromNow(start);
			running = false;
		}
	}

	/**
	 * Returns true if the timer is running.
	 * 
	 * @return true if the timer is currently running.
	 */
	public boolean running()
	{
		return running;
	}

	/**
	 * Returns the current duration in milliseconds.
	 * 
	 * @return total sum of all passed time slices.
	 */
	public long getDuration()
	{
		// While running, the open slice is included, so the value grows between calls.
		return duration + getSliceDuration();
	}

	@Override
	public String toString()
	{
		long slice = getDuration();
		// A zero reading from a timer that was started is shown as under one millisecond, to tell
		// it apart from a timer that never ran.
		if(slice == 0 && start != 0)
			return " <1 " + MILLISECOND_LABEL;
		else
			return slice + " " + MILLISECOND_LABEL;
	}

	public String getName()
	{
		return name;
	}

	public String getDestination()
	{
		return destination;
	}

	/**
	 * Compares the duration with that of another event timer.
	 * 
	 * @return 1, 0 or -1 if larger, equal, or smaller, else.
	 */
	@Override
	public int compareTo(EventTimer o)
	{
		int output = 0;
		// A running timer's duration changes between calls, so the three readings here may differ.
		if(this.getDuration() != o.getDuration())
		{
			if(this.getDuration() > o.getDuration())
				output = 1;
			else
				output = -1;
		}
		return output;
	}
}
