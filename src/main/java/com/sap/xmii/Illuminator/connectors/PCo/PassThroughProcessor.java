package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class is used to extract data for a Pass Through query from a PCo Server
 * 
 */
public class PassThroughProcessor extends Processor
{
  private boolean hasErrors = false;
  private StringBuffer errorMsgs = new StringBuffer();

	public PassThroughProcessor(PCoConnector parent)
	{
		super(parent);
	}

	/**
	 * Constructs and sends a request to the PCoManagementService web service
	 * @param data  the query data containing information supplied by the xMII server
	 */
	@Override
	public void processRequest(QueryData data)
	{
		String sQuery = data.getParameters().getParameter("Query");
		String sType = data.getParameters().getParameter("Type");  // either DBQuery/PCoQuery
		if (StringUtil.isNullOrEmpty(sQuery) || StringUtil.isNullOrEmpty(sType)) 
			throw new LHException("INVALID_PARAMETERS_ERROR");
		

		if (!sQuery.endsWith(";"))
			sQuery = sQuery + ";";
			
		Document doc = PCoXmlUtilities.createBasicDocument();
					
		if ("DBQuery".equalsIgnoreCase(sType)) 
		{
			Element eDatabase = PCoXmlUtilities.addDatabaseRow(doc);
			
			Element eQuery = PCoXmlUtilities.addQueryRow(doc,eDatabase);
			
			/* get parameter values from passed in query */
			getConnector().getParameters().add("Param", 32);
			sQuery = getConnector().getParameters().replaceParams(sQuery);
			
			PCoXmlUtilities.addCDataSection(doc, eQuery, sQuery);
		}
		else if ("PCoQuery".equalsIgnoreCase(sType)) 
		{
			Element eTag = PCoXmlUtilities.addTagRow(doc);
			
			PCoXmlUtilities.addCDataSection(doc, eTag, sQuery);
		}
				
		PCoQuery query = new PCoQuery(getConnector());
		query.doQuery(data, doc, this);
    if (hasErrors)
    {
			getConnector().getParameters().setErrorMessage(errorMsgs.toString());
			ErrorHandler.handleError(this, "QUERY_EXECUTION_FAILED", getConnector().getParameters().getErrorMessage());
    }
	}

    /**
     * Sends the response data back to the core of xMII
     * @param data  the query data containing information supplied by the xMII server
     * @param results  the stream of data from the response XML document as a result model
     */
    @Override
    public void processResponse(QueryData data, ResultModel results)
	{
		if ( results.getStatus().equals( com.sap.xmii.protocol.FinalStatus.SUCCESS ) )
		{

			Table table;
			IDataConsumer builder = data.getBuilder();
			builder.QueryBegin();
			while ( results.nextTable() ) 
			{
				builder.DatasetStart();
				table = results.getTable();
				MetaDataCollection mcol  =table.getMetaData();
				MetaData [] colMetaData = mcol.getMetaDataArray();
				int nColumns = colMetaData.length;
				
				builder.ProcessMetaData(colMetaData);
			
				while ( table.nextRow())
				{
					ArrayList<VariantData> row = table.getRowData();
					builder.DataBegin();
										
					for (int i = 0; i < nColumns; i++ )
					{
						getConnector().getParameters().writeValue(table.getMetaData().get(i).getSQLDataType(), builder, row.get(i));
					}
					builder.DataEnd();
				}
				builder.DatasetEnd();
			}
			builder.QueryComplete();
		}
    else if (results.getStatus().equals(FinalStatus.FAILED))
    {
      hasErrors = true;
      int nMsgs = results.getUserMessages().size();
      for (int i = 0; i < nMsgs; i++) {
        LOG.error("Error while executing PCo Pass Through Query: " + results.getUserMessages().get(i).getText());
        errorMsgs.append("\n");
        errorMsgs.append(results.getUserMessages().get(i).getText());
      }
    }
	}
}
