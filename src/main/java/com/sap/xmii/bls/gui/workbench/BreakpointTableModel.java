/*
 * Table model with one row per Breakpoint and three columns: action name, type and expression.
 * Only type and expression can be edited in the cell. A type is shown as the localized label whose
 * index in types equals the type's numerical value, and edits map the label back the same way.
 * Rows are found by action name with a linear scan that returns the first match. Each mutator
 * fires the matching insert, update or delete event, which BreakpointPanel's listener turns into
 * map and server changes.
 */
package com.sap.xmii.bls.gui.workbench;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.engine.debugging.Breakpoint;
import com.sap.xmii.bls.engine.debugging.BreakpointType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JComboBox;
import javax.swing.table.AbstractTableModel;

/**
*@class BreakpointTableModel
*@brief model for the table holding breakpoints.
*/
public class BreakpointTableModel extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	
	/** types for cell editor.*/
	public final static String[] types = new String[] {
		Workbench.getLocalizer().getLabel ("XRBL_DISABLED"),
		Workbench.getLocalizer().getLabel ("XRBL_ALWAYS"),
	    Workbench.getLocalizer().getLabel ("XRBL_ON_TRUE"), 
	    Workbench.getLocalizer().getLabel ("XRBL_ON_CHANGE") 
	};
	
	/**
    *@{
    * Labels of the columns
    */
	private static final String[] columns = new String[] {
		Workbench.getLocalizer().getLabel("XCOL_ACTION_NAME"),
		Workbench.getLocalizer().getLabel("XCOL_TYPE"),	    
		Workbench.getLocalizer().getLabel("XCOL_EXPRESSION") 
	};
	/**@}*/
	
	/**
	*@{
	* Indices of the columns in @ref columns.
	*/
	private static final int ACTION_NAME_IDX = 0;
	private static final int TYPE_IDX = 1;
	private static final int EXPRESSION_IDX = 2;
	/**@}*/
	
	/**list allowing modifications.*/
	private List<Breakpoint> rows = new ArrayList<Breakpoint>();
	
	/**
	 * Replaces the row at that index and fires an UPDATE for that row alone.
	 */
	public void setBreakpoint(int selectedIdx, Breakpoint bp) {
		rows.set(selectedIdx, bp);
		fireTableRowsUpdated(selectedIdx, selectedIdx);
	}
	
	public void setBreakpoint(String actionName, Breakpoint bp) {
		// Finds the first row whose action equals the name, then replaces it like the index
		// version.
		int selectedIdx = indexOf(actionName);
		rows.set(selectedIdx,bp);
		fireTableRowsUpdated(selectedIdx, selectedIdx);
	}

	public Breakpoint getBreakpoint(int selectedIdx) {
		return rows.get(selectedIdx);
	}
	
	public Breakpoint getBreakpoint(String actionName) {
		// A null name gives null without scanning. Otherwise rows must not hold null, since
		// getAction is called on each row until a match.
		if (actionName == null)
			return null;
		Breakpoint breakpoint;
		int n = rows.size();
		for (int i=0; i< n;i++) {
			breakpoint = rows.get(i);
			if (breakpoint.getAction().equals(actionName))
				return breakpoint;
		}
		
		return null;
	}
	
	public int indexOf(String actionName) {
		// Returns the first matching index, or -1 for a null name or no match.
		if (actionName == null)
			return -1;
		Breakpoint breakpoint;
		int n = rows.size();
		for (int i=0; i< n;i++) {
			breakpoint = rows.get(i);
			if (breakpoint.getAction().equals(actionName))
				return i;
		}
		
		return -1;
	}
	
	/**
	 * Removes the first row with that action name and fires a DELETE for that row.
	 */
	public void removeBreakpoint(String actionName) {
		int selectedIdx = indexOf(actionName);
		rows.remove(selectedIdx);
		fireTableRowsDeleted(selectedIdx, selectedIdx);
	}
	
	public void addBreakpoint(int targetIdx, Breakpoint bp) {
		// An index inside the list inserts there and shifts later rows. Any other index appends:
		// with 3 rows, index 1 inserts at 1, while 3 or -1 appends at 3.
		if (targetIdx > -1 && targetIdx < rows.size()) {
			rows.add(targetIdx, bp);
			fireTableRowsInserted(targetIdx, targetIdx);
		}
		else {
			rows.add(bp);
			int idx = rows.indexOf(bp);
			fireTableRowsInserted(idx, idx);
		}
	}
	
	public void addBreakpoint(Breakpoint bp) {
		rows.add(bp);
		int idx = rows.indexOf(bp);
		fireTableRowsInserted(idx, idx);
	}
	
	public void setBreakpoints(List<Breakpoint> list) {
		// The caller's list becomes the rows, and later edits through this model change it too.
		rows = list;
		fireTableDataChanged();
	}
	
	public List<Breakpoint> getBreakpoints()
	{
		return rows;
	}
	
	/** 
	 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
	 */
	public Class<?> getColumnClass(int columnIndex) 
	{
		switch (columnIndex) {
			case ACTION_NAME_IDX:
				return String.class;
			case TYPE_IDX:
			    // Reporting JComboBox for the type column selects the combo editor the panel
			    // registered for that class.
			    return JComboBox.class;
			case EXPRESSION_IDX:
				return String.class;
			default:
				return super.getColumnClass(columnIndex);
		}
	}

	public String getColumnName (int column)
	{
		return columns [column];
	}
	
	/**
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable (int rowIndex, int columnIndex)
	{
		if (columnIndex != TYPE_IDX && columnIndex != EXPRESSION_IDX )
			return false;
		return true;
	}

	/**
	 * @see javax.swing.table.AbstractTableModel#setValueAt(java.lang.Object, int, int)
	 */
	public void setValueAt(Object value, int rowIndex, int columnIndex)
	{
		// Out-of-range rows are ignored. A null value is stored as an empty string.
		if (rowIndex > -1 && rowIndex < rows.size()) {
			Breakpoint bp = rows.get(rowIndex);
			String sValue = null;
			
			if (value == null)
				sValue = "";
			else {
			   sValue = String.valueOf(value);
			}
			
			switch (columnIndex) {
				case ACTION_NAME_IDX:
					//nothing
					break;
					
				case TYPE_IDX:
					// A label not in types maps to the type for -1. The cell event reaches the
					// panel as an UPDATE for rowIndex, which sends the breakpoint to the server.
					BreakpointType type = getTypeForString(sValue);
					bp.setType(type);
					
				    fireTableCellUpdated(rowIndex, columnIndex);
					break;
				case EXPRESSION_IDX:
					bp.setExpression(sValue);
					fireTableCellUpdated(rowIndex, columnIndex);
					break;
				default:
					ConsoleLogger.error("INVALID_COLUMN");
			}
		}
	}

	/*
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount() 
	{
		return columns.length;
	}

	/*
	 * @see javax.swing.table.AbstractTableModel#getRowCount()
	 */
	public int getRowCount() 
	{
		return rows.size ();
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.table.AbstractTableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int rowIndex, int columnIndex) 
	{
		if (rowIndex > -1 && rowIndex < rows.size()) {
			Breakpoint bp = rows.get(rowIndex);
			if (bp == null) {
				ConsoleLogger.error("breakpoint model has null");
				return "";
			}
			short val;
			switch (columnIndex)
			{
				case ACTION_NAME_IDX:
					return bp.getAction();
					
				case TYPE_IDX:
					// A negative numerical value is shown as an empty cell.
					val = bp.getType().getNumericalValue();
					if(val<0)
						return "";
					else
						return getLocalizedTypeNameForIndex(val);
				case EXPRESSION_IDX:
					return bp.getExpression();
				default:
					ConsoleLogger.error("INVALID_COLUMN");
			}
		}
		// Reached for rows outside the list and for unknown columns.
		return null;
	}
	
	/**
	*@brief finds breakpoint type corresponding to string.
	*@param[in] val localized label of the type. 
	*@return the type whose numerical value is the index of the matching label in @ref types,
	*        or the type for -1 if no label matches.
	*/
	public static BreakpointType getTypeForString(String val) {
		short targetIdx = -1;
		short n = (short)types.length;
		for (short i=0; i<n;i++) {
			if (types[i].equals(val)) {
				targetIdx = i;
				break;
			}
		}
		return BreakpointType.getTypeFromNumericalValue(targetIdx);
	}
	
	/**
	*@brief finds representing string of type
	*@param[in] idx numerical value of type for breakpoint 
	*@return the localized label at that index of @ref types, or "UNKNOWN" if the index is out of range.
	*/
	public static String getLocalizedTypeNameForIndex(short idx) {
		if (idx>=0 && idx < types.length) {
			return types[idx];
		} else {
			return "UNKNOWN";
		}
	}
	
	public void clearBreakpoints() {
		int size = rows.size();
		rows.clear();
		// Fires one delete event covering the old rows. If the panel's listener is attached, it
		// sees an empty list and deletes all breakpoints on the server.
		fireTableRowsDeleted(0, size);
	}

	public void setBreakpointsFromMap(TreeMap<String, Breakpoint> breakpointMap) {
		// Rows are rebuilt in the map's ascending key order, and a null map leaves the table
		// empty.
		rows.clear();
		if (breakpointMap != null) {
			for (Map.Entry<String, Breakpoint> entry : breakpointMap.entrySet()) {
	    		rows.add(entry.getValue());
	    	}
		}
		fireTableDataChanged();
	}
}
