package com.sap.xmii.applet.browser;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Subclass of JTree, Is used to override the removeSelection* methods.
 * This implementation is created such that the Browser define whether 
 * it allows for de-selecting.
 * 
 *
 */
public class BrowserTree extends JTree {
	/**
	 * While false, every removeSelection call is ignored, so a selection can only be changed by
	 * replacing it.
	 */
	boolean deSelectable;
	
	public BrowserTree(DefaultMutableTreeNode root,boolean deSelectable ){
		super(root);
		this.deSelectable = deSelectable;
	}

	public void removeSelectionPath(TreePath paramTreePath) {
		if (deSelectable){
			super.removeSelectionPath(paramTreePath);
		}
	}

	public void removeSelectionPaths(TreePath[] paramArrayOfTreePath) {
		if (deSelectable){
			super.removeSelectionPaths(paramArrayOfTreePath);
		}
	}

	public void removeSelectionRow(int paramInt) {
		if (deSelectable){
			super.removeSelectionRow(paramInt);
		}
	}

	public void removeSelectionRows(int[] paramArrayOfInt) {
		if (deSelectable){
			super.removeSelectionRows(paramArrayOfInt);
		}
	}
	
	public boolean getDeselectableState(){
		return deSelectable;
	}
	
	public void setDeselectableState(boolean s){
		deSelectable = s;
	}

}
