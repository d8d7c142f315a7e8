/*
 * Lets the user build an ordered list of result columns, each with an editable heading, for a
 * value help search, and stores that list in the template being edited. A vertical split shows a
 * column picker list on top and, below it, a three-column layout table (row number, column name,
 * heading) with add, delete, move up and move down buttons. Columns reach the table in three ways:
 * the add button, a double click in the picker list, or a drop onto the table. Each of these adds
 * the picker's current selection and skips names already present. populate loads rows from the
 * template's SelectedColumns and ColumnHeadings values, and the listener installed by
 * setupTemplateUpdaters writes every table change back to those same two keys.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FastScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.JMultipleSelectList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ValueHelpRowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.I5GridTableModel;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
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
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * The panel that is displayed for the "Value Help Search" component
 * to choose the result columns and their headings.
 * 
 */
public class ValueHelpSearchResultPanel extends AbstractCustomPanel implements ActionListener, DropTargetListener, MouseListener {
	/**
	 * 
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Template value keys. setTableData reads both keys and the listener in setupTemplateUpdaters
	 * writes them, so the stored format for each is a comma separated list of encoded items, one
	 * per row, in table order.
	 */
	private static final String SELECTED_COLUMNS = "SelectedColumns", //$NON-NLS-1$
								COLUMN_HEADINGS = "ColumnHeadings"; //$NON-NLS-1$


	/**
	 * Registered on the layout table, with this panel as listener, so dragOver and drop receive
	 * drag events over the table.
	 */
	private DropTarget dropTarget = null;

	/**
	 * Wraps the JTable whose model is a LayoutTableModel; every handler below reaches the rows
	 * through getTable().getModel() and casts it back to that type.
	 */
	private RowHeaderTable layoutTable;
	private JButton addRowButton;
	private JButton deleteRowButton;
	private JButton moveUpButton;
	private JButton moveDownButton;
	/**
	 * Source of the column names that the add button, double click and drop all copy into the
	 * layout table.
	 */
	private QueryColumnPickerPanel columnPickerPanel;

	/**
	 * @param category
	 * @param file
	 * @param args
	 */
	public ValueHelpSearchResultPanel(ICategory category, IFileInfo file,
			String[] args) {
		super(category, file, args);
	}

	@Override
	protected void createLayoutObjects() {
		// The panel registers itself as mouse listener on both the picker list and the table, and
		// as action listener on all four buttons, so the handlers below tell events apart by their
		// source.
		columnPickerPanel = new QueryColumnPickerPanel(QueryColumnPickerPanel.HORIZONTAL_LAYOUT);
		columnPickerPanel.setPickerLabel(Workbench.getLocalizer().getLabel("XQUERY_COL_NAME")); //$NON-NLS-1$
		columnPickerPanel.getColumnList().addMouseListener(this);
		layoutTable = new ValueHelpRowHeaderTable(new LayoutTableModel(), this);
		// A single contiguous selection means moveUp and moveDown always shift one block, so the
		// returned first and last indices describe the whole new selection.
		layoutTable.getTable().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		layoutTable.getTable().addMouseListener(this);

		addRowButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD_ROW")); //$NON-NLS-1$
		addRowButton.addActionListener(this);
		deleteRowButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE_ROW")); //$NON-NLS-1$
		deleteRowButton.addActionListener(this);
		moveUpButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_UP")); //$NON-NLS-1$
		moveUpButton.addActionListener(this);
		moveDownButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN")); //$NON-NLS-1$
		moveDownButton.addActionListener(this);
		dropTarget = new DropTarget(layoutTable, this);

	}

	private JPanel createLayoutPanel() {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.insets = ActionUtilities.smallSquareInsets;
		constraints.gridy = 0;
		// The scroll pane spans five grid columns. The buttons then take the next free cells of
		// row 1 from left to right, and their equal weightx spreads them evenly under the table.
		constraints.gridwidth = 5;
		constraints.weightx = 1;
		constraints.weighty = 1;
		constraints.fill = GridBagConstraints.BOTH;
		panel.add(new FastScrollPane(layoutTable), constraints);
		constraints.gridy = 1;
		constraints.gridwidth = 1;
		constraints.weightx = 2;
		constraints.weighty = 0;
		constraints.fill = GridBagConstraints.NONE;
		panel.add(addRowButton, constraints);
		panel.add(deleteRowButton, constraints);
		panel.add(moveUpButton, constraints);
		panel.add(moveDownButton, constraints);
		return panel;
	}
	
	@Override
	protected void layoutObjects() {
		setLayout(new GridBagLayout());
		
		// The picker sits in its own grid panel with a small weighty, so it keeps its preferred
		// height within its half of the split.
		JPanel contentJPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.gridwidth = 2;
		c.ipady = 20;
		c.weightx = 1.0;
		c.weighty = 0.01;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		
		contentJPanel.add(columnPickerPanel, c);
		
		JPanel bottomPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridy = 0;
		constraints.weighty = 1;
		constraints.weightx = 1;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.LINE_START;
		bottomPanel.add(createLayoutPanel(), constraints);
		
		
		
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
											 contentJPanel, bottomPanel);
		splitPane.setResizeWeight(0.5);
		// A resize weight of 0.5 shares extra height equally between picker and table. A zero
		// divider size hides the divider, so the user cannot drag it.
		splitPane.setDividerSize(0);
		
		setLayout(new BorderLayout());
		add(splitPane, BorderLayout.CENTER);

	}

	/* (non-Javadoc)
	 * @see com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel#populate()
	 */
	@Override
	public void populate(ICategory category, IFileInfo file) {
		// The picker is filled first and the table second. setTableData fires a data change, so an
		// installed template updater listener also runs at this point.
		columnPickerPanel.populate(category, file);
		// populate the layout table
		((LayoutTableModel)layoutTable.getTable().getModel()).setTableData(file);
	}

	/**
	 * Sets up a template updater that stores the columns and headings
	 * of the layout table as template parameters.
	 * 
	 */
	public void setupTemplateUpdaters() {

		// Column 0 gets a plain text field editor. The cell editor looked up on the next line for
		// the last row is the editor returned by the JTable for that cell.
		DefaultCellEditor defaultEditor = new DefaultCellEditor(new JTextField());  
		layoutTable.getTable().getColumnModel().getColumn(0).setCellEditor(defaultEditor);  
		layoutTable.getTable().getCellEditor(layoutTable.getModel().getRowCount()-1, 0).addCellEditorListener(new CellEditorListener(){ 
			@Override
			public void editingCanceled(ChangeEvent e) {
				// No Implementation
			}
			@Override
			public void editingStopped(ChangeEvent arg0) {
				// No Implementation
			}
		});

		
		// Runs after every fireTableDataChanged of the model, including edits, adds, deletes,
		// moves and setTableData, and rebuilds both template values from the complete row list
		// each time.
		layoutTable.getTable().getModel().addTableModelListener(new TableModelListener() {
			@Override
			public void tableChanged(TableModelEvent e) {
				// The event source is the model itself, so the cast always targets the
				// LayoutTableModel given to the table in createLayoutObjects.
				LayoutTableModel sourceTableModel = (LayoutTableModel) e.getSource();

				// update the file in the store with the columns and headings
				ArrayList<LayoutData> rows = sourceTableModel.getRows();
				StringBuffer columnNames = new StringBuffer();
				StringBuffer columnHeadings = new StringBuffer();
				int n = rows.size();
				for (int i = 0; i<n; i++) {
					LayoutData ld = rows.get(i);
					// Rows with a null or empty column name are skipped, so neither list gets an
					// item for them. A kept row whose heading is empty still adds an encoded empty
					// heading, which keeps the two lists aligned by position.
					if (!StringUtil.isNullOrEmpty(ld.getColumnName())) {
						// The separator depends on the row index i, not on whether an item was
						// already appended. For two rows named A and B, the result is the encoded
						// A, a comma, then the encoded B.
						if (i>0) {
							columnNames.append(","); //$NON-NLS-1$
							columnHeadings.append(","); //$NON-NLS-1$
						}
						columnNames.append(LHUtilFunctions.encodeStringListItem(ld.getColumnName()));
						columnHeadings.append(LHUtilFunctions.encodeStringListItem(ld.getHeading()));
					}
				}

				// cast to template info
				TemplateInfo template = (TemplateInfo)getFile();
				if (template != null) {
					template.setValue(SELECTED_COLUMNS, columnNames.toString());
					template.setValue(COLUMN_HEADINGS, columnHeadings.toString());
				}
			}
		});
	}


	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == addRowButton) {
			Object[] selectedColumns = columnPickerPanel.getColumnList().getSelectedValues();
			((LayoutTableModel)layoutTable.getTable().getModel()).add(selectedColumns);
		}
		else if (e.getSource() == deleteRowButton) {
			int[] selectedRows = layoutTable.getTable().getSelectedRows(); 
			((LayoutTableModel)layoutTable.getTable().getModel()).deleteRows(selectedRows);
		}
		// update the selected row after moving up
		else if (e.getSource() == moveUpButton) {
			int[] selectedRows = layoutTable.getTable().getSelectedRows();
			// getSelectedRows returns indices in ascending order, so binarySearch is valid here. A
			// negative result means row 0 is not selected, and only then can the block move up.
			if(selectedRows.length > 0 && Arrays.binarySearch(selectedRows, 0) < 0){
				int[] newIndices = ((LayoutTableModel)layoutTable.getTable().getModel()).moveUp(selectedRows);
				// Re-selects the moved block at its new position so repeated clicks keep moving
				// the same rows.
				layoutTable.getTable().setRowSelectionInterval(newIndices[0], newIndices[newIndices.length-1]);
			}
		}
		// update the selected row after moving down
		else if (e.getSource() == moveDownButton) {
			int[] selectedRows = layoutTable.getTable().getSelectedRows();
			// Moves the selected block down and then re-selects it at the indices returned by the
			// model.
			if(selectedRows.length > 0) {
				int[] newIndices = ((LayoutTableModel)layoutTable.getTable().getModel()).moveDown(selectedRows);
				layoutTable.getTable().setRowSelectionInterval(newIndices[0], newIndices[newIndices.length-1]);
			}
		}
	}

	

	/**
	 * Table model over a MovableItemList of LayoutData. Column 0 shows the 1-based row number,
	 * column 1 the column name and column 2 the heading.
	 */
	private final class LayoutTableModel extends AbstractTableModel implements
			I5GridTableModel {

		/**
		 * Localized header labels. The array length also fixes getColumnCount at three.
		 */
		final String[] layoutColumns = new String[]{
				Workbench.getLocalizer().getLabel("XCOL_COL_NUM"), //$NON-NLS-1$
				Workbench.getLocalizer().getLabel("XFLD_COLUMN_NAME"), //$NON-NLS-1$
				Workbench.getLocalizer().getLabel("XCOL_HEADING") //$NON-NLS-1$
		};

		/**
		 * MovableItemList is returned from getRows as an ArrayList, so it is a list of rows in
		 * display order that also supports block moves.
		 */
		MovableItemList<LayoutData> rows = new MovableItemList<LayoutData>();

		public int getColumnCount() {
			return layoutColumns.length;
		}

		/**
		 * Set the table data from the passed in IFileInfo object.
		 * The column names and headings are read from the template
		 * values as comma separated lists.
		 * 
		 * @param file
		 */
		public void setTableData(IFileInfo file) {
			// Files of any other type, and a null file, leave the current rows untouched and fire
			// no change.
			if (file != null && file.getType() == IFileInfo.VALUE_HELP_TYPE) {
				TemplateInfo template = (TemplateInfo)file;
				// get the column names and headings from the file
				String columnNameString = template.getValue(SELECTED_COLUMNS);
				String columnHeadingsString = template.getValue(COLUMN_HEADINGS);
				
				// convert the strings to arrays
				String[] columnNames = WorkbenchUtils.stringToArray(columnNameString);
				String[] columnHeadings = WorkbenchUtils.stringToArray(columnHeadingsString);
				
				// if the rows list is not null, re-use it
				// instead of discarding it and allocating
				if(rows == null) rows = new MovableItemList<LayoutData>();
				else rows.clear();
				
				// create new LayoutData from each column name and heading
				// and add to the rows list
				if(columnNames.length > 0 && columnNames[0].length()> 0) {
					// The guard above treats a first name of zero length as an empty list and adds
					// no rows. Otherwise each name becomes one row, decoded the same way the
					// listener encodes it.
					int n = columnNames.length;
					for(int i = 0; i<n; i++) {
						LayoutData ld = new LayoutData();
						ld.setColumnName(LHUtilFunctions.decodeStringListItem(columnNames[i]));
						// Headings are matched to names by position. With three names and two
						// headings, the third row keeps its default empty heading.
						if(i<columnHeadings.length) {
							ld.setHeading(LHUtilFunctions.decodeStringListItem(columnHeadings[i]));
						}
						rows.add(ld);
					}
				}
				// update the table
				fireTableDataChanged();
			}
		}
		
		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		@Override
		public boolean isCellEditable(int rowIndex, int columnIndex) {
			// Only the heading column (index 2) can be edited; the row number and column name are
			// read-only in the grid.
			if(columnIndex > 1){
				return true;
			}else{
				return false;
			}
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnName(int)
		 */
		@Override
		public String getColumnName(int index) {
			return layoutColumns[index];
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount() {
			return rows.size();
		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int rowIndex, int columnIndex) {
			if (rowIndex > -1 && rowIndex < rows.size()) {
				LayoutData ld = rows.get(rowIndex);
				switch (columnIndex) {
				case 0:
					// The row number is derived from the position rather than stored, so it
					// renumbers by itself after deletes and moves. Row index 0 shows "1".
					return String.valueOf(rowIndex + 1);
				case 1:
					return ld.getColumnName();
				case 2:
					return ld.getHeading();
				}
				return null;
			}
			return null;

		}

		/*
		 * (non-Javadoc)
		 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
		 */
		public void setValueAt(Object obj, int rowIndex, int columnIndex) {
			String objString = null;
			// objString is computed but not used. The heading assignment below casts obj directly
			// to String.
			if(!(obj instanceof Boolean)){
				objString = (String)obj;
			}			
			// Out-of-range rows and columns other than 2 change nothing, but the data change is
			// still fired, which reruns the template updater.
			if (rowIndex > -1 && rowIndex < rows.size()) {
				LayoutData ld = rows.get(rowIndex);
				switch (columnIndex) {
				case 2:
					ld.setHeading((String)obj);
					break;
					
				}
			}
			// notify the listeners of the change
			fireTableDataChanged();
		}

		/**
		 * Returns the live list, not a copy. Callers such as mouseReleased remove rows from it
		 * directly and must then fire the change themselves.
		 */
		public ArrayList<LayoutData> getRows() {
			return rows;
		}

		/**
		 * Add the column name(s) in objects specified to this table model
		 * if they are not already present.
		 * 
		 * @param objects
		 */
		public void add(Object[] objects) {
			// Adds one row per selected object, named by its toString and with an empty heading.
			// An empty array adds nothing but still fires a change.
			int n = objects.length;
			for(int i = 0; i<n; i++) {
				LayoutData ld = new LayoutData();
				ld.setColumnName(objects[i].toString());
				// contains compares by name only and sees rows added earlier in this same call, so
				// a name already present, or repeated in the input, is added only once. With A
				// present, adding A and B adds just B.
				if(!contains(ld)) rows.add(ld);
			}
			fireTableDataChanged();
		}

		/* (non-Javadoc)
		 * @see com.sap.xmii.Illuminator.gui.workbench.components.popups.I5GridTableModel#deleteRows(int[])
		 */
		public void deleteRows(int[] selectedRows) {
			// Row objects are collected before any removal because each removal by index would
			// shift the indices of the rows after it.
			ArrayList<LayoutData> toDeleteList = new ArrayList<LayoutData>();
			int n = selectedRows.length;
			for(int i = 0; i<n; i++) {
				toDeleteList.add(rows.get(selectedRows[i]));
			}
			for(Iterator<LayoutData> i = toDeleteList.iterator(); i.hasNext(); ) {
				// indexOf matches by LayoutData.equals, which compares both name and heading, so
				// each collected row is removed at its current position.
				rows.remove(rows.indexOf(i.next()));
			}
			fireTableDataChanged();
		}
		
		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
		 */
		@Override
		public Class getColumnClass(int columnIndex) {
			 // The class is taken from the first row. An empty table gives null and therefore
			 // Object.class, and a null name or heading in row 0 does the same for that column.
			 Object value = getValueAt(0, columnIndex);
			 return value == null ? Object.class : value.getClass();
		}
		
		public boolean contains(LayoutData ld) {
			if(ld == null) return false;
			return contains(ld.getColumnName());
		}

		/**
		 * Return true if the specified columnName is already present
		 * 
		 * @param columnName
		 * @return
		 */
		public boolean contains(String columnName) {
			for(Iterator<LayoutData> iterator = rows.iterator(); iterator.hasNext(); ) {
				String colName = iterator.next().getColumnName();
				// Two null names count as equal and a null never equals a non-null name, so the
				// comparison cannot throw.
				if((colName == null && columnName == null) ||
				   (colName != null && columnName != null && colName.equals(columnName))) return true;
			}
			return false;
		}

		public int[] moveUp(int[] indices) {
			// MovableItemList performs the shift and returns the new positions of the moved rows;
			// the fired change then refreshes the grid and the stored template values.
			int[] newIndices = rows.moveUp(indices);
			fireTableDataChanged();		
			return newIndices;
		}

		public int[] moveDown(int[] indices) {		
			// Same as moveUp but toward the end of the list; the caller uses the returned indices
			// to restore the selection.
			int[] newIndices = rows.moveDown(indices);			
			fireTableDataChanged();
			return newIndices;
		}
	}

	/**
	 * One layout table row: a result column name and the heading shown for it.
	 */
	private final class LayoutData {
		/**
		 * Both fields start as empty strings, so rows created by add have an empty heading until
		 * the user edits it.
		 */
		private String columnName = ""; //$NON-NLS-1$
		private String heading = ""; //$NON-NLS-1$

		public String getColumnName() {
			return columnName;
		}

		public void setColumnName(String columnName) {
			this.columnName = columnName;
		}

		public String getHeading() {
			return heading;
		}

		public void setHeading(String heading) {
			this.heading = heading;
		}
		
		/**
		 * We define the equals in terms of the column name
		 * and heading.
		 * 
		 * @param obj
		 */
		public boolean equals(Object obj) {
			if (obj == null) {
				return false;
			}
			if (obj instanceof LayoutData) {
				LayoutData ldObject = (LayoutData) obj;
				// Two rows are equal only when both name and heading match. deleteRows relies on
				// this to find each row to remove.
				return this.columnName.equals(ldObject.getColumnName()) && this.heading.equals(ldObject.getHeading());
			} 
			else{

				return false;
			}
		}
		
		public int hashCode(){
			// Built from the same two fields that equals compares, so rows that are equal also
			// have equal hash codes.
			return this.columnName.hashCode() + this.heading.hashCode();
		}

	}
	
	
	
	/* (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragEnter(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragExit(java.awt.dnd.DropTargetEvent)
	 */
	@Override
	public void dragExit(DropTargetEvent arg0) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dragOver(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dragOver(DropTargetDragEvent dtde) {
		// Reads the dragged value as a string. If the flavor is missing or reading fails, the
		// error is logged, the value stays null and the drag is not rejected.
		Transferable transfer = dtde.getTransferable();
		Object dropValue=null;
		try {
			dropValue = transfer.getTransferData(DataFlavor.stringFlavor);
		} catch (UnsupportedFlavorException e) {
			ConsoleLogger.error(e);
		} catch (IOException e) {
			ConsoleLogger.error(e);
		}
		// Rejects the drag while the pointer is over the table when that column name is already a
		// row, giving feedback before any drop.
		if(dropValue != null && ((LayoutTableModel)layoutTable.getTable().getModel()).contains(dropValue.toString())){
			dtde.rejectDrag();
		}
		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#drop(java.awt.dnd.DropTargetDropEvent)
	 */
	@Override
	public void drop(DropTargetDropEvent dtde) {
		
		// The transferred value only decides whether the drop proceeds. The rows added come from
		// the picker's current selection, so a drag of several selected names adds all of them.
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
		// check if the drop point is over the layout table
		boolean droppedRow = layoutTable.contains(dropPoint);
		DropTarget dTarget = (DropTarget)dtde.getSource();
		
		if(dropValue != null && droppedRow && 
			   dTarget.getComponent() instanceof ValueHelpRowHeaderTable) {
				
			// add the current selections of the column list
			// instead of the transferred value
			Object[] selectedColumns = columnPickerPanel.getColumnList().getSelectedValues();
			((LayoutTableModel)layoutTable.getTable().getModel()).add(selectedColumns);

			// Invalidates, repaints and revalidates the panel so its layout catches up with the
			// rows the model now holds.
			invalidate();
			repaint();
			validate();
			
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.dnd.DropTargetListener#dropActionChanged(java.awt.dnd.DropTargetDragEvent)
	 */
	@Override
	public void dropActionChanged(DropTargetDragEvent arg0) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseClicked(MouseEvent e) {
		// Only a double click whose source is a JMultipleSelectList adds rows. Single clicks, and
		// clicks from other sources such as the layout table, do nothing here.
		if(e.getClickCount() == 2 && e.getSource() instanceof JMultipleSelectList) {
			Object[] selectedColumns = columnPickerPanel.getColumnList().getSelectedValues();
			((LayoutTableModel)layoutTable.getTable().getModel()).add(selectedColumns);
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseEntered(MouseEvent arg0) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	@Override
	public void mouseExited(MouseEvent arg0) {
		
	}

	/* (non-Javadoc)
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	@Override
	public void mousePressed(MouseEvent arg0) {
		
	}

	/**
	 * On right button release while a cell is being edited, either drops a blank row or commits
	 * the edit, and then restores the previous selection.
	 */
	@Override
	public void mouseReleased(MouseEvent e) {
		// When the right mouse button is released.
		if(e.getButton() == MouseEvent.BUTTON3){
			JTable jTable = layoutTable.getTable();
			LayoutTableModel sourceTableModel = (LayoutTableModel)jTable.getModel();
			
			// Get the indices of the cell being edited.
			int editingRowIdx = jTable.getEditingRow();
			int editingColIdx = jTable.getEditingColumn();
			
			// Both indices are -1 when no cell is being edited, and this check skips that case.
			if(editingRowIdx > -1 && editingRowIdx < jTable.getRowCount() &&
					editingColIdx > -1 && editingColIdx < jTable.getColumnCount()){
				// Get the value of the first column of the editing row and check whether it is blank.
				String editingValue = jTable.getValueAt(editingRowIdx, 0).toString();
				
				// The selection is read before any change so it can be restored afterward.
				int selectedRowIdx = jTable.getSelectedRow();
				int selectedColumnIdx = jTable.getSelectedColumn();
									
				if(StringUtil.isNullOrEmpty(editingValue)){

					// A blank row is removed from the list and the table.
					sourceTableModel.getRows().remove(editingRowIdx);
					// The row was removed from the live list directly, so the change must be fired
					// by hand for the grid and the template values to update.
					sourceTableModel.fireTableDataChanged();

					// Restore the previous selection if it is still within the table.
					if(selectedRowIdx <= jTable.getRowCount())
					{
						// Restores the selection only when the old row index is still no greater
						// than the new row count.
						jTable.changeSelection(selectedRowIdx, selectedColumnIdx, false, false);
					}					
				}else{
					// Otherwise stop editing on the table.
					jTable.getCellEditor(editingRowIdx, editingColIdx).stopCellEditing();
					// stopCellEditing on the line above commits the typed value through
					// setValueAt. The selection is then restored to the cell that was selected
					// before.
					jTable.changeSelection(selectedRowIdx, selectedColumnIdx,false, false);
				}
			}
		}
	}
}
