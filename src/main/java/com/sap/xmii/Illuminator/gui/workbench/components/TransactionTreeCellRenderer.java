/*
 * Renders transaction tree nodes with the default label and colors, then replaces the icon based
 * on the user-object text. "Globals" gets the globals icon, "Transaction" or "Local" the
 * transaction icon, and every other node an open or closed box depending on selection.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

public class TransactionTreeCellRenderer extends DefaultTreeCellRenderer {
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        Object obj = null;
        if (value instanceof DefaultMutableTreeNode) {
            obj = ((DefaultMutableTreeNode) value).getUserObject();
        } else {
            obj = value;
        }

        Icon img = null;
        String toolTipText = "";

        // Matching uses literal texts, so a localized node label gets these icons only when it
        // equals one of them; the literal root "Transaction" of TransactionPropertiesTree always
        // does.
        if (obj.equals("Globals")) {
            img = WorkbenchIcons.GLOBALS_ATTR_ICON;
        } else if (obj.equals("Transaction") || obj.equals("Local")) {
            img = WorkbenchIcons.TRANSACTION_ATTR_ICON;
        } else {
            if (sel) {
                img = WorkbenchIcons.BOX_ICON;
            } else {
                img = WorkbenchIcons.CLOSED_BOX_ICON;
            }
        }

        if (img != null) {
            setIcon(img);
        }

        // The tooltip is reset on every call because the one renderer component is reused for all
        // rows.
        this.setToolTipText(toolTipText);

        return this;
    }
}
