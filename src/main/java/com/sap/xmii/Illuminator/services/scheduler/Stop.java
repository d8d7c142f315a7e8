/*
 * Stops the scheduler through CronManager, passing the requesting user's name. The outcome is
 * recorded as a message in the request's message store. Both the success and the failure path then
 * emit an empty query, QueryBegin followed by QueryComplete.
 */
package com.sap.xmii.Illuminator.services.scheduler;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.scheduler.CronManager;

public class Stop implements IRequestProcessor {

    public void processRequest(QueryData data) 
    {
        IDataConsumer builder = data.getBuilder();
        
        try 
        {
            String user = data.getUsernameFromRequest();
            
            // A missing user name falls back to a fixed name, so stopScheduler never receives
            // null.
            if (user == null)
                user = "StopService";

            CronManager.stopScheduler(user);
                        
            data.getMessageStore().addMessage("Successful");
            builder.QueryBegin();
            builder.QueryComplete();
        }
        catch (Exception e)
        {
            data.getMessageStore().addFatalMessage("Unable to stop scheduler, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
