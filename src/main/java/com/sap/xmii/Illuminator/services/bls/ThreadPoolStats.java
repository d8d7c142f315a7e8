/*
 * Reports one row of settings and counters from the shared TransactionThreadManager through the
 * request's builder. It uses the same builder order as the per-transaction statistics: QueryBegin,
 * DatasetStart, ProcessMetaData, one DataBegin/DataEnd row, DatasetEnd, QueryComplete. No request
 * parameters are read. If any step throws, a fatal message is stored and the query is closed with
 * no dataset.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.bls.engine.TransactionThreadManager;

import java.sql.Types;

public class ThreadPoolStats implements IRequestProcessor
{
	@Override
	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		try
		{
			// Boolean flags are reported as integer columns (1/0)
			MetaData[] metaData = MetaDataGenerator.generate(new String[] {
				"BasicThreading",
				"AllowsCoreThreadTimeout",
				"ActiveCount",
				"CorePoolSize",
				"PoolSize",
				"LargestPoolSize",
				"MaximumPoolSize",
				"TaskCount",
				"CompletedTaskCount",
				"KeepAliveTime"
			}, new int[] {
				Types.INTEGER,
				Types.INTEGER,
				Types.INTEGER,
				Types.INTEGER,
				Types.INTEGER,
				Types.INTEGER,
				Types.INTEGER,
				Types.BIGINT,
				Types.BIGINT,
				Types.BIGINT
			});

			builder.QueryBegin();
			builder.DatasetStart();

			builder.ProcessMetaData(metaData);

			TransactionThreadManager mgr = TransactionThreadManager.INSTANCE;

			builder.DataBegin();
			// Each boolean becomes 1 or 0 so it fits the INTEGER columns declared above.
			builder.PrintInteger(mgr.basicThreading ? 1 : 0);
			builder.PrintInteger(mgr.allowsCoreThreadTimeOut() ? 1 : 0);
			builder.PrintInteger(mgr.getActiveCount());
			builder.PrintInteger(mgr.getCorePoolSize());
			builder.PrintInteger(mgr.getPoolSize());
			builder.PrintInteger(mgr.getLargestPoolSize());
			builder.PrintInteger(mgr.getMaximumPoolSize());
			// The last three values are printed as longs to match their BIGINT columns.
			builder.PrintLong(mgr.getTaskCount());
			builder.PrintLong(mgr.getCompletedTaskCount());
			builder.PrintLong(mgr.getKeepAliveTime());
			builder.DataEnd();

			builder.DatasetEnd();
			builder.QueryComplete();
		}
		catch(Exception x)
		{
			data.getMessageStore().addFatalMessage("Unable to read transaction statistics, " + x);
			// Opening and completing the query with no dataset gives the caller an empty result
			// alongside the fatal message.
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}
}
