/*
 * A Swing editor for a value help's search criteria. Columns picked on the left, by the Add
 * button, a double-click or a drop, become rows of the inner table model. Every change to that
 * model is turned into JSON and written back to the file's SearchCriteria value. Selecting a row,
 * or changing its type in the combo editor, swaps the lower right pane between the cascade value
 * help panel, the dropdown list panel and an empty panel. createLayoutObjects must run before
 * populate and setupTemplateUpdaters, because both use the components it creates.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModel.SearchCriteriaRow;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModelJsonUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JMultipleSelectList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ValueHelpRowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.I5GridTableModel;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.ValueHelpInfo;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.MovableItemList;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * Panel for editing the search criteria of a value help: a column picker on
 * the left, the search criteria table on the upper right and, below it, the
 * detail panel for the type of the selected row.
 * 
 */
public class ValueHelpSearchCriteriaPanel extends AbstractCustomPanel implements
		ActionListener, DropTargetListener, MouseListener {
	private static final long serialVersionUID = 1L;

	/**
	 * Registers this panel as the drop listener on the row table, so drags from the column picker
	 * reach dragOver and drop.
	 */
	private DropTarget dropTarget = null;
	private RowHeaderTable layoutTable;

	private JButton addRowButton, deleteRowButton, moveUpButton, moveDownButton;

	/**
	 * Key under which the file stores the search criteria as JSON, both when the table is loaded
	 * and when it is written back.
	 */
	public static final String SEARCH_CRITERIA = "SearchCriteria"; // $NON-NLS-1$

	private ColumnPickerForValueHelpPanel columnPickerForValueHelpPanel;
	private CascadeValueHelpPanel valueHelpForValueHelpPanel; // used for valuehelp type
	private DropdownListPanel dropdownListPanel; // used for list type

	/**
	 * Vertical split: the row table with its buttons on top, and the detail panel for the selected
	 * row's type below it.
	 */
	private JSplitPane searchCriteriaSplitPane;
	private JSplitPane columnPickerSplitPane;

	/**
	 * Wrappers that hold the cascade and dropdown panels; RenderDetailPanel installs one of them
	 * as the lower part of the vertical split.
	 */
	private JPanel valueHelpPanel;
	private JPanel dropdownPanel;

	public ValueHelpSearchCriteriaPanel(ICategory c, IFileInfo info,
			String[] dataSources) {
		super(c, info, dataSources);
	}

	/**
	 * Instantiate all the layout objects
	 */
	@Override
	protected void createLayoutObjects() {
		columnPickerForValueHelpPanel = new ColumnPickerForValueHelpPanel();
		columnPickerForValueHelpPanel.setPickerLabel(Workbench.getLocalizer()
				.getLabel("XFLD_SOURCE_SEARCH_CRITERIA")); // $NON-NLS-1$
		// Lets mouseClicked add the picked columns on a double-click in the picker list.
		columnPickerForValueHelpPanel.getColumnList().addMouseListener(this);
		valueHelpForValueHelpPanel = new CascadeValueHelpPanel(getCategory(),
				getFile(), null);
		dropdownListPanel = new DropdownListPanel(getCategory(), getFile(),
				null);

		// The table model is created here, so getModel() can be cast to LayoutTableModel
		// everywhere else in the panel.
		layoutTable = new ValueHelpRowHeaderTable(new LayoutTableModel(), this);
		// A single interval keeps the selection contiguous, which the move buttons need because
		// they reselect from the first to the last returned index.
		layoutTable.getTable().getSelectionModel()
				.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		layoutTable.getTable().addMouseListener(this);
		// The combo offers the type names, including an empty entry; its editor also re-renders
		// the detail panel whenever the chosen item changes.
		layoutTable
				.getTable()
				.getColumnModel()
				.getColumn(1)
				.setCellEditor(
						new JcomboxEditor(new JComboBox<String>(new String[] { "", "Date", "Time", "DateTime", "Text", "DropdownList", "ValueHelp" })));
		addRowButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_ADD_ROW")); // $NON-NLS-1$
		addRowButton.addActionListener(this);
		deleteRowButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_DELETE_ROW")); // $NON-NLS-1$
		deleteRowButton.addActionListener(this);

		moveUpButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_MOVE_UP")); // $NON-NLS-1$
		moveUpButton.addActionListener(this);
		moveDownButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_MOVE_DOWN")); // $NON-NLS-1$
		moveDownButton.addActionListener(this);

		// enable drag'n'drop
		dropTarget = new DropTarget(layoutTable, this);
	}

	/**
	 * Layout is done in populate
	 */
	@Override
	protected void layoutObjects() {

	}

	/**
	 * Populate the component with values from the file
	 */
	@Override
	public void populate(ICategory c, IFileInfo info) {
		// The picker and both detail panels are filled with the current category and file before
		// the split panes are built around them.
		columnPickerForValueHelpPanel.populate(c, info);
		columnPickerForValueHelpPanel.setToolTipText(Workbench.getLocalizer()
				.getLabel("XFLD_QUERY_TEMPLATE")); // $NON-NLS-1$

		dropdownListPanel.populate(c, info);

		valueHelpForValueHelpPanel.populate(c, info);
		GridBagConstraints c2;

		// Layout the panel here..on the left we have the column picker panel
		// in the upper right: row header table with its buttons
		// in the lower right the value help panel

		// 1: layout the column picker panel
		JPanel columnPickerPanel = new JPanel(new GridBagLayout());
		c2 = new GridBagConstraints();
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		c2.fill = GridBagConstraints.BOTH;
		c2.anchor = GridBagConstraints.LINE_START;
		columnPickerPanel.add(columnPickerForValueHelpPanel, c2);

		// Upper right: the table with its four buttons, built by createLayoutPanel.
		JPanel searchCriteriaTablePanel = new JPanel(new GridBagLayout());
		c2 = new GridBagConstraints();
		c2.weighty = 1.0;
		c2.weightx = 1.0;
		c2.fill = GridBagConstraints.BOTH;
		c2.anchor = GridBagConstraints.LINE_START;
		searchCriteriaTablePanel.add(createLayoutPanel(), c2);

		// 3: layout the value help panel on the bottom of the vertical split
		// pane
		valueHelpPanel = new JPanel(new GridBagLayout());
		c2 = new GridBagConstraints();
		c2.gridy = 1;
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		c2.fill = GridBagConstraints.BOTH;
		c2.anchor = GridBagConstraints.LINE_START;
		c2.insets = ActionUtilities.smallSquareInsets;
		valueHelpPanel.add(valueHelpForValueHelpPanel, c2);

		dropdownPanel = new JPanel(new GridBagLayout());
		c2 = new GridBagConstraints();
		c2.gridy = 1;
		c2.weightx = 1.0;
		c2.weighty = 1.0;
		c2.fill = GridBagConstraints.BOTH;
		c2.anchor = GridBagConstraints.LINE_START;
		c2.insets = ActionUtilities.smallSquareInsets;
		dropdownPanel.add(dropdownListPanel, c2);

		// put a vertical JSplitPane in the lower right panel: it holds the
		// row table with its buttons above the panel with the Value help
		searchCriteriaSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				searchCriteriaTablePanel, valueHelpPanel);
		// Starts the table area at 400 pixels high; later swaps of the lower pane keep whatever
		// position the user has set.
		searchCriteriaSplitPane.setDividerLocation(400);

		// 4: put a horizontal JSplitPane with column picker panel on the left
		// and the JSplitPane for the column label panel on the right
		columnPickerSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,
				columnPickerPanel, searchCriteriaSplitPane);

		// 7: add the final JSplitPane to the panel
		setLayout(new BorderLayout());
		// A new BorderLayout is set here because layoutObjects leaves the panel unlaid out.
		add(columnPickerSplitPane, BorderLayout.CENTER);

		// fill the layout panel with existing values
		try {
			((LayoutTableModel) layoutTable.getTable().getModel())
					.setTableData(info);
		} catch (IOException e) {
			// On a parse failure the error is only logged and the table keeps the rows it already
			// had.
			ConsoleLogger.error(e);
		}
	}

	/**
	 * Builds the table and button block: the table spans five grid columns on row 0 and takes all
	 * extra space; the four buttons follow on row 1.
	 */
	private JPanel createLayoutPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.insets = ActionUtilities.smallSquareInsets;

		constraints.gridy = 0;
		constraints.gridwidth = 5;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		panel.add(layoutTable, constraints);

		// With gridx left at its default, each button goes into the next cell of row 1, left to
		// right; weighty 0 keeps the button row at its natural height.
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.weightx = 1;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		panel.add(addRowButton, constraints);
		panel.add(deleteRowButton, constraints);

		panel.add(moveUpButton, constraints);
		panel.add(moveDownButton, constraints);

		return panel;
	}

	/**
	 * Need to get the values back into the template...we'll deduct them from
	 * the table when they're edited
	 * 
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void setupTemplateUpdaters() {
		// Each model event, whether from an edit, add, delete, move or the initial load, rewrites
		// the whole SearchCriteria JSON from the current rows.
		layoutTable.getTable().getModel()
				.addTableModelListener(new TableModelListener() {
					public void tableChanged(TableModelEvent e) {
						LayoutTableModel sourceTableModel = (LayoutTableModel) e
								.getSource();
						// When the panel has no file there is nothing to write, and the event is
						// ignored.
						ValueHelpInfo template = (ValueHelpInfo) getFile();
						if (template != null) {
							String searchCriteria = template
									.getValue(SEARCH_CRITERIA);
							// The rows are copied into a new list, so the value help model does
							// not hold the table's own list, although the row objects are shared.
							List<SearchCriteriaRow> searchCriteriaRows = new ArrayList<SearchCriteriaRow>();
							for (SearchCriteriaRow row : sourceTableModel
									.getRows()) {
								searchCriteriaRows.add(row);
							}
							try {
								ValueHelpModel valueHelpModel = ValueHelpModelJsonUtil
										.convert2Model(searchCriteria);
								// An empty or missing stored value gives a fresh model, so only
								// the search criteria part is filled in.
								if (valueHelpModel == null) {
									valueHelpModel = new ValueHelpModel();
								}
								valueHelpModel
										.setSearchCriteriaTableData(searchCriteriaRows);
								searchCriteria = ValueHelpModelJsonUtil
										.convert2Json(valueHelpModel);
							} catch (IOException e1) {
								// If parsing or serializing fails, searchCriteria still holds the
								// value that was read, so the old JSON is written back unchanged.
								ConsoleLogger.error(e1);
							}

							template.setValue(SEARCH_CRITERIA, searchCriteria);
						}
					}
				});

		// handle selection of the row and render whether the panel create the
		// cascade value help panel or drop down panel
		ListSelectionModel selectionModel = layoutTable.getTable()
				.getSelectionModel();
		// Shows the detail panel that matches the type of the first selected row.
		selectionModel.addListSelectionListener(new ListSelectionListener() {

			public void valueChanged(final ListSelectionEvent e) {
				// Skips the intermediate events of a drag-select, so the detail panel is rebuilt
				// once per finished selection.
				if (e.getValueIsAdjusting())
					return;
				int selectedRow = -1;
				int[] selectedRowIndices = layoutTable.getTable()
						.getSelectedRows();
				// With nothing selected, RenderDetailPanel gets an empty type and row -1;
				// getValueAt returns null for that row, so the empty panel is shown.
				if (selectedRowIndices.length == 0) {
					selectedRow = layoutTable.getTable().getSelectedRow();
					if (selectedRow < 0) {
						RenderDetailPanel("", selectedRow);
						return;
					}
				} else {
					// Selecting rows 2 to 4, for example, shows the panel for row 2's type.
					selectedRow = selectedRowIndices[0];
				}
				// The type is read from model column 2.
				RenderDetailPanel((String) ((LayoutTableModel) layoutTable
						.getTable().getModel()).getValueAt(selectedRow, 2),
						selectedRow);
			}
		});
	}

	/**
	 * Replaces the lower pane of the vertical split according to the type name, matched without
	 * regard to case. "ValueHelp" gives the cascade panel and "DropdownList" the dropdown panel,
	 * both populated for the row's column name. Any other value, including null, "Text" or "",
	 * gives a new empty panel.
	 */
	private void RenderDetailPanel(String selectedItem, int selectedRow) {
		String columnName = (String) ((LayoutTableModel) layoutTable.getTable()
				.getModel()).getValueAt(selectedRow, 0);
		if ("ValueHelp".equalsIgnoreCase(selectedItem)) { // $NON-NLS-1$
			if (searchCriteriaSplitPane.getComponentCount() == 2)
				searchCriteriaSplitPane.remove(2);
			searchCriteriaSplitPane.setBottomComponent(valueHelpPanel);
			// Re-applies the current divider position after the bottom component is replaced, so
			// the table area keeps its height.
			searchCriteriaSplitPane.setDividerLocation(searchCriteriaSplitPane
					.getDividerLocation());
			valueHelpForValueHelpPanel.populate(getCategory(), getFile(),
					columnName);
			valueHelpForValueHelpPanel.setVisible(true);
		} else if ("DropdownList".equalsIgnoreCase(selectedItem)) { // $NON-NLS-1$
			if (searchCriteriaSplitPane.getComponentCount() == 2)
				searchCriteriaSplitPane.remove(2);
			searchCriteriaSplitPane.setBottomComponent(dropdownPanel);
			searchCriteriaSplitPane.setDividerLocation(searchCriteriaSplitPane
					.getDividerLocation());
			dropdownListPanel.populate(getCategory(), getFile(), columnName);
			dropdownListPanel.setVisible(true);
		} else {
			// Types without detail settings get a fresh placeholder, so neither detail panel stays
			// visible for them.
			if (searchCriteriaSplitPane.getComponentCount() == 2)
				searchCriteriaSplitPane.remove(2);
			JPanel emptyPanel = new JPanel();
			searchCriteriaSplitPane.setBottomComponent(emptyPanel);
			searchCriteriaSplitPane.setDividerLocation(searchCriteriaSplitPane
					.getDividerLocation());
		}
	}

	/**
	 * Handle the add, delete and move buttons
	 */
	public void actionPerformed(ActionEvent e) {
		// Add uses the columns currently selected in the picker; the model skips names that are
		// already in the table.
		if (e.getSource() == addRowButton) {
			Object[] selectedColumns = columnPickerForValueHelpPanel
					.getColumnList().getSelectedValues();
			((LayoutTableModel) layoutTable.getTable().getModel())
					.add(selectedColumns);
		} else if (e.getSource() == deleteRowButton) {
			int[] selectedRows = layoutTable.getTable().getSelectedRows();
			((LayoutTableModel) layoutTable.getTable().getModel())
					.deleteRows(selectedRows);
		}
		else if (e.getSource() == moveUpButton) {
			int[] selectedRows = layoutTable.getTable().getSelectedRows();
			// JTable returns selected rows in ascending order, so binarySearch is valid; if row 0
			// is selected, for example {0,1}, the search finds it and nothing moves.
			if (selectedRows.length > 0
					&& Arrays.binarySearch(selectedRows, 0) < 0) {
				int[] newIndices = ((LayoutTableModel) layoutTable.getTable()
						.getModel()).moveUp(selectedRows);
				// The move fires a full data change, which clears the JTable selection, so the
				// moved rows are selected again from their new indices.
				layoutTable.getTable().setRowSelectionInterval(newIndices[0],
						newIndices[newIndices.length - 1]);
			}
		} else if (e.getSource() == moveDownButton) {
			int[] selectedRows = layoutTable.getTable().getSelectedRows();
			if (selectedRows.length > 0) {
				int[] newIndices = ((LayoutTableModel) layoutTable.getTable()
						.getModel()).moveDown(selectedRows);
				layoutTable.getTable().setRowSelectionInterval(newIndices[0],
						newIndices[newIndices.length - 1]);
			}
		}

	}

	/**
	 * This is the table model that fills the row table in the middle of the
	 * panel
	 * 
	 */
	@SuppressWarnings("unchecked")
	private final class LayoutTableModel extends AbstractTableModel implements
			I5GridTableModel {
		/**
		 * Header labels for model columns 0 to 4: column name, label, type, hidden and required;
		 * getValueAt and setValueAt use the same order.
		 */
		final String[] layoutColumns = {
				Workbench.getLocalizer().getLabel("XFLD_COLUMN_NAME"), // $NON-NLS-1$
				Workbench.getLocalizer().getLabel("XFLD_LABEL"), // $NON-NLS-1$
				Workbench.getLocalizer().getLabel("XFLD_TYPE"), // $NON-NLS-1$
				Workbench.getLocalizer().getLabel("XFLD_HIDDEN"), // $NON-NLS-1$
				Workbench.getLocalizer().getLabel("XFLD_REQUIRED") }; // $NON-NLS-1$

		// the contents of the table
		MovableItemList<SearchCriteriaRow> rows = new MovableItemList<SearchCriteriaRow>();

		/**
		 * Number of columns
		 */
		public int getColumnCount() {
			return layoutColumns.length;
		}

		/**
		 * A row whose column name is "TimePeriod" allows editing only its label. Every other row
		 * allows editing all columns except the column name, column 0.
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (getValueAt(rowIndex, 0).equals("TimePeriod")) { // $NON-NLS-1$
				if (columnIndex == 1)
					return true;
			} else {
				if (columnIndex > 0)
					return true;
			}
			return false;
		}

		/**
		 * Parses the stored JSON and adds each criteria row, in stored order, to the table's row
		 * list.
		 */
		public void setTableData(IFileInfo info) throws IOException {
			if (info != null) {
				ValueHelpInfo template = (ValueHelpInfo) info;
				String searchCriteria = template.getValue(SEARCH_CRITERIA);
				// A null or empty stored value adds no rows, but the data-changed event is still
				// fired.
				if (!StringUtil.isNullOrEmpty(searchCriteria)) {
					ValueHelpModel valueHelpModel = ValueHelpModelJsonUtil
							.convert2Model(searchCriteria);
					List<SearchCriteriaRow> searchCriteriaRows = valueHelpModel
							.getSearchCriteriaTableData();
					for (int i = 0; i < searchCriteriaRows.size(); i++) {
						rows.add(searchCriteriaRows.get(i));
					}
				}
				fireTableDataChanged();
			}
		}

		/**
		 * Localized names of the columns
		 */
		@Override
		public String getColumnName(int index) {
			return layoutColumns[index];
		}

		/**
		 * Number of rows
		 */
		public int getRowCount() {
			return rows.size();
		}

		/**
		 * Returns a value from the given row, based on the column
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			// A row index outside 0 to size-1, or a column index above 4, gives null;
			// RenderDetailPanel and getColumnClass rely on this.
			if (rowIndex > -1 && rowIndex < rows.size()) {
				SearchCriteriaRow row = rows.get(rowIndex);
				switch (columnIndex) {
				case 0:
					return row.getColumnName();
				case 1:
					return row.getLabel();
				case 2:
					return row.getType();
				case 3:
					return row.isHidden();
				case 4:
					return row.isRequired();
				}
			}
			return null;
		}

		/**
		 * Stores an edited value in the row; a column name that is already in
		 * the table is not taken over
		 */
		@Override
		public void setValueAt(Object value, int rowIndex, int columnIndex) {
			if (rowIndex > -1 && rowIndex < rows.size()) {
				SearchCriteriaRow row = rows.get(rowIndex);

				switch (columnIndex) {
				case 0:
					LayoutTableModel sourceTableModel = (LayoutTableModel) layoutTable
							.getTable().getModel();
					// A column name that already exists in the table, even in this same row, is
					// ignored, so names stay unique.
					if (!sourceTableModel.contains((String) value))
						row.setColumnName((String) value);
					break;
				case 1:
					row.setLabel((String) value);
					break;
				case 2:
					row.setType((String) value);
					break;
				case 3:
					row.setHidden((Boolean) value);
					break;
				case 4:
					row.setRequired((Boolean) value);
					break;
				}
			}
			fireTableRowsUpdated(rowIndex, columnIndex);
		}

		/**
		 * Returns the rows in the table
		 */
		public ArrayList<SearchCriteriaRow> getRows() {
			// Returns the live list, not a copy, so callers see later edits and moves.
			return rows;
		}

		/**
		 * Turns each picked picker item into a row, deriving the type from the item's SQL type.
		 * DATE gives "Date", TIME gives "Time", TIMESTAMP gives "DateTime" and BOOLEAN gives
		 * "Boolean". The integer and decimal types give "Numeric", and everything else gives
		 * "Text".
		 */
		public void add(Object[] values) {
			if (values != null) {
				for (int i = 0, n = values.length; i < n; i++) {
					SearchCriteriaRow row = new SearchCriteriaRow();
					row.setColumnName(values[i].toString());
					// Each value is cast to ColumnDescribedItem, so only picker items can be
					// passed here.
					if (((ColumnDescribedItem) values[i]).getSQLDataType() == java.sql.Types.DATE)
						row.setType("Date"); // $NON-NLS-1$
					else if (((ColumnDescribedItem) values[i]).getSQLDataType() == java.sql.Types.TIME)
						row.setType("Time"); // $NON-NLS-1$
					else if (((ColumnDescribedItem) values[i]).getSQLDataType() == java.sql.Types.TIMESTAMP)
						row.setType("DateTime"); // $NON-NLS-1$
					else if (((ColumnDescribedItem) values[i]).getSQLDataType() == java.sql.Types.BOOLEAN)
						row.setType("Boolean"); // $NON-NLS-1$
					else if (((ColumnDescribedItem) values[i]).getSQLDataType() == java.sql.Types.DECIMAL
							|| ((ColumnDescribedItem) values[i]).getSQLDataType() == java.sql.Types.BIGINT
							|| ((ColumnDescribedItem) values[i]).getSQLDataType() == java.sql.Types.NUMERIC
							|| ((ColumnDescribedItem) values[i]).getSQLDataType() == java.sql.Types.DOUBLE
							|| ((ColumnDescribedItem) values[i]).getSQLDataType() == java.sql.Types.FLOAT
							|| ((ColumnDescribedItem) values[i]).getSQLDataType() == java.sql.Types.SMALLINT
							|| ((ColumnDescribedItem) values[i]).getSQLDataType() == java.sql.Types.INTEGER
							|| ((ColumnDescribedItem) values[i]).getSQLDataType() == java.sql.Types.TINYINT)
						row.setType("Numeric"); // $NON-NLS-1$
					else if ("TimePeriod".equals(((ColumnDescribedItem) values[i]).getName())) {// TimePeriod gets no type // $NON-NLS-1$
						// The name check comes after the SQL type checks, so a TimePeriod column
						// with a DATE type still gets "Date"; otherwise its type is empty.
						row.setType(""); // $NON-NLS-1$
					} else
						row.setType("Text"); // $NON-NLS-1$

					// Without a description the label stays as the new row's default.
					if (((ColumnDescribedItem) values[i]).getDescription() != null)
						row.setLabel(((ColumnDescribedItem) values[i])
								.getDescription());

					// Rows are matched on column name only, so a second add of the same column is
					// skipped silently.
					if (!contains(row))
						rows.add(row);
				}
			}

			fireTableDataChanged();
		}

		/**
		 * Delete the rows that have been clicked
		 */
		public void deleteRows(int[] selectedRows) {
			// on collection because as you remove the rows earlier in the list,
			// the entries get compressed to
			// fill in the blank space
			ArrayList<SearchCriteriaRow> toDeleteList = new ArrayList<SearchCriteriaRow>();

			for (int i = 0, n = selectedRows.length; i < n; i++) {
				toDeleteList.add(rows.get(selectedRows[i]));
			}
			for (Iterator<SearchCriteriaRow> i = toDeleteList.iterator(); i
					.hasNext();) {
				// indexOf finds each row's current position, which may have shifted after earlier
				// removals.
				rows.remove(rows.indexOf(i.next()));
			}

			fireTableDataChanged();
		}

		/**
		 * Uses the class of row 0's value in each column, for example the boxed Boolean of the
		 * hidden flag, so JTable picks a matching renderer; an empty table reports Object for
		 * every column.
		 */
		@Override
		public Class getColumnClass(int columnIndex) {
			Object value = getValueAt(0, columnIndex);
			return value == null ? Object.class : value.getClass();
		}

		public boolean contains(SearchCriteriaRow row) {
			if (row == null) {
				return false;
			}

			return contains(row.getColumnName());
		}

		/**
		 * Compares names with null on either side: two null names count as equal, and a null name
		 * never matches a non-null one.
		 */
		public boolean contains(String columnName) {
			for (Iterator<SearchCriteriaRow> i = rows.iterator(); i.hasNext();) {
				String colName = i.next().getColumnName();
				if ((colName == null && columnName == null)
						|| (colName != null && columnName != null && colName
								.equals(columnName)))
					return true;
			}
			return false;
		}

		/**
		 * Delegates to the movable list and fires a full change, which also rewrites the stored
		 * JSON; the returned indices let the caller restore the selection.
		 */
		public int[] moveUp(int[] indices) {
			int[] newIndices = rows.moveUp(indices);
			fireTableDataChanged();
			return newIndices;
		}

		public int[] moveDown(int[] indices) {
			int[] newIndices = rows.moveDown(indices);
			fireTableDataChanged();
			return newIndices;
		}
	}

	public void dragEnter(DropTargetDragEvent dtde) {

	}

	/**
	 * Rejects the drag while the dragged text equals a column name already in the table. If the
	 * text cannot be read, the error is logged and the drag is not rejected.
	 */
	public void dragOver(DropTargetDragEvent dtde) {
		Transferable transfer = dtde.getTransferable();
		Object dropValue = null;
		try {
			dropValue = transfer.getTransferData(DataFlavor.stringFlavor);
		} catch (UnsupportedFlavorException e) {
			ConsoleLogger.error(e);
		} catch (IOException e) {
			ConsoleLogger.error(e);
		}

		if (dropValue != null
				&& ((LayoutTableModel) layoutTable.getTable().getModel())
						.contains(dropValue.toString()))
			dtde.rejectDrag();
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {

	}

	/**
	 * The dropped text only serves as a check that something was dragged. The rows added are the
	 * columns selected in the picker, as with the Add button.
	 */
	public void drop(DropTargetDropEvent dtde) {
		Transferable transfer = dtde.getTransferable();
		Object dropValue = null;
		try {
			dropValue = transfer.getTransferData(DataFlavor.stringFlavor);
		} catch (UnsupportedFlavorException e) {
			ConsoleLogger.error(e);
		} catch (IOException e) {
			ConsoleLogger.error(e);
		}
		Point dropPoint = dtde.getLocation();
		DropTarget dTarget = (DropTarget) dtde.getSource();

		// The drop location is relative to the drop target, which is the row table, so contains
		// tests whether the drop point lies inside it.
		boolean droppedRow = layoutTable.contains(dropPoint);

		if ((dropValue != null) && droppedRow) {
			if (dTarget.getComponent() instanceof ValueHelpRowHeaderTable) {
				// add the selected columns from the column picker panel
				Object[] selectedColumns = columnPickerForValueHelpPanel
						.getColumnList().getSelectedValues();
				((LayoutTableModel) layoutTable.getTable().getModel())
						.add(selectedColumns);
				// Invalidating, repainting and validating updates the panel after rows are added.
				this.invalidate();
				this.repaint();
				this.validate();
			}
		}
	}

	public void dragExit(DropTargetEvent dte) {

	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// The table also reports its clicks here, so the source check limits double-click adding
		// to the picker's list.
		if (e.getClickCount() == 2 && e.getSource() instanceof JMultipleSelectList) {
			Object[] selectedColumns = columnPickerForValueHelpPanel
					.getColumnList().getSelectedValues();
			((LayoutTableModel) layoutTable.getTable().getModel())
					.add(selectedColumns);
		}
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	@Override
	public void mousePressed(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	/**
	 * Cell editor for the type column, built on the combo box passed in.
	 */
	private class JcomboxEditor extends DefaultCellEditor {
		private static final long serialVersionUID = -3008986107064723481L;

		public JcomboxEditor(final JComboBox jb) {
			super(jb);
			// A JComboBox sends an item event for the item that is deselected and another for the
			// one that is selected, so a change from "Text" to "ValueHelp" renders the detail
			// panel twice, the second time for the new item.
			jb.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					// Uses the table's lead selected row, which is the row being edited, so the
					// detail panel matches that row's column name.
					int selectedRow = layoutTable.getTable().getSelectedRow();
					RenderDetailPanel((String) jb.getSelectedItem(),
							selectedRow);
				}
			});
		}
	}

}
