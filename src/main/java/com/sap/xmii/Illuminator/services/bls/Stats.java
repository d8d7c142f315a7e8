/*
 * Reads the ID request parameter as a transaction id, gets that transaction's statistics rows and
 * a map of associated transaction names from TransactionManager, and writes them as one
 * eleven-column dataset through the request's builder. The builder is driven in a fixed order:
 * QueryBegin, DatasetStart, ProcessMetaData, one DataBegin/DataEnd pair per row, DatasetEnd,
 * QueryComplete. Any exception ends in a fatal message and a QueryBegin/QueryComplete pair with no
 * dataset.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.TransactionStatInfo;

import java.sql.Types;
import java.util.List;
import java.util.Map;

public class Stats implements IRequestProcessor
{
	@Override
	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		try
		{
			String id = data.getParameters().getParameter("ID");
			// A null or empty id is rejected before parsing, and the thrown exception is handled
			// by the catch block below.
			if(StringUtil.isNullOrEmpty(id))
			{
				throw new Exception("Transaction id invalid or not specified.");
			}
			// Non-numeric text such as "abc" makes parseLong throw NumberFormatException, which
			// the same catch block handles.
			long transactionId = Long.parseLong(id);
			Map<Long, String> transactions = TransactionManager.getAssociatedTransactions(transactionId);

			List<TransactionStatInfo> list = TransactionManager.getStats(transactionId);
			// Names and types pair by position, so both arrays and the Print calls in the loop
			// must keep the same eleven-column order.
			MetaData[] metaData = MetaDataGenerator.generate(new String[] {
				"ID",
				"TransactionName",
				"RootID",
				"ParentID",
				"ActionName",
				"Destination",
				"Average",
				"Minimum",
				"Maximum",
				"Total",
				"Count"
			}, new int[] {
				Types.BIGINT,
				Types.VARCHAR,
				Types.BIGINT,
				Types.BIGINT,
				Types.VARCHAR,
				Types.VARCHAR,
				Types.DOUBLE,
				Types.DOUBLE,
				Types.DOUBLE,
				Types.DOUBLE,
				Types.BIGINT
			});

			builder.QueryBegin();
			builder.DatasetStart();

			builder.ProcessMetaData(metaData);

			for(TransactionStatInfo info : list)
			{
				builder.DataBegin();
				builder.PrintLong(info.getTrxId());
				// The name is looked up by the row's own transaction id; with no map entry, get
				// returns null and null is printed.
				builder.PrintString(transactions.get(info.getTrxId()));
				builder.PrintLong(info.getRootId());
				builder.PrintLong(info.getParentId());
				builder.PrintString(info.getActionName());
				builder.PrintString(info.getDestination());
				builder.PrintDouble(info.getAverage());
				builder.PrintDouble(info.getMin());
				builder.PrintDouble(info.getMax());
				builder.PrintDouble(info.getTotal());
				builder.PrintLong(info.getCount());
				builder.DataEnd();
			}

			builder.DatasetEnd();
			builder.QueryComplete();
		}
		catch(Exception x)
		{
			data.getMessageStore().addFatalMessage("Unable to read transaction statistics, " + x);
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}
}
