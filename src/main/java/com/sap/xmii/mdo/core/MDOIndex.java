/*
 * Holds one MDO index definition, made of a name, an indexed-columns string and a unique flag, and
 * converts it to and from an XML element named MDOIndex with Name, IndexedColumns and IsUnique
 * children. toXML always writes all three children and leaves a text value out when it is null or
 * empty. fromXml treats each child as optional, so a missing or empty child leaves the field at
 * its default of null or false.
 */
package com.sap.xmii.mdo.core;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/*
 * This class defines a MDOIndex.
 * 
 */

public class MDOIndex {

	private String name;
	/**
	 * Stored as a single string and never split or checked here.
	 */
	private String indexedColumns;
	private boolean isUnique;

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the indexedColumns
	 */
	public String getIndexedColumns() {
		return indexedColumns;
	}

	/**
	 * @param indexedColumns
	 *            the indexedColumns to set
	 */
	public void setIndexedColumns(String indexedColumns) {
		this.indexedColumns = indexedColumns;
	}

	/**
	 * @return the isUnique
	 */
	public boolean isUnique() {
		return isUnique;
	}

	/**
	 * @param isUnique
	 *            the isUnique to set
	 */
	public void setUnique(boolean isUnique) {
		this.isUnique = isUnique;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();

		buf.append("MDOIndex ");
		buf.append("[name = ").append(name);
		buf.append(",indexedColumns = ").append(indexedColumns);
		buf.append(",unique = ").append(isUnique);
		buf.append(" ]");

		return buf.toString();
	}

	/**
	 * The element is created in parentDocument but not attached to it; the caller must append the
	 * returned node.
	 */
	public Node toXML(Document parentDocument) throws Exception {

		Element rootElement = parentDocument.createElement("MDOIndex");

		Element eName = parentDocument.createElement("Name");
		// A null or empty name still produces an empty Name element, which fromXml reads back as
		// null.
		if (!StringUtil.isNullOrEmpty(name)) {
			XMLHandler.setNodeValue(eName, name);
		}
		rootElement.appendChild(eName);

		Element eIndexedCols = parentDocument.createElement("IndexedColumns");
		if (!StringUtil.isNullOrEmpty(indexedColumns)) {
			XMLHandler.setNodeValue(eIndexedCols, indexedColumns);
		}
		rootElement.appendChild(eIndexedCols);

		Element eIsUnique = parentDocument.createElement("IsUnique");
		// IsUnique is always written, even when false, because the field is a primitive.
		XMLHandler.setNodeValue(eIsUnique,
				ConversionUtil.booleanToString(isUnique));
		rootElement.appendChild(eIsUnique);

		return rootElement;
	}

	/**
	 * A new index is built from eIndex's children alone.
	 */
	public static MDOIndex fromXml(Document doc, Element eIndex)
			throws Exception {
		MDOIndex index = new MDOIndex();
		String tmp = null;

		Element eName = XMLHandler.getChildElementByTagName(eIndex, "Name");
		if (eName != null) {
			tmp = XMLHandler.getNodeValue(eName);

			if (!StringUtil.isNullOrEmpty(tmp)) {
				index.setName(tmp);
			}

		}
		Element indexedCols = XMLHandler.getChildElementByTagName(eIndex,
				"IndexedColumns");
		if (indexedCols != null) {
			tmp = XMLHandler.getNodeValue(indexedCols);

			if (!StringUtil.isNullOrEmpty(tmp)) {
				index.setIndexedColumns(tmp);
			}

		}
		Element eIsUnique = XMLHandler.getChildElementByTagName(eIndex,
				"IsUnique");
		if (eIsUnique != null) {
			tmp = XMLHandler.getNodeValue(eIsUnique);

			if (!StringUtil.isNullOrEmpty(tmp)) {
				// The flag is set only when the text is non-empty; otherwise the index stays
				// non-unique.
				index.setUnique(ConversionUtil.stringToBoolean(tmp));
			}
		}
		return index;
	}
}
