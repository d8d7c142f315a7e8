/*
 * Starts the indexer for users holding the Indexing control permission, leaving existing index
 * entries in place, and reports success or the failure text as a message around an empty query.
 */
package com.sap.xmii.Illuminator.services.indexing;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.indexing.Indexer;
import com.sap.xmii.system.SessionHandler;

public class Start implements IRequestProcessor {

    @Override
    public void processRequest(QueryData data) {
        IDataConsumer builder = data.getBuilder();
        try {
            User user = SessionHandler.getUser(data.getRequest());
            // A refused check throws before start() is called, so the catch reports it like any
            // other failure.
            if (!user.hasPermission(new UMEPermissionActionManager("Indexing", "control")))
                throw new Exception("Insufficient permission for operation");
            Indexer.start();
            data.getMessageStore().addMessage("Successful");
            // The response carries no dataset, because the message store holds the result.
            builder.QueryBegin();
            builder.QueryComplete();
        } catch (Exception x) {
            data.getMessageStore().addFatalMessage("Unable to start indexer, " + x);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
