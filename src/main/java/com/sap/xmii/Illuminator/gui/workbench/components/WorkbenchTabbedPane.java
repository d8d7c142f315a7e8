/*
 * Shows one tab for each loaded file in the shared FileHolder and keeps the two in step in both
 * directions. As a FileHolder listener it adds, removes, renames and re-titles tabs when the
 * holder reports changes, and it marks modified files with a " *" suffix on the title. The other
 * direction runs through chgListener, which copies the user's tab selection into the holder. Every
 * holder-driven method that can move the selection detaches chgListener first and re-attaches it
 * in a finally block, so a selection change made by the pane is not echoed back into the holder.
 * All lookups assume tab i shows the holder's file at index i.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.FindInFileBrowserAction;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTransferHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.WorkbenchPopupMenu;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.FileInfoChangeListener;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileHolderListener;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.common.FileConstants;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTabbedPane;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicTabbedPaneUI;

/**
 * Overrides the default JTabbedPane insofar that it registers itself as listener to the FileHolder<br>
 * 
 * If selection changes, the FileHolder selection will be updated.<br>
 * 
 * If a file is added to the FileHolder, the tab will be created.
 * 
 * @see com.sap.xmii.Illuminator.gui.workbench.core.FileHolder
 * @see com.sap.xmii.Illuminator.gui.workbench.core.IFileHolderListener
 * @see javax.swing.JTabbedPane
 */
public class WorkbenchTabbedPane extends JATabbedPane implements FileInfoChangeListener, IFileHolderListener {

	public final static List tabList = new ArrayList();

	/**
	 * Kept in a field so the same instance can be removed and added again around programmatic tab
	 * changes.
	 */
	private ChangeListener chgListener = null;
	private static WorkbenchTabbedPane instance = null;

	/**
	 * Shows options like Save As etc.
	 */
	private static WorkbenchPopupMenu tabbedFileMenu = new WorkbenchPopupMenu();

	/**
	 * Lazily creates the shared pane; the method is synchronized so two concurrent first calls
	 * still produce a single instance.
	 */
	public static synchronized WorkbenchTabbedPane getInstance() {
		if (instance == null) {
			instance = new WorkbenchTabbedPane();
		}
		return instance;
	}

	/**
	 * Construct a <code>JTabbedPane</code> with default tab placement of
	 * <code>SwingConstants.TOP</code>.
	 */
	public WorkbenchTabbedPane() {
		super();

		setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);

		addMouseListener(new TabMouseListener());
		// In scroll layout, BasicTabbedPaneUI paints the tabs on an inner panel held by its
		// tabScroller, so mouse events on the tabs go to that panel rather than to this pane.
		// Reflection reaches that panel and adds a second listener to it. Any failure is swallowed
		// and leaves only the pane-level listener; this includes a UI that is not a
		// BasicTabbedPaneUI (a failed cast), a missing field or a denied access.
		try {
			BasicTabbedPaneUI ui = (BasicTabbedPaneUI) getUI();
			Field tsField = BasicTabbedPaneUI.class
					.getDeclaredField("tabScroller");
			tsField.setAccessible(true);
			Object ts = tsField.get(ui);
			if (ts != null) {
				Field tpField = ts.getClass().getDeclaredField("tabPanel");
				tpField.setAccessible(true);
				JComponent c = (JComponent) tpField.get(ts);
				c.addMouseListener(new TabMouseListener());
			}
		} catch (Exception e) {
			// the UI may not provide a scrollable tab panel
		}

		FileHolder.getInstance().addFileListener(this);

		// Maps the new selected index to the holder's file; if the holder returns null, for
		// example when nothing is selected, the holder's current file is left unchanged.
		chgListener = new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				int idx = getSelectedIndex();
				AbstractFileInfo currentFile = FileHolder.getInstance().getFile(idx);
				if (currentFile != null) {
					FileHolder.getInstance().setCurrentFile(currentFile);
				}
			}

		};
		addChangeListener(chgListener);

		WorkbenchTransferHandler.assignActions(this);
		// Gives the shared popup menu this pane and an action that opens the menu for the selected
		// tab.
		tabbedFileMenu.preparePopupMenu(this, new ActivatePopupMenuAction());
	}

	private class ActivatePopupMenuAction extends AbstractAction {
		public ActivatePopupMenuAction() {
			super("ActivatePopupMenu");
		}

		/**
		 * Places the menu at the source component's own x/y position, not at a mouse location, and
		 * only when a tab is selected and the holder has a file for it.
		 */
		public void actionPerformed(ActionEvent e) {
			Component comp = (Component) e.getSource();
			int idx = getSelectedIndex();
			if (idx > -1) {
				WorkbenchHandle selectedFile = FileHolder.getInstance().getFile(idx);
				if (selectedFile != null) {
					tabbedFileMenu.show(comp, comp.getX(), comp.getY(), selectedFile);
				}
			}
		}
	}

	/**
	 * Binds Ctrl+PageUp and Ctrl+PageDown in this pane's default (focused) input map, replacing
	 * any earlier entries under the same action keys.
	 */
	public void setCycleActions(AbstractAction leftCycleAction, AbstractAction rightCycleAction) {
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, InputEvent.CTRL_MASK), "cycleTabLeft");
		getActionMap().put("cycleTabLeft", leftCycleAction);
		getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, InputEvent.CTRL_MASK), "cycleTabRight");
		getActionMap().put("cycleTabRight", rightCycleAction);
	}

	/**
	 * Returns the selected tab's title without the modification marker, or null when no tab is
	 * selected.
	 */
	protected String getSelectedName() {
		int selectedIndex = getSelectedIndex();
		if (selectedIndex > -1 && selectedIndex < getTabCount()) {
			return this.getTitleAt(selectedIndex, false);
		}
		return null;

	}

	/**
	 * Listens for mouse events on the tabs.
	 */
	private class TabMouseListener extends MouseAdapter {
		public TabMouseListener() {
		}

		/**
		 * A double click passes the file under the pointer to FindInFileBrowserAction so the file
		 * browser can locate it.
		 */
		public void mouseClicked(MouseEvent ev) {
			if (ev.getClickCount() == 2) {
				int selectedIndex = indexAtLocation(ev.getX(), ev.getY());
				FindInFileBrowserAction.syncFileToFileTree(FileHolder.getInstance().getFile(selectedIndex));
			}
		}

		public void mousePressed(MouseEvent ev) {
			mouseController(ev);
		}

		public void mouseReleased(MouseEvent ev) {
			mouseController(ev);
		}

		/**
		 * Called on both press and release. Both select the tab under the pointer, but only a
		 * left-button release updates the holder, and only when its current index differs. Swing
		 * reports the popup trigger on press on some platforms and on release on others, so the
		 * trigger is checked on both events.
		 */
		private void mouseController(MouseEvent e) {
			int selectedIndex = indexAtLocation(e.getX(), e.getY());
			if (selectedIndex > -1) {
				setSelectedIndex(selectedIndex);
			}
			if (e.getButton() == MouseEvent.BUTTON1 && e.getID() == MouseEvent.MOUSE_RELEASED) {
				if (selectedIndex > -1 && FileHolder.getInstance().getCurrentIndex() != selectedIndex) {
					FileHolder.getInstance().setCurrentFile(selectedIndex);
				}
			} else if (e.isPopupTrigger()) {
				if (selectedIndex > -1) {
					WorkbenchHandle selectedFile = FileHolder.getInstance().getFile(selectedIndex);
					if (selectedFile != null) {
						tabbedFileMenu.show(e.getComponent(), e.getX(), e.getY(), selectedFile);
					}
				}
			}
		}
	}

	/**
	 * Tries up to four titles in turn: the name as given, the name with " *",
	 * FileConstants.getFileName(name), and that result with " *". For example, "Report" matches
	 * either a "Report" tab or a modified "Report *" tab.
	 */
	public int indexOfTab(String name) {
		int index = super.indexOfTab(name);
		if (index == -1) {
			index = super.indexOfTab(name + " *");
		}
		if (index == -1) {
			index = super.indexOfTab(FileConstants.getFileName(name));
		}
		if (index == -1) {
			index = super.indexOfTab(FileConstants.getFileName(name) + " *");
		}
		return index;
	}

	/**
	 * Returns the tab title at <code>index</code>.
	 * 
	 * @param withAsterisk
	 *            if <code>true</code> the name is returned including the " *" needed to signal modification. Otherwise
	 *            the name without the asterisk is returned.
	 */
	public String getTitleAt(int index, boolean withAsterisk) {
		// Returns null for an index outside 0 to tabCount-1. When the title ends in "*", the last
		// two characters are cut off, so "b.xml *" becomes "b.xml". Any Throwable is logged and
		// turned into null.
		try {
			if (index <= -1 || index >= getTabCount()) {
				return null;
			}
			if (withAsterisk) {
				return super.getTitleAt(index);
			}
			String name = super.getTitleAt(index);
			if (name != null && name.endsWith("*")) {
				return name.substring(0, name.length() - 2).trim();
			}
			return name;
		} catch (Throwable t) {
			ConsoleLogger.warn("TabbedPane getTitleAt " + index + " " + withAsterisk);
			ConsoleLogger.error(t);
			return null;
		}
	}

	/**
	 * This method gets called when the data of file has changed.
	 */
	public void hasChangeFired(AbstractFileInfo file) {
		// The index comes from the holder, not from a title search. The " *" is added only when
		// the title has no "*" at all. It is removed by resetting the title to the file's display
		// name.
		String filename = file.getDisplayName();
		boolean hasChanges = file.hasChanges();
		int index = FileHolder.getInstance().indexOf(file);
		if (index > -1) {
			if (hasChanges) {
				if (getTitleAt(index, true).indexOf("*") == -1) {
					setTitleAt(index, filename + " *");
				}
			} else {
				if (getTitleAt(index, true).indexOf("*") > -1) {
					setTitleAt(index, filename);
				}
			}
		}
	}

	/**
	 * Only loaded files get a tab. The tab's content is an empty JLabel, and its tooltip is the
	 * file's full name. The listener is detached because adding the first tab selects it, which
	 * would fire a change event.
	 */
	public void fileAdded(AbstractFileInfo file) {
		removeChangeListener(chgListener);
		try {
			if (file != null && file.isLoaded()) {
				ImageIcon icon = FileConstants.setLoadedFileIcon(file);

				addTab(FileConstants.getTitle(file), icon, new JLabel(), file.getFullName());
			}
		} finally {
			addChangeListener(chgListener);
		}
	}

	public void fileRemoved(int oldIndex) {
		removeChangeListener(chgListener);
		try {
			if (oldIndex > -1 && getTabCount() > 0) {
				remove(oldIndex);
			}
			// Once the last tab is gone, the selection is cleared explicitly and the pane is
			// reset.
			if (getTabCount() == 0) {
				setSelectedIndex(-1);
				removeAllTabs();
			}
			// Invalidates, repaints and revalidates so the tab strip is laid out again after the
			// removal.
			invalidate();
			repaint();
			validate();
		} finally {
			addChangeListener(chgListener);
		}
	}

	/**
	 * Each index must still be valid in the holder. The title, tooltip and icon are refreshed in
	 * place, and the selection does not change.
	 */
	public void filesRenamed(int[] oldIndex) {
		int n = oldIndex.length;
		for (int i = 0; i < n; i++) {
			AbstractFileInfo file = FileHolder.getInstance().getFile(oldIndex[i]);
			setTitleAt(oldIndex[i], file.getFileName());
			setToolTipTextAt(oldIndex[i], file.getFullName());
			setIconAt(oldIndex[i], FileConstants.setLoadedFileIcon(file));
		}
	}

	public void filesRemoved(int[] oldIndex) {
		removeChangeListener(chgListener);
		try {
			int tabCount = getTabCount();
			if (tabCount == 0) {
				setSelectedIndex(-1);
				removeAllTabs();
			} else {
				int n = oldIndex.length;
				// The tab count is read again before each removal, so an index at or past the
				// shrinking end is skipped instead of throwing.
				for (int i = 0; i < n; i++) {
					tabCount = getTabCount();
					if (oldIndex[i] > -1 && oldIndex[i] < tabCount) {
						this.remove(oldIndex[i]);
					}
				}
				tabCount = getTabCount();
				if (tabCount == 0) {
					setSelectedIndex(-1);
					removeAllTabs();
				}
			}
			invalidate();
			repaint();
			validate();
		} finally {
			addChangeListener(chgListener);
		}
	}

	public void allFilesRemoved() {
		removeChangeListener(chgListener);
		try {
			setSelectedIndex(-1);
			removeAllTabs();
		} finally {
			addChangeListener(chgListener);
		}
	}

	public void fileContentsChanged() {

	}

	public void currentFileSelectionChanged(AbstractFileInfo file) {
	}

	/**
	 * Selects the tab of the given file without notifying the FileHolder.
	 */
	public void changeFileSelection(AbstractFileInfo file) {
		// If the holder's index for the file is outside the tab range, the last tab is selected
		// instead; a file that is not loaded changes nothing.
		removeChangeListener(chgListener);
		try {
			getSelectedIndex();
			if (file != null && file.isLoaded()) {
				int index = FileHolder.getInstance().indexOf(file);
				if (index < getTabCount() && index >= 0) {
					setSelectedIndex(index);
				} else {
					setSelectedIndex(getTabCount() - 1);
				}
			}
		} finally {
			addChangeListener(chgListener);
		}
	}

	/**
	 * Calling startListening while the pane is already listening registers chgListener a second
	 * time, so calls should come in stop/start pairs.
	 */
	public void stopListening() {
		removeChangeListener(chgListener);
	}

	public void startListening() {
		addChangeListener(chgListener);
	}

}
