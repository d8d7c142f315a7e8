/*
 * Handles an Export request that checks a KPI for missing data. The Payload XML names the KPI
 * path, its dimension name and value pairs, and a start and end date, and these are passed to
 * KPIManager. When gaps are found, the XML it builds is streamed back with each apostrophe in the
 * timestamp text turned into a line break. Any other Type only sets the XML content type and
 * writes no body.
 */
package com.sap.xmii.Illuminator.services.mdo;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.XMLBuilderUtil;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;

import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CheckData implements IRequestProcessor
{
    private static Logger LOG = new Logger(CheckData.class);
    
    @Override
        public void processRequest(QueryData data)
    {
        OutputStream oStrm = null;
        

        // Get the request data
        String type = data.getParameters().getParameter("Type");

        // The content type is set before the Type check, so it applies even when nothing is
        // written.
        data.getResponse().setContentType("text/xml");

        User user = SessionHandler.getUser(data.getRequest());                

        // *****************************************************************
        // Check the KPI described by the payload for missing data between
        // its start and end dates and write the result as XML.
        // *****************************************************************
        if ("Export".equalsIgnoreCase(type))
        {
            String payload = data.getParameters().getParameter("Payload");
            // Without a payload, the error handler reports the missing parameter and no output
            // stream is obtained.
            if (payload == null)
            {
                ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", "Payload");
                return;
            }

            try
            {
                //create a document from the payload
                Document doc = XMLHandler.createDocument(payload);
                oStrm = data.getOutputStream();
                //get the dimension nodes from the payload
                XPathEvaluator eval = new XPathEvaluator(doc);
                NodeList nodes = eval.selectList("/KPI/Dimension");
                // The /KPI root supplies Path, StartDate and EndDate, and each /KPI/Dimension
                // child adds one dimension from its Name and Value attributes.
                Element root = (Element) eval.select("/KPI");
                String kpiPath = root.getAttribute("Path");
                List<ETCKpiDimension> dimList = new ArrayList<>();
                List<String> resultList = new ArrayList<>();
                for(int i = 0; i < nodes.getLength(); i++)
                {
                    Element element = (Element)nodes.item(i);
                    String name = element.getAttribute("Name");
                    String value = element.getAttribute("Value");
                    dimList.add(new ETCKpiDimension(name,value));
                }
                // Both dates are stripped of their timestamp wrapper before being passed to
                // KPIManager.
                String startTime = removeTimestampIndicator(root.getAttribute("StartDate"));
                String endTime = removeTimestampIndicator(root.getAttribute("EndDate"));
                try{
                        resultList = KPIManager.getKpiMissingDateWithStartEndTime(kpiPath,dimList,user,startTime,endTime);
                        // An empty result writes nothing, so the response body stays empty.
                        if(resultList.size() > 0)
                        {
                            Document resultDocument = KPIManager.convertTimeStampToXML(resultList, dimList, kpiPath);
                            XPathEvaluator eval1 = new XPathEvaluator(resultDocument);
                            Element timeRoot = (Element)eval1.select("/KPI/TimeStamp");
                            // Only the first child node of the first /KPI/TimeStamp element is
                            // rewritten; text "a'b'c" becomes three lines: a, b and c.
                            String sContent =  timeRoot.getFirstChild().getNodeValue();
                            sContent = sContent.replaceAll("'", "\n");
                            timeRoot.getFirstChild().setNodeValue(sContent);
                            XMLHandler.outputXMLDoc(resultDocument, oStrm);
                        }
                }
                catch(KPIMonitorRuntimeException ex){
                    // A KPI monitor error is written as fatal-error XML into the same stream,
                    // instead of reaching the outer handler.
                    XMLBuilderUtil.writeFatalError(oStrm, ex.getMessage());
                }
                oStrm.close();
            }
            catch (Exception e)
            {
                // Any other failure, including malformed payload XML, is logged and then passed to
                // the error handler.
                LOG.error("Error occurs when checking kpi missing data",e);
                ErrorHandler.handleError(this, e);
            }
            finally
            {
                // This also closes the stream on paths where an exception skipped the close above.
                StringUtil.closeStream(oStrm);
            }
        }
    }

    /**
     * Removes every "timestamp:", "[" and "]" anywhere in the string, so "timestamp:[abc]" becomes
     * "abc"; text without them comes back unchanged.
     */
    private String removeTimestampIndicator(String str_Time)
    {
        str_Time = str_Time.replace("timestamp:", "");
        str_Time = str_Time.replace("[", "");
        str_Time = str_Time.replace("]", "");
        return str_Time;
    }
    
}
