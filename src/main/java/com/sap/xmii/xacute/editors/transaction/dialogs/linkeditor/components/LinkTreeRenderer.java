/*
 * Reads the user object of each tree node to choose a label, an icon and the value text for its
 * tooltip. Context items pick the icon by their declared value class, DOM nodes by node type, and
 * variant data and transaction variables supply their own icon. Any other object is named by its
 * string form. Icon images are loaded through a static cache shared by all renderer instances. The
 * last step, highlightNode, sets the colours, asking the current link table's model whether any
 * link uses the node's reference.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components;

import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.bls.sdk.ITransactionVariable;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.LinkEditorPanel;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.Color;
import java.awt.Component;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Node;

/**
 * Renderer of the link trees. Each node gets an icon for the type of its property or XML node
 * and a tooltip with its value (XML pretty-printed, passwords masked). In a link editor, nodes
 * that are already used by a link of the current table are drawn red.
 */
public class LinkTreeRenderer extends DefaultTreeCellRenderer {

    /**
     * Background of a selected cell in highlightNode; protected so subclasses that change the rule
     * can reuse it.
     */
    protected final static Color darkGreen = new Color(34, 150, 106);

    private static final String ICON_PATH = "/com/sap/xmii/xacute/editors/transaction/resources/icons/";

    /**
     * Keyed by image file name; a missing image is stored as null, so its resource lookup is not
     * repeated. It is shared by every renderer and only touched inside the synchronized getIcon.
     */
    private static final Map<String, Icon> ICONS = new HashMap<String, Icon>();

    public LinkTreeRenderer() {
        super();
        setBackground(Color.white);
        setForeground(Color.black);
    }

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded,
            boolean leaf, int row, boolean hasFocus) {
        // The super call sets the default text and icon and the selected field that highlightNode
        // reads; everything below overrides them.
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // only a selected cell is opaque, so the selection colour shows
        setOpaque(selected);

        // Assumes every node of the model is a DefaultMutableTreeNode; any other node class throws
        // ClassCastException here.
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
        Object userObject = treeNode.getUserObject();
        String nameString;
        // Branches that never set a value keep "", which createToolTip turns into no tooltip, e.g.
        // transaction variables and plain named nodes.
        String valueString = "";
        String imgFile = null;
        // An icon set here wins over imgFile, which is only looked up while icon is still null.
        Icon icon = null;

        if (userObject instanceof ContextItem) {
            ContextItem ctxitem = (ContextItem) userObject;
            nameString = ctxitem.getName();
            Class type = ctxitem.getType();
            try {
                valueString = DataTypes.objectToString(ctxitem.getValue());
            } catch (Exception e) {
                // A value that cannot be converted to text just gives no tooltip, so rendering
                // goes on.
                valueString = "";
            }
            if (type == String.class) {
                imgFile = "String.png";
                // The check ignores case, so a String item named "DbPassword" is masked while it
                // keeps the String icon.
                if (nameString != null && nameString.toLowerCase().indexOf("password") > -1) {
                    valueString = "*****";
                }
            } else if (type == Integer.class || type == Long.class) {
                imgFile = "Integer.png";
            } else if (type == Boolean.class) {
                imgFile = "Boolean.png";
            } else if (type == GregorianCalendar.class) {
                imgFile = "DateTime.png";
            } else if (type == Double.class || type == Float.class) {
                imgFile = "Double.png";
            } else if (type == XMLDataType.class) {
                imgFile = "Xml.png";
            } else if (type == PasswordData.class) {
                imgFile = "String.png";
                valueString = "*****";
            } else if (ctxitem.getValue() instanceof VariantData) {
                icon = WorkbenchIcons.getIconForType(((VariantData) ctxitem.getValue()).getType());
            } else {
                imgFile = "Object.png";
                // Unknown types show no value in the tooltip.
                valueString = "";
            }
        } else if (userObject instanceof Node) {
            Node xmlNode = (Node) userObject;
            nameString = xmlNode.getNodeName();
            switch (xmlNode.getNodeType()) {
            case Node.ATTRIBUTE_NODE:
                imgFile = "XmlAttribute.png";
                break;
            case Node.DOCUMENT_NODE:
                imgFile = "XmlDocument.png";
                break;
            case Node.TEXT_NODE:
                imgFile = "XmlText.png";
                break;
            // CDATA, comment and any other node types fall through to the element icon.
            default:
                imgFile = "XmlElement.png";
            }
            valueString = getNodeValue(xmlNode).trim();
        } else if (userObject instanceof NamedVariantData) {
            NamedVariantData data = (NamedVariantData) userObject;
            nameString = data.getName();
            icon = WorkbenchIcons.getIconForType(data.getType());
            try {
                valueString = data.stringValue();
            } catch (Exception e) {
                valueString = "";
            }
        } else if (userObject instanceof ITransactionVariable) {
            nameString = ((ITransactionVariable) userObject).getName();
            icon = ((ITransactionVariable) userObject).getIcon();
        } else {
            nameString = String.valueOf(userObject);
            // Top-level group nodes are recognised only by their label text.
            if (nameString.equals("Globals")) {
                imgFile = "Globals.png";
            } else if (nameString.equals("Transaction") || nameString.equals("Local")) {
                imgFile = "Transaction.png";
            } else {
                imgFile = "Object.png";
            }
        }

        setText(nameString);
        setToolTipText(createToolTip(valueString));
        if (icon == null) {
            icon = getIcon(imgFile);
        }
        // With no icon found, the default icon from the super call stays.
        if (icon != null) {
            setIcon(icon);
        }

        // Only trees that belong to a link editor can show linked nodes in red; other trees pass
        // null.
        LinkEditorPanel linkEditor = (tree instanceof LinkTree) ? ((LinkTree) tree).getLinkEditorPanel() : null;
        highlightNode(treeNode, linkEditor);
        return this;
    }

    /**
     * Colours the node: white on dark green when selected, red when a link of the current table
     * uses it, black otherwise. Subclasses change the rule.
     */
    protected void highlightNode(DefaultMutableTreeNode treeNode, LinkEditorPanel linkEditor) {
        boolean linked = false;
        if (linkEditor != null) {
            try {
                TokenizedReference token = BrowserUtilities.getTokenForTreeNode(treeNode);
                // A failure to build the token or to reach the current table counts as not linked,
                // so drawing a cell never fails.
                linked = linkEditor.getCurrentLinkTable().getLinkTableModel().contains(token.getReference());
            } catch (Exception e) {
                linked = false;
            }
        }
        setForeground(selected ? Color.white : (linked ? Color.red : Color.black));
        setBackground(selected ? darkGreen : Color.white);
    }

    /**
     * XML values are pretty-printed and long values wrapped, both inside an HTML PRE block.
     */
    private static String createToolTip(String value) {
        // A null tooltip removes the tooltip from the cell.
        if (StringUtil.isNullOrEmpty(value)) {
            return null;
        }
        String tooltip = value;
        // Formatting needs content after the declaration: "<?xml version=\"1.0\"?>" alone has "?>"
        // at length minus 2, so the test fails and it is treated as plain text.
        if (value.startsWith("<?xml") && value.trim().indexOf("?>") < value.trim().length() - 2) {
            try {
                tooltip = XMLUtil.format(XMLHandler.createDocument(value));
            } catch (Exception ex) {
                // When parsing fails, the unformatted text is still put in the PRE block.
                ConsoleLogger.debug("Could Not Format Document");
            }
            return "<HTML><PRE>" + StringUtil.normalizeForXML(tooltip) + "</PRE></HTML>";
        }
        // Only values longer than 80 characters are wrapped; one of exactly 80 is returned as
        // plain text.
        if (tooltip.length() > 80) {
            return "<HTML><PRE>" + StringUtil.enableMultiline(tooltip, "\r\n", 80, 100) + "</PRE></HTML>";
        }
        return tooltip;
    }

    /**
     * The icon of that name, loaded once; null when the image is not on the class path.
     */
    private static synchronized Icon getIcon(String imgFile) {
        if (imgFile == null) {
            return null;
        }
        // containsKey rather than a null check on get, so an image already found missing is not
        // searched for again.
        if (!ICONS.containsKey(imgFile)) {
            // ICON_PATH starts with "/", so the name resolves from the class path root, not from
            // this class's package.
            URL url = LinkTreeRenderer.class.getResource(ICON_PATH + imgFile);
            ICONS.put(imgFile, url == null ? null : new ImageIcon(url));
        }
        return ICONS.get(imgFile);
    }

    /**
     * The text of a node: for an element the text of its own text and CDATA children.
     */
    private static String getNodeValue(Node node) {
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            StringBuffer result = new StringBuffer();
            // Only direct text and CDATA children are joined; text inside child elements is left
            // out, so <a>x<b>y</b>z</a> gives "xz".
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.TEXT_NODE || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                    result.append(child.getNodeValue());
                }
            }
            return result.toString();
        }
        if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.ATTRIBUTE_NODE
                || node.getNodeType() == Node.CDATA_SECTION_NODE) {
            return node.getNodeValue();
        }
        // Documents and other node types show no value.
        return "";
    }
}
