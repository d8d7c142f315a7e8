/*
 * Edits the indexes of the MDO definition that is the workbench's current file, using two linked
 * tables: one lists indexes (position, name, indexed-columns string, unique flag) and one lists
 * the definition's attributes with an in-index flag and a sort order. An index stores its columns
 * as a string such as "3 ASC, 1 DESC", where each number is an attribute id. Selecting an index
 * rebuilds the attribute table from that string. Ticking, sorting or moving attributes writes a
 * new string back into the selected MDOIndex. The boolean fireListSelection stops the rebuild
 * while the panel reselects a row itself.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOIndex;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.MovableItemList;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

public class MDOIndexConfigurationPanel extends AbstractCustomPanel
		implements ActionListener {

	/**
	 * Upper table; its model is an IndicesTableModel holding MDOIndex objects.
	 */
	private RowHeaderTable indicesTable;
	/**
	 * Lower table; its model is an AvailableColumnsTableModel holding one AvailableColumnsRowData
	 * per attribute of the selected index.
	 */
	private RowHeaderTable availableColumnsTable;
	private JButton addRowButton;
	private JButton deleteRowButton;
	private JButton moveUpButton;
	private JButton moveDownButton;

	/**
	 * Definition whose indexes and attributes are read and changed; taken once from mdoDefnInfo in
	 * the constructor.
	 */
	MDODefinition mdo;

	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor reads the definition from it; the current file must be an MDODefinitionInfo for
	 * the cast to succeed.
	 */
	MDODefinitionInfo mdoDefnInfo = (MDODefinitionInfo) FileHolder.getInstance()
			.getCurrentFile();

	public MDOIndexConfigurationPanel() {
		mdo = mdoDefnInfo.getMdoDefinition();
		createLayoutObjects();
		layoutObjects();
	}

	protected void createLayoutObjects() {
		// Create tables and buttons
		indicesTable = new RowHeaderTable(new IndicesTableModel());
		indicesTable.getTable().getSelectionModel()
				.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		// The renderer receives the indexed-columns string as its cell value and shows attribute
		// names in place of ids.
		indicesTable.getTable().getColumnModel().getColumn(1).setCellRenderer(new IndexesCellRenderer());

		availableColumnsTable = new RowHeaderTable(
				new AvailableColumnsTableModel());
		availableColumnsTable.getTable().getSelectionModel()
				.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);

		// The editors go on view columns 1 and 2, while AvailableColumnsTableModel keeps the
		// in-index flag at model column 2 and the sort order at model column 3.
		availableColumnsTable.getTable().getColumnModel().getColumn(1)
				.setCellEditor(new DefaultCellEditor(new JCheckBox()));
		availableColumnsTable.getTable().getColumnModel().getColumn(2)
				.setCellEditor(new DefaultCellEditor(
						new JComboBox(new Object[]{"ASC", "DESC"})));

		TemplateInfo template = (TemplateInfo) this.getFile();

		addRowButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD_INDEX"));
		addRowButton.addActionListener(this);

		deleteRowButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE_INDEX"));
		deleteRowButton.addActionListener(this);
		// Delete and the two move buttons start disabled; the listeners in setupTemplateUpdaters
		// enable them once the tables have rows or a selection.
		deleteRowButton.setEnabled(false);

		moveUpButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_UP"));
		moveUpButton.addActionListener(this);
		moveUpButton.setEnabled(false);

		moveDownButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));
		moveDownButton.addActionListener(this);
		moveDownButton.setEnabled(false);

	}

	protected void layoutObjects() {
		// Layout panels
		this.setLayout(new GridBagLayout());
		// A single cell that fills both directions holds the whole top panel.
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		c.gridwidth = 4;
		c.gridheight = 4;
		c.weightx = 1;
		c.weighty = 0.7;
		c.fill = GridBagConstraints.BOTH;
		c.anchor = GridBagConstraints.FIRST_LINE_START;

		JPanel topPanel = createTopPanel();
		this.add(topPanel, c);
	}

	/**
	 * Stacks six rows from top to bottom: indexes label, indexes table, add/delete buttons,
	 * attributes label, attributes table, move up/down buttons. The two tables take the vertical
	 * weight and the label and button rows get none.
	 */
	private JPanel createTopPanel() {
		JPanel topPanel = new JPanel();
		topPanel.setBorder(BorderFactory.createEtchedBorder());
		indicesTable.setPreferredSize(new Dimension(400, 150));
		availableColumnsTable.setPreferredSize(new Dimension(400, 150));
		indicesTable.setMaximumSize(new Dimension(400, 250));
		availableColumnsTable.setMaximumSize(new Dimension(400, 250));

		topPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 1;
		c.gridwidth = 2;
		topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_INDICES", indicesTable.getTable()), c);

		c.gridwidth = 1;
		++c.gridy;
		c.weighty = 0.3;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		topPanel.add(indicesTable, c);

		++c.gridy;
		c.gridwidth = 3;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		topPanel.add(layoutButtonPanel(addRowButton, deleteRowButton), c);

		++c.gridy;
		c.weightx = 1;
		c.gridwidth = 2;
		topPanel
				.add(Workbench.getLocalizer().getJLabel("XFLD_ATTRIBUTES", availableColumnsTable.getTable()), c);

		c.gridwidth = 1;
		++c.gridy;
		c.weighty = 0.3;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		topPanel.add(availableColumnsTable, c);

		++c.gridy;
		c.gridwidth = 1;
		c.weighty = 0;
		c.fill = GridBagConstraints.NONE;
		topPanel.add(layoutButtonPanel(moveUpButton, moveDownButton), c);

		return topPanel;
	}

	/**
	 * Both buttons share the same constraints; with gridx left at its default (relative), the
	 * second button goes to the right of the first in row 0.
	 */
	private JPanel layoutButtonPanel(JButton button1, JButton button2) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(0, 4, 0, 4);
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 1;
		c.weighty = 0;
		panel.add(button1, c);
		panel.add(button2, c);
		return panel;
	}

	/**
	 * Only acts for an MDODefinitionInfo file, but reads from the mdo captured in the constructor,
	 * not from the file argument. Stale attribute ids are removed before the indexes are appended
	 * to the table model.
	 */
	public void populate(ICategory category, IFileInfo file) {

		if (file != null && file instanceof MDODefinitionInfo) {
			adjustIndexes();
			List<MDOIndex> indices = mdo.getIndices();
			if (indices != null && !indices.isEmpty()) {
				IndicesTableModel indicesTableModel = (IndicesTableModel) indicesTable
						.getTable().getModel();
				indicesTableModel.addAll(indices);
			}
		}
	}

	/**
	 * Adjusts the existing MDO indexes so that they only reference
	 * attributes that still exist, and removes indexes that are left
	 * without any attributes.
	 */
	private void adjustIndexes() {
		// Indexes with a null or empty column string are skipped by the loop and kept as they are;
		// only an index whose every entry fails to resolve is removed.
		List<MDOIndex> indices = mdo.getIndices();
		Iterator iterator = indices.iterator();

		while (iterator.hasNext()) {
			MDOIndex mdoIndex = (MDOIndex) iterator.next();
			String indexedCols = mdoIndex.getIndexedColumns();

			if (StringUtil.isNullOrEmpty(indexedCols)) {
				continue;
			}
			//parse the index
			String[] indexArray = indexedCols.split(",");
			String validIndex = "";
			for (int j = 0; j < indexArray.length; j++) {
				String eachIndex = indexArray[j];
				eachIndex = eachIndex.trim();
				if (eachIndex.indexOf(" ") > -1) {
					String attr = eachIndex.substring(0, eachIndex.indexOf(" "));
					// Any sort text not ending in ASC is treated as DESC.
					String sort = eachIndex.endsWith("ASC") ? "ASC" : "DESC";
					MDOAttribute mdoAttr = mdo.getAttribute(Integer.parseInt(attr));
					if (mdoAttr != null) {
						// Example: "3 ASC, 7 DESC" with attribute 7 gone yields "3 ASC, " here and
						// "3 ASC" after the trailing separator is cut off below.
						validIndex += mdoAttr.getId() + " " + sort + ", ";
					}
				}
			}
			if (!StringUtil.isEmpty(validIndex)) {
				// Cutting at the last comma removes the trailing ", " added after the final entry.
				mdoIndex.setIndexedColumns(validIndex.substring(0, validIndex.lastIndexOf(",")));
			}else {
				mdo.removeIndex(mdoIndex.getName());
			}
		}

	}


	/**
	 * Renders the indexed-columns string with attribute names, so "3 ASC, 1 DESC" shows as, for
	 * example, "Qty ASC, Id DESC" when those ids map to those names. If no entry resolves, the
	 * label keeps the raw text set by the superclass.
	 */
	private class IndexesCellRenderer extends DefaultTableCellRenderer {
		@Override
		public Component getTableCellRendererComponent(final JTable table, final Object value, final boolean isSelected,
													   final boolean hasFocus, final int row, final int column) {

			final Component comp = super
					.getTableCellRendererComponent(table, value, isSelected,
							hasFocus, row, column);
			JLabel label = (JLabel) comp;
			String indexedCols = (String) value;
			if(StringUtil.isNullOrEmpty(indexedCols)) {
				return label;
			}

			String[] indexArray = indexedCols.split(",");
			String indexWithAttrName = "";
			for (int j = 0; j < indexArray.length; j++) {
				String eachIndex = indexArray[j];
				eachIndex = eachIndex.trim();
				if (eachIndex.indexOf(" ") > -1) {
					String attrId = eachIndex.substring(0, eachIndex.indexOf(" "));
					String sort = eachIndex.endsWith("ASC") ? "ASC" : "DESC";
					MDOAttribute mdoAttribute = mdo.getAttribute(Integer.parseInt(attrId));
					if(mdoAttribute != null) {
						indexWithAttrName += mdoAttribute.getName() + " " + sort + ", ";
					}
				}
			}

			if(!StringUtil.isNullOrEmpty(indexWithAttrName)) {
				label.setText(indexWithAttrName.substring(0, indexWithAttrName.lastIndexOf(",")));
			}
			return label;
		}
	}

	/**
	 * Wires three listeners: the move buttons follow whether the attribute table has rows, the
	 * delete button follows both the index row count and the index selection, and selecting an
	 * index rebuilds the attribute table from that index.
	 */
	public void setupTemplateUpdaters() {
		availableColumnsTable.getTable().getModel()
				.addTableModelListener(new TableModelListener() {
					public void tableChanged(TableModelEvent e) {
						AvailableColumnsTableModel availableColTableModel = (AvailableColumnsTableModel) e
								.getSource();
						if (availableColTableModel.getRowCount() > 0) {
							moveUpButton.setEnabled(true);
							moveDownButton.setEnabled(true);

						} else {
							moveUpButton.setEnabled(false);
							moveDownButton.setEnabled(false);
						}
					}
				});
		indicesTable.getTable().getModel()
				.addTableModelListener(new TableModelListener() {
					public void tableChanged(TableModelEvent e) {
						IndicesTableModel indicesTableModel = (IndicesTableModel) e
								.getSource();
						if (indicesTableModel.getRowCount() > 0) {
							deleteRowButton.setEnabled(true);
						} else {
							deleteRowButton.setEnabled(false);
						}
					}
				});

		indicesTable.getTable().getSelectionModel()
				.addListSelectionListener(new ListSelectionListener() {
					public void valueChanged(ListSelectionEvent e) {
						IndicesTableModel indicesModel = (IndicesTableModel) indicesTable
								.getTable().getModel();

						int selectedRow = indicesTable.getTable()
								.getSelectedRow();

						// This runs after the model listener, so a selection change can disable
						// delete even though rows exist.
						if (selectedRow > -1) {
							deleteRowButton.setEnabled(true);
						}else {
							deleteRowButton.setEnabled(false);
						}
						// The rebuild is skipped while updateIndex or the attribute model's
						// setValueAt refresh and reselect the index row, so the attribute rows
						// being edited are not replaced.
						if (selectedRow > -1
								&& indicesModel.fireListSelection == true) {
							MDOIndex mdoIndex = (MDOIndex) indicesModel
									.getRows().get(selectedRow);

							String indexedCols = mdoIndex.getIndexedColumns();
							AvailableColumnsTableModel availableTableModel = (AvailableColumnsTableModel) availableColumnsTable
									.getTable().getModel();
							// Rows are cleared directly with no event; the single
							// fireTableDataChanged below refreshes the view after refilling.
							availableTableModel.getRows().clear();
							// A new index with no columns lists every attribute as not in the
							// index with ASC sort.
							if (StringUtil.isNullOrEmpty(indexedCols)) {
								List<MDOAttribute> attributes = mdo
										.getAttributes();
								for (int i = 0; i < attributes.size(); i++) {
									MDOAttribute mdoAttribute = attributes
											.get(i);
									availableTableModel.addRow(mdoAttribute
											.getName());
								}
							} else {
								// Attributes named in the index come first, in index order and
								// with their stored sort, then all remaining attributes follow
								// unticked with ASC. Example: attributes A(1), B(2), C(3) and "3
								// DESC, 1 ASC" give rows C ticked DESC, A ticked ASC, B unticked
								// ASC.
								String[] indexArray = indexedCols.split(",");

								// The list keeps the display order; the map, keyed by attribute
								// name, holds the row data for each name.
								List<String> addedAttrList = new ArrayList<String>();
								Map<String, AvailableColumnsRowData> rowDataList = new HashMap<>();
								for (int j = 0; j < indexArray.length; j++) {
									String eachIndex = indexArray[j];
									eachIndex = eachIndex.trim();
									if (eachIndex.indexOf(" ") > -1) {
										String attr = eachIndex.substring(0,
												eachIndex.indexOf(" "));
										String sort = eachIndex
												.endsWith("ASC") ? "ASC"
												: "DESC";
										MDOAttribute mdoAttr = mdo
												.getAttribute(Integer
														.parseInt(attr));
										if (mdoAttr != null) {
											AvailableColumnsRowData rowdata = new AvailableColumnsRowData();
											rowdata.attrName = mdoAttr
													.getName();
											rowdata.colInIndex = true;
											rowdata.sort = sort;
											addedAttrList.add(mdoAttr.getName());
											rowDataList.put(mdoAttr.getName(), rowdata);
										}
									}
								}
								List<MDOAttribute> attributes = mdo
										.getAttributes();
								for (int i = 0; i < attributes.size(); i++) {
									MDOAttribute mdoAttribute = attributes
											.get(i);
									if (!addedAttrList.contains(mdoAttribute.getName())) {
										AvailableColumnsRowData rowdata = new AvailableColumnsRowData();
										rowdata.attrName = mdoAttribute
												.getName();
										rowdata.colInIndex = false;
										rowdata.sort = "ASC";

										addedAttrList.add(mdoAttribute.getName());
										rowDataList.put(mdoAttribute.getName(), rowdata);
									}
								}
								Iterator iterator = addedAttrList.iterator();
								while (iterator.hasNext()) {
									AvailableColumnsRowData attrRow = rowDataList.get(iterator.next());
									availableTableModel.addRow(attrRow);
								}
							}
							availableTableModel.fireTableDataChanged();
							// Selecting an index row marks the definition as changed even when
							// nothing was edited.
							mdoDefnInfo.setHasChanges(true);
						}
					}
				});
	}

	/**
	 * Routes the four buttons. After any of them, the index model's row list is set on the
	 * definition and the file is flagged as changed.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addRowButton) {
			addRowToIndexTable();
		} else if (e.getSource() == deleteRowButton) {
			int[] selectedRows = indicesTable.getTable().getSelectedRows();
			IndicesTableModel indicesTableModel = (IndicesTableModel) indicesTable
					.getTable().getModel();
			indicesTableModel.deleteRows(selectedRows);
		} else if (e.getSource() == moveUpButton) {
			int[] selectedRows = availableColumnsTable.getTable()
					.getSelectedRows();
			// getSelectedRows returns ascending indexes, so binarySearch can test whether row 0 is
			// selected; when it is, the move is not made.
			if (selectedRows.length > 0
					&& Arrays.binarySearch(selectedRows, 0) < 0) {
				int[] newIndices = ((AvailableColumnsTableModel) availableColumnsTable
						.getTable().getModel()).moveUp(selectedRows);
				// The model returns where the moved rows now are, and the selection is moved with
				// them so repeated clicks keep moving the same block.
				availableColumnsTable.getTable().setRowSelectionInterval(
						newIndices[0], newIndices[newIndices.length - 1]);
				updateIndex();
			}
		} else if (e.getSource() == moveDownButton) {
			int[] selectedRows = availableColumnsTable.getTable()
					.getSelectedRows();
			if (selectedRows.length > 0) {
				int[] newIndices = ((AvailableColumnsTableModel) availableColumnsTable
						.getTable().getModel()).moveDown(selectedRows);
				availableColumnsTable.getTable().setRowSelectionInterval(
						newIndices[0], newIndices[newIndices.length - 1]);
				updateIndex();
			}
		}
		mdoDefnInfo.getMdoDefinition().setIndices(
				((IndicesTableModel) indicesTable.getTable().getModel())
						.getRows());
		mdoDefnInfo.setHasChanges(true);
	}

	/**
	 * Rewrites the selected index's column string from the attribute rows in their current order,
	 * keeping only ticked rows. Requires an index row to be selected, since the row at
	 * getSelectedRow is read directly. Example: rows A ticked ASC, B unticked, C ticked DESC with
	 * ids 1 and 3 give "1 ASC, 3 DESC".
	 */
	private void updateIndex() {
		IndicesTableModel indicesTableModel = (IndicesTableModel) indicesTable
				.getTable().getModel();
		AvailableColumnsTableModel availColTableModel = (AvailableColumnsTableModel) availableColumnsTable
				.getTable().getModel();
		List<AvailableColumnsRowData> attrs = availColTableModel.getRows();
		int selectedIndex = indicesTable.getTable().getSelectedRow();
		MDOIndex selectedIndexData = (MDOIndex) indicesTableModel.getRows()
				.get(selectedIndex);
		String index = "";

		for (int i = 0, n = attrs.size(); i < n; i++) {
			AvailableColumnsRowData rowData = attrs.get(i);
			if (rowData.colInIndex) {
				MDOAttribute mdoAttr = mdo.getAttribute(rowData.attrName);
				index += mdoAttr.getId() + " " + rowData.sort + ", ";
			}
		}
		// With no ticked attribute the previous string is kept.
		if (!index.isEmpty()) {
			selectedIndexData.setIndexedColumns(index.substring(0, index
					.lastIndexOf(",")));
		}

		// Refresh table and reset selection
		indicesTableModel.fireListSelection = false;
		indicesTableModel.fireTableDataChanged();
		indicesTable.getTable().setRowSelectionInterval(selectedIndex,
				selectedIndex);
		indicesTableModel.fireListSelection = true;
	}

	/**
	 * One row of the attribute table; the name is what ties it to an MDOAttribute through
	 * mdo.getAttribute.
	 */
	private final class AvailableColumnsRowData {
		Boolean colInIndex = Boolean.FALSE;
		String  attrName   = "";
		String  sort       = "";

		public boolean isEmpty() {
			return StringUtil.isNullOrEmpty(attrName);
		}
	}

	private final class IndicesTableModel extends AbstractTableModel {

		final String[] indexTableColumns = {
				Workbench.getLocalizer().getLabel("XFLD_INDEX_NUMBER"),
				Workbench.getLocalizer().getLabel("XFLD_INDEX_NAME"),
				Workbench.getLocalizer().getLabel("XCOL_INDEXED_COLS"),
				Workbench.getLocalizer().getLabel("XCOL_UNIQUE")
		};

		/**
		 * Holds MDOIndex objects; getRows hands out this same list, which actionPerformed passes
		 * to the definition.
		 */
		MovableItemList                  indexTableRows      = new MovableItemList();
		/**
		 * While false, the selection listener does not rebuild the attribute table.
		 */
		boolean                          fireListSelection   = true;
		int                              selectedRowOnCellEdit = -1;

		public ArrayList getRows() {
			return indexTableRows;
		}

		/**
		 * The class comes from row 0, so with no rows every column is Object; with rows, the
		 * unique column reports Boolean.
		 */
		public Class getColumnClass(int columnIndex) {
			Object value = getValueAt(0, columnIndex);
			return value == null ? Object.class : value.getClass();
		}

		public int getColumnCount() {
			return indexTableColumns.length;
		}

		/**
		 * Appends an index with a blank name and no columns, then selects its last row and starts
		 * editing there.
		 */
		public void addEmptyRow() {
			MDOIndex data = new MDOIndex();
			data.setName("");
			data.setIndexedColumns("");
			data.setUnique(false);
			indexTableRows.add(data);
			fireTableDataChanged();
			selectAndEditCell(indicesTable.getModel().getRowCount()
					- 1, 0);

		}

		public void addAll(List<MDOIndex> indices) {
			indexTableRows.addAll(indices);
			fireTableDataChanged();
		}

		/**
		 * Rows are first collected as objects and then removed by lookup, so earlier removals
		 * shifting positions do not change which rows go. The attribute table is emptied because
		 * it belonged to the selected index.
		 */
		public void deleteRows(int[] selectedRows) {
			ArrayList toDeleteList = new ArrayList();
			for (int i = 0, n = selectedRows.length; i < n; i++) {
				toDeleteList.add(indexTableRows.get(selectedRows[i]));
			}
			for (Iterator i = toDeleteList.iterator(); i.hasNext();) {
				int index = indexTableRows.indexOf(i.next());
				indexTableRows.remove(index);
			}

			AvailableColumnsTableModel availableTableModel = (AvailableColumnsTableModel) availableColumnsTable
					.getTable().getModel();
			availableTableModel.getRows().clear();
			availableTableModel.fireTableDataChanged();

			fireTableDataChanged();
		}

		/**
		 * Selects the cell and starts its editor. When the size drops by exactly one during this,
		 * as when setValueAt discards a blank-named row, a row is requested again through
		 * addRowToIndexTable.
		 */
		private void selectAndEditCell(final int row, final int column) {
			indicesTable.getTable().clearSelection();
			int beforeSize = indexTableRows.size();
			int afterSize = 0;
			indicesTable.getTable()
					.changeSelection(row, column, false, false);
			indicesTable.getTable().editCellAt(row, column);
			afterSize = indexTableRows.size();
			if (beforeSize - afterSize == 1) {
				addRowToIndexTable();
			}
			indicesTable.getTable().transferFocus();
			// When editing stops with an empty value, the edit is cancelled, and the last row is
			// selected afterwards.
			indicesTable.getTable().getCellEditor(row, column)
					.addCellEditorListener(new CellEditorListener() {
						public void editingStopped(ChangeEvent e) {
							TableCellEditor cellEditor =
									indicesTable.getTable().getCellEditor();
							if (cellEditor != null &&
									StringUtil.isNullOrEmpty((String) cellEditor
											.getCellEditorValue())) {
								cellEditor.cancelCellEditing();
							}
							int selectedIndex = indicesTable.getModel()
									.getRowCount() - 1;
							if (selectedIndex >= 0) {
								indicesTable.getTable().setRowSelectionInterval(
										selectedIndex, selectedIndex
								);
							}
						}

						public void editingCanceled(ChangeEvent e) {

						}
					});
		}

		/**
		 * Only the name and unique columns are edited here; the indexed-columns string changes
		 * only through the attribute table.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			selectedRowOnCellEdit = rowIndex;
			if (columnIndex == 1 || columnIndex == 3) {
				return true;
			}
			return false;
		}

		public String getColumnName(int index) {
			return indexTableColumns[index];
		}

		public int getRowCount() {
			return indexTableRows.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex > -1 && rowIndex < indexTableRows.size()) {
				MDOIndex rowData = (MDOIndex) indexTableRows.get(rowIndex);
				switch (columnIndex) {
					case 0:
						// Column 0 shows the 1-based position, so it renumbers after any deletion.
						return String.valueOf(rowIndex + 1);
					case 1:
						return rowData.getName();
					case 2:
						return rowData.getIndexedColumns();
					case 3:
						return rowData.isUnique();
				}
			}
			return null;
		}

		public void setValueAt(Object obj, int rowIndex, int columnIndex) {
			// objString stays null for Boolean values, so checkbox edits take the same paths as
			// empty strings below.
			String objString = null;
			if (!(obj instanceof Boolean)) {
				objString = (String) obj;
			}

			IndicesTableModel sourceTableModel =
					(IndicesTableModel) indicesTable.getTable()
					.getModel();
			ArrayList tableRows = sourceTableModel.getRows();

			// A null or empty objString, which includes every Boolean value, drops the first row
			// whose name is blank, and that row need not be rowIndex.
			if (rowIndex > -1 && rowIndex < indexTableRows.size()) {
				for (int i = 0, n = tableRows.size(); i < n; i++) {
					MDOIndex index = (MDOIndex) tableRows.get(i);
					if (StringUtil.isNullOrEmpty(index.getName()) &&
							StringUtil.isNullOrEmpty(objString)) {
						indexTableRows.remove(i);
						break;
					}
				}
			}

			if (rowIndex > -1 && rowIndex < indexTableRows.size()) {
				MDOIndex rowData = (MDOIndex) indexTableRows.get(rowIndex);

				// An empty value never overwrites the name column, but it is still applied to the
				// indexed-columns and unique columns.
				if (StringUtil.isNullOrEmpty(objString) && columnIndex != 1) {
					switch (columnIndex) {
						case 2:
							rowData.setIndexedColumns((String) obj);
							break;
						case 3:
							rowData.setUnique((Boolean) obj);
							break;
					}
				} else if (!StringUtil.isNullOrEmpty(objString)) {
					switch (columnIndex) {
						case 1:
							rowData.setName((String) obj);
							break;
						case 2:
							rowData.setIndexedColumns((String) obj);
							break;
						case 3:
							rowData.setUnique((Boolean) obj);
							break;
					}
				}
			}
			fireTableDataChanged();
		}
	}

	/**
	 * Model for the attribute table. Its setValueAt writes ticks and sort changes back into the
	 * selected index, and its moveUp and moveDown reorder rows through MovableItemList.
	 */
	private final class AvailableColumnsTableModel extends AbstractTableModel {

		final String[] availableColumns = {
				Workbench.getLocalizer().getLabel("XCOL_COL_NUM"),
				Workbench.getLocalizer().getLabel("XCOL_ATTR_NAME"),
				Workbench.getLocalizer().getLabel("XCOL_IN_INDEX"),
				Workbench.getLocalizer().getLabel("XCOL_SORT")};

		MovableItemList                  attrRows      = new MovableItemList();

		public String getColumnName(int index) {
			return availableColumns[index];
		}

		public ArrayList getRows() {
			return attrRows;
		}

		public Class getColumnClass(int columnIndex) {
			Object value = getValueAt(0, columnIndex);
			return value == null ? Object.class : value.getClass();
		}

		/**
		 * The in-index tick is only editable while an index row is selected, because setting it
		 * writes into that index; sort can always be edited.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex == 2) {
				if (indicesTable.getTable().getSelectedRow() != -1) {
					return true;
				}
			} else if (columnIndex == 3) {
				return true;
			}
			return false;
		}

		/**
		 * Adds an attribute that is not in the index, with the default ASC sort.
		 */
		public void addRow(String attrName) {
			AvailableColumnsRowData data = new AvailableColumnsRowData();
			data.attrName = attrName;
			data.colInIndex = false;
			data.sort = "ASC";
			attrRows.add(data);
			fireTableDataChanged();
		}

		public void addRow(String attrName, boolean inIndex, String sort) {
			AvailableColumnsRowData data = new AvailableColumnsRowData();
			data.attrName = attrName;
			data.colInIndex = inIndex;
			data.sort = sort;
			attrRows.add(data);
			fireTableDataChanged();
		}

		public void addRow(AvailableColumnsRowData data) {
			attrRows.add(data);
			fireTableDataChanged();
		}

		public int getRowCount() {
			return attrRows.size();
		}

		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex > -1 && rowIndex < attrRows.size()) {
				AvailableColumnsRowData rowData =
						(AvailableColumnsRowData) attrRows.get(rowIndex);
				if (rowData == null) {
					return null;
				}
				switch (columnIndex) {
					case 0:
						return String.valueOf(rowIndex + 1);
					case 1:
						return rowData.attrName;
					case 2:
						return rowData.colInIndex;
					case 3:
						return rowData.sort;
				}
			}
			return null;
		}

		public int getColumnCount() {
			return availableColumns.length;
		}

		public void setValueAt(Object obj, int rowIndex, int columnIndex) {

			String objString = null;
			if (!(obj instanceof Boolean)) {
				objString = (String) obj;
			}

			AvailableColumnsTableModel sourceTableModel =
					(AvailableColumnsTableModel) availableColumnsTable
					.getTable().getModel();
			ArrayList tableRows = sourceTableModel.getRows();

			// As in the index model, a Boolean or empty value removes the first row with a blank
			// attribute name.
			if (rowIndex > -1 && rowIndex < attrRows.size()) {
				for (int i = 0, n = tableRows.size(); i < n; i++) {
					AvailableColumnsRowData tableLd = (AvailableColumnsRowData) tableRows.get(i);
					if (StringUtil.isNullOrEmpty(tableLd.attrName) &&
							StringUtil.isNullOrEmpty(objString)) {
						attrRows.remove(i);
						break;
					}
				}
			}
			if (rowIndex > -1 && rowIndex < attrRows.size()) {
				AvailableColumnsRowData rowData =
						(AvailableColumnsRowData) attrRows.get(rowIndex);

				if (StringUtil.isNullOrEmpty(objString) && columnIndex != 1) {
					switch (columnIndex) {
						case 2:
							rowData.colInIndex = (Boolean) obj;
							break;
						case 3:
							rowData.sort = (String) obj;
							break;
					}
				} else if (!StringUtil.isNullOrEmpty(objString)) {
					switch (columnIndex) {
						case 1:
							rowData.attrName = (String) obj;
							break;
						case 2:
							rowData.colInIndex = (Boolean) obj;
							break;
						case 3:
							rowData.sort = (String) obj;
							break;
					}
				}
			}

			fireTableDataChanged();

			// Because && binds tighter than ||, a tick change or "ASC" always updates the index,
			// while "DESC" does so only when that row is ticked.
			if (obj instanceof Boolean || (obj instanceof String &&
					(obj.equals("ASC") || (obj.equals("DESC") &&
							(((AvailableColumnsRowData) attrRows.get(rowIndex)).colInIndex == true))))) {
				IndicesTableModel indicesTableModel = (IndicesTableModel) indicesTable
						.getTable().getModel();

				int selectedIndex = indicesTable.getTable().getSelectedRow();
				// With no index selected the edit stays in this table only.
				if (selectedIndex < 0) {
					return;
				}
				MDOIndex selectedIndexData = (MDOIndex) indicesTableModel
						.getRows().get(selectedIndex);

				String index = "";
				Map<String, Integer> attrIdMap = new HashMap<String, Integer>();
				// Unknown attribute names are skipped; ids are written in the table's row order,
				// so the row order sets the column order of the index.
				for (int i = 0, n = attrRows.size(); i < n; i++) {
					AvailableColumnsRowData rowData = (AvailableColumnsRowData) attrRows.get(i);
					if (rowData.colInIndex == true) {
						MDOAttribute mdoAttr = mdo.getAttribute(rowData.attrName);
						if (mdoAttr != null) {
							attrIdMap.put(rowData.attrName, mdoAttr.getId());
							index += mdoAttr.getId() + " " + rowData.sort + ", ";
						}
					}
				}
				if (!index.isEmpty()) {
					selectedIndexData.setIndexedColumns(index.substring(0,
							index.lastIndexOf(",")));
				} else {
					// Unlike updateIndex, unticking the last attribute leaves the index with an
					// empty column string.
					selectedIndexData.setIndexedColumns(index);
				}

				// Refresh table and reset selection
				indicesTableModel.fireListSelection = false;
				indicesTableModel.fireTableDataChanged();
				indicesTable.getTable().setRowSelectionInterval(selectedIndex,
						selectedIndex);
				indicesTableModel.fireListSelection = true;

				mdoDefnInfo.setHasChanges(true);
			}
		}

		/**
		 * MovableItemList returns the rows' new positions, which the caller uses to restore the
		 * selection.
		 */
		public int[] moveUp(int[] indices) {
			int[] newIndices = attrRows.moveUp(indices);
			fireTableDataChanged();
			return newIndices;
		}

		public int[] moveDown(int[] indices) {
			int[] newIndices = attrRows.moveDown(indices);
			fireTableDataChanged();
			return newIndices;
		}
	}

	/**
	 * Refuses to add another index while any row still has a blank name, and shows a warning
	 * instead; so at most one unnamed index exists at a time.
	 */
	public void addRowToIndexTable() {
		boolean hasEmptyRow = false;
		IndicesTableModel indicesTableModel = (IndicesTableModel) indicesTable
				.getTable().getModel();
		ArrayList tableRows = indicesTableModel.getRows();
		for (int i = 0, n = tableRows.size(); i < n; i++) {
			MDOIndex indicesTableData = (MDOIndex) tableRows.get(i);
			if (StringUtil.isNullOrEmpty(indicesTableData.getName())) {
				hasEmptyRow = true;
				WorkbenchOptionPane.showWarningDialog(WorkbenchFrame.getInstance(),
						Workbench.getLocalizer().getError("INDEX_NAME_IS_EMPTY"));
				break;
			}
		}
		if (!hasEmptyRow)
			((IndicesTableModel) indicesTable.getTable().getModel())
					.addEmptyRow();
	}

}
