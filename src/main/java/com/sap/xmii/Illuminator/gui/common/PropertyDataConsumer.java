package com.sap.xmii.Illuminator.gui.common;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>PropertyDataConsumer</b> is an IDataConsumer that puts data into a HashMap.  This is used to handle query results that
 * provide name value pairs.  This implementation assumes each row has a column for the key and the value.  Data will end up being
 * overwritten if duplicate keys are encountered.
 */
public class PropertyDataConsumer implements IDataConsumer {
   //properties
   private String strParamName = new String();
   /**
    * Stays null until QueryBegin runs, so getResult returns null before any query and PrintString
    * would fail on a value column.
    */
   private Map    data           = null;
   /**
    * Holds the most recent error only; a later QueryError overwrites it and nothing clears it.
    */
   private String error;
   private int nColumns;
   /**
    * 1-based position of the column the next Print call belongs to; it wraps to 1 after the last
    * column so each row starts at the key.
    */
   private int nColID;
   private String[] strColumnNames;

   /**
     * Returns the HashMap of names and values
    */ 
   public Map getResult(){
      return data;
   }

   public String getError() {
      return error;
   }

   /**
    * A fresh map is made per query, so results of an earlier query are dropped.
    */
   public void QueryBegin() {
      //initialize the Map
      data = new HashMap();
   }

   public void QueryComplete() {
   }

   public void QueryError(String error) {
      this.error = error;
   }

   public void DataBegin() {
   }

   public void DataEnd() {
   }

   public void DatasetStart() {
   }

   public void DatasetEnd() {
   }

   /**
    * Must run before any Print call; it sets the column count and resets the position to the key
    * column.
    */
   public void ProcessMetaData(MetaData[] colMetaData) {
      nColumns = colMetaData.length;
      //Create a column name list.  The first entry is left unused so that
      //1 based column indexing can be used
      strColumnNames = new String[nColumns+1];
      for (int i=0; i<nColumns; i++) {
         strColumnNames[i+1] = colMetaData[i].getColumnName();      
      }
      nColID = 1;
   }

   /**
    * Every Print method must call this exactly once, even when it ignores the value, or later keys
    * and values fall into the wrong columns.
    */
   private void incrementColumnCounter() {
      nColID++;
      // With 2 columns the position runs 1, 2, 1, 2, so each row gives one key and one value.
      if (nColID > nColumns)
         nColID=1; 
   }

   public void PrintByte(byte value) {
      incrementColumnCounter();    
   }

   public void PrintInteger(int value) {
      incrementColumnCounter();    
   }

   public void PrintLong(long value) {
      incrementColumnCounter();    
   }

   public void PrintFloat(float value) {
      incrementColumnCounter();    
   }

   public void PrintDouble(double value) {
      incrementColumnCounter();    
   }

   public void PrintTimestamp(long value) {
      incrementColumnCounter();    
   }

   public void PrintText(String value) {
      PrintString(value);
   }
   
   /**
    * A null value fails at equals, so a null string from the query throws here.
    */
   public void PrintString(String value) {
      //Filter Null Value Indicator
      if (value.equals("---")) 
         value = "";
      
      switch (nColID) {
         // Key column: stored and held until the value column arrives.
         case 1:
            strParamName = value;
            break;
         case 2:
            // A duplicate key replaces the earlier value.
            data.put(strParamName, value);
            break;         
         default: //Ignore Additional columns
            ;
      }
      
      incrementColumnCounter();
      
   }
}
