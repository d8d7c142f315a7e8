/*
 * Builds Swing tree models from DOM nodes and turns a selected tree node back into a link
 * reference or an animation path. addXmlNode mirrors XML into DefaultMutableTreeNode objects whose
 * user objects are the DOM nodes. determineXPath climbs back up the DOM to rebuild a slash path
 * for such a node, and getTokenForTreeNode combines that path with the labels of the first tree
 * levels into a TokenizedReference.
 */
package com.sap.xmii.xacute.editors.transaction.utils;

import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.bls.sdk.ITransactionVariable;
import com.sap.xmii.common.exceptions.NoLinkException;
import com.sap.xmii.common.exceptions.NoSelectedPathException;
import com.sap.xmii.xacute.animation.PropertyEntry;
import com.sap.xmii.xacute.animation.PropertyEntryList;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTree;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.svg.SVGElement;

/**
 * Helper class for browser tree methods with util methods that build tree of
 * XmlNode Objects and that returns expressions for selected tree nodes.
 */
public class BrowserUtilities {

	/**
	 * Wraps xmlNode in a new tree node and adds its attributes first, then its element children
	 * recursively. Text and other non-element children are skipped. The result is appended under
	 * treeNode, and the given parent is returned, not the new child; a null xmlNode leaves the
	 * tree unchanged.
	 */
	public static DefaultMutableTreeNode addXmlNode(
			DefaultMutableTreeNode treeNode, Node xmlNode) {
		if (xmlNode == null) {
			return treeNode;
		} else {

			DefaultMutableTreeNode child = new DefaultMutableTreeNode(xmlNode);

			if (xmlNode.getNodeType() == Node.ELEMENT_NODE) {
				NamedNodeMap map = ((Element) xmlNode).getAttributes();

				if (map != null) {
					for (int i = 0; i < map.getLength(); i++) {
						addXmlNode(child, map.item(i));
					}
				}
			}

			NodeList childrenOfNode = xmlNode.getChildNodes();
			for (int i = 0; i < childrenOfNode.getLength(); i++) {
				Node childNode = childrenOfNode.item(i);
				if (childNode.getNodeType() == Node.ELEMENT_NODE)
					addXmlNode(child, childNode);
			}

			treeNode.add(child);
			return treeNode;
		}
	}

	public static String determineXPath(Node xmlNode) {
		if (xmlNode == null) {
			return "";
		} else {
			return determineXPath(new XMLDataType(xmlNode.getOwnerDocument()),
					xmlNode);
		}
	}

	public static String determineXPath(XMLDataType xml) {
		return determineXPath(xml, xml.getNode());
	}

	public static String determineXPath(XMLDataType xml, Node xmlNode) {
		if (xml == null) {
			return "";
		}
		if (xmlNode == null) {
			return "";
		} else {
			Node parentNode = xmlNode.getParentNode();
			String nodeLabel = xmlNode.getNodeName();

			Map<String, List<String>> namespaceMap = xml.GetNamespaceMap();
			// Only unprefixed nodes in a namespace get a prefix, and the first prefix mapped to
			// the URI is used. If none is mapped, the node name itself serves as the prefix, so
			// item becomes item:item.
			if (xmlNode.getPrefix() == null && xmlNode.getNamespaceURI() != null
					&& namespaceMap != null) {
				List<String> prefixList = namespaceMap.get(xmlNode
						.getNamespaceURI());

				String prefix = null;
				if (prefixList != null && prefixList.size() > 0) {
					prefix = prefixList.get(0);
				}
				if (prefix == null) {
					prefix = nodeLabel;
				}
				nodeLabel = prefix + ":" + nodeLabel;
			}

			// A parentless node starts the path: an attribute resolves via its owner element, the
			// document adds nothing, and any other detached node returns its label alone.
			if (parentNode == null) {
				if (xmlNode.getNodeType() == Node.ATTRIBUTE_NODE) {
					return determineXPath(xml,
							((Attr) xmlNode).getOwnerElement()) + "/@"
							+ nodeLabel;
				} else if (xmlNode.getNodeType() == Node.DOCUMENT_NODE) {
					return "";
				}
				return nodeLabel;

			}

			return determineXPath(xml, parentNode) + "/" + nodeLabel;
		}
	}

	public static TokenizedReference getTokenForSelectedTreeNode(LinkTree tree)
			throws NoSelectedPathException, NoLinkException {
		TreePath treePath = tree.getSelectionPath();
		if (treePath != null) {
			DefaultMutableTreeNode selectedNode = tree.getSelectedTreeNode();
			if (selectedNode != null) {
				return getTokenForTreeNode(selectedNode);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	/**
	 * The empty-string constructor leaves all three fields "" because the text has no dot. The
	 * fields are then set from the node's value and its depth in the tree.
	 */
	public static TokenizedReference getTokenForTreeNode(
			DefaultMutableTreeNode selectedTreeNode) throws NoLinkException {
		TokenizedReference token = new TokenizedReference("");
		Object userObject = selectedTreeNode.getUserObject();
		TreeNode[] treeNodeList = selectedTreeNode.getPath();
		//
		// Determine the XPATH for the selected tree node
		//
		if (userObject instanceof Node) {
			token.ObjectXPath = determineXPath((Node) userObject);
		} else if (userObject instanceof XMLDataType) {
			token.ObjectXPath = determineXPath((XMLDataType) userObject);
		} else { // must be primitive value, so no XPath
			token.ObjectXPath = "";
		}

		//
		// The value is stored at three levels: Object, Property, XPath
		// Examine the tree path to determine which nodes correspond to those
		// levels
		//
		if (treeNodeList.length > 2) { // Object has a property, and node refs
										// value within the property attr value
			token.Object = getStringForXMLTreeNode(treeNodeList[1]);
			// For a path Links > Local > Count > ..., Object is "Local" from level 1 and
			// ObjectProperty is "Count" from level 2; deeper levels are carried only by
			// ObjectXPath.
			token.ObjectProperty = getStringForXMLTreeNode(treeNodeList[2]);
		} else if (treeNodeList.length == 2) { // a whole object just gets
												// selected
			token.Object = getStringForXMLTreeNode(treeNodeList[1]);
		} else if (treeNodeList.length == 1) { // Links tree just gets selected
			token.Object = getStringForXMLTreeNode(treeNodeList[0]);
		} else {
			throw new NoLinkException(treeNodeList.length
					+ " Link cannot be generated for node " + selectedTreeNode);
		}

		return token;
	}

	/**
	 * Prefers the name of a NamedVariantData or ITransactionVariable value; any other node is
	 * labelled by its toString.
	 */
	private static String getStringForXMLTreeNode(TreeNode node) {
		DefaultMutableTreeNode dNode = (DefaultMutableTreeNode) node;
		Object userObject = dNode.getUserObject();
		if (userObject instanceof NamedVariantData) {
			return ((NamedVariantData) userObject).getName();
		} else if (userObject instanceof ITransactionVariable) {
			return ((ITransactionVariable) userObject).getName();
		} else {
			return dNode.toString();
		}
	}

	/**
	 * Object "Local", property "Count" and XPath "/a/b" render as Local.Count{/a/b}; the result is
	 * null when nothing is selected.
	 */
	public static String getDynamicLinkForSelectedTreeNode(LinkTree tree)
			throws NoSelectedPathException, NoLinkException {
		TokenizedReference token = getTokenForSelectedTreeNode(tree);

		if (token == null) {
			return null;
		} else {
			return token.getReference();
		}
	}

	public static Object[] getArray(NodeList xmlNodeList) {
		return getArray(xmlNodeList, true);
	}

	/**
	 * A null list gives an empty array. With unique set, values equal to an earlier one are
	 * dropped and first-seen order is kept, so x, y, x gives [x, y].
	 */
	public static Object[] getArray(NodeList xmlNodeList, boolean unique) {
		if (xmlNodeList == null)
			return new Object[0];
		else {
			ArrayList components = new ArrayList();
			int n = xmlNodeList.getLength();
			for (int i = 0; i < n; i++) {
				Node node = xmlNodeList.item(i);
				String value = XMLHandler.getNodeValue(node);
				if (unique) {
					if (!components.contains(value))
						components.add(value);
				} else {
					components.add(value);
				}
			}
			return components.toArray();
		}
	}

	/**
	 * Takes the last component of the selection path, which assumes the tree holds
	 * DefaultMutableTreeNode objects.
	 */
	public static DefaultMutableTreeNode getSelectedTreeNode(JTree tree) {
		TreePath treePath = tree.getSelectionPath();
		if (treePath != null) {
			Object pathComponent = treePath.getPathComponent(treePath
					.getPathCount() - 1);
			return (DefaultMutableTreeNode) pathComponent;
		} else {
			return null;
		}
	}

	public static Object getSelectedTreeNodeValue(JTree tree) {
		DefaultMutableTreeNode selectedNode = getSelectedTreeNode(tree);
		if (selectedNode != null) {
			return selectedNode.getUserObject();
		} else {
			return null;
		}
	}

	public static XMLDataType getXmlObjForSelectedTreeNode(LinkTree tree) {
		return getXmlObjForTreeNode(tree.getSelectedTreeNode());
	}

	/**
	 * A ContextItem whose declared type is exactly VariantData or XMLDataType is unwrapped, a
	 * VariantData is converted, and an XMLDataType is returned as is. Other values, a null node or
	 * any exception during conversion give null.
	 */
	public static XMLDataType getXmlObjForTreeNode(
			DefaultMutableTreeNode treeNode) {
		XMLDataType xmlObj = null;

		if (treeNode != null) {
			Object userObject = treeNode.getUserObject();
			try {

				if (userObject instanceof ContextItem) {
					ContextItem ci = (ContextItem) userObject;

					if (ci.getType() == VariantData.class) {
						xmlObj = ((VariantData) ci.getValue()).xmlValue();
					} else if (ci.getType() == XMLDataType.class) {
						xmlObj = (XMLDataType) ci.getValue();
					}

				} else if (userObject instanceof VariantData) {
					xmlObj = ((VariantData) userObject).xmlValue();
				} else if (userObject instanceof XMLDataType) {
					xmlObj = (XMLDataType) userObject;
				}
			} catch (Exception ex) {
				xmlObj = null;
			}
		}
		return xmlObj;
	}

	/**
	 * Walks up through the parents and prepends one label per node. It stops at a node whose value
	 * prints as "ROOT", which is excluded, or past the top. For ROOT > SVG element rect1 >
	 * PropertyEntry fill, the result is [rect1, fill].
	 */
	public static String[] getAnimationForTreeNode(
			DefaultMutableTreeNode selectedTreeNode) throws NoLinkException {

		if (selectedTreeNode == null) {
			return null;
		}

		ArrayList pathList = new ArrayList();

		DefaultMutableTreeNode iterationNode = selectedTreeNode;
		while (iterationNode != null
				&& !iterationNode.getUserObject().toString().equals("ROOT")) {
			Object userObject = iterationNode.getUserObject();

			if (userObject instanceof SVGElement) {
				SVGElement elem = (SVGElement) userObject;
				pathList.add(0, elem.getId());
			} else if (userObject instanceof PropertyEntry) {
				PropertyEntry prop = (PropertyEntry) userObject;
				pathList.add(0, prop.getName());
			} else if (userObject instanceof PropertyEntryList) {
				PropertyEntryList propList = (PropertyEntryList) userObject;
				pathList.add(0, propList.getName());
			} else {
				pathList.add(0, userObject.toString());
			}

			iterationNode = (DefaultMutableTreeNode) iterationNode.getParent();
		}

		int n = pathList.size();
		String[] returnList = new String[pathList.size()];
		for (int i = 0; i < n; i++) {
			returnList[i] = String.valueOf(pathList.get(i));
		}

		return returnList;
	}
}
