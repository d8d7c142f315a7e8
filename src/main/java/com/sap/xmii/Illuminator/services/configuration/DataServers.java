/*
 * Administers data server definitions through the Type parameter: Export, Import, Delete, Enable
 * or Disable. processRequest only dispatches to the matching private method. Export and import
 * both go through a ServerSecureDataHandler built with an encryptor derived from the request.
 * Delete and enable act on one server by its Name. Each write reports success as a message plus an
 * empty query, and any failure is logged and sent to ErrorHandler.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.server.ServerSecureDataHandler;
import com.sap.xmii.Illuminator.services.ServiceUtils;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import org.w3c.dom.Document;

public class DataServers implements IRequestProcessor
{
    private static final Logger LOG = new Logger(DataServers.class);

    @Override
    public void processRequest(QueryData data)
    {
        String type = data.getParameters().getParameter("Type");
        IDataConsumer builder = data.getBuilder();
        // Matching ignores case, and Enable and Disable share doEnable, differing only in the
        // flag.
        if ("Export".equalsIgnoreCase(type))
        {
            this.doExport(data);
        }
        else if ("Import".equalsIgnoreCase(type))
        {
            this.doImport(data, builder);
        }
        else if ("Delete".equalsIgnoreCase(type))
        {
            this.doDelete(data, builder);
        }
        else if ("Enable".equalsIgnoreCase(type))
        {
            this.doEnable(data, builder, true);
        }
        else if ("Disable".equalsIgnoreCase(type))
        {
            this.doEnable(data, builder, false);
        }
        else
        {
            ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Type");
        }
    }

    private void doExport(QueryData data)
    {
        try
        {
            // The same request-derived encryptor feeds the handler on import, so exported
            // documents are produced by the same handler type that reads them back.
            Encryptor encryptor = ServiceUtils.getEncryptor(data);
            ServerSecureDataHandler handler = new ServerSecureDataHandler(encryptor);
            Document doc = handler.load();
            data.getResponse().setContentType("text/xml");
            // The document goes straight to the response stream; no builder output or success
            // message is produced on export.
            XMLHandler.outputXMLDoc(doc, data.getOutputStream());
        }
        catch (Throwable t)
        {
            LOG.error("Unable to export data servers", t);
            ErrorHandler.handleError(this, t);
        }
    }

    private void doImport(QueryData data, IDataConsumer builder)
    {
        String payload = data.getParameters().getParameter("Payload");
        if (payload == null)
        {
            // A missing Payload is reported to ErrorHandler as an invalid parameter.
            ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Payload");
        }
        String flag = data.getParameters().getParameter("Disabled");
        // Boolean.valueOf is true only for "true" in any case. A null or any other value gives
        // false.
        boolean displayDisabled = Boolean.valueOf(flag);

        try
        {
            Encryptor encryptor = ServiceUtils.getEncryptor(data);
            Document doc = XMLHandler.createDocument(payload);
            ServerSecureDataHandler handler = new ServerSecureDataHandler(encryptor);
            // The third argument is the negated flag. For example, Disabled absent →
            // displayDisabled false → true is passed; Disabled=true → false is passed.
            handler.save(doc, SessionHandler.getUser(data.getRequest()),  !displayDisabled);
            data.getMessageStore().addMessage("Successful");
            builder.QueryBegin();
            builder.QueryComplete();
        }
        catch (Throwable t)
        {
            LOG.error("Unable to import data servers", t);
            ErrorHandler.handleError(this, t);
        }
    }

    private void doDelete(QueryData data, IDataConsumer builder)
    {
        String name = data.getParameters().getParameter("Name");
        try
        {
            // Throwing here sends a null or empty name through the same catch, so it is logged
            // with the name and reported like any other failure.
            if (StringUtil.isNullOrEmpty(name))
            {
                throw new Exception("No server name was specified");
            }

            ServerManager.delete(name);
            data.getMessageStore().addMessage("Successful");
            builder.QueryBegin();
            builder.QueryComplete();
        }
        catch (Throwable t)
        {
            LOG.error("Unable to delete data server "+name, t);
            ErrorHandler.handleError(this, t);
        }
    }

    private void doEnable(QueryData data, IDataConsumer builder, boolean value)
    {
        String name = data.getParameters().getParameter("Name");
        try
        {
            if (StringUtil.isNullOrEmpty(name))
            {
                throw new Exception("No server name was specified");
            }

            // A name that is not found is turned into an exception rather than passed on as null.
            Server server = ServerManager.get(name);
            if (server == null)
            {
                throw new Exception("Server "+name+" does not exist");
            }

            // Only the in-memory Server changes here. The update call below persists the change
            // and records the requesting user's name.
            server.setEnabled(value);
            if (DataServers.LOG.isDebugEnabled())
              DataServers.LOG.debug("Set server enabled state to " + value);

            ServerManager.update(server, SessionHandler.getUsername(data.getRequest()));
            data.getMessageStore().addMessage("Successful");
            builder.QueryBegin();
            builder.QueryComplete();
        }
        catch (Throwable t)
        {
            // The log names the server for both enable and disable failures.
            LOG.error("Unable to update data server "+name, t);
            ErrorHandler.handleError(this, t);
        }
    }
}
