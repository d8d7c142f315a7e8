package com.sap.lhcommon.webservice;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.LHCLogger;
import com.sap.lhcommon.network.http.HTTPConnection;
import com.sap.lhcommon.network.http.HTTPDestinationConnection;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Calls a SOAP 1.1 operation over HTTP: it wraps the body elements in an envelope, posts it with the
 * SOAPAction header, and returns the first element of the reply body. A fault, an error status or a reply
 * that is no SOAP envelope is thrown as a {@link SoapClientException}.
 */
public class SoapClient
{
    static final String ENVELOPE_NS = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String WSSE_NS = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";
    private static final String PASSWORD_TEXT = "http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-username-token-profile-1.0#PasswordText";

    private static final LHCLogger LOG = new LHCLogger(SoapClient.class);

    private SoapClient()
    {
    }

    /**
     * Calls an operation.
     *
     * @param url the endpoint address
     * @param soapAction the SOAPAction of the operation
     * @param username the user; empty for none
     * @param password the password of the user
     * @param headerAuthentication true to send the user in a WS-Security UsernameToken in the SOAP
     *        header, false to send HTTP Basic credentials
     * @param cookieHeader the Cookie header to send; null for none
     * @param timeout connect and read timeout in milliseconds
     * @param body the elements of the SOAP body, in order
     * @param trace true to log the request and the reply at debug level
     * @param requestProperties further HTTP headers; may be null
     * @param contentType the Content-Type of the request, whose charset encodes it; null for
     *        "text/xml;charset=UTF-8"
     * @param keystoreName with certificateName, the client certificate to present; empty for none
     * @param certificateName the alias of that certificate
     * @param useDestinationService true to call through a destination connection
     * @return the first element of the reply body, or null when the reply has none
     * @throws IOException if the endpoint cannot be reached
     * @throws SoapClientException if the reply is a fault, an error or not a SOAP envelope
     */
    public static Element invoke(String url, String soapAction, String username, String password,
        boolean headerAuthentication, String cookieHeader, int timeout, List body, boolean trace,
        Map<String, PrimitiveVariantData> requestProperties, String contentType, String keystoreName,
        String certificateName, boolean useDestinationService) throws SoapClientException, IOException
    {
        boolean certificate = keystoreName != null && keystoreName.length() > 0 && certificateName != null
            && certificateName.length() > 0;
        HTTPConnection conn = certificate || useDestinationService ? new HTTPDestinationConnection() : new HTTPConnection();
        if (certificate)
        {
            ((HTTPDestinationConnection) conn).setCertificateAuthentication(keystoreName, certificateName);
        }
        boolean hasUser = username != null && username.length() > 0;
        if (hasUser && !headerAuthentication)
        {
            conn.setBasicAuthCredentials(username, password);
        }
        conn.setCookieHeader(cookieHeader);
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setRequestHeader("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
        if (requestProperties != null)
        {
            for (Map.Entry<String, PrimitiveVariantData> entry : requestProperties.entrySet())
            {
                try
                {
                    conn.setRequestHeader(entry.getKey(), entry.getValue().stringValue());
                }
                catch (DataConversionException e)
                {
                    throw new SoapClientException("Request property " + entry.getKey() + " has no text value: "
                        + e.getMessage(), -1, null, "");
                }
            }
        }
        String type = contentType == null || contentType.length() == 0 ? "text/xml;charset=UTF-8" : contentType;
        String request = toText(createEnvelope(body, headerAuthentication && hasUser ? username : null, password),
            charsetOf(type));
        if (trace)
        {
            LOG.debug("SOAP request to " + url + ": " + request);
        }

        URLConnection urlConn = conn.createConnection(url, type, request);
        int status = conn.getStatusCode();
        String reply = conn.getResponseAsString(urlConn);
        if (trace)
        {
            LOG.debug("SOAP reply (" + status + "): " + reply);
        }
        if (reply.trim().length() == 0)
        {
            if (status >= 200 && status < 300)
            {
                return null;
            }
            throw new SoapClientException("Status (" + status + "): " + conn.getStatusMessage(), status,
                conn.getStatusMessage(), reply);
        }
        Document doc;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(reply)));
        }
        catch (Exception e)
        {
            throw new SoapClientException("The reply is not a SOAP envelope (status " + status + "): " + e.getMessage(),
                status, conn.getStatusMessage(), reply);
        }
        Element replyBody = firstChild(doc.getDocumentElement(), "Body");
        Element content = replyBody == null ? null : firstChild(replyBody, null);
        if (content != null && "Fault".equals(content.getLocalName()))
        {
            throw new SoapClientException(faultText(content), status, conn.getStatusMessage(), reply);
        }
        if (replyBody == null || status >= 400)
        {
            throw new SoapClientException("Status (" + status + "): " + conn.getStatusMessage(), status,
                conn.getStatusMessage(), reply);
        }
        return content;
    }

    /**
     * Builds the envelope, with a UsernameToken header when a user is given.
     */
    private static Document createEnvelope(List body, String headerUser, String password) throws SoapClientException
    {
        Document doc;
        try
        {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            doc = factory.newDocumentBuilder().newDocument();
        }
        catch (Exception e)
        {
            throw new SoapClientException("Unable to create the SOAP envelope: " + e.getMessage(), -1, null, "");
        }
        Element envelope = doc.createElementNS(ENVELOPE_NS, "soapenv:Envelope");
        doc.appendChild(envelope);
        if (headerUser != null)
        {
            Element header = doc.createElementNS(ENVELOPE_NS, "soapenv:Header");
            Element security = doc.createElementNS(WSSE_NS, "wsse:Security");
            Element token = doc.createElementNS(WSSE_NS, "wsse:UsernameToken");
            Element user = doc.createElementNS(WSSE_NS, "wsse:Username");
            user.setTextContent(headerUser);
            Element pwd = doc.createElementNS(WSSE_NS, "wsse:Password");
            pwd.setAttribute("Type", PASSWORD_TEXT);
            pwd.setTextContent(password == null ? "" : password);
            token.appendChild(user);
            token.appendChild(pwd);
            security.appendChild(token);
            header.appendChild(security);
            envelope.appendChild(header);
        }
        Element soapBody = doc.createElementNS(ENVELOPE_NS, "soapenv:Body");
        envelope.appendChild(soapBody);
        if (body != null)
        {
            for (Object o : body)
            {
                if (o instanceof Node)
                {
                    soapBody.appendChild(doc.importNode((Node) o, true));
                }
            }
        }
        return doc;
    }

    private static String toText(Document doc, String charset) throws SoapClientException
    {
        try
        {
            Transformer t = TransformerFactory.newInstance().newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, charset);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            t.transform(new DOMSource(doc), new StreamResult(out));
            return new String(out.toByteArray(), charset);
        }
        catch (Exception e)
        {
            throw new SoapClientException("Unable to write the SOAP envelope: " + e.getMessage(), -1, null, "");
        }
    }

    private static String charsetOf(String contentType)
    {
        int i = contentType.toLowerCase().indexOf("charset=");
        if (i < 0)
        {
            return "UTF-8";
        }
        String charset = contentType.substring(i + 8).trim();
        int end = charset.indexOf(';');
        return (end >= 0 ? charset.substring(0, end) : charset).trim();
    }

    /**
     * @return the faultstring (SOAP 1.1) or the reason text (SOAP 1.2) of a fault
     */
    private static String faultText(Element fault)
    {
        Element text = firstChild(fault, "faultstring");
        if (text == null)
        {
            Element reason = firstChild(fault, "Reason");
            text = reason == null ? null : firstChild(reason, "Text");
        }
        return text == null ? "SOAP fault" : text.getTextContent();
    }

    /**
     * @return the first child element with the given local name (any when null), or null
     */
    private static Element firstChild(Element parent, String localName)
    {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling())
        {
            if (n.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(n.getLocalName())))
            {
                return (Element) n;
            }
        }
        return null;
    }
}
