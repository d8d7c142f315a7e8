/*
 * Table model for an editable list of numeric ranges, each row holding a from bound, a to bound
 * and a colour button, with a row number shown in column 0. It starts with three default rows.
 * Edits to the bounds go through setValueAt, which checks that to is not below from using
 * compareStringDouble. When a check fails, the model shows an error dialog, hands focus back to
 * the cell and sets the fromBiggerThanTo, stopAddRow and saveValueSuccess flags, which carry that
 * outcome into later calls. setStringValueToTable rebuilds the rows from an underscore-and-comma
 * encoded string. When a ButtonedColorListPanel is given, accepted values are also pushed into
 * that panel's numeric cell editors.
 */
package com.sap.xmii.xacute.editors.shared.components;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ButtonedColorListPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.IMoveableItemTableModel;
import com.sap.xmii.applet.common.ColorButton;
import com.sap.xmii.xacute.core.MovableItemList;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JTextField;
import javax.swing.table.AbstractTableModel;

public class WorkbenchTableModel extends AbstractTableModel 
implements IMoveableItemTableModel, FocusListener
{
	private static final long serialVersionUID = 1L;

	/**
     * Specifies the headers for the columns.
     */
    final String[] layoutColumns = { 
    			Workbench.getLocalizer().getLabel("XCOL_COL_NUM"),
    		    Workbench.getLocalizer().getLabel("XFLD_FROM"),
    		    Workbench.getLocalizer().getLabel("XFLD_TO"),
    		    Workbench.getLocalizer().getLabel("XFLD_COLOR")};
	
	/**
	 * Last non-empty value of the from or to cell being edited, captured before validation; while
	 * fromBiggerThanTo is set, setValueAt re-checks this value instead of the typed text.
	 */
	private String originalValue;
	
	/**
	 * Set by a failed comparison in compareStringDouble and cleared by the next successful one;
	 * while set, the next edit of a from or to cell reverts to originalValue.
	 */
	private boolean fromBiggerThanTo = false;
	/**
	 * Blocks addEmptyRow; compareStringDouble sets it on a failed comparison and the failure path
	 * in setValueAt clears it again before returning.
	 */
	private boolean stopAddRow = false;
	private ButtonedColorListPanel listPanel;
	
	/**
	 * Starts true and in this class only a failed comparison sets it false; callers read it
	 * through isSaveValueSuccess and reset it with the setter.
	 */
	private boolean saveValueSuccess = true;
    
	public WorkbenchTableModel()
	{
		addInitialRows();
	}
	/**
	 * Builds the default rows, then calls focusLost with a synthetic event so listeners get a full
	 * data-changed refresh straight away.
	 */
	public WorkbenchTableModel(ButtonedColorListPanel listPanel)
	{
		this.listPanel = listPanel;
		addInitialRows();
		FocusEvent fe=new FocusEvent(listPanel, FocusEvent.FOCUS_LOST);
		this.focusLost(fe);
	}

    /**
     * One LayoutData per row in display order; getRows hands out this same list, so changes made
     * through it fire no table events.
     */
    MovableItemList rows = new MovableItemList();

    public int getColumnCount()
    {
        return layoutColumns.length;
    }

	/**
	 * Add initial data into three rows
	 */
	public void addInitialRows()
	{
    	// The defaults form contiguous ranges 0–40, 40–80 and 80–100, and each colour is written
    	// both to the text field and to the button.
    	LayoutData data = new LayoutData();
    	data.fromValue = "0";
    	data.toValue = "40";
    	
    	JTextField colorField = new WorkbenchTextField(14);
    	data.colorValue = new ColorButton(colorField, true, true);
    	colorField.setText("#109618");
        data.colorValue.setColor(LHUtilFunctions.colorFromString("#109618"));
    	
		rows.add(data);
		
		LayoutData data1 = new LayoutData();
    	data1.fromValue = "40";
    	data1.toValue = "80";
    	
    	JTextField colorField1 = new WorkbenchTextField(14);
    	data1.colorValue = new ColorButton(colorField1, true, true);
    	colorField1.setText("#F3F049");
        data1.colorValue.setColor(LHUtilFunctions.colorFromString("#F3F049"));
    	
		rows.add(data1);
		
		LayoutData data2 = new LayoutData();
    	data2.fromValue = "80";
    	data2.toValue = "100";
    	
    	JTextField colorField2 = new WorkbenchTextField(14);
    	data2.colorValue = new ColorButton(colorField2, true, true);
    	colorField2.setText("#DC3912");
        data2.colorValue.setColor(LHUtilFunctions.colorFromString("#DC3912"));
    	
		rows.add(data2);
		
		this.fireTableDataChanged();
	}
	
	/**
	 * Add new row to the end
	 */
	public void addEmptyRow()
	{
		// Nothing is added while a failed range check has set stopAddRow.
		if(!stopAddRow)
		{
			LayoutData data =new LayoutData();
	    	LayoutData lastData =new LayoutData();
	    	
	    	// The new row starts where the last one ends, so after a row ending at 100 it reads
	    	// from 100 with an empty to value; an empty table starts at 0.
	    	if(rows.size()>0)
	    	{
	    		lastData = (LayoutData)rows.get(rows.size()-1);
	    		data.fromValue = lastData.toValue;
	    	}
	    	else
	    	{
	    		data.fromValue = "0";
	    	}
	    	data.toValue = "";
	    	
	    	JTextField colorField = new WorkbenchTextField(14);
	    	data.colorValue = new ColorButton(colorField, true, true);
	    	colorField.setText("#000000");
	        data.colorValue.setColor(Color.BLACK);
	    	
			rows.add(data);
			
			this.fireTableDataChanged();
		}
		
	}
	
	/**
	 * Set the table values as the given string
	 * @param stringValue Like (,10,40,#FF0000_,40,80,#F3F049_,80,100,#DC3912)
	 */
	public void setStringValueToTable(String stringValue)
	{
		rows.clear();
		
		// Rows are split on underscores and cells on commas, and the entry before the first comma
		// is skipped, so ",10,40,#FF0000" gives from 10, to 40 and colour #FF0000.
		String[] rowData = stringValue.split("_");
		
		for(int i=0;i<rowData.length;i++)
		{
			String[] columnData = rowData[i].split(",");
	    	LayoutData data= new LayoutData();
			
			for(int j=1;j<columnData.length;j++)
			{
				// The last entry is checked first and always becomes the colour, so a row with
				// only two entries such as ",10" uses 10 as colour text and leaves from and to
				// empty.
				if(j==columnData.length-1)
				{
					JTextField colorField = new JTextField(columnData[j]);
					data.colorValue = new ColorButton(colorField, true, true);
					colorField.setText(columnData[j]);
					data.colorValue.setColor(LHUtilFunctions.colorFromString(columnData[j]));
				}
				else if(j==1)
				{
					data.fromValue = columnData[j];
				}
				else if(j==2)
				{
					data.toValue = columnData[j];
				}
			}
			rows.add(data);
		}
	}

	/**
	 * Return whether or not the specified cell is editable.
	 * @param rowIndex int
	 * @param columnIndex int
	 * @return whether cell is editable
	 */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
    	// Column 0 shows the row number, which is computed from the position and has no stored
    	// value to edit.
    	if(columnIndex>0)
    	{
    		return true;        
    	}
    	else
    	{
    		return false;
    	}
    }

	/**
	 * Get name of column (used in table headers).
	 * @param index int
	 * @return column name
	 */
    public String getColumnName(int index)
    {
        return layoutColumns[index];
    }

	/**
	 * Get number of rows.
	 * @return number of rows
	 */
    public int getRowCount()
    {
        return rows.size();
    }

	/**
	 * Get value of given cell.
	 * @param rowIndex int
	 * @param columnIndex int
	 * @return value object
	 */
    public Object getValueAt(int rowIndex, int columnIndex)
	{
		// Out-of-range rows and unknown columns give null.
		if (rowIndex > -1 && rowIndex < rows.size())
		{
			LayoutData ld = (LayoutData)rows.get(rowIndex);

			switch (columnIndex)
			{
				case 0: 
					// Numbering is one-based and follows position, so deleting a row renumbers
					// every row after it.
					return String.valueOf(rowIndex+1);
				case 1:
					return ld.fromValue;
				case 2:
					return ld.toValue;
				case 3:
					return ld.colorValue;
			}
		}
		return null;
	}
    
    /**
     * Returns objString when to minus from is zero or more, with empty bounds counted as 0.
     * Otherwise it returns null after setting fromBiggerThanTo and stopAddRow, showing an error
     * dialog over listPanel and marking the save as failed. For example, from "80" and to "40"
     * give -40 and fail. Non-numeric text makes Double.parseDouble throw NumberFormatException.
     */
    public String compareStringDouble(String objString, String fromStr, String toStr)
    {
    	String returnStr = "";
    	
    	// An empty bound counts as 0.
    	if(StringUtil.isNullOrEmpty(toStr))
    		toStr = "0";
    	
    	if(StringUtil.isNullOrEmpty(fromStr))
    		fromStr = "0";
    	
		double fromValue = Double.parseDouble(fromStr);
		double difference = Double.parseDouble(toStr) - fromValue;
		
		if (difference >= 0)
		{
			// A passing check clears the flag, which ends the revert mode in setValueAt.
			fromBiggerThanTo = false;
			returnStr = objString;
		}
		else
		{
			fromBiggerThanTo = true;
			stopAddRow = true;
			WorkbenchOptionPane.showErrorDialog(listPanel, Workbench.getLocalizer().getError("INVALID_VALUE"), Workbench.getLocalizer().getLabel("XTIT_INVALID_VALUE"));
			setSaveValueSuccess(false);
			return null;
		}
		return returnStr;
    }

	/**
	 * Assign a new value to the data structure overlying the table.
	 * @param obj Object
	 * @param rowIndex int
	 * @param columnIndex int
	 */
    public void setValueAt(Object obj, int rowIndex, int columnIndex)
	{
    	// Column 0, unknown columns and out-of-range rows change nothing but still reach the
    	// data-changed event at the end.
    	if (rowIndex > -1 && rowIndex < rows.size())
    	{
    		LayoutData ld = (LayoutData)rows.get(rowIndex);
		
    		switch (columnIndex)
			{
				case 1:
					// Keeps the current from value so that a rejected edit can be restored on the
					// next pass.
					if(!StringUtil.isNullOrEmpty(ld.fromValue))
						originalValue = ld.fromValue;
					
					String fromValueTemp="";
					// After a rejected edit the typed text is ignored and the saved value is
					// checked again. With from 40, to 80 and 90 typed, the first call fails (80 -
					// 90 = -10); the next edit of this cell re-checks 40 against 80, passes and
					// keeps 40.
					if(fromBiggerThanTo)
					{
						fromValueTemp = compareStringDouble(originalValue, originalValue, ((LayoutData)rows.get(rowIndex)).toValue);
					}
					else if(StringUtil.isNullOrEmpty(ld.toValue))
					{
						// An empty to value leaves the range open, so the typed from value is taken as is.
						fromValueTemp = obj.toString();
					}
					else
					{
						fromValueTemp = compareStringDouble(obj.toString(), obj.toString(), ((LayoutData)rows.get(rowIndex)).toValue); 
					}
					// On failure the row is left unchanged and no data-changed event fires; the
					// panel is asked to select the cell with the column index shifted down by one,
					// and focus is then moved on.
					if (StringUtil.isNull(fromValueTemp))
					{
						if(listPanel !=null)
						{
							listPanel.seletAndEditCell(rowIndex, columnIndex-1);
							listPanel.getWorkbenchTable().transferFocus();
						}
						// The error has already been shown, so new rows may be added again.
						stopAddRow = false;
						return;
					}
					else
					{
						ld.fromValue = fromValueTemp;
					}
					// Accepted values are also pushed as a double into the panel's numeric cell
					// editor so its rendered field matches the model; the cast requires that
					// editor to be a WorkbenchNumericCellEditor.
					if(listPanel !=null)
						((WorkbenchNumericCellEditor)listPanel.getWorkbenchTable().getCellEditor(rowIndex, columnIndex-1)).getRenderNumberField().setValue(Double.parseDouble(fromValueTemp));
					break;
				case 2:
					if(!StringUtil.isNullOrEmpty(ld.toValue))
						originalValue = ld.toValue;
					
					String toValueTemp="";
					// Same revert logic as the from column. There is no empty shortcut here
					// because compareStringDouble already counts an empty from as 0. On an added
					// row starting at 100, typing 50 fails (50 - 100 = -50).
					if(fromBiggerThanTo)
					{
						toValueTemp = compareStringDouble(originalValue, ((LayoutData)rows.get(rowIndex)).fromValue, originalValue);
					}
					else
					{
						toValueTemp = compareStringDouble(obj.toString(), ((LayoutData)rows.get(rowIndex)).fromValue, obj.toString());
					}
					if (StringUtil.isNull(toValueTemp))
					{
						if(listPanel !=null)
						{
							listPanel.seletAndEditCell(rowIndex, columnIndex-1);
							listPanel.getWorkbenchTable().transferFocus();
						}
						stopAddRow = false;
						return;
					}
					else
					{
						ld.toValue = toValueTemp;
					}
					if(listPanel !=null)
						((WorkbenchNumericCellEditor)listPanel.getWorkbenchTable().getCellEditor(rowIndex, columnIndex-1)).getRenderNumberField().setValue(Double.parseDouble(toValueTemp));
					break;
				case 3:
					// Stores the ColorButton passed in by the editor itself, then sets its colour
					// from its own value.
					ld.colorValue =(ColorButton)obj;
					ld.colorValue.setColor(((ColorButton)obj).getColor());
					break;
			}
    	}

		fireTableDataChanged();
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList getRows()
    {
    	return rows;
    }

    /**
     * Listeners are not notified here.
     */
    public void clear()
    {
        rows.clear();
    }

    /**
     * Remove rows with specified indices.
     * @param selectedRows int[]
     */
    public void deleteRows(int[] selectedRows)
    {
    	// Collect the rows first so that removing them does not shift the remaining indices.
		ArrayList toDeleteList = new ArrayList();
		
		int n = selectedRows.length;
		
		for (int i=0; i<n; i++)
		{
			toDeleteList.add(rows.get(selectedRows[i]));
		}
		
		Iterator<Object> i = toDeleteList.iterator();
		
		while(i.hasNext())
		{
			// LayoutData does not override equals, so indexOf finds the exact row object collected
			// above.
			int index = rows.indexOf(i.next());
			
			rows.remove(index);		
		}

		fireTableDataChanged();
    }


    /**
     * Remove row with specified index.
     * @param rowIndex int
     */
    public void delete(int rowIndex)
    {
		// Indices outside the list are ignored, but the event still fires.
		if (rowIndex > -1 && rowIndex < rows.size())
			rows.remove(rowIndex);

		fireTableDataChanged();
    }

	/**
	 * Return class object of given column.
	 * @param columnIndex int
	 * @return Class
	 */
    public Class<? extends Object> getColumnClass(int columnIndex)
    {
		// The class is sampled from row 0, so an empty table reports Object for every column.
		// Otherwise columns 0 to 2 give String and column 3 gives the button's class, or Object
		// when row 0 has no button.
		Object value = getValueAt(0, columnIndex);
		return (value == null ? Object.class : value.getClass());
	}
    
    /**
     * One table row; the bounds stay text and are parsed only when compared.
     */
    private final class LayoutData
	{
		String fromValue = "";
		String toValue = "";
		ColorButton colorValue = null;
	}
	public boolean isSaveValueSuccess() {
		return saveValueSuccess;
	}
	public void setSaveValueSuccess(boolean saveValueSuccess) {
		this.saveValueSuccess = saveValueSuccess;
	}
	
	/** Fire a cell-updated event for the given cell to all of its listeners.
     */
    public void fireTableDataChanged(int row, int column)
	{
    	// Unlike the no-argument version, this notifies listeners about one cell only.
    	super.fireTableCellUpdated(row, column);
    }
	@Override
	public void focusGained(FocusEvent e) {
	}
	@Override
	public void focusLost(FocusEvent e) {
		// Losing focus refreshes the whole table, and the panel constructor relies on this for its
		// first refresh.
		this.fireTableDataChanged();
	}
 
    public int[] moveDown(int[] indices) {
    	return null;
    }   

    public int[] moveUp(int[] indices) {
    	return null;
    }
}
