package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;

/**
 * The Model class for transform parameters dynamic table
 */
public class MDONameValueTableModel extends NameValueTableModel
{
    /**
     * Optional fixed names for column 1; rows past its end fall back to the template values.
     */
    private Object[] rowData = null;
    /**
     * Constructor
     * @param rowData     Values shown in the name column, if present
     * @param template    Transform represented in editor
     * @param parameter   Parameter prefix
     * @param hasValue    if false both name & value have same name
     * @param paramSize   is value count or -1 if unknown
     */
    public MDONameValueTableModel(Object[] rowData, TemplateInfo template, String parameter, boolean hasValue, int paramSize)
    {
        // Defaults uniqueNames to false.
        this(rowData, template, parameter, hasValue, paramSize, false);
    }

    public MDONameValueTableModel(Object[] rowData, TemplateInfo template, String parameter, boolean hasValue, int paramSize, boolean uniqueNames)
    {
        super(template, parameter, hasValue, paramSize, uniqueNames);
        this.rowData = rowData;
    }

    /***
     *    Set the cell editable, if cell is not in the 0th or 1st Column
     *  @param rowIndex      Index of a cell's row
     *  @param columnIndex   Index of a cell's column
     *
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
     // Only column 2, the value column, is editable; the row number and name columns are read
     // only.
     if (columnIndex != 0 && columnIndex != 1)
      return true;
     else
      return false;
   }
    /**
    * Gets a value at a particular Cell
    * @param rowIndex      Index of a cell's row
    * @param columnIndex   Index of a cell's column
    *
    */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
     // Template parameters are numbered from 1, so row 0 maps to parameter 1.
     int paramNumber =rowIndex+1;
     if (columnIndex == 0) {
      return String.valueOf(paramNumber);
     }
     else if(columnIndex==1)
     {
         // Null, empty or too short rowData all fall back to the template, so getRowCount may
         // exceed rowData.length.
         if(rowData == null || rowData.length == 0 || rowIndex >= rowData.length)
         {
             return this.template.getValue(sParamName + paramNumber);
         }
         else
         {
             return rowData[rowIndex];
         }
     }
     else if (columnIndex == 2)
      return this.template.getValue(sParamValue + paramNumber);

     return null;
   }
}
