package com.sap.lhcommon.xml;

import com.sap.lhcommon.util.FactoryManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * DOM helpers for building documents and reading child elements and attributes.
 */
public class XMLUtil {

    private XMLUtil() {
    }

    /**
     * Creates a new, empty document.
     */
    public static Document createDocument() throws ParserConfigurationException {
        DocumentBuilderFactory factory = FactoryManager.createXMLDocumentBuilderFactory();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().newDocument();
    }

    /**
     * Parses a document from a character stream.
     */
    public static Document parse(Reader in) throws SAXException, IOException {
        return XMLHandler.getDocument(in);
    }

    /**
     * Parses a document from a stream with the given parser options.
     *
     * @throws Exception if the content is not well-formed (or, when validating, not valid)
     */
    public static Document parse(InputStream in, boolean validating, boolean namespaceAware,
            boolean ignoringComments, boolean coalescing) throws Exception {
        DocumentBuilderFactory factory = FactoryManager.createXMLDocumentBuilderFactory();
        factory.setValidating(validating);
        factory.setNamespaceAware(namespaceAware);
        factory.setIgnoringComments(ignoringComments);
        factory.setCoalescing(coalescing);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setEntityResolver(new NoOpEntityResolver());
        return builder.parse(new InputSource(in));
    }

    /**
     * Tells whether the text is well-formed XML.
     */
    public static boolean isValidXML(String xml) {
        if (xml == null || xml.trim().length() == 0) {
            return false;
        }
        try {
            XMLHandler.createDocument(xml);
            return true;
        } catch (SAXException e) {
            return false;
        }
    }

    /**
     * Serialises a document as indented text.
     */
    public static String format(Document doc) {
        return XMLHandler.outputXMLDoc(doc, true);
    }

    /**
     * Returns the first direct child element whose qualified or local name is the given name,
     * or null (also for a null name, such as a column that is not configured).
     */
    public static Element getChildElement(Element parent, String name) {
        if (parent == null || name == null) {
            return null;
        }
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && (name.equals(n.getNodeName()) || name.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        return null;
    }

    /**
     * Returns the direct child elements of the given name, in document order.
     */
    public static ArrayList<Element> getChildElementsByName(Element parent, String name) {
        ArrayList<Element> list = new ArrayList<Element>();
        if (parent != null) {
            for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE
                        && (name.equals(n.getNodeName()) || name.equals(n.getLocalName()))) {
                    list.add((Element) n);
                }
            }
        }
        return list;
    }

    /**
     * Returns the first descendant element of the given name (searched level by level from the
     * parent's children), or null.
     */
    public static Element searchForChildNode(Element parent, String name) {
        if (parent == null) {
            return null;
        }
        ArrayList<Element> level = new ArrayList<Element>();
        level.add(parent);
        while (!level.isEmpty()) {
            ArrayList<Element> next = new ArrayList<Element>();
            for (Element e : level) {
                for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
                    if (n.getNodeType() == Node.ELEMENT_NODE) {
                        if (name.equals(n.getNodeName()) || name.equals(n.getLocalName())) {
                            return (Element) n;
                        }
                        next.add((Element) n);
                    }
                }
            }
            level = next;
        }
        return null;
    }

    /**
     * Creates an element of the given name and appends it to the parent.
     */
    public static Element addChildNode(Document doc, Element parent, String name) {
        Element child = doc.createElement(name);
        parent.appendChild(child);
        return child;
    }

    /**
     * Appends copies of the source element's attributes and children to the target element of
     * the given document.
     */
    public static void deepClone(Document doc, Element target, Element source) {
        NamedNodeMap attributes = source.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            target.setAttributeNode((org.w3c.dom.Attr) doc.importNode(attributes.item(i), true));
        }
        for (Node n = source.getFirstChild(); n != null; n = n.getNextSibling()) {
            target.appendChild(doc.importNode(n, true));
        }
    }

    /**
     * Removes every attribute of the element.
     */
    public static void clearAllAttributes(Element element) {
        NamedNodeMap attributes = element.getAttributes();
        while (attributes.getLength() > 0) {
            element.removeAttributeNode((org.w3c.dom.Attr) attributes.item(0));
        }
    }

    /**
     * Replaces the element's children by one text node.
     */
    public static void setText(Element element, String text) {
        XMLHandler.setNodeValue(element, text);
    }

    /**
     * Returns the text of a node, "" for null.
     */
    public static String extractText(Node node) {
        return XMLHandler.getNodeValue(node);
    }

    /**
     * Returns the text of the first direct child element of the given name, "" if there is none.
     */
    public static String extractChildText(Element parent, String name) {
        return XMLHandler.getNodeValue(getChildElement(parent, name));
    }

    /**
     * Returns the text of the first direct child element of the given name.
     *
     * @throws ParseException if there is no such element
     */
    public static String extractElementText(Element parent, String name) throws ParseException {
        Element child = getChildElement(parent, name);
        if (child == null) {
            throw new ParseException("Missing element " + name, 0);
        }
        return XMLHandler.getNodeValue(child);
    }

    /**
     * Returns the attributes as properties of name and value.
     */
    public static Properties AttributesToProperties(NamedNodeMap attributes) {
        Properties props = new Properties();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                props.setProperty(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
        }
        return props;
    }

    /**
     * Returns the attributes as a map of name to value.
     */
    public static Map<String, String> namedNodeMapToMap(NamedNodeMap attributes) {
        Map<String, String> map = new HashMap<String, String>();
        if (attributes != null) {
            for (int i = 0; i < attributes.getLength(); i++) {
                map.put(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
            }
        }
        return map;
    }
}
