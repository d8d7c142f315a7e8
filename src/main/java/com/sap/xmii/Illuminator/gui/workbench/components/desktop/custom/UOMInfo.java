package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import javax.swing.JTable;
import javax.swing.JTextField;

/**
 * Carries the cell and the chosen UOM from UOMCellEditor to its listeners as the source of a
 * ChangeEvent.
 */
public class UOMInfo
{
   /**
    * Stores the parent swing.JTable
    */
   private JTable       parentTable   = null;
   /**
    * Stores the New UOM  
    */
   private String       selectUOM     = "";
   /**
    *  the selected Row
    */
   private int          row           = -1;
   /**
    * the selected Column 
    */
   private int          column        = -1;
   /**
    * The UOM Button
    */
   private UOMButton    uomButton     = null;
   /**
    * the UOM display TextField
    */
   private JTextField   uomField      = null;

   public UOMInfo()
   {
      super();
   }

   /**
    * getParentTable
    * 
    * @return the parentTable
    */
   public JTable getParentTable()
   {
      return parentTable;
   }

   /**
    *  setParentTable
    *           
    * @param parentTable the parentTable to set
    */
   public void setParentTable(JTable parentTable)
   {
      this.parentTable = parentTable;
   }

   /**
    * getSelectUOM
    * 
    * @return the selectUOM
    */
   public String getSelectUOM()
   {
      return selectUOM;
   }

   /**
    *  setSelectUOM
    *           
    * @param selectUOM the selectUOM to set
    */
   public void setSelectUOM(String selectUOM)
   {
      this.selectUOM = selectUOM;
   }

   /**
    * getRow
    * 
    * @return the row
    */
   public int getRow()
   {
      return row;
   }

   /**
    *  setRow
    *           
    * @param row the row to set
    */
   public void setRow(int row)
   {
      this.row = row;
   }

   /**
    * getColumn
    * 
    * @return the column
    */
   public int getColumn()
   {
      return column;
   }

   /**
    *  setColumn
    *           
    * @param column the column to set
    */
   public void setColumn(int column)
   {
      this.column = column;
   }

   /**
    * getUomButton
    * 
    * @return the uomButton
    */
   public UOMButton getUomButton()
   {
      return uomButton;
   }

   /**
    *  setUomButton
    *           
    * @param uomButton the uomButton to set
    */
   public void setUomButton(UOMButton uomButton)
   {
      this.uomButton = uomButton;
   }

   /**
    * getUomField
    * 
    * @return the uomField
    */
   public JTextField getUomField()
   {
      return uomField;
   }

   /**
    *  setUomField
    *           
    * @param uomField the uomField to set
    */
   public void setUomField(JTextField uomField)
   {
      this.uomField = uomField;
   }
}
