/*
 * Writes the stored output of one transaction as raw bytes straight to the HTTP response,
 * bypassing the IDataConsumer on success. The ID is resolved to TransactionLogData as in the log
 * view; when no output is stored, a plain message and an empty query are returned instead.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.lhcommon.common.BinaryData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.gui.TransactionLogData;

import java.io.OutputStream;

public class ViewOutput implements IRequestProcessor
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
			if(logData == null)
			{
				throw new Exception("Transaction id invalid or not specified.");
			}

			BinaryData bd = logData.getInstanceOutput();

			// Both a null BinaryData and one reporting isNull count as no output; the return skips
			// the raw write below.
			if(bd == null || bd.isNull())
			{
				data.getMessageStore().addMessage("No transaction output");
				builder.QueryBegin();
				builder.QueryComplete();
				return;
			}

			{
				// Write the raw transaction output directly to the response
				OutputStream out = data.getResponse().getOutputStream();
				BinaryData outdata = logData.getInstanceOutput();
				// On this path the builder is not called at all; only the bytes from getData are
				// written.
				out.write(outdata.getData());
			}
		}
		catch(Exception x)
		{
			data.getMessageStore().addFatalMessage("Unable to process request, " + x);
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}
}
