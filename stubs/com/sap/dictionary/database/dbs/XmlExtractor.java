// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

/**
 * Reads a dictionary XML description.
 */
public class XmlExtractor {

    /** Parses the XML and returns its root element. */
    public XmlMap map(InputSource source) throws JddException {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            return new XmlMap(dbf.newDocumentBuilder().parse(source).getDocumentElement());
        } catch (Exception e) {
            throw new JddException("The dictionary XML cannot be read: " + e.getMessage(), e);
        }
    }
}
