package com.sap.xmii.xacute.editors.shared.components;

import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;

/**
 * This is an abstract class used to build a tree node data model
 for JTree objects. <br>
 */
public abstract class LinkTreeModel extends DefaultTreeModel {

	
	/**
	 * These only store a class for subclasses to read. Nothing in this class enforces them.
	 */
	private Class objectLimitType = null;
	private Class propertyLimitType = null;
	

	public LinkTreeModel() {
		// The default root is a plain node whose user object is "ROOT".
		super( new DefaultMutableTreeNode("ROOT") );
	}

	public LinkTreeModel(DefaultMutableTreeNode topNode ) {
		super( topNode );
	}
	
	/**
	 * Constructor <br>
	 */
	public LinkTreeModel(TreeNode topNode,boolean asksAllowsChildren  ) {
		super( topNode, asksAllowsChildren   );
	}

	/**
	 *  This method refreshes the tree data model for the JTree.
	 */
	public void refresh()
	{
		// reload() rebuilds the whole tree view from the root, so open paths may collapse.
		reload();
	}

	/**
	 *  This method is used to clear the tree model.
	 */
	public void clearTreeModel()
	{
		((DefaultMutableTreeNode)this.getRoot()).removeAllChildren();
		refresh();
	}
	
	public void loading()
	{
		((DefaultMutableTreeNode)this.getRoot()).removeAllChildren();
		((DefaultMutableTreeNode)this.getRoot()).add(new DefaultMutableTreeNode("Loading.."));
		refresh();
	}
	
	/**
	 * This method is used to refresh the tree data model to match the data supplied by
	 * the obj parameter. Descendants of this class must implement this method.<br>
	 * @param obj			the object to be used in updating the tree.
	 */
	abstract public void refreshTreeModel( Object obj, int nIndent);	
	/**
	 * The single-argument overload does nothing here. Subclasses have to override it to get any
	 * effect.
	 */
	public void  refreshTreeModel( Object obj)
	{
	}
	
	/**
	 * This method is used to add a top node for the supplied object to the tree. <br>
	 * @param root			the object to be used in updating the tree.
	 */
	abstract public void addTopNode(Object root);	
	
	/**
	 * This method maps an object to the tree node used to display it in the JTree.<br>
	 * @param obj			the object to be used in creating the tree data model node.
	 * @param node			the tree data model node to update with the relevent object data.
	 */
	abstract public void setNodeFromObject(Object obj,DefaultMutableTreeNode node);	
	
	abstract public void createTreeForAction(Transaction transaction, Step action,boolean refreshTab);

	public void setPropertyLimitType(Class ti) {
		propertyLimitType = ti;
		
	}

	public Class getPropertyLimitType() {
		return propertyLimitType;
	}
	
	public Class getObjectLimitType() {
		return objectLimitType;
	}

	public void setObjectLimitType(Class objectLimitType) {
		this.objectLimitType = objectLimitType;
	}
}
