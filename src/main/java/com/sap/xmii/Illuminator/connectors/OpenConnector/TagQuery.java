/*
 * Runs the configured tag-list SQL statement and streams each returned row to the request's data
 * consumer as a TagName/Description pair. doQuery fetches the ResultSet through DBQuery, process
 * builds the dataset from it, and processMetaData supplies the two-column layout that process
 * fills. The RowCount request parameter limits how many rows are emitted, and the DBQuery is
 * closed in a finally block however the query ends.
 */
package com.sap.xmii.Illuminator.connectors.OpenConnector;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.DBQuery;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public final class TagQuery extends Query {

  public TagQuery(OpenConnector connector) {
    super(connector);
  }

  public void doQuery(MetaData[] mydata,
      QueryData data) {
    DBQuery dbQuery = new DBQuery();
    Connection connection = getConnector().getConnection();

    StringBuffer sQuery = new StringBuffer("");

    String strNameColumn = getConnector().getParameters().strTagListNameColumn;
    String strDescriptionColumn =
        getConnector().getParameters().strTagListDescriptionColumn;

    sQuery.append(getConnector().getParameters().getTagListQuery());
    
    if(sQuery == null || sQuery.toString().equalsIgnoreCase("")){
        ErrorHandler.handleError(this, "NO_QUERY_FOUND", null);
    }
    try {
    	// The row count and bound values from the connector parameters go to DBQuery; a null
    	// ResultSet produces no dataset at all, not even an empty one.
    	ResultSet rs = dbQuery.query(sQuery.toString(), connection, getConnector().getParameters().getRowCount(), getConnector().getParameters().getQueryValues());
        if (rs != null) {
          process(rs, processMetaData(), data);
        }
      } catch (Exception ex) {
        ErrorHandler.handleError(this, ex);
      } finally {
        dbQuery.close();
      }
  }

  /**
   * Declares two CHAR columns, matching the two PrintString calls made for every row in process.
   */
  private MetaData[] processMetaData() {
	  
	    MetaData[] myMetaData =
	            MetaDataGenerator.generate(new String[] {"TagName", "Description"}, new int[] {Types.CHAR, Types.CHAR});
	    return myMetaData;
  }

  private void process(ResultSet rs,
      MetaData[] meta,
      QueryData data) {
    IDataConsumer builder = data.getBuilder();
    
    // Stop when the number of rows reaches this upper bound.
    int nRows = 0;
    int nMaxRows = Integer.MAX_VALUE;
    // A missing RowCount gives null, and parseInt then throws NumberFormatException, so the limit
    // stays unbounded. "0" also means no limit, and "5" stops after five rows.
    String sRows = data.getParameters().getParameter("RowCount");

    try{
    	nMaxRows = Integer.parseInt(sRows);
    	if(nMaxRows == 0){
    		nMaxRows =  Integer.MAX_VALUE;
    	}
    }catch(NumberFormatException e){
    	nMaxRows =  Integer.MAX_VALUE;
    }
    try {
      builder.DatasetStart();

      builder.ProcessMetaData(meta);
      
      while (rs.next() && nRows < nMaxRows) {
        builder.DataBegin();

        String slabel = rs.getString(getConnector().getParameters().strTagListNameColumn);
        String part2 = null; 
        // The description column is optional: when no description column is configured, or a row's
        // value is SQL NULL, an empty string is printed so each row still has two values.
        if (getConnector().getParameters().strTagListDescriptionColumn != null) {
        	part2 = rs.getString(getConnector().getParameters().strTagListDescriptionColumn);           
        }
        if (part2 == null) part2 = "";
        
        builder.PrintString(slabel);
        builder.PrintString(part2);

        builder.DataEnd();
        nRows++;
      }
      
      builder.DatasetEnd();     
    } catch (SQLException e) {
      LOG.error("Error processing tag query", e);
      
      // SQL failures are logged and rethrown as LHException, so the catch in doQuery passes them
      // to ErrorHandler.
      throw new LHException("PROC_RECORD_ERROR", e.getMessage());
    }
  }
}
