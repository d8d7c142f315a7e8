/*
 * Appends an XML node as the last child of a target in one of two ways: into the root element of
 * the document held in a VariantData, returning a new VariantData, or directly into a target
 * element, returning that element's document.
 */
package com.sap.xmii.bls.executables.links;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLDataTypeExt;
import com.sap.xmii.bls.engine.ILink;
import com.sap.xmii.bls.engine.LinkOperationType;
import com.sap.xmii.bls.sdk.InvalidVariableException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class AppendXmlLink extends AbstractXmlLink {

    public AppendXmlLink() {
        super(LinkOperationType.APPEND_XML);
    }

    public AppendXmlLink(AppendXmlLink appendXmlLink) throws InvalidVariableException {
        super(appendXmlLink);
    }

    @Override
    protected VariantData elementToDocumentOperation(Node source, VariantData value, boolean hasNamespace, boolean neuterNS)
            throws DataConversionException {
        Document doc = value.xmlValue().getDocument();
        // A deep import copies the source and its whole subtree into doc, since DOM refuses to
        // append a node owned by another document; the source stays unchanged.
        Node node = doc.importNode(source, true);
        // Appending under the root element rather than the document itself, which may hold only
        // one element.
        doc.getDocumentElement().appendChild(node);
        XMLDataTypeExt xml = new XMLDataTypeExt(doc);
        return new VariantData(xml, false);
    }

    @Override
    protected Node elementToElementOperation(Element source, Element target) {
        // Without an import, source must already share the target's document, or DOM throws; a
        // source already in the tree is moved, not copied.
        target.appendChild(source);
        return target.getOwnerDocument();
    }

    @Override
    public ILink copy() {
        try {
            return new AppendXmlLink(this);
        } catch (InvalidVariableException e) {
            // fall back to an uninitialized link
            return new AppendXmlLink();
        }
    }

}
