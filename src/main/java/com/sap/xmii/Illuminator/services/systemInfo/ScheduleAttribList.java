/*
 * Lists every schedule returned by ScheduleManager with its name, its description and its time
 * period names joined into one comma-separated cell.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.time.Schedule;
import com.sap.xmii.Illuminator.time.ScheduleManager;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;

public class ScheduleAttribList implements IRequestProcessor {

	public void processRequest(QueryData wrapper) {
		
		IDataConsumer builder = wrapper.getBuilder();

		MetaData myMetaData[] = MetaDataGenerator.generate(new String[] {"Name", "Description", "TimePeriods" }, new int[] { Types.CHAR, Types.CHAR, Types.CHAR });
		// QueryBegin sits outside the try so the QueryComplete after the catch pairs with it even
		// when listing the schedules fails.
		builder.QueryBegin();
		try {

			builder.DatasetStart();
			builder.ProcessMetaData(myMetaData);

			Schedule[] schedules = ScheduleManager.list();

			for (int i= 0;i < schedules.length;i++) {
				builder.DataBegin();
				
				builder.PrintString(schedules[i].getName());
				builder.PrintString(schedules[i].getDescription());
				// StringUtil.expandList joins the array with "," so all of a schedule's periods
				// fit in the single TimePeriods column.
				builder.PrintString(StringUtil.expandList(schedules[i].getTimePeriodNames(), ","));
				
				builder.DataEnd();
			}
				
			builder.DatasetEnd();
		} catch (Exception e) {
			// The message appends the exception's toString, so its class name appears alongside
			// its text.
			wrapper.getMessageStore().addFatalMessage("Unable to retrieve schedules, " + e);
		}
		builder.QueryComplete();
	}

}
