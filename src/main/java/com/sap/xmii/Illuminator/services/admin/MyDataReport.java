package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.SessionHandler;

/**
 * Returns the UserDataReport of the signed-in user: the custom attributes and the profile of the
 * user who asks, whatever user the UserName parameter names.
 */
public class MyDataReport implements IRequestProcessor {

	/** Standard processor method */
	public void processRequest(QueryData data) {
		data.getParameters().addSystemParameter("UserName", SessionHandler.getUsername(data.getRequest()));
		new UserDataReport().processRequest(data);
	}
}
