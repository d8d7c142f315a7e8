/*
 * Lists the time period names of one schedule, one per row, in a single TimePeriod column.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.time.Schedule;
import com.sap.xmii.Illuminator.time.ScheduleManager;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;

public class ScheduleDetailList implements IRequestProcessor
{

	public void processRequest(QueryData wrapper)
	{
		IDataConsumer builder = wrapper.getBuilder();
		String name;

		// The schedule name is read from the Group parameter; a missing value becomes an empty
		// string before lookup.
		name = wrapper.getParameters().getParameter("Group");
		if (name == null) {
			name = "";
		}
		
		MetaData myMetaData[] = MetaDataGenerator.generate(new String[] { "TimePeriod" }, new int[] { Types.CHAR });
		// QueryBegin before the try pairs with the QueryComplete after the catch, so the query is
		// closed on both paths.
		builder.QueryBegin();
		try {

			Schedule schedule = ScheduleManager.get(name);
			
			builder.DatasetStart();
			builder.ProcessMetaData(myMetaData);

			// An unknown name yields a dataset with metadata and no rows rather than an error.
			if (schedule != null) {
				String[] tps = schedule.getTimePeriodNames();
				
				for (int i=0;i<tps.length;i++) {
					builder.DataBegin();
					
					builder.PrintString(tps[i]);
					
					builder.DataEnd();
				}
			}
			builder.DatasetEnd();
		} catch (Exception e) {
			wrapper.getMessageStore().addFatalMessage("Unable to retrieve schedule " + name + ", " + e);
		}
		builder.QueryComplete();
	}
}
