/*
 * Exports or imports client property tokens as XML, chosen by the Type parameter. Export
 * serializes all tokens and writes the document directly to the response stream as text/xml,
 * bypassing the builder. Import parses the Payload into tokens and merges them by device, then
 * reports success through the message store and an empty query. Failures are logged and passed to
 * ErrorHandler.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.config.ClientProperties;
import com.sap.xmii.Illuminator.config.MimeToken;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;

import org.w3c.dom.Document;

public class ClientProps implements IRequestProcessor
{
    private static final Logger LOG = new Logger(ClientProps.class);

    @Override
    public void processRequest(QueryData data)
    {
        // The match ignores case; a null or other value takes the final else branch.
        String type = data.getParameters().getParameter("Type");
        IDataConsumer builder = data.getBuilder();
        if ("Export".equalsIgnoreCase(type))
        {
            try
            {
                MimeToken[] tokens = ClientProperties.getTokens();
                Document doc = ClientProperties.toXML(tokens);
                // The content type is set before writing so the client sees raw XML rather than
                // builder output.
                data.getResponse().setContentType("text/xml");
                XMLHandler.outputXMLDoc(doc, data.getOutputStream());
            }
            catch (Throwable t)
            {
                LOG.error("Unable to export client propeties", t);
                ErrorHandler.handleError(this, t);
            }
        }
        else if ("Import".equalsIgnoreCase(type))
        {
            // A missing Payload is reported to ErrorHandler as an invalid parameter.
            String payload = data.getParameters().getParameter("Payload");
            if (payload == null)
            {
                ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Payload");
            }
            try
            {
                Document doc = XMLHandler.createDocument(payload);
                MimeToken[] tokens = ClientProperties.fromXML(doc);
                for (int i = 0; i < tokens.length; i++)
                {
                    // Tokens are keyed by device: a device already present is updated, any other
                    // is added. Re-importing the same document therefore updates rather than adds.
                    MimeToken token = ClientProperties.getToken(tokens[i].getDevice());
                    if (token == null)
                    {
                        ClientProperties.add(tokens[i]);
                    }
                    else
                    {
                        ClientProperties.update(tokens[i]);
                    }
                }
                // This is reached only after every token is handled. If a token throws midway, the
                // earlier ones have already been passed to add or update.
                data.getMessageStore().addMessage("Successful");
                builder.QueryBegin();
                builder.QueryComplete();
            }
            catch (Throwable t)
            {
                LOG.error("Unable to import client properties", t);
                ErrorHandler.handleError(this, t);
            }
        }
        else
        {
            ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Type");
        }
    }
}
