/*
 * Runs an SPC request from start to finish. It loads a query template and a display template,
 * builds the DataQuery that matches the query template's type, and turns the display template's
 * chart settings and the request overrides into a map of extra properties. It then posts the query
 * and writes the reply to the response. processRequest drives this flow, setQueryTemplate picks
 * the query class, and setExtraProperties builds the extras. setExtraProperties first calls
 * setChartTypes, which stores the upper and lower subchart names, their indices and an analysis
 * type in instance fields that are read later in the same method. The reply is sent as JSON by
 * default; on export it is saved as an XML or HTML temp file and only that file's name is
 * returned.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.security.SecureRandomUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.IExempt;
import com.sap.xmii.Illuminator.server.ETCXMLUtil;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.applet.query.AggregateQuery;
import com.sap.xmii.applet.query.AlarmQuery;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.query.ETCQuery;
import com.sap.xmii.applet.query.KPIQuery;
import com.sap.xmii.applet.query.MDOQuery;
import com.sap.xmii.applet.query.OLAPQuery;
import com.sap.xmii.applet.query.PCoQuery;
import com.sap.xmii.applet.query.SQLQuery;
import com.sap.xmii.applet.query.TagQuery;
import com.sap.xmii.applet.query.TemplateQuery;
import com.sap.xmii.applet.query.XMLQuery;
import com.sap.xmii.applet.query.XacuteQuery;
import com.sap.xmii.applet.util.TemplateUtils;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.protocol.ProtocolException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.TempFileManager;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.nio.charset.Charset;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.servlet.http.HttpServletResponse;

import org.apache.cxf.helpers.IOUtils;
import org.w3c.dom.Document;

/**
 * Runs a query template with SPC calculation extras taken from a display template and returns
 * the result either as JSON or as an exported temporary file.
 */
public class i5SPCService implements IExempt, IService, ErrorAcceptor {

    /**
     * Shared by all instances; every exception caught in processRequest is written to it.
     */
    private static final Logger LOG = new Logger(i5SPCService.class, LogCategory.SERVICE);
    /**
     * Handed back unchanged by getDataWrapper.
     */
    private QueryData datawrapper;
    /**
     * Holds "VAR" or "ATTR" as assigned by setChartTypes. It is sent as the "Type" extra and
     * decides whether sample size settings go with the query.
     */
    private String analysisType;

    //
    //  Chart types resolved from the requested chart type,
    //  both as name and as index into SUBCHART_TYPES.
    //
    private String upperChartType;
    /**
     * Position of upperChartType in SUBCHART_TYPES. It is 0 (NONE) when setUpperChartType finds no
     * match; an upper index of 8 adds the histogram cell count.
     */
    private int nUpperChartType;
    private String lowerChartType;
    /**
     * Position of lowerChartType in SUBCHART_TYPES. A value of 0 means the chart type named no
     * lower chart, and setExtraProperties then derives one or sends an empty LowerChartType.
     */
    private int nLowerChartType;

    /**
     * setChartTypes' switch uses an element's position in this array as the chart type number, so
     * the order must stay in step with the *_CHART_TYPE constants. For example, "XBAR-RANGE" sits
     * at position 2, which is XBAR_RANGE_CHART_TYPE. Names are matched case-insensitively.
     */
    String[] CHART_TYPES = {
            "XBAR",                         //  0
            "XBAR-MR",                      //  1
            "XBAR-RANGE",                   //  2
            "XBAR-SDEV",                    //  3
            "INDIVIDUALS",                  //  4
            "INDIVIDUALS-MR",               //  5
            "MR",                           //  6
            "MEDIAN",                       //  7
            "MEDIAN-RANGE",                 //  8
            "EWMA",                         //  9
            "EWMA-RANGE",                   // 10
            "EWMA-SDEV",                    // 11
            "HISTOGRAM",                    // 12
            "INDIVIDUALS-SHORT-RUN",        // 13
            "INDIVIDUALS-MR-SHORT-RUN",     // 14
            "XBAR-RANGE-SHORT-RUN",         // 15
            "MR-SHORT-RUN",                 // 16
            "P",                            // 17
            "NP",                           // 18
            "C",                            // 19
            "U"                             // 20
    };

    //
    //  Possible values for the upper chart type and for the lower chart type.
    //
    String[] SUBCHART_TYPES = {
            "NONE",                         //  0
            "XBAR",                         //  1
            "MR",                           //  2
            "RANGE",                        //  3
            "SDEV",                         //  4
            "INDIVIDUALS",                  //  5
            "EWMA",                         //  6
            "MEDIAN",                       //  7
            "HISTOGRAM",                    //  8
            "INDIVIDUALS-SHORT-RUN",        //  9
            "MR-SHORT-RUN",                 // 10
            "XBAR-SHORT-RUN",               // 11
            "RANGE-SHORT-RUN",              // 12
            "P",                            // 13
            "NP",                           // 14
            "C",                            // 15
            "U"                             // 16
    };

    //  analysis types
    String ANALYSIS_TYPE_VARIABLE  = "VAR";
    /**
     * Only this value makes setExtraProperties send SampleSizeColumn and SampleSize. setChartTypes
     * assigns it for the P, NP, C and U chart types.
     */
    String ANALYSIS_TYPE_ATTRIBUTE = "ATTR";

    //  the number of limit equation parameters
    private static final int MAX_LIMIT_PARAMS = 8;

    /**
     * These are final instance fields with constant initializers, so Java treats them as constant
     * variables, and that is what allows them as case labels in setChartTypes. Each value must
     * equal the name's position in CHART_TYPES.
     */
    final int XBAR_CHART_TYPE                  = 0;
    final int XBAR_MR_CHART_TYPE               = 1;
    final int XBAR_RANGE_CHART_TYPE            = 2;
    final int XBAR_SDEV_CHART_TYPE             = 3;
    final int INDIVIDUALS_CHART_TYPE           = 4;
    final int INDIVIDUALS_MR_CHART_TYPE        = 5;
    final int MR_CHART_TYPE                    = 6;
    final int MEDIAN_CHART_TYPE                = 7;
    final int MEDIAN_RANGE_CHART_TYPE          = 8;
    final int EWMA_CHART_TYPE                  = 9;
    final int EWMA_RANGE_CHART_TYPE            = 10;
    final int EWMA_SDEV_CHART_TYPE             = 11;
    final int HISTOGRAM_CHART_TYPE             = 12;
    final int INDIVIDUALS_SHORT_RUN_CHART_TYPE = 13;
    final int INDIVIDUALS_MR_SHORT_RUN_CHART_TYPE = 14;
    final int XBAR_RANGE_SHORT_RUN_CHART_TYPE  = 15;
    final int MR_SHORT_RUN_CHART_TYPE          = 16;
    final int P_CHART_TYPE                     = 17;
    final int NP_CHART_TYPE                    = 18;
    final int C_CHART_TYPE                     = 19;
    final int U_CHART_TYPE                     = 20;
    //
    //  indices into SUBCHART_TYPES
    //
    final int NO_SUBCHART_TYPE                 = 0;
    /**
     * Each value must equal the name's position in SUBCHART_TYPES. setChartTypes reads names
     * through these indices and the two setters map the names back to the same numbers, so
     * reordering either side breaks the pairing.
     */
    final int XBAR_SUBCHART_TYPE               = 1;
    final int MR_SUBCHART_TYPE                 = 2;
    final int RANGE_SUBCHART_TYPE              = 3;
    final int SDEV_SUBCHART_TYPE               = 4;
    final int INDIVIDUALS_SUBCHART_TYPE        = 5;
    final int EWMA_SUBCHART_TYPE               = 6;
    final int MEDIAN_SUBCHART_TYPE             = 7;
    final int HISTOGRAM_SUBCHART_TYPE          = 8;
    final int INDIVIDUALS_SR_SUBCHART_TYPE     = 9;
    final int MR_SR_SUBCHART_TYPE              = 10;
    final int XBAR_SR_SUBCHART_TYPE            = 11;
    final int RANGE_SR_SUBCHART_TYPE           = 12;
    final int P_SUBCHART_TYPE                  = 13;
    final int NP_SUBCHART_TYPE                 = 14;
    final int C_SUBCHART_TYPE                  = 15;
    final int U_SUBCHART_TYPE                  = 16;

	/**
	 * This is the posted content type unless an export request supplies its own Content-Type
	 * parameter.
	 */
	final String defaultContentType = "text/xml";  //will be used if not passed in input
    /**
     * Compared case-insensitively with the requested content type to switch on HTML heading
     * insertion and the .html extension. It is also the response type for every export, since the
     * export reply carries only a file name.
     */
    final String CONTENT_TYPE_TEXT_HTML  = "text/html";


    @Override
    public String getServiceName() {
        // Returns the same fixed name whatever the request.
        return "CombineQueryRowsets";
    }

    @Override
    public boolean isListable() {
        return true;
    }

    /** Encodes each name of a comma-separated list as an XML name. */
    private String encodeXMLUnsupportedChartacters(String inputValue) {
        String output = "";
        // split drops trailing empty strings, so "A,B," yields two names, while "A,,B" keeps an
        // empty middle name that is encoded too. A null input throws NullPointerException here.
        String inputValues[] = inputValue.split(",");
        // An empty string splits into a single empty element. Returning "" at once keeps an empty
        // column list empty instead of encoding a blank name.
        if(inputValues.length == 1 && StringUtil.isNullOrEmpty(inputValues[0])){
        	return output;
        }

        for(int i = 0; i < inputValues.length; i++) {
            // Each encoded name is followed by a comma, so "A,B" becomes encoded A, a comma,
            // encoded B and a final comma before the trim below.
            output += LHUtilFunctions.xmlEncodeName(inputValues[i]) + ",";
        }

        // Drops the comma added after the last name. If the input was only commas, split returned
        // no elements, output is still empty, and substring(0, -1) throws
        // StringIndexOutOfBoundsException.
        output = output.substring(0, output.lastIndexOf(","));
        return output;
    }

    /**
     * Runs query template, adds SPC layer and writes the result to the response.
     *
     * @param data QueryData
     */
    @Override
    public void processRequest(QueryData data) {
        // Both template names are passed on unchecked. AdditionalAttributeCol is optional and is
        // ignored when null or empty.
        String queryTemplateName	= data.getParameters().getParameter("QueryTemplate");
        String displayTemplateName	= data.getParameters().getParameter("DisplayTemplate");
        String additionalAttributeCol= data.getParameters().getParameter("AdditionalAttributeCol");
        String contentType = null;
        PrintWriter pw = null;
        String serviceOutput = null;
        try {
            // All template loads and the final post go through this one connection built from the
            // servlet request.
            LocalServiceConnection conn = new LocalServiceConnection(data.getRequest());
            // 1. Load templates
            TemplateUtils.loadMultiple(conn, queryTemplateName, displayTemplateName);
            // Both property maps are changed in place below, so setExtraProperties sees the
            // encoded and extended column lists, not the stored ones.
            Map queryProperties 	= 	TemplateUtils.load(conn, queryTemplateName, false);
            Map displayProperties 	=	TemplateUtils.load(conn, displayTemplateName, false);
            // 2. Setup template from query template
            DataQuery query = setQueryTemplate(conn, queryTemplateName, queryProperties);
            // TEMPLATE_TYPE must be present; a null value throws NullPointerException, which the
            // final catch logs and rethrows. For catalog queries the column properties are
            // XML-name encoded: list properties go name by name through
            // encodeXMLUnsupportedChartacters, and single column properties are encoded whole.
            if(((String)queryProperties.get("TEMPLATE_TYPE")).equalsIgnoreCase("CatalogQuery") ){
                displayProperties.put("ValueColumns", encodeXMLUnsupportedChartacters((String)displayProperties.get("ValueColumns")));
                displayProperties.put("AttributeColumns", encodeXMLUnsupportedChartacters((String)displayProperties.get("AttributeColumns")));
                displayProperties.put("IDColumns", encodeXMLUnsupportedChartacters((String)displayProperties.get("IDColumns")));
                displayProperties.put("SampleSizeColumn", LHUtilFunctions.xmlEncodeName((String)displayProperties.get("SampleSizeColumn")));
                displayProperties.put("TimestampColumn", LHUtilFunctions.xmlEncodeName((String)displayProperties.get("TimestampColumn")));
            }

            // Append the additional attribute column to the display template's attribute columns
            if(!StringUtil.isNullOrEmpty(additionalAttributeCol)){
                // This runs after the encoding step, so the added column name is not encoded. For
                // example, AttributeColumns "Line,Shift" with AdditionalAttributeCol "Batch"
                // becomes "Line,Shift,Batch"; a missing or empty list becomes just "Batch".
                String dtAttributesString = (String)displayProperties.get("AttributeColumns");
                if(!StringUtil.isNullOrEmpty(dtAttributesString)){
                    dtAttributesString = dtAttributesString+","+additionalAttributeCol;
                }
                else{
                    dtAttributesString = additionalAttributeCol;
                }
                displayProperties.put("AttributeColumns", dtAttributesString);
            }
            // 3. Extract optional parameters and apply them instead of corresponding
            //    parameters in the display template
            Map overrides = new HashMap();
            // Copies every request property into overrides except the four routing names, which
            // are compared case-insensitively.
            Map params = data.getParameters().getRequestProperties();
            Iterator iter = params.entrySet().iterator();
            while ( iter.hasNext() ) {
                final Map.Entry entry = (Map.Entry) iter.next ();
                final String name = (String) entry.getKey ();
                // Everything else, including AdditionalAttributeCol, ExportSPCResults, ChartType
                // and DateFormat, lands in overrides. setExtraProperties copies all of them into
                // the extras last.
                if ( !name.equalsIgnoreCase("QueryTemplate") &&
                     !name.equalsIgnoreCase("DisplayTemplate") &&
                     !name.equalsIgnoreCase("Service") &&
                     !name.equalsIgnoreCase("Content-Type")) {
                    overrides.put(name, entry.getValue());
                }
            }
            // 4. Run query template and send it along with templates to SPC
            String isExportSPCResultSelected = data.getParameters().getParameter("ExportSPCResults");
            // Boolean.parseBoolean is true only for "true" in any letter case, so "1" or "yes" do
            // not export. The Content-Type request parameter is honoured only when exporting;
            // every other path posts text/xml.
            if (isExportSPCResultSelected != null && Boolean.parseBoolean(isExportSPCResultSelected)) {
                contentType = data.getParameters().getParameter("Content-Type");
                if (contentType == null) {
                    contentType = defaultContentType;
                }
            } else {
                contentType = defaultContentType;
            }

            // The date format comes only from the request; when it is absent, null is passed to
            // the query.
            query.setDateFormat((String)overrides.get("DateFormat"));
            // Must run before buildPostData so the extras are part of the posted data. It also
            // fills the chart type fields of this instance.
            setExtraProperties(query, displayProperties, overrides);
            String url = query.buildPostData(contentType);
            // Catalog query posts get an extra flag appended to the built post data.
            if(((String)queryProperties.get("TEMPLATE_TYPE")).equalsIgnoreCase("CatalogQuery") ){
                url += "&combineQueryRowset=true";
            }
            // The reply stream is read to its end in both branches below and closed right after
            // reading.
            DataInputStream dis = conn.post("Illuminator", url, contentType);
            HttpServletResponse res = data.getResponse();
            if(isExportSPCResultSelected != null && Boolean.parseBoolean(isExportSPCResultSelected)){
              // The whole reply is held in memory as one string before it is post-processed and
              // stored.
              serviceOutput = IOUtils.toString(dis);
              dis.close();
              String extension = ".xml";
              if (CONTENT_TYPE_TEXT_HTML.equalsIgnoreCase(contentType)) {
            	  // Splitting on "<table" removes that marker. Fragment i therefore ends just
            	  // before table i, and appending a heading plus "<table" to fragment i puts the
            	  // marker back with the heading in front. For example, "<body><table
            	  // a></table><table b></table>" splits into three fragments, which gives
            	  // noOfRowsets 2.
            	  String[] tempArray = serviceOutput.split("<table");
            	  int noOfRowsets = tempArray.length - 1;
            	  String tableHeading = null;
            	  String tempResult = "";
            	  // Headings are added only when the reply has two or more tables. With one table
            	  // or none the text is left as is, though the .html extension is still used.
            	  if (noOfRowsets > 0 && noOfRowsets != 1) {
                      // Put a localized heading in front of each table
                      for(int i = 0; i < noOfRowsets; i++) {
                          // Table positions 0 to 5 map to localized heading keys, in the order the
                          // SPC reply lists its rowsets.
                          switch (i) {
                          	case 0: tableHeading = "<h3>" + Workbench.getLocalizer().getMessage("SPC_SUMMARY_STATISTICS") + "</h3><table"; break;
                          	case 1: tableHeading = "<h3>" + Workbench.getLocalizer().getMessage("SPC_UPPER_CHART_DATA_POINTS") + "</h3><table"; break;
                          	case 2: tableHeading = "<h3>" + Workbench.getLocalizer().getMessage("SPC_UPPER_CHART_ALARMS") + "</h3><table"; break;
                          	case 3: tableHeading = "<h3>" + Workbench.getLocalizer().getMessage("SPC_CHART_DATA_VALUES") + "</h3><table"; break;
                          	case 4: tableHeading = "<h3>" + Workbench.getLocalizer().getMessage("SPC_LOWER_CHART_DATA_POINTS") + "</h3><table"; break;
                          	case 5: tableHeading = "<h3>" + Workbench.getLocalizer().getMessage("SPC_LOWER_CHART_ALARMS") + "</h3><table"; break;
                          	default: tableHeading = "";
                          }
                          tempArray[i] = tempArray[i] + tableHeading;
                      }
                      // Joins the fragments in their original order, which rebuilds the reply with
                      // each heading placed just before its table.
                      for(String fragemnt:tempArray) {
                    	tempResult = tempResult +fragemnt;
                      }
                      serviceOutput = tempResult;
            	  }
                  extension = ".html";
               }
                // The text is encoded as UTF-8 whatever content type was requested.
                byte[] spcData = serviceOutput.getBytes(Charset.forName("UTF-8"));
                String fileName = LHUtilFunctions.getUniqueNameString("") + extension;
                // After storing the temp file, the response body carries only the generated file
                // name, sent as text/html, not the SPC content itself.
                TempFileManager.create(fileName, spcData, "OutputStorageServlet");
                serviceOutput = fileName;
                res.setContentType(CONTENT_TYPE_TEXT_HTML);
            }
            else{
              // On the non-export path the XML reply is parsed into a DOM document, converted to
              // JSON, and served inline under the file name Template.json.
              Document document = XMLUtilities.getDocumentFromIS(dis);
              dis.close();
              serviceOutput = ETCXMLUtil.convertDocumentToJSON(document);
              res.setContentType("application/json");
              res.addHeader("Content-disposition", "inline;filename=Template.json");
            }
            OutputStream stream = res.getOutputStream();
		    // The writer encodes UTF-8 over a buffered stream. println adds a line separator after
		    // the output, and flush followed by close pushes the buffered bytes to the client.
		    pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(stream), "UTF-8"));
			pw.println(serviceOutput);
		    pw.flush();
		    pw.close();
        }
        catch (MalformedURLException mue) {
            // These four exception types are only logged. No body is written, and the caller sees
            // no error from this method.
            LOG.error("Caught MalFormedURLException: ", mue);
        }
        catch (UnsupportedEncodingException uee) {
            LOG.error("Caught UnsupportedEncodingException: ", uee);
        }
        catch (BlsException be) {
            LOG.error("Caught BlsException: ", be);
        }
        catch (ProtocolException pe) {
            LOG.error("Caught ProtocolException: ", pe);
        }
        catch (Exception e) {
            // Any other failure is logged and rethrown wrapped in LHException. This includes
            // NullPointerException or NumberFormatException from missing or non-numeric template
            // values, or from an unknown template type.
            LOG.error("Caught Exception: ", e);
            throw new LHException(e);
        }
    }

    @Override
    public QueryData getDataWrapper() {
        return datawrapper;
    }

    /**
     * Retrieves suitable DataQuery object to run from template
     *
     * @param conn Internal local connection
     * @param templateName Name of the template to lookup
     * @param props Map of properties of this template
     * @return DataQuery Object containing given query template, or null for an unknown template type
     * @throws Exception
     */
    private DataQuery setQueryTemplate(LocalServiceConnection conn, String templateName, Map props) throws Exception {
        // Stays null when TEMPLATE_TYPE is null or matches none of the names below; processRequest
        // then fails at its first call on the query.
        DataQuery query = null;

        // Matching is case-insensitive. "CatalogQuery" is the one type whose query class name
        // differs from the type string: it maps to ETCQuery.
        String templateType = (String)props.get("TEMPLATE_TYPE");
        if ("SQLQuery".equalsIgnoreCase(templateType)) {
            query = new SQLQuery(templateName, props);
        }
        else if ("TagQuery".equalsIgnoreCase(templateType)) {
            query = new TagQuery(templateName, props);
        }
        else if ("XMLQuery".equalsIgnoreCase(templateType)) {
            query = new XMLQuery(templateName, props);
        }
        else if ("AggregateQuery".equalsIgnoreCase(templateType)) {
            query = new AggregateQuery(templateName, props);
        }
        else if ("OLAPQuery".equalsIgnoreCase(templateType)) {
            query = new OLAPQuery(templateName, props);
        }
        else if ("XacuteQuery".equalsIgnoreCase(templateType)) {
            query = new XacuteQuery(templateName, props);
        }
        else if ("AlarmQuery".equalsIgnoreCase(templateType)) {
            query = new AlarmQuery(templateName, props);
        }
        else if ("TemplateQuery".equalsIgnoreCase(templateType)) {
            query = new TemplateQuery(templateName, props);
        }
        else if ("MDOQuery".equalsIgnoreCase(templateType)) {
            query = new MDOQuery(templateName, props);
        }
        else if ("PCoQuery".equalsIgnoreCase(templateType)) {
            query = new PCoQuery(templateName, props);
        }
        else if ("CatalogQuery".equalsIgnoreCase(templateType)) {
            query = new ETCQuery(templateName, props);
        }
        else if ("KPIQuery".equalsIgnoreCase(templateType)) {
            query = new KPIQuery(templateName, props);
        }

        return query;
    }


    /**
     * Calculates the SPC extra properties from the display template and sets them
     * on the query before it is run.
     *
     * @param query Query Template object on which extra properties will be added before running its query
     * @param displayProperties Display template properties
     * @param overrides Request parameters that override the calculated properties
     */
    private void setExtraProperties(DataQuery query, Map displayProperties, Map overrides) {
        // Each placeholder must make up the whole limit equation parameter, compared
        // case-insensitively. The parameter prefix is the exception: it is matched as a
        // case-sensitive start of the value.
        String START_DATE_PLACEHOLDER =  "[SD]";         // Start Date of the Query;
        String END_DATE_PLACEHOLDER =    "[ED]";         // End Date of the Query;
        String CHARTNAME_PLACEHOLDER =   "[CHARTNAME]"; // Chart Name
        String CHARTTYPE_PLACEHOLDER =   "[CHARTTYPE]"; // Chart Type
        String PARAM_PLACEHOLDER =       "[Param.";       // Parameter Placeholder (for ex. "[Param.2]")

        String MAX_DECIMAL_FORMAT ="0.############";
        // The pattern keeps at least one integer digit and at most 12 fraction digits, rounded
        // half-even. English symbols keep the separator a dot whatever the server locale. For
        // example, "2.50" becomes "2.5", "3" stays "3", and "1.23456789012345" becomes
        // "1.234567890123".
        DecimalFormat df =  new DecimalFormat(MAX_DECIMAL_FORMAT, new DecimalFormatSymbols(Locale.ENGLISH));
        // Every extra goes into this map; a later put for the same key replaces the earlier value.
        Map pExtras = new HashMap();

        // 0. Chart types and the data transformer
        String chartType = (overrides.get("ChartType") != null) ? (String)overrides.get("ChartType")
                                                                : (String)displayProperties.get("ChartType");

        // Must come before every read of the analysis type and the upper or lower chart type
        // fields further down. A ChartType request parameter takes precedence over the display
        // template's value.
        setChartTypes(chartType);
        // A fixed transformer reference is sent with every query this service runs.
        pExtras.put("CalculationTransform", "java://com.sap.xmii.Illuminator.spc.SPCTransformer");

	    // Column mappings are copied verbatim; a property missing from the display template
	    // becomes a null value in the extras.
	    pExtras.put("ValueColumns", (String)displayProperties.get("ValueColumns"));
	    pExtras.put("IDColumns", (String)displayProperties.get("IDColumns"));
	    pExtras.put("AttributeColumns", (String)displayProperties.get("AttributeColumns"));
	    pExtras.put("TimestampColumn",(String)displayProperties.get("TimestampColumn"));
	    pExtras.put("LSLColumn", (String)displayProperties.get("LSLColumn"));
	    pExtras.put("TargetColumn", (String)displayProperties.get("TargetColumn"));
	    pExtras.put("USLColumn", (String)displayProperties.get("USLColumn"));
	    pExtras.put("UpperLCLColumn", (String)displayProperties.get("UpperLCLColumn"));
	    pExtras.put("UpperCLColumn", (String)displayProperties.get("UpperCLColumn"));
	    pExtras.put("UpperUCLColumn", (String)displayProperties.get("UpperUCLColumn"));
	    pExtras.put("LowerLCLColumn", (String)displayProperties.get("LowerLCLColumn"));
	    pExtras.put("LowerCLColumn", (String)displayProperties.get("LowerCLColumn"));
	    pExtras.put("LowerUCLColumn", (String)displayProperties.get("LowerUCLColumn"));
	    pExtras.put("LowerUSLColumn", (String)displayProperties.get("LowerUSLColumn"));
	    pExtras.put("LowerLSLColumn", (String)displayProperties.get("LowerLSLColumn"));
	    pExtras.put("LowerTargetColumn", (String)displayProperties.get("LowerTargetColumn"));

        // The request ID is "REQ" followed by the decimal digits of a random int, made
        // non-negative by Math.abs. The generator is seeded with the current time scaled by a
        // value from SecureRandomUtil.
        Random r = new Random((long)(System.currentTimeMillis() * SecureRandomUtil.nextDouble()));
        String sRequestID = "REQ" + Integer.toString(Math.abs(r.nextInt()));
        pExtras.put("RequestID", sRequestID);

	    pExtras.put("ChartName", (String)displayProperties.get("ChartName"));
	    // Flags use the boolToString(Boolean.parseBoolean(...)) pattern: "true" in any letter case
	    // is sent as "1", and anything else, including a missing value, is sent as "0".
	    pExtras.put("ReversePointOrder", boolToString(Boolean.parseBoolean((String)displayProperties.get("ReversePointOrder"))));
	    // When UseSubGroupAvg is missing or empty, its value comes from
	    // UpperCalculateControlLimits. For example, no UseSubGroupAvg and
	    // UpperCalculateControlLimits "TRUE" sends "1".
	    if (StringUtil.isNullOrEmpty((String)displayProperties.get("UseSubGroupAvg"))) {
	        pExtras.put("UseSubGroupAvg", boolToString(Boolean.parseBoolean((String)displayProperties.get("UpperCalculateControlLimits"))));
	    } else {
	        pExtras.put("UseSubGroupAvg", boolToString(Boolean.parseBoolean((String)displayProperties.get("UseSubGroupAvg"))));
	    }
	    pExtras.put("ShowSuppressedPoints", boolToString(Boolean.parseBoolean((String)displayProperties.get("ShowSuppressedPoints"))));
	    pExtras.put("ShowCommentFlag", boolToString(Boolean.parseBoolean((String)displayProperties.get("ShowCommentFlag"))));
	    pExtras.put("SubgroupSize", (String)displayProperties.get("SubgroupSize"));
	    // Specification and lambda values must be present and numeric. A null value throws
	    // NullPointerException and bad text throws NumberFormatException, and both end in
	    // processRequest's general catch. Valid values are normalised through df.
	    pExtras.put("LSL", df.format(Double.parseDouble(((String)displayProperties.get("LSL")))));
	    pExtras.put("Target", df.format(Double.parseDouble(((String)displayProperties.get("Target")))));
	    pExtras.put("USL", df.format(Double.parseDouble(((String)displayProperties.get("USL")))));
	    pExtras.put("IgnoreUpperSpecInCalc", boolToString(Boolean.parseBoolean((String)displayProperties.get("IgnoreUpperSpecInCalc"))));
	    pExtras.put("IgnoreLowerSpecInCalc", boolToString(Boolean.parseBoolean((String)displayProperties.get("IgnoreLowerSpecInCalc"))));
	    pExtras.put("LowerLSL", df.format(Double.parseDouble(((String)displayProperties.get("LowerLSL")))));
	    pExtras.put("LowerTarget", df.format(Double.parseDouble(((String)displayProperties.get("LowerTarget")))));
	    pExtras.put("LowerUSL", df.format(Double.parseDouble(((String)displayProperties.get("LowerUSL")))));
	    pExtras.put("Lambda", df.format(Double.parseDouble(((String)displayProperties.get("Lambda")))));
        // For INDIVIDUALS-SHORT-RUN and MR-SHORT-RUN, setChartTypes leaves the analysis type
        // unchanged. The sent value is then whatever an earlier call on this instance set, or null
        // on first use.
        pExtras.put("Type", this.getAnalysisType());
        pExtras.put("ToleranceType", (String)displayProperties.get("ToleranceType"));
	    pExtras.put("EnableSpecificationLimitTransitions", (String)displayProperties.get("EnableSpecificationLimitTransitions"));
	    pExtras.put("UpperChartType", this.getUpperChartType());
	    // The sample size is only sent for attribute type analysis.
	    String attrType = this.getAnalysisType();
	    // The attribute branch is taken only after a P, NP, C or U chart type; a null analysis
	    // type takes the else branch.
	    if ((attrType != null) && (attrType.equals(ANALYSIS_TYPE_ATTRIBUTE))) {
	        pExtras.put("SampleSizeColumn", (String)displayProperties.get("SampleSizeColumn"));
	        pExtras.put("SampleSize", (String)displayProperties.get("SampleSize"));
	    }
	    else {
            // Variable analysis sends an empty SampleSizeColumn and no SampleSize key, unless a
            // request override adds one.
            pExtras.put("SampleSizeColumn", "");
	    }

	    // The upper index is 8 only after the HISTOGRAM chart type; only then is the cell count
	    // sent.
	    if (this.getEnumeratedUpperChartType() == this.HISTOGRAM_SUBCHART_TYPE) {
	        pExtras.put("HistogramCellCount", (String)displayProperties.get("HistogramCellCount"));
	    }

	    // The test compares the subchart index nUpperChartType with the chart-type constants,
	    // whose values are 1, 6 and 7. Trace: ChartType "XBAR" gives upper index 1 and lower index
	    // 0, so SubgroupSize "1" sends "MR" and "5" sends "RANGE". ChartType "INDIVIDUALS" gives
	    // upper index 5 and sends "".
	    if (nLowerChartType == NO_SUBCHART_TYPE) {
            // Without an explicit lower chart, derive it from the subgroup size: 1 => MR, otherwise => RANGE
            if ((nUpperChartType == this.XBAR_MR_CHART_TYPE) ||
                (nUpperChartType == this.MR_CHART_TYPE)      ||
                (nUpperChartType == this.MEDIAN_CHART_TYPE)
                ) {
                // SubgroupSize must be present in this branch, or NullPointerException follows.
                // The match is an exact string compare, so "01" or " 1" selects RANGE.
                if (((String)displayProperties.get("SubgroupSize")).equals("1")) {
                    pExtras.put("LowerChartType", this.SUBCHART_TYPES[MR_SUBCHART_TYPE]);
                }
                else {
                    pExtras.put("LowerChartType", this.SUBCHART_TYPES[RANGE_SUBCHART_TYPE]);
                }
            }
            else {
        	    pExtras.put("LowerChartType", "");
            }
	    }
	    else {
	        // An explicit lower chart is sent by name; for example, "XBAR-SDEV" sends "SDEV".
	        pExtras.put("LowerChartType", getLowerChartType());
	    }

	    // Uses the same "1"/"0" encoding as boolToString, and the three upper control limit values
	    // must parse as doubles.
	    pExtras.put("UpperCalculateControlLimits", Boolean.parseBoolean((String)displayProperties.get("UpperCalculateControlLimits"))?"1":"0");
	    pExtras.put("UpperLCL", df.format(Double.parseDouble((String)displayProperties.get("UpperLCL"))));
	    pExtras.put("UpperCL", df.format(Double.parseDouble((String)displayProperties.get("UpperCL"))));
	    pExtras.put("UpperUCL", df.format(Double.parseDouble((String)displayProperties.get("UpperUCL"))));

	    // Lower control limit values follow the same rules as the upper ones: a flag encoded as
	    // "1"/"0", and three values that must parse before formatting.
	    pExtras.put("LowerCalculateControlLimits", Boolean.parseBoolean((String)displayProperties.get("LowerCalculateControlLimits"))?"1":"0");
	    pExtras.put("LowerLCL", df.format(Double.parseDouble((String)displayProperties.get("LowerLCL"))));
	    pExtras.put("LowerCL", df.format(Double.parseDouble((String)displayProperties.get("LowerCL"))));
	    pExtras.put("LowerUCL", df.format(Double.parseDouble((String)displayProperties.get("LowerUCL"))));

	    // Alarm rule limits and lengths are copied as raw strings, neither parsed nor checked. A
	    // missing property becomes a null value.
	    pExtras.put("WEControlLimitAlarmLimit", (String)displayProperties.get("WEControlLimitAlarmLimit"));
	    pExtras.put("WEControlLimitAlarmLength", (String)displayProperties.get("WEControlLimitAlarmLength"));
	    
	    pExtras.put("WEUpperChartUCLAlarmLimit", (String)displayProperties.get("WEUpperChartUCLAlarmLimit"));
	    pExtras.put("WEUpperChartUCLAlarmLength", (String)displayProperties.get("WEUpperChartUCLAlarmLength"));
	    pExtras.put("WEUpperChartLCLAlarmLimit", (String)displayProperties.get("WEUpperChartLCLAlarmLimit"));
	    pExtras.put("WEUpperChartLCLAlarmLength", (String)displayProperties.get("WEUpperChartLCLAlarmLength"));

	    pExtras.put("WELowerChartUCLAlarmLimit", (String)displayProperties.get("WELowerChartUCLAlarmLimit"));
	    pExtras.put("WELowerChartUCLAlarmLength", (String)displayProperties.get("WELowerChartUCLAlarmLength"));
	    pExtras.put("WELowerChartLCLAlarmLimit", (String)displayProperties.get("WELowerChartLCLAlarmLimit"));
	    pExtras.put("WELowerChartLCLAlarmLength", (String)displayProperties.get("WELowerChartLCLAlarmLength"));
	    
	    pExtras.put("WESpecificationLimitAlarmLimit", (String)displayProperties.get("WESpecificationLimitAlarmLimit"));
	    pExtras.put("WESpecificationLimitAlarmLength", (String)displayProperties.get("WESpecificationLimitAlarmLength"));
	    
	    pExtras.put("WEUpperChartUSLAlarmLimit", (String)displayProperties.get("WEUpperChartUSLAlarmLimit"));
	    pExtras.put("WEUpperChartUSLAlarmLength", (String)displayProperties.get("WEUpperChartUSLAlarmLength"));
	    pExtras.put("WEUpperChartLSLAlarmLimit", (String)displayProperties.get("WEUpperChartLSLAlarmLimit"));
	    pExtras.put("WEUpperChartLSLAlarmLength", (String)displayProperties.get("WEUpperChartLSLAlarmLength"));

	    pExtras.put("WELowerChartUSLAlarmLimit", (String)displayProperties.get("WELowerChartUSLAlarmLimit"));
	    pExtras.put("WELowerChartUSLAlarmLength", (String)displayProperties.get("WELowerChartUSLAlarmLength"));
	    pExtras.put("WELowerChartLSLAlarmLimit", (String)displayProperties.get("WELowerChartLSLAlarmLimit"));
	    pExtras.put("WELowerChartLSLAlarmLength", (String)displayProperties.get("WELowerChartLSLAlarmLength"));
	    
	    pExtras.put("WEAlternatingAlarmLimit", (String)displayProperties.get("WEAlternatingAlarmLimit"));
	    pExtras.put("WEAlternatingAlarmLength", (String)displayProperties.get("WEAlternatingAlarmLength"));
	    
	    pExtras.put("WEUpperChartAlternatingAlarmLimit", (String)displayProperties.get("WEUpperChartAlternatingAlarmLimit"));
	    pExtras.put("WEUpperChartAlternatingAlarmLength", (String)displayProperties.get("WEUpperChartAlternatingAlarmLength"));

	    pExtras.put("WELowerChartAlternatingAlarmLimit", (String)displayProperties.get("WELowerChartAlternatingAlarmLimit"));
	    pExtras.put("WELowerChartAlternatingAlarmLength", (String)displayProperties.get("WELowerChartAlternatingAlarmLength"));

	    pExtras.put("WERunAlarmLimit", (String)displayProperties.get("WERunAlarmLimit"));
	    pExtras.put("WERunAlarmLength", (String)displayProperties.get("WERunAlarmLength"));
	    
	    pExtras.put("WEUpperChartAboveCLRunAlarmLimit", (String)displayProperties.get("WEUpperChartAboveCLRunAlarmLimit"));
	    pExtras.put("WEUpperChartAboveCLRunAlarmLength", (String)displayProperties.get("WEUpperChartAboveCLRunAlarmLength"));
	    pExtras.put("WEUpperChartBelowCLRunAlarmLimit", (String)displayProperties.get("WEUpperChartBelowCLRunAlarmLimit"));
	    pExtras.put("WEUpperChartBelowCLRunAlarmLength", (String)displayProperties.get("WEUpperChartBelowCLRunAlarmLength"));

	    pExtras.put("WELowerChartAboveCLRunAlarmLimit", (String)displayProperties.get("WELowerChartAboveCLRunAlarmLimit"));
	    pExtras.put("WELowerChartAboveCLRunAlarmLength", (String)displayProperties.get("WELowerChartAboveCLRunAlarmLength"));
	    pExtras.put("WELowerChartBelowCLRunAlarmLimit", (String)displayProperties.get("WELowerChartBelowCLRunAlarmLimit"));
	    pExtras.put("WELowerChartBelowCLRunAlarmLength", (String)displayProperties.get("WELowerChartBelowCLRunAlarmLength"));

	    pExtras.put("WETrendAlarmLimit", (String)displayProperties.get("WETrendAlarmLimit"));
	    pExtras.put("WETrendAlarmLength", (String)displayProperties.get("WETrendAlarmLength"));

	    pExtras.put("WEUpperChartTrendAlarmLimit", (String)displayProperties.get("WEUpperChartTrendAlarmLimit"));
	    pExtras.put("WEUpperChartTrendAlarmLength", (String)displayProperties.get("WEUpperChartTrendAlarmLength"));

	    pExtras.put("WELowerChartTrendAlarmLimit", (String)displayProperties.get("WELowerChartTrendAlarmLimit"));
	    pExtras.put("WELowerChartTrendAlarmLength", (String)displayProperties.get("WELowerChartTrendAlarmLength"));

	    pExtras.put("WEZoneAAlarmLimit", (String)displayProperties.get("WEZoneAAlarmLimit"));
	    pExtras.put("WEZoneAAlarmLength", (String)displayProperties.get("WEZoneAAlarmLength"));

	    pExtras.put("WEUpperChartUpperZoneAAlarmLimit", (String)displayProperties.get("WEUpperChartUpperZoneAAlarmLimit"));
	    pExtras.put("WEUpperChartUpperZoneAAlarmLength", (String)displayProperties.get("WEUpperChartUpperZoneAAlarmLength"));
	    pExtras.put("WEUpperChartLowerZoneAAlarmLimit", (String)displayProperties.get("WEUpperChartLowerZoneAAlarmLimit"));
	    pExtras.put("WEUpperChartLowerZoneAAlarmLength", (String)displayProperties.get("WEUpperChartLowerZoneAAlarmLength"));

	    pExtras.put("WELowerChartUpperZoneAAlarmLimit", (String)displayProperties.get("WELowerChartUpperZoneAAlarmLimit"));
	    pExtras.put("WELowerChartUpperZoneAAlarmLength", (String)displayProperties.get("WELowerChartUpperZoneAAlarmLength"));
	    pExtras.put("WELowerChartLowerZoneAAlarmLimit", (String)displayProperties.get("WELowerChartLowerZoneAAlarmLimit"));
	    pExtras.put("WELowerChartLowerZoneAAlarmLength", (String)displayProperties.get("WELowerChartLowerZoneAAlarmLength"));

	    pExtras.put("WEZoneBAlarmLimit", (String)displayProperties.get("WEZoneBAlarmLimit"));
	    pExtras.put("WEZoneBAlarmLength", (String)displayProperties.get("WEZoneBAlarmLength"));

	    pExtras.put("WEUpperChartUpperZoneBAlarmLimit", (String)displayProperties.get("WEUpperChartUpperZoneBAlarmLimit"));
	    pExtras.put("WEUpperChartUpperZoneBAlarmLength", (String)displayProperties.get("WEUpperChartUpperZoneBAlarmLength"));
	    pExtras.put("WEUpperChartLowerZoneBAlarmLimit", (String)displayProperties.get("WEUpperChartLowerZoneBAlarmLimit"));
	    pExtras.put("WEUpperChartLowerZoneBAlarmLength", (String)displayProperties.get("WEUpperChartLowerZoneBAlarmLength"));

	    pExtras.put("WELowerChartUpperZoneBAlarmLimit", (String)displayProperties.get("WELowerChartUpperZoneBAlarmLimit"));
	    pExtras.put("WELowerChartUpperZoneBAlarmLength", (String)displayProperties.get("WELowerChartUpperZoneBAlarmLength"));
	    pExtras.put("WELowerChartLowerZoneBAlarmLimit", (String)displayProperties.get("WELowerChartLowerZoneBAlarmLimit"));
	    pExtras.put("WELowerChartLowerZoneBAlarmLength", (String)displayProperties.get("WELowerChartLowerZoneBAlarmLength"));

	    pExtras.put("WEInsideZoneCAlarmLimit", (String)displayProperties.get("WEInsideZoneCAlarmLimit"));
	    pExtras.put("WEInsideZoneCAlarmLength", (String)displayProperties.get("WEInsideZoneCAlarmLength"));

	    pExtras.put("WEUpperChartInsideZoneCAlarmLimit", (String)displayProperties.get("WEUpperChartInsideZoneCAlarmLimit"));
	    pExtras.put("WEUpperChartInsideZoneCAlarmLength", (String)displayProperties.get("WEUpperChartInsideZoneCAlarmLength"));

	    pExtras.put("WELowerChartInsideZoneCAlarmLimit", (String)displayProperties.get("WELowerChartInsideZoneCAlarmLimit"));
	    pExtras.put("WELowerChartInsideZoneCAlarmLength", (String)displayProperties.get("WELowerChartInsideZoneCAlarmLength"));

	    pExtras.put("WEOutsideZoneCAlarmLimit", (String)displayProperties.get("WEOutsideZoneCAlarmLimit"));
	    pExtras.put("WEOutsideZoneCAlarmLength", (String)displayProperties.get("WEOutsideZoneCAlarmLength"));

	    pExtras.put("WEUpperChartOutsideZoneCAlarmLimit", (String)displayProperties.get("WEUpperChartOutsideZoneCAlarmLimit"));
	    pExtras.put("WEUpperChartOutsideZoneCAlarmLength", (String)displayProperties.get("WEUpperChartOutsideZoneCAlarmLength"));

	    pExtras.put("WELowerChartOutsideZoneCAlarmLimit", (String)displayProperties.get("WELowerChartOutsideZoneCAlarmLimit"));
	    pExtras.put("WELowerChartOutsideZoneCAlarmLength", (String)displayProperties.get("WELowerChartOutsideZoneCAlarmLength"));

	    pExtras.put("WESigmaDifferentAlarmLimit", (String)displayProperties.get("WESigmaDifferentAlarmLimit"));
	    pExtras.put("WESigmaDifferentAlarmLength", (String)displayProperties.get("WESigmaDifferentAlarmLength"));

	    pExtras.put("WEAltCenterLineAlarmLimit", (String)displayProperties.get("WEAltCenterLineAlarmLimit"));
	    pExtras.put("WEAltCenterLineAlarmLength", (String)displayProperties.get("WEAltCenterLineAlarmLength"));
	    
	    pExtras.put("WEUpperChartAltCenterLineAlarmLimit", (String)displayProperties.get("WEUpperChartAltCenterLineAlarmLimit"));
	    pExtras.put("WEUpperChartAltCenterLineAlarmLength", (String)displayProperties.get("WEUpperChartAltCenterLineAlarmLength"));
	    
	    pExtras.put("WELowerChartAltCenterLineAlarmLimit", (String)displayProperties.get("WELowerChartAltCenterLineAlarmLimit"));
	    pExtras.put("WELowerChartAltCenterLineAlarmLength", (String)displayProperties.get("WELowerChartAltCenterLineAlarmLength"));
	    
	    // Per-chart rule switches for the upper chart, each normalised to "1" or "0".
	    pExtras.put("UpperWEControlLimitAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("UpperWEControlLimitAlarmEnabled"))));
	    pExtras.put("UpperWESpecificationLimitAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("UpperWESpecificationLimitAlarmEnabled"))));
	    pExtras.put("UpperWEAlternatingAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("UpperWEAlternatingAlarmEnabled"))));
	    pExtras.put("UpperWERunAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("UpperWERunAlarmEnabled"))));
	    pExtras.put("UpperWETrendAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("UpperWETrendAlarmEnabled"))));
	    pExtras.put("UpperWEZoneAAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("UpperWEZoneAAlarmEnabled"))));
	    pExtras.put("UpperWEZoneBAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("UpperWEZoneBAlarmEnabled"))));
	    pExtras.put("UpperWEInsideZoneCAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("UpperWEInsideZoneCAlarmEnabled"))));
	    pExtras.put("UpperWEOutsideZoneCAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("UpperWEOutsideZoneCAlarmEnabled"))));
	    pExtras.put("UpperWESigmaDifferentAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("UpperWESigmaDifferentAlarmEnabled"))));
	    pExtras.put("UpperWEAltCenterLineAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("UpperWEAltCenterLineAlarmEnabled"))));

	    // Per-chart rule switches for the lower chart, normalised the same way as the upper set.
	    pExtras.put("LowerWEControlLimitAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("LowerWEControlLimitAlarmEnabled"))));
	    pExtras.put("LowerWESpecificationLimitAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("LowerWESpecificationLimitAlarmEnabled"))));
	    pExtras.put("LowerWEAlternatingAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("LowerWEAlternatingAlarmEnabled"))));
	    pExtras.put("LowerWERunAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("LowerWERunAlarmEnabled"))));
	    pExtras.put("LowerWETrendAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("LowerWETrendAlarmEnabled"))));
	    pExtras.put("LowerWEZoneAAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("LowerWEZoneAAlarmEnabled"))));
	    pExtras.put("LowerWEZoneBAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("LowerWEZoneBAlarmEnabled"))));
	    pExtras.put("LowerWEInsideZoneCAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("LowerWEInsideZoneCAlarmEnabled"))));
	    pExtras.put("LowerWEOutsideZoneCAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("LowerWEOutsideZoneCAlarmEnabled"))));
	    pExtras.put("LowerWESigmaDifferentAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("LowerWESigmaDifferentAlarmEnabled"))));
	    pExtras.put("LowerWEAltCenterLineAlarmEnabled",boolToString(Boolean.parseBoolean((String)displayProperties.get("LowerWEAltCenterLineAlarmEnabled"))));

	    // The source is copied verbatim; its numbered parameters follow in the loop below.
	    pExtras.put("UpperControlLimitSource", (String)displayProperties.get("UpperControlLimitSource"));
	    // Resolve placeholders in the limit equation parameters
	    String sParam;
	    // Parameters are numbered 1 to 8. A missing number is skipped and sends no key, so gaps
	    // stay gaps. The tests run one after another on the current value, so a substituted value,
	    // for example a chart name that itself reads "[CHARTTYPE]", is checked again by the later
	    // tests.
	    for(int i = 1; i <= MAX_LIMIT_PARAMS; i++) {
	        sParam = (String)displayProperties.get("UpperControlLimitParam." + i);
	        if (sParam != null) {
	            if (sParam.equalsIgnoreCase(START_DATE_PLACEHOLDER)) {
    	            sParam = query.getStartDate();
	            }
	            if (sParam.equalsIgnoreCase(END_DATE_PLACEHOLDER)) {
	                sParam = query.getEndDate();
	            }
	            if (sParam.equalsIgnoreCase(CHARTNAME_PLACEHOLDER)) {
	                sParam = (String)displayProperties.get("ChartName");
	            }
	            if (sParam.equalsIgnoreCase(CHARTTYPE_PLACEHOLDER)) {
	                sParam = this.getUpperChartType();
	            }
	            // The text after the prefix must parse wholly as an int before query.getParam
	            // replaces the value. Any failure, in parsing or in getParam, is swallowed, and
	            // the raw placeholder text is sent.
	            if (sParam.startsWith(PARAM_PLACEHOLDER)) {
	                try {
	                    int nIndex = Integer.parseInt(sParam.substring(PARAM_PLACEHOLDER.length()));
    	                sParam = query.getParam(nIndex);
	                } catch (Exception e) {}
	            }
	            pExtras.put("UpperControlLimitParam." + Integer.toString(i), sParam);
	        }
	    }

	    pExtras.put("LowerControlLimitSource", (String)displayProperties.get("LowerControlLimitSource"));
	    // Same substitution as the upper loop, except that the chart type placeholder resolves to
	    // the lower chart type name, which can be NONE.
	    for(int i = 1; i <= MAX_LIMIT_PARAMS; i++) {
	        sParam = (String)displayProperties.get("LowerControlLimitParam." + i);
	        if (sParam != null) {
	            if (sParam.equalsIgnoreCase(START_DATE_PLACEHOLDER)) {
    	            sParam = query.getStartDate();
	            }
	            if (sParam.equalsIgnoreCase(END_DATE_PLACEHOLDER)) {
	                sParam = query.getEndDate();
	            }
	            if (sParam.equalsIgnoreCase(CHARTNAME_PLACEHOLDER)) {
	                sParam = (String)displayProperties.get("ChartName");
	            }
	            if (sParam.equalsIgnoreCase(CHARTTYPE_PLACEHOLDER)) {
	                sParam = this.getLowerChartType();
	            }
	            if (sParam.startsWith(PARAM_PLACEHOLDER)) {
	                try {
	                    int nIndex = Integer.parseInt(sParam.substring(PARAM_PLACEHOLDER.length()));
    	                sParam = query.getParam(nIndex);
	                } catch (Exception e) {}
	            }
	            pExtras.put("LowerControlLimitParam." + Integer.toString(i), sParam);
	        }
	    }

	    pExtras.put("SpecificationLimitSource", (String)displayProperties.get("SpecificationLimitSource"));
	    // Specification limit parameters use the same substitution, with the chart type
	    // placeholder resolving to the upper chart type.
	    for(int i = 1; i <= MAX_LIMIT_PARAMS; i++) {
	        sParam = (String)displayProperties.get("SpecificationLimitParam." + i);
	        if (sParam != null) {
	            if (sParam.equalsIgnoreCase(START_DATE_PLACEHOLDER)) {
    	            sParam = query.getStartDate();
	            }
	            if (sParam.equalsIgnoreCase(END_DATE_PLACEHOLDER)) {
	                sParam = query.getEndDate();
	            }
	            if (sParam.equalsIgnoreCase(CHARTNAME_PLACEHOLDER)) {
	                sParam = (String)displayProperties.get("ChartName");
	            }
	            if (sParam.equalsIgnoreCase(CHARTTYPE_PLACEHOLDER)) {
	                sParam = this.getUpperChartType();
	            }
	            if (sParam.startsWith(PARAM_PLACEHOLDER)) {
	                try {
	                    int nIndex = Integer.parseInt(sParam.substring(PARAM_PLACEHOLDER.length()));
    	                sParam = query.getParam(nIndex);
	                } catch (Exception e) {}
	            }
	            pExtras.put("SpecificationLimitParam." + Integer.toString(i), sParam);
	        }
	    }

	    pExtras.put("LowerSpecificationLimitSource", (String)displayProperties.get("LowerSpecificationLimitSource"));
	    // Lower specification limit parameters also resolve the chart type placeholder to the
	    // upper chart type, not the lower one.
	    for(int i = 1; i <= MAX_LIMIT_PARAMS; i++) {
	        sParam = (String)displayProperties.get("LowerSpecificationLimitParam." + i);
	        if (sParam != null) {
	            if (sParam.equalsIgnoreCase(START_DATE_PLACEHOLDER)) {
    	            sParam = query.getStartDate();
	            }
	            if (sParam.equalsIgnoreCase(END_DATE_PLACEHOLDER)) {
	                sParam = query.getEndDate();
	            }
	            if (sParam.equalsIgnoreCase(CHARTNAME_PLACEHOLDER)) {
	                sParam = (String)displayProperties.get("ChartName");
	            }
	            if (sParam.equalsIgnoreCase(CHARTTYPE_PLACEHOLDER)) {
	                sParam = this.getUpperChartType();
	            }
	            if (sParam.startsWith(PARAM_PLACEHOLDER)) {
	                try {
	                    int nIndex = Integer.parseInt(sParam.substring(PARAM_PLACEHOLDER.length()));
    	                sParam = query.getParam(nIndex);
	                } catch (Exception e) {}
	            }
	            pExtras.put("LowerSpecificationLimitParam." + Integer.toString(i), sParam);
	        }
	    }

	    // Request parameters override the properties above
	    for (Iterator iterator = overrides.entrySet().iterator(); iterator.hasNext(); ) {
	        // This loop runs last, so any request parameter replaces a computed extra with the
	        // same key. For example, an UpperLCL request parameter is sent exactly as given,
	        // without df formatting. Request names not used above are added as new extras.
	        Map.Entry param = (Map.Entry) iterator.next ();
            pExtras.put((String)param.getKey(), (String)param.getValue());
        }

	    // Set parameters to run the Query Template with
        query.setExtraProperties(pExtras);

    }

    /**
     * Sets the upper and lower chart types and the analysis type for the given chart type name.
     *
     * @param newVal chart type name out of CHART_TYPES
     */
    private void setChartTypes(String newVal) {
        // The index stays -1 when no name matches, including a null name, because
        // equalsIgnoreCase(null) is false. The default branch then sets NONE, NONE and VAR.
        int nChartType = -1;
        // Find the appropriate chart type index
        for(int i = 0; i < CHART_TYPES.length; i++) {
            // The first case-insensitive match wins; for example, "xbar-range" gives 2.
            if (CHART_TYPES[i].equalsIgnoreCase(newVal)) {
                nChartType = i;
                break;
            }
        }
        // Assign the (internal) chart types
        switch(nChartType) {
            // Every case passes names taken from SUBCHART_TYPES, so both setters always find a
            // match and set the name and the index. Trace: XBAR_RANGE gives upper "XBAR" (1),
            // lower "RANGE" (3) and "VAR".
            case XBAR_CHART_TYPE:                   setUpperChartType(SUBCHART_TYPES[this.XBAR_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            case XBAR_MR_CHART_TYPE:                setUpperChartType(SUBCHART_TYPES[this.XBAR_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.MR_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            case XBAR_RANGE_CHART_TYPE:             setUpperChartType(SUBCHART_TYPES[this.XBAR_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.RANGE_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            case XBAR_SDEV_CHART_TYPE:              setUpperChartType(SUBCHART_TYPES[this.XBAR_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.SDEV_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            case INDIVIDUALS_CHART_TYPE:            setUpperChartType(SUBCHART_TYPES[this.INDIVIDUALS_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            case INDIVIDUALS_MR_CHART_TYPE:         setUpperChartType(SUBCHART_TYPES[this.INDIVIDUALS_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.MR_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            case MR_CHART_TYPE:                     setUpperChartType(SUBCHART_TYPES[this.MR_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            case MEDIAN_CHART_TYPE:                 setUpperChartType(SUBCHART_TYPES[this.MEDIAN_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            case MEDIAN_RANGE_CHART_TYPE:           setUpperChartType(SUBCHART_TYPES[this.MEDIAN_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.RANGE_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            case EWMA_CHART_TYPE:                   setUpperChartType(SUBCHART_TYPES[this.EWMA_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            case EWMA_RANGE_CHART_TYPE:             setUpperChartType(SUBCHART_TYPES[this.EWMA_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.RANGE_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            case EWMA_SDEV_CHART_TYPE:              setUpperChartType(SUBCHART_TYPES[this.EWMA_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.SDEV_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            case HISTOGRAM_CHART_TYPE:              setUpperChartType(SUBCHART_TYPES[this.HISTOGRAM_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            // This case and MR_SHORT_RUN assign no analysis type, so the field keeps its previous
            // value.
            case INDIVIDUALS_SHORT_RUN_CHART_TYPE:  setUpperChartType(SUBCHART_TYPES[this.INDIVIDUALS_SR_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    break;
            case INDIVIDUALS_MR_SHORT_RUN_CHART_TYPE:  setUpperChartType(SUBCHART_TYPES[this.INDIVIDUALS_SR_SUBCHART_TYPE]);
                                                       setLowerChartType(SUBCHART_TYPES[this.MR_SR_SUBCHART_TYPE]);
                                                       setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                       break;
            case XBAR_RANGE_SHORT_RUN_CHART_TYPE:   setUpperChartType(SUBCHART_TYPES[this.XBAR_SR_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.RANGE_SR_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
            case MR_SHORT_RUN_CHART_TYPE:           setUpperChartType(SUBCHART_TYPES[this.MR_SR_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    break;
            // P, NP, C and U are the only chart types that set the attribute analysis type.
            case P_CHART_TYPE:                      setUpperChartType(SUBCHART_TYPES[this.P_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_ATTRIBUTE);
                                                    break;
            case NP_CHART_TYPE:                     setUpperChartType(SUBCHART_TYPES[this.NP_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_ATTRIBUTE);
                                                    break;
            case C_CHART_TYPE:                      setUpperChartType(SUBCHART_TYPES[this.C_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_ATTRIBUTE);
                                                    break;
            case U_CHART_TYPE:                      setUpperChartType(SUBCHART_TYPES[this.U_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_ATTRIBUTE);
                                                    break;
            // Reached for an unknown or null chart name, which leaves both subchart indices at 0.
            default:                                setUpperChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    setLowerChartType(SUBCHART_TYPES[this.NO_SUBCHART_TYPE]);
                                                    setAnalysisType(this.ANALYSIS_TYPE_VARIABLE);
                                                    break;
        }
    }


    /**
     * Turns a flag into "1" or "0", the form every boolean extra uses.
     */
    private String boolToString(boolean bValue) {
        if (bValue == true) {
            return "1";
        }
        else{
            return "0";
        }
    }

    private String getAnalysisType() {
        return analysisType;
    }

    private void setAnalysisType(String analysisType) {
        this.analysisType = analysisType;
    }

    /**
     * Holds a SUBCHART_TYPES name, or null before the first setChartTypes call on this instance.
     */
    private String getUpperChartType() {
        return upperChartType;
    }

    private void setUpperChartType(String newVal) {
        // The index is reset to 0 first. When nothing matches, the index stays 0 while
        // upperChartType keeps its old name. On a match the caller's spelling is stored as given.
        nUpperChartType = 0;
        for(int i = 0; i < SUBCHART_TYPES.length; i++) {
            if (SUBCHART_TYPES[i].equalsIgnoreCase(newVal)) {
                upperChartType = newVal;
                nUpperChartType = i;
                break;
            }
        }
    }

    private String getLowerChartType() {
        return lowerChartType;
    }

    private void setLowerChartType(String newVal) {
        // Same matching as setUpperChartType. A 0 index here is what triggers the derived lower
        // chart in setExtraProperties.
        nLowerChartType = 0;
        for(int i = 0; i < SUBCHART_TYPES.length; i++) {
            if (SUBCHART_TYPES[i].equalsIgnoreCase(newVal)) {
                lowerChartType = newVal;
                nLowerChartType = i;
                break;
            }
        }
    }

    /**
     * Returns the index form of the upper chart type, which setExtraProperties compares with the
     * subchart constants.
     */
    private int getEnumeratedUpperChartType() {
        return nUpperChartType;
    }

}
