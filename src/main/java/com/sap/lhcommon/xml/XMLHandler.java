package com.sap.lhcommon.xml;

import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.TransformerLibrary;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Enumeration;
import java.util.Properties;

import javax.servlet.http.Cookie;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers for DOM documents: parsing from strings, streams and URLs, serialising,
 * reading and writing element text, and XPath selection through Xalan. Documents are parsed
 * namespace aware and without fetching external entities.
 */
public class XMLHandler {

    /** Namespace of the xsi:type attribute that carries a value's schema type. */
    private static final String XSI_NAMESPACE = "http://www.w3.org/2001/XMLSchema-instance";

    private XMLHandler() {
    }

    /**
     * Creates a new, empty document.
     */
    public static Document createDocument() {
        return newBuilder().newDocument();
    }

    /**
     * Parses a document from its text.
     *
     * @throws SAXException if the text is null or not well-formed XML
     */
    public static Document createDocument(String xml) throws SAXException {
        if (xml == null) {
            throw new SAXException("No XML content");
        }
        try {
            return parse(new InputSource(new StringReader(xml)));
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    /**
     * Parses a document from its bytes; the parser reads the encoding from the declaration.
     *
     * @throws SAXException if the bytes are not well-formed XML
     */
    public static Document createDocument(byte[] xml) throws SAXException {
        try {
            return parse(new InputSource(new ByteArrayInputStream(xml)));
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    /**
     * Parses a document from a stream.
     */
    public static Document getDocument(InputStream in) throws SAXException, IOException {
        return parse(new InputSource(in));
    }

    /**
     * Parses a document from a character stream.
     */
    public static Document getDocument(Reader in) throws SAXException, IOException {
        return parse(new InputSource(in));
    }

    /**
     * Loads a document from a URL without credentials.
     */
    public static Document getDocument(String url) throws IOException, SAXException {
        return getDocument(url, 0, null, null, null, null, false);
    }

    /**
     * Loads a document from a URL, with basic authentication when a user is given.
     *
     * @param timeout connect and read timeout in milliseconds, 0 for none
     */
    public static Document getDocument(String url, int timeout, String user, String password)
            throws IOException, SAXException {
        return getDocument(url, timeout, user, password, null, null, false);
    }

    /**
     * Loads a document from a URL, passing the given cookies on.
     */
    public static Document getDocument(String url, int timeout, String user, String password, Cookie[] cookies)
            throws IOException, SAXException {
        return getDocument(url, timeout, user, password, cookies, null, false);
    }

    /**
     * Loads a document from a URL.
     *
     * @param headers extra request headers, or null
     * @param autoEncode true to percent-encode the characters that a URL may not hold (such as
     *            spaces) before the request is sent
     */
    public static Document getDocument(String url, int timeout, String user, String password, Cookie[] cookies,
            Properties headers, boolean autoEncode) throws IOException, SAXException {
        URLConnection conn = open(autoEncode ? encodeURL(url) : url, timeout, user, password, cookies, headers);
        InputStream in = conn.getInputStream();
        try {
            InputSource source = new InputSource(in);
            source.setSystemId(url);
            return parse(source);
        } finally {
            in.close();
        }
    }

    /**
     * Loads the text of a document from a URL.
     */
    public static String getDocumentAsString(String url, int timeout, String user, String password, Cookie[] cookies)
            throws IOException {
        return read(open(url, timeout, user, password, cookies, null));
    }

    /**
     * Posts a body as a form to a URL and parses the answer.
     */
    public static Document getDocumentWithPost(String url, String body, int timeout, String user, String password,
            Cookie[] cookies) throws IOException, SAXException {
        return getDocumentWithPost(url, body, timeout, user, password, cookies,
                "application/x-www-form-urlencoded", null);
    }

    /**
     * Posts a body of the given content type to a URL and parses the answer.
     */
    public static Document getDocumentWithPost(String url, String body, int timeout, String user, String password,
            Cookie[] cookies, String contentType, Properties headers) throws IOException, SAXException {
        return createDocument(getDocumentWithPostAsString(url, body, timeout, user, password, cookies, contentType,
                headers));
    }

    /**
     * Posts a body as a form to a URL and returns the answer's text.
     */
    public static String getDocumentWithPostAsString(String url, String body, int timeout, String user,
            String password, Cookie[] cookies) throws IOException {
        return getDocumentWithPostAsString(url, body, timeout, user, password, cookies,
                "application/x-www-form-urlencoded", null);
    }

    private static String getDocumentWithPostAsString(String url, String body, int timeout, String user,
            String password, Cookie[] cookies, String contentType, Properties headers) throws IOException {
        URLConnection conn = open(url, timeout, user, password, cookies, headers);
        conn.setDoOutput(true);
        if (contentType != null) {
            conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
        }
        OutputStream out = conn.getOutputStream();
        try {
            out.write((body == null ? "" : body).getBytes(StandardCharsets.UTF_8));
        } finally {
            out.close();
        }
        return read(conn);
    }

    /**
     * Opens a connection with the timeout, credentials, cookies and headers applied.
     */
    private static URLConnection open(String url, int timeout, String user, String password, Cookie[] cookies,
            Properties headers) throws IOException {
        URLConnection conn = new URL(url).openConnection();
        if (timeout > 0) {
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
        }
        if (user != null && user.length() > 0) {
            String auth = user + ":" + (password == null ? "" : password);
            conn.setRequestProperty("Authorization",
                    "Basic " + Base64.getEncoder().encodeToString(auth.getBytes(StandardCharsets.UTF_8)));
        }
        if (cookies != null && cookies.length > 0) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < cookies.length; i++) {
                if (i > 0) {
                    sb.append("; ");
                }
                sb.append(cookies[i].getName()).append('=').append(cookies[i].getValue());
            }
            conn.setRequestProperty("Cookie", sb.toString());
        }
        if (headers != null) {
            Enumeration<?> names = headers.propertyNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                conn.setRequestProperty(name, headers.getProperty(name));
            }
        }
        return conn;
    }

    /**
     * Reads a connection's answer as text in the charset it names (UTF-8 if none). An HTTP error
     * status is an IOException.
     */
    private static String read(URLConnection conn) throws IOException {
        if (conn instanceof HttpURLConnection) {
            int status = ((HttpURLConnection) conn).getResponseCode();
            if (status >= 400) {
                throw new IOException("HTTP " + status + " from " + conn.getURL());
            }
        }
        String charset = "UTF-8";
        String type = conn.getContentType();
        if (type != null) {
            int i = type.toLowerCase().indexOf("charset=");
            if (i >= 0) {
                charset = type.substring(i + 8).replace("\"", "").trim();
            }
        }
        InputStream in = conn.getInputStream();
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int n;
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            return new String(buf.toByteArray(), charset);
        } finally {
            in.close();
        }
    }

    /**
     * Percent-encodes the characters that a URL may not hold as they are (spaces, quotes, angle
     * brackets and non-ASCII characters); everything else, escapes included, stays.
     */
    private static String encodeURL(String url) {
        StringBuilder sb = new StringBuilder();
        byte[] bytes = url.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            int c = bytes[i] & 0xff;
            if (c <= 0x20 || c >= 0x7f || c == '"' || c == '<' || c == '>' || c == '`' || c == '{' || c == '}'
                    || c == '|' || c == '\\' || c == '^') {
                sb.append('%').append(Character.toUpperCase(Character.forDigit(c >> 4, 16)))
                        .append(Character.toUpperCase(Character.forDigit(c & 0xf, 16)));
            } else {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    /**
     * Parses a source with a namespace-aware builder that ignores external entities.
     */
    private static Document parse(InputSource source) throws SAXException, IOException {
        DocumentBuilder builder = newBuilder();
        builder.setEntityResolver(new NoOpEntityResolver());
        return builder.parse(source);
    }

    /**
     * Creates a namespace-aware document builder.
     */
    static DocumentBuilder newBuilder() {
        try {
            DocumentBuilderFactory factory = FactoryManager.createXMLDocumentBuilderFactory();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder();
        } catch (Exception e) {
            throw new IllegalStateException("No XML parser available", e);
        }
    }

    /**
     * Serialises a document with its XML declaration, not indented.
     */
    public static String outputXMLDoc(Document doc) {
        return outputXMLDoc(doc, false);
    }

    /**
     * Serialises a document with its XML declaration.
     *
     * @param indent true to indent the output
     */
    public static String outputXMLDoc(Document doc, boolean indent) {
        StringWriter sw = new StringWriter();
        transform(doc, new StreamResult(sw), true, indent);
        return sw.toString();
    }

    /**
     * Writes a document in UTF-8 to a stream; the stream is flushed, not closed.
     */
    public static void outputXMLDoc(Document doc, OutputStream out) throws IOException {
        Writer w = new OutputStreamWriter(out, StandardCharsets.UTF_8);
        outputXMLDoc(doc, w);
    }

    /**
     * Writes a document to a writer; the writer is flushed, not closed.
     */
    public static void outputXMLDoc(Document doc, Writer out) throws IOException {
        transform(doc, new StreamResult(out), true, false);
        out.flush();
    }

    /**
     * Writes a document in UTF-8 to the file at the given path.
     */
    public static void outputXMLDoc(Document doc, String path) throws IOException {
        OutputStream out = new FileOutputStream(path);
        try {
            outputXMLDoc(doc, out);
        } finally {
            out.close();
        }
    }

    /**
     * Serialises a document to UTF-8 bytes.
     */
    public static byte[] outputXMLDocAsByteArray(Document doc) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        transform(doc, new StreamResult(out), true, false);
        return out.toByteArray();
    }

    /**
     * Serialises an element and its content without an XML declaration.
     */
    public static String outputXML(Element element, boolean indent) {
        StringWriter sw = new StringWriter();
        transform(element, new StreamResult(sw), false, indent);
        return sw.toString();
    }

    private static void transform(Node node, Result result, boolean declaration, boolean indent) {
        try {
            // serialising needs no stylesheet, so the runtime's own processor does it whatever
            // library is configured for transformations
            Transformer t = FactoryManager.createTransformerFactory(TransformerLibrary.NATIVE).newTransformer();
            t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
            if (indent) {
                t.setOutputProperty(OutputKeys.INDENT, "yes");
                t.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            }
            t.transform(new DOMSource(node), result);
        } catch (TransformerException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /**
     * Transforms a document with a stylesheet document and writes the result to the writer.
     */
    public static void outputXMLTransform(Writer out, Document xml, Document xsl, TransformerLibrary library)
            throws TransformerException {
        TransformerFactory factory = FactoryManager.createTransformerFactory(library);
        factory.newTransformer(new DOMSource(xsl)).transform(new DOMSource(xml), new StreamResult(out));
    }

    /**
     * Transforms a document with the stylesheet at a URL and writes the result to the writer.
     */
    public static void outputXMLTransform(Writer out, Document xml, String xslUrl, Cookie[] cookies,
            TransformerLibrary library) throws TransformerException, IOException, SAXException {
        DOMSource xsl = new DOMSource(getDocument(xslUrl, 0, null, null, cookies));
        xsl.setSystemId(xslUrl);
        TransformerFactory factory = FactoryManager.createTransformerFactory(library);
        factory.newTransformer(xsl).transform(new DOMSource(xml), new StreamResult(out));
    }

    /**
     * Transforms a document with a stylesheet document; the properties become the stylesheet's
     * parameters.
     */
    public static Document getTransformedDocument(Document xml, Document xsl, Properties params)
            throws TransformerException {
        Transformer t = FactoryManager.createTransformerFactory().newTransformer(new DOMSource(xsl));
        if (params != null) {
            Enumeration<?> names = params.propertyNames();
            while (names.hasMoreElements()) {
                String name = (String) names.nextElement();
                t.setParameter(name, params.getProperty(name));
            }
        }
        DOMResult result = new DOMResult();
        t.transform(new DOMSource(xml), result);
        return (Document) result.getNode();
    }

    /**
     * Returns a deep copy of a document.
     */
    public static Document getClonedDocument(Document doc) throws TransformerException {
        DOMResult result = new DOMResult(createDocument());
        FactoryManager.createTransformerFactory(TransformerLibrary.NATIVE).newTransformer()
                .transform(new DOMSource(doc), result);
        return (Document) result.getNode();
    }

    /**
     * Returns the text of a node: the value of an attribute or text node; for an element (or a
     * document's root) the text and CDATA directly inside it, joined, so that the text of child
     * elements is not included; "" for null.
     */
    public static String getNodeValue(Node node) {
        if (node == null) {
            return "";
        }
        if (node.getNodeType() == Node.DOCUMENT_NODE) {
            node = ((Document) node).getDocumentElement();
            if (node == null) {
                return "";
            }
        }
        if (node.getNodeType() != Node.ELEMENT_NODE) {
            String value = node.getNodeValue();
            return value == null ? "" : value;
        }
        StringBuilder sb = new StringBuilder();
        for (Node n = node.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                sb.append(n.getNodeValue());
            }
        }
        return sb.toString();
    }

    /**
     * Returns the whole text inside a node, that of its descendants included; "" for null.
     */
    public static String getTextContent(Node node) {
        if (node == null) {
            return "";
        }
        String value = node.getTextContent();
        return value == null ? "" : value;
    }

    /**
     * Sets the text of a node. An element's text and CDATA children are replaced by one text
     * node after its child elements; an attribute or text node takes the value.
     */
    public static void setNodeValue(Node node, String value) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Node n = node.getFirstChild();
            while (n != null) {
                Node next = n.getNextSibling();
                if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
                    node.removeChild(n);
                }
                n = next;
            }
            if (value != null) {
                node.appendChild(node.getOwnerDocument().createTextNode(value));
            }
        } else {
            node.setNodeValue(value == null ? "" : value);
        }
    }

    /**
     * Returns the first descendant element of the given name, or null.
     */
    public static Element getElementByTagName(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        NodeList list = parent.getElementsByTagName(name);
        return list.getLength() > 0 ? (Element) list.item(0) : null;
    }

    /**
     * Returns the text of the first descendant element of the given name, "" if there is none.
     */
    public static String getElementValueByTagName(Element parent, String name) {
        return getNodeValue(getElementByTagName(parent, name));
    }

    /**
     * Returns the first direct child element of the given (qualified) name, or null.
     */
    public static Element getChildElementByTagName(Element parent, String name) {
        return getChildElementByTagName(parent, name, false);
    }

    /**
     * Returns the first direct child element of the given name, or null.
     *
     * @param localName true to compare the local name (without prefix), false for the
     *            qualified name
     */
    public static Element getChildElementByTagName(Element parent, String name, boolean localName) {
        if (parent == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE) {
                String nodeName = localName && n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
                if (nodeName.equals(name)) {
                    return (Element) n;
                }
            }
        }
        return null;
    }

    /**
     * Returns the text of the first direct child element of the given name, "" if there is none.
     */
    public static String getChildElementValueByTagName(Element parent, String name) {
        return getNodeValue(getChildElementByTagName(parent, name));
    }

    /**
     * Returns the text of the first direct child element of the given name, null if there is
     * none.
     */
    public static String getChildElementValueByTagNameWithNull(Element parent, String name) {
        Element child = getChildElementByTagName(parent, name);
        return child == null ? null : getNodeValue(child);
    }

    /**
     * Returns the number in the first direct child element of the given name, 0 if it is missing
     * or not a number.
     */
    public static int getChildIntegerElementValueByTagName(Element parent, String name) {
        return toInt(getChildElementValueByTagName(parent, name));
    }

    /**
     * Returns the number in the first descendant element of the given name, 0 if it is missing
     * or not a number.
     */
    public static int getIntegerElementValueByTagName(Element parent, String name) {
        return toInt(getElementValueByTagName(parent, name));
    }

    /**
     * Returns the number in the first descendant element of the given name, 0 if it is missing
     * or not a number.
     */
    public static double getDoubleElementValueByTagName(Element parent, String name) {
        try {
            return Double.parseDouble(getElementValueByTagName(parent, name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns true if the first descendant element of the given name holds "true" or "1".
     */
    public static boolean getBooleanElementValueByTagName(Element parent, String name) {
        String value = getElementValueByTagName(parent, name).trim();
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    private static int toInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns the schema type name of an element from its xsi:type attribute, without a prefix;
     * "" if the element is null or has none.
     */
    public static String getSchemaDataType(Element element) {
        if (element == null) {
            return "";
        }
        Attr type = element.getAttributeNodeNS(XSI_NAMESPACE, "type");
        if (type == null) {
            type = element.getAttributeNode("xsi:type");
        }
        if (type == null) {
            return "";
        }
        String value = type.getValue();
        int colon = value.indexOf(':');
        return colon >= 0 ? value.substring(colon + 1) : value;
    }

    /**
     * Selects the nodes that an XPath expression finds from a context node.
     *
     * @throws IllegalArgumentException if the expression is invalid
     */
    public static NodeList selectNodes(Node context, String xpath) {
        try {
            return XPathAPI.selectNodeList(context, xpath);
        } catch (TransformerException e) {
            throw new IllegalArgumentException("Invalid XPath " + xpath + ": " + e.getMessage(), e);
        }
    }

    /**
     * Selects the first node that an XPath expression finds from a context node, or null.
     *
     * @throws IllegalArgumentException if the expression is invalid
     */
    public static Node selectSingleNode(Node context, String xpath) {
        try {
            return XPathAPI.selectSingleNode(context, xpath);
        } catch (TransformerException e) {
            throw new IllegalArgumentException("Invalid XPath " + xpath + ": " + e.getMessage(), e);
        }
    }

    /**
     * Selects the first node that an XPath expression finds, resolving the expression's prefixes
     * through the xmlns attributes of the namespace node.
     *
     * @throws IllegalArgumentException if the expression is invalid
     */
    public static Node selectSingleNode(Node context, String xpath, Node namespaceNode) {
        try {
            return XPathAPI.selectSingleNode(context, xpath, namespaceNode);
        } catch (TransformerException e) {
            throw new IllegalArgumentException("Invalid XPath " + xpath + ": " + e.getMessage(), e);
        }
    }

    /**
     * Selects the first node that an XPath expression finds; null if there is none or the
     * expression is invalid.
     */
    public static Node selectSingleNodeNoError(Node context, String xpath) {
        try {
            return XPathAPI.selectSingleNode(context, xpath);
        } catch (Exception e) {
            return null;
        }
    }
}
