/*
 * Groups event timings by name into statistics and reports the names with the largest maximum
 * times. Each add call feeds one timer into the statistics for its name, creating them on first
 * sight. getSlowest then ranks these statistics by maximum time into a fixed number of slots and
 * formats them as a comma-separated string.
 */
package com.sap.xmii.bls.engine;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class EventTimerCollection
{
	private Map<String, EventStatistics> statistics;
	private final int itemsToKeep;

	public EventTimerCollection( int timesToKeep )
	{
		itemsToKeep = timesToKeep;
		statistics = new HashMap<String, EventStatistics>();
	}

	public void add( EventTimer time )
	{
		if ( time != null )
		{
			String name = time.getName();
			String dest = time.getDestination();
			// Entries are keyed by name alone, so the destination stored is the one from the first
			// timer seen for that name.
			EventStatistics stats = statistics.get( name );
			if ( stats == null )
			{
				stats = new EventStatistics( name, dest );
				statistics.put( name, stats );
			}
			stats.update( time );
		}
	}

	public Collection<EventStatistics> getEvents()
	{
		return statistics.values();
	}

	public String getSlowest()
	{
		// With zero slots the result is an empty string.
		EventStatistics[] longest = new EventStatistics[ itemsToKeep ];
		for ( int i = 0; i < itemsToKeep; i++ )
		{
			longest[ i ] = null;
		}

		Collection<EventStatistics> collection = statistics.values();
		for ( EventStatistics stats : collection )
		{
			if (stats != null)
			{
				EventStatistics pushed = null;
				// For example, with three slots holding maxes 5 and 3, a new max of 4 lands in
				// slot 1 and the 3 moves to slot 2.
				for ( int i = 0; i < itemsToKeep; i++ )
				{
					if ( pushed != null )
					{
						EventStatistics next = longest[ i ];

						longest[ i ] = pushed;
						pushed = next;
						if ( pushed == null )
							break;
					}
					// A stats entry takes the first empty slot or the first slot with a smaller max,
					// and the entries below it shift down by one.
					else if ( longest[ i ] == null )
					{
						longest[ i ] = stats;
						break;
					}
					else if ( longest[ i ].getMax() < stats.getMax() )
					{
						pushed = longest[ i ];
						longest[ i ] = stats;
					}
				}
			}
		}

		StringBuilder builder = new StringBuilder();
		for ( int i = 0; i < itemsToKeep; i++ )
		{
			EventStatistics current = longest[ i ];
			// Slots are ordered from largest max down, so any entries skipped here come last and
			// the separator logic stays correct.
			if ( current != null && current.getMax() > 0 )
			{
				if ( i > 0 )
					builder.append( ", " );

				builder.append( current.getName() + "@" + current.toString() );
			}
		}

		return builder.toString();
	}
}
