/*
 * Lists every time zone ID the JVM knows as a two-column dataset of ID and raw UTC offset text,
 * ordered by offset from most negative to most positive. getSortedTimezones builds and orders the
 * list, formatOffset renders each offset, and processRequest writes one row per zone between the
 * builder's begin and end calls.
 */
package com.sap.xmii.Illuminator.connectors.KPI;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.TimeZone;

/**
 * Retrieves the supported time zone ids
 * 
 */
public class TimezoneIdsProcessor extends Processor {

	public TimezoneIdsProcessor(KPIConnector parent) {
		super(parent);
	}

	@Override
	public void processRequest(QueryData data) throws Exception {
		IBuilder builder = data.getBuilder();

        // define metadata
		MetaData[] md = MetaDataGenerator.generate(new String[] {"Timezone", "Offset"}, 
						new int[] { Types.VARCHAR, Types.VARCHAR });

        builder.QueryBegin();
        builder.DatasetStart();
        builder.ProcessMetaData(md);		

        List<TimeZone> timezones = getSortedTimezones();
        for (TimeZone timezone : timezones) {
			builder.DataBegin();
			builder.PrintString(timezone.getID());
			builder.PrintString(formatOffset(timezone));
			builder.DataEnd();			        	
        }

        builder.DatasetEnd();
        builder.QueryComplete();		
	}

	/**
	 * Uses only the raw offset, so daylight saving time is not reflected.
	 */
	private String formatOffset(TimeZone timezone) {
		int offsetInMilli = timezone.getRawOffset();
		int minutes = offsetInMilli/(1000 * 60);
		int hour = minutes/60;
		// Integer division truncates toward zero, so -19800000 ms gives minutes -330, hour -5 and
		// remainder -30, printed as "-5:30"; minutes are not zero-padded, so +5:00 prints "+5:0".
		int remainingMinutes = minutes%60;
		
		if (hour <= 0)
		{
			return (hour + ":" + Math.abs(remainingMinutes));
		}
		else
		{
			return ("+" + Math.abs(hour) + ":" + Math.abs(remainingMinutes));
		}		
	}
	
	private List<TimeZone> getSortedTimezones() {
		List<TimeZone> timezones = new ArrayList<TimeZone>();
		
		String[] timezonesIds = TimeZone.getAvailableIDs();
		for (String timezone : timezonesIds) {
			timezones.add(TimeZone.getTimeZone(timezone));
		}
		
		// Collections.sort is stable, so zones with equal raw offsets keep the order returned by
		// getAvailableIDs.
		Collections.sort(timezones, new Comparator<TimeZone>() {

			@Override
			public int compare(TimeZone o1, TimeZone o2) {
				if (o1.getRawOffset() < o2.getRawOffset()) {
					return -1;
				} else if (o1.getRawOffset() > o2.getRawOffset()) {
					return 1;
				} else {
					return 0;
				}
			}
		});
		
		return timezones;
	}
	
}
