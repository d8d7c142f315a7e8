/*
 * Asks a PCo database source for its tables and its views, both filtered by the connector's mask,
 * in one request document run through PCoQuery. On SUCCESS, processResponse flattens every column
 * value of every row of every returned table into one list. It writes that list as a single
 * dataset with one string per row. On FAILED it logs the messages, collects them in errorMsgs and
 * sets hasErrors, which processRequest then reports as QUERY_EXECUTION_FAILED.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class constructs the query for Tables/Views list or a Filter and processes the query response.
 */
public class TableListProcessor extends Processor {
	
	/**
	 * Query error handling
	 */
	private boolean hasErrors = false;
	
	/**
	 * Query error messages
	 */
	private StringBuffer errorMsgs = new StringBuffer();
	
	/**
	 * TableListProcessor Constructor
	 * @param parent
	 */
	public TableListProcessor(PCoConnector parent) {
		
		super(parent);
	}
	
	/**
	 * processRequest
	 * @param data				QueryData
	 */
	public void processRequest(QueryData data) {
		
		Document doc = com.sap.xmii.Illuminator.connectors.PCo.PCoXmlUtilities.createBasicDocument();

		Element eDatabase = null;
		// The tables and views rows are both attached under this database element, so a single
		// request asks for both lists.
		eDatabase = com.sap.xmii.Illuminator.connectors.PCo.PCoXmlUtilities.addDatabaseRow(doc);
		Element eTable = com.sap.xmii.Illuminator.connectors.PCo.PCoXmlUtilities.addTablesRow(doc, eDatabase);
		// The same mask value filters both tables and views.
		eTable.setAttribute("pco:mask", getConnector().getParameters().getMask());
		Element eViews = com.sap.xmii.Illuminator.connectors.PCo.PCoXmlUtilities.addViewsRow(doc, eDatabase);
		eViews.setAttribute("pco:mask", getConnector().getParameters().getMask());
			
		PCoQuery query = new PCoQuery(getConnector());
		query.doQuery(data, doc, this);

		// hasErrors is set only in processResponse, so this sees a failure only if the response
		// was handled before doQuery returned.
		if (hasErrors) { 
			getConnector().getParameters().setErrorMessage(errorMsgs.toString());
			ErrorHandler.handleError(this, "QUERY_EXECUTION_FAILED", getConnector().getParameters().getErrorMessage());

		}

	}

	/**
	 * processResponse for Table/Views List based on Filter
	 * @param data				QueryData
	 * @param results			ResultModel
	 */
	public void processResponse(QueryData data, ResultModel results) {

		if (results.getStatus().equals(FinalStatus.SUCCESS)) {
	
			List<String> tableViewList = new ArrayList<String>();
			// Only the first table's metadata describes the output, even though the tables and
			// views results each arrive as their own table; later tables add rows only.
			boolean hasProcessedMetadata = false;
				
			IDataConsumer builder = data.getBuilder();	
			
			builder.QueryBegin();		
			// Every table goes into this one dataset, unlike the other processors that open a
			// dataset per table.
			builder.DatasetStart();

			while (results.nextTable()) {
				
				Table table = results.getTable();
				
				MetaDataCollection mcol = table.getMetaData();
				MetaData[] colMetaData = mcol.getMetaDataArray();
				
				int nColumns = colMetaData.length;
				
				if (!hasProcessedMetadata) {
					builder.ProcessMetaData(colMetaData);
					hasProcessedMetadata = true;
				}
				
				while (table.nextRow()) {
					ArrayList<VariantData> row = table.getRowData();
					for (int i = 0; i < nColumns; i++) {
						try {
							// Each column becomes a separate output value; a value that cannot be
							// converted to a string is dropped silently, shortening the list
							// rather than leaving a blank.
							tableViewList.add(row.get(i).stringValue());
						} catch (DataConversionException e) {
						}
					}
				}
				
			}
			
			
			// Example: a tables result with rows T1 and T2 and a views result with row V1 produce
			// three output rows T1, T2, V1, each holding one string.
			for (String val : tableViewList) {
				builder.DataBegin();
				builder.PrintString(val);
				builder.DataEnd();
			}
	
			builder.DatasetEnd();
			builder.QueryComplete();
			
	} else if (results.getStatus().equals(FinalStatus.FAILED)) {
	
			hasErrors = true;
			int nMsgs = results.getUserMessages().size();
			for (int i = 0; i < nMsgs; i++) {
				LOG.error("Error while executing PCo Table List Query: " + results.getUserMessages().get(i).getText());
				errorMsgs.append("\n");
				errorMsgs.append(results.getUserMessages().get(i).getText());
			}
	
		}
		
	}

}
