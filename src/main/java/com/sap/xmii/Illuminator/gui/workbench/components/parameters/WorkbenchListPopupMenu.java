package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.TransferActionListener;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.CutCopyPasteMenuCreator;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;

/**
 *
 * A pop-up menu for the Illuminator {@link WorkbenchList} component. The cut, copy and paste menu events are handled generically by
 * the {@link TransferActionListener} instance.
 *
 *
 */
public class WorkbenchListPopupMenu extends JPopupMenu {
	/**
	 * The generic component creator {@link CutCopyPasteMenuCreator} for this class.  The {@link #show(Component,int,int)} method
	 * determines whether the {@link WorkbenchList} associated with this menu creator allows changes or not, and enables the
	 * following menu items accordingly:
	 * <ul>
	 * <li>Cut Item</li>
	 * <li>Paste Item</li>
	 * </ul>
	 */
	private CutCopyPasteMenuCreator menuCreator =
			new CutCopyPasteMenuCreator(TransferActionListener.getInstance());

	/**
	 * clears the whole selection of the list.
	 */
	private JMenuItem clearAllSelectionItem = null;

	/**
	 * removes the clicked entry from the selection of the list.
	 */
	private JMenuItem clearSelectionItem = null;

	/**
	 * deletes the selected entries from the list.
	 */
	private JMenuItem deleteItem = null;

	/**
	 * The {@link WorkbenchList} which to which this {@link WorkbenchListPopupMenu} is being added as a pop-up.
	 */
	private WorkbenchList srcList = null;

	/**
	 * index of a {@link WorkbenchList}.
	 */
	private int mouseClickIndex = -1;

	/**
	 * Creates a pop-up menu for elements within the {@link WorkbenchList} component with the cut, copy and paste items of the
	 * {@link CutCopyPasteMenuCreator}, followed by the selection and delete items.
	 */
	public WorkbenchListPopupMenu() {
		// Order is cut, copy, paste, separator, then clear selection, clear all and delete.
		super();

		this.add(menuCreator.getCutItem());
		this.add(menuCreator.getCopyItem());
		this.add(menuCreator.getPasteItem());
		this.add(new JSeparator());

		// Clear Selection Item
		clearSelectionItem =
				new JMenuItem(
						Workbench.getLocalizer().getLabel("XBUT_CLEAR_SELECTION")
				);
		clearSelectionItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// srcList is set in show, so these actions assume the menu was shown for a
				// WorkbenchList first.
				srcList.clearTargetSelections(mouseClickIndex);
			}
		});

		this.add(clearSelectionItem);

		// Clear All Selection Items
		clearAllSelectionItem =
				new JMenuItem(
						Workbench.getLocalizer().getLabel("XBUT_CLEAR_ALL_SELECTION")
				);
		clearAllSelectionItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				srcList.clearSelection();
			}
		});

		this.add(clearAllSelectionItem);

		deleteItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_DELETE"));
		this.add(deleteItem);

		deleteItem.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// deleteListEntries itself returns without change when the list does not allow
				// changes.
				WorkbenchList.deleteListEntries(srcList, srcList.getSelectedValues());
			}
		});

	}

	/**
	 * Sets the source component (the {@link WorkbenchList} instance), and adjust the location of the {@link
	 * WorkbenchListPopupMenu}, based on where the mouse click was receieved by the {@link javax.swing.event.MouseInputListener} associated
	 * with that JList.
	 *
	 */
	public void show(Component invoker, int x, int y) {

		if (invoker instanceof WorkbenchList) {
			this.srcList = ((WorkbenchList) invoker);
			Point pt = new Point(x, y);

			// locationToIndex gives the nearest row, not -1, for a click below the last entry in a
			// non-empty list, so clear selection may act on that row.
			mouseClickIndex = srcList.locationToIndex(pt);

			// Cut and paste follow allowChange; copy is always enabled.
			menuCreator.getCutItem().setEnabled(srcList.allowChange());
			menuCreator.getCutItem().setVisible(true);
			menuCreator.getCopyItem().setEnabled(true);
			menuCreator.getCopyItem().setVisible(true);
			menuCreator.getPasteItem().setEnabled(srcList.allowChange());
			menuCreator.getPasteItem().setVisible(true);

			// Both clear items are disabled when the list forbids an empty selection, since
			// clearing would be undone by its listener.
			boolean allowClear = !srcList.shouldDisallowNoSelection() && !srcList.isSelectionEmpty();
			clearSelectionItem.setEnabled(allowClear);
			clearAllSelectionItem.setEnabled(allowClear);

			deleteItem.setEnabled(srcList.allowChange());
		}

		// Orientation is refreshed on every show to follow the current locale.
		GUIUtilities.checkAndApplyOrientation(this, Workbench.getLocalizer().getLocale());

		super.show(invoker, x, y);
	}

}
