/*
 * Returns login totals per user for the request's time window as one dataset of recorded date,
 * username and total logins. The QueryTimes bounds become calendars for
 * MonitoringDataManager.getLoginUsers. A MonitoringException is logged, stored as a fatal message
 * and answered with an empty query.
 */
package com.sap.xmii.Illuminator.services.monitoring;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.monitoring.LoginStats;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.monitoring.MonitoringException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

/**
 * Calculates the number of logins by users from session data recorded in the 
 * system.
 */
public class Logins implements IRequestProcessor {
	private static final Logger LOG = new Logger(Logins.class, LogCategory.SERVICE);
	
	/**
	 * Three columns, matched one to one by the three Print calls in the loop below.
	 */
	private static MetaData[] myMetaData = MetaDataGenerator.generate(
            new String[] {"RecordedDate", "Username", "TotalLogins" },
		    new int[]    {Types.TIMESTAMP, Types.CHAR, Types.BIGINT });

    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    public void processRequest(QueryData wrapper)
    {
    	QueryTimes qt = wrapper.getQueryTimes();
    	
		Calendar fromDate = new GregorianCalendar();
		fromDate.setTimeInMillis(qt.getStartTime());			
		Calendar toDate = new GregorianCalendar();
		toDate.setTimeInMillis(qt.getEndTime());

		IBuilder builder = wrapper.getBuilder();
		
		try {
			// Fetched before any output, so a failed lookup reaches the catch with the builder
			// untouched.
			List<LoginStats> list = MonitoringDataManager.getLoginUsers(fromDate, toDate);
			
			builder.QueryBegin();   
			builder.DatasetStart();
		  
			builder.ProcessMetaData(myMetaData);
		 	  
		 	Iterator<LoginStats> it = list.iterator();
		 	// Each LoginStats becomes one row. An empty list still yields a dataset with metadata
		 	// and no rows.
		 	while (it.hasNext()) {
		 		LoginStats stats = it.next();
		 		
		        builder.DataBegin();     
		        builder.PrintTimestamp(stats.getRecordedTimeInMillis());  
		        builder.PrintString(stats.getUsername());
		        builder.PrintLong(stats.getTotalLogins());
		        builder.DataEnd();
		 	}			 
		
		 	builder.DatasetEnd();  
			builder.QueryComplete();
		}
		catch (MonitoringException e) {
			String msg = "Unable to get login summary information, " + e.getMessage();
			LOG.error(msg, e);
			
			wrapper.getMessageStore().addFatalMessage(msg);
			  
			// An empty query in place of a dataset, consistent with the other monitoring services.
			builder.QueryBegin();
			builder.QueryComplete();			
		}
    }
}
