/*
 * Runs one catalog query on a worker thread and returns the result as an XML document. call() may
 * first adjust the shared QueryData's request properties. In PICAnalysis mode it switches to
 * native mode when the group-by or scope expression holds a [PE] column, and it always turns
 * buffering off for the connector. It then lets the server's connector process the request and
 * settles any fatal message by mode and buffering. Finally it can record timing and row count for
 * monitoring, and asks the ETCXMLBuilder for the finished document.
 */
package com.sap.xmii.Illuminator.connectors.ETCConnector;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.tools.builder.ETCXMLBuilder;
import com.sap.xmii.monitoring.MonitoringDataManager;

import java.util.concurrent.Callable;

import org.w3c.dom.Document;

public class CatalogQueryServerWorker implements Callable<Document>{
    Server server ;
    QueryData data;  
    String userName;
    boolean recordMonitoringData = false;
    
    public CatalogQueryServerWorker(Server server, QueryData data, String userName, boolean recordMonitoringData)
    {
        this.server= server;
        this.data = data;             
        this.userName = userName;
        this.recordMonitoringData = recordMonitoringData;
    }
    
    public Document call() throws Exception 
    {
        Document doc = null;  
        
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing
        // AllowBuffering parameter means false.
        boolean buffer = Boolean.valueOf(data.getParameters().getParameter("AllowBuffering"));
        String queryMode = data.getParameters().getParameter("Mode");
        
        if(queryMode.equals("PICAnalysis"))
        {
            boolean nativeQuery = false;
            String groupBy = data.getParameters().getRequestProperties().get("SelectedGroupByProperties");
            String scope = data.getParameters().getRequestProperties().get("ScopePeColExpression");
            if(!StringUtil.isNullOrEmpty(groupBy) && groupBy.contains("[PE]"))
            {
                //group by has pe column
                nativeQuery = true;
            }
            // The scope check runs only when the group-by has not already chosen native mode;
            // either one alone is enough.
            if(!nativeQuery && !StringUtil.isNullOrEmpty(scope) && scope.contains("[PE]"))
            {
                //scope has pe column
                nativeQuery = true;
            }
            if(nativeQuery)
            {
                //native mode
                data.getParameters().getRequestProperties().put("NativeMode", "true");
            }
        }

        // The request property is set to false for the connector, while the local buffer flag
        // keeps the caller's choice and later decides how a fatal message is handled.
        if(buffer){ data.getParameters().getRequestProperties().put("AllowBuffering", "false");}        
        // The elapsed time sent to monitoring runs from here to the update call, so it covers the
        // connector call and the message handling after it.
        long startTime = System.currentTimeMillis();
        server.getConnector().processRequest(data);
        
        if(!StringUtil.isNullOrEmpty(data.getMessageStore().getFatalMessage()))
        {
            // With buffering on outside PICAnalysis, a failure does not throw: the fatal text is
            // kept as an ordinary message and the fatal slot is set to null, so the document is
            // still built.
            if(buffer && !queryMode.equals("PICAnalysis"))
            {
                data.getMessageStore().addMessage(data.getMessageStore().getFatalMessage());
                data.getMessageStore().addFatalMessage(null);
            }
            else
            {
                if(queryMode.equals("PICAnalysis"))
                {
                    String sFatal = data.getMessageStore().getFatalMessage();
                    // For example "Timeout\r\n\tretry" becomes "Timeout retry": CR and LF are
                    // removed and tabs become spaces.
                    sFatal = sFatal.replaceAll("\\r","").replaceAll("\\n", "").replaceAll("\\t", " ");
                    data.getMessageStore().clear();
                    data.getMessageStore().addFatalMessage(sFatal);
                }
                else
                {
                    throw new CommunicationException("Failed to connect to the PCo Server " + this.server.getName() + " -- "+ data.getMessageStore().getFatalMessage());
                }
            }
        }
        if(this.recordMonitoringData)
        {
            long rowCntInt = data.getBuilder().getRowCount();
        	Template template = data.getParameters().getTemplate();
        	// Without a template, the monitoring entry gets a null name and -1 as id.
        	if (template == null)
        	{
        		MonitoringDataManager.update(server.getName(),null,-1L, userName, rowCntInt,System.currentTimeMillis()-startTime );
        	}
        	else
        	{
                MonitoringDataManager.update(server.getName(),template.getFullname(), template.getId(), userName, rowCntInt,System.currentTimeMillis()-startTime);
        	}
        }
        
        ((ETCXMLBuilder)data.getBuilder()).createErrorElements();
        ((ETCXMLBuilder)data.getBuilder()).QueryComplete();
        // The builder is cast to ETCXMLBuilder, so any other builder type fails with
        // ClassCastException; error elements are added before QueryComplete, and only then is the
        // final document fetched.
        doc = ((ETCXMLBuilder)data.getBuilder()).getFinalDocument();
        
        return doc;
    }
}
