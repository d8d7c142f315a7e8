/*
 * Lists the name and description of every schedule returned by ScheduleManager, one row each, and
 * records any failure as a fatal message.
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

public class ScheduleList implements IRequestProcessor {

	public void processRequest(QueryData wrapper) 
	{
		IDataConsumer builder = wrapper.getBuilder();

		// The query opens before the try and closes after the catch, so a failing
		// ScheduleManager.list still produces a completed query, just without a dataset.
		builder.QueryBegin();
		try {

			Schedule[] schedules = ScheduleManager.list();

			MetaData myMetaData[] = MetaDataGenerator.generate(new String[] {"Name", "Description" }, new int[] { Types.CHAR, Types.CHAR });
			builder.DatasetStart();
			builder.ProcessMetaData(myMetaData);

			for (int i= 0;i < schedules.length;i++) {
				builder.DataBegin();
				
				builder.PrintString(schedules[i].getName());
				// Null descriptions are written as empty strings so each row keeps two cells.
				builder.PrintString(schedules[i].getDescription() == null ? "" : schedules[i].getDescription());
				
				builder.DataEnd();
			}
				
			builder.DatasetEnd();
		} catch (Exception e) {
			wrapper.getMessageStore().addFatalMessage("Unable to retrieve schedule list, " + e);
		}
		builder.QueryComplete();
	}

}
