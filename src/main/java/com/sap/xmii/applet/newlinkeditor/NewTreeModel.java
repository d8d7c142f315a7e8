package com.sap.xmii.applet.newlinkeditor;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.LinkTreeModel;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents the model for the tree on the left side of the link editor
 *
 */
public class NewTreeModel extends LinkTreeModel
{

    /**
     * refresh direction
     */
    private int direction;

    /**
     * Empty Constructor
     */
    public NewTreeModel()
    {
        // The default root is a placeholder node labelled "ROOT". Top nodes are attached beneath
        // it by addTopNode.
        super(new DefaultMutableTreeNode("ROOT"));
    }

    /**
     * Constructor
     * @param root the root for this model
     */
    public NewTreeModel(DefaultMutableTreeNode root)
    {
        super(root);
    }

    /**
     * Constructor
     * @param root new root
     * @param asksAllowsChildren only checked if isLeaf is invoked
     */
    public NewTreeModel(TreeNode root, boolean asksAllowsChildren)
    {
        super(root, asksAllowsChildren);
    }

    /**
     * Refreshes this model by clearing it.
     */
    public void refreshTreeModel()
    {
        // A no-argument refresh uses direction 1.
        refreshTreeModel(1);
    }


    /**
     * Refreshes this model by clearing it.
     * @param direction the direction of the change
     */
    public void refreshTreeModel(Object tr, int direction)
    {
        // The first argument is ignored. Only the direction is stored before the model is cleared.
        refreshTreeModel(direction);
    }

    /**
     * Refreshes this model by clearing it.
     * @param direction the direction of the change
     */
    public void refreshTreeModel(int direction)
    {
        this.direction = direction;
        clearTreeModel();
    }

    /**
     * creates a new top node in the tree
     * @param obj the object to be added as child to the new node
     */
    public void addTopNode(Object obj)
    {
        addTopNode(obj, true);
    }

    /**
     * creates a new top node in the tree
     * @param obj the object to be added as child to the new node
     */
    public void addTopNode(Object obj, boolean hasChildNodes)
    {
        // Errors while building a top node are logged and swallowed, so one bad object does not
        // stop the others from being added.
        try
        {
            setNodeFromObject(obj, (DefaultMutableTreeNode)this.root, hasChildNodes);
        }
        catch (Exception e)
        {
            ConsoleLogger.error(e);
        }
    }


    /**
     * This method can be overridden in derived classes
     * @param obj the object for which a tree node shall get added
     * @param parentNode the parent node to which this new node should get attached
     */
    public void setNodeFromObject(Object obj, DefaultMutableTreeNode parentNode)
    {
        setNodeFromObject(obj, parentNode, true);
    }

    /**
     * This method can be overridden in derived classes.
     * @param obj the object for which a tree node shall get added
     * @param parentNode the parent node to which this new node should get attached
     */
    public void setNodeFromObject(Object obj, DefaultMutableTreeNode parentNode, boolean hasChildNodes)
    {   
        if (obj == null)
            return;
        // When no children are wanted, the object is added as a leaf even if it is a Context or an
        // XML item.
        if (!hasChildNodes)
        {
            parentNode.add(new DefaultMutableTreeNode(obj));
            return;
        }

        if (obj instanceof Context)
        {
            //if object is a context add a subtree
            Context context = (Context)obj;
            DefaultMutableTreeNode child = new DefaultMutableTreeNode(context);
            // A Context whose toString() returns null gets no node of its own. Its items are
            // attached directly to the parent instead.
            if (context.toString() != null)
            {
               parentNode.add(child);
            }
            else
            {  
               child = parentNode;
            }
            for (int j = 0, n = context.size(); j < n; j++)
            {
                // The cast assumes every element of a Context is a ContextItem.
                setNodeFromObject((ContextItem) context.get(j), child);
            }
        }
        else if (obj instanceof ContextItem)
        {
            //if object is a ContextItem need to find out if it has a type of XML which
            // means the ContextItem represents an IXML data type object
            // so we need to place the XML content of the IXML as nodes in the tree under the ContextItem
            ContextItem ctxitem = (ContextItem) obj;
            // The return value is discarded. Only the call itself is made before the type check.
            ctxitem.getValue();
            //if value is of type NewXMLDataType we have a IXML object
            if (ctxitem.getType() == NewXMLDataType.class)
            {
               addXmlContextItem(ctxitem, parentNode);             
            }
            else
            {
               parentNode.add(new DefaultMutableTreeNode(ctxitem));
            }
        }
        else
        {
            parentNode.add(new DefaultMutableTreeNode(obj));
        }
    }   

    /**
    * Inserts XML Context items in the tree
    * @param ctxitem context item to be added to tree
    * @param parentNode parent node of context item
    */
    private void addXmlContextItem(ContextItem ctxitem, DefaultMutableTreeNode parentNode){
               DefaultMutableTreeNode topXmlNode = new DefaultMutableTreeNode(ctxitem);
               // The value is cast to NewXMLDataType on the basis of the item's declared type. A
               // value of another class throws a ClassCastException here.
               Document doc = ((NewXMLDataType)ctxitem.getValue()).getDocument();
               if (doc != null)
               {
                   parentNode.add(addXmlNode(topXmlNode, doc.getDocumentElement()));
               }
               else
               {
                   // An item with no document is still shown, as a childless node.
                   parentNode.add(addXmlNode(topXmlNode, null));
               }
   
    }

    /**
     * adds an XML Node to the tree
     * @param treeNode the Tree Node to which the xmlNode should be added
     * @param xmlNode the XML Node to be added
     * @return the given tree node
     */
    public static DefaultMutableTreeNode addXmlNode(DefaultMutableTreeNode treeNode, Node xmlNode)
    {
        // A null XML node adds nothing and returns the given node unchanged.
        if (xmlNode == null)
        {
            return treeNode;
        }
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(xmlNode);
        //if the node is an Element Node check for attributes.
        if (xmlNode.getNodeType() == Node.ELEMENT_NODE)
        {
            NamedNodeMap map = ((Element)xmlNode).getAttributes();
            if (map != null)
            {
                for (int i = 0; i < map.getLength(); i++)
                {
                    // Attributes are added before child elements, so they are listed first under
                    // their element.
                    addXmlNode(child, map.item(i));  
                }
            }
        }
        NodeList childrenOfNode = xmlNode.getChildNodes();
        for (int i = 0; i < childrenOfNode.getLength(); i++)
        {
            Node childNode = childrenOfNode.item(i);
            //if the child node is of type other then Element, we can skip the node
            if (childNode.getNodeType() == Node.ELEMENT_NODE)
            {
                addXmlNode(child, childNode);
            }
        }
        // The child is attached only after its whole subtree has been built. The method returns
        // the parent node, not the new child.
        treeNode.add(child);
        return treeNode;
    }


    /**
     * Does nothing in this model.
     */
    public void createTreeForAction(Transaction trans, Step selectedStep, boolean includeSelectedAction)
    {
    }

}
