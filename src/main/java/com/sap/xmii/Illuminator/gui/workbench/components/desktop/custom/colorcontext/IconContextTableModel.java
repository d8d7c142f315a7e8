/*
 * Swing table model for a colour-context editor in which each row pairs a colour and an icon
 * string with one match value per user-defined column. View column 0 shows the row's colour,
 * column 1 its icon, and each view column from 2 up maps to entry index minus 2 in the inherited
 * column-name list and in each row's value list. Rows are kept as parallel lists (colors, icons,
 * values) that the insert, delete and set methods grow and shrink together. Most edits end by
 * firing a structure change so the table rebuilds its columns, while setting the icon list fires a
 * plain data change.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.ColorContextPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.util.context.MatchValue;
import com.sap.xmii.applet.util.context.rules.ContextParserUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;

public class IconContextTableModel extends ColorContextTableModel {
	
	/**
	 * Icon text per row, indexed like colors and values; entries may be the "<null>" placeholder.
	 */
	private List<String> icons = new ArrayList<String>();
	/**
	 * Placeholder shown for missing cells and stored as the icon of new rows.
	 */
	private static final String NullString = "<null>"; //$NON-NLS-1$
	
	public IconContextTableModel(ColorContextPanel panel, String columnNames, String colors, String icons, String values, ColorContextTable table) {
		super(panel, columnNames, colors, values, table);
		setMatchIcons(icons);
	}
	
	/**
	 * Splits only when a comma appears after the first character, so ",a" is kept as one entry;
	 * the -1 limit keeps empty pieces, so "a,,b," gives four entries: "a", "", "b", "".
	 */
	public void setMatchIcons(String matchIcons) {
		icons.clear();
		if (!StringUtil.isNullOrEmpty(matchIcons)) {
			if (matchIcons.indexOf(',') > 0) {
				String[] splitter = matchIcons.split(",",-1); //$NON-NLS-1$
				for (int i = 0, n = splitter.length; i < n; i++) {
					this.icons.add(splitter[i]);
				}
			} else {
				this.icons.add(matchIcons);
			}
		}
		fireChange();
	}
	
	/**
	 * Turns the icon list back into one string, giving "" when the helper returns null.
	 */
	public String getMatchIcons() {
		String val = WorkbenchUtils.listToString(this.icons);
		if (val != null) return val;
		return ""; //$NON-NLS-1$
	}
	
    /**
     * Two fixed columns (colour and icon) come before the named match columns.
     */
    public int getColumnCount() {
        return columns.size()+2;
    }
    
    /**
     * Only the colour and icon cells are edited in place; match values are changed through
     * setValueAt.
     */
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        if (columnIndex > 1) {
            return false;
        }
        return true;
    }
    
    public Class getColumnClass(int columnIndex) {
    	if (columnIndex == 0) {
            return Color.class;
        } else if (columnIndex == 1) {
            return ImageIcon.class;
        }
        return String.class;
    }
    
    /**
     * Swaps null for the "<null>" text so empty cells render as a label rather than blank.
     */
    public Object getValueAt(int rowIndex, int columnIndex) {
        Object returnValue = getRawValueAt(rowIndex, columnIndex);
        if (returnValue == null) {
            returnValue = NullString;
        }
        return returnValue;
    }

    /**
     * Returns null for any cell past the end of its list, so rows of differing lengths can be read
     * without index errors.
     */
    public Object getRawValueAt(int rowIndex, int columnIndex) {
    	if (columnIndex == 0) {
            if (rowIndex < colors.size()) {
            	return colors.get(rowIndex);
            } else {
            	return null;
            }
        } else if (columnIndex == 1) {
            if (rowIndex < this.icons.size()) {
                return this.icons.get(rowIndex);
            } else {
                return null;
            }
        }
        // Converts a view column to its position in the row's value list, e.g. view column 3 reads
        // entry 1.
        int selectedColumnIndex = columnIndex-2;
        Object returnValue = null;
        if ( rowIndex < values.size() && rowIndex > -1) {
            List<MatchValue> row = values.get(rowIndex);
            if (selectedColumnIndex < row.size()) {
                returnValue = row.get(selectedColumnIndex);
            }
        }
        return returnValue;
    }

    /**
     * Asks the user for the new column's match type, then adds one empty value at columnIndex (or
     * at the end when it is -1) to every row; returns whether OK was pressed so the caller can
     * undo the name it already added.
     */
    private boolean cascadeColumnAdd(final int columnIndex) {
        int columnType = -1;

        final WorkbenchOKCancelDialog dialog = this.panel.createPanelDialog(true,columnType, new MatchValue());
        dialog.show();
        boolean retval = dialog.bWasOKPressed;
        if(retval) {
            // The chosen type is read from the panel only after OK, so the -1 above is just what
            // the dialog opens with.
            columnType = this.panel.getValueMatchModeIndex();
            // When the table is empty a first row is seeded (black colour, "<null>" icon) so the
            // new column has a cell to show.
            if (this.colors.size() == 0) {
                this.colors.add(Color.BLACK);
            }
            if (this.icons.size() == 0) {
                this.icons.add(NullString);
            }
            if (this.values.size() == 0) {
                // The new row gets one value for each column, the new one of the chosen type.
                final List<MatchValue> row = new ArrayList<MatchValue>();
                // The name was already added to columns, so with no index given the new column is
                // the last one.
                final int newIndex = (columnIndex > -1) ? columnIndex : this.columns.size()-1;
                for (int c = 0, n = this.columns.size(); c < n; c++) {
                    if (c == newIndex) {
                        row.add(createEmptyValue(columnType));
                    } else {
                        row.add(createEmptyValue(this.panel.getTopRowColumnType(c+2)));
                    }
                }
                this.values.add(row);
            } else {
                final Iterator<List<MatchValue>> i = this.values.iterator();
                while (i.hasNext()) {
                    final List<MatchValue> row = i.next();
                    if ( columnIndex > -1) {
                        row.add(columnIndex, createEmptyValue(columnType));
                    } else {
                        row.add(createEmptyValue(columnType));
                    }
                }
            }
            fireColumnChange();
        }
        return retval;
    }

    /**
     * Drops the value at columnIndex from every row, then empties all lists once no columns remain
     * so no rows are left without columns.
     */
    private void cascadeColumnRemove(final int columnIndex) {
        final Iterator<List<MatchValue>> i = this.values.iterator();
        while (i.hasNext()) {
            final List<MatchValue> row = i.next();
            if ( columnIndex > -1) {
                row.remove(columnIndex);
            }
        }
        if (this.values.size() == 0 && this.colors.size() == 0) {
            this.columns.clear();
        }
        if (this.values.size() == 0 && this.icons.size() == 0) {
            this.columns.clear();
        }
        if (this.columns.size() == 0) {
            this.values.clear();
            this.colors.clear();
            this.icons.clear();
        }
        fireColumnChange();
    }

    /**
     * The new row gets one empty value per column, typed like the top row's cell in that column.
     */
    public void insertRow(final int row) {
        final List<MatchValue> newRow = new ArrayList<MatchValue>();
        for (int i = 0, n = this.columns.size(); i < n; i++) {
            newRow.add(createEmptyValue(this.panel.getTopRowColumnType(i+2)));
        }
        // Inserts at the given index when it points at an existing row; any other index, including
        // -1, appends.
        if (row > -1 && (row < this.colors.size())) {
            this.colors.add(row, new Color(0));
            this.icons.add(row, NullString);
            this.values.add(row, newRow);
        } else {
            this.colors.add(new Color(0));
            this.icons.add(NullString);
            this.values.add(newRow);
        }
        fireColumnChange();
    }

    /**
     * A new cell holds the wildcard value "*" with the given match type.
     */
    private MatchValue createEmptyValue(final int columnType) {
        final MatchValue empty = new MatchValue();
        empty.setMatchType(columnType);
        empty.setValue("*"); //$NON-NLS-1$
        empty.setChartType("i5Grid"); //$NON-NLS-1$
        return empty;
    }

    /**
     * Removes the row from each parallel list only where that list is long enough, so lists of
     * unequal length do not throw; col is not used.
     */
    public void deleteRow(final int row, final int col) {
        if (row > -1) {
            if (row < this.colors.size()) {
                this.colors.remove(row);
            }
            if (row < this.values.size()) {
                this.values.remove(row);
            }
            if (row < this.icons.size()) {
                this.icons.remove(row);
            }
        }
        // Once no rows remain the column names are cleared too.
        if (this.values.size() == 0 && this.colors.size() == 0) {
            this.columns.clear();
        }
        if (this.values.size() == 0 && this.icons.size() == 0) {
            this.icons.clear();
        }
        fireColumnChange();
    }
    
    /**
     * col is offset by one here, so addColumn's col + 2 becomes a position one past the selected
     * match column: col 0 inserts at position 1.
     */
    public void insertColumn(final int row, final int col, String newName) {
        if (newName == null || newName.length() == 0) {
            newName = "NewColumn"; //$NON-NLS-1$
        }
        final int selectedColumnIndex = col-1;
        // Keeps asking until the name is unique; a cancelled or empty answer adds nothing below.
        while (this.columns.contains(newName)) {
            newName = JOptionPane.showInputDialog(this.panel,"Name Exists.  Enter a new name.",newName); //$NON-NLS-1$
        }
        if (newName != null && newName.length()>0) {
            // Inserts at that position when it is within range, otherwise appends.
            if ( selectedColumnIndex >-1 && selectedColumnIndex < this.columns.size()) {
                this.columns.add(selectedColumnIndex, newName);
            } else {
                this.columns.add(newName);
            }
            final boolean val = cascadeColumnAdd(selectedColumnIndex);
            // Cancelling the type dialog removes the name so columns and row values stay the same
            // length.
            if (!val) {
                this.columns.remove(newName);
            }
        }
    }
    
    public void deleteColumn(final int row, final int col) {
        // Converts the view column to a column-list index; colour, icon or out-of-range columns
        // are ignored.
        final int selectedColumnIndex = col - 2;
        if ( selectedColumnIndex > -1 && selectedColumnIndex < this.columns.size()) {
            this.columns.remove(selectedColumnIndex);
            if (this.columns.size() == 0) {
                this.values.clear();
                this.colors.clear();
                this.icons.clear();
            }
            cascadeColumnRemove(selectedColumnIndex);
        }
    }
    
    /**
     * Inserts after the given row; the last row or any out-of-range index appends at the end.
     */
    public void addRow(final int row) {
    	int nRow = row+1;
        if (nRow > -1 && nRow < this.values.size()) {
            insertRow(nRow);
        } else {
            insertRow(this.values.size());
        }
    }
    
    public void addColumn(final int row, final int col, final String name) {
    	// Clamps the target so it never exceeds columns.size() + 1, which insertColumn turns into
    	// an append.
    	int nCol = col + 2;
        if (nCol > -1 && nCol <= this.columns.size()+1) {
            insertColumn(row, nCol, name);
        } else {
        	insertColumn(row, this.columns.size()+1, name);
        }
    }
    
    public void renameColumn(final int row, final int col, String newName) {
        // Same unique-name prompt as insertColumn, but the structure change fires even when the
        // column index is out of range.
        while (this.columns.contains(newName)) {
            newName = JOptionPane.showInputDialog(this.panel,"Name Exists.  Enter a new name.",newName); //$NON-NLS-1$
        }
        if (!StringUtil.isNullOrEmpty(newName)) {
            final int selectedColumnIndex = col - 2;
            if ( selectedColumnIndex > -1 && selectedColumnIndex < this.columns.size()) {
                this.columns.set(selectedColumnIndex, newName);
            }
            fireColumnChange();
        }
    }
    
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
        if (columnIndex == 0) {
            // Writing past the last colour appends a colour and a matching row of empty values
            // whose types run 1, 2, 3 and so on by column.
            if (rowIndex >= this.colors.size()) {
                this.colors.add((Color)aValue);
                final List<MatchValue> row = new ArrayList<MatchValue>();
                for (int i = 0, n = this.columns.size(); i < n; i++) {
                    row.add(this.createEmptyValue(i+1));
                }
                this.values.add(row);
            } else {
                this.colors.set(rowIndex, (Color)aValue);
            }
        } else if (columnIndex == 1) {
            // Same append rule as the colour column, but keyed on the icon list's length.
            if (rowIndex >= this.icons.size()) {
                this.icons.add((String)aValue);
                final List<MatchValue> row = new ArrayList<MatchValue>();
                for (int i = 0, n = this.columns.size(); i < n; i++) {
                    row.add(this.createEmptyValue(i+1));
                }
                this.values.add(row);
            } else {
                this.icons.set(rowIndex, (String)aValue);
            }
        } else {
            final int selectedColumnIndex = columnIndex - 2;
            MatchValue target = null;
            // Values that are not already match values are parsed as "Double" match values from
            // their text, with null read as "".
            if (aValue instanceof MatchValue) {
                target = (MatchValue)aValue;
            } else {
                String sValue = ""; //$NON-NLS-1$
                if (aValue != null) {
                    sValue = String.valueOf(aValue);
                }
                target = ContextParserUtils.parseMatchValue("Double", sValue); //$NON-NLS-1$
            }
            // A value is stored only for a row that has a colour and a column that exists;
            // otherwise a warning is logged and nothing changes.
            if (rowIndex >= this.colors.size()) {
                ConsoleLogger.warn("Cannot change value here, there is no base color."); //$NON-NLS-1$
            } else if (selectedColumnIndex >= this.columns.size()) {
                ConsoleLogger.warn("Cannot change value here, there is no base column."); //$NON-NLS-1$
            } else if (rowIndex < this.values.size()) {
                final List<MatchValue> row = this.values.get(rowIndex);
                if (selectedColumnIndex < row.size()) {
                    row.set(selectedColumnIndex, target);
                } else {
                    row.add(target);
                }
            } else {
                // A row with a colour but no value list is built in full, with empty values except
                // in the edited column.
                final List<MatchValue> row = new ArrayList<MatchValue>();
                for (int i = 0, n = this.columns.size(); i < n; i++) {
                    if (i == selectedColumnIndex) {
                        row.add(target);
                    } else {
                        row.add(this.createEmptyValue(i+1));
                    }
                }
                this.values.add(row);
            }
        }
        fireColumnChange();
    }
    
    /**
     * The colour header comes from the workbench localizer, while "Icon" is fixed text.
     */
    public String getColumnName(final int columnIndex) {
        if (columnIndex == 0) {
            return Workbench.getLocalizer().getLabel("XBUT_COLOR"); //$NON-NLS-1$
        } else if (columnIndex == 1) {
            return "Icon"; //$NON-NLS-1$
        }
        final int selectedColumn = columnIndex - 2;
        if (selectedColumn > -1 && selectedColumn < this.columns.size()) {
            return String.valueOf(this.columns.get(selectedColumn));
        }
        // Past the last name it returns the column-list index as text, e.g. view column 5 with two
        // columns gives "3".
        return String.valueOf(selectedColumn);
    }

    /**
     * Returns the column-list index of a name (not the view index), or -1 when it is absent.
     */
    public int getColumnIndex(final String name) {
        for (int i = 0, n = this.columns.size(); i < n; ++i) {
            final String column = this.columns.get(i);
            if ((column == null && name == null) || column.equals(name)) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Tells listeners the column set may have changed, so the table rebuilds headers and
     * renderers.
     */
    private synchronized void fireColumnChange() {
        fireTableStructureChanged();
    }
    
    /**
     * Tells listeners every row's data may have changed, without rebuilding columns.
     */
    private synchronized void fireChange() {
        final TableModelEvent evt = new TableModelEvent(this);
        fireTableChanged(evt);
    }

    /**
     * Returns the model's own list, so changes made through it skip the change events above.
     */
    public List<List<MatchValue>> getValues() {
        return this.values;
    }
    
    public List<Color> getColors() {
        return this.colors;
    }
    
    public List<String> getColumns() {
        return this.columns;
    }
}
