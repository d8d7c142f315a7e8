/*
 * Writes a tag's time/value result set to a data builder as one dataset, with a DateTime column
 * followed by the tag's own column. processData finds the time and value columns through the given
 * IQueryGroup, copies their SQL types onto the output metadata, then prints rows up to the
 * connector's row count. Failures in column lookup or in processing are raised as LHException.
 */
package com.sap.xmii.Illuminator.connectors.OpenConnector;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class HistoryProcessor {
  private static final Logger LOG = new Logger(HistoryProcessor.class, LogCategory.CONNECTOR);
  private OpenConnector connector;
  
  public HistoryProcessor(OpenConnector op) {
    connector = op; 
  }
  
  private MetaData[] preProcessMetaData(MetaData originalMD) {
    // There are 2 columns:
    // 1) The date/time information.
    // 2) The value of the tag.
    // * There is no UOM that is returned in the database.
    MetaData[] metaD = new MetaData[2];
    metaD[0] = createDateColumn();
    metaD[1] = originalMD;
    return metaD;
  }

  private MetaData createDateColumn() {
    MetaData MD = new MetaData("DateTime");
    MD.setSQLDataType(Types.TIMESTAMP);
    return MD;
  }

  public void processData(ResultSet rs, MetaData metadata, IQueryGroup group, IDataConsumer builder) {
    try {
      // validCols[0] is the time column and validCols[1] is the value column. This order pairs
      // with curData[0] (DateTime) and curData[1] (the tag).
      int[] validCols = getValidColumns(rs, group);
      int[] oAllTypes = new int[validCols.length];
      MetaData[] curData = preProcessMetaData(metadata);
      // Loop through the columns:
      for (int i = 1; i <= validCols.length; i++) {
        int iDataType = rs.getMetaData().getColumnType(validCols[i-1]);
        oAllTypes[i-1] = iDataType;
      }
      for (int i = 0; i < validCols.length; i++) {
        // The caller's MetaData object is changed in place here, taking on the SQL type of the
        // value column.
        curData[i].setSQLDataType(oAllTypes[i]);
      }
      builder.DatasetStart();
      builder.ProcessMetaData(curData);
      int MaxRows = connector.getParameters().getRowCount();
      int rowcounter = 0;
      // Rows beyond MaxRows are still read but not printed. For example, with MaxRows 100 and 150
      // rows, 100 are written and the other 50 are skipped.
      while (rs.next()) {
        if (rowcounter < MaxRows) {
          builder.DataBegin();
          for (int i = 1; i <= validCols.length; i++) {
              DataPrinter.PrintData(oAllTypes[i-1], rs, validCols[i-1] ,builder);
          }
          builder.DataEnd();
        }
        rowcounter++;
      }
      builder.DatasetEnd();
    } catch(Exception e) {
      LOG.error("Error processing record", e);
      throw new LHException("PROC_RECORD_ERROR",e.getMessage());
    }
  }

  private int[] getValidColumns(ResultSet rs, IQueryGroup group) {
    int[] cols = new int[2];
    try {
      cols[0] = rs.findColumn(group.getTimeColumn());
      cols[1] = rs.findColumn(group.getValueColumn());
    } catch (SQLException e) {
      LOG.error("Error getting column names", e);
      throw new LHException("INVALID_COLUMN_NAME");
    }
    return cols;
  }
}
