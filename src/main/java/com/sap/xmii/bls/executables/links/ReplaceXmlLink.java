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

/**
 * Puts the source element in the place of the target element. A destination without an XPath
 * gets the source as its new root element.
 */
public class ReplaceXmlLink extends AbstractXmlLink {

    public ReplaceXmlLink() {
        super(LinkOperationType.REPLACE_XML);
    }

    public ReplaceXmlLink(ReplaceXmlLink replaceXmlLink) throws InvalidVariableException {
        super(replaceXmlLink);
    }

    @Override
    protected VariantData elementToDocumentOperation(Node source, VariantData value, boolean hasNamespace, boolean neuterNS)
            throws DataConversionException {
        Document doc = value.xmlValue().getDocument();
        Node node = doc.importNode(source, true);
        if (doc.getDocumentElement() != null) {
            doc.replaceChild(node, doc.getDocumentElement());
        } else {
            doc.appendChild(node);
        }
        return new VariantData(new XMLDataTypeExt(doc), false);
    }

    @Override
    protected Node elementToElementOperation(Element source, Element target) {
        // The caller has already cloned the source into the target's document; the root element
        // has the document as its parent and is replaced there.
        target.getParentNode().replaceChild(source, target);
        return source.getOwnerDocument();
    }

    @Override
    public ILink copy() {
        // If the copy constructor rejects the destination, an uninitialized link is returned
        // instead of throwing.
        try {
            return new ReplaceXmlLink(this);
        } catch (InvalidVariableException e) {
            return new ReplaceXmlLink();
        }
    }
}
