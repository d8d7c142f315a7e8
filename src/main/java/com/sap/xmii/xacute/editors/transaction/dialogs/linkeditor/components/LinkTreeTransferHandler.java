package com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.applet.newlinkeditor.NewLinkTree;
import com.sap.xmii.applet.util.AppletXMLUtils;
import com.sap.xmii.xacute.editors.transaction.utils.BrowserUtilities;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.TreePath;

/**
 * Transfer handler of the link trees. A source tree exports the reference of its selected node
 * as a TreeNodeTransferable; the target tree of a link editor takes a node dropped from the
 * source tree as a new link to the node it is dropped on.
 */
public class LinkTreeTransferHandler extends TransferHandler {

	public int getSourceActions(JComponent c) {
		return COPY;
	}

	protected Transferable createTransferable(JComponent c) {
		try {
			TokenizedReference token = null;
			if (c instanceof NewLinkTree) {
				token = AppletXMLUtils.getTokenForSelectedTreeNode((NewLinkTree) c);
			} else if (c instanceof LinkTree) {
				token = BrowserUtilities.getTokenForSelectedTreeNode((LinkTree) c);
			}
			if (token != null) {
				return new TreeNodeTransferable(c, token);
			}
		} catch (Exception e) {
			ConsoleLogger.debug("LinkTreeTransferHandler: " + e.toString());
		}
		return null;
	}

	public boolean canImport(TransferSupport support) {
		Object target = support.getComponent();
		return support.isDrop() && target instanceof LinkTree
				&& ((LinkTree) target).getType() == LinkTree.LINKTREETYPE_TARGET
				&& ((LinkTree) target).getLinkEditorPanel() != null
				&& support.isDataFlavorSupported(TreeNodeTransferable.FLAVOUR);
	}

	/**
	 * Selects the node under the drop and links the dragged source node to it.
	 */
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}
		LinkTree targetTree = (LinkTree) support.getComponent();
		try {
			TreeNodeTransferable node = (TreeNodeTransferable) support.getTransferable().getTransferData(
					TreeNodeTransferable.FLAVOUR);
			if (node.getSource() == targetTree) {
				return false;
			}
			TreePath path = ((JTree.DropLocation) support.getDropLocation()).getPath();
			if (path == null) {
				return false;
			}
			targetTree.setSelectionPath(path);
			int rows = targetTree.getLinkEditorPanel().getCurrentLinkTable().getRowCount();
			targetTree.addLinkFrom(node.getToken());
			return targetTree.getLinkEditorPanel().getCurrentLinkTable().getRowCount() > rows;
		} catch (Exception e) {
			ConsoleLogger.error(e);
			return false;
		}
	}
}
