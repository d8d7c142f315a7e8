package com.sap.xmii.bls.executables.links;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLDataTypeExt;
import com.sap.xmii.bls.engine.ILink;
import com.sap.xmii.bls.engine.INode;
import com.sap.xmii.bls.engine.LinkOperationType;
import com.sap.xmii.bls.engine.LinkType;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.InvalidVariableException;
import com.sap.xmii.bls.sdk.VariableName;

import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The default link: evaluates the source expression and assigns the result to the destination.
 * A destination without an XPath receives the value, converted to the type the variable already
 * has. A destination with an XPath keeps its XML and only the text of the selected element, or the
 * value of the selected attribute, is replaced by the result.
 */
public class AssignLink extends AbstractLink {

    private Expression expr;
    private NamedSet<NamedVariantData> assignSettings;

    public AssignLink() {
        super(LinkOperationType.ASSIGN);
    }

    public AssignLink(AssignLink copy) throws InvalidVariableException {
        super(copy);
        // The compiled expression and the settings are shared with the original.
        this.expr = copy.expr;
        this.assignSettings = copy.assignSettings;
    }

    @Override
    public void initialize(String action, String destination, String source,
            LinkType assignmentType, boolean legacy) throws ExpressionException,
            InvalidVariableException {
        super.initialize(action, destination, source, assignmentType, legacy);
        // An XPath in the source yields one value; XPath errors become empty only in legacy mode.
        this.assignSettings = new NamedSet<NamedVariantData>();
        this.assignSettings.add(new NamedVariantData("ForceSingleXPathResult", true));
        this.assignSettings.add(new NamedVariantData("ForceXPathErrorsToEmpty", legacy));
        this.assignSettings.add(new NamedVariantData("LegacyMode", legacy));
        this.expr = ExpressionLoader.load(getSource());
    }

    @Override
    public void calculate(INode node, ITransactionInstance instance, Map<String, VariantData> settings)
            throws ExpressionException, DataConversionException, InvalidVariableException {
        evaluate(node, instance, settings);
    }

    @Override
    public VariantData evaluate(INode node, ITransactionInstance instance, Map<String, VariantData> settings)
            throws ExpressionException, DataConversionException, InvalidVariableException {
        VariantData result = this.expr.evaluate(instance, this.assignSettings);
        if (result == null) {
            result = new VariantData();
        } else if (result.isVariable()) {
            // A plain reference hands back the source variable itself; the destination gets its
            // own copy so that later changes to one do not show in the other.
            result = result.cloneData();
        }
        VariableName destination = getDestinationVariable();
        if (!destination.validXpath) {
            if (instance.containsAccumpanimentData(destination.fullyQualifiedName)) {
                instance.removeAccumpanimentData(destination.fullyQualifiedName);
            }
            instance.setVariable(destination, result, true);
            return result;
        }

        VariantData value = instance.getVariable(destination, true);
        String xpath = ExpressionLoader.resolveXPath(destination.xpath, instance, settings);
        XMLDataType xml = value.xmlValue();
        Node targetNode = xml.selectSingleNode(xpath);
        if (targetNode == null) {
            if (!legacy()) {
                throw new EvaluationException("No nodes found in xpath: \"" + xpath + "\" XML was:" + xml.toString());
            }
            instance.log(LogLevel.WARN, "Bad link operation, target XPath does not exist. Ignoring request due to legacy compatability. for transaction : "
                    + instance.getOriginalPath());
            return value;
        }
        String text = result.isNull() ? "" : result.stringValue();
        if (targetNode instanceof Element || targetNode.getNodeType() == Node.DOCUMENT_NODE) {
            targetNode.setTextContent(text);
        } else if (targetNode instanceof Attr) {
            ((Attr) targetNode).setValue(text);
        } else {
            targetNode.setNodeValue(text);
        }
        // The tree has changed, so XPath results cached for it are stale.
        xml.InvalidateXPathCache();
        Document doc = (targetNode.getNodeType() == Node.DOCUMENT_NODE) ? (Document) targetNode : targetNode.getOwnerDocument();
        value = new VariantData(new XMLDataTypeExt(doc), false);
        instance.setVariable(destination, value, true);
        return value;
    }

    @Override
    public ILink copy() {
        // If the copy constructor rejects the destination, an uninitialized link is returned
        // instead of throwing.
        try {
            return new AssignLink(this);
        } catch (InvalidVariableException e) {
            return new AssignLink();
        }
    }
}
