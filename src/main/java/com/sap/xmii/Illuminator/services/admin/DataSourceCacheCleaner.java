/*
 * Sends a clear_all request on the CLEAR_DS_CACHE channel of the service update messenger. It then
 * reports success or the failure text with an empty query result.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.system.QueryData;

public class DataSourceCacheCleaner implements IRequestProcessor {

    public DataSourceCacheCleaner() {

    }

    public void processRequest(QueryData data) {
        IDataConsumer builder = data.getBuilder();

        try{
            ServiceUpdateMessageSender sender = ServiceUpdateMessageSender.getInstance();
            // The payload here is null, whereas the control filter clear passes an empty string.
            sender.sendMessage("CLEAR_DS_CACHE", "clear_all", null);
            data.getMessageStore().addMessage("Successful");
            builder.QueryBegin();
            builder.QueryComplete();
        } catch (Exception x){
            data.getMessageStore().addFatalMessage("Unable to clear data source cache, " + x);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
