/*
 * Exports or imports content maps as XML depending on the Type parameter. Export lists all maps,
 * converts them to one document and streams it to the response as text/xml. Import parses the
 * Payload, adds maps whose name is unknown and updates those that exist, then stores a success
 * message and emits an empty query. Exceptions are logged and handed to ErrorHandler.
 */
package com.sap.xmii.Illuminator.services.configuration;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.ContentMap;
import com.sap.xmii.Illuminator.system.ContentMapManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;

import org.w3c.dom.Document;

public class ContentMaps implements IRequestProcessor
{
    private static final Logger LOG = new Logger(ContentMaps.class);

    @Override
    public void processRequest(QueryData data)
    {
        // Type is compared without regard to case. Anything other than Export or Import is
        // reported as an invalid Type.
        String type = data.getParameters().getParameter("Type");
        IDataConsumer builder = data.getBuilder();
        if ("Export".equalsIgnoreCase(type))
        {
            try
            {
                ContentMap[] maps = ContentMapManager.list();
                Document doc = ContentMapManager.toXML(maps);
                // The XML goes straight to the output stream, so no builder calls are made on
                // export.
                data.getResponse().setContentType("text/xml");
                XMLHandler.outputXMLDoc(doc, data.getOutputStream());
            }
            catch (Throwable t)
            {
                LOG.error("Unable to export content map", t);
                ErrorHandler.handleError(this, t);
            }
        }
        else if ("Import".equalsIgnoreCase(type))
        {
            // An absent Payload is reported to ErrorHandler as an invalid parameter.
            String payload = data.getParameters().getParameter("Payload");
            if (payload == null)
            {
                ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Payload");
            }
            try
            {
                Document doc = XMLHandler.createDocument(payload);
                ContentMap[] maps = ContentMapManager.fromXML(doc);
                for (int i = 0; i < maps.length; i++)
                {
                    // The lookup by name decides between add and update, so a repeated import
                    // overwrites existing maps instead of adding new ones.
                    ContentMap map = ContentMapManager.get(maps[i].getName());
                    if (map == null)
                    {
                        ContentMapManager.add(maps[i]);
                    }
                    else
                    {
                        ContentMapManager.update(maps[i]);
                    }
                }
                // Success is reported only after the loop finishes. A failure partway leaves the
                // maps before it already submitted.
                data.getMessageStore().addMessage("Successful");
                builder.QueryBegin();
                builder.QueryComplete();
            }
            catch (Throwable t)
            {
                LOG.error("Unable to import content map", t);
                ErrorHandler.handleError(this, t);
            }
        }
        else
        {
            ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Type");
        }
    }
}
