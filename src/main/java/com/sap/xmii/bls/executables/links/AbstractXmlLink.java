/*
 * Assigns an XML value produced by the source expression into the destination variable, either
 * into the node picked by the destination's XPath or into the variable's whole document.
 * initialize must run first, because it loads the source expression and builds the settings passed
 * to it on each evaluation. calculate and evaluate both go through doEvaluate, which converts
 * source and destination to XML, picks the element-level or document-level branch, lets the
 * subclass do the merge and writes the result back. cloneNode and cloneNodes rebuild a source tree
 * inside the target document, optionally stripping its namespaces.
 */
package com.sap.xmii.bls.executables.links;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedSet;
import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.exceptions.EvaluationException;
import com.sap.lhcommon.exceptions.ExpressionException;
import com.sap.lhcommon.expressioneval.Expression;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLDataTypeExt;
import com.sap.xmii.bls.engine.INode;
import com.sap.xmii.bls.engine.LinkOperationType;
import com.sap.xmii.bls.engine.LinkType;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.InvalidVariableException;

import java.util.Map;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public abstract class AbstractXmlLink extends AbstractLink {

    /**
     * Parsed form of the source string, set by initialize; copies share the same instance.
     */
    private Expression expr;
    /**
     * Settings handed to the expression on each evaluation; the two error and legacy flags follow
     * the legacy argument, while ForceXPathResultAsNode is set to true.
     */
    private NamedSet<NamedVariantData> assignSettings;

    protected AbstractXmlLink(AbstractXmlLink copy) throws InvalidVariableException {
        super(copy);
        this.expr = copy.expr;
        this.assignSettings = copy.assignSettings;
    }

    protected AbstractXmlLink(LinkOperationType type) {
        super(type);
    }

    @Override
    public void initialize(String action, String destination, String source,
            LinkType assignmentType, boolean legacy) throws ExpressionException,
            InvalidVariableException {
        super.initialize(action, destination, source, assignmentType, legacy);
        // A fresh set is built on each call, so initializing again replaces the previous settings
        // rather than adding to them.
        this.assignSettings = new NamedSet<NamedVariantData>();
        this.assignSettings.add(new NamedVariantData("ForceXPathErrorsToEmpty",
                legacy));
        this.assignSettings.add(new NamedVariantData(
                "ForceXPathResultAsNode", true));
        this.assignSettings.add(new NamedVariantData("LegacyMode", legacy));
        // Loaded after the superclass has stored the source, since it is read back through
        // getSource.
        this.expr = ExpressionLoader.load(getSource());
    }



    @Override
    public void calculate(INode node, ITransactionInstance instance, Map<String, VariantData> settings)
            throws ExpressionException, DataConversionException,
            InvalidVariableException {
        doEvaluate(node, instance, settings);
    }

    /**
     * Returns the value written to the destination; when the source is null or empty, the
     * destination's current value (or a new empty XML value) is written back unchanged.
     */
    private VariantData doEvaluate(INode node, ITransactionInstance instance, Map<String, VariantData> settings)
            throws ExpressionException, DataConversionException,
            InvalidVariableException {
        VariantData sourceVar;
        if (this.expr == null) {
            instance.log(LogLevel.ERROR,
                    "Invalid link expression in action [" + node.getName() + "]: "
                            + getSource());
        }

        VariantData value = instance.getVariable(getDestinationVariable(),
                true);
        // A destination that holds nothing starts from an empty XML value, so the later XML
        // conversions have something to work on.
        if (value.isNull())
            value = new VariantData(new XMLDataType());
        sourceVar = this.expr.evaluate(instance, this.assignSettings);
        // When the whole variable is replaced rather than a node inside it, any accompaniment data
        // kept under its fully qualified name is dropped first.
        if (!getDestinationVariable().validXpath
                && instance.containsAccumpanimentData(getDestinationVariable().fullyQualifiedName)) {
            instance.removeAccumpanimentData(getDestinationVariable().fullyQualifiedName);
        }
        if ((sourceVar != null) && !sourceVar.isNull()) {
            try {
                XMLDataType source = sourceVar.xmlValue();
                Node sourceNode = null;
                boolean proceed = true;
                // A document source contributes its root element; any other source must resolve to
                // a node, otherwise proceed is false and only a warning is logged.
                if (source.isDocument()) {
                    sourceNode = source.getDocument().getDocumentElement();
                } else {
                    sourceNode = source.getNode();
                    proceed = (sourceNode != null);
                }

                if (proceed) {
                    boolean sourceNS = source.hasNamespaces();
                    boolean destNS = false;
                    // Converts the destination to XML in place; its namespaces are only checked
                    // when the conversion actually produced the XML type.
                    value.changePrimaryType(VariantDataTypes.XML, false);
                    if (value.getType() == VariantDataTypes.XML) {
                        destNS = value.xmlValue().hasNamespaces();
                    }
                    boolean hasNamespace = (sourceNS || destNS);
                    VariantData setting = settings
                            .get("AutoAppendBlankNamespaces");
                    boolean autoAppendBlankNs = setting == null ? false : setting
                            .booleanValue();


                    // Namespaces are stripped from the source only when it has none, the
                    // destination has some, and AutoAppendBlankNamespaces is absent or false.
                    // Example: a source without namespaces going into a namespaced destination
                    // with no such setting gives true; with the setting true it gives false.
                    boolean neuterNS = (!autoAppendBlankNs && (!sourceNS && destNS));

                    if (getDestinationVariable().validXpath) {
                        String xpath = ExpressionLoader.resolveXPath(
                                getDestinationVariable().xpath, instance,
                                settings);
                        XMLDataType xml = value.xmlValue();

                        Node targetNode = xml.selectSingleNode(xpath);
                        // A missing target node throws in non-legacy mode; in legacy mode it is
                        // only logged and the destination keeps its current value.
                        if (targetNode == null) {
                            if (legacy() == false) {
                                throw new EvaluationException(
                                        "No nodes found in xpath: \"" + xpath + "\" XML was:"
                                                + xml.toString());
                            } else {
                                instance.log(LogLevel.WARN,
                                        "Bad XML link operation, target XPath does not exist. Ignoring request due to legacy compatability. for transaction : "
                                        + instance
                                        .getOriginalPath());
                            }
                        } else if ((sourceNode != null)
                                && (sourceNode.getNodeType() == Node.ELEMENT_NODE)
                                && (targetNode.getNodeType() == Node.ELEMENT_NODE)) {
                            Document data = null;

                            // Reached only when both source and target are elements; other target
                            // kinds are left untouched. The source is first rebuilt inside the
                            // target's own document so the subclass can insert it directly, and
                            // the subclass must return that document because the result is cast to
                            // Document.
                            Node newNode = cloneNode(targetNode.getOwnerDocument(),
                                    sourceNode, neuterNS);
                            // data is my target document
                            data = (Document) elementToElementOperation((Element)newNode, (Element)targetNode);

                            XMLDataTypeExt xmlext = new XMLDataTypeExt(data);
                            value = new VariantData(xmlext, false);
                        }

                        // The DOM may have changed above, so cached XPath results for this
                        // document are cleared.
                        xml.InvalidateXPathCache();
                    } else {
                        try {
                           // With no XPath, the subclass merges the source node into the whole
                           // document; any failure is logged and the destination keeps the value
                           // it already had.
                           value = elementToDocumentOperation(sourceNode, value, hasNamespace,
                                neuterNS);
                        } catch (Exception e) {
                            instance.log(LogLevel.ERROR,
                                    "Unable to evaluate node to document expression: " + getSource());
                        }
                    }
                } else {
                    instance.log(LogLevel.WARN, "Unable to retrieve node from expression: "
                            + this.getSource()
                            + " for transaction : "
                            + instance.getOriginalPath());
                }
            } catch (DataConversionException e) {
                // Reached when a conversion in the try block fails, for example when the source
                // cannot be read as XML. In non-legacy mode with an XPath destination, the source
                // is written as text instead: a named source becomes an attribute of that name on
                // an element target or the value of an attribute target, and any other source sets
                // the target node's value.
                if (legacy() == false) {
                    if (getDestinationVariable().validXpath) {
                        String xpath = ExpressionLoader.resolveXPath(
                                getDestinationVariable().xpath, instance,
                                settings);
                        XMLDataType xml = value.xmlValue();
                        Node targetNode = xml.selectSingleNode(xpath);

                        if (sourceVar instanceof NamedVariantData) {
                            NamedVariantData attr = (NamedVariantData) sourceVar;
                            if (targetNode instanceof Element)
                                ((Element) targetNode).setAttribute(attr
                                        .getName(), attr.stringValue());
                            else if (targetNode instanceof Attr)
                                ((Attr) targetNode).setNodeValue(attr
                                        .stringValue());
                        } else {
                            targetNode.setNodeValue(sourceVar.stringValue());
                        }

                    } else {
                        instance.log(LogLevel.WARN, "Unable to retrieve node from expression: "
                                + this.getSource()
                                + " for transaction : "
                                + instance.getOriginalPath());
                    }
                } else {
                    instance.log(LogLevel.ERROR, "Unable to get the XML data source");
                }
            }
        }
        // Runs on every path that does not throw, so the destination is written back even when
        // nothing was merged.
        instance.setVariable(getDestinationVariable(), value, true);
        return value;
    }

    @Override
    public VariantData evaluate(INode node, ITransactionInstance instance, Map<String, VariantData> settings)
            throws ExpressionException, DataConversionException,
            InvalidVariableException {

        VariantData value = doEvaluate(node, instance, settings);

        // A named result is cloned under the destination's fully qualified name, so callers see
        // the value named after where it was stored.
        if (value instanceof NamedVariantData) {
            NamedVariantData namedValue = (NamedVariantData)value;
            value = namedValue.cloneNamed(this.getDestinationVariable().fullyQualifiedName);
        }


        return value;
    }

    /**
     * Combines the source and the destination nodes using some linking operation (append, replace, etc).
     *
     * @param hasNamespace
     *            If either one of the inputs to this linking operation belongs to a schema
     * @param neuterNS
     *            If we need to neuter the XML namespace of the source before doing the operation
     * @return the resulting value of the destination
     */
    protected abstract VariantData elementToDocumentOperation(Node source, VariantData value,
                                                              boolean hasNamespace, boolean neuterNS)
    throws DataConversionException;

    /**
     * Combines the source and the destination nodes using some linking operation (append, replace, etc).
     */
    protected abstract Node elementToElementOperation(Element source, Element target);

    /**
     * Rebuilds source as a node owned by doc. Without neutering it is a plain deep import that
     * keeps all namespaces. With neutering, the root element is recreated in the namespace of the
     * target's root element, keeping only attributes that are not namespace declarations or
     * targetNamespace, and its children are rebuilt by cloneNodes.
     */
    protected static Node cloneNode(Document doc, Node source, boolean neuderNamespace) {
        Node newNode = null;
        if (neuderNamespace) {
            // If the document on which the operation is being done is itself namespaced, any
            // namespaces in the source get neutered and replaced by the namespace of the target
            // document but any prefix is simply ignored.

            String targetNameSpace = doc.getDocumentElement().getNamespaceURI();
            Element newElem = doc.createElementNS(targetNameSpace, source.getNodeName());
            NamedNodeMap attrs = source.getAttributes();
            int n = attrs.getLength();
            for (int i = 0; i < n; i++) {
                Node attr = attrs.item(i);
                if (attr.getNodeType() == Node.ATTRIBUTE_NODE) {
                    String name = attr.getNodeName();
                    // Empty names, xmlns and xmlns:* declarations and targetNamespace are skipped,
                    // so no source namespace declaration is copied onto the new element.
                    if (!StringUtil.isNullOrEmpty(name) && !name.equals("xmlns") && !name.startsWith("xmlns:")
                            && !name.equals("targetNamespace")) {
                        newElem.setAttribute(name, attr.getNodeValue());
                    }
                }
            }
            newNode = cloneNodes(doc, newElem, source);
        } else {
            newNode = doc.importNode(source, true);
        }
        return newNode;
    }



    /**
     * Walks the children of source in order, appending rebuilt copies to destination and recursing
     * into each element child. Only element, text and CDATA children are copied, so comments and
     * processing instructions are dropped. Returns destination.
     */
    private static Node cloneNodes(Document doc, Element destination, Node source) {
        Node newNode = source.getFirstChild();
        while (newNode != null) {
            if (newNode.getNodeType() == Node.ELEMENT_NODE) {
                Element newElem = null;
                NamedNodeMap attribs = newNode.getAttributes();
                String srcNamespace = source.getNamespaceURI();
                String srcPrefix = source.getPrefix();
                // The namespace choice looks at the parent being copied, not the child itself: if
                // that parent has both a namespace and a prefix, the child is created in that
                // namespace with the parent's prefix.
                if (srcNamespace != null && srcPrefix != null) {
                    newElem = doc.createElementNS(srcNamespace, newNode.getNodeName());
                    newElem.setPrefix(srcPrefix);
                } else {
                    // the source has no prefixed namespace, so take over the destination's namespace if it has one
                    String destinationNS = destination.getNamespaceURI();
                    if (!StringUtil.isNullOrEmpty(destinationNS)) {
                        newElem = doc.createElementNS(destinationNS, newNode.getNodeName());
                    } else {
                        newElem = doc.createElement(newNode.getNodeName());
                    }
                }
                for (int i = 0; i < attribs.getLength(); i++) {
                    Attr attr = (Attr) attribs.item(i);

                    String attrNamespace    = attr.getNamespaceURI();
                    String attrPrefix       = attr.getPrefix();
                    // Attributes without a namespace or prefix are copied by name; prefixed
                    // namespaced attributes are recreated with the same namespace and prefix.
                    if (attrNamespace == null || attrPrefix == null) {
                        newElem.setAttribute(attr.getName(), attr.getValue());
                    } else {
                        Attr newAttr = doc.createAttributeNS(attrNamespace, attr.getName());
                        newAttr.setPrefix(attrPrefix);
                        newAttr.setValue(attr.getValue());
                        newElem.setAttributeNode(newAttr);
                    }
                }
                destination.appendChild(newElem);
                cloneNodes(doc, newElem, newNode);
            } else if (newNode.getNodeType() == Node.TEXT_NODE || newNode.getNodeType() == Node.CDATA_SECTION_NODE) {
                // Text and CDATA nodes are shallow-cloned and imported so that they belong to doc
                // before being appended.
                Node tn = newNode.cloneNode(false);
                Node textNode = doc.importNode(tn, false);
                destination.appendChild(textNode);
            }
            newNode = newNode.getNextSibling();
        }
        return destination;
    }

}
