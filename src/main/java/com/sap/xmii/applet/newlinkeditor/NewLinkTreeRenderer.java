/*
 * Renders each node of a NewLinkTree. It picks the label, icon and tooltip from the node's user
 * object: a ContextItem, a DOM Node, or any other object by its toString. It then colors the cell
 * through doHighlight and highlightNode, which ask the tree's NewLinkEditorPanel whether the
 * node's reference is already in the current link table. getNodeValue supplies the text of XML
 * nodes for tooltips. The casts require the tree to be a NewLinkTree and every value to be a
 * DefaultMutableTreeNode.
 */
package com.sap.xmii.applet.newlinkeditor;

import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.applet.util.AppletXMLUtils;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTableModel;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.Color;
import java.awt.Component;
import java.util.GregorianCalendar;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class NewLinkTreeRenderer extends DefaultTreeCellRenderer
{
    Icon m_icon;
    String m_name;

    /**
     * Background of selected cells in every branch of highlightNode.
     */
    protected final static Color darkGreen = new Color(34, 150, 106);

    public NewLinkTreeRenderer()
    {
        super();
        this.setBackground(Color.white);
        this.setForeground(Color.black);
    }
    public NewLinkTreeRenderer(String name, Icon icon)
    {
        super();
        this.setBackground(Color.white);
        this.setForeground(Color.black);
        m_icon = icon;
        m_name = name;
    }
    /**
     * Calls super first so the base label state, including the selected flag read by
     * highlightNode, is set before this method overrides text, tooltip, icon and colors.
     */
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
    {
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

        // The label paints its background only when selected; unselected cells show the tree's own
        // background.
        if (selected)
        {
            setOpaque(true);
        }
        else
        {
            setOpaque(false);
        }
        NewLinkEditorPanel linkEditor = ((NewLinkTree)tree).getLinkEditorPanel();
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
        Object userObject = treeNode.getUserObject();
        String nameString;
        String valueString = "";
        String imgFile = null;
        String imgPath = "/com/sap/xmii/xacute/editors/transaction/resources/icons/";
        ImageIcon icon = null;
        // Types are compared by exact class, so a subclass of any listed type falls through to the
        // Object icon with an empty value.
        if (userObject instanceof ContextItem)
        {
            ContextItem ctxitem = (ContextItem) userObject;
            nameString = ctxitem.getName();
            try
            {
                // If conversion fails the value stays empty, which later removes the tooltip.
                valueString = DataTypes.objectToString(ctxitem.getValue());
            }
            catch (Exception e)
            {
                valueString = "";
            }
            if (ctxitem.getType() == null)
            {
                // A null type is logged, leaves imgFile null, and so ends in the Object icon
                // branch below.
                ConsoleLogger.error(nameString + " has null type");
            }
            else if (ctxitem.getType() == String.class)
            {
                imgFile = "String.png";
                // The check is case-sensitive: "UserPassword" is masked but "PASSWORD" is not.
                if (nameString.indexOf("password") > -1 || nameString.indexOf("Password") > -1)
                {
                    valueString = "*****";
                }
            }
            else if (ctxitem.getType() == Integer.class)
            {
                imgFile = "Integer.png";
            }
            else if (ctxitem.getType() == Long.class)
            {
                imgFile = "Integer.png";
            }
            else if (ctxitem.getType() == Boolean.class)
            {
                imgFile = "Boolean.png";
            }
            else if (ctxitem.getType() == GregorianCalendar.class)
            {
                imgFile = "DateTime.png";
            }
            else if (ctxitem.getType() == Double.class)
            {
                imgFile = "Double.png";
            }
            else if (ctxitem.getType() == NewXMLDataType.class)
            {
                imgFile = "Xml.png";
            }
            else if (ctxitem.getType() == PasswordData.class)
            {
                imgFile = "String.png";
                valueString = "*****";
            }
            else if (ctxitem.getType() == VariantData.class)
            {
                // This branch sets only icon, so imgFile stays null; the block below also clears
                // the value, giving no tooltip, while the variant icon wins when the icon is set.
                VariantData variant = (VariantData) ctxitem.getValue();
                icon = WorkbenchIcons.getIconForType(variant.getType());
            }
            // Reached for a null type, VariantData and any type not listed above.
            if (imgFile == null)
            {
                imgFile = "Object.png";
                valueString = "";
            }
        }
        else if (userObject instanceof Node)
        {
            Node xmlNode = (Node) userObject;
            nameString = xmlNode.getNodeName();
            if (xmlNode.getNodeType() == Node.ATTRIBUTE_NODE)
            {
                imgFile = "XmlAttribute.png";
            }
            else if (xmlNode.getNodeType() == Node.DOCUMENT_NODE)
            {
                imgFile = "XmlDocument.png";
            }
            else if (xmlNode.getNodeType() == Node.ELEMENT_NODE)
            {
                imgFile = "XmlElement.png";
            }
            else if (xmlNode.getNodeType() == Node.TEXT_NODE)
            {
                imgFile = "XmlText.png";
            }
            else
            {
                imgFile = "XmlElement.png";
            }
            // For a document node getNodeValue returns "", so documents get no tooltip.
            valueString = getNodeValue(xmlNode).trim();
        }
        else
        {
            // "Local" deliberately shares the Transaction icon; other names get the Object icon.
            nameString = userObject.toString();
            valueString = "";
            if (nameString.equals("Globals"))
            {
                imgFile = "Globals.png";
            }
            else if (nameString.equals("Transaction"))
            {
                imgFile = "Transaction.png";
            }
            else if (nameString.equals("Local"))
            {
                imgFile = "Transaction.png";
            }
            else
            {
                imgFile = "Object.png";
            }
        }
        setText(nameString);
        boolean hasFormatting = false;
        if (valueString != null && valueString.length() > 0)
        {
            String tooltip = valueString;
            // A value that starts with an XML declaration and holds more than the bare UTF-8
            // declaration, with or without a trailing CRLF, is parsed and pretty-printed.
            if (valueString.startsWith("<?xml")
                    && !(valueString.equals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"))
                    && !(valueString.equals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\r\n")))
            {
                try
                {
                    Document doc = AppletXMLUtils.createDocument(valueString);
                    tooltip = XMLUtil.format(doc);
                }
                catch (Exception ex)
                {
                    // On a parse failure the raw string is kept but is still normalized and shown
                    // as preformatted text.
                    ConsoleLogger.debug("Could Not Format Document");
                }
                tooltip = StringUtil.normalizeForXML(tooltip);
                hasFormatting = true;
            }
            else if(tooltip.length() > 80)
            {
                tooltip = StringUtil.enableMultiline(tooltip, "\r\n", 80, 100);
                hasFormatting = true;
            }
            if (hasFormatting)
            {
                // PRE preserves the line breaks and indentation produced above.
                setToolTipText("<HTML><PRE>" + tooltip + "</PRE></HTML>");
            }
            else
            {
                setToolTipText(tooltip);
            }
        }
        else
        {
            // The renderer instance is reused for every cell, so clearing here keeps the previous
            // cell's tooltip from showing on an empty one.
            setToolTipText(null);
        }
        ConsoleLogger.debug("imgPath is " + imgPath);
        ConsoleLogger.debug("imgFile is " + imgFile);
        if (icon != null)
        {
            setIcon(icon);
        }
        else
        {
            // Loads the icon from the classpath on every render; there is no cache.
            setIcon(new ImageIcon(this.getClass().getResource(imgPath + imgFile)));
        }
        // Runs last so its colors replace those set by the superclass call.
        doHighlight(treeNode, linkEditor);
        return this;
    }
    /**
     * Hook that subclasses can override to change highlighting; by default it delegates to
     * highlightNode.
     */
    protected void doHighlight(DefaultMutableTreeNode treeNode, NewLinkEditorPanel linkEditor)
    {
        highlightNode(treeNode, linkEditor);
    }

    protected void highlightNode(DefaultMutableTreeNode treeNode, NewLinkEditorPanel linkEditor)
    {
        // Without an editor panel there is no link table to check, so the default colors apply.
        if (linkEditor == null)
        {
            setForeground(selected ? Color.white : Color.black);
            setBackground(selected ? darkGreen : Color.white);
            return;
        }
        LinkTableModel tableModel = null;
        TokenizedReference currentToken = null;
        try
        {
            // Any exception from either lookup leaves both values null, which falls through to the
            // default colors.
            tableModel = linkEditor.getCurrentLinkTable().getLinkTableModel();
            currentToken = AppletXMLUtils.getTokenForTreeNode(treeNode);
        }
        catch (Exception e)
        {
            tableModel = null;
            currentToken = null;
        }

        if ((tableModel != null) && (currentToken != null))
        {
            // A node whose reference is already in the link table is drawn in red when not
            // selected; selected cells are always white on darkGreen.
            if (tableModel.contains(currentToken.getReference()))
            {
                setForeground(selected ? Color.white : Color.red);
                setBackground(selected ? darkGreen : Color.white);
                return;
            }
            else
            {
                setForeground(selected ? Color.white : Color.black);
                setBackground(selected ? darkGreen : Color.white);
                return;
            }
        }
        else
        {
            setForeground(selected ? Color.white : Color.black);
            setBackground(selected ? darkGreen : Color.white);
        }
    }

    /* these really should be in a utility class */
    static public String getNodeValue(Node node)
    {
        // Only direct text and CDATA children are joined; nested elements are skipped, so
        // <a>x<b>y</b>z</a> gives "xz". Node types other than element, text, attribute and CDATA
        // return "".
        if (node.getNodeType() == Node.ELEMENT_NODE)
        {
            // concat together all children textnode values
            StringBuffer sResult = null;
            Node childnode = node.getFirstChild();
            while (childnode != null)
            {
                if ((childnode.getNodeType() == Node.TEXT_NODE) || (childnode.getNodeType() == Node.CDATA_SECTION_NODE))
                {
                    // The buffer is created on the first text child, so an element without text
                    // children returns "" rather than null.
                    if (sResult == null)
                    {
                        sResult = new StringBuffer();
                        sResult.append(childnode.getNodeValue());
                    }
                    else
                        sResult.append(childnode.getNodeValue());
                }
                childnode = childnode.getNextSibling();
            }
            if (sResult == null)
                return "";
            else
                return sResult.toString();
        }
        else if (node.getNodeType() == Node.TEXT_NODE)
            return node.getNodeValue();
        else if (node.getNodeType() == Node.ATTRIBUTE_NODE)
            return node.getNodeValue();
        else if (node.getNodeType() == Node.CDATA_SECTION_NODE)
            return node.getNodeValue();
        else
            return "";
    }

}
