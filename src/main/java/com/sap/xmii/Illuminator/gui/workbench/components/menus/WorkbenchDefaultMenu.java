/*
 * Builds the workbench's main menu bar from localized labels and shared item lists, and routes
 * menu actions to the frame, the help service and focus targets. The constructor assembles File,
 * Edit, Tools, Navigation, Source Control and Help, adding Navigation only when
 * HostConnection.isAccessible() is true and Source Control only when Workbench.isNWDIAvailable()
 * is true. One static WorkbenchMenuCreator supplies the File and Source Control items and is
 * refreshed through fireMenuCreatorUpdate when File, Source Control or Help is selected and before
 * each action this bar handles. The Settings item opens a preferences dialog, applies the chosen
 * values to the running workbench, then persists them on a ThreadCreator.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.menus;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.MainBrowserPane;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.EditMenuCreator;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.ToolsMenuCreator;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.WorkbenchMenuCreator;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.HelpServiceUtils;
import com.sap.xmii.bls.gui.workbench.core.StatusCollector;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;
import com.sap.xmii.xacute.editors.shared.components.LookAndFeelInitializer;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.UIManager;

public class WorkbenchDefaultMenu extends JMenuBar
		implements ActionListener, ItemListener {

	/**
	 * Used only to shut the workbench down when Exit is chosen.
	 */
	private WorkbenchFrame parentFrame;
	private JMenuItem miFileExit = null;
	private JMenuItem miFileTree = null;
	private JMenuItem miActionPanel = null;
	private JMenuItem miMainCanvas = null;
	private JMenuItem workbenchHelpItem = null;
	private JMenuItem workbenchContentHelpItem = null;
	private JMenuItem workbenchI5ChartJSDOCItem = null;
	/**
	 * Static, so every instance of this bar and its subclasses shares the same creator and
	 * therefore the same File and Source Control item objects.
	 */
	static WorkbenchMenuCreator menuCreator = new WorkbenchMenuCreator();
	private JMenu menuFile = null;
	private JMenu menuEdit = null;
	private JMenu menuTools = null;
	private JMenu menuNav = null;
	private JMenu menuSourceControl = null;
	private JMenu menuHelp = null;
	private JSeparator preferencesSeparator = new JSeparator();
	private JMenuItem legendItem = null;
	private JMenuItem preferencesItem = null;

	/**
	 * constructs the default menu
	 *
	 * @param parent frame of the Workbench
	 */
	public WorkbenchDefaultMenu(final WorkbenchFrame parent) {
		super();
		parentFrame = parent;

		// File
		menuFile = new JMenu(Workbench.getLocalizer().getLabel("XFLD_FILE"));
		// Selecting this menu fires itemStateChanged, which refreshes the creator's items just
		// before the menu is shown.
		menuFile.addItemListener(this);

		Iterator fileMenuItems = menuCreator.getFileMenuItems().iterator();

		while (fileMenuItems.hasNext()) {
			Object item = fileMenuItems.next();

			// The creator's list mixes menu items and separators; entries of any other type are
			// skipped.
			if (item instanceof JMenuItem) {
				menuFile.add((JMenuItem) item);
				((JMenuItem) item).addActionListener(this);
			} else {
				if (item instanceof JSeparator) {
					menuFile.add((JSeparator) item);
				}
			}
		}

		// Exit is appended after a separator so it always ends the File menu, below whatever the
		// creator supplied.
		menuFile.addSeparator();

		miFileExit = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_EXIT"));
		miFileExit.addActionListener(this);
		menuFile.add(miFileExit);

		// Tools Menu
		ToolsMenuCreator toolsMenuCreator = new ToolsMenuCreator(menuCreator);
		menuTools = toolsMenuCreator.createToolsMenu();

		// Source Control Menu
		menuSourceControl = new JMenu(Workbench.getLocalizer().getLabel("XMIT_SOURCE_CONTROL"));
		menuSourceControl.setMnemonic(java.awt.event.KeyEvent.VK_U);
		menuSourceControl.addItemListener(this);

		Iterator sourceControlMenuItems = menuCreator.getSourceControlMenuItems().iterator();
		while (sourceControlMenuItems.hasNext()) {
			Object item = sourceControlMenuItems.next();

			if (item instanceof JMenuItem) {
				// Unlike the File items, these items do not get this bar as their action listener,
				// so actionPerformed never handles them.
				menuSourceControl.add((JMenuItem) item);
			} else {
				if (item instanceof JSeparator) {
					menuSourceControl.add((JSeparator) item);
				}
			}
		}

		// Navigation Menu
		menuNav = new JMenu(Workbench.getLocalizer().getLabel("XFLD_NAV"));
		// The Navigation items move keyboard focus, with Ctrl+F2, Ctrl+F3 and Ctrl+F4 reaching the
		// file tree, action panel and main canvas.
		miFileTree = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_FILETREE"));
		miFileTree.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, InputEvent.CTRL_MASK));
		miFileTree.addActionListener(this);
		menuNav.add(miFileTree);

		miActionPanel = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_ACTIONPANEL"));
		miActionPanel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.CTRL_MASK));
		miActionPanel.addActionListener(this);
		menuNav.add(miActionPanel);

		miMainCanvas = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_MAINCANVAS"));
		miMainCanvas.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F4, InputEvent.CTRL_MASK));
		miMainCanvas.addActionListener(this);
		menuNav.add(miMainCanvas);

		//Edit
		EditMenuCreator editMenuCreator = new EditMenuCreator();
		menuEdit = editMenuCreator.createEditMenu(menuCreator);

		// Help
		menuHelp = new JMenu(Workbench.getLocalizer().getLabel("XBUT_HELP"));
		workbenchContentHelpItem =
				new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_WORKBENCH_CONTENT_HELP"), KeyEvent.VK_C);
		workbenchContentHelpItem.setMnemonic('C');
		workbenchContentHelpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F11, InputEvent.CTRL_MASK));
		workbenchContentHelpItem.addActionListener(this);
		// Starts hidden; fireMenuCreatorUpdate shows it only while FileHolder reports a current
		// file.
		workbenchContentHelpItem.setVisible(false);

		menuHelp.add(workbenchContentHelpItem);
		workbenchHelpItem =
				new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_WORKBENCH_HELP"), KeyEvent.VK_W);
		workbenchHelpItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F10, InputEvent.CTRL_MASK));
		workbenchHelpItem.addActionListener(this);
		menuHelp.add(workbenchHelpItem);
		workbenchI5ChartJSDOCItem = new JMenuItem(Workbench.getLocalizer().getLabel("I5JSDOC"));
		workbenchI5ChartJSDOCItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The URL is the extended host followed by a fixed documentation path. If
				// getExtendedHost throws, an error dialog is shown and showDocument is still
				// called with whatever was appended before the failure.
				StringBuffer strLine = new StringBuffer();
				try {
					String host = JavaWebStartUtilities.getExtendedHost();
					strLine.append(host);
					strLine.append("/XMII/JSDOC/i5ChartAllClasses.html");
				} catch (Exception ex) {
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
				}
				JavaWebStartUtilities.showDocument(strLine.toString());
			}
		});
		menuHelp.add(workbenchI5ChartJSDOCItem);

		//Info
		legendItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_LEGEND"));
		legendItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				LegendDialog dialog = new LegendDialog();
				dialog.setVisible(true);
			}
		});

		//settings
		preferencesSeparator.setVisible(true);
		preferencesItem = new JMenuItem(Workbench.getLocalizer().getLabel("XMIT_SETTINGS"));
		preferencesItem.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				final PreferencesDialog dialog = new PreferencesDialog();
				// Captured before the dialog opens so the timeout fields can be filled from the
				// live connection.
				ServiceConnection conn = HostConnection.getServiceConnection();
				// Kept so the look and feel selected in the dialog can be compared with the one in
				// use now.
				final String originalLookAndFeel = UIManager.getLookAndFeel().getName();

				dialog.setDragThreshold(System.getProperty("awt.dnd.drag.threshold"));
				dialog.setScrollCustomPanels(HostConnection.shouldScrollCustomPanels());
				dialog.setUseInternalPanels(HostConnection.shouldUseInternalPanels());
				dialog.setAccessibility(HostConnection.isAccessible());
				dialog.setFontSize(LookAndFeelInitializer.getDefaultFontSize());
				dialog.setHeaderFontSize(LookAndFeelInitializer.getHeaderFontSize());
				dialog.setLookAndFeel(originalLookAndFeel);
				dialog.setLogType(HostConnection.getPreferredLogType());
				dialog.setSelectedFont(LookAndFeelInitializer.getFontFace());
				dialog.setDebugState(ConsoleLogger.isDebugEnabled());
				dialog.setFileTreeSyncState(WorkbenchFrame.getInstance().getFileTreeSyncState());
				dialog.setStatusPollingFrequency(StatusCollector.getPollingFrequency());
				dialog.setShowKPIWarnings(HostConnection.isShowKPIWarnings());

				// Set timeout values
				if (conn instanceof RemoteServiceConnection) {
					dialog.setConnectTimeout(String.valueOf(
							((RemoteServiceConnection) conn).getConnection().getConnectTimeout()));
					dialog.setReadTimeout(String.valueOf(((RemoteServiceConnection) conn).getConnection().getReadTimeout()));
				} else {
					dialog.setConnectTimeout(System.getProperty("sun.net.client.defaultConnectTimeout"));
					dialog.setReadTimeout(System.getProperty("sun.net.client.defaultReadTimeout"));
				}

				dialog.setBreakPointTimeout(HostConnection.getBreakPointTimeout());
				// bWasOKPressed is read right after this call, so the code relies on show()
				// returning only after the dialog has closed.
				dialog.show();

				if (dialog.bWasOKPressed) {
					final String selectedLookAndFeel = dialog.getLookAndFeel();

					// A changed look and feel is not applied now. The user is told a restart is
					// needed, and the new name is only persisted below.
					if (!originalLookAndFeel.equals(selectedLookAndFeel)) {

						WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
								Workbench.getLocalizer().getMessage("RESTART_NEEDED"));
					}

					HostConnection.setShowKPIWarnings(dialog.getShowKPIWarnings());
					System.setProperty("awt.dnd.drag.threshold", dialog.getDragThreshold());

					LookAndFeelInitializer.updateFonts(dialog.getFontSize(), dialog.getHeaderFontSize());
					LookAndFeelInitializer.updateFontFace(dialog.getSelectedFont());
					HostConnection.setAccessibility(dialog.isAccessibility());
					HostConnection.setScrollCustomPanels(dialog.shouldScrollCustomPanels());
					HostConnection.setUseInternalPanels(dialog.shouldUseInternalPanels());
					HostConnection.setPreferredLogType(dialog.getLogType());

					// Get timeout values
					String connectTimeout = dialog.getConnectTimeout();
					String readTimeout = dialog.getReadTimeout();
					String breakPointTimeout = dialog.getBreakPointTimeout();

					// Reset timeout values
					HostConnection.setConnectTimeout(connectTimeout);
					HostConnection.setReadTimeout(readTimeout);
					HostConnection.setBreakPointTimeout(breakPointTimeout);

					ConsoleLogger.getInstance().setDebug(dialog.getDebugState());
					WorkbenchFrame.getInstance().setFileTreeSyncState(dialog.getFileTreeSyncState());

					final String freq = dialog.getStatusPollingFrequency();
					// A non-numeric frequency throws NumberFormatException here, after the earlier
					// settings are applied and before anything is persisted.
					StatusCollector.setPollingFrequency(Integer.parseInt(freq));

					// Saving runs in a ThreadCreator. construct returns the first exception it
					// hits, or null, and finished reads that value back through get() to report
					// failures in a dialog.
					ThreadCreator muffinSaverThread = new ThreadCreator() {
						public Object construct() {
							// Each preference is written under a fixed key as a string. If any
							// write throws, the remaining keys are not written.
							try {
								JavaWebStartUtilities.setMuffinValue("DefaultFontSize",
										String.valueOf(dialog.getFontSize()));
								JavaWebStartUtilities.setMuffinValue("HeaderFontSize",
										String.valueOf(dialog.getHeaderFontSize()));
								JavaWebStartUtilities.setMuffinValue("AccessibilitySetting",
										String.valueOf(dialog.isAccessibility()));
								JavaWebStartUtilities.setMuffinValue("LookAndFeel", selectedLookAndFeel);
								JavaWebStartUtilities.setMuffinValue("DragThresholdKey", dialog.getDragThreshold());
								JavaWebStartUtilities.setMuffinValue("ShouldScrollCustomPanelsKey",
										String.valueOf(dialog.shouldScrollCustomPanels()));
								JavaWebStartUtilities.setMuffinValue("ConnectTimeoutKey",
										HostConnection.getConnectTimeout());
								JavaWebStartUtilities.setMuffinValue("ReadTimeoutKey", HostConnection.getReadTimeout());
								JavaWebStartUtilities.setMuffinValue("BreakPointTimeoutKey",
										HostConnection.getBreakPointTimeout());
								JavaWebStartUtilities.setMuffinValue("UseInternalPanelsKey",
										String.valueOf(dialog.shouldUseInternalPanels()));
								JavaWebStartUtilities.setMuffinValue("LogTypeKey", dialog.getLogType());
								JavaWebStartUtilities.setMuffinValue("DefaultFontFace", dialog.getSelectedFont());
								JavaWebStartUtilities.setMuffinValue("DebugState",
										String.valueOf(dialog.getDebugState()));
								JavaWebStartUtilities.setMuffinValue("FileTreeSyncState",
										String.valueOf(dialog.getFileTreeSyncState()));
								JavaWebStartUtilities.setMuffinValue("StatusPollingFrequency",
										String.valueOf(dialog.getStatusPollingFrequency()));
								JavaWebStartUtilities.setMuffinValue("ShowKPIWarnings",
										String.valueOf(dialog.getShowKPIWarnings()));
							} catch (Exception ex2) {
								return ex2;
							}

							return null;
						}

						public void finished() {
							Exception ex = (Exception) this.get();

							if (ex != null) {
								WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
							}
						}
					};

					muffinSaverThread.start();
				}
			}
		});
		// Help ends with a separator, then Settings and Legend, below the help and documentation
		// entries.
		menuHelp.add(preferencesSeparator);
		menuHelp.add(preferencesItem);
		menuHelp.add(legendItem);
		menuHelp.addItemListener(this);

		// Menus are added in order. The Edit and Tools menus come from their own creators and are
		// reused by WorkbenchFileInfoMenuBar through the getters.
		add(menuFile);
		add(menuEdit);
		add(menuTools);
		if (HostConnection.isAccessible()) {

			add(menuNav);
		}

		if (Workbench.isNWDIAvailable()) {

			add(menuSourceControl);
		}

		add(menuHelp);

		// Calls this class's override, which only stores the reference.
		setHelpMenu(menuHelp);
	}

	/**
	 * Fires the implemented Action for the items
	 */
	public void actionPerformed(final ActionEvent e) {
		// The bar is disabled while an action runs, and the finally block re-enables it even when
		// a handler throws.
		setEnabled(false);

		// update menu creator
		fireMenuCreatorUpdate();

		try {
			// Sources are compared by identity against the items built in the constructor.
			if (e.getSource() == miFileExit) {
				parentFrame.shutdown();
			} else {
				if (e.getSource() == workbenchContentHelpItem) {
					HelpServiceUtils.callContextSensitiveHelp();
				} else {
					if (e.getSource() == workbenchHelpItem) {
						HelpServiceUtils.callWorkbenchMainHelp();
					} else {
						if (e.getSource() == miFileTree) {
							FileBrowser.getInstance().requestFocusInWindow();
						} else {
							if (e.getSource() == miActionPanel) {
								ActionPanel.getFocusableComponent().requestFocusInWindow();
							} else {
								if (e.getSource() == miMainCanvas) {
									MainBrowserPane.getInstance().getFocusableComponent().requestFocusInWindow();
								}
							}
						}
					}
				}
			}
		} finally {
			setEnabled(true);
		}
	}

	/**
	 * Refreshes the menu items when a menu gets selected
	 */
	public void itemStateChanged(final ItemEvent e) {
		// DESELECTED events are ignored, so each menu opening causes one refresh.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			fireMenuCreatorUpdate();
		}
	}

	/**
	 * Shows the content help item only while a file is open and updates the
	 * menu items for the handles selected in the file browser.
	 */
	private void fireMenuCreatorUpdate() {
		// The content help item is visible exactly when a current file exists. For example, with
		// no file open, Ctrl+F11 has no visible item to trigger.
		AbstractFileInfo file = FileHolder.getInstance().getCurrentFile();

		if (file != null) {
			workbenchContentHelpItem.setVisible(true);
		} else {
			workbenchContentHelpItem.setVisible(false);
		}

		// The selected handles come from the file browser singleton, and this bar is passed so the
		// creator can adjust it.
		menuCreator.updateMenuItems(FileBrowser.getInstance().getSelectedHandles(), true, this);
	}

	/**
	 * sets the helpmenu of the menubar
	 */
	public void setHelpMenu(JMenu menu) {
		// Overrides JMenuBar.setHelpMenu and only replaces the field. The menu is not added to the
		// bar, so callers must also call add themselves.
		menuHelp = menu;
	}

	/**
	 * returns the helpmenu of the menubar
	 */
	public JMenu getHelpMenu() {
		// Returns the same field as getMenuHelp.
		return menuHelp;
	}

	/**
	 * Returns the menuEdit.
	 * @return JMenu
	 */
	public JMenu getMenuEdit() {
		return menuEdit;
	}

	/**
	 * Returns the menuFile.
	 * @return JMenu
	 */
	public JMenu getMenuFile() {
		return menuFile;
	}

	/**
	 * Returns the menuSourceControl.
	 * @return JMenu
	 */
	public JMenu getMenuSourceControl() {
		return menuSourceControl;
	}

	/**
	 * Returns the menuTools.
	 * @return JMenu
	 */
	public JMenu getMenuTools() {
		return menuTools;
	}

	/**
	 * Returns the menuHelp.
	 * @return JMenu
	 */
	public JMenu getMenuHelp() {
		return menuHelp;
	}

	/**
	 * Returns the menuNav.
	 * @return JMenu
	 */
	public JMenu getMenuNav() {
		// Built in every instance, even when the constructor does not add it to the bar because
		// accessibility is off.
		return menuNav;
	}

}
