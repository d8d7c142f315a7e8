package com.sap.xmii.xacute.editors.animation.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.exceptions.NoLinkException;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.animation.AnimatedObject;
import com.sap.xmii.xacute.animation.AnimationEntry;
import com.sap.xmii.xacute.animation.PropertyEntry;
import com.sap.xmii.xacute.animation.PropertyEntryList;
import com.sap.xmii.xacute.animation.SVGUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.LinkTree;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.TreeNodeTransferable;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * Handles dropping a property entry from one LinkTree onto another to create or replace an
 * animation expression on the target SVG element.
 */
public class AnimationLinkTreeTransferHandler extends TransferHandler {
	private SVGCanvasPanel svgCanvas;

	public AnimationLinkTreeTransferHandler(SVGCanvasPanel svgCanvas) {
		this.svgCanvas = svgCanvas;
	}

	/**
	 * Perform the actual data import.
	 */
	@Override
	public boolean importData(JComponent targetComponent, Transferable t) {
		// test if there is any target component
		if (!(targetComponent instanceof LinkTree)) {
			return false;
		}

		try {
			// retrieve the transfered object. null if no object is available
			Object obj = t.getTransferData(TreeNodeTransferable.FLAVOUR);

			// if the object is not an instance of AnimationTreeNodeTransferable
			// discard the transfer and return false
			if (obj instanceof AnimationTreeNodeTransferable == false) {
				return false;
			}

			AnimationTreeNodeTransferable tnt = (AnimationTreeNodeTransferable) obj;

			// if there is no source no transfer is possible. No source objects
			// can be dragged to this component.
			if (tnt == null) {
				return false;
			}

			// If the source and the target component are identical the transfer
			// is discarded.
			// NOTE: We currently do not support DnD in this component.
			if (targetComponent.equals(tnt.getSource())) {
				// Drops inside the same tree are ignored.
				return false;
			}

			// If the user dragged a non valid source object,
			// which was retrieved by the AnimationTreeNodeTransferable,
			// no transfer is possible
			if (ActionUtilities.isEmpty(tnt.getPropertyEntry().getName())) {
				return false;
			}

			LinkTree targetTree = (LinkTree) targetComponent;
			AnimatedObject anim = ((AnimationTreeModel) targetTree.getLinkModel()).getAnimatedObject();

			try {
				// save selection
				TreePath path = targetTree.getSelectionPath();
				// find the tree node that was targeted by the drop
				DefaultMutableTreeNode selectedTreeNode = targetTree.getSelectedTreeNode();
				// get the animation of the target tree node
				String[] arg = BrowserUtilities.getAnimationForTreeNode(selectedTreeNode);
				// arg holds the element ID at index 1 and the attribute name at index 2; a null
				// result means the drop target is not an animatable node, and only the refresh
				// below runs.
				if (arg != null) {
					int index = anim.getAnimations().indexOf(arg[1], arg[2]);
					AnimationEntry animEntry = null;
					// if animation does not yet exists
					if (index < 0) {
						// get the animation entry
						PropertyEntryList pAttributes = SVGUtilities.getAttributes(anim.getRawElementByID(arg[1]));
						// create new animation
						animEntry = new AnimationEntry(arg[1], arg[2], pAttributes.getPropertyEntry(arg[2]).isLocked(), tnt.getPropertyEntry().getName());

						// add the animation
						anim.getAnimations().add(animEntry);
						targetTree.getAnimationLinkEditorFrame().setExpression(tnt.getPropertyEntry().getName());
					}
					// animation exists
					else {
						// replace the animation with the new one
						animEntry = anim.getAnimations().getAnimationEntry(index);
						animEntry.setExpression(tnt.getPropertyEntry().getName());
						anim.getAnimations().setAnimationEntry(index, animEntry);
						targetTree.getAnimationLinkEditorFrame().setExpression(tnt.getPropertyEntry().getName());
					}
				}

				// Clearing and then restoring the saved path forces selection listeners to fire
				// again after the model change.
				targetTree.clearSelection();
				targetTree.setSelectionPath(path);
				targetTree.refresh();

				targetTree.getAnimationLinkEditorFrame().invalidate();
				targetTree.getAnimationLinkEditorFrame().repaint();

				try {
					//refresh canvas
					svgCanvas.refreshSVGCanvas(anim);
				} catch (Exception ex) {
					WorkbenchOptionPane.showWarningDialog(targetTree.getAnimationLinkEditorFrame(), Workbench.getLocalizer().getError("LINK_ERROR") + '\n' + ex.getMessage());
				}
			} catch (NoLinkException e) {
				ConsoleLogger.error(e);
			}
		} catch (Exception ex) {
			ConsoleLogger.error(ex);
		}

		// Returns true even when an exception was logged above, so callers cannot tell a failed
		// import from a successful one.
		return true;
	}

	/**
	 * Check if the component can import any of the available flavours.
	 */
	@Override
	public boolean canImport(JComponent c, DataFlavor[] transferFlavors) {
		// only allow import to LinkTree
		if (!(c instanceof LinkTree)) {
			return false;
		}

		// Accepts the drop if any offered flavour is the property flavour.
		for (int k = 0; k < transferFlavors.length; k++) {
			// we only import objects of type AnimationTreeNodeTransferable
			if (transferFlavors[k].equals(AnimationTreeNodeTransferable.PROPERTY_FLAVOUR)) {
				return true;
			}
		}

		return false;
	}

	@Override
	public int getSourceActions(JComponent c) {
		// only allow actions on LinkTree components
		if (!(c instanceof LinkTree)) {
			return NONE;
		}

		// Only copying is offered; the source tree is never altered by a drag.
		return TransferHandler.COPY;
	}

	/**
	 * Create a transferable object for the component. The transferable contains
	 * the PropertyEntry the user dragged from the link tree.
	 */
	@Override
	protected Transferable createTransferable(JComponent c) {
		// only allow transfers from instances of LinkTree
		if (!(c instanceof LinkTree)) {
			return null;
		}

		DefaultMutableTreeNode selectedNode = BrowserUtilities.getSelectedTreeNode((LinkTree) c);

		// only allow transfer objects with a valid user object
		if (selectedNode != null) {
			Object obj = selectedNode.getUserObject();

			// only allow objects of type Property Entry
			if (obj != null && obj instanceof PropertyEntry) {
				// Only PropertyEntry leaves can be dragged; other nodes yield no transferable,
				// which cancels the drag.
				return new AnimationTreeNodeTransferable(c, (PropertyEntry) obj);
			}
		}

		return null;
	}

	@Override
	public void exportDone(JComponent source, Transferable t, int action) {
		// only allow exports from LinkTree
		if (!(source instanceof LinkTree)) {
			return;
		}

		LinkTree tree = (LinkTree) source;

		// only handle the copy action
		if (action != COPY) {
			return;
		}

		try {
			Object obj = t.getTransferData(TreeNodeTransferable.FLAVOUR);

			if (obj instanceof AnimationTreeNodeTransferable == false) {
				return;
			}

			// This casts the Transferable itself, not the obj retrieved above; any resulting
			// exception is caught and logged below.
			AnimationTreeNodeTransferable tnt = (AnimationTreeNodeTransferable) t;

			// If the source and the target component are identical the transfer
			// is discarded.
			// NOTE: We currently do not support DnD in this component.
			if (source.equals(tnt.getSource())) {
				return;
			}
		} catch (Exception ex) {
			ConsoleLogger.error(ex);
		}
	}
}
