/*
 * Clears the transaction cache for users holding the TransactionManager delete permission. It does
 * this by passing "TRANSACTION" and "clear_all" to the ServiceUpdateMessageSender singleton, then
 * returns a success message and an empty query.
 */
package com.sap.xmii.Illuminator.services.bls;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.SessionHandler;

/**
 * This service provides an interface to clear the transaction cache.
 */
public class ClearCache implements IRequestProcessor
{

    @Override
    public void processRequest(QueryData data)
    {
        // The user is fetched outside the try block, so an exception here is not converted into a
        // fatal message.
        User user = SessionHandler.getUser(data.getRequest());
        IDataConsumer builder = data.getBuilder();
        try
        {
            if (user.hasPermission(new UMEPermissionActionManager("TransactionManager", "delete")))
            {
                ServiceUpdateMessageSender sender = ServiceUpdateMessageSender.getInstance();
                sender.sendMessage("TRANSACTION", "clear_all", null);
                data.getMessageStore().addMessage("Successful");
                builder.QueryBegin();
                builder.QueryComplete();
            }
            else
            {
                // A missing permission is reported the same way as a send failure: the exception
                // text, prefixed "Unable to clear cache, ", becomes a fatal message.
                throw new Exception("Insufficient permission for operation");
            }
        }
        catch(Exception x)
        {
            data.getMessageStore().addFatalMessage("Unable to clear cache, " + x);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
}
