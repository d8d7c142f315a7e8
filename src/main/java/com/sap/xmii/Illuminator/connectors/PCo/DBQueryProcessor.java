/*
 * Runs a database query through a PCo connection and passes its results, or command messages, to
 * the request. processRequest chooses the SQL from the execution mode: a built query, a fixed
 * query or a command query. It adds the Param values and the formatted start and end dates as SD
 * and ED, substitutes them into the SQL, and sends it inside a database/query XML request through
 * PCoQuery, with this processor handling the response. processResponse writes result tables,
 * reports command success, or records failure messages. processRequest reports those messages once
 * doQuery returns.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.TimeUtil;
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
 * Executes a database query and processes the results
 *
 */

public class DBQueryProcessor extends Processor {

  private boolean hasErrors;
  private StringBuffer errorMsgs;
  /**
   * Set during processRequest for DBCommandQuery mode. processResponse reads it later to decide
   * whether user messages from a successful response go to the message store.
   */
  private boolean isCommandQuery;

  public DBQueryProcessor(PCoConnector parent) {
    super(parent);
    isCommandQuery = false;
    hasErrors = false;
    errorMsgs = new StringBuffer();
  }
  
  public void processRequest(QueryData data) {
	  Document doc = PCoXmlUtilities.createBasicDocument();
	  Parameters parameters = getConnector().getParameters();
	  Element eDatabase = PCoXmlUtilities.addDatabaseRow(doc);
	  
	  Element eQuery = PCoXmlUtilities.addQueryRow(doc, eDatabase);
	  //Initialize as false, set later in case this is a command query
	  eQuery.setAttribute("pco:isCommand", "false");
	  
	  String sbQuery = null;
	  String sMode = getConnector().getParameters().getExecMode();  

	  /** Encode dates so that they can be used in a query. **/
	  StringBuffer start = new StringBuffer();
	  StringBuffer end = new StringBuffer();
	  // Each date is wrapped in the configured prefix and postfix. For example, if both were a
	  // single quote, SD would become the date enclosed in quotes, ready to drop into the SQL
	  // text.
	  start.append(parameters.DatePrefix);
	  // With a time zone set, the dates are formatted with the internal date format in that zone;
	  // otherwise the start and end dates are appended as they are.
	  if (parameters.getTimeZone() != null){
		  start.append(TimeUtil.timeToFormattedString(parameters.getStartDate(), parameters.getInternalDateFormat(), parameters.getTimeZone()));
	  }else{
		  start.append(parameters.getStartDate());
	  }
	  start.append(parameters.DatePostfix);

	  end.append(parameters.DatePrefix);
	  if (parameters.getTimeZone() != null){
		  end.append(TimeUtil.timeToFormattedString(parameters.getEndDate(), parameters.getInternalDateFormat(), parameters.getTimeZone()));
	  }else{
		  end.append(parameters.getEndDate());
	  }
	  end.append(parameters.DatePostfix);
	    
	  // Mode names are matched without regard to case. Any other mode leaves sbQuery null, which
	  // leads to INVALID_PARAMETERS_ERROR below.
	  if (sMode.equalsIgnoreCase("DBQueryBuilder")){
	    	sbQuery = getConnector().getParameters().buildQuery();
	   }
	   else if (sMode.equalsIgnoreCase("DBFixedQuery")){
		   sbQuery = getConnector().getParameters().buildFixedOrCommandQuery();
	   } 
	   else if (sMode.equalsIgnoreCase("DBCommandQuery")){
		   isCommandQuery = true;
		   sbQuery = getConnector().getParameters().buildFixedOrCommandQuery();
		   eQuery.setAttribute("pco:isCommand", "true");
	   }
	   // The row limit is sent to PCo as the maxRows attribute, whichever mode was chosen.
	   eQuery.setAttribute("pco:maxRows", new Integer(getConnector().getParameters().getRowCount()).toString());
	   /** Do we have a good query to execute? or an invalid parameter */
	   if (sbQuery != null){
		  /** Just get all parameters with the prefix Param and place them in a parameter container **/
		   getConnector().getParameters().add("Param", 32);
		  /** Add start and end dates for replacement in query **/
		   parameters.add("SD", start.toString());
		   // SD and ED must be added before replaceParams runs so that the query text can refer to
		   // them like any Param value.
		   parameters.add("ED", end.toString());
		   
		   /** Replacement comes after SD and ED are added so that they can be used as params in the query */
		   /** Finally replace all possible params **/
		   sbQuery = getConnector().getParameters().replaceParams(sbQuery); 
		   PCoXmlUtilities.addCDataSection(doc, eQuery, sbQuery);
		   //issue the query  
		   PCoQuery query = new PCoQuery(getConnector());
		   query.doQuery(data, doc, this);
	   }
	   else{
			// The connector's current error message is reported here, so no request is sent for an
			// unrecognised mode.
			ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR", getConnector().getParameters().getErrorMessage());
	   }
	  
	  if (hasErrors){
		  getConnector().getParameters().setErrorMessage(errorMsgs.toString());
		  ErrorHandler.handleError(this, "QUERY_EXECUTION_FAILED", getConnector().getParameters().getErrorMessage());
	  }
  }

  /**
   * Three statuses are handled: SUCCESS writes datasets, WRITESUCCESS writes a confirmation
   * message with an empty query, and FAILED records messages. Any other status is ignored.
   */
  @SuppressWarnings("unchecked")
public void processResponse(QueryData data, ResultModel results) {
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
        	  // Each value is emitted according to its column's SQL type, in metadata column
        	  // order.
        	  getConnector().getParameters().writeValue(table.getMetaData().get(i).getSQLDataType(), builder, row.get(i)); 
          }
          builder.DataEnd();
        }
        builder.DatasetEnd();
      }
      // For a command query that returned tables, the server's user messages are also copied to
      // the message store before QueryComplete.
      if (isCommandQuery){
    	  int nMsgs = results.getUserMessages().size();
    	  for (int i = 0; i < nMsgs; i++){
    		  data.getMessageStore().addMessage(results.getUserMessages().get(i).getText());
    	  }
      }
      builder.QueryComplete();
	}
	else if (results.getStatus().equals(FinalStatus.WRITESUCCESS)){
		// A write result has no tables, so the builder gets only QueryBegin and QueryComplete, and
		// the confirmation goes to the message store.
		data.getMessageStore().addMessage("Command Query Successful");
	    data.getBuilder().QueryBegin();
	    data.getBuilder().QueryComplete();		
	}
	else if (results.getStatus().equals(FinalStatus.FAILED)){
		// The failure is only recorded here. processRequest turns the newline-joined messages into
		// the QUERY_EXECUTION_FAILED error after doQuery returns.
		hasErrors = true;
        int nMsgs = results.getUserMessages().size();
		for (int i = 0; i < nMsgs; i++){
			LOG.error("Error while executing PCo DB Query: " + results.getUserMessages().get(i).getText());
			errorMsgs.append("\n");
			errorMsgs.append(results.getUserMessages().get(i).getText());
		}
	}
  }
}
