/*
 * Answers a role list request by adding the system parameter Mode=RoleList and passing the request
 * to the Admin service, which produces the output.
 */
package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.services.handlers.Admin;
import com.sap.xmii.Illuminator.services.handlers.IService;
import com.sap.xmii.Illuminator.system.QueryData;

public class RoleList implements IRequestProcessor {

    public RoleList() {
    }

	public void processRequest(QueryData data) {
		data.getParameters().addSystemParameter("Mode", "RoleList");

		IService service = new Admin();
		service.processRequest(data);

	}

}
