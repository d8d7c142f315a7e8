/*
 * Removes one resource content type from those ResponseHeaderManager accepts, passing the
 * requesting user along. It answers with a message and an empty query: "Successful" on success, or
 * the exception's text as a fatal message.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.security.ResponseHeaderManager;
import com.sap.xmii.system.Logger;

/**
 * This class processes requests to remove data about a specific content type.
 */
public class RemoveContentType implements IRequestProcessor
{
    private static final Logger LOG = new Logger(RemoveContentType.class);
    
    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData data) 
    {
        try
        {
            String contentType = data.getParameters().getParameter("ResourceContentType");
            // The ResourceContentType parameter is passed exactly as read, with no null or empty
            // check here, and anything the call throws becomes the fatal message below.
            ResponseHeaderManager.removeValidContentType(contentType, data.getUser());
            data.getMessageStore().addMessage("Successful");
            data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();       
        }
        catch (Exception ex)
        {
            data.getMessageStore().addFatalMessage(ex.toString());
            data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();       
        }
    }

}
