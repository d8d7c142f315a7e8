package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.lhcommon.util.TransformerLibrary;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.Illuminator.logging.HyperLink;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.spc.SPCTransformer;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.xml.DocumentOutputEngine;
import com.sap.xmii.applet.query.TagQuery;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerFactory;

import org.apache.xml.utils.XMLChar;
import org.w3c.dom.Document;

/**
 * The XMLBuilder class is derived from IBuilder Interface. It creates the XML document from the Query engine, transforms the XML thru Transformer
 * Library and returns the document created using DOM.
 *
 * Depending on the query options input parameters, the user can apply any of the following three transforms: Inline Transform, Calculation
 * Transform and Final Transform.
 */
public class XMLBuilder implements IBuilder {
    /**
     * The LOG variable is used to print Error and Debug Messages.
     */
    private static final Logger LOG = new Logger(XMLBuilder.class);

    /**
     * The data variable specifies the QueryData.
     */
    protected QueryData data;

    /**
     * The xreader variable specifies the InlineXMLReader.
     */
    protected InlineXMLReader xreader;

    /**
     * The finalDocument variable specifies the final DOM Document.
     */
    protected Document finalDocument = null;

    /**
     * The bStreamClosed variable specifies a boolean variable set to true if the stream is closed.
     */
    protected boolean bStreamClosed = false;

    /**
     * The out variable specifies the UTF-8 Writer wrapping the output stream.
     */
    protected Writer out;

    /**
     * The rawout variable specifies the raw OutputStream reference.
     */
    protected OutputStream rawout;

    /**
     * The sColumns variable specifies an array of column names.
     */
    protected String[] sColumns;

    /**
     * The ColumnIndex variable specifies the current index of the column.
     */
    protected int ColumnIndex = 0;

    /**
     * The sDateFormat variable specifies the user input Date Format .
     */
    protected String sDateFormat;

    /**
     * The sXmlDateFormat variable specifies the XML Date Format.
     */
    protected String sXmlDateFormat;

    /**
     * The sNumberFormat variable specifies the Number Format.
     */
    protected String sNumberFormat;

    /**
     * The sXmlNumberFormat variable specifies the XML Number Format.
     */
    protected String sXmlNumberFormat;

    /**
     * The strContentType variable specifies the content type.
     */
    protected String strContentType;

    /**
     * The rowCount variable specifies the current row count.
     */
    private long rowCount = 0;

    /**
     * The conn variable specifies the Service Connection.
     */
    private ServiceConnection conn = null;

    /**
     * The DEFAULT_XML_DATE_FORMAT variable specifies the Default xml date format.
     */
    private final DateFormat DEFAULT_XML_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

    /**
     * The dateValueFormatter variable specifies the formatter used for timestamp values.
     */
    private DateFormat dateValueFormatter = DEFAULT_XML_DATE_FORMAT;

    /**
     * The timeZone variable specifies the time zone.
     */
    private TimeZone timeZone = null;

    /** prefix for Xacute */
    public static final String XACUTE_TRANSFORMATION = "XACUTE://";
    /** prefix for Java Transformer */
    public static final String JAVA_TRANSFORMATION = "JAVA://";

    /**
     * This constructor is called to construct an XML Builder from the given QueryData and the output stream
     * @param DATA
     * @param stream
     * @throws LHException
     */
    public XMLBuilder(QueryData DATA, OutputStream stream) throws LHException {
        // configure the XMLWriter
        data = DATA;
        conn = new LocalServiceConnection(DATA.getRequest());
        sNumberFormat = data.getParameters().getParameter("NumberFormat");
        if(sNumberFormat == null) sNumberFormat = "0.0";

        sXmlNumberFormat = data.getParameters().getParameter("XmlNumberFormat");

        //check to see if has Response obect
        HttpServletResponse resp = DATA.getResponse();

        // default to whatever stream is given
        try {
            rawout = stream;
            out = new BufferedWriter(new OutputStreamWriter(stream, "UTF-8"));
        } catch (Exception exc) {
            LOG.error("Caught Exception : ",exc);
        }

        printChart(data.getRequest());
        configureTransformers();

        if (finalTransformer != null) {
            strContentType = finalTransformer.getOutputProperty("media-type");
        }

        if(strContentType == null) {
            strContentType = DATA.getBuilderMode().ModeString();
        }

        if (resp != null) {
            resp.setContentType(strContentType);
        }

        sDateFormat = DATA.getParameters().getParameter("DateFormat");
        sXmlDateFormat = DATA.getParameters().getParameter("XmlDateFormat");
        if (StringUtil.isNullOrEmpty(sXmlDateFormat)) sXmlDateFormat = "yyyy-MM-dd'T'HH:mm:ss";
        dateValueFormatter = new SimpleDateFormat(sXmlDateFormat);

    }

    /**
     * This method returns the output stream reference.
     *
     * @return OutputStream
     */
    public OutputStream getOutputStream() {
        return rawout;
    }

    /**
     * This method sets the InlineXMLReader.
     * @param reader
     */
    public void setInlineXMLReader(InlineXMLReader reader) {
        xreader = reader;
    }

    /**
     * This method returns the InlineXMLReader.
     * @return InlineXMLReader
     */
    public InlineXMLReader getReader() {
        return xreader;
    }

    /**
     * The DataBegin method is called when beginning to
     * print data
     */
    public void DataBegin() {
        data.setDataBegun(true);
        ColumnIndex = 0;
        xreader.beginRow();
        rowCount++;
    }

    /**
     * The DataEnd method is called when data
     * has been printed through data functions
     */
    public void DataEnd() {
        xreader.endRow();
    }

    /**
     * The DatasetEnd method is called when finished
     * printing a dataset ( or prior to beginning another dataset)
     */
    public void DatasetEnd() {
        xreader.endRowset();
    }

    /**
     * The DatasetStart method is called when beginning
     * a new dataset ( or section of data ).
     */
    public void DatasetStart() {
        data.setDatasetBegun(true);
        xreader.beginRowset();
    }

    /**
     * The following set of functions, printing
     * Bytes, doubles, floats, integers, longs, strings, text, and timestamps
     * are called when attempting to get a certain type value
     */
    public void PrintByte(byte value) {
        if (ColumnIndex < sColumns.length) {
            if (sColumns[ColumnIndex] != null) xreader.writeByteValue(sColumns[ColumnIndex], value);
        }
        ColumnIndex++;

    }

    /**
     * The following method is called to print the double value at the current position.
     * @param value
     */
    public void PrintDouble(double value) {
        if (ColumnIndex < sColumns.length) {
            if (sColumns[ColumnIndex] != null) xreader.writeDoubleValue(sColumns[ColumnIndex], value);
        }
        ColumnIndex++;

    }

    /**
     * The fillowing method is called to print the float value at the current position.
     * @param value
     */
    public void PrintFloat(float value) {
        if (ColumnIndex < sColumns.length) {
            if (sColumns[ColumnIndex] != null) xreader.writeFloatValue(sColumns[ColumnIndex], value);
        }
        ColumnIndex++;
    }

    /**
     * The following  method is called to print the integer value at the current position.
     * @param value
     */
    public void PrintInteger(int value) {

        if (ColumnIndex < sColumns.length) {
            if (sColumns[ColumnIndex] != null) xreader.writeIntegerValue(sColumns[ColumnIndex], value);
        }
        ColumnIndex++;
    }

    /**
     * The following method is called to print the long value at the current position.
     * @param value
     */
    public void PrintLong(long value) {
        if (ColumnIndex < sColumns.length) {
            if (sColumns[ColumnIndex] != null) xreader.writeLongValue(sColumns[ColumnIndex], value);
        }
        ColumnIndex++;
    }

    /**
     * The following method is called to print the String value at the current position.
     * @param value
     */
    public void PrintString(String value) {
        if (ColumnIndex < sColumns.length) {
            if (sColumns[ColumnIndex] != null) xreader.writeStringValue(sColumns[ColumnIndex], value);
        }
        ColumnIndex++;
    }

    /**
     * The following  method is called to print the text at the current position.
     * @param text
     */
    public void PrintText(String text) {
        PrintString(text);
    }

    /**
     * The following method is called to print the time stamp value at the current position.
     * @param value
     */
    public void PrintTimestamp(long value) {
        if (ColumnIndex < sColumns.length) {
            if (sColumns[ColumnIndex] != null)
                xreader.writeTimestampValue(sColumns[ColumnIndex], value, dateValueFormatter);
        }
        ColumnIndex++;
    }

    /**
     * The following  method is called to process the metadata information
     * @param metaData
     */
    public void ProcessMetaData(MetaData[] metaData) {
        if (metaData != null) {
            int count = metaData.length;
            sColumns = new String[count];
            for (int i = 0; i < count; i++) {
                String elementName = LHUtilFunctions.xmlEncodeName(metaData[i].getColumnName());
                String srcName = LHUtilFunctions.xmlEncodeName(metaData[i].getSourceColumn());

                // put in a fake name if it is not a valid xml name
                if (!XMLChar.isValidName(elementName)) elementName = "col" + ((Integer) (i + 1)).toString();

                // check to make sure we are not starting with a reserved prefix
                if (!checkColPrefix(elementName) && checkColPrefix(srcName)) {
                    metaData[i].setSourceColumn(elementName);
                }

                //also change in our internal column names
                sColumns[i] = elementName;

            }
        }
        xreader.outputMetaData(metaData);

    }

    /**
     * This method returns whether the column name starts with any Standard Statistics Labels or Total
     * @param columnName
     * @return boolean
     */
    private boolean checkColPrefix(String columnName) {
        for (int x = 0; x < TagQuery.STATISTICS_LABELS.length; x++) {
            if(columnName.toUpperCase(Locale.ENGLISH).startsWith(TagQuery.STATISTICS_LABELS[x] + "_")) {
                return true;
            }
        }
        if(columnName.toUpperCase(Locale.ENGLISH).startsWith("TOT" + "_")) {
            return true;
        }
        return false;
    }

    /**
     * The following  method is called to initiate the query.
     */
    public void QueryBegin() {
        data.setQueryBegun(true);
        String[] strAttribNames = new String[5];
        String[] strAttribValues = new String[5];
        strAttribNames[0] = "DateCreated";
        strAttribNames[1] = "Version";
        strAttribNames[2] = "StartDate";
        strAttribNames[3] = "EndDate";
        strAttribNames[4] = "CachedTime";
        strAttribValues[0] = TimeUtil.timeToFormattedString(new Date().getTime(), DEFAULT_XML_DATE_FORMAT);
        strAttribValues[1] = VersionInfo.getFullVersion();
        if(data.getQueryTimes() != null) {
            strAttribValues[2] = TimeUtil.timeToFormattedString(data.getQueryTimes().getStartTime(), DEFAULT_XML_DATE_FORMAT);
            strAttribValues[3] = TimeUtil.timeToFormattedString(data.getQueryTimes().getEndTime(), DEFAULT_XML_DATE_FORMAT);
        } else {
            strAttribValues[2] = TimeUtil.timeToFormattedString(System.currentTimeMillis(), DEFAULT_XML_DATE_FORMAT);
            strAttribValues[3] = TimeUtil.timeToFormattedString(System.currentTimeMillis(), DEFAULT_XML_DATE_FORMAT);
        }
        if(data.isCached()) {
         if(data.getCachedTime() > 0) {
             strAttribValues[4] = TimeUtil.timeToFormattedString(data.getCachedTime(), "yyyy-MM-dd'T'HH:mm:ss");
         }  else {
             strAttribValues[4] = "The query was not cached";
         }

        }
        xreader.beginRowsets(strAttribNames, strAttribValues);
        rowCount = 0;
    }

    /**
     * The following method is called when finalizing the query.
     */
    public void QueryComplete() {
        if (bStreamClosed) return;

        if (data.getMessageStore().getFatalMessage() != null) {
            xreader.outputFatalError(data.getMessageStore().getFatalMessage());
        }
        else {
            String[] msgs = data.getMessageStore().getAllMessages();
            if (msgs != null) xreader.outputMessages(msgs);
        }
        HyperLink[] links = data.getHyperLinkStore().getAllLinks();
        if (links != null) xreader.outputHyperlinks(links);
        xreader.endRowsets();
        wrapUpXML();
        bStreamClosed = true;
    }

    /**
     * The following method returns the final DOM Document.
     * @return Document
     */
    public Document getFinalDocument() {
        return finalDocument;
    }

    /**
     * The following method applies the inline, calculation and final transformers to the DOM document
     * and writes the result.
     */
    protected void wrapUpXML() {

        Document docSource = xreader.getDocument();

        try {
            // Transform the document with the "internal" XSL
            // and then with the custom XSL if present
            docSource = transformDocument(inlineTransformer, docSource);
            // Calculation transform can happen
            docSource = transformDocument(calculationTransformer, docSource);
            BuilderMode currentMode = data.getBuilderMode();
            // if this is to be a binary output, the document is passed
            // on to a binary builder after the final transform.
            if (currentMode.equals(BuilderMode.BINARY_FORMAT) || currentMode.equals(BuilderMode.XMII_PROTOCOL_FORMAT)) {
                // Final transform must happen next using the transform specified by the user input parameter Stylesheet
                docSource = transformDocument(finalTransformer, docSource);

                outputBinary(docSource);
            } else {
                // Final transform can happen now
                if (finalTransformer != null) {
                    finalTransformer.transform(docSource, strContentType, rawout);
                } else {
                    XMLHandler.outputXMLDoc(docSource, out);
                }
                out.flush();
            }
        } catch (Exception e) {
            LOG.error(e);
        } finally {
            try {
                out.close();
            } catch (Exception e) {
            }
        }
        finalDocument = docSource;

    }

    protected void outputBinary(Document docSource) {
        try {
            // pass off the document to data consumer and build document
            IDataConsumer binaryBuilder = BuilderFactory.createBuilder(data, data.getBuilderMode(), data.getResponse().getOutputStream());

            SystemProperties sysProperties = SystemPropertyManager.getSystemProperties();
            int iRowCount = sysProperties.getMaxRowCount();
            DocumentOutputEngine docEngine = new DocumentOutputEngine(binaryBuilder, data, docSource, sNumberFormat, iRowCount, -1);
            docEngine.print();
        } catch (IOException ex) {
            LOG.error(ex);
        }
    }

    /**
     * The following  method is called when the query reports an error.
     * @param s
     */
    public void QueryError(String s) {
    }

    /**
     * Adds the chart URL as a system parameter when ShowChart is requested.
     * @param request
     */
    private void printChart(HttpServletRequest request) {
        RemoteServiceConnection conn = new RemoteServiceConnection(WebInfo.getServerURL(request));
        if (ConversionUtil.safeStringToBoolean(data.getParameters().getParameter("ShowChart"), false) ) {
            String servlet = conn.getServletURL("ChartServlet");
            String query = getParameterString();
            data.getParameters().addSystemParameter("ChartURL", servlet + "?" + query);
        }
    }

    /**
     * Returns a query string containing the parameter values.
     * @return String
      */
    private String getParameterString() {
        StringBuffer sb = new StringBuffer();
        InputParams params = data.getParameters();

        for (Enumeration en = params.keys(); en.hasMoreElements(); ) {
            String skey = (String)en.nextElement();
            String svalue = params.getParameter(skey);
            if (svalue == null) {
                svalue = "";
            }
            if (!isExcluded(skey)) {
                sb.append(skey);
                sb.append('=');
                sb.append(IllumWebUtil.urlEncode(svalue));
                sb.append('&');
            }
        }
        String[] tagnames = data.getParameters().getColumnNames().getNames();
        for (int i = 0; i < tagnames.length; i++) {
            sb.append("TagName." + (i + 1));
            sb.append('=');
            sb.append(IllumWebUtil.urlEncode(tagnames[i]));
            sb.append('&');
        }

        // put missing (empty) tagnames in parameter list
        Template template = data.getParameters().getTemplate();
        if(template != null) {
            Map map = template.getProperties();
            if (map != null) {
                Set keys = map.keySet();
                Iterator keysIt = keys.iterator();
                while (keysIt.hasNext()) {
                    String key = (String)keysIt.next();
                    String value = (String)map.get(key);
                    if(key.contains("TagName")) {
                        if(!StringUtil.isNullOrEmpty(value)) {
                            String sIndex = key.substring(key.lastIndexOf(".") + 1, key.length());
                            int index = Integer.parseInt(sIndex);
                            if(index > tagnames.length) {
                                sb.append("TagName." + index);
                                sb.append('=');
                                sb.append("");
                                sb.append('&');
                            }
                        }
                    }
                }
            }
        } else {
            LOG.warn("Could not get template parameters for tag name values");
        }

        return sb.toString();
    }

    /**
     * This method returns whether paramName is excluded or not.
     * @param paramName
     * @return boolean
     */
    private boolean isExcluded(String paramName) {
        boolean isExcluded = false;
        String[] excludes = {"Content-Type", "Width", "Height"};
        if(paramName != null) {
            for (int i = 0; i < excludes.length; i++) {
                if (paramName.equalsIgnoreCase(excludes[i])) {
                    isExcluded = true;
                    break;
                }
            }
        }
        return isExcluded;
    }

    /**
     * The sInlineTransform variable specifies the Inline Transform used during query.
     */
    private String sInlineTransform = null;
    /**
     * The inlineTransformer variable specifies the Inline Transformer used during query.
     */
    protected Transformer inlineTransformer = null;
    /**
     * The sCalculationTransform variable specifies the calculation transform used during query.
     */
    private String sCalculationTransform = null;
    /**
     * The calculationTransformer variable specifies the Calculation Transformer used during query.
     */
    protected Transformer calculationTransformer = null;

    /**
     * The sFinalTransform variable specifies the Final Transform used during query.
     */
    private String sFinalTransform = null;
    /**
     * The finalTransformer variable specifies the Final Transformer used during query.
     */
    protected Transformer finalTransformer = null;

    /**
     * This method configures the transformers
     anf TransformerFactory based on input parameters.
     */
    private void configureTransformers() {
        // and retrieve the transformer library.
        TransformerLibrary library = null;
        try {
            String sTransformerLibrary = data.getParameters().getParameter("TransformerLibrary");
            library = TransformerLibrary.getTransformerLibrary(sTransformerLibrary);
        } catch (Exception ex) {
            LOG.error(ex);
        }
        if (library == null) {
            // if the user didn't provide the transformer library,
            // use the default library specified by the administrator
            library = SystemPropertyManager.getSystemProperties().getDefaultTransformerLibrary();
        }

        // check the URLs for security restriction

        sInlineTransform = WebInfo.checkURL(data.getRequest(), data.getParameters().getParameter("InlineTransform"));
        sCalculationTransform = WebInfo.checkURL(data.getRequest(), data.getParameters().getParameter("CalculationTransform"));
        sFinalTransform = WebInfo.checkURL(data.getRequest(), data.getParameters().getParameter("StyleSheet"));


        if (LOG.isDebugEnabled()) {
            if (sInlineTransform != null) LOG.debug("Inline transformer is " + sInlineTransform);
            if (sCalculationTransform != null) LOG.debug("Calculation transformer is " + sCalculationTransform);
            if (sFinalTransform != null) LOG.debug("Final transformer is " + sFinalTransform);
        }
        try {
            if(StringUtil.isNullOrEmpty(sXmlNumberFormat)) {
                xreader = new InlineXMLReader();
            }   else {
                xreader = new InlineXMLReader(sXmlNumberFormat);
            }
            Cookie[] cookies = null;
            if (data.getRequest() != null) {
                cookies = data.getRequest().getCookies();
            }
            TransformerFactory tFactory = FactoryManager.createTransformerFactory(library);
            tFactory.setURIResolver(new XSLEntityResolver(cookies));

            setInlineTransform(tFactory);
            setCalculationTransform(tFactory);
            setFinalTransform(tFactory);
        } catch (Throwable e) {
            LOG.error("Unable to create transformer", e);
            data.getMessageStore().addMessage("Unable To Initialize XSL Transformation");
        }
    }

    /**
     * This method creates and returns Xacute transformer.
     * @param url
     * @param inParams
     * @return Transformer
     */
    private Transformer createXacuteTransformer(String url, InputParams inParams) throws Exception {
        String request = url.substring(XACUTE_TRANSFORMATION.length());
        return new XacuteTransformer(conn, request, inParams, data);
    }

    /**
     * This method creates and returns the java transformer.
     * @param url
     * @return Transformer
     */
    private Transformer createJavaTransformer(String url) throws Exception {
        String className = url.substring(JAVA_TRANSFORMATION.length());
        Transformer transformer = (Transformer) Class.forName(className).newInstance();
        InputParams parms = data.getParameters();
        for (Enumeration e = parms.keys(); e.hasMoreElements(); ) {
            String key = (String) e.nextElement();
            transformer.setParameter(key, parms.getParameter(key));
        }
        if (transformer instanceof SPCTransformer) {
            ((SPCTransformer)transformer).setServiceConnection(conn);
        }
        return transformer;
    }

    /**
     * This method sets the Inline transformer to the query.
     * @param tFactory
     */
    private void setInlineTransform(TransformerFactory tFactory) {
        try {
            if (!StringUtil.isNullOrEmpty(sInlineTransform)) {
                String url = sInlineTransform.toUpperCase(Locale.ENGLISH);
                if (url.startsWith(XACUTE_TRANSFORMATION)) {
                    inlineTransformer = createXacuteTransformer(sInlineTransform, data.getParameters());
                } else if (url.startsWith(JAVA_TRANSFORMATION)) {
                    inlineTransformer = createJavaTransformer(sInlineTransform);
                } else {
                    inlineTransformer = new XSLTransformer(tFactory, sInlineTransform, data);
                }
            }
        } catch (Exception eTransform) {
            LOG.error(eTransform);
            data.getMessageStore().addMessage("Unable To Create Inline Transformation");
        }
    }

    /**
     * This method sets the Calculation transformer to the query.
     * @param tFactory
     */
    private void setCalculationTransform(TransformerFactory tFactory) {
        try {
            if (sCalculationTransform != null) {
                String url = sCalculationTransform.toUpperCase(Locale.ENGLISH);
                if (url.startsWith(XACUTE_TRANSFORMATION)) {
                    calculationTransformer = createXacuteTransformer(sCalculationTransform, data.getParameters());
                } else if (url.startsWith(JAVA_TRANSFORMATION)) {
                    calculationTransformer = createJavaTransformer(sCalculationTransform);
                } else {
                    calculationTransformer = new XSLTransformer(tFactory, sCalculationTransform, data);
                }
            }
        } catch (Exception eTransform) {
            LOG.error(eTransform);
            data.getMessageStore().addMessage("Unable To Create Calculation Transformation");
        }
    }

    /**
     * This method sets the Final transformer to the query.
     * @param tFactory
     */
    private void setFinalTransform(TransformerFactory tFactory) {
        try {
            // Make sure that their is a transformer to be done in case
            // the user is specifying a binary build, in which case there
            // is no final transformation
            if (sFinalTransform != null && !data.getBuilderMode().equals(BuilderMode.BINARY_FORMAT)) {
                String url = sFinalTransform.toUpperCase(Locale.ENGLISH);
                if (url.startsWith(XACUTE_TRANSFORMATION)) {
                    finalTransformer = createXacuteTransformer(sFinalTransform, data.getParameters());
                } else if (url.startsWith(JAVA_TRANSFORMATION)) {
                    finalTransformer = createJavaTransformer(sFinalTransform);
                } else {
                    finalTransformer = new XSLTransformer(tFactory, sFinalTransform, data);
                }
            }
        } catch (Exception eStylesheet) {
            LOG.error(eStylesheet.getLocalizedMessage(), eStylesheet);
            data.getMessageStore().addMessage("Unable To Create Stylesheet Transformation");
        }

    }

    /**
     * This method sets up parameter variables - StartDate and EndDate
     *   and then applies the given transformer, returning the source document
     *   unchanged if there is no transformer or the transform fails.
     *
     * @param transformer
     * @param docSource
     * @return Document
     */
    protected Document transformDocument(Transformer transformer, Document docSource) {
        String sCalculatedStartDate = "";
        String sCalculatedEndDate = "";
        if(data.getQueryTimes() != null) {
            sCalculatedStartDate = TimeUtil.timeToFormattedString(data.getQueryTimes().getStartTime(), DEFAULT_XML_DATE_FORMAT);
            sCalculatedEndDate = TimeUtil.timeToFormattedString(data.getQueryTimes().getEndTime(), DEFAULT_XML_DATE_FORMAT);
        }  else {
            sCalculatedStartDate = TimeUtil.timeToFormattedString(System.currentTimeMillis(), DEFAULT_XML_DATE_FORMAT);
            sCalculatedEndDate = TimeUtil.timeToFormattedString(System.currentTimeMillis(), DEFAULT_XML_DATE_FORMAT);
        }
        if (transformer != null) {
            try {
                transformer.setParameter("StartDate", sCalculatedStartDate);
                transformer.setParameter("EndDate", sCalculatedEndDate);
                return transformer.transform(docSource);
            } catch (Exception ex) {
                LOG.error(ex);
            }
        }
        return docSource;
    }

    public long getRowCount() {
        return rowCount;
    }

    public void configureTransformForQueryEngine() {
        configureTransformers();

    }
    public void PrintTimestamp(long time, TimeZone tz) {
        if (ColumnIndex < sColumns.length) {
            if (sColumns[ColumnIndex] != null)
                xreader.writeTimestampValue(sColumns[ColumnIndex], time, sXmlDateFormat, tz);
        }
        ColumnIndex++;

    }


}
