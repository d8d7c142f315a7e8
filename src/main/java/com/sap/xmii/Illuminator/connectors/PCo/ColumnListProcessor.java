/*
 * Requests the column list of one table from a PCo database connection and passes the returned
 * tables to the request's data consumer. processRequest needs a table name from the column-group
 * parameter and builds a database/columns XML request that carries that table and the mask.
 * PCoQuery then runs the request with this processor as the response handler. processResponse
 * writes result tables or records failure messages. processRequest reports those messages after
 * doQuery returns.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Processes a Column List Query
 *
 */
public class ColumnListProcessor extends Processor {

  /**
   * Set only by processResponse on a FAILED status; processRequest reads it after doQuery and
   * reports the joined messages in errorMsgs.
   */
  private boolean hasErrors;
  private StringBuffer errorMsgs;

  public ColumnListProcessor(PCoConnector parent) {
    super(parent);
    hasErrors = false;
    errorMsgs = new StringBuffer();
  }  
    
  public void processRequest(QueryData data) {
	// check for the required table element
	String tableName = getConnector().getParameters().getColGroup();
	// Without a table name no request is built, and NO_TABLE_NAME_ERROR is reported instead.
	if (tableName != null){
	  Document doc = PCoXmlUtilities.createBasicDocument();
	  Element eDatabase = PCoXmlUtilities.addDatabaseRow(doc);
	  
	  Element eColumns = PCoXmlUtilities.addColumnsRow(doc, eDatabase);
	  // The table and mask travel as pco: attributes on the columns element.
	  eColumns.setAttribute("pco:table", tableName);
	  eColumns.setAttribute("pco:mask", getConnector().getParameters().getMask());
	  
	  //issue the query
	  PCoQuery query = new PCoQuery(getConnector());
	  query.doQuery(data, doc, this);
	}
	else{
	  ErrorHandler.handleError(this, "NO_TABLE_NAME_ERROR", null);
	}
	
	// The collected failure text becomes the connector's error message, which is then passed to
	// the QUERY_EXECUTION_FAILED report.
	if (hasErrors){
	  getConnector().getParameters().setErrorMessage(errorMsgs.toString());
	  ErrorHandler.handleError(this, "QUERY_EXECUTION_FAILED", getConnector().getParameters().getErrorMessage());
	}
  }
  
  
  @SuppressWarnings("unchecked")
public void processResponse(QueryData data, ResultModel results) {
	// On SUCCESS every returned table becomes one dataset, bracketed by a single QueryBegin and
	// QueryComplete.
	if (results.getStatus().equals(FinalStatus.SUCCESS)){
	  IDataConsumer builder = data.getBuilder();
      builder.QueryBegin();
      while(results.nextTable()){
        builder.DatasetStart();
        
        Table table = results.getTable();
        MetaDataCollection mcol = table.getMetaData();
        MetaData[] colMetaData = mcol.getMetaDataArray();
        int nColumns = colMetaData.length;
        
        builder.ProcessMetaData(colMetaData);
        
        while (table.nextRow()){
          ArrayList<VariantData> row = table.getRowData();
          builder.DataBegin();
          for (int i = 0; i < nColumns; i++){
        	  // The column's SQL type chooses how writeValue emits the value; row values are read
        	  // by the same index as the metadata.
        	  getConnector().getParameters().writeValue(table.getMetaData().get(i).getSQLDataType(), builder, row.get(i)); 
          }
          builder.DataEnd();
        }
        builder.DatasetEnd();
      } 
      builder.QueryComplete();
	}
	else if (results.getStatus().equals(FinalStatus.FAILED)){
		// Each user message is logged and appended after a newline, so two messages "X" and "Y"
		// become "\nX\nY".
		hasErrors = true;
        int nMsgs = results.getUserMessages().size();
		for (int i = 0; i < nMsgs; i++){
			LOG.error("Error while executing PCo Column List Query: " + results.getUserMessages().get(i).getText());
			errorMsgs.append("\n");
			errorMsgs.append(results.getUserMessages().get(i).getText());
		}
	}
  }
}
