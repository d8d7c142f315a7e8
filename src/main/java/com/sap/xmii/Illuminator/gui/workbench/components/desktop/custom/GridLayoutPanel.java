/*
 * Edits a grid display template's column layout as a table, one row per displayed column, holding
 * its name, heading, width, format, alignment, boolean flag and link. setTableData turns the
 * template's comma-separated list values into LayoutData rows. A table-model listener writes every
 * row with a column name back into those list values after each table change. Rows come from a
 * query column picker by button, double-click or drop, and rows can be deleted and reordered. For
 * the i5Grid subtype, a dynamic checkbox shows a second picker and an add-empty-row button;
 * unticking it, once confirmed, deletes rows whose names are not among the picker's selected
 * columns.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FastScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.I5GridTableModel;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateCategory;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.MovableItemList;
import com.sap.xmii.xacute.editors.shared.components.GridLinkCellEditor;
import com.sap.xmii.xacute.editors.shared.components.GridLinkIconButton;
import com.sap.xmii.xacute.editors.shared.components.GridLnikCellRender;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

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
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.text.BadLocationException;

/**
 * Acts as the action, drop-target and mouse listener for its own buttons, checkbox, table and
 * column picker list, telling them apart by event source.
 */
public class GridLayoutPanel extends AbstractCustomPanel implements
		ActionListener, DropTargetListener, MouseListener {

	/**
	 * Routes drops on the layout table to drop() on this panel.
	 */
	private DropTarget dropTarget = null;

	private RowHeaderTable layoutTable;
	private JButton addRowButton;
	private JButton addEmptyRowButton;
	private JButton deleteRowButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	private JCheckBox dynamicI5GridCheckBox;

	/**
	 * File subtype read in the constructor; all i5Grid-only widgets are created and shown only
	 * when it matches.
	 */
	private String docType;

	private JPanel bottomPanel;
	/**
	 * Picker whose selected columns feed the add, drop and double-click paths and the
	 * dynamic-uncheck filter.
	 */
	private QueryColumnPickerPanel columnPickerPanel = null;
	/**
	 * Second picker, created only for i5Grid, and shown only while the dynamic checkbox is ticked.
	 */
	private QueryColumnPickerPanel columnValuePickerPanel = null;

	private WorkbenchListModel selectedColumnsModel = new WorkbenchListModel();
	/**
	 * Receives the second picker's provider field text just before that field is cleared on a
	 * confirmed dynamic uncheck.
	 */
	private String alterQueryName;
	/**
	 * Overwritten with the column-0 editor's value each time editing stops; an empty value there
	 * removes the row last edited.
	 */
	private String setValueHasValueFlag = "MFG";
	/**
	 * Row index from the latest setValueAt call, read by the column-0 editor listener to know
	 * which row to drop.
	 */
	private int currentEditRowIndex;
	/**
	 * True only when the user unticks the dynamic checkbox, so that only then does
	 * toggleColumnQueryPanel ask for confirmation and prune rows.
	 */
	private boolean checkedDynamicBox = false;

	public GridLayoutPanel(ICategory category, IFileInfo file, String[] extraArgs) {
		super();

		// Category and file must be set first, because createLayoutObjects casts getFile() to
		// TemplateInfo to read MappedQueryTemplate.
		setCategory(category);
		setFile(file);
		// docType must be known before createLayoutObjects, which decides from it whether to build
		// the i5Grid widgets.
		docType = file.getSubType();

		createLayoutObjects();

		layoutObjects();

		// populate assembles the panels and loads the rows, which ticks the dynamic checkbox and
		// toggles the value picker, so the widgets must already exist.
		populate(category, file);

		// The template writers are registered only after populate, so loading the rows (and
		// setting the checkbox) does not write the same values back to the template.
		setupTemplateUpdaters();
	}

	/**
	 * Builds the pickers, table, buttons and drop target and wires this panel as their listener;
	 * nothing is placed in a container here.
	 */
	protected void createLayoutObjects() {
		columnPickerPanel = new QueryColumnPickerPanel(QueryColumnPickerPanel.HORIZONTAL_LAYOUT);
		columnPickerPanel.setPickerLabel(Workbench.getLocalizer().getLabel(
				"XQUERY_COL_NAME"));
		columnPickerPanel.getColumnList().addMouseListener(this);
		layoutTable = new RowHeaderTable(new LayoutTableModel());
		// Single-interval selection keeps selectedRows contiguous, which the move up/down
		// reselection relies on when it selects from the first to the last new index.
		layoutTable.getTable().getSelectionModel()
				.setSelectionMode(
						ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		layoutTable.getTable().addMouseListener(this);

		// View column 4 gets a combo editor offering blank, L, C and R.
		layoutTable
				.getTable()
				.getColumnModel()
				.getColumn(4)
				.setCellEditor(
						new DefaultCellEditor(new JComboBox(new Object[] { "",
								"L", "C", "R" })));
		layoutTable.getTable().getColumnModel().getColumn(6)
				.setCellRenderer(new GridLnikCellRender(""));
		// The link editor starts with the template's stored MappedQueryTemplate; AttrDocListener
		// replaces it whenever the picker's field text changes.
		TemplateInfo template = (TemplateInfo) this.getFile();

		layoutTable
				.getTable()
				.getColumnModel()
				.getColumn(6)
				.setCellEditor(
						new GridLinkCellEditor("", "", template.getValue("MappedQueryTemplate")));
		layoutTable.getTable().getColumnModel().getColumn(6).setMinWidth(55);
		layoutTable.getTable().getColumnModel().getColumn(6)
				.setPreferredWidth(55);
		// Keeps the link editor's query template in step with the column picker's text field.
		columnPickerPanel.addDocListenerToField(new AttrDocListener());
		if ("i5Grid".equalsIgnoreCase(docType)) {
			dynamicI5GridCheckBox = new JCheckBox(Workbench.getLocalizer()
					.getLabel("XFLD_DYNAMIC_GRID"));
			// The checkbox's ActionEvent runs only on user clicks, not on setSelected, which is
			// what separates user unticks from programmatic changes in actionPerformed.
			dynamicI5GridCheckBox.addActionListener(this);
			dynamicI5GridCheckBox.setToolTipText(Workbench.getLocalizer()
					.getLabel("XTIP_DYNAMIC_CHECKBOX"));
			columnValuePickerPanel = new QueryColumnPickerPanel(QueryColumnPickerPanel.HORIZONTAL_LAYOUT);
			columnValuePickerPanel.setPickerLabel(Workbench.getLocalizer()
					.getLabel("XQUERY_ALT_NAME"));
			addEmptyRowButton = new JButton(Workbench.getLocalizer().getLabel(
					"XBUT_ADD_Empty_ROW"));
			addEmptyRowButton.addActionListener(this);
		}
		addRowButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_ADD_ROW"));
		addRowButton.addActionListener(this);
		deleteRowButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_DELETE_ROW"));
		deleteRowButton.addActionListener(this);
		moveUpButton = new JButton(Workbench.getLocalizer()
				.getLabel("XBUT_MOVE_UP"));
		moveUpButton.addActionListener(this);
		moveDownButton = new JButton(Workbench.getLocalizer().getLabel(
				"XBUT_MOVE_DOWN"));
		moveDownButton.addActionListener(this);

		// Registers this panel as the drop listener for the layout table.
		dropTarget = new DropTarget(layoutTable, this);
	}

	/**
	 * Panels are assembled in populate, which the constructor calls after this.
	 */
	protected void layoutObjects() {
		// Do nothing.
	}

	/**
	 * Builds the whole visible layout, then loads the template values into the table; the data
	 * load comes last because it toggles widgets placed by the earlier steps.
	 */
	public void populate(ICategory category, IFileInfo file) {
		ParameterPanel parameterPanel = new ParameterPanel(
				(TemplateCategory) category, false);

		columnPickerPanel.populate(category, file);
		columnPickerPanel.setToolTipText(Workbench.getLocalizer().getLabel(
				"XFLD_QUERY_TEMPLATE"));
		if ("i5Grid".equalsIgnoreCase(docType)) {
			columnValuePickerPanel.populate(category, file,
					"MappedColumnQuerTemplate");
			columnValuePickerPanel.setToolTipText(Workbench.getLocalizer()
					.getLabel("XTIP_QUERY_FOR_COL"));
		}

		bottomPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.weighty = 1;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.LINE_START;
		// Row 0 holds the table and buttons and takes all spare width and height; row 1 gives the
		// parameter panel a small vertical weight and no horizontal growth.
		bottomPanel.add(createLayoutPanel(), constraints);

		constraints.gridy = 1;
		constraints.weighty = 0.05;
		constraints.weightx = 0;
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.anchor = GridBagConstraints.LINE_START;
		bottomPanel.add(parameterPanel, constraints);

		// Top half holds the pickers and checkbox, bottom half the table and parameters; the
		// divider starts at 300 pixels and extra space is split evenly.
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
				createcheckBoxPanel(), bottomPanel);
		splitPane.setDividerLocation(300);
		splitPane.setResizeWeight(0.5);
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);

		((LayoutTableModel) layoutTable.getTable().getModel())
				.setTableData(file);
	}

	/**
	 * Places the scrolling table across five grid cells on row 0 and the buttons one per cell on
	 * row 1.
	 */
	private JPanel createLayoutPanel() {
		JPanel panel = new JPanel(new GridBagLayout());

		GridBagConstraints constraints = new GridBagConstraints();

		// Row 0
		constraints.insets = ActionUtilities.smallSquareInsets;
		constraints.gridy = 0;
		constraints.gridwidth = 5;
		constraints.weightx = 1.0;
		constraints.weighty = 1.0;
		constraints.fill = GridBagConstraints.BOTH;
		panel.add(new FastScrollPane(layoutTable), constraints);

		// Row 1
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.weightx = 2.0;
		constraints.weighty = 0.0;
		constraints.fill = GridBagConstraints.NONE;
		panel.add(this.addRowButton, constraints);

		if (docType.equals("i5Grid")) {
			panel.add(this.addEmptyRowButton, constraints);
			// When this runs, populate has not yet loaded the template, so the button starts
			// disabled; setTableData later calls toggleColumnQueryPanel, which enables it if the
			// stored dynamic flag is true.
			if (dynamicI5GridCheckBox != null && dynamicI5GridCheckBox.isSelected()) {
				addEmptyRowButton.setEnabled(true);
			} else {
				addEmptyRowButton.setEnabled(false);
			}
		}

		panel.add(this.deleteRowButton, constraints);
		panel.add(this.moveUpButton, constraints);
		panel.add(this.moveDownButton, constraints);

		return panel;
	}

	/**
	 * The same constraints object is reused throughout, so each add inherits every setting made
	 * before it unless overwritten.
	 */
	private JPanel createcheckBoxPanel() {
		JPanel topPanelPackage = new JPanel(new GridBagLayout());
		JPanel topPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();

		JPanel pickersPanel = new JPanel(new GridBagLayout());
		pickersPanel.add(columnPickerPanel, constraints);
		if ("i5Grid".equalsIgnoreCase(docType)) {
			constraints.fill = GridBagConstraints.NONE;
			// The value picker starts hidden and disabled; toggleColumnQueryPanel(true) makes it
			// visible.
			columnValuePickerPanel.setVisible(false);
			columnValuePickerPanel.setEnabled(false);
			pickersPanel.add(columnValuePickerPanel, constraints);
		}

		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.NORTHWEST;
		topPanel.add(pickersPanel, constraints);

		if ("i5Grid".equalsIgnoreCase(docType)) {
			constraints.gridy = 2;
			constraints.weighty = 1;
			constraints.weightx = 1;
			constraints.gridheight = 1;
			constraints.anchor = GridBagConstraints.NORTHWEST;
			constraints.fill = GridBagConstraints.NONE;
			topPanel.add(dynamicI5GridCheckBox, constraints);
		}
		topPanelPackage.add(topPanel, constraints);
		return topPanelPackage;
	}

	/**
	 * Set after the first duplicate-name warning and never cleared, so the dialog shows at most
	 * once per panel even though duplicates keep being written.
	 */
	private boolean hasShownDuplicateWarning = false;

	/**
	 * Registers the listeners that copy edits back into the template: the dynamic flag, removal of
	 * a row whose column-0 editor is left empty, and the eight column lists.
	 */
	public void setupTemplateUpdaters() {
		
		if (docType.equals("i5Grid")) {
			// Fires on every selection change, including setSelected(true) after a declined
			// confirmation, and stores the flag as the text "true" or "false".
			dynamicI5GridCheckBox.addItemListener(new ItemListener() {

				public void itemStateChanged(ItemEvent e) {
					TemplateInfo template = (TemplateInfo) GridLayoutPanel.this
							.getFile();
					template.setValue(
							"Dynamici5GridCheckBox",
							String.valueOf(dynamicI5GridCheckBox.isSelected()));
				}
			});
		}

		
		DefaultCellEditor defaultEditor = new DefaultCellEditor(
				new JTextField());
		layoutTable.getTable().getColumnModel().getColumn(0)
				.setCellEditor(defaultEditor);
		// JTable.getCellEditor(row, column) returns the column's own editor when one is set, so
		// this listener attaches to the shared text-field editor just installed on column 0,
		// whatever the row count.
		layoutTable
				.getTable()
				.getCellEditor(layoutTable.getModel().getRowCount() - 1, 0)
				.addCellEditorListener(new CellEditorListener() {

					public void editingCanceled(ChangeEvent e) {

					}

					public void editingStopped(ChangeEvent e) {

						MovableItemList rows = (MovableItemList) (((LayoutTableModel) layoutTable
								.getTable().getModel()).getRows());
						setValueHasValueFlag = (String) layoutTable
								.getTable()
								.getCellEditor(
										layoutTable.getModel().getRowCount() - 1,
										0).getCellEditorValue();
						// Removes the row setValueAt last touched when the editor ends empty,
						// guarded by the bounds check so a stale index after deletions is ignored.
						if (StringUtil.isNullOrEmpty(setValueHasValueFlag)
								&& currentEditRowIndex > -1
								&& currentEditRowIndex < rows.size()) {
							rows.remove(currentEditRowIndex);
						}

					}

				});
		layoutTable.getTable().getModel()
				.addTableModelListener(new TableModelListener() {

					// Rebuilds all eight template lists from scratch on every table change, so the
					// template always mirrors the current row order.
					public void tableChanged(TableModelEvent e) {
						LayoutTableModel sourceTableModel = (LayoutTableModel) e
								.getSource();
						ArrayList rows = sourceTableModel.getRows();

						StringBuffer columnNames = new StringBuffer();
						StringBuffer columnHeadings = new StringBuffer();
						StringBuffer columnWidths = new StringBuffer();
						StringBuffer columnFormats = new StringBuffer();
						StringBuffer columnAlignments = new StringBuffer();
						StringBuffer columnBooleans = new StringBuffer();
						StringBuffer columnLinks = new StringBuffer();
						StringBuffer columnTargets = new StringBuffer();

						Set<String> columnNamesSet = new HashSet<String>();
						int n = rows.size();
						// Each row with a non-empty column name appends one item to every list,
						// keeping the lists parallel; rows with no name add nothing. For rows A
						// (heading Alpha, width 10) and B (width 20), DisplayColumns becomes A,B
						// and ColumnWidths 10,20, with each item passed through
						// encodeStringListItem.
						for (int i = 0; i < n; i++) {
							LayoutData ld = (LayoutData) rows.get(i);
							if (!StringUtil.isNullOrEmpty(ld.columnName)) {
								if (i > 0) {
									columnNames.append(",");
									columnHeadings.append(",");
									columnWidths.append(",");
									columnFormats.append(",");
									columnAlignments.append(",");
									columnBooleans.append(",");
									columnLinks.append(",");
									columnTargets.append(",");
								}

								// A duplicate name triggers the warning but is still written to
								// every list.
								if (columnNamesSet.contains(ld.columnName)
										&& !hasShownDuplicateWarning) {
									WorkbenchOptionPane
											.showWarningDialog(
													GridLayoutPanel.this,
													Workbench
															.getLocalizer()
															.getLabel(
																	"XMSG_DUPLI_NAME"));
									hasShownDuplicateWarning = true;
								}
								columnNamesSet.add(ld.columnName);

								columnNames
										.append(LHUtilFunctions
												.encodeStringListItem(ld.columnName));
								columnHeadings
										.append(LHUtilFunctions
												.encodeStringListItem(ld.heading));
								columnWidths
										.append(LHUtilFunctions
												.encodeStringListItem(ld.width));
								columnFormats
										.append(LHUtilFunctions
												.encodeStringListItem(ld.format));
								columnAlignments
										.append(LHUtilFunctions
												.encodeStringListItem(ld.alignment));
								// Boolean flags are written as plain true or false, without list
								// encoding.
								columnBooleans.append(Boolean
										.toString(ld.isBoolean));
								columnLinks
										.append(LHUtilFunctions.encodeStringListItem(ld.linkButton
												.getLink()));
								columnTargets
										.append(LHUtilFunctions.encodeStringListItem(ld.linkButton
												.getTarget()));
							}
						}

						// Nothing is written when there is no file.
						TemplateInfo template = (TemplateInfo) getFile();
						if (template != null) {
							template.setValue(
									"DisplayColumns",
									columnNames.toString());
							template.setValue(
									"ColumnHeadings",
									columnHeadings.toString());
							template.setValue(
									"ColumnWidths",
									columnWidths.toString());
							template.setValue(
									"ColumnFormats",
									columnFormats.toString());
							template.setValue(
									"ColumnAlignments",
									columnAlignments.toString());
							template.setValue(
									"ShowColumnsAsBoolean",
									columnBooleans.toString());
							template.setValue(
									"ColumnLinks",
									columnLinks.toString());
							template.setValue(
									"ColumnTargets",
									columnTargets.toString());
						}
					}

				});

	}

	/**
	 * Add takes every selected picker value; delete removes all selected rows; move up and down
	 * shift the selection and then reselect it at its new indices.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == this.addRowButton) {
			Object selectedColumns[] = columnPickerPanel.getColumnList()
					.getSelectedValues();
			((LayoutTableModel) layoutTable.getTable().getModel())
					.add(selectedColumns);
		} else if (e.getSource() == this.deleteRowButton) {
			int[] selectedRows = (layoutTable.getTable().getSelectedRows());
			((LayoutTableModel) layoutTable.getTable().getModel())
					.deleteRows(selectedRows);
		} else if (e.getSource() == this.moveUpButton) {
			int[] selectedRows = layoutTable.getTable().getSelectedRows();
			// getSelectedRows is ascending, so binarySearch can check for row 0; when the first
			// row is selected nothing moves up.
			if (selectedRows.length > 0
					&& Arrays.binarySearch(selectedRows, 0) < 0) {
				int[] newIndices = ((LayoutTableModel) layoutTable.getTable()
						.getModel()).moveUp(selectedRows);
				layoutTable.getTable().setRowSelectionInterval(newIndices[0],
						newIndices[newIndices.length - 1]);
			}
		} else if (e.getSource() == this.moveDownButton) {
			int[] selectedRows = layoutTable.getTable().getSelectedRows();
			if (selectedRows.length > 0) {
				int[] newIndices = ((LayoutTableModel) layoutTable.getTable()
						.getModel()).moveDown(selectedRows);
				layoutTable.getTable().setRowSelectionInterval(newIndices[0],
						newIndices[newIndices.length - 1]);
			}
		} else if (e.getSource() == dynamicI5GridCheckBox) {
			// checkedDynamicBox is the inverse of the new state, so only a user untick leads to
			// the confirmation path in toggleColumnQueryPanel.
			boolean selected = dynamicI5GridCheckBox.isSelected();
			if (selected) {
				checkedDynamicBox = false;
			} else {
				checkedDynamicBox = true;
			}
			toggleColumnQueryPanel(selected);
		} else if (e.getSource() == addEmptyRowButton) {
			addEmptyRowToTable();
		}
	}

	/**
	 * Adds an empty row only when no row lacks a column name, so the table holds at most one empty
	 * row at a time.
	 */
	public void addEmptyRowToTable() {
		boolean hasEmptyRow = false;
		LayoutTableModel sourceTableModel = (LayoutTableModel) layoutTable
				.getTable().getModel();
		ArrayList tableRows = sourceTableModel.getRows();

		int n = tableRows.size();
		for (int i = 0; i < n; i++) {
			LayoutData tableLd = (LayoutData) tableRows.get(i);
			if (StringUtil.isNullOrEmpty(tableLd.columnName)) {
				hasEmptyRow = true;
				break;
			}
		}

		if (!hasEmptyRow) {
			((LayoutTableModel) layoutTable.getTable().getModel())
					.addEmptyRow();
		}
	}

	/**
	 * Ticking shows the value picker (disabled, not draggable) and enables the empty-row button. A
	 * user untick asks for confirmation; yes prunes rows, clears the value picker and hides it, no
	 * re-ticks the box. An untick during load only hides the picker and disables the button.
	 */
	private void toggleColumnQueryPanel(boolean selected) {
		boolean hasUnknowColumn = false;
		int n;
		int countDeleteRows = 0;
		if (docType.equals("i5Grid")) {
			if (selected) {
				columnValuePickerPanel.setVisible(true);
				columnValuePickerPanel.setEnabled(false);
				columnValuePickerPanel.setModelDragable(false);
				addEmptyRowButton.setEnabled(true);
			} else {
				if (checkedDynamicBox) {
					int confirmResult = WorkbenchOptionPane
							.showConfirmDialog(
									GridLayoutPanel.this,
									Workbench
											.getLocalizer()
											.getLabel(
													"XMSG_MESS_CONFIRM"),
									Workbench
											.getLocalizer()
											.getLabel(
													"XTIT_CONFIRM_DYNAMIC"),
									JOptionPane.YES_NO_OPTION);
					// Keeps only rows whose column name equals a selected column in the main
					// picker; any other row is deleted.
					if (confirmResult == JOptionPane.YES_OPTION) {
						LayoutTableModel sourceTableModel = (LayoutTableModel) layoutTable
								.getTable().getModel();
						ArrayList tableRows = sourceTableModel.getRows();
						ArrayList queryRows = ((ArrayList) columnPickerPanel
								.getSelectedColumnsModel().getRows());
						n = tableRows.size();
						// The bound shrinks by one with each delete and i steps back, so the next
						// row, shifted into slot i, is still examined. For rows A, X, B and
						// selected A, B: A stays, X is deleted (count 1, i back to 0), then i=1
						// checks B against bound 2 and keeps it.
						for (int i = 0; i < n - countDeleteRows; i++) {
							hasUnknowColumn = false;
							LayoutData tableLd = (LayoutData) tableRows.get(i);
							int m = queryRows.size();
							for (int j = 0; j < m; j++) {
								ColumnDescribedItem queryLd = (ColumnDescribedItem) queryRows
										.get(j);
								if (tableLd.columnName.equals(queryLd.getValue())) {
									hasUnknowColumn = true;
								}
							}

							if (!hasUnknowColumn) {
								((LayoutTableModel) layoutTable.getTable()
										.getModel()).delete(i);
								countDeleteRows++;
								i--;
							}
						}

						// The value picker's query name is saved before its field and selected
						// columns are cleared.
						alterQueryName = this.columnValuePickerPanel
								.getColumnProviderField();
						this.columnValuePickerPanel.setColumnProviderField("");
						columnValuePickerPanel.getSelectedColumnsModel()
								.removeAll();
						addEmptyRowButton.setEnabled(false);
						columnValuePickerPanel.setVisible(false);
					} else {
						// setSelected fires no ActionEvent, so this does not re-enter
						// toggleColumnQueryPanel; the item listener still records true in the
						// template.
						dynamicI5GridCheckBox.setSelected(true);
					}
				} else {
					// Reached when the box is unticked during load, since checkedDynamicBox stays
					// false until a user click.
					addEmptyRowButton.setEnabled(false);
					columnValuePickerPanel.setVisible(false);
				}

			}
		}
	}

	/**
	 * Passes the picker field's full text to the link column editor as its mapped query template
	 * on every insert, remove or attribute change.
	 */
	private class AttrDocListener implements DocumentListener {
		private void update(DocumentEvent e) {
			try {
				String newValue = e.getDocument().getText(0,
						e.getDocument().getLength());
				((GridLinkCellEditor) (layoutTable.getTable().getColumnModel()
						.getColumn(6).getCellEditor()))
						.setMappedQueryTemplate(newValue);
			} catch (BadLocationException e1) {
				e1.printStackTrace();
			}
		}

		public void changedUpdate(DocumentEvent e) {
			update(e);
		}

		public void insertUpdate(DocumentEvent e) {
			update(e);
		}

		public void removeUpdate(DocumentEvent e) {
			update(e);
		}

	}

	/**
	 * Table model over a MovableItemList of LayoutData; column 0 shows the 1-based row number, and
	 * columns 1 to 7 map to the LayoutData fields in declaration order.
	 */
	private final class LayoutTableModel extends AbstractTableModel implements
			I5GridTableModel {

		final String[] layoutColumns = { Workbench.getLocalizer().getLabel(
				"XCOL_COL_NUM"), Workbench.getLocalizer().getLabel(
				"XFLD_COLUMN_NAME"), Workbench.getLocalizer().getLabel(
				"XCOL_HEADING"), Workbench.getLocalizer().getLabel("XFLD_WIDTH"),
				Workbench.getLocalizer().getLabel("XCOL_FORMAT"),
				Workbench.getLocalizer().getLabel("XFLD_ALIGN"),
				Workbench.getLocalizer().getLabel("XFLD_SHOW_BOOLEAN"),
				Workbench.getLocalizer().getLabel("XCOL_LINK") };

		/**
		 * Exposed directly through getRows, and the panel and editor listeners remove rows from it
		 * without going through this model.
		 */
		MovableItemList rows = new MovableItemList();

		public int getColumnCount() {
			return layoutColumns.length;
		}

		/**
		 * New empty rows get width 10 and an empty link, then editing starts on their first
		 * column.
		 */
		public void addEmptyRow() {
			LayoutData data = new LayoutData();
			data.width = "10";
			data.linkButton = new GridLinkIconButton("", "", "");
			rows.add(data);
			fireTableDataChanged();
			seletAndEditCell(layoutTable.getModel().getRowCount()-1,0);
		}
		
		/**
		 * If starting the edit removed a row (via setValueAt clearing an empty row), a single
		 * empty row is put back through addEmptyRowToTable; focus then moves on from the table.
		 */
		private void seletAndEditCell(int row,int column){
			layoutTable.getTable().clearSelection();
			int beforeSize = rows.size();
			int afterSize = 0;
			layoutTable.getTable().changeSelection(row, column, false, false);
			layoutTable.getTable().editCellAt(row, column);
			afterSize = rows.size();
			if(beforeSize - afterSize == 1) {
				addEmptyRowToTable();
			}
			layoutTable.getTable().transferFocus();
		}

		/**
		 * Rebuilds all rows from the template's list values; it does nothing unless the file is a
		 * display template.
		 */
		public void setTableData(IFileInfo file) {
			if (file == null || file.getType() != IFileInfo.DISPLAY_TEMPLATE_TYPE) {
				return;
			}
			TemplateInfo template = (TemplateInfo) file;
			String MappedQueryTemplate = template
					.getValue("MappedQueryTemplate");
			String columnNameString = template
					.getValue("DisplayColumns");
			String columnHeadingsString = template
					.getValue("ColumnHeadings");
			String columnWidthsString = template
					.getValue("ColumnWidths");
			String columnFormatsString = template
					.getValue("ColumnFormats");
			String columnAlignmentsString = template
					.getValue("ColumnAlignments");
			String columnBooleanString = template
					.getValue("ShowColumnsAsBoolean");
			String columnLinkString = template
					.getValue("ColumnLinks");
			String columnTargetString = template
					.getValue("ColumnTargets");
			// For i5Grid, restores the dynamic flag; Boolean.valueOf gives false for a missing
			// value, so the value picker is hidden by default.
			if (docType.equals("i5Grid")) {
				String dynamicGridBooleanString = template
						.getValue("Dynamici5GridCheckBox");
				GridLayoutPanel.this.dynamicI5GridCheckBox
						.setSelected(Boolean
								.valueOf(dynamicGridBooleanString));
				toggleColumnQueryPanel(Boolean.valueOf(dynamicGridBooleanString));
			}

			String[] columnNames = WorkbenchUtils
					.stringToArray(columnNameString);
			String[] columnHeadings = WorkbenchUtils
					.stringToArray(columnHeadingsString);
			String[] columnWidths = WorkbenchUtils
					.stringToArray(columnWidthsString);
			String[] columnFormats = WorkbenchUtils
					.stringToArray(columnFormatsString);
			String[] columnAlignments = WorkbenchUtils
					.stringToArray(columnAlignmentsString);
			String[] columnBooleans = WorkbenchUtils
					.stringToArray(columnBooleanString);
			String[] columnLinks = WorkbenchUtils
					.stringToArray(columnLinkString);
			String[] columnTargets = WorkbenchUtils
					.stringToArray(columnTargetString);

			if (rows == null) {
				rows = new MovableItemList();
			} else {
				rows.clear();
			}

			// Rows are built only when the first column name is non-empty, so a blank
			// DisplayColumns gives an empty table.
			if (columnNames.length > 0 && columnNames[0].length() > 0) {
				int n = columnNames.length;
				for (int i = 0; i < n; i++) {
					LayoutData ld = new LayoutData();
					ld.columnName = LHUtilFunctions
							.decodeStringListItem(columnNames[i]);
					// The other lists may be shorter than the name list; a missing item leaves the
					// LayoutData default (empty string, or false for the flag).
					if (i < columnHeadings.length)
						ld.heading = LHUtilFunctions
								.decodeStringListItem(columnHeadings[i]);
					if (i < columnWidths.length)
						ld.width = LHUtilFunctions
								.decodeStringListItem(columnWidths[i]);
					if (i < columnFormats.length)
						ld.format = LHUtilFunctions
								.decodeStringListItem(columnFormats[i]);
					if (i < columnAlignments.length)
						ld.alignment = LHUtilFunctions
								.decodeStringListItem(columnAlignments[i]);
					if (i < columnBooleans.length)
						ld.isBoolean = LHUtilFunctions
								.parseBooleanParameter(columnBooleans[i]);
					// Missing link or target items become empty strings, and each link button gets
					// the template's mapped query.
					String link = (i < columnLinks.length) ? columnLinks[i]
							: "";
					String target = (i < columnTargets.length) ? columnTargets[i]
							: "";
					ld.linkButton = new GridLinkIconButton(link, target,
							MappedQueryTemplate);
					rows.add(ld);
				}
			}
			fireTableDataChanged();
		}

		/**
		 * Only column 0, the row number, is read-only.
		 */
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if (columnIndex > 0) {
				return true;
			} else {
				return false;
			}
		}

		public String getColumnName(int index) {
			return layoutColumns[index];
		}

		public int getRowCount() {
			return rows.size();
		}

		/**
		 * Out-of-range rows yield null, which getColumnClass relies on for an empty table.
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex <= -1 || rowIndex >= rows.size())
				return null;
			LayoutData ld = (LayoutData) rows.get(rowIndex);
			switch (columnIndex) {
			case 0:
				return String.valueOf(rowIndex + 1);
			case 1:
				return (ld.columnName);
			case 2:
				return (ld.heading);
			case 3:
				return (ld.width);
			case 4:
				return (ld.format);
			case 5:
				return (ld.alignment);
			case 6:
				return ld.isBoolean;
			case 7:
				return ld.linkButton;
			default:
				return null;
			}
		}

		/**
		 * Applies an edit and then fires a full data change, which reaches the template writer in
		 * setupTemplateUpdaters.
		 */
		public void setValueAt(Object obj, int rowIndex, int columnIndex) {
			String objString = null;
			// Boolean and GridLinkIconButton values leave objString null, so they take the
			// empty-value branch below, which still sets columns 6 and 7.
			if (!(obj instanceof Boolean)
					&& !(obj instanceof GridLinkIconButton)) {
				objString = (String) obj;
			}
			// Recorded before any removal so the column-0 editor listener can find the edited row.
			currentEditRowIndex = rowIndex;
			LayoutTableModel sourceTableModel = (LayoutTableModel) layoutTable
					.getTable().getModel();
			ArrayList tableRows = sourceTableModel.getRows();

			// An empty or non-string edit first removes the first row that has no column name, if
			// there is one.
			if (rowIndex > -1 && rowIndex < rows.size()) {

				int n = tableRows.size();
				for (int i1 = 0; i1 < n; i1++) {
					LayoutData tableLd = (LayoutData) tableRows.get(i1);
					if (StringUtil.isNullOrEmpty(tableLd.columnName)
							&& StringUtil.isNullOrEmpty(objString)) {
						rows.remove(i1);
						break;
					}
				}
			}

			if (rowIndex > -1 && rowIndex < rows.size()) {
				LayoutData ld = (LayoutData) rows.get(rowIndex);
				// Empty values may clear any field except the column name; a name can be changed
				// but never set to empty here.
				if (StringUtil.isNullOrEmpty(objString)
						&& columnIndex != 1) {
					switch (columnIndex) {
					case 2:
						ld.heading = (String) obj;
						break;
					case 3:
						ld.width = (String) obj;
						break;
					case 4:
						ld.format = (String) obj;
						break;
					case 5:
						ld.alignment = (String) obj;
						break;
					case 6:
						ld.isBoolean = (Boolean) obj;
						break;
					case 7:
						ld.linkButton = (GridLinkIconButton) obj;
						break;
					}
				}else if (!StringUtil.isNullOrEmpty(objString)) {

					switch (columnIndex) {
					case 1:
						ld.columnName = (String) obj;
						break;
					case 2:
						ld.heading = (String) obj;
						break;
					case 3:
						ld.width = (String) obj;
						break;
					case 4:
						ld.format = (String) obj;
						break;
					case 5:
						ld.alignment = (String) obj;
						break;
					case 6:
						ld.isBoolean = (Boolean) obj;
						break;
					case 7:
						ld.linkButton = (GridLinkIconButton) obj;
						break;
					}
				}
			}
			fireTableDataChanged();
		}

		/**
		 * Returns the live list, not a copy.
		 */
		public ArrayList getRows() {
			return rows;
		}

		/**
		 * A null array adds one empty row; otherwise each value's toString becomes a new row with
		 * width 10 and an empty link, skipping names already present.
		 */
		public void add(Object[] values) {
			if (values == null) {
				LayoutData data = new LayoutData();
				data.width = "10";
				data.linkButton = new GridLinkIconButton("", "", "");
				rows.add(data);
			} else {
				int n = values.length;
				for (int i = 0; i < n; i++) {
					LayoutData ld = new LayoutData();
					ld.columnName = values[i].toString();
					ld.linkButton = new GridLinkIconButton("", "", "");
					if (ld.width == null || ld.width.length() == 0) {
						ld.width = "10";
					}
					if (!contains(ld))
						rows.add(ld);
				}
			}
			fireTableDataChanged();
		}

		/**
		 * Ignores null, and adds nothing if the name already exists; the change event fires in
		 * either case.
		 */
		public void add(String columnName) {
			if (columnName == null)
				return;
			LayoutData ld = new LayoutData();
			ld.columnName = columnName;
			ld.width = "10";
			ld.linkButton = new GridLinkIconButton("", "", "");
			if (!contains(columnName))
				rows.add(ld);
			fireTableDataChanged();
		}

		/**
		 * An out-of-range index removes nothing but still fires a change.
		 */
		public void delete(int rowIndex) {
			if (rowIndex > -1 && rowIndex < rows.size())
				rows.remove(rowIndex);
			fireTableDataChanged();
		}

		/**
		 * Collects the row objects first and then removes each by indexOf, so earlier removals do
		 * not shift later targets. For selection 1,3 the objects at 1 and 3 are captured before
		 * either is removed.
		 */
		public void deleteRows(int[] selectedRows) {
			ArrayList toDeleteList = new ArrayList();
			int n = selectedRows.length;
			for (int i = 0; i < n; i++) {
				toDeleteList.add(rows.get(selectedRows[i]));
			}
			Iterator i = toDeleteList.iterator();
			while (i.hasNext()) {
				int index = rows.indexOf(i.next());
				rows.remove(index);
			}
			fireTableDataChanged();
		}

		/**
		 * The class comes from row 0's value, so column 6 reports Boolean once a row exists, and
		 * every column reports Object while the table is empty.
		 */
		public Class getColumnClass(int columnIndex) {
			Object value = getValueAt(0, columnIndex);
			return (value == null ? Object.class : value.getClass());
		}

		public boolean contains(LayoutData ld) {
			if (ld == null)
				return false;

			return contains(ld.columnName);
		}

		/**
		 * Exact, case-sensitive match on column name.
		 */
		public boolean contains(String columnName) {
			Iterator i = rows.iterator();
			while (i.hasNext()) {
				LayoutData ld = (LayoutData) i.next();
				if (ld.columnName.equals(columnName))
					return true;
			}
			return false;
		}

		// -----------------------
		// I5GridTableModel methods
		// -----------------------

		public int[] moveUp(int[] indices) {
			// The list returns the rows' new positions, which actionPerformed uses to restore the
			// selection.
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

	/**
	 * One grid column's settings; every string defaults to empty and the flag to false.
	 */
	private final class LayoutData {
		String columnName = "";
		String heading = "";
		String width = "";
		String format = "";
		String alignment = "";
		Boolean isBoolean = Boolean.FALSE;
		GridLinkIconButton linkButton = null;

		public boolean isEmpty() {
			return columnName == null || columnName.length() == 0;
		}
	}

	public void dragEnter(DropTargetDragEvent dtde) {
	}

	public void dragOver(DropTargetDragEvent dtde) {
	}

	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	/**
	 * The dropped string is only checked for being present; the rows added are the picker's
	 * current selection, and only when the drop point lies on the table.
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
		boolean droppedRow = layoutTable.contains(dropPoint);
		if (dropValue != null && droppedRow) {
			Object selectedColumns[] = columnPickerPanel.getColumnList()
					.getSelectedValues();
			((LayoutTableModel) layoutTable.getTable().getModel())
					.add(selectedColumns);
			this.invalidate();
			this.repaint();
			this.validate();
		}

	}

	public void dragExit(DropTargetEvent dte) {
	}

	/**
	 * Registered on both the picker list and the table, so a double-click on either adds the
	 * picker's selected column; with no selection add(null) does nothing.
	 */
	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() == 2) {
			Object selectedColumns = columnPickerPanel.getColumnList()
					.getSelectedValue();
			((LayoutTableModel) layoutTable.getTable().getModel())
					.add((String) selectedColumns);
		}

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	public void mousePressed(MouseEvent e) {

	}

	/**
	 * A right-button release while a cell is being edited either drops that row, if its column-0
	 * value is empty, or stops the edit; either way the previous selection is restored.
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.getButton() == MouseEvent.BUTTON3) {
			LayoutTableModel sourceTableModel = (LayoutTableModel) layoutTable
					.getTable().getModel();
			sourceTableModel.getRows();

			// Acts only while the table has an edit in progress within its row and column bounds.
			if (layoutTable.getTable().getEditingRow() > -1
					&& layoutTable.getTable().getEditingRow() < layoutTable
							.getTable().getRowCount()
					&& layoutTable.getTable().getEditingColumn() > -1
					&& layoutTable.getTable().getEditingColumn() < layoutTable
							.getTable().getColumnCount()) {
				String setValueHasValueFlaglst = layoutTable
						.getTable()
						.getValueAt(layoutTable.getTable().getEditingRow(), 0)
						.toString();
				int selectedRow = layoutTable.getTable().getSelectedRow();
				int selectedColumn = layoutTable.getTable().getSelectedColumn();
				if (StringUtil.isNullOrEmpty(setValueHasValueFlaglst)) {
					((LayoutTableModel) layoutTable.getTable().getModel())
							.getRows().remove(
									layoutTable.getTable().getEditingRow());
					((LayoutTableModel) layoutTable.getTable().getModel())
							.fireTableDataChanged();
					// The row just removed shortens the table, so the old selected index is
					// reapplied only if it is still within the new row count.
					if (selectedRow <= layoutTable.getTable().getRowCount()) {
						layoutTable.getTable().changeSelection(selectedRow,
								selectedColumn, false, false);
					}
				} else {
					layoutTable
							.getTable()
							.getCellEditor(
									layoutTable.getTable().getEditingRow(),
									layoutTable.getTable().getEditingColumn())
							.stopCellEditing();
					layoutTable.getTable().changeSelection(selectedRow,
							selectedColumn, false, false);
				}
			}
		}
	}

}
