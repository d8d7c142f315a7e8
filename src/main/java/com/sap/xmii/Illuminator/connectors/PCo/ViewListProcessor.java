/*
 * Sends a single LIST VIEWS statement to the PCo data server and streams the returned tables into
 * the query's builder. processRequest passes itself to doQuery, and processResponse either writes
 * each table as a dataset on SUCCESS or, on FAILED, sets hasErrors and collects the message texts.
 * After doQuery returns, processRequest checks hasErrors, stores the collected text as the
 * connector's error message and reports QUERY_EXECUTION_FAILED, so only failures that
 * processResponse recorded before doQuery returned are reported.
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
 * ViewListProcessor pulls the list of available views from PCo Data Server.
 * To get this list of views, LIST VIEWS is executed in the PCo Data Server. 
 */
public class ViewListProcessor extends Processor
{
	/**
	 * Set only by processResponse on FAILED and read by processRequest after doQuery; it is not
	 * reset within this class.
	 */
	private boolean hasErrors = false;
	/**
	 * Each message is preceded by a newline, so the stored error text begins with a line break.
	 */
	private StringBuffer errorMsgs = new StringBuffer();

	public ViewListProcessor(PCoConnector parent)
	{
		super(parent);
	}

	@Override
	public void processRequest(QueryData data)
	{
		Document doc = PCoXmlUtilities.createBasicDocument();
		Element eTag = PCoXmlUtilities.addTagRow(doc);
		StringBuffer sbQuery = new StringBuffer("LIST VIEWS");
		sbQuery.append(";");
		PCoXmlUtilities.addCDataSection(doc, eTag, sbQuery.toString());
		
		PCoQuery query = new PCoQuery(getConnector());
		query.doQuery(data, doc, this);
		if(hasErrors) {
			// Overwrites the connector-level error message, which handleError then reads back as
			// its detail.
			getConnector().getParameters().setErrorMessage(errorMsgs.toString());
			ErrorHandler.handleError(this, "QUERY_EXECUTION_FAILED",
					this.getConnector().getParameters().getErrorMessage());
		}
	}

	@Override
	public void processResponse(QueryData data, ResultModel results)
	{
		// Statuses other than SUCCESS and FAILED leave both the builder and the error state
		// untouched.
		if (results.getStatus().equals(
				FinalStatus.SUCCESS))
		{
			IDataConsumer builder = data.getBuilder();
			builder.QueryBegin();
			// Builder calls follow a fixed nesting: QueryBegin, then per table DatasetStart and
			// ProcessMetaData, DataBegin and DataEnd around each row, DatasetEnd, and finally
			// QueryComplete.
			while (results.nextTable())
			{
				builder.DatasetStart();
				Table table = results.getTable();
				MetaDataCollection mcol = table.getMetaData();
				MetaData[] colMetaData = mcol.getMetaDataArray();
			
				int nColumns = colMetaData.length;
				builder.ProcessMetaData(colMetaData);
				while (table.nextRow())
				{
					ArrayList<VariantData> row = table.getRowData();
					builder.DataBegin();
					for (int i = 0; i < nColumns; i++) {
						// Each cell is written through the connector parameters using its column's
						// SQL type, in the same order as the metadata passed to ProcessMetaData.
						getConnector().getParameters().writeValue(table.getMetaData().get(i).getSQLDataType(),builder,row.get(i));
					}
					builder.DataEnd();
				}
				builder.DatasetEnd();
			}
			builder.QueryComplete();
		}
		else if (results.getStatus().equals(
				FinalStatus.FAILED))
		{
			this.hasErrors=true;
			int nMsgs = results.getUserMessages().size();
			for (int i = 0; i < nMsgs; i++)
			{
				LOG.error("Error while executing PCo View List Query: "
						+ results.getUserMessages().get(i).getText());
				errorMsgs.append("\n");
				errorMsgs.append(results.getUserMessages().get(i).getText());
			}
		}
	}
}
