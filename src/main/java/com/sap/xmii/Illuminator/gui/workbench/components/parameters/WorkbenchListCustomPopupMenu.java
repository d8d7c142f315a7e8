package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.ui.GUIUtilities;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup with a single Delete item whose action is handled by the given panel rather than by this
 * menu.
 */
public class WorkbenchListCustomPopupMenu extends JPopupMenu {

	/**
	 * {@link JMenuItem} to delete an item from the WorkbenchList srcList  
	 */
	private JMenuItem deleteItem = null;

	/**
	 * {@link WorkbenchList} whose contents are being passed to the {@link LoadDeletePasteListLoaderPanel} panel.
	 */
	private WorkbenchList srcList = null;

	/**
	 * {@link LoadDeletePasteListLoaderPanel} panel which handles the delete action of this menu.
	 */
	private LoadDeletePasteListLoaderPanel panel = null;

	/**
	 * location of the click within the JList to highlight, on which operations will be performed (delete, paste) 
	 */
	private int mouseClickIndex = -1;


	/**
	 * Generates the popup menu for the {@link LoadDeletePasteListLoaderPanel} panel. 
	 * Panel must be passed in as the actionListener for the delete button is in the panel passed in 
	 */
	public WorkbenchListCustomPopupMenu(LoadDeletePasteListLoaderPanel panel) {
		this.panel = panel;
		this.deleteItem = new JMenuItem(  Workbench.getLocalizer().getLabel("XMIT_DELETE"));
		this.add(deleteItem);
		deleteItem.addActionListener(new AbstractAction() {
		  public void actionPerformed(ActionEvent e) {
        // Forwards the event so the panel decides what is deleted.
        WorkbenchListCustomPopupMenu.this.panel.actionPerformed(e);
		  }      
		});
	}

	/**
	 * Sets the source component (WorkbenchList), and adjust the location of the PopupMenu, based on where the mouse click was 
	 */
	public void show(Component invoker, int x, int y) {

		// Only a WorkbenchList invoker updates srcList and the item state; other invokers show the
		// menu with the previous settings.
		if (invoker instanceof WorkbenchList) {
			this.srcList = ((WorkbenchList) invoker);
			Point pt = new Point(x, y);

			mouseClickIndex = srcList.locationToIndex(pt);
			// Delete is offered only when something is selected, independent of whether the list
			// allows changes.
			this.deleteItem.setEnabled(!srcList.isSelectionEmpty());

		}

		// Orientation is applied on each show so a locale change takes effect without rebuilding
		// the menu.
		GUIUtilities.checkAndApplyOrientation(this, Workbench.getLocalizer().getLocale());
		super.show(invoker, x, y);
	}

	/**
	 * get members to do further custome adjusting
	 * ie assign different action listener
	 * @return the delete menu item
	 */
	public JMenuItem getDeleteItem() {
		return deleteItem;
	}

}
