package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileInfoChangeListener;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * HandlePropertiesPanel displays Handle specific properties in a tabular form.
 */
public class HandlePropertiesPanel extends JPanel implements FileInfoChangeListener {
	private WorkbenchHandle selectedHandle = null;
	private JButton refreshButton = null;
	private WorkbenchTable propertiesTable = null;

	/**
	 * The column labels are localized once, when the class loads, and are not updated if the
	 * locale changes later.
	 */
	private static final String[] cols = {Workbench.getLocalizer().getLabel("XCOL_NAME"), Workbench.getLocalizer().getLabel("XCOL_VALUE")};
	/**
	 * Creates the HandlePropertiesPanel. It renders all the components and lays them out.
	 * <p>
	 * This panel has a Refresh button under which it has a table, showing different aspects
	 * of the selected handle like, name of the file/folder, create/modified date, check out state etc.
	 * </p>
	 */
	public HandlePropertiesPanel() {
		refreshButton = new TinyButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH")); //$NON-NLS-1$
		//Setting accessible name for refresh button
		refreshButton.getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XBUT_REFRESH") + " " + Workbench.getLocalizer().getLabel("XGRP_PROPERTIES"));
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The action reads the field when the button is clicked, so it refreshes whichever
				// handle was last selected.
				refreshComponent(selectedHandle);
			}
		});
		if (propertiesTable == null) {
			propertiesTable = new WorkbenchTable(new DefaultTableModel());
			propertiesTable.setAllowChange(false);
			propertiesTable.getTableHeader().setReorderingAllowed(false);
			propertiesTable.setCellSelectionEnabled(true);
			propertiesTable.setRowSelectionAllowed(true);
			propertiesTable.setColumnSelectionAllowed(false);
			propertiesTable.setToolTipText(Workbench.getLocalizer().getLabel("XGRP_PROPERTIES"));
			//Setting accessible name for properties table
			propertiesTable.getAccessibleContext().setAccessibleName(Workbench.getLocalizer().getLabel("XGRP_PROPERTIES"));
		}
		setLayout(new java.awt.BorderLayout());
		add(refreshButton,java.awt.BorderLayout.PAGE_START);
		add(new FastScrollPane(propertiesTable), java.awt.BorderLayout.CENTER);
	}

	/**
	 * Refreshes the handle properties component in Workbench
	 */
	public void refreshComponent(WorkbenchHandle selectedHandle) {
		this.selectedHandle = selectedHandle;
		// Each call starts a new worker. Overlapping refreshes can finish in any order, and the
		// last one to finish sets the model.
		refresh(selectedHandle);
	}

	/**
	 * Refreshes the handle properties component
	 *
	 * @param selectedHandle the selected handle in Workbench
	 */
	private void refresh(final WorkbenchHandle selectedHandle) {
		ThreadCreator worker = new ThreadCreator() {

			@Override
            public Object construct() {
				try {
					DefaultTableModel model = new NonEditableTableModel(cols, 0);
					// A null or untitled handle yields an empty model with only the headers, which
					// clears the table.
					if ( selectedHandle != null && !selectedHandle.isUntitled()) {
						model.addRow(new Object[] {Workbench.getLocalizer().getLabel("XCOL_NAME"), selectedHandle.getName()}); //$NON-NLS-1$
						model.addRow(new Object[] {Workbench.getLocalizer().getLabel("XCOL_FULL_NAME"), selectedHandle.getFullPath()}); //$NON-NLS-1$
						if(selectedHandle.isFile()){
							// The cast assumes every file handle is an AbstractFileInfo.
							AbstractFileInfo file = (AbstractFileInfo)selectedHandle;
							model.addRow(new Object[] {Workbench.getLocalizer().getLabel("XFLD_FILE_TYPE"), String.valueOf(file.getClassType())}); //$NON-NLS-1$
							
							if (!file.isTemporary() && !file.isUntitled()) {
								try{
									if (!file.isUntitled()) {
										// The server update runs before the dates and users are
										// read, so those rows show fresh values. A failure is only
										// logged, and the rows then show whatever was cached.
										ClientCatalogUtilities.UpdateFileProperties(HostConnection.getServiceConnection(), file);
									}
								} catch (Exception e) {
									ConsoleLogger.debug(e);
								}
							}
							// The pattern has no zone, so times are shown in the client's default
							// time zone.
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");  //$NON-NLS-1$
							Date dCreated = file.getCreated();
							Date dModified = file.getModified();
							if (dCreated != null)
								model.addRow(new Object[] {Workbench.getLocalizer().getLabel("XCOL_CREATED"), df.format(dCreated)}); //$NON-NLS-1$
							else
								model.addRow(new Object[] {Workbench.getLocalizer().getLabel("XCOL_CREATED"), ""}); //$NON-NLS-1$
							model.addRow(new Object[] {Workbench.getLocalizer().getLabel("XCOL_CREATED_BY"), file.getCreatedBy()}); //$NON-NLS-1$
							if (dModified != null)
								model.addRow(new Object[] {Workbench.getLocalizer().getLabel("XCOL_MODIFIED"), df.format(dModified)}); //$NON-NLS-1$
							else
								model.addRow(new Object[] {Workbench.getLocalizer().getLabel("XCOL_MODIFIED"), ""}); //$NON-NLS-1$
							model.addRow(new Object[] {Workbench.getLocalizer().getLabel("XCOL_MODIFIED_BY"), file.getModifiedBy()}); //$NON-NLS-1$

							// Locked-by and version rows appear only when NWDI is available and
							// the file is shared.
							if(Workbench.isNWDIAvailable() && file.isShared()){
								//add some source control specific props
								model.addRow(new Object[] {Workbench.getLocalizer().getLabel("XCOL_LOCKED_BY"), file.getCheckedOutBy()}); //$NON-NLS-1$
								model.addRow(new Object[] {Workbench.getLocalizer().getLabel("XCOL_VERSION"), file.getVersion()}); //$NON-NLS-1$
							}

							// The listener is added on every refresh and never removed here. A
							// change fired by the file calls refreshComponent again, which makes
							// that file the selected handle.
							file.addHasChangesListener(HandlePropertiesPanel.this);
						}
						else {
							WorkbenchFolder folder = (WorkbenchFolder)selectedHandle;
							model.addRow(new Object[] {"IsWebFolder" , String.valueOf(folder.isWebFolder())});
							model.addRow(new Object[] {"IsProjectFolder" , String.valueOf(folder.isProject())});
						}
						model.addRow(new Object[] {Workbench.getLocalizer().getLabel("XCOL_HAS_CHANGES"), String.valueOf(selectedHandle.hasChanges())}); //$NON-NLS-1$
					}
					return model;
				} catch (Throwable t) {
					// Catching Throwable means even errors come back as values instead of ending
					// the worker silently.
					return t;
				}
			}
			@Override
            public void finished() {
				// finished is expected to run on the event thread, so swapping the model and
				// resizing columns is done here, not in construct.
				Object retObj = get();
				if (retObj instanceof Throwable) {
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), (Throwable)retObj);
				}
				else if (retObj instanceof TableModel) {
					propertiesTable.setModel((TableModel)retObj);
					// The widths must be set again after every setModel, because a new model
					// rebuilds the column model. The name column is kept between 60 and 115px.
					propertiesTable.getColumnModel().getColumn(0).setMinWidth(60);
					propertiesTable.getColumnModel().getColumn(0).setWidth(100);
					propertiesTable.getColumnModel().getColumn(0).setPreferredWidth(100);
					propertiesTable.getColumnModel().getColumn(0).setMaxWidth(115);
				}
			}
		};
		worker.start();
	}

	// This class acts as a non-editable table model for properties table
	private final class NonEditableTableModel extends DefaultTableModel {

		/**
		 * Creates a non-editable table model.
		 * 
		 * @param cols column names.
		 * @param rowCount number of rows.
		 */		
		public NonEditableTableModel(String[] cols, int rowCount) {
			super(cols, rowCount);
		}

		/**
		 * Returns false always. Thereby, making the properties table non-editable
		 */
		@Override
        public boolean isCellEditable(int row,int column) {
			return false;
		}
	}

	/**
	 * Method defined by FileInfoChangeListener.
	 */
	public void hasChangeFired(AbstractFileInfo file) {
		refreshComponent(file);
	}

}
