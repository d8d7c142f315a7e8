/*
 * Hands cache viewing to TransactionCache.INSTANCE, which writes its own output into the request's
 * IDataConsumer; only the IncludeSize flag is parsed here.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.bls.engine.cache.TransactionCache;

public class ViewCache implements IRequestProcessor
{

	@Override
	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		String includeSizeValue = data.getParameters().getParameter("IncludeSize");
		// Boolean.parseBoolean gives true only for "true" in any letter case; a missing parameter
		// or other text gives false.
		boolean includeSize = Boolean.parseBoolean(includeSizeValue);

		try
		{
			TransactionCache.INSTANCE.processView(builder, includeSize);
		}
		catch(Throwable x)
		{
			// Catching Throwable means errors, not just exceptions, also end here.
			data.getMessageStore().addFatalMessage("Unable to load cache information, " + x);
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}

}
