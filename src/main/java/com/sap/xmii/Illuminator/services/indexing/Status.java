/*
 * Reports indexer progress to users who hold the Indexing control permission. The running state
 * and the processed-versus-total file counts go to the message store, and the indexer's result
 * strings are emitted as a one-column Name dataset. Without the permission, or on any error, only
 * a fatal message and an empty query are produced.
 */
package com.sap.xmii.Illuminator.services.indexing;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.indexing.Indexer;
import com.sap.xmii.system.SessionHandler;

import java.sql.Types;
import java.util.List;

public class Status implements IRequestProcessor {

    @Override
    public void processRequest(QueryData data) {
        IDataConsumer builder = data.getBuilder();
        try {
            User user = SessionHandler.getUser(data.getRequest());
            // The permission check runs before anything is read from Indexer, so a caller without
            // it receives no status at all.
            if (!user.hasPermission(new UMEPermissionActionManager("Indexing", "control")))
                throw new Exception("Insufficient permission for operation");
            // For example, with the indexer stopped and 3 of 10 files done, the messages read
            // "Indexer is not running" and "Processed 3 of 10 files".
            data.getMessageStore().addMessage("Indexer is " + (Indexer.isRunning() ? "" : "not ") + "running");
            data.getMessageStore().addMessage("Processed " + Indexer.getProcessed() + " of " +
                    Indexer.getNumberItems() + " files");
            MetaData metaData[] =
                    MetaDataGenerator.generate(new String[]{"Name"}, new int[]{Types.VARCHAR});
            builder.QueryBegin();
            builder.DatasetStart();
            builder.ProcessMetaData(metaData);
            List<String> results = Indexer.getResult();
            for (String s : results) {
                builder.DataBegin();
                builder.PrintString(s);
                builder.DataEnd();
            }
            builder.DatasetEnd();
            builder.QueryComplete();
        } catch (Exception x) {
            data.getMessageStore().addFatalMessage("Unable to to get indexer status, " + x);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
