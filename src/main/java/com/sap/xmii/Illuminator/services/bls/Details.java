/*
 * Looks up one transaction's log details by the ID parameter and writes them as a single dataset
 * with one row of ten columns. Any failure becomes a fatal message over an empty query.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.gui.TransactionLogData;

import java.sql.Types;

/**
 * Service returns the details of a transaction.
 *
 */
public class Details implements IRequestProcessor {
	
	/**
	 * Builds the transaction details dataset.
	 */
    public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();		
		try {
			String id = data.getParameters().getParameter( "ID" );
			
			if (StringUtil.isNullOrEmpty(id)) {
				// A plain Exception is thrown so that the catch below reports it like any other
				// failure.
				throw new Exception("Transaction id invalid or not specified.");
			}

			// A non-numeric id makes new Long throw NumberFormatException, which the same catch
			// handles.
			TransactionLogData logData = TransactionManager.getTransactionLogDetails(new Long(id));			
			// A null result is reported with the same message as a missing id.
			if(logData == null){
				throw new Exception("Transaction id invalid or not specified.");
			}
			MetaData[] metaData = MetaDataGenerator.generate(
				new String[] { "NAME", "SERVER", "STATUS", "RUNTIME", "RUNNING_USER", "STARTTIME", "ENDTIME", "DURATION", "EXPIRATION", "LOG" }, 
				new int[] { Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.BIGINT, Types.TIMESTAMP, Types.VARCHAR }
			);		
			// Output begins only after a successful lookup, so lookup failures send only the empty
			// query from the catch.
			builder.QueryBegin();
			builder.DatasetStart();
			builder.ProcessMetaData(metaData);	
			builder.DataBegin();
			builder.PrintString(logData.getName());
			builder.PrintString(logData.getServer());
			builder.PrintString(logData.getStatus().toString());
			// Runtime mode 1 is shown as Async; any other value is shown as Sync.
			builder.PrintString(logData.getRuntimeMode()==1?"Async":"Sync");
			builder.PrintString(logData.getRunningUser());
			// A missing start time, like the end and expiration times below, is printed as
			// Long.MIN_VALUE, so every column still gets a value.
			builder.PrintTimestamp(logData.getStartTime()==null?Long.MIN_VALUE:logData.getStartTime().getTime());
			builder.PrintTimestamp(logData.getEndTime()==null?Long.MIN_VALUE:logData.getEndTime().getTime());
			builder.PrintLong(logData.getDuration());
			builder.PrintTimestamp(logData.getExpiration()==null?Long.MIN_VALUE:logData.getExpiration().getTime());
			builder.PrintString(logData.getLog());
			builder.DataEnd();
			
			builder.DatasetEnd();
			// The query is completed here on success; the catch opens and completes its own empty
			// query.
			builder.QueryComplete();	
			
		} 
		catch(Exception x) 
		{
			data.getMessageStore().addFatalMessage("Unable to process request, " + x);
			builder.QueryBegin();
			builder.QueryComplete();
		}	
	}
}
