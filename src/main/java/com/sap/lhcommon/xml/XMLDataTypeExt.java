package com.sap.lhcommon.xml;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;

import java.util.Map;

import org.w3c.dom.Document;

/**
 * An XML value that holds a document that a link has just changed in place: it takes the
 * document as it is, without a copy, and scans its namespaces again.
 */
public class XMLDataTypeExt extends XMLDataType {

    private static final long serialVersionUID = 1L;

    public XMLDataTypeExt(Document doc) {
        super(doc, false, true);
    }

    /**
     * Replaces each XML value of the map by one that holds its own copy of the document, so the
     * map no longer shares documents with the values it was filled from. Null values and
     * values of other types stay.
     *
     * @throws DataConversionException if an XML value cannot be read
     */
    public static void replace(Map<String, VariantData> values) throws DataConversionException {
        for (Map.Entry<String, VariantData> e : values.entrySet()) {
            VariantData value = e.getValue();
            if (value != null && !value.isNull() && value.getType() == VariantDataTypes.XML) {
                XMLDataType xml = value.xmlValue();
                XMLDataTypeExt copy = new XMLDataTypeExt(XMLHandler.createDocument());
                copy.assignDocument(xml.getDocument());
                copy.setReferenceDocumentSource(xml.getReferenceDocumentSource());
                e.setValue(new VariantData(copy, false));
            }
        }
    }
}
