/*
 * Sends XML for Analysis SOAP requests to an OLAP server and streams the replies into the query's
 * data consumer. discoverRequest maps the connector's mode to a Discover request type, posts it,
 * raises any SOAP fault, and writes schema rows such as cubes, dimensions or measures as name and
 * description columns. executeRequest fills dates and parameters into the configured query, posts
 * it as Execute, takes column names and SQL types from the reply's inline schema, and writes each
 * row after a drilldown depth value. Both read settings from the connector's parameters and
 * resolve XPath prefixes through a namespace element built on the reply document.
 */
package com.sap.xmii.Illuminator.connectors.OLAP;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.webservice.SoapException;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameterParser;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;
import java.util.Properties;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods, and every call builds its own request, reply document and evaluator,
 * so the constant fields below are all that calls share.
 */
public class XMLARequestHandler {

    /**
     * Request and reply bodies reach this logger only when debug is enabled.
     */
    private static final Logger LOG = new Logger(XMLARequestHandler.class, LogCategory.CONNECTOR);
    /**
     * Schema attribute that holds each column's underlying field name; executeRequest checks it
     * for the measures marker.
     */
    private static final String SQL_FIELD_ATTRIBUTE = "sql:field";
    /**
     * Substring of a sql:field value that marks a measure column; when UOM values are hidden, such
     * columns are forced to DOUBLE so that stripNumber drops their unit text.
     */
    private static final String MEASURES_INDICATOR = "[Measures]";
    /**
     * Parallel to XMLAREQUESTTYPES: resolveMode finds the mode's index here and returns the
     * request type at the same index, so both arrays must keep the same length and order.
     */
    public static String[] METADATAMODES = new String[]{OLAP.CUBELIST_MODE, OLAP.DIMENSIONLIST_MODE, OLAP.MEASURELIST_MODE, OLAP.SAPVARIABLELIST_MODE, OLAP.SAPPROPERTYLIST_MODE};
    /**
     * Discover request types, one per METADATAMODES entry in matching position; for example, the
     * second mode maps to MDSCHEMA_DIMENSIONS.
     */
    public static String[] XMLAREQUESTTYPES = new String[]{"MDSCHEMA_CUBES", "MDSCHEMA_DIMENSIONS", "MDSCHEMA_MEASURES", "SAP_VARIABLES", "MDSCHEMA_PROPERTIES"};
    /**
     * The soap prefix in this path resolves only through an evaluator built on an nsctx element
     * that declares it.
     */
    public static String FAULTSTRINGPATH = "/soap:Envelope/soap:Body/soap:Fault/faultstring";

    // Follows the given local-name/namespace path down from elem and returns the text of its last element.
    private static String getErrorMessage(Element elem, int index, String[] path, String[] namespaces) {
        // Guards against a missing root element passed by the caller; recursive calls always pass
        // a child that was actually found.
        if (elem == null)
            return null;
        // The two arrays are indexed together, one namespace per path step; on a length mismatch a
        // literal text comes back instead of null, and discoverRequest would raise that text as
        // the fault message.
        if (path.length != namespaces.length)
            return "Array error.";
        // At the last step the element's text is returned without checking its namespace, because
        // the parent has already matched the child's local name; for the four-step fault path,
        // index 3 is reached on faultstring and its value comes back.
        if (index == path.length - 1)
            return XMLHandler.getNodeValue(elem);
        String elemName = elem.getLocalName();
        // Both the local name and the namespace URI must match at this step before its children
        // are searched; a null namespace in the array matches only an element that has none.
        if (elemName != null && elemName.equals(path[index])) {
            String ns = elem.getNamespaceURI();
            if ((ns != null && ns.equals(namespaces[index])) || (ns == null && namespaces[index] == null)) {
                NodeList children = elem.getChildNodes();
                // Only element children are considered, and the first one whose local name equals
                // the next step is followed; later siblings with the same name are never visited.
                for (int i = 0; i < children.getLength(); i++) {
                    Node c = children.item(i);
                    if (c != null && c.getNodeType() == Node.ELEMENT_NODE) {
                        Element child = (Element) c;
                        if (child.getLocalName().equals(path[index + 1]))
                            return getErrorMessage(child, index + 1, path, namespaces);
                    }
                }
            }
        }
        // Any mismatch on the way down ends here in null, which the caller treats as no fault
        // text.
        return null;

    }


    /**
     * Runs one Discover call and writes the returned schema rowset to the query's builder. An
     * unmatched mode gives an empty request type, so no result branch runs and the consumer gets
     * only begin and end calls. Post failures become CommunicationException and SOAP faults become
     * SoapException, both before QueryBegin is called.
     */
    public static void discoverRequest(OLAP connector, QueryData data) throws Throwable {
        String HostName = connector.getParameters().getHostIP();
        int HostPort = connector.getParameters().getHostPort();
        String username = connector.getParameters().getUserName();
        String password = connector.getParameters().getPassword();
        String sMode = connector.getParameters().getExecMode();
        String sCatalog = connector.getParameters().getCatalog();
        String sCube = connector.getParameters().getCube();
        String sWebService = connector.getParameters().getWebService();
        String sDataSourceInfo = connector.getParameters().getDataSourceInfo();
        // Upper bound on rows written; rows past it are still read from the reply but dropped,
        // unless IgnoreMaxRows is true.
        int maxRows = connector.getParameters().getRowCount();
        boolean bUseHTTPS =connector.getParameters().useHttps();

        // === Override connector connection parameters with request inputs =====================================
        String ignoreMaxRows = data.getParameters().getParameter("IgnoreMaxRows");
        boolean ignoremaxRows = false;
        if (!StringUtil.isNullOrEmpty(ignoreMaxRows)) {
            // Boolean.parseBoolean accepts only "true", in any case; any other non-empty text,
            // such as "yes", leaves the row limit in force.
            ignoremaxRows = Boolean.parseBoolean(ignoreMaxRows);
        }


        // Request inputs that replace the connector's stored credentials for this call only.
        String overrideUsername = data.getParameters().getParameter("ServerUsername");
        String overridePassword = data.getParameters().getParameter("ServerPassword");

        // Both inputs must be present; a username without a password, or the reverse, is ignored
        // and the connector's own credentials are used.
        if (overrideUsername != null && overridePassword != null) {
            if (LOG.isDebugEnabled())
                LOG.debug("Username and password specified, overriding default user with " + overrideUsername);

            username = overrideUsername;
            password = overridePassword;
        }
        // ======================================================================================================

        String protocol = "http://";
        if( bUseHTTPS)
            protocol = "https://";

        // A null path adds nothing and surrounding spaces are trimmed, so port 8080 with path "
        // /xmla " makes the endpoint end in ":8080/xmla".
        String webService = (sWebService == null) ? "" : sWebService.trim();
        String sSOAPEndpoint = protocol + HostName + ":" + HostPort + webService;

        // Empty when the mode is not in METADATAMODES; the RequestType element is then sent empty
        // and no result branch below matches.
        String sRequestType = resolveMode(sMode);

        StringBuffer sRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
sRequest.append("<SOAP-ENV:Envelope  xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
sRequest.append("<SOAP-ENV:Body>");
sRequest.append("<Discover xmlns=\"urn:schemas-microsoft-com:xml-analysis\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
sRequest.append("<RequestType>");
sRequest.append(sRequestType);
sRequest.append("</RequestType>");
sRequest.append("<Restrictions>");
sRequest.append("<RestrictionList>");
sRequest.append("<CATALOG_NAME>");
sRequest.append(sCatalog);
sRequest.append("</CATALOG_NAME>");

        // An empty cube name leaves out the CUBE_NAME restriction, so the restriction list carries
        // only the catalog.
        if (!sCube.equals("")) {
            sRequest.append("<CUBE_NAME>");
            sRequest.append(sCube);
            sRequest.append("</CUBE_NAME>");
        }

        // Property discovery is narrowed to the dimension given as the request's Dimension input.
        if (sRequestType.equalsIgnoreCase("MDSCHEMA_PROPERTIES")) {
            String dimension = data.getParameters().getParameter("Dimension");
            sRequest.append("<DIMENSION_UNIQUE_NAME>");
            sRequest.append(dimension == null ? dimension : LHUtilFunctions.xmlEncode(dimension));
            sRequest.append("</DIMENSION_UNIQUE_NAME>");
        }

sRequest.append("</RestrictionList>");
sRequest.append("</Restrictions>");
sRequest.append("<Properties>");
sRequest.append("<PropertyList>");


        // DataSourceInfo is left out entirely when not configured, while Catalog is always sent.
        if (sDataSourceInfo != null) {
            sRequest.append("<DataSourceInfo>");
            sRequest.append(sDataSourceInfo);
            sRequest.append("</DataSourceInfo>");

        }

        sRequest.append("<Catalog>");
        sRequest.append(sCatalog);
        sRequest.append("</Catalog>");

        sRequest.append("<Format>Tabular</Format>");
        sRequest.append("<Content>SchemaData</Content>");

        sRequest.append("</PropertyList>");
        sRequest.append("</Properties>");
        sRequest.append("</Discover>");
        sRequest.append("</SOAP-ENV:Body>");
        sRequest.append("</SOAP-ENV:Envelope>");

        String sSOAPPayload = sRequest.toString();
        if (LOG.isDebugEnabled()) LOG.debug(sSOAPPayload);
        Properties headers = new Properties();
        headers.setProperty("SOAPAction", "\"urn:schemas-microsoft-com:xml-analysis:Discover\"");

        Document doc = null;

        // Any Throwable from the post is logged and then rethrown as a CommunicationException
        // built from its localized message, so the original stack trace survives only in the log.
        try {
            doc = XMLHandler.getDocumentWithPost(sSOAPEndpoint, sSOAPPayload, 1800000, username, password, null, "text/xml", headers);
        } catch (Throwable e) {
            LOG.error("Error while getting document with post.", e);
            throw new CommunicationException(e.getLocalizedMessage());

        }

        // The serialized reply is used only by the debug log below.
        String strDoc = XMLHandler.outputXMLDoc(doc);

        if (LOG.isDebugEnabled()) LOG.debug(strDoc);


        // A detached element created on the reply document that declares the prefixes used in the
        // XPath strings below (soap, a, r, xsd and others); it is never added to the tree and
        // serves only as namespace context for XPathEvaluator.
        Element nsctx = doc.createElement("nsctx");
        nsctx.setAttribute("xmlns:xsl", "http://www.w3.org/1999/XSL/Transform");
        nsctx.setAttribute("xmlns:a", "urn:schemas-microsoft-com:xml-analysis");
        nsctx.setAttribute("xmlns:r", "urn:schemas-microsoft-com:xml-analysis:rowset");
        nsctx.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        nsctx.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        nsctx.setAttribute("xmlns:sql", "urn:schemas-microsoft-com:xml-sql");
        nsctx.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");
        nsctx.setAttribute("xmlns", "");

        String faultLoc = "/soap:Envelope/soap:Body/soap:Fault/faultstring";

        // Walks Envelope, Body, Fault and faultstring by local name, checking the SOAP envelope
        // namespace on the first three steps; it is computed first but thrown only if the XPath
        // check below finds nothing.
        String fault = getErrorMessage(doc.getDocumentElement(), 0, new String[]{"Envelope", "Body", "Fault", "faultstring"}, new String[]{"http://schemas.xmlsoap.org/soap/envelope/", "http://schemas.xmlsoap.org/soap/envelope/", "http://schemas.xmlsoap.org/soap/envelope/", null});
        XPathEvaluator eval = new XPathEvaluator(nsctx);
        Element eFault = (Element) eval.select(doc, faultLoc);
        // An XPath hit takes precedence and is thrown even when its text is empty, whereas the
        // tree walk result is thrown only when non-empty.
        if (eFault != null)
            throw new SoapException(XMLHandler.getNodeValue(eFault));
        if (fault != null && !fault.equals(""))
            throw new SoapException(fault);

        // Counts rows actually written, not rows read; it is compared with maxRows before each
        // write.
        int rowcounter = 0;
        IDataConsumer myBuilder = data.getBuilder();

        // The consumer is driven in this order: QueryBegin and DatasetStart, then ProcessMetaData
        // once, then DataBegin, Print calls and DataEnd for each row, and finally DatasetEnd and
        // QueryComplete.
        myBuilder.QueryBegin();
        myBuilder.DatasetStart();


        String sRowXPath;
        // The connector setting decides whether the return element is matched in the XMLA
        // namespace (a:return) or with no namespace (return); the rows are r:row in both cases.
        if(connector.getParameters().isResultInNamespace())
            sRowXPath="/soap:Envelope/soap:Body/a:DiscoverResponse/a:return/r:root/r:row";
        else
            sRowXPath="/soap:Envelope/soap:Body/a:DiscoverResponse/return/r:root/r:row";



        if (sRequestType.equals("DBSCHEMA_CATALOGS")) {
            MetaData MD1 = new MetaData("CatalogName");
            MD1.setSQLDataType(Types.CHAR);

            MetaData[] myMetaData = {MD1};

            myBuilder.ProcessMetaData(myMetaData);

            NodeList nlRows = eval.selectList(doc, sRowXPath);
            int nRows = nlRows.getLength();

            for (int i = 0; i < nRows; i++) {
                Element eRow = (Element) nlRows.item(i);

                Element eCatalogName = getChildElement(eRow, "CATALOG_NAME");

                // if the max row count has not been reached
                if (ignoremaxRows || rowcounter < maxRows) {
                    myBuilder.DataBegin();
                    myBuilder.PrintString(eCatalogName.getFirstChild().getNodeValue());

                    myBuilder.DataEnd();
                    rowcounter++;

                }
            }
        }


        // Only one of the branches from here on can run, since each compares the resolved type
        // with a different constant; each writes a name column and a Description column, both
        // CHAR.
        if (sRequestType.equals("MDSCHEMA_CUBES")) {
            MetaData MD1 = new MetaData("CubeName");
            MD1.setSQLDataType(Types.CHAR);

            MetaData MD2 = new MetaData("Description");
            MD2.setSQLDataType(Types.CHAR);

            MetaData[] myMetaData = {MD1, MD2};

            myBuilder.ProcessMetaData(myMetaData);

            NodeList nlRows = eval.selectList(doc, sRowXPath);
            int nRows = nlRows.getLength();

            for (int i = 0; i < nRows; i++) {
                Element eRow = (Element) nlRows.item(i);

                // Every row needs a CUBE_NAME element with text; DESCRIPTION may be missing or
                // empty and is then written as an empty string, so each row still has two values.
                Element eCubeName = getChildElement(eRow, "CUBE_NAME");
                Element eDescription = getChildElement(eRow, "DESCRIPTION");


                // if the max row count has not been reached
                if (ignoremaxRows || rowcounter < maxRows) {
                    myBuilder.DataBegin();
                    myBuilder.PrintString(eCubeName.getFirstChild().getNodeValue());
                    if (eDescription != null && eDescription.getFirstChild() != null)
                        myBuilder.PrintString(eDescription.getFirstChild().getNodeValue());
                    else myBuilder.PrintString("");

                    myBuilder.DataEnd();
                    rowcounter++;

                }
            }
        }

        if (sRequestType.equals("MDSCHEMA_DIMENSIONS")) {
            MetaData MD1 = new MetaData("DimensionName");
            MD1.setSQLDataType(Types.CHAR);

            MetaData MD2 = new MetaData("Description");
            MD2.setSQLDataType(Types.CHAR);



            MetaData[] myMetaData = {MD1, MD2};

            myBuilder.ProcessMetaData(myMetaData);

            NodeList nlRows = eval.selectList(doc, sRowXPath);
            int nRows = nlRows.getLength();


            for (int i = 0; i < nRows; i++) {
                Element eRow = (Element) nlRows.item(i);


                // The dimension's unique name, not its caption, fills DimensionName.
                Element eDimensionUniqueName = getChildElement(eRow, "DIMENSION_UNIQUE_NAME");
                Element eDescription = getChildElement(eRow, "DESCRIPTION");
                //if the max row count has not been reached
                if (ignoremaxRows || rowcounter < maxRows) {
                    myBuilder.DataBegin();
                    myBuilder.PrintString(eDimensionUniqueName.getFirstChild().getNodeValue());
                    if (eDescription!=null && eDescription.getFirstChild() != null)
                        myBuilder.PrintString(eDescription.getFirstChild().getNodeValue());
                    else myBuilder.PrintString("");
                    myBuilder.DataEnd();
                    rowcounter++;

                }

            }
        }

        if (sRequestType.equals("MDSCHEMA_PROPERTIES")) {
            MetaData MD1 = new MetaData("PropertyName");
            MD1.setSQLDataType(Types.CHAR);

            MetaData MD2 = new MetaData("Description");
            MD2.setSQLDataType(Types.CHAR);


            MetaData[] myMetaData = {MD1, MD2};

            myBuilder.ProcessMetaData(myMetaData);

            NodeList nlRows = eval.selectList(doc, sRowXPath);
            int nRows = nlRows.getLength();


            for (int i = 0; i < nRows; i++) {
                Element eRow = (Element) nlRows.item(i);


                Element eDimensionUniqueName = getChildElement(eRow, "DIMENSION_UNIQUE_NAME");


                // Rows without a DIMENSION_UNIQUE_NAME element are skipped and do not count toward
                // maxRows; for the other rows, PROPERTY_NAME fills PropertyName.
                if (eDimensionUniqueName != null) {
                    Element ePropertyUniqueName = getChildElement(eRow, "PROPERTY_NAME");

                    Element eDescription = getChildElement(eRow, "DESCRIPTION");
                    //if the max row count has not been reached
                    if (ignoremaxRows || rowcounter < maxRows) {
                        myBuilder.DataBegin();
                        myBuilder.PrintString(ePropertyUniqueName.getFirstChild().getNodeValue());
                        if (eDescription != null && eDescription.getFirstChild() != null)
                            myBuilder.PrintString(eDescription.getFirstChild().getNodeValue());
                        else myBuilder.PrintString("");
                        myBuilder.DataEnd();
                        rowcounter++;

                    }

                }

            }
        }

        if (sRequestType.equals("MDSCHEMA_MEASURES")) {
            MetaData MD1 = new MetaData("MeasureName");
            MD1.setSQLDataType(Types.CHAR);

            MetaData MD2 = new MetaData("Description");
            MD2.setSQLDataType(Types.CHAR);


            MetaData[] myMetaData = {MD1, MD2};

            myBuilder.ProcessMetaData(myMetaData);

            NodeList nlRows = eval.selectList(doc, sRowXPath);
            int nRows = nlRows.getLength();

            for (int i = 0; i < nRows; i++) {
                Element eRow = (Element) nlRows.item(i);

                // The measure's unique name fills MeasureName.
                Element eMeasureUniqueName = getChildElement(eRow, "MEASURE_UNIQUE_NAME");
                Element eDescription = getChildElement(eRow, "DESCRIPTION");
                //if the max row count has not been reached
                if (ignoremaxRows || rowcounter < maxRows) {
                    myBuilder.DataBegin();
                    myBuilder.PrintString(eMeasureUniqueName.getFirstChild().getNodeValue());
                    if (eDescription != null && eDescription.getFirstChild() != null)
                        myBuilder.PrintString(eDescription.getFirstChild().getNodeValue());
                    else myBuilder.PrintString("");
                    myBuilder.DataEnd();
                    rowcounter++;

                }
            }
        }

        if (sRequestType.equals("SAP_VARIABLES")) {
            MetaData MD1 = new MetaData("VariableName");
            MD1.setSQLDataType(Types.CHAR);

            MetaData MD2 = new MetaData("Description");
            MD2.setSQLDataType(Types.CHAR);


            MetaData[] myMetaData = {MD1, MD2};

            myBuilder.ProcessMetaData(myMetaData);

            NodeList nlRows = eval.selectList(doc, sRowXPath);
            int nRows = nlRows.getLength();

            for (int i = 0; i < nRows; i++) {
                Element eRow = (Element) nlRows.item(i);

                // VARIABLE_NAME fills the VariableName column.
                Element eVariableName = getChildElement(eRow, "VARIABLE_NAME");
                Element eDescription = getChildElement(eRow, "DESCRIPTION");
                //if the max row count has not been reached
                if (ignoremaxRows || rowcounter < maxRows) {
                    myBuilder.DataBegin();
                    myBuilder.PrintString(eVariableName.getFirstChild().getNodeValue());
                    if (eDescription!=null && eDescription.getFirstChild() != null)
                        myBuilder.PrintString(eDescription.getFirstChild().getNodeValue());
                    else myBuilder.PrintString("");
                    myBuilder.DataEnd();
                    rowcounter++;

                }
            }
        }





        // Drops the local reference to the reply; nothing after this point reads it.
        doc = null;
        // Even when no branch matched, DatasetEnd and QueryComplete are still sent, which closes
        // an empty dataset.
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();
    }


    /**
     * Runs the connector's configured query as an Execute call and writes the tabular result to
     * the builder. Each written row starts with a DrilldownDepth integer, followed by one value
     * per schema column. Unlike discoverRequest, there is no IgnoreMaxRows input and no credential
     * override.
     */
    public static void executeRequest(OLAP connector, QueryData data) throws Throwable {
        String HostName = connector.getParameters().getHostIP();
        int HostPort = connector.getParameters().getHostPort();
        String username = connector.getParameters().getUserName();
        String password = connector.getParameters().getPassword();
        String sQuery = connector.getParameters().getQuery();
        String sCatalog = connector.getParameters().getCatalog();
        String sWebService = connector.getParameters().getWebService();
        String sDataSourceInfo = connector.getParameters().getDataSourceInfo();
        String sColumnNameAttribute = connector.getParameters().getColumnNameAttribute();
        String sDataTypeAttribute = connector.getParameters().getDataTypeAttribute();
        String[] sColumnAliases = connector.getParameters().getColumnAliases();
        boolean bNullsAsZero = connector.getParameters().isNullsAsZero();
        // The decimal separator used in numeric cells; stripNumber turns it into '.' so that the
        // English-locale format below can parse the value.
        char cDecimalDelimiter = connector.getParameters().getDecimalDelimiter();
        boolean bShowUOMValues = connector.getParameters().showUOMValues();
        boolean bUseHTTPS = connector.getParameters().useHttps();

        // Fixed to English so that '.' is the decimal point, matching what stripNumber produces
        // whatever the server's delimiter is.
        NumberFormat df = DecimalFormat.getNumberInstance(Locale.ENGLISH);
        int MaxRows = connector.getParameters().getRowCount();

        // Runs before the date substitutions below, which read the connector's start and end date
        // strings.
        connector.getParameters().setDateStrings(data.getQueryTimes().getStartTime(), data.getQueryTimes().getEndTime());

        // Literal [SD] and [ED] tokens are replaced first; the parameter parser then processes the
        // result with the same dates and the connector's query parameters.
        sQuery = LHUtilFunctions.stringReplace(sQuery, "[SD]", connector.getParameters().getStartDate());
        sQuery = LHUtilFunctions.stringReplace(sQuery, "[ED]", connector.getParameters().getEndDate());
        sQuery = QueryParameterParser.parse(sQuery, connector.getQueryParameters(), connector.getParameters().getStartDate(), connector.getParameters().getEndDate());

        String protocol = "http://";
        if( bUseHTTPS)
            protocol = "https://";

        String sSOAPEndpoint = protocol + HostName + ":" + HostPort + sWebService;

        StringBuffer sRequest = new StringBuffer("<?xml version=\"1.0\" encoding=\"utf-8\" ?>");
sRequest.append("<SOAP-ENV:Envelope  xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">");
sRequest.append("<SOAP-ENV:Body>");
sRequest.append("<Execute xmlns=\"urn:schemas-microsoft-com:xml-analysis\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">");
sRequest.append("<Command><Statement>");
sRequest.append(LHUtilFunctions.xmlEncode(sQuery));
sRequest.append("</Statement></Command>");
sRequest.append("<Properties>");
sRequest.append("<PropertyList>");

        if (sDataSourceInfo != null) {
            sRequest.append("<DataSourceInfo>");
            sRequest.append(sDataSourceInfo);
            sRequest.append("</DataSourceInfo>");

        }

        sRequest.append("<Catalog>");
        sRequest.append(sCatalog);
        sRequest.append("</Catalog>");

        sRequest.append("<Format>Tabular</Format>");
        sRequest.append("<Content>SchemaData</Content>");
        // Unlike the Discover request, Execute also asks for ClusterFormat axes.
        sRequest.append("<AxisFormat>ClusterFormat</AxisFormat>");
        sRequest.append("</PropertyList>");
        sRequest.append("</Properties>");
        sRequest.append("</Execute>");
        sRequest.append("</SOAP-ENV:Body>");
        sRequest.append("</SOAP-ENV:Envelope>");

        String sSOAPPayload = sRequest.toString();
        if (LOG.isDebugEnabled()) LOG.debug(sSOAPPayload);
        Properties headers = new Properties();
        headers.setProperty("SOAPAction", "\"urn:schemas-microsoft-com:xml-analysis:Execute\"");

        Document doc = null;

        try {
            doc = XMLHandler.getDocumentWithPost(sSOAPEndpoint, sSOAPPayload, 1800000, username, password, null, "text/xml", headers);
        } catch (Throwable e) {
            // The whole Throwable is wrapped here, not just its message, and nothing is logged.
            throw new CommunicationException(e);
        }

        // For cached queries, the cache time is stamped as soon as the reply arrives, before the
        // reply is checked for a fault.
        if(data.isCached())
        {
            data.setCachedTime(System.currentTimeMillis());
        }

        if(LOG.isDebugEnabled()) LOG.debug(XMLHandler.outputXMLDoc(doc));

        Element nsctx = doc.createElement("nsctx");
        nsctx.setAttribute("xmlns:xsl", "http://www.w3.org/1999/XSL/Transform");
        nsctx.setAttribute("xmlns:a", "urn:schemas-microsoft-com:xml-analysis");
        nsctx.setAttribute("xmlns:r", "urn:schemas-microsoft-com:xml-analysis:rowset");
        nsctx.setAttribute("xmlns:xsd", "http://www.w3.org/2001/XMLSchema");
        nsctx.setAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        nsctx.setAttribute("xmlns:sql", "urn:schemas-microsoft-com:xml-sql");
        nsctx.setAttribute("xmlns:soap", "http://schemas.xmlsoap.org/soap/envelope/");

        XPathEvaluator xpathfault = new XPathEvaluator(nsctx);
        // Only the XPath fault check runs here; discoverRequest also walks the tree by namespace.
        Element eFault = (Element) xpathfault.select(doc, FAULTSTRINGPATH);
        if (eFault != null)
            throw new SoapException(XMLHandler.getNodeValue(eFault));


        int rowcounter = 0;
        IDataConsumer myBuilder = data.getBuilder();

        myBuilder.QueryBegin();
        myBuilder.DatasetStart();

        String sRowXPath;
        if(connector.getParameters().isResultInNamespace()) {
            sRowXPath = "/soap:Envelope/soap:Body/a:ExecuteResponse/a:return/r:root/r:row";
        }
        else {
            sRowXPath = "/soap:Envelope/soap:Body/a:ExecuteResponse/return/r:root/r:row";
        }

        String sColXPath;
        if(connector.getParameters().isResultInNamespace()) {
            // Column definitions are the xsd:element entries two levels below the inline
            // xsd:schema, and their order sets the column order of the output.
            sColXPath = "/soap:Envelope/soap:Body/a:ExecuteResponse/a:return/r:root/xsd:schema/*/*/xsd:element";
        }
        else {
            sColXPath= "/soap:Envelope/soap:Body/a:ExecuteResponse/return/r:root/xsd:schema/*/*/xsd:element";
        }

        XPathEvaluator xpath = new XPathEvaluator(nsctx);
        NodeList nlCols = xpath.selectList(doc, sColXPath);
        int nCols = nlCols.getLength();
        // At most 128 columns are read; schema entries past that are ignored, and the per-column
        // arrays below are sized to the capped count.
        if (nCols > 128)
            nCols = 128;
        String[] sColumns = new String[nCols];
        String[] sColumnLabels = new String[nCols];
        String[] sFieldNames =  new String[nCols];
        int[] nDataTypes = new int[nCols];

        for (int i = 0; i < nCols; i++) {
            // The name attribute is matched against each row's cell element names, the label comes
            // from the configured attribute, and sql:field is read only for the measures test.
            sColumns[i] = ((Element) nlCols.item(i)).getAttribute("name");
            sColumnLabels[i] = ((Element) nlCols.item(i)).getAttribute(sColumnNameAttribute);
            sFieldNames[i] = ((Element) nlCols.item(i)).getAttribute(SQL_FIELD_ATTRIBUTE);
            // An alias at index i replaces the schema label for column i.
            if (sColumnAliases[i] != null) {
                sColumnLabels[i] = sColumnAliases[i];
            }

            String sDataType = ((Element) nlCols.item(i)).getAttribute(sDataTypeAttribute);
            // CHAR is the default, so any type not listed, such as xsd:boolean, is written as a
            // string.
            nDataTypes[i] = Types.CHAR;
            if (sDataType.equals("xsd:string"))
                nDataTypes[i] = Types.CHAR;
            if (sDataType.equals("xsd:float"))
                nDataTypes[i] = Types.DOUBLE;
            if (sDataType.equals("xsd:decimal"))
                nDataTypes[i] = Types.DOUBLE;
            if (sDataType.equals("xsd:double"))
                nDataTypes[i] = Types.DOUBLE;
            if (sDataType.equals("xsd:datetime"))
                nDataTypes[i] = Types.TIMESTAMP;
            if (sDataType.equals("xsd:int"))
                nDataTypes[i] = Types.INTEGER;
            if (sDataType.equals("xsd:long"))
                nDataTypes[i] = Types.BIGINT;

            if(!bShowUOMValues)
            {
                // A sql:field such as "[Measures].[Sales]" forces DOUBLE over the schema type, so
                // that column's cells pass through stripNumber and lose any unit text.
                if(sFieldNames[i].indexOf(MEASURES_INDICATOR)>=0)
                {
                    nDataTypes[i] = Types.DOUBLE;
                }
            }
        }

        NodeList nlRows = xpath.selectList(doc, sRowXPath);
        int nRows = nlRows.getLength();
        // The number of leading drilldown columns, fixed from the first written row and reused for
        // every later row.
        int nMaxDrilldownDepth = 0;

        // Reused for every row and reset to null first, so a cell missing from a row reads as null
        // instead of keeping the previous row's value.
        String[] sResults = new String[nCols];

        for (int i = 0; i < nRows; i++) {
            // No IgnoreMaxRows override applies here, so at most MaxRows rows are written.
            if (rowcounter < MaxRows) {
                for (int col = 0; col < nCols; col++) {
                    sResults[col] = null;
                }
                Element eRow = (Element) nlRows.item(i);
                // Cells are the row's child nodes, matched to columns by node name; a child with
                // no content is skipped and its column stays null.
                for (Node nValue = eRow.getFirstChild(); nValue != null; nValue = nValue.getNextSibling()) {
                    if (nValue.getFirstChild() != null) {
                        for (int k = 0; k < nCols; k++) {

                            if (nValue.getNodeName().equals(sColumns[k])) {
                                // With ',' as the delimiter, "1.234,5 KG" becomes "1234.5".
                                if (nDataTypes[k] == Types.DOUBLE || nDataTypes[k] == Types.INTEGER || nDataTypes[k] == Types.BIGINT) {// keep only the numeric characters
                                    sResults[k] = stripNumber(nValue.getFirstChild().getNodeValue(), cDecimalDelimiter);
                                } else {
                                    sResults[k] = nValue.getFirstChild().getNodeValue();
                                }
                                // The first column with a matching name takes the value; any later
                                // column with the same name stays null.
                                break;
                            }
                        }
                    }
                }

                int nDrilldownDepth = 0;

                // if this is the first row, calculate & set the metadata
                if (rowcounter == 0) {
                    // Scans the first row from the last column backwards for its last null cell;
                    // everything up to that cell counts as drilldown. A first row of "All", null,
                    // "12.0" stops at index 1 and gives depth 2, and a first row with no nulls
                    // gives 0.
                    for (int k = nCols - 1; k >= 0; k--) {
                        if (sResults[k] == null) {
                            nMaxDrilldownDepth = k + 1;
                            break;
                        }
                    }

                    // Index 0 holds the DrilldownDepth column, so schema column k sits at k + 1.
                    MetaData[] myMetaData = new MetaData[nCols + 1];

                    myMetaData[0] = new MetaData("DrilldownDepth");
                    myMetaData[0].setSQLDataType(Types.INTEGER);

                    for (int k = 0; k < nCols; k++) {
                        myMetaData[k + 1] = new MetaData(sColumnLabels[k]);
                        myMetaData[k + 1].setSQLDataType(nDataTypes[k]);
                        // Columns before the drilldown depth are described as DRILLDOWN and the
                        // rest as VALUE, each followed by its label.
                        if (k < nMaxDrilldownDepth) {
                            myMetaData[k + 1].setColumnDescription("DRILLDOWN: " + sColumnLabels[k]);
                        } else {
                            myMetaData[k + 1].setColumnDescription("VALUE: " + sColumnLabels[k]);
                        }
                    }

                    // Sent only once, on the first written row, so with an empty result
                    // ProcessMetaData is never called.
                    myBuilder.ProcessMetaData(myMetaData);
                }

                // Counts consecutive nulls going backwards from the last drilldown column, and the
                // printed depth is the maximum minus that count; with depth 2, a row of "All",
                // null, "7" prints 1, and "All", "North", "7" prints 2.
                for (int k = nMaxDrilldownDepth-1; k >= 0 && sResults[k]==null;k--) {
                    if (sResults[k] == null) {
                        nDrilldownDepth++;
                    }
                }

                myBuilder.DataBegin();
                myBuilder.PrintInteger(nMaxDrilldownDepth - nDrilldownDepth);

                // Every row writes exactly one value per column after the depth, so the consumer
                // always sees nCols + 1 values.
                for (int k = 0; k < nCols; k++) {
                    if (sResults[k] == null) {
                        // A null numeric cell gets its type's MIN_VALUE constant, or 0 when
                        // NullsAsZero is set; Double.MIN_VALUE is the smallest positive double,
                        // not a negative number. Null timestamps get -1, and other null cells get
                        // "---".
                        switch (nDataTypes[k]) {
                            case Types.DOUBLE:
                                if (!bNullsAsZero)
                                    myBuilder.PrintDouble(Double.MIN_VALUE);
                                else
                                    myBuilder.PrintDouble(0.0);
                                break;
                            case Types.INTEGER:
                                if (!bNullsAsZero)
                                    myBuilder.PrintInteger(Integer.MIN_VALUE);
                                else
                                    myBuilder.PrintInteger(0);
                                break;
                            case Types.BIGINT:
                                if (!bNullsAsZero)
                                    myBuilder.PrintLong(Long.MIN_VALUE);
                                else
                                    myBuilder.PrintLong(0);
                                break;
                            case Types.TIMESTAMP:
                                myBuilder.PrintTimestamp(-1);
                                break;
                            default:
                                myBuilder.PrintString("---");
                                break;
                        }
                    } else {
                        switch (nDataTypes[k]) {
                            case Types.DOUBLE:
                                double dValue = Double.MIN_VALUE;
                                try {
                                    // Parsed with the English format, so "1234.5" gives 1234.5;
                                    // text that cannot be parsed gives Double.MIN_VALUE, the same
                                    // marker a null cell gets without NullsAsZero.
                                    dValue = df.parse(sResults[k]).doubleValue();
                                } catch (Exception e) {
                                    dValue = Double.MIN_VALUE;
                                }
                                myBuilder.PrintDouble(dValue);
                                break;
                            case Types.INTEGER:
                                // Integer and long cells use strict parsing, and any text that
                                // parseInt or parseLong rejects becomes the type's MIN_VALUE.
                                int iValue = Integer.MIN_VALUE;
                                try {
                                    iValue = Integer.parseInt(sResults[k]);
                                } catch (Exception e) {
                                    iValue = Integer.MIN_VALUE;
                                }
                                myBuilder.PrintInteger(iValue);
                                break;
                            case Types.BIGINT:
                                long lValue = Long.MIN_VALUE;
                                try {
                                    lValue = Long.parseLong(sResults[k]);
                                } catch (Exception e) {
                                    lValue = Long.MIN_VALUE;
                                }
                                myBuilder.PrintLong(lValue);
                                break;
                            // Timestamp cells print -1 whether or not a value was found.
                            case Types.TIMESTAMP:
                                myBuilder.PrintTimestamp(-1);
                                break;
                            // CHAR columns, and any type not listed above, are written as the raw
                            // cell text.
                            default:
                                myBuilder.PrintString(sResults[k]);
                                break;
                        }
                    }
                }
                myBuilder.DataEnd();
                rowcounter++;
            }
        }

        doc = null;
        // DatasetEnd and QueryComplete are sent even when no row was written.
        myBuilder.DatasetEnd();
        myBuilder.QueryComplete();


    }


    /**
     * Returns the first direct child element whose node name equals sElemName, or null if there is
     * none; getNodeName includes any prefix, so a child written as r:CUBE_NAME does not match
     * "CUBE_NAME".
     */
    private static Element getChildElement(Element elem, String sElemName) {
        for (Node nChild = elem.getFirstChild(); nChild != null; nChild = nChild.getNextSibling()) {
            if (nChild.getNodeType() == Element.ELEMENT_NODE && nChild.getNodeName().equals(sElemName))
                return (Element) nChild;
        }
        return null;
    }

    // Keeps digits, exponent markers and minus signs; the decimal delimiter becomes '.'.
    private static String stripNumber(String sInput, char cDecimalDelimiter) {
        char[] c = sInput.toCharArray();
        StringBuffer sbOutput = new StringBuffer();
        int nChars = c.length;
        for (int i = 0; i < nChars; i++) {
            // Every delimiter becomes '.', and any other separator is dropped, such as '.' when
            // the delimiter is ','; for example, "-1,5e3 m" with ',' gives "-1.5e3".
            if (Character.isDigit(c[i]) || (c[i] == cDecimalDelimiter)) {
                if (c[i] == cDecimalDelimiter) {
                    sbOutput.append('.');
                } else {
                    sbOutput.append(c[i]);
                }
            }
            // Exponent letters and minus signs are kept wherever they appear, not only at the
            // start of the number or after its digits.
            if (((c[i] == 'E') || (c[i] == 'e')) || (c[i] == '-')) {
                sbOutput.append(c[i]);
            }
        }
        return sbOutput.toString();
    }

    /**
     * Case-insensitive linear search; a null or unknown mode gives an empty string without
     * throwing, since equalsIgnoreCase(null) is false, and OLAP.MEASURELIST_MODE in any case gives
     * MDSCHEMA_MEASURES.
     */
    private static String resolveMode(String sMode) {
        for (int i = 0; i < METADATAMODES.length; i++) {
            if (METADATAMODES[i].equalsIgnoreCase(sMode)) {
                return XMLAREQUESTTYPES[i];
            }
        }
        return "";
    }


}
