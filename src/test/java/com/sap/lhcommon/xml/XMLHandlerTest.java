package com.sap.lhcommon.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.sap.lhcommon.util.Utils;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

class XMLHandlerTest {

    private static final String ROWS = "<Rowsets><Rowset><Row><Name>a</Name><Value>1</Value></Row>"
            + "<Row><Name>b</Name><Value>2</Value></Row></Rowset></Rowsets>";

    @Test
    void parsesReadsAndWritesElementText() throws Exception {
        Document doc = XMLHandler.createDocument(ROWS);
        Element rowset = XMLHandler.getElementByTagName(doc.getDocumentElement(), "Rowset");
        assertEquals("a", XMLHandler.getElementValueByTagName(rowset, "Name"));
        assertNull(XMLHandler.getChildElementByTagName(doc.getDocumentElement(), "Row"));
        assertEquals("", XMLHandler.getChildElementValueByTagName(rowset, "Missing"));
        assertNull(XMLHandler.getChildElementValueByTagNameWithNull(rowset, "Missing"));

        // the text of an element leaves out that of its child elements, and setting it keeps them
        Element value = doc.createElement("Value");
        value.appendChild(doc.createElement("ReferenceDocumentSource")).setTextContent("src");
        XMLHandler.setNodeValue(value, "<x/>");
        XMLHandler.setNodeValue(value, "<y/>");
        assertEquals("<y/>", XMLHandler.getNodeValue(value));
        assertEquals("src", XMLHandler.getElementValueByTagName(value, "ReferenceDocumentSource"));

        try {
            XMLHandler.createDocument("<open>");
            fail("malformed XML was accepted");
        } catch (SAXException expected) {
            // expected
        }
        assertFalse(XMLUtil.isValidXML("<a><b></a>"));
    }

    @Test
    void selectsNodesByXPath() throws Exception {
        Document doc = XMLHandler.createDocument(ROWS);
        assertEquals(2, XMLHandler.selectNodes(doc, "//Row").getLength());
        assertEquals("2", XMLHandler.getNodeValue(XMLHandler.selectSingleNode(doc, "//Row[Name='b']/Value")));
        assertNull(XMLHandler.selectSingleNodeNoError(doc, "//Row["));

        // a default namespace gets the prefix ns1; an explicit prefix is kept
        XMLDataType xml = new XMLDataType("<r xmlns=\"urn:a\" xmlns:p=\"urn:p\"><p:i n=\"1\"/><i n=\"2\"/></r>");
        assertTrue(xml.hasNamespaces());
        assertEquals("2", ((Element) xml.selectSingleNode("/ns1:r/ns1:i")).getAttribute("n"));
        assertEquals(2, xml.selectNodes("/ns1:r/*").getLength());
        assertEquals("ns1", xml.GetNamespaceMap().get("urn:a").get(0));
        assertEquals(2.0, xml.xeval("count(//@n)").num());

        // an evaluator resolves prefixes through the xmlns attributes of its context element
        Element ns = doc.createElement("nsctx");
        ns.setAttribute("xmlns:p", "urn:p");
        Node item = new XPathEvaluator(ns).select(xml.getDocument(), "//p:i");
        assertEquals("1", ((Element) item).getAttribute("n"));
    }

    @Test
    void serialisesAndCopies() throws Exception {
        Document doc = XMLHandler.createDocument(ROWS);
        String text = XMLHandler.outputXMLDoc(doc);
        assertTrue(text.startsWith("<?xml"));
        Document again = XMLHandler.createDocument(text);
        assertEquals(2, again.getElementsByTagName("Row").getLength());
        assertEquals(text, new String(XMLHandler.outputXMLDocAsByteArray(doc), "UTF-8"));
        Element row = (Element) doc.getElementsByTagName("Row").item(0);
        assertEquals("<Row><Name>a</Name><Value>1</Value></Row>", XMLHandler.outputXML(row, false));

        // a node is held as a copy in a document of its own, a document by reference
        XMLDataType copy = new XMLDataType(row, true, false);
        assertFalse(copy.isDocument());
        row.getParentNode().removeChild(row);
        assertEquals("a", XMLHandler.getElementValueByTagName((Element) copy.getNode(), "Name"));
        XMLDataType same = new XMLDataType(doc);
        assertEquals(1, same.selectNodes("//Row").getLength());

        XMLDataType empty = new XMLDataType();
        assertTrue(empty.isEmpty());
        assertEquals("", empty.toString());
    }

    @Test
    void attributeValueSurvivesJavaSerialization() throws Exception {
        Document doc = XMLHandler.createDocument(ROWS);
        Element name = (Element) doc.getElementsByTagName("Name").item(0);
        name.setAttribute("unit", "kg");
        XMLDataType attribute = new XMLDataType(name.getAttributeNode("unit"), true, false);
        XMLDataType restored = (XMLDataType) Utils.getSerializedObject(Utils.serializeObject(attribute));
        assertEquals("kg", restored.toString());
        assertEquals("unit", restored.getNode().getNodeName());
    }
}
