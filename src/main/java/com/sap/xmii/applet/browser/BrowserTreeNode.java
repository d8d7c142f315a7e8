package com.sap.xmii.applet.browser;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * This Subclass of DefaultMutableTreeNode is used to Store value and its
 * corresponding datalinkvalue.
 * 
 *
 */
public class BrowserTreeNode extends DefaultMutableTreeNode{

	String linkValue;
	String value;
	
	/**
	 * The value is passed to super as the user object as well, so it is stored twice.
	 */
	public BrowserTreeNode(String val, String linkedValue){
		super(val);
		this.value = val;
		this.linkValue = linkedValue;
	}
	
	public String toString(){
		return this.value;
	}	
	
	public String getLinkedValue(){
		return this.linkValue;
	}
	
	public String getValue(){
		return this.value;
	}
	
	/**
	 * A fully qualified path representing the current node.
	 * ex) root/node{parent}/node{child}/Node....
	 * @return - String representation of full path of this node
	 */
	public String getExpandedNodeText(){
		// Builds the path from this node upward, putting each ancestor in front of the text. The
		// root's own value is never included; for a child of the root the result is just its
		// value.
		StringBuffer text = new StringBuffer();
		text.append(this.value);
		
		// Every ancestor must be a BrowserTreeNode, or these casts throw ClassCastException.
		BrowserTreeNode parent = (BrowserTreeNode)this.getParent();
		if (parent != null){
			while (!parent.isRoot())
			{
				text.insert(0, parent.getValue()+"/");
				parent = (BrowserTreeNode)parent.getParent();
			}
		}
		return text.toString();
	}
	
}
