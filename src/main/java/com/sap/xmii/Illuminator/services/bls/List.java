/*
 * Lists persisted transactions. It builds a TransactionListFilter from the Name, UserName and
 * Status parameters and the request's query time window, then fetches the matching transactions.
 * It writes one dataset with one row of thirteen columns per transaction. Any exception becomes a
 * fatal message over an empty query.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.bls.engine.TransactionListFilter;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.gui.TransactionLogInfo;

import java.sql.Types;
import java.util.Date;

/**
 * List service. Builds a list of transactions
 *
 */
public class List implements IRequestProcessor {

    public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
	
		try
		{                     

			TransactionListFilter filter = new TransactionListFilter();
			InputParams params = data.getParameters();
			// Name and UserName are passed on as read, including when they are null.
			filter.setName(params.getParameter( "Name" ));
			filter.setUsername(params.getParameter( "UserName" ));
			String status = params.getParameter( "Status" );
			
			// Status is set only when present; an empty or non-numeric value makes parseInt throw,
			// which the catch handles.
			if (status!=null)
				filter.setStatus(Integer.parseInt(status));
			
			//Set the query time filtering properties
			QueryTimes qt = data.getQueryTimes();
			
			//set the start time
				if (qt.getStartTime() != Long.MIN_VALUE)
					filter.setStartDate(new Date (qt.getStartTime()));
		
		        //set the end time                
		        if (qt.getEndTime() != Long.MIN_VALUE)
		            filter.setEndDate(new Date (qt.getEndTime()));

			// A QueryTimes value of Long.MIN_VALUE means that bound is unset, so the filter holds
			// only the start or end dates that were given.
			java.util.List<TransactionLogInfo> transactions = TransactionManager.getPersistedTransactions(filter);

			// Thirteen names and thirteen types; the loop prints thirteen values in the same
			// order, with ID printed through PrintLong.
			MetaData[] metaData = MetaDataGenerator.generate(
				new String[] { "ID", "NAME", "SERVER", "STATUS", "RUNTIME", "RUNNING_USER", "STARTTIME", "ENDTIME", "DURATION", "EXPIRATION", "MNG_THREAD_NAME", "TRX_THREAD_NAME", "ACTION_THREAD_NAME" }, 
				new int[] { Types.INTEGER, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR, Types.TIMESTAMP, Types.TIMESTAMP, Types.BIGINT, Types.TIMESTAMP, Types.VARCHAR, Types.VARCHAR, Types.VARCHAR }
			);
			
			// Output begins only after the fetch succeeds.
			builder.QueryBegin();
			builder.DatasetStart();
			builder.ProcessMetaData(metaData);
			
			// An empty list yields a dataset with metadata and no rows.
			for (TransactionLogInfo logData : transactions)
			{
				builder.DataBegin();
				builder.PrintLong(logData.getID());
				builder.PrintString(logData.getName());
				builder.PrintString(logData.getServer());
				builder.PrintString(logData.getStatus().toString());
				// Runtime mode 1 maps to Async; any other value maps to Sync.
				builder.PrintString(logData.getRuntimeMode()==1?"Async":"Sync");
				builder.PrintString(logData.getRunningUser());
				// Null start, end and expiration times are printed as Long.MIN_VALUE, so the
				// column count stays the same.
				builder.PrintTimestamp(logData.getStartTime()==null?Long.MIN_VALUE:logData.getStartTime().getTime());
				builder.PrintTimestamp(logData.getEndTime()==null?Long.MIN_VALUE:logData.getEndTime().getTime());
				builder.PrintLong(logData.getDuration());
				builder.PrintTimestamp(logData.getExpiration()==null?Long.MIN_VALUE:logData.getExpiration().getTime());
				builder.PrintString(logData.getManagedThreadName());
				builder.PrintString(logData.getTrxThreadName());
				builder.PrintString(logData.getActionThreadName());
				builder.DataEnd();	
			}
			
			builder.DatasetEnd();
			builder.QueryComplete();	
			
		} 
		catch(Exception x) 
		{
			// The exception's string form is added as a fatal message, then an empty query is
			// opened and closed.
			data.getMessageStore().addFatalMessage("Unable to process request, " + x);
			builder.QueryBegin();
			builder.QueryComplete();
		}	
	}
}
