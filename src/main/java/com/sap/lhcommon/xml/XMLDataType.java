package com.sap.lhcommon.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * The XML value of a variable: a document, or a node of one. It keeps a namespace context
 * (an element whose xmlns attributes bind every namespace of the content to a prefix, a
 * default namespace getting a generated prefix ns1, ns2 ...) so that XPath expressions can
 * name namespaced nodes, and it caches the XPath state until {@link #InvalidateXPathCache()}.
 */
public class XMLDataType implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * When true, the old counter names default namespaces: each gets the first free prefix of
     * ns1 ... ns99, and a namespace beyond those stays without one. When false the count goes on
     * without a limit.
     */
    public static boolean legacyNamespaceCounter = false;

    /** The document that holds the content. */
    private transient Document doc;
    /** The content: the document itself or a node of it. */
    private transient Node node;
    /** Where the reference document came from, as the editor records it. */
    private String referenceDocumentSource = "";
    /** The namespace context element. */
    private transient Element nsmgr;
    /** Prefix to namespace URI. */
    private transient Map<String, String> prefixMap = new HashMap<String, String>();
    /** Namespace URI to its prefixes. */
    private transient Map<String, List<String>> namespaceMap = new HashMap<String, List<String>>();
    private boolean hasNamespaces = false;
    /** Cached XPath state of the document; null until first used. */
    private transient CachedXPathAPI xpathCache;

    /**
     * Creates an empty document.
     */
    public XMLDataType() {
        setContent(XMLHandler.createDocument(), false);
    }

    /**
     * Uses the document itself (no copy) and scans its namespaces.
     */
    public XMLDataType(Document document) {
        this(document, false, true);
    }

    /**
     * Copies the element into a new document of its own.
     */
    public XMLDataType(Element element) {
        this(element, true, true);
    }

    /**
     * Holds a node.
     *
     * @param source the content; a node that is not a document is always imported into a new
     *            document (an element as its root; an attribute or text node is held on its
     *            own, outside the root)
     * @param withCopy true to copy a document, false to use it as it is
     * @param checkNamespaces true to scan the content's namespaces for the namespace context
     */
    public XMLDataType(Node source, boolean withCopy, boolean checkNamespaces) {
        if (source == null) {
            setContent(XMLHandler.createDocument(), false);
        } else if (source.getNodeType() == Node.DOCUMENT_NODE) {
            if (withCopy) {
                Document newDoc = XMLHandler.createDocument();
                Element root = ((Document) source).getDocumentElement();
                if (root != null) {
                    newDoc.appendChild(newDoc.importNode(root, true));
                }
                setContent(newDoc, checkNamespaces);
            } else {
                setContent((Document) source, checkNamespaces);
            }
        } else {
            Document newDoc = XMLHandler.createDocument();
            Node imported = newDoc.importNode(source, true);
            if (imported.getNodeType() == Node.ELEMENT_NODE) {
                newDoc.appendChild(imported);
            }
            setContent(newDoc, checkNamespaces);
            node = imported;
        }
    }

    /**
     * Parses XML text, or loads the document from a URL when the text does not start with '&lt;'.
     *
     * @throws IllegalArgumentException if the content is not XML or cannot be loaded
     */
    public XMLDataType(String xml) {
        String text = stripBOM(xml == null ? "" : xml).trim();
        if (text.length() == 0 || text.charAt(0) == '<') {
            assignXml(text);
        } else {
            try {
                setContent(XMLHandler.getDocument(text), true);
            } catch (Exception e) {
                throw new IllegalArgumentException("Cannot load " + text + ": " + e.getMessage(), e);
            }
        }
    }

    private void setContent(Document document, boolean checkNamespaces) {
        doc = document;
        node = document;
        xpathCache = null;
        SetupNamespaces(document, checkNamespaces);
    }

    private static String stripBOM(String s) {
        return s.startsWith("\ufeff") ? s.substring(1) : s;
    }

    /**
     * Replaces the content by the parsed text; null or "" gives an empty document.
     *
     * @throws IllegalArgumentException if the text is not XML; the content is then empty
     */
    public void assignXml(String xml) {
        if (xml == null || xml.length() == 0) {
            setContent(XMLHandler.createDocument(), false);
            return;
        }
        try {
            setContent(XMLHandler.createDocument(xml), true);
        } catch (SAXException e) {
            setContent(XMLHandler.createDocument(), false);
            throw new IllegalArgumentException("Invalid XML: " + e.getMessage(), e);
        }
    }

    /**
     * Like {@link #assignXml(String)} for text that starts with a byte order mark.
     */
    public void assignXmlWithBOM(String xml) {
        assignXml(xml == null ? null : stripBOM(xml));
    }

    /**
     * Same as {@link #assignXml(String)}.
     */
    public void setXmlDocumentContent(String xml) {
        assignXml(xml);
    }

    /**
     * Replaces the content by a copy of the document.
     */
    public void assignDocument(Document document) {
        Document newDoc = XMLHandler.createDocument();
        if (document != null && document.getDocumentElement() != null) {
            newDoc.appendChild(newDoc.importNode(document.getDocumentElement(), true));
        }
        setContent(newDoc, true);
    }

    /**
     * Returns the document that holds the content.
     */
    public Document getDocument() {
        return doc;
    }

    /**
     * Returns the content node: an attribute as itself, otherwise the document element (null
     * when empty).
     */
    public Node getNode() {
        if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
            return node;
        }
        return doc.getDocumentElement();
    }

    /**
     * Tells whether the content is a whole document.
     */
    public boolean isDocument() {
        return node.getNodeType() == Node.DOCUMENT_NODE;
    }

    /**
     * Tells whether the document has no root element.
     */
    public boolean isEmpty() {
        return doc.getDocumentElement() == null;
    }

    /**
     * Tells whether the scan found namespaces in the content.
     */
    public boolean hasNamespaces() {
        return hasNamespaces;
    }

    public String getReferenceDocumentSource() {
        return referenceDocumentSource;
    }

    public void setReferenceDocumentSource(String value) {
        referenceDocumentSource = value;
    }

    /**
     * Returns the namespace context element.
     */
    public Element getNamespaceMgr() {
        return nsmgr;
    }

    /**
     * Returns the namespaces found, each with its prefixes.
     */
    public Map<String, List<String>> GetNamespaceMap() {
        return namespaceMap;
    }

    /**
     * Returns the prefixes known to the namespace context, each with its namespace.
     */
    public Map<String, String> GetPrefixMap() {
        return prefixMap;
    }

    /**
     * Rebuilds the namespace context of a document.
     *
     * @param scanNodes true to scan the document's elements and attributes; false leaves the
     *            context empty
     */
    public void SetupNamespaces(Document sourceDoc, boolean scanNodes) {
        nsmgr = sourceDoc.createElement("nsctx");
        prefixMap = new HashMap<String, String>();
        namespaceMap = new HashMap<String, List<String>>();
        hasNamespaces = false;
        if (scanNodes) {
            int[] counter = new int[1];
            scan(sourceDoc, counter);
        }
        xpathCache = null;
    }

    /**
     * Records the namespaces of a node, its attributes and its descendants.
     */
    private void scan(Node n, int[] counter) {
        String uri = n.getNamespaceURI();
        if (uri != null && uri.length() > 0 && !"http://www.w3.org/2000/xmlns/".equals(uri)) {
            String prefix = n.getPrefix();
            if (prefix == null || prefix.length() == 0) {
                if (!namespaceMap.containsKey(uri)) {
                    if (legacyNamespaceCounter) {
                        counter[0] = 0;
                    }
                    do {
                        counter[0]++;
                        prefix = "ns" + counter[0];
                    } while (prefixMap.containsKey(prefix));
                    if (!legacyNamespaceCounter || counter[0] < 100) {
                        addNamespace(prefix, uri);
                    }
                }
            } else if (!prefixMap.containsKey(prefix)) {
                addNamespace(prefix, uri);
            }
        }
        NamedNodeMap attributes = n.getAttributes();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                Node a = attributes.item(i);
                if (a.getPrefix() != null && a.getNamespaceURI() != null && !prefixMap.containsKey(a.getPrefix())
                        && !"http://www.w3.org/2000/xmlns/".equals(a.getNamespaceURI())) {
                    addNamespace(a.getPrefix(), a.getNamespaceURI());
                }
            }
        }
        for (Node child = n.getFirstChild(); child != null; child = child.getNextSibling()) {
            scan(child, counter);
        }
    }

    private void addNamespace(String prefix, String uri) {
        prefixMap.put(prefix, uri);
        List<String> prefixes = namespaceMap.get(uri);
        if (prefixes == null) {
            prefixes = new ArrayList<String>();
            namespaceMap.put(uri, prefixes);
        }
        prefixes.add(prefix);
        nsmgr.setAttribute("xmlns:" + prefix, uri);
        hasNamespaces = true;
    }

    /**
     * Adds the prefixes of another value's namespace context that this one does not know yet.
     */
    public void UpdateNamespaces(Map<String, String> otherPrefixMap) {
        for (Map.Entry<String, String> e : otherPrefixMap.entrySet()) {
            if (!prefixMap.containsKey(e.getKey())) {
                addNamespace(e.getKey(), e.getValue());
            }
        }
        xpathCache = null;
    }

    /**
     * Drops the cached XPath state; call it after the document was changed.
     */
    public void InvalidateXPathCache() {
        xpathCache = null;
    }

    private CachedXPathAPI xpath() {
        if (xpathCache == null) {
            xpathCache = new CachedXPathAPI();
        }
        return xpathCache;
    }

    /**
     * Evaluates an XPath expression against the document, with the namespace context.
     */
    public XObject xeval(String xpath) throws TransformerException {
        return xpath().eval(doc, xpath, nsmgr);
    }

    /**
     * Selects the first node that an XPath expression finds, or null.
     *
     * @throws IllegalArgumentException if the expression is invalid
     */
    public Node selectSingleNode(String xpath) {
        try {
            return xpath().selectSingleNode(doc, xpath, nsmgr);
        } catch (TransformerException e) {
            throw new IllegalArgumentException("Invalid XPath " + xpath + ": " + e.getMessage(), e);
        }
    }

    /**
     * Selects the first node that an XPath expression finds; null if there is none or the
     * expression is invalid.
     */
    public Node selectSingleNodeNoError(String xpath) {
        try {
            return xpath().selectSingleNode(doc, xpath, nsmgr);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Selects the nodes that an XPath expression finds.
     *
     * @throws IllegalArgumentException if the expression is invalid
     */
    public NodeList selectNodes(String xpath) {
        try {
            return xpath().selectNodeList(doc, xpath, nsmgr);
        } catch (TransformerException e) {
            throw new IllegalArgumentException("Invalid XPath " + xpath + ": " + e.getMessage(), e);
        }
    }

    /**
     * Returns the content as indented text with an XML declaration; "" when empty. An attribute
     * or text node gives its value.
     */
    public String getFormattedContent() {
        if (node.getNodeType() == Node.ATTRIBUTE_NODE || node.getNodeType() == Node.TEXT_NODE) {
            return node.getNodeValue();
        }
        if (isEmpty()) {
            return "";
        }
        return XMLHandler.outputXMLDoc(doc, true);
    }

    /**
     * Returns the content as text with an XML declaration; "" when empty. An attribute or text
     * node gives its value.
     */
    @Override
    public String toString() {
        if (node.getNodeType() == Node.ATTRIBUTE_NODE || node.getNodeType() == Node.TEXT_NODE) {
            return node.getNodeValue();
        }
        if (isEmpty()) {
            return "";
        }
        return XMLHandler.outputXMLDoc(doc);
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        if (node.getNodeType() == Node.ATTRIBUTE_NODE || node.getNodeType() == Node.TEXT_NODE) {
            out.writeObject(null);
            out.writeShort(node.getNodeType());
            out.writeObject(node.getNamespaceURI());
            out.writeObject(node.getNodeName());
            out.writeObject(node.getNodeValue());
            return;
        }
        out.writeObject(toString());
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        String xml = (String) in.readObject();
        if (xml != null) {
            assignXml(xml);
            return;
        }
        short type = in.readShort();
        String uri = (String) in.readObject();
        String name = (String) in.readObject();
        String value = (String) in.readObject();
        Document newDoc = XMLHandler.createDocument();
        Node restored = type == Node.ATTRIBUTE_NODE ? newDoc.createAttributeNS(uri, name) : newDoc.createTextNode(value);
        restored.setNodeValue(value);
        setContent(newDoc, false);
        node = restored;
    }
}
