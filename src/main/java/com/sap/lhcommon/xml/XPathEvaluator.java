package com.sap.lhcommon.xml;

import javax.xml.transform.TransformerException;

import org.apache.xpath.CachedXPathAPI;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Evaluates XPath expressions through Xalan. The node it is made with is the default context
 * of the expressions and resolves their namespace prefixes (through its xmlns attributes, or
 * the document element's for a document), so an element holding only xmlns attributes can
 * serve as a namespace context for other documents.
 */
public class XPathEvaluator {

    private final Node namespaceNode;
    private final CachedXPathAPI api = new CachedXPathAPI();

    public XPathEvaluator(Node namespaceNode) {
        this.namespaceNode = namespaceNode;
    }

    /**
     * Selects the nodes that an expression finds from the evaluator's node.
     */
    public NodeList selectList(String xpath) throws TransformerException {
        return selectList(namespaceNode, xpath);
    }

    /**
     * Selects the nodes that an expression finds from a context node.
     */
    public NodeList selectList(Node context, String xpath) throws TransformerException {
        return api.selectNodeList(context, xpath, namespaceNode);
    }

    /**
     * Selects the first node that an expression finds from the evaluator's node, or null.
     */
    public Node select(String xpath) throws TransformerException {
        return select(namespaceNode, xpath);
    }

    /**
     * Selects the first node that an expression finds from a context node, or null.
     */
    public Node select(Node context, String xpath) throws TransformerException {
        return api.selectSingleNode(context, xpath, namespaceNode);
    }

    /**
     * Returns the text of the first node that an expression finds from a context node, or null
     * if it finds none.
     */
    public String getValue(Node context, String xpath) throws TransformerException {
        Node node = select(context, xpath);
        return node == null ? null : XMLHandler.getNodeValue(node);
    }
}
