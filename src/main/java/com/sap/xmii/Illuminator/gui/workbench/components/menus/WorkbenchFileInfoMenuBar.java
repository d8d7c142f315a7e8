package com.sap.xmii.Illuminator.gui.workbench.components.menus;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.common.ui.MnemonicUtils;

import java.util.List;

import javax.swing.JMenu;

/**
 * Swaps the top-level menus to those of the file in focus, keeping File, Source Control and Help
 * around them.
 */
public class WorkbenchFileInfoMenuBar extends WorkbenchDefaultMenu {

	/**
	 * constructor
	 * 
	 * @param parent
	 *            <code>WorkbenchFrame</code> parent frame
	 */
	public WorkbenchFileInfoMenuBar(final WorkbenchFrame parent) {
		super(parent);
	}

	/**
	 * sets the menubar to the menus of the handle
	 * 
	 * @param handle
	 *            <code>WorkbenchHandle</code> file or directory
	 */
	public void setHandle(final WorkbenchHandle handle) {
		// reset to default menus
		if (handle == null) {
			resetMenu();
		} else {
			// if file, set menu from the file info menus
			if (handle.isFile()) {
				AbstractFileInfo file = (AbstractFileInfo) handle;

				List menuList = file.getMenus();
				// All menus are removed first so each call rebuilds the bar from scratch in a
				// fixed order.
				removeAll();

				// Always add the File menu
				add(getMenuFile());

				if ((menuList == null) || (menuList.size() == 0)) {
					// if the filetype does not provide any menu, re-add default menu
					add(getMenuEdit());
					add(getMenuTools());
				} else {
					int count = menuList.size();

					// Add menu associated with the file
					for (int i = 0; i < count; i++) {
						Object menuItem = menuList.get(i);

						// Only JMenu entries of the file's menu list are added; any other objects
						// are ignored.
						if (menuItem instanceof JMenu) {
							JMenu menu = (JMenu) menuItem;
							add(menu);
						}
					}
				}

				if (Workbench.isNWDIAvailable()) {
					add(getMenuSourceControl());
				}

				add(getMenuHelp());
				setHelpMenu(getMenuHelp());

				// Mnemonics are set up again after each rebuild because the set of menus has
				// changed.
				MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this);
			}
		}
	}

	/**
	 * add the default menus of the menubar
	 */
	private void resetMenu() {
		removeAll();
		add(getMenuFile());
		add(getMenuEdit());
		add(getMenuTools());

		if (Workbench.isNWDIAvailable()) {
			add(getMenuSourceControl());
		}

		add(getMenuHelp());
		setHelpMenu(getMenuHelp());
		MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this);
	}
}
