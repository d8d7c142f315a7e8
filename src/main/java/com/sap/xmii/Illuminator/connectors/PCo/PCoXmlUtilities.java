/*
 * Builds request documents for a PCo agent. createBasicDocument makes the pco:request root
 * carrying the pco namespace declaration and PCO_VERSION. The features, database and tag helpers
 * append a new element directly under that root. The tables, views, columns and query helpers
 * append under an element the caller passes in. Each helper returns the element it created, so
 * callers can nest further elements or add text.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;

import org.w3c.dom.CDATASection;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PCoXmlUtilities {

	public static final String PCO_VERSION = "1.0";

	public static Document createBasicDocument() {
		Document doc = XMLHandler.createDocument();
		Element eRowsets = doc.createElement("pco:request");
		eRowsets.setAttribute("xmlns:pco", "uri:sap-pco-request");
		eRowsets.setAttribute("pco:version", PCO_VERSION);
		doc.appendChild(eRowsets);
		return doc;
	}

	// New Row (Features Connector)
	public static Element addFeatureRow(Document doc) {
		Element eRowset = null;

		eRowset = doc.createElement("pco:features");
		// Needs a document from createBasicDocument; on a document with no root element,
		// getDocumentElement returns null and the append fails.
		Element eRowsets = doc.getDocumentElement();

		eRowsets.appendChild(eRowset);

		return eRowset;
	}

	// New Row (Database Connector)
	public static Element addDatabaseRow(Document doc) {
		Element eRowset = null;

		eRowset = doc.createElement("pco:database");
		Element eRowsets = doc.getDocumentElement();

		eRowsets.appendChild(eRowset);

		return eRowset;
	}

	// New Row (Database Connector)
	public static Element addTablesRow(Document doc, Element elem) {
		Element eTableRow = null;

		eTableRow = doc.createElement("pco:tables");
		// Appends to the given element rather than the root, e.g. a pco:database element from
		// addDatabaseRow gives pco:database containing pco:tables.
		elem.appendChild(eTableRow);

		return eTableRow;
	}
	
	// New Row (Database Connector)
	public static Element addViewsRow(Document doc, Element elem) {
		Element eViewsRow = null;

		eViewsRow = doc.createElement("pco:views");
		elem.appendChild(eViewsRow);

		return eViewsRow;
	}

	// New Row (Database Connector)
	public static Element addColumnsRow(Document doc, Element elem) {
		Element eTableRow = null;

		eTableRow = doc.createElement("pco:columns");
		elem.appendChild(eTableRow);

		return eTableRow;
	}

	// New Row (Database Connector)
	public static Element addQueryRow(Document doc, Element elem) {
		Element eTableRow = null;

		eTableRow = doc.createElement("pco:query");
		elem.appendChild(eTableRow);

		return eTableRow;
	}

	// New Row (Tag Connector)
	public static Element addTagRow(Document doc) {
		Element eRowset = null;

		eRowset = doc.createElement("pco:tag");
		Element eRowsets = doc.getDocumentElement();

		eRowsets.appendChild(eRowset);

		return eRowset;
	}

	/**
	 * Null or empty text adds nothing; in either case elem is returned, so the call can be
	 * chained.
	 */
	public static Element addCDataSection(Document doc, Element elem, String text) {
		if (StringUtil.isNullOrEmpty(text))
			return elem;

		CDATASection cdata = doc.createCDATASection(text);
		elem.appendChild(cdata);

		return elem;
	}

}
