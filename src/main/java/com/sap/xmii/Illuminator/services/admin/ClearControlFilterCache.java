/*
 * Asks the cache manager, over the service update message channel, to clear the control filter
 * cache. It then reports either success or the failure text and closes an empty query result.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.system.QueryData;

public class ClearControlFilterCache implements IRequestProcessor {

    public ClearControlFilterCache() {

    }

    public void processRequest(QueryData data) {
        IDataConsumer builder = data.getBuilder();

        try{
            ServiceUpdateMessageSender.getInstance().sendMessage("CACHE_MANAGER", "clearControlFilter", "");
            data.getMessageStore().addMessage("Successful");
            builder.QueryBegin();
            builder.QueryComplete();
        } catch (Exception x){
            data.getMessageStore().addFatalMessage("Unable to clear cache, " + x);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
