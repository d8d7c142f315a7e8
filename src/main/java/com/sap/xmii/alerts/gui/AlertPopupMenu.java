package com.sap.xmii.alerts.gui;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.CutCopyPasteMenuCreator;
import com.sap.xmii.alerts.actions.DeleteContainerPropertyAction;
import com.sap.xmii.alerts.actions.DeleteFollowupAction;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;
import com.sap.xmii.xacute.valuemapping.editors.actions.CutCopyPasteHandler;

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
 * This class represents a context-sensitive popupmenu for cut copy paste
 * operations that can be used in various panels of the Alert Definition dialog
 * when a popup is requested.
 *
 */
public class AlertPopupMenu extends JPopupMenu implements ActionListener {

	private JMenuItem cutItem = null;
	private JMenuItem copyItem = null;
	private JMenuItem pasteItem = null;
	private JMenuItem deleteItem = null;
	private AlertGeneralPanel panel = null;
	private CutCopyPasteHandler handler = new CutCopyPasteHandler();

	/**
	 * If this flag is true, then the row will be selected on clicking right
	 * mouse button.
	 */
	private boolean selectRow = false;
	private boolean enabled = true;

	/**
	 * Constructs the popupMenu. Places cutitem,copyItem,pasteItem and the
	 * delete item.
	 * 
	 * @param label
	 *            Label of the popupMenu. It decides which handler actions are
	 *            invoked by the menu items.
	 */
	public AlertPopupMenu(String label, AlertGeneralPanel panel) {
		super(label);
		// The creator builds the cut, copy and paste items for this menu; their action commands
		// are matched in actionPerformed as "copy", "cut" and "paste".
		CutCopyPasteMenuCreator ccp = new CutCopyPasteMenuCreator(this);
		this.panel = panel;

		this.cutItem = ccp.getCutItem();
		add(cutItem);

		this.copyItem = ccp.getCopyItem();
		add(copyItem);

		this.pasteItem = ccp.getPasteItem();
		add(pasteItem);

		add(new JSeparator());

		this.deleteItem = new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
		this.deleteItem.addActionListener(this);
		
		add(this.deleteItem);
	}

	/**
	 * Delegates the respective methods(which perform cut copy paste operations
	 * based on the actioncommand that is set when a popup menu item is invoked.
	 * 
	 */

	public void actionPerformed(ActionEvent e) {

		// The menu label chooses the command set; only "followup" and "container" are handled, and
		// any other label makes every item a no-op.
		if (getLabel().equals("followup")) {
			if (e.getActionCommand().equals("copy")) {
				handler.copyFollowupAction(panel);
			} else if (e.getActionCommand().equals("cut")) {
				handler.cutFollowupAction(panel);
			} else if (e.getActionCommand().equals("paste")) {
				handler.pasteFollowupAction(panel);
			} else if (e.getActionCommand().equals(Workbench.getLocalizer().getLabel("XBUT_DELETE"))) {
				DeleteFollowupAction deleteFollowupAction = new DeleteFollowupAction(this.panel);
				deleteFollowupAction.actionPerformed(e);
			}
		} else if (getLabel().equals("container")) {
			if (e.getActionCommand().equals("copy")) {
				handler.copyContainerPropAction(panel);
			} else if (e.getActionCommand().equals("cut")) {
				handler.cutContainerPropAction(panel);
			} else if (e.getActionCommand().equals("paste")) {
				handler.pasteContainerPropAction(panel);
			} else if (e.getActionCommand().equals(Workbench.getLocalizer().getLabel("XBUT_DELETE"))) {
				DeleteContainerPropertyAction deleteContainerPropertyaction = new DeleteContainerPropertyAction(
						this.panel);
				deleteContainerPropertyaction.actionPerformed(e);
			}
		}

	}

	/**
	 * Overridden to customize the common popup.(Disabling/enabling menu items
	 * and setting rowinterval based on user clicked point)   .
	 */
	public void show(Component invoker, int x, int y) {
		if (invoker instanceof WorkbenchTable && enabled) {
			Point pt = new Point(x, y);
			WorkbenchTable table = (WorkbenchTable) invoker;
			// rowAtPoint gives -1 when the click is below the last row; that value is never used
			// as a selection.
			int selectedRow = table.rowAtPoint(pt);
			int[] prevSelRows = ((JTable) invoker).getSelectedRows();

			// With nothing selected, the clicked row becomes the selection, so cut, copy and
			// delete, which are enabled below, act on that row.
			if (prevSelRows.length == 0) {
				if (selectedRow >= 0) {
					((JTable) invoker).setRowSelectionInterval(selectedRow, selectedRow);
				}
			} else {
				boolean isInRowInterval = false;
				int n = prevSelRows.length;

				for (int i = 0; i < n; i++) {
					if (prevSelRows[i] == selectedRow)
						isInRowInterval = true;
				}

				// A click inside the current selection keeps a multi-row selection intact; a click
				// outside replaces it only when selectRow is set.
				if (!(isInRowInterval)) {
					if (selectRow && selectedRow >= 0) {
						// select only the clicked row
						((JTable) invoker).setRowSelectionInterval(selectedRow, selectedRow);
					}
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
			// On the empty area of a scroll pane there is no row to act on, so only paste can be
			// enabled.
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
				// When the menu is disabled, setEnabled has already turned off cut, delete and
				// paste; copy is also turned off here for the scroll pane case.
				copyItem.setEnabled(false);
			}

		} else if (invoker instanceof JList) {
			if (enabled) {

				cutItem.setEnabled(true);
				copyItem.setEnabled(true);
				deleteItem.setEnabled(true);
				if (isPasteAllowed(invoker)) {

					pasteItem.setEnabled(true);
				} else {
					pasteItem.setEnabled(false);
				}
			}
		}

		// Orientation is applied on every show, just before display, so the layout follows the
		// current locale.
		GUIUtilities.checkAndApplyOrientation(this, Workbench.getLocalizer().getLocale());
		super.show(invoker, x, y);
	}

	/**
	 * Sets whether to select the clicked row on a right click.
	 * 
	 * @param selectRow
	 *            If true, the clicked row is selected when it lies outside the
	 *            current selection.
	 * 
	 */
	public void setSelectRow(boolean selectRow) {
		this.selectRow = selectRow;
	}

	/**
	 * Overridden to disable/enable the cut, delete and paste items.
	 */
	public void setEnabled(boolean flag) {
		this.cutItem.setEnabled(flag);
		this.deleteItem.setEnabled(flag);
		this.pasteItem.setEnabled(flag);
		// The flag is read again in show, so a later popup does not re-enable items that were
		// switched off here.
		enabled = flag;
	}

	/**
	 * Checks whether the paste is allowed on the component This method checks
	 * for the ObjectTransferable content in the clipboard.
	 * 
	 * @param invoker
	 *            invoking component
	 * 
	 * @return true if object transferable array data is present in the
	 *         clipboard and the invoker is named "followup" or "container",
	 *         otherwise false.
	 */
	private boolean isPasteAllowed(Component invoker) {
		// Reads the system clipboard each time the menu is shown, so paste also reflects content
		// copied after the menu was built.
		Transferable tr = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(null);
		Object obj = null;
		try {
			if ((tr != null) && tr.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)) {
				obj = tr.getTransferData(ObjectTransferable.ArrayFlavor);
			}
		} catch (UnsupportedFlavorException e) {
			ConsoleLogger.error(e);
		} catch (IOException e) {
			ConsoleLogger.error(e);
		}
		// Both an empty clipboard and a failed read leave obj null, and paste is then refused.
		if (obj == null)
			return false;

		// Paste needs array data and an invoker named "followup" or "container"; the component
		// name is checked, not the menu label.
		if (obj instanceof Object[] && "followup".equals(invoker.getName())) {

			return true;
		}

		else if (obj instanceof Object[] && "container".equals(invoker.getName())) {
			return true;
		} else
			return false;

	}
}
