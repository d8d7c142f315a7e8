/*
 * Clears the resource content type cache. It first broadcasts a clear request to CACHE_MANAGER
 * through ServiceUpdateMessageSender, then resets the local cache in ResponseHeaderManager. It
 * answers with "Successful" or the exception text as a fatal message, each with an empty query.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.security.ResponseHeaderManager;

/**
 * This class processes requests to reset the ContentType cache in the server, without restarting it.
 */
public class ResetContentTypeCache implements IRequestProcessor
{
    /* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData data) 
    {
        try
        {
            // The broadcast runs first, so if sending throws, the local reset is skipped and only
            // the fatal message is returned.
            ServiceUpdateMessageSender.getInstance().sendMessage("CACHE_MANAGER", "clearResourceContentType", null);
            ResponseHeaderManager.resetContentTypeCache();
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
