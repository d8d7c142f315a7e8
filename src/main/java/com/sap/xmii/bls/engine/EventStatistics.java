package com.sap.xmii.bls.engine;

/**
 * Used for measuring and maintaining all event information associated with a
 * single event (action), like, min, max, avg, total duration and so on.
 */
public class EventStatistics
{
	private final String name;
	private final String destination;
	/**
	 * min starts at Long.MAX_VALUE and max at Long.MIN_VALUE, so the first update sets both.
	 * Before any update they keep these sentinels.
	 */
	private long min, max, total, count;

	public EventStatistics(String name, String dest)
	{
		this.name = name;
		this.destination = dest;
		min = Long.MAX_VALUE;
		max = Long.MIN_VALUE;
		total = 0;
		count = 0;
	}

	/**
	 * Updates the statistics with a new event, changing min, max, total and
	 * count accordingly.
	 * 
	 * @param event
	 *            the new event to log.
	 */
	public void update(EventTimer event)
	{
		long dur = event.getDuration();
		total += dur;
		count++;
		
		if(max < dur)
			max = dur;
	
		if(min > dur)
			min = dur;
	}

	public long getMin()
	{
		return min;
	}

	public long getMax()
	{
		return max;
	}

	public long getCount()
	{
		return count;
	}

	public long getAvg()
	{
		// Throws ArithmeticException when count is zero, that is, before the first update.
		return total / count;
	}

	public long getTotal()
	{
		return total;
	}

	public String getName()
	{
		return name;
	}

	public String getDestination()
	{
		return destination;
	}
}
