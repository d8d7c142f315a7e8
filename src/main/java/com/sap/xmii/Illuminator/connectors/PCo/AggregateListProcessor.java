/*
 * Asks a PCo connection for its list of aggregates and copies the returned tables into the
 * request's data consumer. processRequest builds an XML request whose tag row carries the command
 * text, then hands it to PCoQuery along with this processor. processResponse either writes the
 * result tables or, on a FAILED status, records the messages. processRequest reads the recorded
 * failure once doQuery returns.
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
 * Implementation of the Aggregate List Pco Processor
 */


public class AggregateListProcessor extends Processor {

  /**
   * Written by processResponse and read by processRequest after doQuery, so failures are collected
   * first and reported once.
   */
  private boolean hasErrors;
  private StringBuffer errorMsgs;

  public AggregateListProcessor(PCoConnector parent) {
    super(parent);
    hasErrors = false;
    errorMsgs = new StringBuffer();
  }  
    
  public void processRequest(QueryData data) {
	Document doc = PCoXmlUtilities.createBasicDocument();
	
	Element eTag = PCoXmlUtilities.addTagRow(doc);
	
	// The command is sent as a CDATA section under the tag row: "LIST AGGREGATES;".
	StringBuffer sbQuery = new StringBuffer("LIST AGGREGATES");
	sbQuery.append(";");
	
	PCoXmlUtilities.addCDataSection(doc, eTag, sbQuery.toString());
	
	//issue the query
	PCoQuery query = new PCoQuery(getConnector());
	query.doQuery(data, doc, this);
	
	// When a FAILED response was recorded, the collected text is stored as the connector's error
	// message before it is reported.
	if (hasErrors){
		getConnector().getParameters().setErrorMessage(errorMsgs.toString());
		ErrorHandler.handleError(this, "QUERY_EXECUTION_FAILED", getConnector().getParameters().getErrorMessage());
	}
  }
  
  public void processResponse(QueryData data, ResultModel results) {
	// Statuses other than SUCCESS and FAILED leave the builder untouched and record no error.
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
        	  // Each value is written according to its column's SQL type, taken in column order
        	  // from the table metadata.
        	  getConnector().getParameters().writeValue(table.getMetaData().get(i).getSQLDataType(), builder, row.get(i)); 
          }
          builder.DataEnd();
        }
        builder.DatasetEnd();
      } 
      builder.QueryComplete();
	}
	else if (results.getStatus().equals(FinalStatus.FAILED)){
		hasErrors = true;
        int nMsgs = results.getUserMessages().size();
		for (int i = 0; i < nMsgs; i++){
			LOG.error("Error while executing PCo Aggregate List Query: " + results.getUserMessages().get(i).getText());
			// Every message gets a leading newline, so "A" then "B" gives "\nA\nB".
			errorMsgs.append("\n");
			errorMsgs.append(results.getUserMessages().get(i).getText());
		}
	}
  }
}
