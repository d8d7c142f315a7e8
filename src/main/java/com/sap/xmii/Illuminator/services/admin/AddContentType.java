/*
 * Registers one more allowed response content type, taken from the ResourceContentType request
 * parameter, for the requesting user, and answers with a message plus an empty query result.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.security.ResponseHeaderManager;
import com.sap.xmii.system.Logger;

public class AddContentType implements IRequestProcessor {
    private static final Logger LOG = new Logger(AddContentType.class);

    public AddContentType() {
    }

    /*
     * (non-Javadoc)
     *
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    public void processRequest(QueryData data) {
        try{
            String contentType = data.getParameters().getParameter("ResourceContentType");
                ResponseHeaderManager.addValidContentType(contentType, data.getUser());
            data.getMessageStore().addMessage("Successful");
            data.getBuilder().QueryBegin();
				data.getBuilder().QueryComplete();
            return;
        }catch(Exception ex){
            // The exception text goes to the message store as a fatal message. The empty
            // QueryBegin/QueryComplete pair still runs, so the response is framed the same way as
            // on success.
            data.getMessageStore().addFatalMessage(ex.toString());
            data.getBuilder().QueryBegin();
				data.getBuilder().QueryComplete();
            return;
        }
    }

}
