/*
 * Clears the value-mapping cache for the project named in the Project parameter by sending a
 * delete update under the VALUE_MAPPING key. It then stores a success message, or a fatal message
 * on any exception, and in both cases emits an empty query.
 */
package com.sap.xmii.Illuminator.services.blsactions.valuemap;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.system.QueryData;

public class ClearCache implements IRequestProcessor {

    public ClearCache() {

    }

    public void processRequest(QueryData data) {
        IDataConsumer builder = data.getBuilder();
        String projectName = data.getParameters().getParameter( "Project" );

        try {
            // The project name goes out as is, even when the parameter is absent.
            ServiceUpdateMessageSender.getInstance().sendMessage( "VALUE_MAPPING", "delete", projectName);

            data.getMessageStore().addMessage( "Successful" );

            // No dataset is written, so the caller reads the outcome only from the message store.
            builder.QueryBegin();
            builder.QueryComplete();
        } catch (Exception e) {
            data.getMessageStore().addFatalMessage( "Unable to clear cache, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

}
