/*
 * Builds the workbench's horizontal, non-floatable toolbar of icon buttons for file operations.
 * Every button except New reports clicks to this toolbar's single actionPerformed, which
 * identifies the button by identity and calls WorkbenchActionHandler with either the file open in
 * FileHolder or the selection in FileBrowser. Each button also binds F6 to move focus to the
 * tabbed pane on the desktop's left side. Once built, the toolbar listens for host role changes
 * and turns the editing buttons on or off.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.WorkbenchActionHandler;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.NewAction;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.MainBrowserPane;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.common.ui.JAButton;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.IRoleChangeListener;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;

public class WorkbenchToolBar extends JToolBar implements ActionListener, IRoleChangeListener {

	/**
	 * Field initializers run before the constructor body, so this button already has the toolbar
	 * as a listener when the constructor replaces its behaviour with NewAction.
	 */
	private JButton newButton = new ToolBarButton(WorkbenchIcons.NEW_ICON);
	private JButton loadButton;
	private JButton saveButton;
	private JButton saveAsButton;
	private JButton saveAllButton;
	private JButton testButton;
	private JButton deleteButton;
	private JButton closeButton;
	private JButton closeAllButton;
	private JButton findFileButton;
	private JButton findNextButton;

	/**
	 * Adds the enclosing toolbar as this button's ActionListener, which is why actionPerformed
	 * must compare the event source against each field.
	 */
	class ToolBarButton extends JAButton {
		public ToolBarButton(ImageIcon icon) {
			super(icon);
			addActionListener(WorkbenchToolBar.this);
			setHorizontalTextPosition(SwingConstants.RIGHT);
			setVerticalTextPosition(SwingConstants.BOTTOM);
			putClientProperty("buttontype", "AppToolbar");
			setFocusable(true);
		}
	}

	public WorkbenchToolBar() {
		super(SwingConstants.HORIZONTAL);
		// setAction copies the action's properties onto the button, so the text is cleared and the
		// tooltip set only after this call. actionPerformed has no branch for this button, so only
		// NewAction reacts to its clicks.
		newButton.setAction(new NewAction());
		setSkipAction(newButton);
		newButton.setText("");
		newButton.setToolTipText(Workbench.getLocalizer().getLabel("XBUT_NEW"));

		add(newButton);

		loadButton = new ToolBarButton(WorkbenchIcons.LOAD_ICON);
		loadButton.setToolTipText(Workbench.getLocalizer().getLabel("XMIT_LOAD"));
		setSkipAction(loadButton);
		add(loadButton);

		addSeparator();

		saveButton = new ToolBarButton(WorkbenchIcons.SAVE_ICON);
		saveButton.setToolTipText(Workbench.getLocalizer().getLabel("XBUT_SAVE"));
		setSkipAction(saveButton);

		add(saveButton);

		saveAsButton = new ToolBarButton(WorkbenchIcons.SAVEAS_ICON);
		saveAsButton.setToolTipText(Workbench.getLocalizer().getLabel("XMIT_SAVEAS"));
		setSkipAction(saveAsButton);
		add(saveAsButton);

		saveAllButton = new ToolBarButton(WorkbenchIcons.SAVEALL_ICON);
		saveAllButton.setToolTipText(Workbench.getLocalizer().getLabel("XMIT_SAVEALL"));
		setSkipAction(saveAllButton);
		add(saveAllButton);

		addSeparator();

		deleteButton = new ToolBarButton(WorkbenchIcons.DELETE_ICON);
		deleteButton.setToolTipText(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
		setSkipAction(deleteButton);
		add(deleteButton);

		testButton = new ToolBarButton(WorkbenchIcons.TEST_ICON);
		testButton.setToolTipText(Workbench.getLocalizer().getLabel("XMIT_TEST"));
		setSkipAction(testButton);
		add(testButton);

		addSeparator();

		closeButton = new ToolBarButton(WorkbenchIcons.CLOSE_ICON);
		closeButton.setToolTipText(Workbench.getLocalizer().getLabel("XBUT_CLOSE"));
		setSkipAction(closeButton);
		add(closeButton);

		closeAllButton = new ToolBarButton(WorkbenchIcons.CLOSE_ALL_ICON);
		closeAllButton.setToolTipText(Workbench.getLocalizer().getLabel("XMIT_CLOSE_ALL"));
		setSkipAction(closeAllButton);
		add(closeAllButton);

		addSeparator();

		findFileButton = new ToolBarButton(WorkbenchIcons.FIND_FILE_ICON);
		findFileButton.setToolTipText(Workbench.getLocalizer().getLabel("XMIT_FIND_FILE"));
		setSkipAction(findFileButton);
		add(findFileButton);

		findNextButton = new ToolBarButton(WorkbenchIcons.FIND_NEXT_ICON);
		findNextButton.setToolTipText(Workbench.getLocalizer().getLabel("XMIT_FIND_NEXT"));
		setSkipAction(findNextButton);
		add(findNextButton);

		addSeparator();

		// Keeps the toolbar fixed in place, so the user cannot drag it out of the frame.
		setFloatable(false);

		getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XTIT_WORKBENCH_TOOLBAR"));
		// Registered last, so every button field is assigned before rolesChanged can touch it.
		HostConnection.addRoleChangeListener(this);
	}

	/**
	 * WHEN_IN_FOCUSED_WINDOW fires F6 whenever the window has focus, not only when this button
	 * does. Every button gets the same binding, and any one of them handles the key.
	 */
	private void setSkipAction(JButton button) {
		button.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(
				KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0), "performSkip");
		button.getActionMap().put("performSkip", new SkipAction());
	}

	class SkipAction extends AbstractAction {
		public void actionPerformed(ActionEvent e) {
			// Assumes the desktop's left component is a JSplitPane whose own left component is a
			// JTabbedPane; any other layout makes these casts throw ClassCastException.
			MainBrowserPane mainBrowserPane = WorkbenchFrame.getInstance().getDesktopPane();
			JSplitPane splitPane = (JSplitPane) mainBrowserPane.getLeftComponent();
			JTabbedPane tabbedPane = (JTabbedPane)splitPane.getLeftComponent();
			// A component that is not focusable cannot take focus, so focusability is switched on
			// before the request.
			tabbedPane.setFocusable(true);
			tabbedPane.requestFocusInWindow();
		}
	}
	
	/**
	 * Save, Save As, Save All and Close do nothing when no file is open. Test and Delete fall back
	 * to the browser selection instead.
	 */
	public void actionPerformed(ActionEvent e) {
		WorkbenchHandle[] list;
		AbstractFileInfo currentFile = FileHolder.getInstance().getCurrentFile();
		if (e.getSource() == saveButton) {
			if (currentFile != null) {
				WorkbenchActionHandler.doAction(currentFile, WorkbenchActionHandler.SAVE);
			}
		} else if (e.getSource() == saveAsButton) {
			if (currentFile != null) {
				WorkbenchActionHandler.doAction(currentFile, WorkbenchActionHandler.SAVEAS);
			}
		} else if (e.getSource() == saveAllButton) {
			if (currentFile != null) {
				WorkbenchActionHandler.doAction(currentFile, WorkbenchActionHandler.SAVEALL);
			}
		} else if (e.getSource() == testButton) {
			if (currentFile == null) {
				// Test with nothing open runs on the files selected in the browser, using
				// getSelectedFiles rather than handles.
				WorkbenchActionHandler.doAction(FileBrowser.getInstance().getSelectedFiles(), WorkbenchActionHandler.TEST);
			} else {
				WorkbenchActionHandler.doAction(currentFile, WorkbenchActionHandler.TEST);
			}
		} else if (e.getSource() == deleteButton) {
			if (currentFile == null) {
				// If nothing is selected, the user sees a message and no delete request is sent.
				WorkbenchHandle[] _list = FileBrowser.getInstance().getSelectedHandles();
				if (_list.length == 0) {
					WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer()
							.getMessage("SELECT_A_FILE"));
					return;
				}
				WorkbenchActionHandler.doAction(_list, WorkbenchActionHandler.DELETE);
			} else {
				WorkbenchActionHandler.doAction(currentFile, WorkbenchActionHandler.DELETE);
			}
		} else if (e.getSource() == closeButton) {
			if (currentFile != null) {
				WorkbenchActionHandler.doAction(currentFile, WorkbenchActionHandler.CLOSE);
			}
		} else if (e.getSource() == closeAllButton) {
			// Close All, Find File and Find Next forward currentFile even when it is null and
			// leave that case to the handler.
			WorkbenchActionHandler.doAction(currentFile, WorkbenchActionHandler.CLOSEALL);
		} else if (e.getSource() == loadButton) {
			// Load ignores the open file and acts only on the browser selection, so a null or
			// empty selection stops with a prompt.
			list = FileBrowser.getInstance().getSelectedHandles();
			if (list == null || list.length == 0) {
				WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(), Workbench.getLocalizer()
						.getMessage("SELECT_A_FILE"));
				return;
			}
			WorkbenchActionHandler.doAction(list, WorkbenchActionHandler.LOAD);
		} else if (e.getSource() == findFileButton) {
			WorkbenchActionHandler.doAction(currentFile, WorkbenchActionHandler.FINDFILE);
		} else if (e.getSource() == findNextButton) {
			WorkbenchActionHandler.doAction(currentFile, WorkbenchActionHandler.FINDNEXT);
		}
	}

	/**
	 * Only a role list holding exactly that one role disables the buttons. For example,
	 * ["SAP_JAVA_NWADMIN_CENTRAL_READONLY"] disables Save, Save As, Save All, Test and Delete,
	 * while the same role plus any second role re-enables all five. New, Load, Close, Close All
	 * and the find buttons are not touched here.
	 */
	public void rolesChanged(List<String> roles) {
		if (roles.size() == 1 && roles.contains("SAP_JAVA_NWADMIN_CENTRAL_READONLY")) {
			saveButton.setEnabled(false);
			saveAsButton.setEnabled(false);
			saveAllButton.setEnabled(false);
			testButton.setEnabled(false);
			deleteButton.setEnabled(false);
		} else {
			saveButton.setEnabled(true);
			saveAsButton.setEnabled(true);
			saveAllButton.setEnabled(true);
			testButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
	}
}
