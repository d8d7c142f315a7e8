/*
 * Builds a PCo LIST GROUPS query from the request parameters, runs it through PCoQuery with this
 * processor as the handler, and turns the returned tables into builder events. processRequest
 * writes the query text into a CDATA section of a basic XML document. processResponse either
 * streams the result rows or records failure messages. The two methods share hasErrors and
 * errorMsgs, so the check at the end of processRequest sees a failure only if processResponse has
 * already run on a FAILED result by the time doQuery returns.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.ConversionUtil;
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

public class GroupListProcessor extends Processor
{
	/**
	 * Set only by processResponse on a FAILED result and read by processRequest after doQuery
	 * returns.
	 */
	private boolean hasErrors = false;
	/**
	 * Each failure message is appended after a newline, so the collected text starts with a
	 * newline.
	 */
	private StringBuffer errorMsgs = new StringBuffer();
	
	public GroupListProcessor(final PCoConnector parent)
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
        // When this flag is true, SelectedGroup is ignored entirely. The flag falls back to false.
        boolean isRecursive = ConversionUtil.safeStringToBoolean(data.getParameters().getParameter("ListGroupsRecursively"), false);
        
        StringBuffer sbQuery = new StringBuffer("LIST GROUPS");
        if (isRecursive)
        {
        	sbQuery.append(" RECURSIVELY");
        }
        else
        {
        	String sSelectedGrp = data.getParameters().getParameter("SelectedGroup");
        	// A null or empty group adds no UNDER clause.
        	if (!StringUtil.isNullOrEmpty(sSelectedGrp))
        	{
        		sSelectedGrp = StringUtils.escapeToJS(sSelectedGrp);
        		sbQuery.append(" UNDER '" + sSelectedGrp + "'");
        	}
        }
        
        int nRowCount = getConnector().getParameters().getRowCount();
        // A row count of zero or less adds no WHERE clause.
        if (nRowCount > 0) {
        	sbQuery.append(" WHERE RowCount = " + nRowCount);
        }
        // With ListGroupsRecursively true and a row count of 0 the text is LIST GROUPS
        // RECURSIVELY; and with a row count of 50 it is LIST GROUPS RECURSIVELY WHERE RowCount =
        // 50;
        sbQuery.append(";");
        PCoXmlUtilities.addCDataSection(doc, eTag, sbQuery.toString());  
        PCoQuery query = new PCoQuery(getConnector());
        query.doQuery(data,doc,this);
        if (hasErrors)
        {
        	// The collected messages replace the connector's error message before it is passed to
        	// handleError.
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
        // Only SUCCESS and FAILED are handled; any other status emits nothing and leaves hasErrors
        // unchanged.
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
	        	// The column count comes from the table metadata, and each row is read for exactly
	        	// that many cells.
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
	        
	        builder.QueryComplete();
        }
        else if (results.getStatus().equals(FinalStatus.FAILED))
        {
        	hasErrors = true;
        	// Every message is both logged and appended, so messages A and B add \nA\nB to
        	// errorMsgs.
        	int nMsgs = results.getUserMessages().size();
        	for (int i = 0; i< nMsgs; i++)
        	{
        		LOG.error("Error while executing PCo Group List Query: "+ results.getUserMessages().get(i).getText());
        		errorMsgs.append("\n");
        		errorMsgs.append(results.getUserMessages().get(i).getText());
        	}
        }
    }
}
