/*
 * Returns the execution log of one transaction as a one-column dataset, one row per message. The
 * ID selects a TransactionLogData from TransactionManager, whose raw log is split into messages by
 * TransactionUtils.parseMessages. A missing ID, an unknown transaction or any other failure
 * produces a fatal message and an empty query.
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
import com.sap.xmii.bls.util.TransactionUtils;

import java.sql.Types;
import java.util.List;

public class ViewLog implements IRequestProcessor
{
	@Override
	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		try
		{
			// Read in transaction id
			String id = data.getParameters().getParameter("ID");
			if(StringUtil.isNullOrEmpty(id))
			{
				throw new Exception("Transaction id invalid or not specified.");
			}

			// Check if the transaction log exists
			TransactionLogData logData = TransactionManager.getTransactionLogDetails(new Long(id));
			// A non-numeric ID has already failed in the Long constructor with
			// NumberFormatException; an unknown id reports the same message as a missing one, so
			// the two cases look alike to the caller.
			if(logData == null)
			{
				throw new Exception("Transaction id invalid or not specified.");
			}

			MetaData[] metaData = MetaDataGenerator.generate(new String[] {
				"Message"
			}, new int[] {
				Types.VARCHAR
			});

			builder.QueryBegin();
			builder.DatasetStart();

			builder.ProcessMetaData(metaData);

			// Each parsed message becomes its own row; an empty list still yields a dataset with
			// metadata and no rows.
			List<String> tlog = TransactionUtils.parseMessages(logData.getLog());
			for(String s : tlog)
			{
				builder.DataBegin();
				builder.PrintString(s);
				builder.DataEnd();
			}

			builder.DatasetEnd();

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
