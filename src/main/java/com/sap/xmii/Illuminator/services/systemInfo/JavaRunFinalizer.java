/*
 * Asks the JVM to run pending finalizers via Runtime.runFinalization, then reports success or the
 * error text as a message and emits an empty query. Throwable is caught, so errors are reported as
 * well as exceptions.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

public class JavaRunFinalizer implements IRequestProcessor {

	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		try {

			Runtime rt = Runtime.getRuntime();

			rt.runFinalization();
			data.getMessageStore().addMessage("Successful");
			builder.QueryBegin();
			builder.QueryComplete();
		} catch (Throwable e) {
			data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
			builder.QueryBegin();
			builder.QueryComplete();
		}
	}

}
