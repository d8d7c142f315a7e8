package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ParameterTableModel extends AbstractTableModel
{
   /**
    * The columnNames
    */
   private String[] columnNames = {
       Workbench.getLocalizer().getLabel("XCOL_NAME"),
       Workbench.getLocalizer().getLabel("XCOL_VALUE"),
       Workbench.getLocalizer().getLabel("XCOL_SOURCE")
   };


   /**
    * The columnTypes
    */
   private Class[] columnTypes = {String.class, String.class, String.class};
   /**
    * Raw list of ParameterData; addData replaces it with the caller's list rather than copying.
    */
   private List list = new ArrayList();

   /**
    * getColumnCount
    * @return return the number of columns
    *
    */
   public int getColumnCount()
   {
      return columnNames.length;
   }

  /**
   * getRowCount
   *
   */
   public int getRowCount()
   {
     return list.size();
   }

    /**
     * getSize
     *
     * @return the number of rows in the list
     */
    public int getSize()
    {
        return list.size();
    }

  /**
   * getColumnName
   *
   * @param c The column number
   * @return the column name
   */
   public String getColumnName(int c)
   {
      return columnNames[c];
   }

  /**
    * getColumnType
    *
    * @param c The column number
    * @return Return the column type
    */
   public Class getColumnClass(int c)
   {
      return columnTypes[c];
   }

  /**
    * getValueAt
    *
    * @param rowIndex The row number
    * @param columnIndex The column number
    * @return Returns the cell value
    */
   public Object getValueAt(int rowIndex, int columnIndex)
   {
     com.sap.lhcommon.common.ParameterData paramData = getDataAt(rowIndex);
     if(paramData == null)
       return null;

     if(columnIndex == 0)
       return paramData.getParamName();
     if(columnIndex == 1)
       return paramData.getParamValue() ;
     if(columnIndex == 2)
     {
       // Source reads "Both", "Display" or "Query"; neither flag set gives null.
       if(paramData.isQuery() && paramData.isDisplay())
                  return "Both";
       else if((!paramData.isQuery()) && paramData.isDisplay())
                  return "Display";
       else if (paramData.isQuery() && (!paramData.isDisplay()))
                  return "Query";
     }
       return null;
   }

    public void setValueAt(Object obj, int rowIndex, int columnIndex)
    {
       if(obj == null)
       {
         // Uses list.get directly, so a bad index throws here instead of giving null from
         // getDataAt.
         com.sap.lhcommon.common.ParameterData data =((com.sap.lhcommon.common.ParameterData)list.get(rowIndex));
         if(columnIndex == 0)
           data.setParamName(null);
         else if(columnIndex == 1)
           data.setParamValue(null);
       }
       else
       {
                   // getDataAt returns null for a bad index, which would fail on the setter below.
                   com.sap.lhcommon.common.ParameterData data =getDataAt(rowIndex);
         String val = String.valueOf(obj);
         if (columnIndex == 0)
           data.setParamName(val);
         else if (columnIndex == 1)
           data.setParamValue(val);
         // Writes back the object already at that index.
         list.set(rowIndex,data);
       }
       fireTableDataChanged();
    }

    /**
     *  get the ParameterData object at specified row
     */

    public com.sap.lhcommon.common.ParameterData getDataAt(int index)
    {
      // Out of range indexes are logged and give null instead of throwing.
      com.sap.lhcommon.common.ParameterData pdata = null;
      try
      {
     pdata = (com.sap.lhcommon.common.ParameterData) list.get(index);
      }
      catch(IndexOutOfBoundsException e)
      {
        com.sap.lhcommon.logging.ConsoleLogger.log("index in exception is " +index);
      }
      return pdata;
    }

   /* returns boolean value whether cell is editable or not
    *
    */
   public boolean isCellEditable(int cellrow,int cellcol)
   {
     // Only the value column can be edited; names and the source column are read only.
     if(cellcol == 1)
        return true;
      else
        return false;
   }

  public void removeAll()
  {
    list.clear();
    fireTableDataChanged();
  }

  /** replaces the current List with the supplied List of parameterData objects
   */
  public void addData(List sParams)
  {
    // Later setValueAt calls change the caller's list too.
    list = sParams ;
    fireTableDataChanged();
  }


}
