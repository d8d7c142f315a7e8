/*
 * Builds a PCo LIST METADATA query for a comma-separated list of tags, runs it through PCoQuery
 * with this processor as the handler, and streams the returned tables to the request's builder.
 * processRequest sends no query when no tags are selected and reports NO_TAGS_SELECTED instead.
 * processResponse writes rows and forwards the source's user messages on success, or logs and
 * collects them on failure. The hasErrors flag and errorMsgs buffer carry a failure from
 * processResponse back to processRequest, which turns it into a QUERY_EXECUTION_FAILED error once
 * doQuery returns.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.core.server.csi.util.StringUtils;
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
 * Processor which executes a XML based MetadataList Query to list the metadata of the tags
 * 
 */

public class MetadataListProcessor extends Processor
{
	/**
	 * Set only by processResponse when the result status is FAILED.
	 */
	private boolean hasErrors = false;
	/**
	 * Each failure text is appended after a newline, so the stored message begins with one.
	 */
	private StringBuffer errorMsgs = new StringBuffer();
	
	public MetadataListProcessor(final PCoConnector parent)
	{
		super(parent);
	}

	/* (non-Javadoc)
     * @see com.sap.xmii.Illuminator.connectors.PCo.Processor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
     */
    @Override
    public void processRequest(QueryData data)
    {
        Document doc = PCoXmlUtilities.createBasicDocument();
        Element eTag = PCoXmlUtilities.addTagRow(doc);
        String sSelectedTags = data.getParameters().getParameter("SelectedTags");
           
        // A null or empty SelectedTags skips the query. If handleError returns, the hasErrors
        // check below still runs.
        if (!StringUtil.isNullOrEmpty(sSelectedTags))
        {
            StringBuffer sbQuery = new StringBuffer("LIST METADATA");
            sbQuery.append(" FOR ");
            
            // Tags are split on commas without trimming, so surrounding spaces stay inside the
            // quotes. Java's split drops a trailing empty entry, but an empty entry between two
            // commas still becomes ''. Plain names T1,T2 with a row count of 0 give LIST METADATA
            // FOR 'T1','T2';
            String [] selTags = sSelectedTags.split(",");
            for (int i=0; i<selTags.length;i++)
            {
            	// A comma goes before every tag except the first, so the list never starts or ends
            	// with one.
            	if (i > 0)
            		sbQuery.append(",");
            	selTags[i] = StringUtils.escapeToJS(selTags[i]);
            	sbQuery.append("'");
            	sbQuery.append(selTags[i]);
            	sbQuery.append("'");
            }
            int nRowCount = getConnector().getParameters().getRowCount();
            // A row count of zero or less adds no WHERE clause.
            if (nRowCount > 0) {
              sbQuery.append(" WHERE RowCount = "+nRowCount);
            }
            sbQuery.append(";");
            PCoXmlUtilities.addCDataSection(doc, eTag, sbQuery.toString());  
            PCoQuery query = new PCoQuery(getConnector());
            query.doQuery(data,doc,this);
        } else
        {
            ErrorHandler.handleError(this,"NO_TAGS_SELECTED",getConnector().getParameters().getErrorMessage());
        }
        if (hasErrors)
        {
            getConnector().getParameters().setErrorMessage(errorMsgs.toString());
            ErrorHandler.handleError(this,"QUERY_EXECUTION_FAILED",getConnector().getParameters().getErrorMessage());
        }
    }

	/* (non-Javadoc)
	 * @see com.sap.xmii.Illuminator.connectors.PCo.Processor#processResponse(com.sap.xmii.Illuminator.system.QueryData, com.sap.xmii.protocol.ResultModel)
	 */
	@Override
	public void processResponse(QueryData data, ResultModel results)
    {
        // Only SUCCESS and FAILED are handled; any other status writes nothing and sets no error.
        if (results.getStatus().equals(FinalStatus.SUCCESS))
        {
	        IDataConsumer builder = data.getBuilder();
	        builder.QueryBegin();
	        
	        while (results.nextTable())
	        {
	        	builder.DatasetStart();
	        	
	        	Table table = results.getTable();
	        	MetaDataCollection mcol = table.getMetaData();
	        	MetaData [] colMetaData = mcol.getMetaDataArray();
	        	// Each row is read for exactly as many cells as the table metadata lists.
	        	int nColumns = colMetaData.length;
	        	builder.ProcessMetaData(colMetaData);
	
	        	while (table.nextRow())
	        	{
	        		ArrayList<VariantData> row = table.getRowData();
	        		builder.DataBegin();
	        		for (int i =0; i<nColumns;i++)
	        		{
	                    getConnector().getParameters().writeValue(table.getMetaData().get(i).getSQLDataType(), builder, row.get(i));
	        		}
	        		builder.DataEnd();
	        	}
	        	builder.DatasetEnd();
	        }
	        
	        // On success, user messages are not treated as errors. Each one goes to the request's
	        // message store before QueryComplete.
	        int nMsgs = results.getUserMessages().size();
        	for (int i = 0; i< nMsgs; i++)
        	{
        		data.getMessageStore().addMessage(results.getUserMessages().get(i).getText());
        	}
	        builder.QueryComplete();
        }
        else if (results.getStatus().equals(FinalStatus.FAILED))
        {
        	// Every message is logged and appended, so messages A and B add \nA\nB to errorMsgs.
        	hasErrors = true;
        	int nMsgs = results.getUserMessages().size();
        	for (int i = 0; i< nMsgs; i++)
        	{
        		LOG.error("Error while executing PCo Metadata List Query: "+ results.getUserMessages().get(i).getText());
        		errorMsgs.append("\n");
        		errorMsgs.append(results.getUserMessages().get(i).getText());
        	}
        }
    }
}
