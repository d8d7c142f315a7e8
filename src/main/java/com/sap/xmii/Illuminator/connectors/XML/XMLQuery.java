/*
 * Fetches an XML document for an XML connector query and prints it as rows into the query's
 * builder. The URL parameter is expanded with the query parameters and the formatted start and end
 * dates. The document is then loaded either from the database file store or over HTTP, using the
 * request's cookies or login values taken from the session, and is optionally run through an XSL
 * transform. Row limit and offset come from RowCount, $top and $skip and are passed to
 * DocumentOutputEngine. This depends on XMLConnector.processRequest having set the connector's
 * Parameters and QueryParameters first. Every error, including a Throwable, is logged and passed
 * to ErrorHandler rather than thrown to the caller.
 */
package com.sap.xmii.Illuminator.connectors.XML;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.URIUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameterParser;
import com.sap.xmii.Illuminator.xml.DocumentOutputEngine;
import com.sap.xmii.Illuminator.xml.IllumXMLHandler;
import com.sap.xmii.bls.executables.actions.file.DbFileUtils;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

/**
 * Retrieves some XML and feeds it to the <CODE>IDataConsumerHighlighter</CODE>
 */
final public class XMLQuery
{

    private static final Logger LOG = new Logger(XMLQuery.class, LogCategory.CONNECTOR);
    private XMLConnector connector;

    /**
     * Constructor
     * @param conn - The Connector that called this query
     */
    public XMLQuery(XMLConnector conn)
    {
        this.connector = conn;
    }

    /**
     * Performs an XML Query and prints the data
     * @param data - The QueryData Object
     */
    public void doQuery(QueryData data)
    {
        try
        {
            String url = connector.getParameters().getURL();

            if (StringUtil.isNullOrEmpty(url))
            {
                // This is caught below and reported through ErrorHandler like any other failure.
                throw new LHException("No url specified");
            }
            long lStart = data.getQueryTimes().getStartTime();
            long lEnd = data.getQueryTimes().getEndTime();
            // The date strings are rebuilt from the current query times with the DateFormat
            // parameter, so the expansion below uses these times.
            connector.getParameters().setDateStrings(lStart, lEnd);
            url = QueryParameterParser.parse(url, connector.getQueryParameters(), connector.getParameters().getStartDate(), connector.getParameters().getEndDate());

            String sNumberFormat = connector.getParameters().getNumberFormat();
        
            Document doc = null;
            
            // The incoming request's cookies are forwarded both to the HTTP fetch and to the
            // transform.
            Cookie[] cookies = (data.getRequest()).getCookies();
            
            if(DbFileUtils.isDBFileURL(url, true)) {
            	// A trailing query string is cut off a database file URL. If the extension comes
            	// back as xml?x=1, the text up to where it starts is kept, and then xml is
            	// appended, so a/b.xml?x=1 becomes a/b.xml.
            	String fileExtensionWithQP = FileConstants.getExtension(url);
            	int indexOfQPInExtn = fileExtensionWithQP.indexOf("?");
            	if (indexOfQPInExtn != -1){
            		String fileExtension = fileExtensionWithQP.substring(0,indexOfQPInExtn);
            		
            		int indexOfStartOfQP = url.toUpperCase(Locale.ENGLISH).indexOf(fileExtensionWithQP.toUpperCase(Locale.ENGLISH));
            		String fileName = url.substring(0, indexOfStartOfQP);
            		url = fileName+fileExtension;
            		
            	}

            	// Database files are read as a string and parsed directly, with no credentials or
            	// cookies involved.
            	String content = DbFileUtils.loadString(url);
            	doc = XMLHandler.createDocument(content);
            } else {

            // check if session has username and password
            String username = "";
            String password = "";
            // Session login values are looked up only when the request brought no cookies and the
            // URL does not already carry both login parameters.
            if( ( cookies == null || cookies.length == 0 ) && url != null && !(url.contains("IllumLoginName") && url.contains("IllumLoginPassword"))){
                // The local service connection's request is preferred, and the query's own request
                // is the fallback.
                LocalServiceConnection conn = (LocalServiceConnection) data.getServiceConnection();
                HttpServletRequest request = null;
                if (conn != null) {
                    request = conn.getRequest();
                } else {
                    request = data.getRequest();
                }
                if(request != null && request.getSession() != null){
                    String user = "";
                    String pwd = "";
                    Object userObj = request.getSession().getAttribute("IllumLoginName");
                    Object pwdObj = request.getSession().getAttribute("IllumLoginPassword");
                    if(userObj != null){
                    	user = userObj.toString();
                    } else {
                    	user = "";
                    }
                    if(pwdObj != null){
                    	pwd = pwdObj.toString();
                    } else {
                    	pwd = "";
                    }
                    // Both values must be non-empty to be used; otherwise the fetch gets empty
                    // strings for username and password.
                    if(!StringUtil.isNullOrEmpty(user) && !StringUtil.isNullOrEmpty(pwd)){
                        username = user;
                        password = pwd;
                    }
                }
            }
            // The URL is adjusted against the current request and then encoded before the fetch.
            url = WebInfo.checkURL(data.getRequest(), url);
            url = URIUtil.encode(url);
            boolean autoencode = true;
            // AutoEncode defaults to true; only a non-empty value is converted.
            String sAutoEncode = data.getParameters().getParameter("AutoEncode");
            if (!StringUtil.isNullOrEmpty(sAutoEncode))
            {
                autoencode = ConversionUtil.stringToBoolean(sAutoEncode);
            }
                // Pass cookies over for URL Authentication
            doc = XMLHandler.getDocument(url, 0, username, password, cookies, null, autoencode);
            }
            String sTransform = connector.getParameters().getTransform();

            // The transform is applied only when the parameter is present. It is expanded with
            // parseWithEncoding, and if it is empty after encoding, the fetched document is left
            // unchanged.
            if (sTransform != null)
            {
                sTransform = QueryParameterParser.parseWithEncoding(sTransform, connector.getQueryParameters(), connector.getParameters().getStartDate(), connector.getParameters().getEndDate());
                sTransform = WebInfo.checkURL(data.getRequest(), sTransform);
                sTransform = URIUtil.encode(sTransform);

                if (!sTransform.equals(""))
                {
                    doc = IllumXMLHandler.getTransformedDocument(doc, sTransform, data.getParameters(), cookies);
                }
            }

            String sRows = data.getParameters().getParameter("RowCount");

            // Unparsable values fall back silently: RowCount keeps 60, while $top and $skip keep
            // -1 to mean not given.
            int iRowCount = 60;
            String sTop = data.getParameters().getParameter("$top");
            int top = -1;
            try
            {
                if (sRows != null)
                {
                    iRowCount = Integer.parseInt(sRows);
                }
            }
            catch (NumberFormatException e)
            {
            }

            try
            {
                if (!StringUtil.isNullOrEmpty(sTop))
                {
                    top = Integer.parseInt(sTop);
                }

            }
            catch (NumberFormatException e)
            {
            }

            int offset = -1;
            String sOffset = data.getParameters().getParameter("$skip");
            try
            {
                if (!StringUtil.isNullOrEmpty(sOffset))
                {
                    offset = Integer.parseInt(sOffset);
                }

            }
            catch (NumberFormatException e)
            {
            }
            // The engine skips the offset rows itself and counts only the rows after them.
            int rowCount = DBQuery.determineRowCount(top, -1, iRowCount);
            DocumentOutputEngine engine = new DocumentOutputEngine(data.getBuilder(), data, doc, sNumberFormat, rowCount, offset);
            // For cached queries, the cache time is stamped just before printing.
            if (data.isCached())
            {
                data.setCachedTime(System.currentTimeMillis());
            }
            engine.print();
        }
        catch (Throwable ex)
        {
            // The message is always logged, but the stack trace only at debug level; ErrorHandler
            // then reports the failure instead of it propagating.
            LOG.error("Error Processing XMLQuery, " + ex.getMessage());
            if (LOG.isDebugEnabled())
                LOG.error("Error Processing XMLQuery, " + ex.getMessage(), ex);
            ErrorHandler.handleError(this, ex);
        }
    }


}
