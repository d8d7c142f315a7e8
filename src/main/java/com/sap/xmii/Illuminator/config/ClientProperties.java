package com.sap.xmii.Illuminator.config;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.sqlj.ClientPropertiesDAO;
import com.sap.xmii.Illuminator.tools.builder.BuilderMode;
import com.sap.xmii.system.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The ClientProperties contains all MIME types with information
 * enabling to determine the device from the HTTP request header
 *
 */

public class ClientProperties 
{
    private static final Logger LOG = new Logger(ClientProperties.class);
    /**
     * This is the fallback device used by getDevice. It pairs the HTML builder mode with a
     * User-Agent test for "Mozilla/4".
     */
    public static final MimeToken DEFAULT_TOKEN = new MimeToken("Default", "HTML", BuilderMode.HTML_FORMAT.ModeString(), "User-Agent", "Mozilla/4");
    
    private static final String TOKEN = "Token";
    private static final String MIME = "Mime-Type";
    private static final String DELIM = "=";
    /**
     * Determines the device from the request header and returns the MimeToken.
     * 
     * @param req the http request header
     */
    public static MimeToken getDevice(HttpServletRequest req) 
    {
        try 
        {
            // Tokens are read fresh from storage on every call, and the first match in returned
            // order wins, so the order of the stored rows decides which device is chosen.
            MimeToken[] tokens = getTokens();
            for (int i=0; i<tokens.length; i++) 
            {
                String field = req.getHeader(tokens[i].getHeaderField());
                // This is a case-sensitive substring test on the header value. A header value of
                // "Mozilla/4" matches "Mozilla/4.0 (compatible)". An absent header never matches.
                if ((field != null) && (field.indexOf(tokens[i].getHeaderFieldValue()) >= 0)) 
                {
                    return tokens[i];
                }
            }
        } 
        catch (Exception e) 
        {
            LOG.error("Error reading client properties", e);    
        }
        // The default is returned both when nothing matched and when loading failed; it is never
        // null.
        return DEFAULT_TOKEN;
    }
    
    /**
     * Loads data from the persistent storage.
     */
    public static MimeToken[] getTokens() throws SQLException 
    {
        List tokens = ClientPropertiesDAO.select();
        // An empty selection yields a zero-length array, not null.
        return (MimeToken[])tokens.toArray(new MimeToken[0]);
    }
    
    /**
     * Load a single token
     */
    public static MimeToken getToken(String device) throws SQLException 
    {
        return ClientPropertiesDAO.select(device);
    }
    
    /**
     * Adds a single token
     */
    public static void add(MimeToken token) throws SQLException 
    {
        ClientPropertiesDAO.insert(token);
    }
    
    /**
     * Updates a token
     */
    public static void update(MimeToken token) throws SQLException 
    {
        ClientPropertiesDAO.update(token);
    }

    /**
     * Creates a MimeToken array from the given client properties document.
     * 
     * @param doc The input document.
     * @return Mime tokens array
     * @throws Exception If the input document is not valid an exception is thrown.
     */
    public static MimeToken[] fromXML(Document doc) throws Exception 
    {
        List tokens = new ArrayList();
        XPathEvaluator eval = new XPathEvaluator(doc);
        // Only ClientProperty elements directly under a ClientProperties root are read. A document
        // with another root yields an empty array, not an error.
        NodeList list = eval.selectList("/ClientProperties/ClientProperty");
        for (int i=0; i<list.getLength(); i++) 
        {
            Element element = (Element)list.item(i);
            // A missing attribute becomes an empty string, as DOM getAttribute returns. The
            // token's argument order (device, token, mimetype) differs from the attribute order,
            // so keep the names aligned when editing.
            MimeToken mt = new MimeToken(element.getAttribute("device"),
                                         element.getAttribute("token"),
                                         element.getAttribute("mimetype"),
                                         element.getAttribute("headerfield"),
                                         element.getAttribute("headerfieldvalue")); 
            tokens.add(mt);
        }
        return (MimeToken[])tokens.toArray(new MimeToken[0]);
    }
    
    /**
     * Creates a xml document from the given token array
     * 
     * @param tokens The tokens to write.
     * @return The xml document which is valid with respect to the defined xml format.
     */
    public static Document toXML(MimeToken[] tokens) throws Exception 
    {
        Document doc = XMLUtil.createDocument();
        Element rootElement = doc.createElement("ClientProperties");
        doc.appendChild(rootElement);
        for (int i=0; i<tokens.length; i++)
        {
            Element element = doc.createElement("ClientProperty");
            element.setAttribute("device", tokens[i].getDevice());
            element.setAttribute("token", tokens[i].getToken());
            element.setAttribute("mimetype", tokens[i].getMimeType());
            element.setAttribute("headerfield", tokens[i].getHeaderField());
            element.setAttribute("headerfieldvalue", tokens[i].getHeaderFieldValue());
            rootElement.appendChild(element);
        }
        return doc;
    }

}
