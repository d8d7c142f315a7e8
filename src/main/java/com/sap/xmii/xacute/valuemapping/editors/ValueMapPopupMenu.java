package com.sap.xmii.xacute.valuemapping.editors;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.CutCopyPasteMenuCreator;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;
import com.sap.xmii.xacute.valuemapping.editors.actions.CutCopyPasteHandler;
import com.sap.xmii.xacute.valuemapping.editors.actions.DeleteMappingAction;
import com.sap.xmii.xacute.valuemapping.editors.actions.DeleteRuleAction;
import com.sap.xmii.xacute.valuemapping.editors.actions.DeleteSourceAction;
import com.sap.xmii.xacute.valuemapping.info.MappingInfo;
import com.sap.xmii.xacute.valuemapping.info.RuleInfo;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;

import java.awt.Component;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;

/**
 * <style>
 * body, table td, table th, table td p, table th p
 * { margin-top:5px; margin-bottom:5px; padding:2px 2px 2px 2px;
 * line-height: 1.0; font-size: 14px }
 * </style> Popup Menu invoked right click on the Tables in ValueMapping Editor
 */
public class ValueMapPopupMenu extends JPopupMenu implements ActionListener {

	private JMenuItem cutItem = null;
	private JMenuItem copyItem = null;
	private JMenuItem pasteItem = null;
	private JMenuItem deleteItem = null;
	private ValueMappingPanel panel = null;
	private CutCopyPasteHandler handler = new CutCopyPasteHandler();
	private boolean selectRow = false;
	
	private boolean enabled = true;

	/**
	 * Default constructor for PopupMenu. Sets the label and listeners for
	 * specific actions
	 * 
	 * @param label
	 *            name of the mnu item associated with the menu
	 * @param panel
	 *            the parent ValueMappingPanel
	 */
	public ValueMapPopupMenu(String label, ValueMappingPanel panel) {
		super(label);
		CutCopyPasteMenuCreator ccp = new CutCopyPasteMenuCreator(this);
		this.panel = panel;
		cutItem = ccp.getCutItem();
		add(cutItem);

		copyItem = ccp.getCopyItem();

		add(copyItem);

		pasteItem = ccp.getPasteItem();

		add(pasteItem);

		add(new JSeparator());

		deleteItem = new JMenuItem(Workbench.getLocalizer().getLabel(
				"XBUT_DELETE"));
		deleteItem.addActionListener(this);

		add(deleteItem);

	}

	/**
	 * Implementation of ActionLisnener to perform the action on its complete.
	 */
	public void actionPerformed(ActionEvent e) {
		
		// The menu's label, not the invoker, selects which entity the action applies to; only the
		// labels "Source", "Mapping" and "Rule" are handled, and any other label makes every
		// action a no-op.
		if (getLabel().equals("Source")) {
			// The "copy", "cut" and "paste" commands are matched as plain strings, while delete is
			// matched against the localized XBUT_DELETE label, the same text the delete item was
			// created with.
			if (e.getActionCommand().equals("copy")) {
				handler.copySource(panel);
			} else if (e.getActionCommand().equals("cut")) {
				handler.cutSource(panel);
			} else if (e.getActionCommand().equals("paste")) {
				handler.pasteSource(panel);
			} else if (e.getActionCommand().equals(
					Workbench.getLocalizer().getLabel("XBUT_DELETE"))) {
				DeleteSourceAction deleteSourceAction = new DeleteSourceAction(
						panel);
				deleteSourceAction.actionPerformed(e);
			}
		} else if (getLabel().equals("Mapping")) {
			if (e.getActionCommand().equals("copy")) {
				handler.copyMapping(panel);
			} else if (e.getActionCommand().equals("cut")) {
				handler.cutMapping(panel);
			} else if (e.getActionCommand().equals("paste")) {
				handler.pasteMapping(panel);
			} else if (e.getActionCommand().equals(
					Workbench.getLocalizer().getLabel("XBUT_DELETE"))) {
				DeleteMappingAction deleteMappingaction = new DeleteMappingAction(
						panel);
				deleteMappingaction.actionPerformed(e);
			}
		} else if (getLabel().equals("Rule")) {
			if (e.getActionCommand().equals("copy")) {
				handler.copyRule(panel);
			} else if (e.getActionCommand().equals("cut")) {
				handler.cutRule(panel);
			} else if (e.getActionCommand().equals("paste")) {
				handler.pasteRule(panel);
			} else if (e.getActionCommand().equals(
					Workbench.getLocalizer().getLabel("XBUT_DELETE"))) {
				DeleteRuleAction deleteRuleAction = new DeleteRuleAction(panel);
				deleteRuleAction.actionPerformed(e);
			}
		}
	}

	/**
	 * Overrides the show method of Popup Menu to selectRow and enables/disables
	 * menu items
	 */
	public void show(Component invoker, int x, int y) {
		if (invoker instanceof WorkbenchTable && enabled) {
			Point pt = new Point(x, y);
			WorkbenchTable table = (WorkbenchTable) invoker;
			// rowAtPoint returns -1 when the click falls below the last row; that value is never
			// used as a selection.
			int selectedRow = ((JTable) table).rowAtPoint(pt);
			int[] prevSelRows = ((JTable) invoker).getSelectedRows();
			// With nothing selected, the clicked row becomes the selection so the actions have a
			// target.
			if (prevSelRows.length == 0) {
				if (selectedRow >= 0) {
					((JTable) invoker).setRowSelectionInterval(selectedRow,
							selectedRow);
				}
			} else {
				boolean isInRowInterval = false;
				for (int i = 0, n = prevSelRows.length; i < n; i++) {
					if (prevSelRows[i] == selectedRow) {
						isInRowInterval = true;
					}
				}

				// A click outside the current selection only replaces it when selectRow is set;
				// otherwise the existing multi-row selection is kept and acted on.
				if (!isInRowInterval && selectRow && selectedRow >= 0) {
					((JTable) invoker).setRowSelectionInterval(selectedRow,
							selectedRow);
				}
			}
			cutItem.setEnabled(true);
			copyItem.setEnabled(true);
			deleteItem.setEnabled(true);

			if (isPasteAllowed(invoker)) {
				pasteItem.setEnabled(true);
			} else {
				pasteItem.setEnabled(false);
			}

		} else if (invoker instanceof JScrollPane) {
			// A click on the scroll pane's empty area has no row under it, so only paste can
			// apply.
			if (enabled) {
				cutItem.setEnabled(false);
				copyItem.setEnabled(false);
				deleteItem.setEnabled(false);
				if (isPasteAllowed(invoker)) {
					pasteItem.setEnabled(true);
				} else {
					pasteItem.setEnabled(false);
				}
			} else {
				// When disabled, only copy is switched off here; cut, delete and paste were
				// already disabled by setEnabled.
				copyItem.setEnabled(false);
			}
		} else if (invoker instanceof JList && enabled) {
			cutItem.setEnabled(true);
			copyItem.setEnabled(true);
			deleteItem.setEnabled(true);
			if (isPasteAllowed(invoker)) {
				pasteItem.setEnabled(true);
			} else {
				pasteItem.setEnabled(false);
			}
		}
		// Orientation is reapplied on every show so the menu follows the current locale.
		GUIUtilities.checkAndApplyOrientation(this, Workbench.getLocalizer()
				.getLocale());
		super.show(invoker, x, y);

	}

	/**
	 * sets the selectRow attribute
	 * 
	 * @param selectRow
	 *            whether a row outside the current selection gets selected
	 *            when the menu is shown
	 */
	public void setSelectRow(boolean selectRow) {
		this.selectRow = selectRow;
	}

	/**
	 * Overrides the setEnabled method to change the enabled status of the
	 * cut, delete and paste menu items; the copy item is left unchanged
	 */
	public void setEnabled(boolean flag) {
		// Copy is deliberately left out so it stays usable while the menu is disabled; show
		// decides its state per invoker.
		cutItem.setEnabled(flag);
		deleteItem.setEnabled(flag);
		pasteItem.setEnabled(flag);
		// Read by show: while false, table and list invokers leave the items as they are.
		enabled = flag;
	}

	/**
	 * Checks for paste action is allowed for a particular table
	 * 
	 * @param invoker
	 * @return true if the clipboard holds entries matching the invoker's name
	 */
	private boolean isPasteAllowed(Component invoker) {
		// A null owner is passed because the contents are only read, never owned.
		Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard()
				.getContents(null);
		Object obj = null;
		try {
			if (tr != null
					&& tr
							.isDataFlavorSupported(ObjectTransferable.ArrayFlavor))
				obj = tr.getTransferData(ObjectTransferable.ArrayFlavor);
		} catch (UnsupportedFlavorException e) {
			// A flavor or IO failure is only logged and leaves obj null, so paste is reported as
			// not allowed.
			ConsoleLogger.error(e);
		} catch (IOException e) {
			ConsoleLogger.error(e);
		}

		if (obj == null)
			return false;

		// The clipboard array type must match the invoker's component name, e.g. a SourceInfo[]
		// can only be pasted into the component named "Source".
		if ((obj instanceof SourceInfo[])
				&& "Source".equals(invoker.getName()))
			return true;
		if ((obj instanceof MappingInfo[])
				&& "Mapping".equals(invoker.getName()))
			return true;
		if ((obj instanceof RuleInfo[])
				&& "Rule".equals(invoker.getName()))
			return true;

		return false;
	}
}
