/*
 * Wraps a WorkbenchTree in a WorkbenchScrollPane with the workbench's medium minimum size and
 * large preferred size.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;

import javax.swing.tree.TreeModel;

/**
 * Creates a treebox with scrollbars
 */
public class ScrollableWorkbenchTree extends WorkbenchScrollPane{

	private WorkbenchTree tree;

	/**
	 * Creates a treebox 
	 */
	public ScrollableWorkbenchTree() {
		super();
		tree = new WorkbenchTree();
		init();
	}

	public ScrollableWorkbenchTree(WorkbenchTree list) {
		super();
		tree = list;
		init();
	}

	public ScrollableWorkbenchTree(TreeModel listModel)
	{
		super();
		this.tree = new WorkbenchTree(listModel);
		init();
	}

	@Override
	protected void init()
	{
		// The superclass setup runs first, so the tree view and the sizes set here take effect
		// after it.
		super.init();
		this.setViewportView(tree);
		
		this.setMinimumSize(WorkbenchUtils.mediumSize);
		this.setPreferredSize(WorkbenchUtils.largeSize);
	}

	public WorkbenchTree getTree() {
		return tree;
	}
}
