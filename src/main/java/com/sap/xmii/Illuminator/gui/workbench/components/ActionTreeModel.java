/*
 * Tree model whose root is a plain List. List elements and each Category's components form the
 * child levels, while AbstractCategory and ActionComponent nodes are leaves. setActionList, clear
 * and refreshList each send treeStructureChanged for the root path to every listener, so an
 * attached tree rebuilds its whole view.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.core.AbstractCategory;
import com.sap.xmii.xacute.components.ActionComponent;
import com.sap.xmii.xacute.components.Category;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

public class ActionTreeModel implements TreeModel
{
	private Vector treeModelListeners = new Vector();
	/**
	 * Holds the very list given to setActionList, without copying it. Changes made by its owner
	 * appear after refreshList, and clear empties the owner's list in place.
	 */
	private List modelList = null;

    public static final ActionTreeModel emptyActionModel =
        new ActionTreeModel();
	public ActionTreeModel()
	{
		modelList = new ArrayList(); // just to be sure its not null
	}

	public void clear()
	{
		if (modelList == null) {
			modelList = new ArrayList();
		} else {
			try {
				modelList.clear();
			} catch (UnsupportedOperationException ex) {
				modelList = new ArrayList();
			}
		}
		fireTreeStructureChanged(modelList);
	}

	public void setActionList(List actionList)
	{
        modelList = actionList;
        fireTreeStructureChanged(modelList);
	}

	public Object getRoot()
	{
		return modelList;
	}

	public int getChildCount(Object parent)
	{
		if (parent instanceof AbstractCategory) {
			return 0;
		} else if (parent instanceof List) {
			return ((List)parent).size();
		} else if (parent instanceof Category) {
			return ((Category)parent).getComponents().size();
		} else if (parent instanceof ActionComponent) {
			return 0;
		}
		// Any other type, including a null root when setActionList got null, reports no children.
		return 0;
	}

	public boolean isLeaf(Object node)
	{
		if (node instanceof AbstractCategory) {
			return true;
		} else if (node instanceof List) {
			return false;
		} else if (node instanceof Category) {
			return false;
		} else if (node instanceof ActionComponent) {
			return true;
		}
		return false;
	}

	public void valueForPathChanged(TreePath path, Object newValue)
	{

	}

	public void addTreeModelListener(TreeModelListener l)
	{
		treeModelListeners.addElement(l);
	}

	public void removeTreeModelListener(TreeModelListener l)
	{
		treeModelListeners.removeElement(l);
	}

	public Object getChild(Object parent, int index)
	{
		if (parent instanceof AbstractCategory) {
			return null;
		} else if (parent instanceof List) {
			return ((List)parent).get(index);
		} else if (parent instanceof Category) {
			return ((Category)parent).getComponents().get(index);
		} else if (parent instanceof ActionComponent) {
			return null;
		}
		return null;
	}

	public int getIndexOfChild(Object parent, Object child)
	{
		if (parent instanceof AbstractCategory) {
			return 0;
		} else if (parent instanceof List) {
			Iterator i = ((List)parent).iterator();
			int count = 0;
			while (i.hasNext()) {
				Object obj = i.next();
				// Matches by identity, not equals, and a child not in the list falls through to 0,
				// the same as the first element. For the list [a, b], b gives 1 and an unrelated c
				// gives 0.
				if (obj==child) {
					return count;
				}
				count++;
			}
		} else if (parent instanceof Category) {
			Iterator i = null;
			int count = 0;
			List list = ((Category)parent).getComponents();
			i = list.iterator();
			while (i.hasNext()) {
				Object obj = i.next();
				if (obj==child) {
					return count;
				}
				count++;
			}
		} else if (parent instanceof ActionComponent) {
			return 0;
		}
		return 0;
	}

	public void refreshList()
	{
		fireTreeStructureChanged(modelList);
	}

	protected void fireTreeStructureChanged(Object oldRoot)
	{
		int len = treeModelListeners.size();
		// The event's path holds only the root object, so listeners treat the whole tree as
		// changed.
		TreeModelEvent e =
			new TreeModelEvent(this, new Object[] { oldRoot });

		for (int i = 0; i < len; i++) {
			((TreeModelListener)treeModelListeners.elementAt(i))
				.treeStructureChanged(e);
		}
	}
}
