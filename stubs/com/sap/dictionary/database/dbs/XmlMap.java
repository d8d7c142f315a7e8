// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * One element of a dictionary XML description, read by child element name.
 */
public class XmlMap {

    private final Element element;

    XmlMap(Element element) {
        this.element = element;
    }

    /** Returns the element's name. */
    String getName() {
        return element.getNodeName();
    }

    /** Returns the text of the first child element of that name, or null. */
    String getString(String child) {
        XmlMap map = getXmlMap(child);
        return map == null ? null : map.element.getTextContent();
    }

    /** Returns the first child element of that name, or null. */
    XmlMap getXmlMap(String child) {
        List<XmlMap> maps = getXmlMaps(child);
        return maps.isEmpty() ? null : maps.get(0);
    }

    /** Returns the child elements of that name in document order. */
    List<XmlMap> getXmlMaps(String child) {
        List<XmlMap> maps = new ArrayList<XmlMap>();
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(child)) {
                maps.add(new XmlMap((Element) n));
            }
        }
        return maps;
    }

    /** Writes one element holding the value as text, skipping a null value. */
    static void write(PrintWriter out, String offset, String tag, Object value) {
        if (value == null) {
            return;
        }
        String text = value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        out.println(offset + "<" + tag + ">" + text + "</" + tag + ">");
    }
}
