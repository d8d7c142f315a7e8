/*
 * Callable that runs one request through `CatalogConnector.doProcessRequest`, settles any fatal
 * message, and returns the XML document finished by the request's builder. That builder must be an
 * ETCXMLBuilder, or the casts fail.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.ETCXMLBuilder;

import java.util.concurrent.Callable;

import org.w3c.dom.Document;

public class CatalogQueryConnectorWorker implements Callable<Document>{
    QueryData data ;
    CatalogConnector connector;
    
    public CatalogQueryConnectorWorker(QueryData data, CatalogConnector connector)
    {
        this.data = data; 
        this.connector = connector;
    }
    
    public Document call() throws Exception 
    {
        Document doc = null;
        connector.doProcessRequest(this.data);
        
        if(!StringUtil.isNullOrEmpty(data.getMessageStore().getFatalMessage()))
        {
            // If AllowBuffering is missing or "false" in any case, the fatal message is turned
            // into an ordinary message and the fatal slot is cleared, so a document is still
            // returned. Any other value makes the failure throw CommunicationException.
            if(data.getParameters().getParameter("AllowBuffering") == null || data.getParameters().getParameter("AllowBuffering").equalsIgnoreCase("false"))
            {
                data.getMessageStore().addMessage(data.getMessageStore().getFatalMessage());
                data.getMessageStore().addFatalMessage(null);
            }
            else
            {
                throw new CommunicationException(data.getMessageStore().getFatalMessage());
            }
        }
        ((ETCXMLBuilder)data.getBuilder()).createErrorElements();
        ((ETCXMLBuilder)data.getBuilder()).QueryComplete();
        // Error elements and QueryComplete are written into the builder before the final document
        // is read from it.
        doc = ((ETCXMLBuilder)data.getBuilder()).getFinalDocument();
        
        return doc;
    }
}
