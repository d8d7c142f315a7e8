/*
 * Lets the user view and edit the runtime values of shared properties on the server. Choosing a
 * folder in the project box loads its property list into a table. The table model wraps the
 * returned list directly. Selecting a row fetches that property again from the server and shows
 * its active or default value, depending on the memory box, in a value editor. Each refresh,
 * clear, reset or save button makes one server call for the selected row and then redisplays. A
 * shared dirty flag is set when the editor value differs from the row's runtime value; while it is
 * set, row changes, list refreshes, memory switches and most buttons first offer to save.
 */
package com.sap.xmii.xacute.properties.editors;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.VariantDataEditor;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableModel;

public class RuntimePropertyPanel extends JPanel {
	/**
	 * Its selected item is turned into a project name with String.valueOf when the property list
	 * is loaded.
	 */
	private JComboBox projectsBox;;
	private JTable propertyTable;
	private VariantDataEditor runtimePropertyEditor;
	private JButton refreshListButton;
	/**
	 * Index 0 shows a property's active value and index 1 its default value.
	 */
	private JComboBox memorySourceBox;
	private JButton refreshPropertyValueButton;
	private JButton clearPropertyValueButton;
	private JButton resetPropertyValueButton;
	private JButton savePropertyValueButton;

	/**
	 * The components must exist before layoutComponents adds them. Building them also loads the
	 * project list and the first project's properties from the server.
	 */
	public RuntimePropertyPanel() {
		createLayoutComponents();
		layoutComponents();
	}

	/**
	 * Records info as the property the editor edits. For a non-null info, it reloads the property
	 * through displayMemoryValue, finding its row with indexOf, which compares by equals. A null
	 * info sets the editor to the NULL type and disables all four value buttons.
	 */
	private void updatePropertyEditor(SharedPropertyInfo info) {
		editedInfo = info;
		boolean enableEditor = false;
		if (info == null) {
			enableEditor = false;
		}

		else {
			enableEditor = true;
		}
		int memorySourceIdx = memorySourceBox.getSelectedIndex();
		if (enableEditor) {
			displayMemoryValue(memorySourceIdx, ((SharedPropertyTableModel) propertyTable.getModel()).getRows()
					.indexOf(info), info);
		} else {
			runtimePropertyEditor.updateType(VariantDataTypes.NULL);
		}
		// Editing and saving are allowed only while index 0, the active memory, is shown. With the
		// default memory the value can be viewed, refreshed, cleared or reset, but not changed.
		runtimePropertyEditor.setEnabled(enableEditor && memorySourceIdx == 0); // need
																				// to
																				// check
																				// which
																				// mem
																				// buffer
																				// we're
																				// looking
																				// at
		refreshPropertyValueButton.setEnabled(enableEditor);
		clearPropertyValueButton.setEnabled(enableEditor);
		resetPropertyValueButton.setEnabled(enableEditor);
		savePropertyValueButton.setEnabled(enableEditor && memorySourceIdx == 0);

		// force a re-layout
		WorkbenchFrame.getInstance().invalidate();
		WorkbenchFrame.getInstance().validate();
		WorkbenchFrame.getInstance().repaint();
		// Dirty state is dropped because the editor now holds a freshly loaded value, or nothing.
		setDirty(false);
	}

	/**
	 * True while the editor value differs from the selected row's runtime value. The editor
	 * listener sets it, and loads and saves clear it.
	 */
	boolean dirty = false;

	/** The property whose value the editor holds; a YES in checkRuntimeEditor saves to it. */
	private SharedPropertyInfo editedInfo = null;

	private void createLayoutComponents() {
		projectsBox = new JComboBox();
		// Reloads the table for the chosen folder directly, without the unsaved-edit prompt that
		// the refresh button gives.
		projectsBox.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				populate(projectsBox.getSelectedItem());

			}
		});
		propertyTable = new JTable();
		runtimePropertyEditor = new VariantDataEditor(WorkbenchFrame.getInstance(), VariantDataTypes.STRING);
		// Compares each new currentValue with the selected row's stored runtime value using
		// equals, so editing back to the stored value clears the flag again. With no row selected,
		// the flag is left unchanged.
		runtimePropertyEditor.addPropertyChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				if (evt.getPropertyName().equals("currentValue")) {
					VariantData var = (VariantData) evt.getNewValue();
					int selectedIdx = propertyTable.getSelectedRow();
					if (selectedIdx > -1) {
						SharedPropertyInfo info = ((SharedPropertyTableModel) propertyTable.getModel())
								.getProperty(selectedIdx);
						if (info.getRuntimeValue().equals(var)) {
							setDirty(false);
						} else {
							setDirty(true); // this should set the state of the
											// editor dialog so we know when we
											// need to save it etc.
						}
					}
				}
			}

		});
		propertyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		propertyTable.getTableHeader().setVisible(true);
		propertyTable.getTableHeader().setReorderingAllowed(false);
		propertyTable.setBackground(Color.WHITE);
		propertyTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

			@Override
			public void valueChanged(ListSelectionEvent e) {
				// watch out for double events from clicking on the table
				if (e.getValueIsAdjusting())
					return;

				// getFirstIndex is the lowest row of the changed range, which may be either the
				// row being left or the row being entered. A declined save restores the selection
				// to that row.
				if (e.getFirstIndex() > -1)
					checkRuntimeEditor(e.getFirstIndex());
				// After any prompt, the editor is reloaded for whichever row is now selected, or
				// emptied when none is.
				int selectedIdx = propertyTable.getSelectedRow();
				ConsoleLogger.debug("selected row: " + selectedIdx);
				if (selectedIdx > -1) {
					SharedPropertyInfo info = ((SharedPropertyTableModel) propertyTable.getModel())
							.getProperty(selectedIdx);
					updatePropertyEditor(info);
				} else {
					updatePropertyEditor(null);
				}
			}
		});

		refreshListButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH_LIST"));
		// Offers to save, then clears the selection so the listener empties the editor, then
		// reloads the list for the current project. A null project is passed on as null.
		refreshListButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				checkRuntimeEditor(propertyTable.getSelectedRow());
				propertyTable.getSelectionModel().clearSelection();
				Object obj = projectsBox.getSelectedItem();
				if (obj == null)
					populate(null);
				else
					populate(String.valueOf(obj));
			}
		});

		refreshPropertyValueButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_REFRESH_VALUE"));
		// Offers to save, fetches the row's current value, replaces the row in the shared list and
		// reloads the editor. Any exception is shown in an error dialog.
		refreshPropertyValueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					int selectedRowIdx = propertyTable.getSelectedRow();
					checkRuntimeEditor(selectedRowIdx);
					SharedPropertyInfo info = ((SharedPropertyTableModel) propertyTable.getModel()).getRows().get(
							selectedRowIdx);
					if (info == null) {
						updatePropertyEditor(null);
					} else {
						SharedPropertyInfo latest = ClientCatalogUtilities.GetRuntimePropertyValue(
								HostConnection.getServiceConnection(), info.getProject(), info.getFullNamespace(),
								info.getStorageType());
						((SharedPropertyTableModel) propertyTable.getModel()).getRows().set(selectedRowIdx, latest);
						// updatePropertyEditor fetches the property once more through
						// displayMemoryValue before showing it.
						updatePropertyEditor(latest);
					}
				} catch (Exception e1) {
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e1);
				}
			}
		});

		clearPropertyValueButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR_VALUE"));
		// Removes the value on the server, then drops the row from the shared list. Because the
		// model keeps no listeners, nothing notifies the table that the row is gone.
		clearPropertyValueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					int selectedRowIdx = propertyTable.getSelectedRow();
					checkRuntimeEditor(selectedRowIdx);
					SharedPropertyInfo info = ((SharedPropertyTableModel) propertyTable.getModel()).getRows().get(
							selectedRowIdx);
					if (info == null) {
						updatePropertyEditor(null);
					} else {
						ClientCatalogUtilities.ClearRuntimePropertyValue(HostConnection.getServiceConnection(),
								info.getProject(), info.getFullNamespace(), info.getStorageType());
						((SharedPropertyTableModel) propertyTable.getModel()).getRows().remove(selectedRowIdx);
						// Clearing the selection also runs the selection listener, which empties
						// the editor.
						propertyTable.getSelectionModel().clearSelection();
						updatePropertyEditor(null);
					}
				} catch (Exception ex) {
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
				}
			}
		});
		resetPropertyValueButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_RESET_TO_DEFAULT"));
		// Asks the server to reset the property, then reloads and shows it in the chosen memory
		// view. Unlike the other buttons, failures here go only to the console log.
		resetPropertyValueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					int selectedRowIdx = propertyTable.getSelectedRow();
					checkRuntimeEditor(selectedRowIdx);
					SharedPropertyInfo info = ((SharedPropertyTableModel) propertyTable.getModel()).getRows().get(
							selectedRowIdx);
					if (info == null) {
						updatePropertyEditor(null);
					} else {
						ClientCatalogUtilities.ResetRuntimePropertyValue(HostConnection.getServiceConnection(),
								info.getProject(), info.getFullNamespace(), info.getStorageType());
						// now set it to whatever the value is in memory
						displayMemoryValue(memorySourceBox.getSelectedIndex(), selectedRowIdx, info);
					}

				} catch (Exception ex) {
					ConsoleLogger.error(ex);
				}
			}
		});

		savePropertyValueButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_SAVE_VALUE"));
		// Saves without a prompt. The editor value is written into the row object and the row is
		// put back before the server call is made. A failed call therefore leaves the local row
		// holding the new value and the dirty flag unchanged.
		savePropertyValueButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					int selectedRowIdx = propertyTable.getSelectedRow();
					if (selectedRowIdx == -1)
						return;
					SharedPropertyInfo info = ((SharedPropertyTableModel) propertyTable.getModel()).getRows().get(
							selectedRowIdx);
					VariantData val = runtimePropertyEditor.getCurrentValue();
					info.setRuntimeValue(val);
					((SharedPropertyTableModel) propertyTable.getModel()).getRows().set(selectedRowIdx, info);
					ClientCatalogUtilities.SaveRuntimePropertyValue(HostConnection.getServiceConnection(),
							info.getProject(), info.getFullNamespace(), info.getStorageType(), val);
					setDirty(false);
				} catch (Exception ex) {
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
				}
			}
		});

		// The order of these two entries fixes the indexes tested elsewhere: 0 is active and 1 is
		// default.
		DefaultComboBoxModel memorySourceModel = new DefaultComboBoxModel();
		memorySourceModel.addElement(Workbench.getLocalizer().getLabel("XFLD_ACTIVE_MEMORY"));
		memorySourceModel.addElement(Workbench.getLocalizer().getLabel("XFLD_DEFAULT_MEMORY"));
		memorySourceBox = new JComboBox(memorySourceModel);
		// Offers to save, then shows the selected row in the newly chosen view, or empties the
		// editor when no row is selected.
		memorySourceBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int selectedIdx = memorySourceBox.getSelectedIndex();
				int selectedRowIdx = propertyTable.getSelectedRow();
				checkRuntimeEditor(selectedRowIdx);
				SharedPropertyInfo info = null;
				if (selectedRowIdx > -1)
					info = ((SharedPropertyTableModel) propertyTable.getModel()).getRows().get(selectedRowIdx);
				displayMemoryValue(selectedIdx, selectedRowIdx, info);
			}
		});

		// Runs during construction, so the table already holds the first folder's properties
		// before layout.
		populateProjectsBox();
	}

	/**
	 * Always refetches the property first and stores the result at selectedRowIndex. If the fetch
	 * throws, an error dialog appears and the editor is left unchanged. A null result keeps the
	 * passed info. memoryType 0 loads the runtime value and 1 loads the default, setting the value
	 * before its type.
	 */
	private void displayMemoryValue(int memoryType, int selectedRowIndex, SharedPropertyInfo info) {
		if (info == null) {
			updatePropertyEditor(null);
		} else {
			// first reload the property from the server in case it changed
			SharedPropertyInfo latest = null;
			try {
				latest = ClientCatalogUtilities.GetRuntimePropertyValue(HostConnection.getServiceConnection(),
						info.getProject(), info.getFullNamespace(), info.getStorageType());
				((SharedPropertyTableModel) propertyTable.getModel()).getRows().set(selectedRowIndex, latest);
			} catch (Exception e1) {
				WorkbenchOptionPane.showErrorDialog(this, e1);
				return;
			}
			if (latest != null)
				info = latest;
			if (memoryType == 0) {
				runtimePropertyEditor.setCurrentValue(info.getRuntimeValue());
				runtimePropertyEditor.updateType(info.getRuntimeValue().getType());
			} // active
			else if (memoryType == 1) {
				runtimePropertyEditor.setCurrentValue(info.getDefaultValue());
				runtimePropertyEditor.updateType(info.getDefaultValue().getType());
			} // default
			WorkbenchFrame.getInstance().invalidate();
			WorkbenchFrame.getInstance().validate();
			WorkbenchFrame.getInstance().repaint();
			// Cleared last, after the editor holds the loaded value.
			setDirty(false);
		}
	}

	/**
	 * Fills the project box from the server's folder list and loads the first folder's properties.
	 * An empty list leaves the table as it was, and failures are only logged.
	 */
	private void populateProjectsBox() {
		try {
			List<WorkbenchFolder> folders = ClientCatalogUtilities.GenericLoadFolderList(
					HostConnection.getServiceConnection(), null, null, false);
			projectsBox.setModel(new DefaultComboBoxModel(folders.toArray(new WorkbenchFolder[0])));
			if (folders.size() > 0)
				populate(folders.get(0));
		} catch (Exception e) {
			ConsoleLogger.error(e);
		}

	}

	protected void setDirty(boolean b) {
		dirty = b;

	}

	/**
	 * If the editor is dirty, asks whether to save. On any answer other than YES, the selection is
	 * restored to initialIndex. A YES answer saves the editor value to the property it was loaded
	 * from, which is not always the row at initialIndex.
	 */
	private void checkRuntimeEditor(int initialIndex) {
		if (dirty) // if dirty, ask to save before moving on
		{
			// Any answer but YES, including cancel or closing the dialog, keeps the flag set and
			// only moves the selection.
			int val = WorkbenchOptionPane.showConfirmDialog(propertyTable,
					Workbench.getLocalizer().getMessage("XMSG_PROPERTY_IS_DIRTY"));
			if (val != JOptionPane.YES_OPTION)
				propertyTable.getSelectionModel().setSelectionInterval(initialIndex, initialIndex);
			else {
				try {
					// The save targets the property last loaded into the editor. The local copy is
					// updated only after the server call returns.
					SharedPropertyInfo info = editedInfo;
					VariantData current = runtimePropertyEditor.getCurrentValue();
					ClientCatalogUtilities.SaveRuntimePropertyValue(HostConnection.getServiceConnection(),
							info.getProject(), info.getFullNamespace(), info.getStorageType(), current);
					info.setRuntimeValue(current);
					setDirty(false);
				} catch (Exception ex) {
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
				}
			}
		}
	}

	/**
	 * Stacks the project panel above the value panel with equal vertical weight, then disables the
	 * editor controls because no row is selected yet.
	 */
	private void layoutComponents() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		JScrollPane pane = new JScrollPane(propertyTable);
		pane.setPreferredSize(new Dimension(600, 250));
		c.insets = ActionUtilities.mediumRectangleInsets;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 1;
		c.weighty = .5;
		c.fill = GridBagConstraints.BOTH;
		add(layoutTopPanel(), c);

		c.gridy++;
		c.weightx = 1;
		c.weighty = .5;
		c.fill = GridBagConstraints.BOTH;
		add(layoutBottomPanel(), c);
		updatePropertyEditor(null);
	}

	private JPanel layoutTopPanel() {
		// The table takes most of the extra height (weight .8), while the combo box and refresh
		// button keep their natural size.
		JPanel panel = new GroupPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel(
				"XGRP_ACTIVE_PROPERTIES")));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.mediumRectangleInsets;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.weightx = 1;
		c.weighty = .1;
		c.fill = GridBagConstraints.NONE;
		panel.add(projectsBox, c);
		c.gridy++;
		c.weightx = 1;
		c.weighty = .8;
		c.fill = GridBagConstraints.BOTH;
		panel.add(new JScrollPane(propertyTable), c);
		c.gridy++;
		c.weightx = 1;
		c.weighty = .01;
		c.fill = GridBagConstraints.NONE;
		panel.add(refreshListButton, c);

		panel.setPreferredSize(new Dimension(600, 240));
		return panel;
	}

	private JPanel layoutBottomPanel() {
		// The editor spans four columns and most of the height, and the four value buttons sit
		// side by side in a subpanel below it.
		JPanel panel = new GroupPanel(new GridBagLayout());
		panel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel(
				"XGRP_SEL_PROP_VALUE")));
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.smallRectangleInsets;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = .05;
		c.fill = GridBagConstraints.NONE;
		panel.add(memorySourceBox, c);
		c.gridy = 1;
		c.gridwidth = 4;
		c.weightx = 1;
		c.weighty = .9;
		c.fill = GridBagConstraints.BOTH;
		panel.add(runtimePropertyEditor, c);
		c.gridy++;
		c.gridwidth = 4;
		c.weightx = .01;
		c.weighty = .05;
		c.fill = GridBagConstraints.NONE;
		JPanel subpanel = new JPanel();
		subpanel.add(refreshPropertyValueButton);
		subpanel.add(clearPropertyValueButton);
		subpanel.add(resetPropertyValueButton);
		subpanel.add(savePropertyValueButton);
		panel.add(subpanel, c);
		panel.setPreferredSize(new Dimension(600, 280));
		return panel;
	}

	/**
	 * Accepts a folder, a string or null, and turns non-null values into a project name with
	 * String.valueOf. The fetched list becomes the table's rows by reference. Failures are only
	 * logged and leave the old model in place.
	 */
	public void populate(Object project) {
		try {
			String sProject = null;
			if (project == null)
				sProject = null;
			else
				sProject = String.valueOf(project);
			List<SharedPropertyInfo> propertyList = ClientCatalogUtilities.GetRuntimePropertyList(
					HostConnection.getServiceConnection(), sProject);
			propertyTable.setModel(new SharedPropertyTableModel(propertyList));
		} catch (Exception e) {
			ConsoleLogger.error(e);
		}
	}

	/**
	 * A read-only view over the list it is given, whose indexes are the table's row numbers.
	 */
	private class SharedPropertyTableModel implements TableModel {
		private List<SharedPropertyInfo> rows;
		private static final int NAME = 0;
		private static final int NAMESPACE = 1;
		private static final int DESC = 2;
		private static final int TYPE = 3;
		private static final int STORAGE_TYPE = 4;
		private static final int LAST_MODIFIED = 5;
		/**
		 * The order must match the column constants, which index into this array.
		 */
		private String columnNames[] = { Workbench.getLocalizer().getLabel("XCOL_NAME"),
				Workbench.getLocalizer().getLabel("XCOL_NAMESPACE"),
				Workbench.getLocalizer().getLabel("XCOL_DESCRIPTION"),
				Workbench.getLocalizer().getLabel("XCOL_TYPE"),
				Workbench.getLocalizer().getLabel("XCOL_STORAGE_TYPE"),
				Workbench.getLocalizer().getLabel("XCOL_LAST_MODIFIED") };

		public SharedPropertyTableModel(List<SharedPropertyInfo> init) {
			rows = init;
		}

		/**
		 * Returns null instead of throwing when the index is out of range, for example -1 when
		 * nothing is selected.
		 */
		public SharedPropertyInfo getProperty(int selectedIdx) {
			if (selectedIdx >= 0 && selectedIdx < rows.size())
				return rows.get(selectedIdx);
			else
				return null;
		}

		/**
		 * Listeners are not kept, so the table is never told when rows are added, removed or
		 * replaced.
		 */
		public void addTableModelListener(TableModelListener l) {
		}

		/**
		 * Every column, known or not, is reported as String.
		 */
		public Class<?> getColumnClass(int columnIndex) {
			switch (columnIndex) {
			case NAME:
				return String.class;
			case NAMESPACE:
				return String.class;
			case DESC:
				return String.class;
			case TYPE:
				return String.class;
			case STORAGE_TYPE:
				return String.class;
			case LAST_MODIFIED:
				return String.class;
			}
			return String.class;
		}

		public int getColumnCount() {
			return columnNames.length;
		}

		public String getColumnName(int columnIndex) {
			return columnNames[columnIndex];
		}

		public int getRowCount() {
			return rows.size();
		}

		/**
		 * Returns the live list; the panel sets and removes rows through it.
		 */
		public List<SharedPropertyInfo> getRows() {
			return rows;
		}

		/**
		 * A null row yields a null cell, and a column outside the six constants falls back to the
		 * property's toString.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			SharedPropertyInfo info = rows.get(rowIndex);
			if (info == null)
				return null;
			switch (columnIndex) {
			case NAME:
				return info.getName();
			case NAMESPACE:
				return info.getNamespace();
			case DESC:
				return info.getDescription();
			case STORAGE_TYPE:
				// For example, storage type 1 shows Persistent, and any code other than 0 or 1
				// shows error.
				int storageType = info.getStorageType();
				switch (storageType) {
				case 0:
					return "Inline";
				case 1:
					return "Persistent";
				default:
					return "error";
				}
			case TYPE:
				int propertyType = info.getType();
				// Kept as the value when the bit value cannot be converted and the exception is
				// swallowed.
				String name = "string";
				try {
					name = VariantDataTypes.getTypeFromBitValue(propertyType).getSchemaName();
				} catch (DataConversionException e) {

				}
				return name;
			case LAST_MODIFIED:
				// A property with no modification time shows undefined.
				Calendar cal = info.getModified();
				if (cal != null)
					return TimeUtil.calendarToString(cal);
				return "undefined";
			}
			return info.toString();

		}

		/**
		 * No cell is editable, which is why setValueAt does nothing.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			return false;
		}

		public void removeTableModelListener(TableModelListener l) {
		}

		public void setValueAt(Object value, int rowIndex, int columnIndex) {
		}

	}

}
