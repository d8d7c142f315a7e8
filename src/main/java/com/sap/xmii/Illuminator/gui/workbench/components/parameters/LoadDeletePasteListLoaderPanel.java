/*
 * Lists object names for a chosen server and class type, and lets the user add names through a
 * selection dialog, through the file browser's current selection, or by dropping onto the list.
 * The Load and Paste buttons and drops all stop with a warning until setServerName supplies a
 * server. Paste and drop share populateSelectedFiles, so a drop adds the browser selection rather
 * than the dropped data. Delete does not change the list itself; it only fires a "deleteFile"
 * property change carrying the selected indices, so a listener must remove the items.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.MultipleObjectSelectionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JPanel;

public class LoadDeletePasteListLoaderPanel extends JPanel implements
		ActionListener, FocusListener, DropTargetListener {

	private static final long serialVersionUID = 1L;
	private ScrollableWorkbenchList list;
	private JButton loadButton,deleteButton,pasteFromBrowserButton;
	private WorkbenchListCustomPopupMenu listPopupMenu;
	/**
	 * The class type is passed to the selection dialog and chooses which file-browser query
	 * populateSelectedFiles uses; a null or empty value falls back to the plain selected files.
	 */
	private String strClass;
	/**
	 * This copy is what the Load dialog receives; setSelectionMode changes only this field, not
	 * the list's own mode.
	 */
	private int selectionMode;
	private String urlType = "File";
	/**
	 * While StringUtil.isNull reports this as null, Load, Paste and drop each show
	 * SERVER_NOT_SELECTED and do nothing.
	 */
	private String serverName = null;

	/**
	 * Uses a default list size of 150 by 200.
	 */
	public LoadDeletePasteListLoaderPanel(int selection_Mode) {
		layoutObjects(selection_Mode,new Dimension(150, 200));		
	}
	public LoadDeletePasteListLoaderPanel(int selection_Mode,
			Dimension preferredDimension) {
		layoutObjects(selection_Mode, preferredDimension);		
	}

	private void layoutObjects(int selection_Mode,
			Dimension preferredDimension) {
		list = new ScrollableWorkbenchList();
		list.getList().setAllowChange(false);
		list.getList().setSelectionMode(selection_Mode);
		setSelectionMode(selection_Mode);
		// Registering this panel as the list's drop target routes drops on the list to drop()
		// below; the component keeps the DropTarget, so no field is needed.
		new DropTarget(list.getList(),this);
		// The menu is built with this panel as its listener; actionPerformed treats its delete
		// item like the Delete button.
		listPopupMenu = new WorkbenchListCustomPopupMenu(this);

		// The popup trigger is checked on press, release and click, since platforms differ in
		// which mouse event is the trigger.
		list.getList().addMouseListener(new MouseListener() {
			public void mouseClicked(MouseEvent e) {
				if (e.isPopupTrigger()) {
					maybeShowPopup(e);
				}
			}

			public void mouseEntered(MouseEvent e) {
			}

			public void mouseExited(MouseEvent e) {
			}

			public void mousePressed(MouseEvent e) {
				if (e.isPopupTrigger()) {
					maybeShowPopup(e);
				}
			}

			public void mouseReleased(MouseEvent e) {
				if (e.isPopupTrigger()) {
					maybeShowPopup(e);
				}
			}
		});
		
		
		loadButton = new TinyButton(Workbench.getLocalizer()
				.getLabel("XMIT_LOAD"));
		loadButton.setPreferredSize(new Dimension(100,22));
		loadButton.addActionListener(this);
		deleteButton = new TinyButton(Workbench.getLocalizer()
				.getLabel("XMIT_DELETE"));
		deleteButton.setPreferredSize(new Dimension(100,22));
		deleteButton.addActionListener(this);
		
		pasteFromBrowserButton = new TinyButton(Workbench.getLocalizer()
				.getLabel("XBUT_PASTE_FROM_FBROWSER"));
		pasteFromBrowserButton.setPreferredSize(new Dimension(200,22));
		pasteFromBrowserButton.addActionListener(this);

		// Setting both minimum and preferred size stops the grid bag from shrinking the list below
		// the given dimension.
		list.setMinimumSize(preferredDimension);
		list.setPreferredSize(preferredDimension);
		
		this.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.smallSquareInsets;
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		c.gridwidth = 1;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		this.add(list, c);		
		
		// The buttons sit in a nested panel so they share the second row, each with weightx 1.0 so
		// they split its width.
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = ActionUtilities.smallSquareInsets;
		d.weightx = 1.0;
		d.fill = GridBagConstraints.HORIZONTAL;
		
		panel.add(loadButton, d);
		panel.add(deleteButton,d);
		panel.add(pasteFromBrowserButton,d);
		
		c.gridy++;
		c.gridwidth = 1;
		c.weightx = 0.33;
		// With weighty 0 here, only the list row takes extra vertical space.
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		this.add(panel, c);
	}

	public WorkbenchList getList() {
		return list.getList();
	}

	public String getClassType() {
		return strClass;
	}

	public void setClassType(String type) {
		strClass = type;
	}
	/**
	 * Sets the URL type (for example "File") of the objects that the list loads.
	 */
	public void setURLType(String type) {
		urlType = type;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent e) {
		String[] selectedFiles;
		if (e.getSource() == loadButton) {

			if (StringUtil.isNull(serverName)) {
				WorkbenchOptionPane
						.showWarningDialog(WorkbenchFrame.getInstance(),
								Workbench.getLocalizer().getMessage(
										"SERVER_NOT_SELECTED"));
				return;
			}
			MultipleObjectSelectionDialog myDialog = new MultipleObjectSelectionDialog(
					strClass, serverName, "", "", selectionMode);
			myDialog.show();
			if (myDialog.wasOKPressed()) {
				WorkbenchListModel wl2 = (list.getList()
						.getWorkbenchListModel());
				selectedFiles = myDialog.getSelectedFiles();
				// The chosen names are appended, then "selectedFile" is fired with a null old
				// value so listeners are notified each time.
				wl2.add(selectedFiles);
				firePropertyChange("selectedFile", null, selectedFiles);
			}
		} else if ((e.getSource() == deleteButton)
				|| (e.getSource() == listPopupMenu.getDeleteItem())) {
			// Nothing is removed here; the selected indices are handed to property listeners, and
			// the null old value makes the event fire even for an empty selection.
			firePropertyChange("deleteFile", null, list.getList()
					.getSelectedIndices());
		} else if (e.getSource() == pasteFromBrowserButton) {

			if (StringUtil.isNull(serverName)) {
				WorkbenchOptionPane
						.showWarningDialog(WorkbenchFrame.getInstance(),
										Workbench.getLocalizer().getMessage("SERVER_NOT_SELECTED"));
				return ;
			} else if (!WorkbenchUtils.checkAndWarnForVirtualServer(serverName,strClass)) {
				populateSelectedFiles();
			}
		}
	}
	private void populateSelectedFiles() {
		// Each branch below replaces this value and picks a matching message key; for example, a
		// class type of "KPIDefinition" reads getSelectedKPIDefinitionFiles and warns with
		// NO_KPI_DEFINITION_SELECTED.
		AbstractFileInfo[] itemList = FileBrowser.getInstance()
				.getSelectedFiles();
		String errorMessage = null;
		if (StringUtil.isNullOrEmpty(strClass)) {
			itemList = FileBrowser.getInstance().getSelectedFiles();
			errorMessage = "NO_OBJECT_SELECTED";
		} else if ("MDODefinition".equals(strClass)) {
			itemList = FileBrowser.getInstance()
					.getSelectedMDODefinitionFilesForMDOQuery();
			errorMessage = "NO_MDO_DEFINITION_SELECTED";
		} else if ("MDOPersistentDefinition".equals(strClass)) {
			itemList = FileBrowser.getInstance()
					.getSelectedMDOPersistentDefinitionFiles();
			errorMessage = "NO_MDO_PERSISTENT_DEFINITION_SELECTED";
		} else if ("BaseKPIDefinition".equals(strClass)
				|| "CompositeKPIDefinition".equals(strClass)
				|| "KPIDefinition".equals(strClass)) {
			itemList = FileBrowser.getInstance()
					.getSelectedKPIDefinitionFiles();
			errorMessage = "NO_KPI_DEFINITION_SELECTED";
		} else if ("KPIQuery".equals(strClass)) {
			itemList = FileBrowser.getInstance()
					.getSelectedKPIQueryFiles();
			errorMessage = "NO_KPI_QUERY_SELECTED";
		} else {
			itemList = FileBrowser.getInstance()
					.getSelectedFiles();
			errorMessage = "NO_OBJECT_SELECTED";
		}
		// A null or empty selection shows the branch's warning and adds nothing.
		if (itemList == null || itemList.length == 0) {
			WorkbenchOptionPane
					.showWarningDialog(
							WorkbenchFrame.getInstance(),
							Workbench.getLocalizer().getMessage(errorMessage));
			return;
		}
		WorkbenchListModel wl2 = (list.getList()
				.getWorkbenchListModel());
		for (int i = 0; i < itemList.length; i++) {
			// Full names are added one by one, and the event carries the AbstractFileInfo array,
			// not strings as Load sends.
			wl2.add(itemList[i].getFullName());
		}
		firePropertyChange("selectedFile", null, itemList);
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	public void dragExit(DropTargetEvent dte) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dragOver(DropTargetDragEvent dtde) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	public void drop(DropTargetDropEvent dtde) {
		// Without a server this returns after the warning, without calling acceptDrop or
		// rejectDrop.
		if (StringUtil.isNull(serverName)) {
			WorkbenchOptionPane
					.showWarningDialog(WorkbenchFrame.getInstance(),
							Workbench.getLocalizer().getMessage(
									"SERVER_NOT_SELECTED"));
			return;
		}
		if (WorkbenchUtils.checkAndWarnForVirtualServer(serverName,
				strClass)) {
			// When the virtual-server check returns true, the drop is rejected.
			dtde.rejectDrop();
			return;
		}
		Transferable tr = dtde.getTransferable();
		try {
			Object dropped = null;
			// The object-array flavor is tried before plain text; the converted value only decides
			// whether the drop is accepted.
			if (tr.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)){
				dropped = tr.getTransferData(ObjectTransferable.ArrayFlavor);
				dropped = (Object[]) dropped;
			}else if(tr.isDataFlavorSupported(DataFlavor.stringFlavor)){
				dropped = tr.getTransferData(DataFlavor.stringFlavor);
				dropped = WorkbenchUtils.stringToArray((String)dropped);
			}
			if (dropped != null) {
				// the dropped data only triggers adding the file browser selection
				populateSelectedFiles();
				// The drop is accepted and reported complete after populating, even if
				// populateSelectedFiles found an empty selection and only warned.
				dtde.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
				dtde.dropComplete(true);
			} else {
				dtde.rejectDrop();
			}
		} catch (UnsupportedFlavorException e) {
			ConsoleLogger.warn(e);
		} catch (IOException e) {
			ConsoleLogger.error(e);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
	 */
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		// Focus given to this panel is passed on to the inner list.
		this.list.getList().grabFocus();
		this.list.getList().requestFocus();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
	}

	public int getSelectionMode() {
		return selectionMode;
	}

	/**
	 * Call this before Load, since the dialog reads this field; the list's own mode stays as
	 * layoutObjects set it.
	 */
	public void setSelectionMode(int selection_Mode) {
		this.selectionMode = selection_Mode;
	}

	private void maybeShowPopup(MouseEvent e) {
		// The panel takes focus first, and the menu opens only when the event comes from the inner
		// WorkbenchList, at the click position.
		requestFocus();
		if (e.isPopupTrigger()) {
			Object source = e.getSource();
			if (source instanceof WorkbenchList) {
				listPopupMenu.show(e.getComponent(), e.getX(), e.getY());
			}
		}
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}
}
