/*
 * Requests garbage collection by sending a RUN_GC message through the ServiceUpdateMessageSender
 * singleton rather than calling the runtime directly. Success adds a message and any Throwable
 * adds a fatal message; either way an empty query follows.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.system.QueryData;

public class JavaRunGC implements IRequestProcessor
{

	public JavaRunGC()
	{
	}

	public void processRequest(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		try {
			ServiceUpdateMessageSender.getInstance().sendMessage("RUN_GC", null, null);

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
