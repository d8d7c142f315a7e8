/*
 * Builds a PCo "LIST SECONDARIES" query for the comma-separated tags in the SelectedTags parameter
 * and sends it with PCoQuery, passing this processor along. processResponse streams each result
 * table's metadata and rows into the query's data builder on SUCCESS. On FAILED it logs each user
 * message, appends it to errorMsgs and sets hasErrors. processRequest checks that flag after
 * doQuery returns, so failures are reported only if processResponse has already run by then.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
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
 * This class constructs the query for PCo secondary list and processes the query response.
 */
public class SecondaryListProcessor extends Processor {

	/**
	 * Query error handling
	 */
	private boolean hasErrors = false;
	
	/**
	 * Query error messages
	 */
	private StringBuffer errorMsgs = new StringBuffer();
	
	/**
	 * Constructor
	 * @param parent
	 */
	public SecondaryListProcessor(PCoConnector parent) {
		
		super(parent);
	}
	
	/**
	 * processRequest
	 * @param data				QueryData
	 */
	public void processRequest(QueryData data) {
		
		Document doc = com.sap.xmii.Illuminator.connectors.PCo.PCoXmlUtilities.createBasicDocument();	
		Element eTag = com.sap.xmii.Illuminator.connectors.PCo.PCoXmlUtilities.addTagRow(doc);

		// Tags are split on commas without trimming, so spaces stay inside the quotes;
		// String.split drops trailing empty entries but keeps inner ones, so "A,,B" yields an
		// empty '' tag.
		String sSelectedTags = data.getParameters().getParameter("SelectedTags");
		if (!StringUtil.isNullOrEmpty(sSelectedTags)) {
		
			StringBuffer sbQuery = new StringBuffer("LIST SECONDARIES");

			sbQuery.append(" FOR ");

			// Example: SelectedTags "A,B" with a row count of 100 gives LIST SECONDARIES FOR
			// 'A','B' WHERE RowCount = 100; when sapEncodeHTML leaves the tags unchanged.
			String[] selTags = sSelectedTags.split(",");
		
			for (int i = 0; i < selTags.length; i++) {			
				if ( i > 0)
					sbQuery.append(",");
				// Encode HTML <> in the tag
				selTags[i] = IllumWebUtil.sapEncodeHTML(selTags[i]);
				sbQuery.append("'");
				sbQuery.append(selTags[i]);
				sbQuery.append("'");
			}

			// A row count of zero or less leaves out the WHERE clause entirely rather than sending
			// a zero limit.
			int nRowCount = getConnector().getParameters().getRowCount();
			if (nRowCount > 0) {
				sbQuery.append(" WHERE RowCount = " + nRowCount); 
			}
			sbQuery.append(";");
		
			com.sap.xmii.Illuminator.connectors.PCo.PCoXmlUtilities.addCDataSection(doc, eTag, sbQuery.toString());

			PCoQuery query = new PCoQuery(getConnector());
			query.doQuery(data, doc, this);

		} else {
			// With no tags selected no query is sent at all; the error uses whatever message the
			// connector parameters already hold.
			ErrorHandler.handleError(this, "NO_TAGS_SELECTED", getConnector().getParameters().getErrorMessage());
		}
		
		// The collected messages replace the connector's error message before it is reported, so
		// the report carries every failure text, each on its own line.
		if (hasErrors) { 
			getConnector().getParameters().setErrorMessage(errorMsgs.toString());
			ErrorHandler.handleError(this, "QUERY_EXECUTION_FAILED", getConnector().getParameters().getErrorMessage());

		}
		
	}
	
	/**
	 * processResponse
	 * @param data				QueryData
	 * @param results			ResultModel
	 */
	public void processResponse(QueryData data, ResultModel results) {

		// Any status other than SUCCESS or FAILED produces no output and sets no error.
		if (results.getStatus().equals(FinalStatus.SUCCESS)) {

			IDataConsumer builder = data.getBuilder();	
			
			builder.QueryBegin();		

			while (results.nextTable()) {
				builder.DatasetStart();
				
				Table table = results.getTable();
				
				MetaDataCollection mcol = table.getMetaData();
				MetaData[] colMetaData = mcol.getMetaDataArray();
				
				int nColumns = colMetaData.length;

				builder.ProcessMetaData(colMetaData);
				
				while (table.nextRow()) {
					ArrayList<VariantData> row = table.getRowData();
					builder.DataBegin();

					for (int i = 0; i < nColumns; i++) {
						// Each value is written by its column's SQL type through the connector
						// parameters; the row must hold at least nColumns values or get(i) throws.
						getConnector().getParameters().writeValue(table.getMetaData().get(i).getSQLDataType(), builder, row.get(i));
					}			
					
					builder.DataEnd();
				}
	
				builder.DatasetEnd();
			}
			
			// Server user messages are copied to the message store even when the query succeeds,
			// before QueryComplete closes the output.
			int nMsgs = results.getUserMessages().size();
			for (int i = 0; i < nMsgs; i++) {
				data.getMessageStore().addMessage(results.getUserMessages().get(i).getText());
			}


			builder.QueryComplete();
			
		} else if (results.getStatus().equals(FinalStatus.FAILED)) {
			hasErrors = true;
			int nMsgs = results.getUserMessages().size();
			for (int i = 0; i < nMsgs; i++) {
				LOG.error("Error while executing PCo Secondary List Query: " + results.getUserMessages().get(i).getText());
				errorMsgs.append("\n");
				errorMsgs.append(results.getUserMessages().get(i).getText());
			}
		}
		
	}

}
