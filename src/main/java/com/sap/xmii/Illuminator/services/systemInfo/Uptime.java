package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.InitializationEngine;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Types;
import java.util.Date;

/**
 * Uptime
 * processRequest returns the server start time and the uptime duration
 * StartTime is a timestamp column (type 93), Duration a string column (type 1)
 * 
 */

public class Uptime implements IRequestProcessor
{
	
	/**
	 * processRequest returns the server start time and the uptime duration
	 * 
	 * @see IRequestProcessor#processRequest(QueryData)
	 */
    @Override
    public void processRequest(QueryData wrapper) 
	{	
    	IDataConsumer builder = wrapper.getBuilder();    	
		/**
		 * The first MetaData element is a DateTime object
		 * The second MetaData object is a String Object
		 */
        MetaData[] metaData = MetaDataGenerator.generate(new String[]{"StartTime", "Duration"}, new int[]{Types.TIMESTAMP,Types.CHAR});
         		
    	try
		{
	    	InitializationEngine eng = InitializationEngine.getInstance();	    
	    	Date loaded = eng.getDateLoaded();
			
	    	// The elapsed time is in milliseconds. Dividing by 1000 gives seconds, and the cast to
	    	// int holds up to about 68 years of uptime. For example, 90061000 ms becomes 90061 s.
	    	long tmp = System.currentTimeMillis() - loaded.getTime();	
			int uptime = (int)(tmp / 1000);
			
			String value = TimeUtil.SecondsToLongString(uptime);
			// QueryBegin comes after the uptime is computed, so a failure in getDateLoaded or
			// formatting reaches the error handler before any output has started.
			builder.QueryBegin();
	                //add a single row
	                builder.DatasetStart();
	                builder.ProcessMetaData(metaData);
	                builder.DataBegin();
				builder.PrintTimestamp(loaded.getTime());
	                builder.PrintString(value);
					builder.DataEnd();
					builder.DatasetEnd();
					builder.QueryComplete();
		}
		catch(Exception e)
		{
			// Unlike the other services, this path adds no message and does not call
			// QueryComplete, so the response is left to ErrorHandler.
			ErrorHandler.handleError(this,e);
	    }
    }
}
