/*
 * Runs an aggregate query: the QueryTemplate named in the request is parsed into aliased
 * sub-templates and parameter name/value pairs, the parameters are resolved onto those templates,
 * and each template is then executed on its own. Every sub-query writes into its own in-memory
 * builder. The resulting documents are merged under a Rowsets root and printed through the
 * original request's builder, capped at the system maximum row count. Failures are logged and
 * surface as LHException.
 */
package com.sap.xmii.Illuminator.connectors.AggregateQuery;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.xml.DocumentAggregator;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.services.ServiceManager;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.Illuminator.tools.builder.ETCXMLBuilder;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.tools.builder.XMLBuilder;
import com.sap.xmii.Illuminator.xml.DocumentOutputEngine;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.ByteArrayOutputStream;

public class Engine implements IRequestProcessor
{

    private static final Logger LOG = new Logger(Engine.class);
    
    /** Creates a new instance of Engine */
    public Engine()
    {
    }

    public void processRequest(QueryData data)
    {
        //first parse the template using the TemplateParser

        User user = SessionHandler.getUser(data.getRequest());
        String sTemplateName = data.getParameters().getParameter("QueryTemplate");
        
        TemplateParser parser = new TemplateParser(sTemplateName, data);
        
        //then instantiate a new MappedTemplates object which will hold the templates to aggregate
        MappedTemplates mappedTemplates = new MappedTemplates(parser.getTemplateAliases(), parser.getTemplates(), user);
        MappedParams mappedParams = new MappedParams(parser.getParamNames(), parser.getParamValues());
        
        //then apply the mapped parameters to the corresponding templates
        Resolver.Evaluate(mappedTemplates, mappedParams);

        // Evaluate runs first so that the templates handed to run already carry the mapped
        // parameters that become each sub-query's input.
        run(mappedTemplates.getTemplates(), data);
    }
    
   /**
    * Any exception, including a null template array, is logged and rethrown so the caller can
    * handle it.
    */
   private void run(MappedTemplate[] templates, QueryData data)
   {
        try
        {
            if(templates == null)
                throw new Exception("MappedTemplates Were Null");
            
            DocumentAggregator aggregator = new DocumentAggregator();
            
            for(int i = 0; i < templates.length; i++)
            {
                // Null entries and entries without a template are skipped, so they add no document
                // to the merge.
                if(templates[i] == null) continue;
                if(templates[i].getTemplate() != null)
                {
                    InputParams input = new InputParams(templates[i].getMap());
                    
                    // StartDate and EndDate are added as system parameters only when the template
                    // maps them. They are formatted from the outer request's query times using the
                    // DateFormat already present in this template's own parameter map.
                    if(templates[i].isStartDateMapped())
                        input.addSystemParameter("StartDate",  TimeUtil.timeToFormattedString(data.getQueryTimes().getStartTime(),
                                                                                input.getParameter("DateFormat")));
                    
                    if(templates[i].isEndDateMapped())
                        input.addSystemParameter("EndDate",  TimeUtil.timeToFormattedString(data.getQueryTimes().getEndTime(),
                                                                                input.getParameter("DateFormat")));
                    
                    // Each sub-query gets its own QueryData that shares the request, response and
                    // service connection of the outer call but carries only this template's input
                    // parameters.
                    QueryData newDATA = new QueryData(data.getRequest(), data.getResponse(), input, data.getServiceConnection());
                    
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    IBuilder builder = null;
                    // ETC queries use ETCXMLBuilder and also register the stream on the sub-query
                    // data; every other template type uses a plain XMLBuilder writing to the same
                    // in-memory stream.
                    if(templates[i].getTemplate().getType().getId() == TemplateType.ETC_QUERY)
                    {
                        builder = new ETCXMLBuilder(newDATA, stream);
                        newDATA.setOutputStream(stream);
                    }
                    else
                    {
                        builder = new XMLBuilder(newDATA, stream);
                    }
                        
                    ServiceManager.run(newDATA, builder, false);
                    
                    // The builder is read back as an XMLBuilder for its final document, which is
                    // queued on the aggregator in the order the templates are visited.
                    aggregator.addDocument( ((XMLBuilder)builder).getFinalDocument() );
                    stream = null;
                    
                }
            }
            
            SystemProperties sysProperties = SystemPropertyManager.getSystemProperties();
            int iRowCount = sysProperties.getMaxRowCount();
            // The merged document is written to the original request's builder with the outer
            // request's NumberFormat and the system-wide row limit.
            DocumentOutputEngine docEngine = new DocumentOutputEngine(data.getBuilder(), data, aggregator.mergeDocuments("Rowsets"), data.getParameters().getParameter("NumberFormat"), iRowCount);
            docEngine.print();
        }
        catch(Exception e)
        {
            LOG.error("Error processing request", e);
            // An LHException passes through unchanged; any other exception is converted by
            // ErrorHandler before being rethrown.
            throw e instanceof LHException ? (LHException) e : ErrorHandler.convert(e);
        }
    }
}
