/*
 * Gives applets XML helpers: it builds parser and transformer factories with a fallback to the
 * JAXP defaults, parses strings into namespace-aware documents, reads text and attributes, and
 * serializes documents back to strings. It also posts form-encoded requests through a
 * ServiceConnection and reads the whole reply, optionally unpacking it from a zip stream, so the
 * reply can be parsed with createDocument and checked with getFatalError. For a selected link tree
 * node it builds a TokenizedReference whose object and property come from the tree path and whose
 * XPath comes from walking the DOM node's parents. All methods are static and no state is kept
 * between calls.
 */
package com.sap.xmii.applet.util;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.xml.NoOpEntityResolver;
import com.sap.xmii.applet.newlinkeditor.NewLinkTree;
import com.sap.xmii.applet.newlinkeditor.NewXMLDataType;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.exceptions.NoLinkException;
import com.sap.xmii.common.exceptions.NoSelectedPathException;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipInputStream;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * XML, service connection and link tree helper methods for applets
 * 
 */
public class AppletXMLUtils {
	
	/**
	 * FactoryManager is tried first; any Throwable, including an error raised while loading that
	 * class, falls back to the platform default factory.
	 */
	public static TransformerFactory createTransformerFactory() {
		TransformerFactory tfactory = null;
		try {
			tfactory = FactoryManager.createTransformerFactory();
		} catch (Throwable t) {
			tfactory = TransformerFactory.newInstance();
		}

		return tfactory;
	}

	public static DocumentBuilderFactory createDocumentBuilderFactory() {
		DocumentBuilderFactory dFactory = null;
		try {
			dFactory = FactoryManager.createXMLDocumentBuilderFactory();
		} catch (Throwable ex) {
			dFactory = DocumentBuilderFactory.newInstance();
		}

		// Namespace awareness is set on both paths so parsed nodes carry the prefix and namespace
		// URI that determineXPath reads.
		dFactory.setNamespaceAware(true);

		return dFactory;
	}

	/**
	 * Returns null when no builder can be created, because the exception is swallowed; callers
	 * must check for null.
	 */
	public static Document createDocument() {
		Document doc = null;

		try {
			DocumentBuilderFactory dFactory = createDocumentBuilderFactory();
			DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
			doc = dBuilder.newDocument();
		} catch (Exception e) {
			;
		}

		return doc;
	}

	/**
	 * A null string gives a null document, while parse and configuration errors go to the caller.
	 */
	public static Document createDocument(String sContent) throws Exception {
		Document doc = null;

		if (sContent != null) {
			DocumentBuilderFactory dFactory = createDocumentBuilderFactory();
			DocumentBuilder dBuilder = dFactory.newDocumentBuilder();
			dBuilder.setEntityResolver(new NoOpEntityResolver());
			StringReader sReader = new StringReader(sContent);
			doc = dBuilder.parse(new InputSource(sReader));
			sReader.close();
		}

		return doc;
	}

	/**
	 * Keys are the attribute node names and a null value is stored as an empty string; a null map
	 * yields an empty map.
	 */
	public static Map<String, String> attributesToProperties(NamedNodeMap map) {
		Map<String, String> props = new HashMap<String, String>();
		if (map != null) {
			for (int i = 0; i < map.getLength(); i++) {
				Node curNode = map.item(i);
				if (curNode.getNodeType() == Node.ATTRIBUTE_NODE) {

					String key = curNode.getNodeName();
					String value = curNode.getNodeValue();
					if (value == null) {
						value = "";
					}
					props.put(key, value);
				}
			}
		}
		return props;
	}

	public static String postServiceConnection(ServiceConnection conn,
			String servletName, String URL) throws Exception {
		return postServiceConnection(conn, servletName, URL, false);
	}

	/**
	 * The compression flag is added with "&", so the URL is expected to already hold a query
	 * string.
	 */
	public static String postServiceConnection(ServiceConnection conn,
			String servletName, String URL, boolean useCompression)
			throws Exception {

		if (useCompression) {
			URL = URL + "&Compress=true";
			ByteArrayOutputStream output = new ByteArrayOutputStream();
			ZipInputStream iStrm = new ZipInputStream(conn.post(servletName,
					URL, "application/x-www-form-urlencoded"));
			try {
				byte[] b = new byte[1024];
				// Every zip entry is read until read returns -1, and all entries are joined in
				// order into one buffer before decoding as UTF-8.
				while (null != iStrm.getNextEntry()) {
					for (int len = iStrm.read(b); len >= 0; len = iStrm.read(b)) {
						output.write(b, 0, len);
					}
					output.flush();
				}
			} finally {
				if (output != null) {
					output.close();
				}
			}
			return new String(output.toByteArray(), "UTF-8");

		} else {

			ByteArrayOutputStream output = new ByteArrayOutputStream();
			DataInputStream iStrm = conn.post(servletName, URL,
					"application/x-www-form-urlencoded");
			// The response is read in fixed-size blocks until the end of the stream.
			byte dataBytes[] = new byte[1024];

			int nBytes = 0;
			do {
				nBytes = iStrm.read(dataBytes);
				if (nBytes > 0) {
					output.write(dataBytes, 0, nBytes);
					output.flush();
				}
			} while (nBytes > 0);

			iStrm.close();

			return output.toString("UTF-8");
		}

	}

	/**
	 * getElementsByTagName searches only descendants of the root element, so only the first
	 * FatalError below the root is read and a root named FatalError is not matched.
	 */
	public static String getFatalError(Document doc) {

		if (doc == null) {
			return null;
		}

		NodeList nlNodes = doc.getDocumentElement().getElementsByTagName(
				"FatalError");
		if (nlNodes.getLength() > 0) {
			Element elem = (Element) nlNodes.item(0);
			return getTextContent(elem);
		}

		return null;
	}

	/**
	 * Only direct text children are joined; CDATA and text inside child elements are skipped, so
	 * <e>a<b>x</b>c</e> yields "ac".
	 */
	public static String getTextContent(Node node) {

		if (node == null) {
			return null;
		}

		StringBuilder sMessage = new StringBuilder();
		for (Node childnode = node.getFirstChild(); childnode != null; childnode = childnode
				.getNextSibling()) {
			if (childnode.getNodeType() == Node.TEXT_NODE) {
				sMessage.append(childnode.getNodeValue());
			}
		}
		return sMessage.toString();
	}

	// tree utilities

	public static String getDynamicLinkForSelectedTreeNode(final NewLinkTree tree)
			throws NoSelectedPathException, NoLinkException {
		// Null means no node is selected; otherwise the reference string is built from the token's
		// parts.
		TokenizedReference token = getTokenForSelectedTreeNode(tree);
		if (token == null)
			return null;

		return token.getReference();
	}

	public static TokenizedReference getTokenForSelectedTreeNode(
			final NewLinkTree tree) throws NoSelectedPathException,
			NoLinkException {
		// Having no selection path and having no selected node both end in null rather than an
		// exception.
		TreePath treePath = tree.getSelectionPath();
		if (treePath != null) {
			DefaultMutableTreeNode selectedNode = tree.getSelectedTreeNode();
			if (selectedNode != null) {
				return getTokenForTreeNode(selectedNode);
			}
			return null;
		}
		return null;
	}

	public static TokenizedReference getTokenForTreeNode(
			DefaultMutableTreeNode selectedTreeNode) throws NoLinkException {

		// The empty reference is only a starting point; its XPath, Object and ObjectProperty
		// fields are filled in below.
		TokenizedReference token = new TokenizedReference("");

		Object userObject = selectedTreeNode.getUserObject();
		TreeNode[] treeNodeList = selectedTreeNode.getPath();

		// Only DOM nodes and NewXMLDataType user objects yield an XPath; any other user object
		// leaves it empty.
		if (userObject instanceof Node) {
			token.ObjectXPath = determineXPath((Node) userObject);
		} else if (userObject instanceof NewXMLDataType) {
			token.ObjectXPath = determineXPath(((NewXMLDataType) userObject));
		} else {
			token.ObjectXPath = "";
		}

		// Index 0 of the path is the tree root, so a path [Root, Query1, Rowset] gives Object
		// "Query1" and ObjectProperty "Rowset"; deeper levels appear only in the XPath, and a
		// one-node path uses the root itself.
		if (treeNodeList.length > 2) {
			token.Object = treeNodeList[1].toString();
			token.ObjectProperty = treeNodeList[2].toString();
		} else if (treeNodeList.length == 2) {
			token.Object = treeNodeList[1].toString();
		} else if (treeNodeList.length == 1) {
			token.Object = treeNodeList[0].toString();
		} else {
			throw new NoLinkException(treeNodeList.length
					+ " Link cannot be generated for node " + selectedTreeNode);
		}

		return token;
	}

	public static String determineXPath(Node xmlNode) {

		if (xmlNode == null) {
			return "";
		}

		// The node's owner document is wrapped so the namespace lookup in the three-argument
		// overload runs against that document.
		return AppletXMLUtils.determineXPath(new NewXMLDataType(xmlNode
				.getOwnerDocument()), xmlNode);
	}

	public static String determineXPath(NewXMLDataType xml) {
		// The XPath is built for the node held inside xml.
		return determineXPath(xml, xml.getNode());
	}

	/**
	 * Works recursively: the parent's path is built first and this node's label is appended, so
	 * the result reads from the root down.
	 */
	public static String determineXPath(NewXMLDataType xml, Node xmlNode) {

		if (xml == null) {
			return "";
		}
		if (xmlNode == null) {
			return "";
		}

		Node parentNode = xmlNode.getParentNode();
		String nodeLabel = xmlNode.getNodeName();
		HashMap namespaceMap = xml.GetNamespaceMap();

		// An unprefixed node in a namespace gets the prefix mapped to its URI; an unmapped URI
		// uses the node's own name, giving e.g. "Row:Row". Prefixed names stay unchanged.
		if (xmlNode.getPrefix() == null) {
			if (xmlNode.getNamespaceURI() != null) {
				if (namespaceMap != null) {

					Object namespaceObj = namespaceMap.get(xmlNode
							.getNamespaceURI());
					if (namespaceObj == null) {
						namespaceObj = nodeLabel;
					}
					nodeLabel = namespaceObj + ":" + nodeLabel;
				}
			}
		}

		if (parentNode == null) {
			// DOM attributes have no parent, so the path comes from the owner element. For id on
			// Row under Rowset under root Rowsets, the document node gives "", which builds
			// "/Rowsets/Rowset/Row/@id".
			if (xmlNode.getNodeType() == Attr.ATTRIBUTE_NODE) {
				return determineXPath(xml,
						((Attr) xmlNode).getOwnerElement() )
						+ "/@" + nodeLabel;
			} else if (xmlNode.getNodeType() == Node.DOCUMENT_NODE) {
				return "";
			} else {
				// A node with no parent that is neither attribute nor document returns its bare
				// label, so the path has no leading slash.
				return nodeLabel;
			}
		} else {
			return determineXPath(xml, parentNode) + "/" + nodeLabel;
		}
	}

	public static String getNodeValue(Node node) {
		/*
		 * For element nodes the values of all text and CDATA section children
		 * are concatenated; text, attribute and CDATA section nodes return
		 * their own value, all other node types an empty string.
		 */
		if (node.getNodeType() == Node.ELEMENT_NODE) {
			// The builder is created on the first text or CDATA child, so <v>1<![CDATA[2]]></v>
			// gives "12", while text of nested elements is left out.
			StringBuilder sResult = null;
			for (Node childnode = node.getFirstChild(); childnode != null; childnode = childnode
					.getNextSibling()) {
				if (childnode.getNodeType() == Node.TEXT_NODE
						|| childnode.getNodeType() == Node.CDATA_SECTION_NODE) {
					if (sResult == null) {
						sResult = new StringBuilder();
						sResult.append(childnode.getNodeValue());
					} else {
						sResult.append(childnode.getNodeValue());
					}
				}
			}
			if (sResult == null) {
				return "";
			}
			return sResult.toString();

		} else {

			if (node.getNodeType() == Node.TEXT_NODE) {
				return node.getNodeValue();
			} else {
				if (node.getNodeType() == Node.ATTRIBUTE_NODE) {
					return node.getNodeValue();
				} else {
					if (node.getNodeType() == Node.CDATA_SECTION_NODE) {
						return node.getNodeValue();
					} else {
						return "";
					}
				}
			}
		}
	}

 	public static String outputXMLDoc(Document doc) {
 		
 		// Any failure while transforming is logged and turns into an empty string, so callers
 		// cannot tell an error from empty output.
 		String sResult;
		try {
			StringWriter SW = new StringWriter();
			Transformer outerXmlTransformer = AppletXMLUtils
					.createTransformerFactory().newTransformer();
			DOMSource nodeSource = new DOMSource(doc);
			StreamResult streamResult = new StreamResult(SW);
			outerXmlTransformer.transform(nodeSource, streamResult);
			SW.flush();
			sResult = SW.toString();
			SW.close();
 		} catch (Exception ex) {
 			sResult = "";
 			ConsoleLogger.error("Error in OutputXMLDoc: ", ex);
 		}

		return sResult;
	}

}
