/*
 * Edits the static key/value rows of one column's dropdown list, which is stored as JSON in a
 * value-help template's "SearchCriteria" value. The three-argument populate records the column
 * name and loads that column's non-blank rows into a LayoutTableModel. The add and delete buttons
 * and a text-field cell editor then change those rows in place. Every model change fires a
 * listener that re-parses the template JSON, swaps in the current rows and serializes it back. A
 * shared hasDuplicatedKey flag is set by the editor and by row deletion, and it blocks adding rows
 * while a key is duplicated.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModel.DropdownList;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModel.DropdownListRow;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModelJsonUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.RowHeaderTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.ValueHelpInfo;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.MovableItemList;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.EventListenerList;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;

public class StaticDropdownListPanel extends AbstractCustomPanel implements ActionListener {
    private static final long serialVersionUID = 1L;
    private static final String SEARCH_CRITERIA = "SearchCriteria";
    private static final String STATIC_TYPE = "Static";
    private RowHeaderTable layoutTable;
    private String selectedColumnName;
    private JButton addRowButton;
    private JButton deleteRowButton;
    /**
     * Set true by TextFieldEditor.stopCellEditing when an edited key matches another row's key.
     * deleteRows recomputes it over all rows. While it is true, LayoutTableModel.add returns
     * without adding a row. setTableData does not reset it.
     */
    private boolean hasDuplicatedKey = false;

    /**
     * The order create, layout, then updaters matters: setupTemplateUpdaters registers on the
     * table model that createLayoutObjects builds.
     */
    public StaticDropdownListPanel() {
        super();
        createLayoutObjects();
        layoutObjects();
        setupTemplateUpdaters();
    }

    public StaticDropdownListPanel(ICategory category, IFileInfo file, String[] args) {
        super();
        setCategory(category);
        setFile(file);
        createLayoutObjects();
        layoutObjects();
        setupTemplateUpdaters();
    }

    @Override
    protected void createLayoutObjects() {
        
        // The model exposes three columns (row number, key, value). The editors below are
        // installed on the first two columns of the inner table's column model.
        LayoutTableModel tm = new LayoutTableModel();
        this.layoutTable = new RowHeaderTable(tm);
        
        TableColumn tcKey = this.layoutTable.getTable().getColumnModel().getColumn(0);
        TableColumn tcValue = this.layoutTable.getTable().getColumnModel().getColumn(1);
        
        tcKey.setCellEditor(new TextFieldEditor());
        tcValue.setCellEditor(new TextFieldEditor());
        
        // Both buttons report to this panel's actionPerformed, which tells them apart by event
        // source.
        this.addRowButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD_ROW"));
        this.addRowButton.addActionListener(this);

        this.deleteRowButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE_ROW"));
        this.deleteRowButton.addActionListener(this);

    }

    @Override
    protected void layoutObjects() {
        setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        // The table sits in grid row 0, spans five cells and takes all spare space. The buttons
        // sit in row 1 with weighty 0, so vertical growth goes only to the table.
        c.gridx = 1;
        c.gridy = 0;
        c.gridwidth = 5;
        c.weightx = 1;
        c.weighty = 1;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = ActionUtilities.standardSquareInsets;
        c.fill = GridBagConstraints.BOTH;
        this.add(this.layoutTable, c);
        
        c = new GridBagConstraints();
        c.gridx = 1;
        c.gridy = 1;
        c.gridwidth = 1;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        this.add(this.addRowButton, c);
         
        
        c = new GridBagConstraints();
        c.gridx = 2;
        c.gridy = 1;
        c.gridwidth = 1;
        c.weightx = 1;
        c.weighty = 0;
        this.add(this.deleteRowButton, c);
        
    }

    @Override
    public void populate(ICategory category, IFileInfo file) {
       // The two-argument form only hides the panel; rows are loaded through the overload that
       // also takes a column name.
       this.setVisible(false);
    }

    /**
     * The column name must be stored before loading, because setTableData, add and the write-back
     * listener all look up the dropdown list by it. On a parse IOException, rows were already
     * cleared but no change event fires, so the view may still show the old rows until the next
     * refresh.
     */
    public void populate(ICategory category, IFileInfo file, String selectedColumnName) {
        this.selectedColumnName = selectedColumnName;
        try {
            ((LayoutTableModel) this.layoutTable.getTable().getModel()).setTableData(file); 
        } catch (IOException e) {
            ConsoleLogger.error(e);
        }
    }

    @Override
    public void setupTemplateUpdaters() {
        this.layoutTable.getTable().getModel().addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                // AbstractTableModel events carry the model itself as source, so the cast holds
                // for events from this table's model.
                final LayoutTableModel sourceTableModel = (LayoutTableModel) e.getSource();
                final ArrayList rows = sourceTableModel.getRows();
                final ValueHelpInfo template = (ValueHelpInfo) getFile();
                if (template != null) {
                    List<DropdownListRow> dropdownListRows = new ArrayList<DropdownListRow>();
                    for (int i = 0; i < rows.size(); i++) {
                        dropdownListRows.add((DropdownListRow) rows.get(i));
                    }
                    // The stored JSON is re-parsed on every change, so only the selected column's
                    // rows are replaced and the rest of the model is kept. If no list exists for
                    // the column, or parsing throws, the original string is written back
                    // unchanged.
                    String searchCriteria = template.getValue(SEARCH_CRITERIA);
                    try {
                        ValueHelpModel valueHelpModel = ValueHelpModelJsonUtil.convert2Model(searchCriteria);
                        if (valueHelpModel == null) {
                            valueHelpModel = new ValueHelpModel();
                        }
                        // Rows are written only when the model contains a dropdown list for
                        // selectedColumnName. A freshly created ValueHelpModel is used only when
                        // parsing returns null.
                        DropdownList dropdownList = valueHelpModel.getDropdownList(selectedColumnName);
                        if (dropdownList != null) {
                            dropdownList.getStaticConfig().setDropdownListRow(dropdownListRows);
                            searchCriteria = ValueHelpModelJsonUtil.convert2Json(valueHelpModel);
                        }
                    } catch (IOException e1) {
                        ConsoleLogger.error(e1);
                    }
                    // Runs on every change, even when searchCriteria was not modified.
                    template.setValue(SEARCH_CRITERIA, searchCriteria);
                }
            }
        });
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == addRowButton) {
             ((LayoutTableModel)this.layoutTable.getTable().getModel()).add();
        }
        else if (e.getSource() == deleteRowButton) {
             // An empty selection gives an empty array; deleteRows then removes nothing but still
             // recomputes the duplicate flag and fires a change.
             int[] selectedRows = this.layoutTable.getTable().getSelectedRows();
             ((LayoutTableModel)this.layoutTable.getTable().getModel()).deleteRows(selectedRows);
        }
    }
    
    /**
     * Returns null for a null template or a null or blank SearchCriteria. Unlike the other parse
     * paths, which log the error, a JSON failure here becomes an LHException with a localized
     * message.
     */
    private static ValueHelpModel getModel(final ValueHelpInfo template) {
        ValueHelpModel model = null;
        if (template != null) {
            String searchValue = template.getValue(SEARCH_CRITERIA);
            if (searchValue != null && searchValue.trim().length()>0) {
                try {
                    model = ValueHelpModelJsonUtil.convert2Model(searchValue);
                } catch (IOException e) {
                    throw new LHException(Workbench.getLocalizer().getError("SEARCH_CRITERIA_JSON_FORMAT_ISSUE"));
                }
            }
        }
        return model;
    }

    private final class LayoutTableModel extends AbstractTableModel implements FocusListener {
        private static final long serialVersionUID = 1L;

        /**
         * Model column 0 is a generated row number; columns 1 and 2 map to the row's key and
         * value.
         */
        final String[] layoutColumns = { Workbench.getLocalizer().getLabel("XCOL_COL_NUM"),
             Workbench.getLocalizer().getLabel("XCOL_KEY"), Workbench.getLocalizer().getLabel("XCOL_VALUE") };
     // MovableItemList extends ArrayList; each row is a DropdownListRow.
     MovableItemList rows = new MovableItemList<>();

     /**
      * Returns the live list. The editor reads it directly, and changes made through it fire no
      * table event.
      */
     public MovableItemList getRows() {
      return this.rows;
     }

     public void setRows(MovableItemList rows) {
      this.rows = rows;
     }

     public LayoutTableModel() {
     }

     @Override
     public boolean isCellEditable(int row, int column) {
      // Only the row-number column is read-only.
      if (column > 0) {
          return true;
      }
      return false;
     }

     public void setTableData(final IFileInfo file) throws IOException {
         // Cleared first, so a null file, null criteria or a missing list leaves an empty table.
         rows.clear();
         
         if (file != null) {
             // A file that is not a ValueHelpInfo fails here with a ClassCastException.
             final ValueHelpInfo template = (ValueHelpInfo) file;
             if (template != null) {
                 String searchCriteria = template.getValue(SEARCH_CRITERIA);
                 if (searchCriteria != null) {
                     ValueHelpModel valueHelpModel = ValueHelpModelJsonUtil.convert2Model(searchCriteria);
                     if (valueHelpModel != null) {
                         DropdownList dropdownList = valueHelpModel.getDropdownList(selectedColumnName);
                         if (dropdownList != null) {
                             // Rows are only loaded when a dropdown list exists for the selected
                             // column. Otherwise the table stays empty.
                         List<DropdownListRow> dropdownListRows = dropdownList.getStaticConfig().getDropdownListRow();
                         for (int i = 0; i < dropdownListRows.size(); i++) {
                        	 // Blank rows are also removed from the parsed list, and i is stepped
                        	 // back so the shifted element is not skipped. Example:
                        	 // [(a,1),(,),(b,2)] removes index 1, i returns to 0 and then visits
                        	 // (b,2) at index 1; the table gets a and b.
                        	 if (StringUtil.isNullOrEmpty(dropdownListRows.get(i).getKey())
                         			&& StringUtil.isNullOrEmpty(dropdownListRows.get(i).getValue())) {
                        		 // clean up rows whose key and value are both null or empty
                        		 dropdownListRows.remove(i);
                        		 i--;
                        	 } else {
                        		 rows.add(dropdownListRows.get(i));
                        	 }
                         }
                     }
                     }
                 }
             }
         }

         // This also triggers the write-back listener, so the stored JSON loses the blank rows
         // that were dropped above.
         fireTableDataChanged();
     }

     public void deleteRows(int[] selectedRows) {

      // Rows are collected as objects first and then removed by indexOf. Removing by index
      // directly would shift positions: with selection [0,2] in three rows, removing 0 first would
      // leave index 2 out of range.
      ArrayList toDeleteList = new ArrayList();
      int n = selectedRows.length;
      for (int i = 0; i < n; i++) {
       toDeleteList.add(this.rows.get(selectedRows[i]));
      }
      Iterator i = toDeleteList.iterator();
      while (i.hasNext()) {
       int index = this.rows.indexOf(i.next());
       this.rows.remove(index);
      }
      
      // check if a duplicate key still exists
      hasDuplicatedKey = false;
      // HashSet accepts one null, so two rows with null keys, or two with "" keys, also count as a
      // duplicate.
      Set<String> keys = new HashSet<>();
      for (Object row : rows) {
    	  if (!keys.add(((DropdownListRow)row).getKey())) {
    		  hasDuplicatedKey = true;
    	  }
      }
      fireTableDataChanged();
     }

     public void add() {
    	 
    	// no new rows while a key is duplicated
    	if (hasDuplicatedKey) {
    		return;
    	}

    	// The guards read the template's stored model, not just the table. If that model or its
    	// list for the column is missing, every guard is skipped and a row is always added.
    	// getModel may throw LHException on bad JSON.
    	ValueHelpModel model = getModel((ValueHelpInfo) getFile());
    	int count = 0;
    	if (model != null) {
    		DropdownList dropdownList = model.getDropdownList(selectedColumnName);
    		if (dropdownList != null) {
	    		// Example: rows (,x) and (,y) both have empty keys by StringUtil.isEmpty, so count
	    		// reaches 2 and no row is added. A row with both key and value empty stops the
	    		// loop at once.
	    		if (rows.size() > 0) {
		    		for (int i = 0; i < rows.size(); i++) {
		    			if (StringUtil.isEmpty(((DropdownListRow)rows.get(i)).getKey())) {
		    				count += 1;
		    			}
		    			// a completely empty row already exists
		    			if (StringUtil.isEmpty(((DropdownListRow)rows.get(i)).getKey()) && StringUtil.isEmpty(((DropdownListRow)rows.get(i)).getValue())) {
		    				return;
		    			}
		    		}
		    		// there are 2 or more rows with an empty key
		    		if (count >= 2) {
		    			return;
		    		}
	    		}
    		}
    	}
    	
        // The new row keeps DropdownListRow's default key and value. The change event writes it to
        // the template immediately.
        DropdownListRow newRow = new DropdownListRow();
        rows.add(newRow);
      fireTableDataChanged();
     }

     public int getColumnCount() {
      return this.layoutColumns.length;
     }

     public String getColumnName(int index) {
      return this.layoutColumns[index];
     }

     public int getRowCount() {
      return this.rows.size();
     }

     public Object getValueAt(int rowIndex, int columnIndex) {

      if ((rowIndex > -1) && (rowIndex < this.rows.size())) {
       DropdownListRow row = (DropdownListRow) this.rows.get(rowIndex);
       switch (columnIndex) {
       case 0:
        // The row number is 1-based: row index 0 shows "1".
        return String.valueOf(rowIndex+1); 
       case 1:
        return row.getKey();
       case 2:
        return row.getValue();
       default:
        return null;
       }
      }
      return null;
     }

     public void setValueAt(Object obj, int rowIndex, int columnIndex) {
      // A null value or an out-of-range row only refreshes the view. Column 0 matches no case in
      // the switch.
      if ((obj == null) || (rowIndex <= -1) || (rowIndex >= this.rows.size())) {
    	  fireTableDataChanged();
    	  return;
      }

      DropdownListRow row = (DropdownListRow) this.rows.get(rowIndex);
      switch (columnIndex) {
      case 1:
       row.setKey((String) obj);
       break;
      case 2:
       row.setValue((String) obj);
      }
      
      // Fires a full data change on every cell edit, which makes the listener re-serialize the
      // whole model.
      fireTableDataChanged();
      

     }

     public void focusGained(FocusEvent e)
     {
    	 
     }

     public void focusLost(FocusEvent e)
     {}

    }
    
    /**
     * The text field is its own editor component, and getCellEditorValue returns its current text.
     */
    public class TextFieldEditor extends JTextField implements TableCellEditor {

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            setText((String) value);
            return this;
        }

        TextFieldEditor() {
        }

        private EventListenerList listenerList = new EventListenerList();
        /**
         * A single ChangeEvent, sourced at this editor, is reused for every notification.
         */
        private ChangeEvent changeEvent = new ChangeEvent(this);

        public void addCellEditorListener(CellEditorListener l) {
            // an editor can have multiple listeners.
            listenerList.add(CellEditorListener.class, l);
        }

        public void cancelCellEditing() {
            // nothing to see here...
        }

        public Object getCellEditorValue() {
            return getText();
        }

        public boolean isCellEditable(EventObject anEvent) {
            return true;
        }

        public boolean shouldSelectCell(EventObject anEvent) {
            return true;
        }

        public void removeCellEditorListener(CellEditorListener l) {
            listenerList.remove(CellEditorListener.class, l);
        }

        public boolean stopCellEditing() {
        	// reset before checking for duplicate keys again
        	hasDuplicatedKey = false;
            Object[] listeners = listenerList.getListenerList();
            // EventListenerList stores alternating class and listener entries, which is why the
            // listener is read at i + 1.
            for (int i = 0; i < listeners.length; i++) {
                if (listeners[i] == CellEditorListener.class) {
                    CellEditorListener listener = (CellEditorListener) listeners[i + 1];
                    // each key must be unique
                    if (listener instanceof WorkbenchTable) {
                        int editingColumn = ((WorkbenchTable) listener).convertColumnIndexToModel(((WorkbenchTable) listener).getEditingColumn());
                        int editingRow = ((WorkbenchTable) listener).getEditingRow();
                        MovableItemList rows = ((LayoutTableModel)layoutTable.getTable().getModel()).getRows();
                        String editingKey  = ((DropdownListRow)rows.get(editingRow)).getKey();
                        for (int j=0; j<rows.size(); j++) {
                        	String key  = ((DropdownListRow)rows.get(j)).getKey();
                        	// editingColumn is the model column: while the key (column 1) is
                        	// edited the typed text is compared, otherwise the stored key of the
                        	// edited row.
                        	if (j != editingRow && key != null &&
                        			(   (editingColumn == 1 && key.equals(getText())) 
                        				|| (editingColumn != 1 && key.equals(editingKey)) )) {
                        		// Example: keys [a,b], editing row 1's key and typing "a" matches
                        		// row 0, so a warning is shown and the text is cleared. The key is
                        		// then committed as "". When a value cell is edited in a row whose
                        		// stored key already repeats, only the warning appears.
                        		hasDuplicatedKey = true;
                        		WorkbenchOptionPane.showWarningDialog(StaticDropdownListPanel.this,
                        				Workbench.getLocalizer().getLabel("XMSG_DUPLICATE_KEY"));
    		    				// only the key needs to be reset
                        		// reset only if the key is the one currently editing
                        		if (editingColumn == 1) {
                        			setText("");
                        		}
                        		break;
                        	}
                        }
                    }
                    // JTable's editingStopped reads getCellEditorValue and stores it through
                    // setValueAt, so the edit is committed even after a duplicate warning.
                    listener.editingStopped(changeEvent);
                }
            }
            // Always true, so editing always ends.
            return true;
        }
    }

}
