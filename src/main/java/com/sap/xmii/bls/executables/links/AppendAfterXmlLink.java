package com.sap.xmii.bls.executables.links;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.bls.engine.ILink;
import com.sap.xmii.bls.engine.LinkOperationType;
import com.sap.xmii.bls.sdk.InvalidVariableException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Inserts the source element as the next sibling of the target element.
 */
public class AppendAfterXmlLink extends AbstractXmlLink {

    public AppendAfterXmlLink() {
        super(LinkOperationType.APPEND_AFTER_XML);
    }

    public AppendAfterXmlLink(AppendAfterXmlLink appendAfterXmlLink) throws InvalidVariableException {
        super(appendAfterXmlLink);
    }

    @Override
    protected VariantData elementToDocumentOperation(Node source, VariantData value, boolean hasNamespace, boolean neuterNS) {
        // Whole-variable destinations get no merge here; this returns null as the new value.
        return null;
    }

    @Override
    protected Node elementToElementOperation(Element source, Element target) {
        // First get the parent, if there is none or it is the document, this is a root node. Doing nothing really makes sense
        // for append after.
        Node parent = target.getParentNode();
        if (parent != null && parent.getNodeType() != Node.DOCUMENT_NODE) {
            // Inserting before the target's next sibling places the source directly after the
            // target.
            if (target.getNextSibling() != null) {
                parent.insertBefore(source, target.getNextSibling());
            } else {
                // Destination node is the last one, hence append to end of parent
                parent.appendChild(source);
            }
        }
        // The owner document is returned so the caller can wrap the whole modified tree.
        return target.getOwnerDocument();
    }

    @Override
    public ILink copy() {
        // If the copy constructor rejects the destination, an uninitialized link is returned
        // instead of throwing.
        try {
            return new AppendAfterXmlLink(this);
        } catch (InvalidVariableException e) {
            // fall back to an uninitialized link
            return new AppendAfterXmlLink();
        }
    }
}
