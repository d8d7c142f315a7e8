/*
 * Lists the login names of users with active sessions by passing them to ListProcessor with the
 * label IllumLoginName, between QueryBegin and QueryComplete.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.SessionHandler;

/**
 * List active users.
 */
public class Who implements IRequestProcessor {

	public void processRequest(QueryData wrapper) {
		IDataConsumer builder = wrapper.getBuilder();
		builder.QueryBegin();
		ListProcessor LP = new ListProcessor(builder);
		LP.processData(SessionHandler.getActiveSessionUsernames(), "IllumLoginName");
		builder.QueryComplete();
	}

}
