package com.sap.xmii.Illuminator.services.systemInfo;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.services.handlers.Admin;
import com.sap.xmii.Illuminator.services.handlers.IService;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * UserList
 * processRequest adds System Parameter and uses Admin object to process request
 * 
 */
public class UserList implements IRequestProcessor {
    /**
     * processRequest adds System Parameter and uses Admin object to process request
     * 
     * @see IRequestProcessor#processRequest(QueryData)
     */
    @Override
    public void processRequest(QueryData data) {
        // The Mode system parameter is what makes Admin produce the user list. It must be set
        // before the request is delegated.
        data.getParameters().addSystemParameter("Mode", "UserList");
        IService service = new Admin();
        service.processRequest(data);
    }
}
