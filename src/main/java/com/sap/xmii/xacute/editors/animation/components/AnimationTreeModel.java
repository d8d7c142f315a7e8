package com.sap.xmii.xacute.editors.animation.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.animation.AnimatedObject;
import com.sap.xmii.xacute.animation.PropertyEntry;
import com.sap.xmii.xacute.animation.PropertyEntryList;
import com.sap.xmii.xacute.animation.SVGUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.components.LinkTreeModel;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.w3c.dom.svg.SVGElement;

/**
 * Extension of LinkTreeModel for particular use in the AnimatedObject context.
 */
public class AnimationTreeModel extends LinkTreeModel {
	/**
	 * Tree model listing an animated object's SVG elements and their attributes as nodes.
	 */
	private static final Logger LOG = new Logger(AnimationTreeModel.class, LogCategory.XACUTE);
	private AnimatedObject currentAnimatedObject;

	/** Initializes as a tree model with the given node as the root. */
	public AnimationTreeModel(DefaultMutableTreeNode root) {
		super(root);
	}

	/**
	 * Creates a tree model with a "ROOT" node as the root.
	 */
	public AnimationTreeModel() {
		this(new DefaultMutableTreeNode("ROOT"));
	}

	/**
	 * Creates a tree specifying whether any node can have children, or whether
	 * only certain nodes can have children.
	 */
	public AnimationTreeModel(TreeNode root, boolean asksAllowsChildren) {
		super(root, asksAllowsChildren);
	}

	/**
	 * Refreshes the model.
	 */
	@Override
	public void refreshTreeModel(Object anim) {
		// Stores the object first, because refresh rebuilds nodes from it after the old ones are
		// cleared.
		currentAnimatedObject = (AnimatedObject) anim;
		clearTreeModel();
		refresh();
	}

	/**
	 * To avoid ambiguity declaring refreshTreeModel method to be empty
	 */
	@Override
	public void refreshTreeModel(Object obj, int dir) {

	}

	/**
	 * To avoid ambiguity declaring refreshTreeModel method to be empty
	 */
	public void refreshTreeModel(Transaction tr, int direction) {
	}

	/**
	 * Adds the nodes of the given object below the root and reloads the model.
	 */
	@Override
	public void addTopNode(Object obj) {
		long timeStarted = System.currentTimeMillis();
		try {
			// Any failure, including errors, is logged and swallowed so the tree simply stays as
			// it was.
			setNodeFromObject(obj, (DefaultMutableTreeNode) root);
			// inform the model about the structure change
			nodeStructureChanged(root);
			reload();
		} catch (Throwable e) {
			ConsoleLogger.error(e);
		}
	}

	/**
	 * Creates nodes out of an AnimatedObject.
	 *
	 * @param obj
	 *            AnimatedObject or PropertyEntryList or PropertyEntry
	 * @param parentNode
	 *            DefaultMutableTreeNode node in which the Animatedobjects
	 *            children are stored
	 */
	@Override
	public void setNodeFromObject(Object obj, DefaultMutableTreeNode parentNode) {
		long timeStarted = System.currentTimeMillis();
		if (obj == null) {
			return;
		}
		// Builds one "SVG elements" group node, then one node per element ID, with attribute
		// entries below it. IDs with no matching element are skipped.
		if (obj instanceof AnimatedObject) {
			AnimatedObject anim = (AnimatedObject) obj;

			DefaultMutableTreeNode svgElementListNode = new DefaultMutableTreeNode(Workbench.getLocalizer().getLabel("XFLD_SVG_ELEMENTS"));
			parentNode.add(svgElementListNode);
			int n = anim.getIDList().size();
			for (int i = 0; i < n; i++) {
				String sID = (String) anim.getIDList().get(i);
				SVGElement svgElem = anim.getElementByID(sID);
				if (svgElem != null) {
					DefaultMutableTreeNode svgElemNode = new DefaultMutableTreeNode(svgElem);
					svgElementListNode.add(svgElemNode);
					PropertyEntryList pAttributes = SVGUtilities.getAttributes(svgElem);
					int o = pAttributes.size();
					for (int j = 0; j < o; j++) {
						// Each attribute is passed back into this method, so it lands in the
						// PropertyEntry branch as a leaf.
						setNodeFromObject(pAttributes.get(j), svgElemNode);
					}
				}
			}
		} else if (obj instanceof PropertyEntryList) {
			PropertyEntryList properties = (PropertyEntryList) obj;
			// The list's children are filled in before the list node is attached to the parent.
			DefaultMutableTreeNode child = new DefaultMutableTreeNode(properties);
			int n = properties.size();
			for (int i = 0; i < n; i++) {
				setNodeFromObject(properties.get(i), child);
			}
			parentNode.add(child);
		} else if (obj instanceof PropertyEntry) {
			parentNode.add(new DefaultMutableTreeNode(obj));
		} else {
			// Unknown object types are still added as plain leaves rather than dropped.
			parentNode.add(new DefaultMutableTreeNode(obj));
		}
	}

	/** Not used for animation trees; does nothing. */
	@Override
	public void createTreeForAction(Transaction trans, Step selectedStep, boolean includeSelectedAction) {
	}

	/**
	 * Returns the currently selected (open editing) AnimatedObject used in
	 * Animation or Binding Editor.
	 *
	 * @return The currently selected AnimatedObject.
	 */
	public AnimatedObject getAnimatedObject() {
		return currentAnimatedObject;
	}
}
