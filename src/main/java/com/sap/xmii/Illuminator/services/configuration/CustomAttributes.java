/*
 * Exports or imports custom security attributes together with their attribute mappings as one XML
 * document. Export combines both lists through CustomAttributeManager.toXML and streams the
 * document as text/xml. Import parses the Payload and saves each attribute under the requesting
 * user, then each mapping. It finishes with a success message and an empty query. Errors are
 * logged and given to ErrorHandler.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.CustomAttribute;
import com.sap.xmii.Illuminator.security.CustomAttributeManager;
import com.sap.xmii.Illuminator.security.CustomAttributeMapInfo;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.util.List;

import org.w3c.dom.Document;

public class CustomAttributes implements IRequestProcessor
{
    private static final Logger LOG = new Logger(Security.class);

    @Override
    public void processRequest(QueryData data)
    {
        String type = data.getParameters().getParameter("Type");
        IDataConsumer builder = data.getBuilder();
        if ("Export".equalsIgnoreCase(type))
        {
            try
            {
                // Attributes and mappings are fetched separately but written into one document, so
                // import reads both parts back from that same document.
                List<CustomAttribute> attributes = CustomAttributeManager.getAttributes();
                List<CustomAttributeMapInfo> attributeMappings = CustomAttributeManager.getAttributeMaps();
                Document doc = CustomAttributeManager.toXML(attributes, attributeMappings) ;
                data.getResponse().setContentType("text/xml");
                XMLHandler.outputXMLDoc(doc, data.getOutputStream());
            }
            catch (Throwable t)
            {
                LOG.error("Unable to export schedules", t);
                ErrorHandler.handleError(this, t);
            }
        }
        else if ("Import".equalsIgnoreCase(type))
        {
            // A missing Payload is reported through ErrorHandler as an invalid parameter.
            String payload = data.getParameters().getParameter("Payload");
            if (payload == null)
            {
                ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Payload");
            }

            // The username is read once from the request and passed with every attribute save.
            String username = SessionHandler.getUsername(data.getRequest());
            try
            {
                Document doc = XMLHandler.createDocument(payload);
                SessionHandler.getLocalizer(data.getRequest());

                // Attributes are saved before any mapping. An exception while saving attributes
                // means no mapping from this payload is saved.
                CustomAttribute[] attributes = CustomAttributeManager.fromXMLAttributes(doc);
                for (int i = 0; i < attributes.length; i++)
                {
                    LOG.debug("Saving custom attribute "+attributes[i]);
                    CustomAttributeManager.save(attributes[i], username);
                }

                // Mappings are read from the same parsed document and saved without a username.
                CustomAttributeMapInfo[] infos = CustomAttributeManager.fromXMLMapping(doc);
                for (int i = 0; i < infos.length; i++)
                {
                    LOG.debug("Saving custom attribute mapping "+infos[i]);
                    CustomAttributeManager.save(infos[i]);
                }

                // This is reached only when every attribute and mapping has saved without
                // throwing.
                data.getMessageStore().addMessage("Successful");
                builder.QueryBegin();
                builder.QueryComplete();
            }
            catch (Throwable t)
            {
                LOG.error("Unable to process request", t);
                ErrorHandler.handleError(this, t);
            }
        }
    }
}
