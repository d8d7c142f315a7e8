package com.sap.xmii.bls.executables.links;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.xml.XMLDataTypeExt;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.engine.ILink;
import com.sap.xmii.bls.engine.LinkOperationType;
import com.sap.xmii.bls.sdk.InvalidVariableException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Makes the source element the only content of the target element. A destination without an
 * XPath becomes a new document whose root is a copy of the source.
 */
public class AssignXmlLink extends AbstractXmlLink {

    public AssignXmlLink() {
        super(LinkOperationType.ASSIGN_XML);
    }

    public AssignXmlLink(AssignXmlLink assignXmlLink) throws InvalidVariableException {
        super(assignXmlLink);
    }

    @Override
    protected VariantData elementToDocumentOperation(Node source, VariantData value, boolean hasNamespace, boolean neuterNS) {
        Document doc = XMLHandler.createDocument();
        doc.appendChild(doc.importNode(source, true));
        return new VariantData(new XMLDataTypeExt(doc), false);
    }

    @Override
    protected Node elementToElementOperation(Element source, Element target) {
        // The caller has already cloned the source into the target's document.
        while (target.getFirstChild() != null) {
            target.removeChild(target.getFirstChild());
        }
        target.appendChild(source);
        return target.getOwnerDocument();
    }

    @Override
    public ILink copy() {
        // If the copy constructor rejects the destination, an uninitialized link is returned
        // instead of throwing.
        try {
            return new AssignXmlLink(this);
        } catch (InvalidVariableException e) {
            return new AssignXmlLink();
        }
    }
}
