package com.sap.lhcommon.xml;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Collects result documents and merges them into one, whose root holds the content of every
 * collected root in the order the documents were added.
 */
public class DocumentAggregator {

    private final List<Document> documents = new ArrayList<Document>();

    /**
     * Adds a document; null is ignored.
     */
    public void addDocument(Document doc) {
        if (doc != null) {
            documents.add(doc);
        }
    }

    /**
     * Merges the collected documents under a new root of the given name. The root takes the
     * attributes of the first document's root; the children of every root are copied into it.
     */
    public Document mergeDocuments(String rootName) {
        Document merged = XMLHandler.createDocument();
        Element root = merged.createElement(rootName);
        merged.appendChild(root);
        boolean first = true;
        for (Document doc : documents) {
            Element source = doc.getDocumentElement();
            if (source == null) {
                continue;
            }
            if (first) {
                NamedNodeMap attributes = source.getAttributes();
                for (int i = 0; i < attributes.getLength(); i++) {
                    root.setAttributeNode((org.w3c.dom.Attr) merged.importNode(attributes.item(i), true));
                }
                first = false;
            }
            for (Node n = source.getFirstChild(); n != null; n = n.getNextSibling()) {
                root.appendChild(merged.importNode(n, true));
            }
        }
        return merged;
    }
}
