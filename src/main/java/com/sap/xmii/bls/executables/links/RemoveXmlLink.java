package com.sap.xmii.bls.executables.links;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLDataTypeExt;
import com.sap.xmii.bls.engine.ILink;
import com.sap.xmii.bls.engine.INode;
import com.sap.xmii.bls.engine.LinkOperationType;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.InvalidVariableException;

import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Removes from the destination XML every node its XPath selects. The source is not read: the link
 * editor stores the placeholder "&lt;&lt;REMOVE&gt;&gt;" there, so it is never compiled. A
 * destination without an XPath is emptied.
 */
public class RemoveXmlLink extends AbstractLink {

    public RemoveXmlLink() {
        super(LinkOperationType.REMOVE_XML);
    }

    public RemoveXmlLink(RemoveXmlLink removeXmlLink) throws InvalidVariableException {
        super(removeXmlLink);
    }

    @Override
    public void calculate(INode node, ITransactionInstance instance, Map<String, VariantData> settings)
            throws ExpressionException, DataConversionException, InvalidVariableException {
        evaluate(node, instance, settings);
    }

    @Override
    public VariantData evaluate(INode node, ITransactionInstance instance, Map<String, VariantData> settings)
            throws ExpressionException, DataConversionException, InvalidVariableException {
        VariantData value;
        if (!getDestinationVariable().validXpath) {
            value = new VariantData(new XMLDataType());
        } else {
            value = instance.getVariable(getDestinationVariable(), true);
            String xpath = ExpressionLoader.resolveXPath(getDestinationVariable().xpath, instance, settings);
            XMLDataType xml = value.xmlValue();
            NodeList nodes = xml.selectNodes(xpath);
            int n = (nodes == null) ? 0 : nodes.getLength();
            if (n == 0) {
                instance.log(LogLevel.WARN, "Remove link found no nodes in xpath: \"" + xpath + "\" for transaction : "
                        + instance.getOriginalPath());
                return value;
            }
            Document doc = xml.getDocument();
            for (int i = 0; i < n; i++) {
                Node target = nodes.item(i);
                if (target instanceof Attr) {
                    Attr attr = (Attr) target;
                    attr.getOwnerElement().removeAttributeNode(attr);
                } else if (target.getParentNode() != null) {
                    target.getParentNode().removeChild(target);
                }
            }
            xml.InvalidateXPathCache();
            value = new VariantData(new XMLDataTypeExt(doc), false);
        }
        instance.setVariable(getDestinationVariable(), value, true);
        return value;
    }

    @Override
    public ILink copy() {
        // If the copy constructor rejects the destination, an uninitialized link is returned
        // instead of throwing.
        try {
            return new RemoveXmlLink(this);
        } catch (InvalidVariableException e) {
            return new RemoveXmlLink();
        }
    }
}
