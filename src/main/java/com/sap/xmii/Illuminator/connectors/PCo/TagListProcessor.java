/*
 * Builds a PCo LIST TAGS statement from the request parameters: the recursive flag, the selected
 * group or tag, a name mask and a row limit. It sends the statement through PCoQuery and writes
 * the returned tables to the request's data consumer. processResponse records failures in
 * hasErrors and errorMsgs. processRequest reads them after doQuery returns and raises
 * QUERY_EXECUTION_FAILED.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.ConversionUtil;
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
 * 
 * Implementation class that processes List Tag Query like 'LIST TAGS'
 */
public class TagListProcessor extends Processor
{
	/**
	 * Set by processResponse on a FAILED status and read by processRequest once doQuery has
	 * returned.
	 */
	private boolean hasErrors=false;
	
	/**
	 * Failure texts, each preceded by a newline.
	 */
	private StringBuffer errorMsgs = new StringBuffer();

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Parent connector
	 */
	public TagListProcessor(PCoConnector parent)
	{
		super(parent);

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.Illuminator.connectors.Processor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
	 */
	@Override
	public void processRequest(QueryData data)
	{
		Document doc = PCoXmlUtilities.createBasicDocument();
		Element eTag = PCoXmlUtilities.addTagRow(doc);

		StringBuffer sbQuery = new StringBuffer();
		// true is passed as the fallback, so a missing ListTagsRecursively means a recursive
		// listing. In that case SelectedItem is ignored.
		boolean isRecursive = ConversionUtil.safeStringToBoolean(data.getParameters().getParameter("ListTagsRecursively"), true);
		if(isRecursive)
			sbQuery.append("LIST TAGS RECURSIVELY");
		else
		{
			// Get group name
			sbQuery.append("LIST TAGS");
			// The selected item narrows a non-recursive listing. For example, group G gives "LIST
			// TAGS IN 'G'".
			String sSelectedItem = data.getParameters().getParameter("SelectedItem");
			if(!StringUtil.isNullOrEmpty(sSelectedItem))
			{
				// Build list query string with the selected item (group or tag)
				boolean bIsGroup = ConversionUtil.safeStringToBoolean(data.getParameters().getParameter("SelectedItemType"), false);
				// SelectedItemType true selects IN, and anything else, including a missing value,
				// selects WITHIN.
				if(bIsGroup)
					sbQuery.append(" IN ");
				else
					sbQuery.append(" WITHIN ");
				// The item is JS-escaped and then HTML-encoded before being wrapped in single
				// quotes.
				sSelectedItem = IllumWebUtil.sapEscapeToJS(sSelectedItem);
				sSelectedItem = IllumWebUtil.sapEncodeHTML(sSelectedItem);
				sbQuery.append("'" + sSelectedItem + "'");
			}
		}
		  
		// Add filters like mask, rowcount etc
		String filterMask = data.getParameters().getParameter("Mask");
		if(!StringUtil.isNullOrEmpty(filterMask))
		{
			// The mask is trimmed, a lone "*" is dropped, and only one leading star is removed:
			// "*Pump*" becomes "Pump*" and "**A" becomes "*A".
			filterMask = filterMask.trim();
			//Don't include the filter if its "*"
			if(filterMask.equals("*")){
				filterMask = null;
			}
			//Remove leading star
			else if(filterMask.startsWith("*")){
				filterMask = filterMask.substring(1);
			}
		}
		
		String filterMaskType = data.getParameters().getParameter("MaskType");
		// MaskType is written unquoted, so the MASK clause is added only when the type holds just
		// letters, digits or underscores. Otherwise the mask is left out silently.
		if( !StringUtil.isNullOrEmpty(filterMask) && !StringUtil.isNullOrEmpty(filterMaskType) && isQueryKeyword(filterMaskType))
		{
			sbQuery.append(" MASK (");
			sbQuery.append(filterMaskType);
			sbQuery.append(") ");
			// Backslashes and quotes inside the mask are backslash-escaped because the mask is wrapped
			// in double quotes in the query.
			filterMask = filterMask.replace("\\", "\\\\");
			filterMask = filterMask.replace("'", "\\'");
			filterMask = filterMask.replace("\"", "\\\"");
			sbQuery.append("\""+filterMask+"\"");
		}
		
		// Build List Query String
		int nRowCount = getConnector().getParameters().getRowCount();
		// A row count of zero or less adds no WHERE clause.
		if(nRowCount > 0)
			sbQuery.append(" WHERE RowCount = " + nRowCount);
		// A full example is "LIST TAGS RECURSIVELY WHERE RowCount = 100;".
		sbQuery.append(";");
		
		PCoXmlUtilities.addCDataSection(doc, eTag, sbQuery.toString());

		PCoQuery query = new PCoQuery(getConnector());
		query.doQuery(data, doc, this);
		
		// Only failures that processResponse recorded before doQuery returned are reported here.
		if(hasErrors){
			
			getConnector().getParameters().setErrorMessage(errorMsgs.toString());
			ErrorHandler.handleError(this, "QUERY_EXECUTION_FAILED",getConnector().getParameters().getErrorMessage());
		}
	}

	/**
	 * Returns true for an empty string, since the loop never runs, and accepts any Unicode letter
	 * or digit because of Character.isLetterOrDigit.
	 */
	private static boolean isQueryKeyword(String value)
	{
		for (int i = 0; i < value.length(); i++)
		{
			char c = value.charAt(i);
			if (!Character.isLetterOrDigit(c) && c != '_')
				return false;
		}
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.Illuminator.connectors.Processor#processResponse(com.sap.xmii.Illuminator.system.QueryData,com.sap.xmii.protocol.ResultModel)
	 */
	@Override
	public void processResponse(QueryData data, ResultModel results)
	{
		// Same table streaming as the other PCo processors, but user messages from a successful
		// result are not copied to the message store.
		if (results.getStatus().equals(FinalStatus.SUCCESS))
		{
			IDataConsumer builder = data.getBuilder();

			builder.QueryBegin();

			// Creates result set for displaying the data on page.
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

					for (int i = 0; i < nColumns; i++)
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
			// The flag and the collected texts make processRequest raise QUERY_EXECUTION_FAILED
			// after doQuery.
			hasErrors = true;
			
			int nMsgs = results.getUserMessages().size();

			for (int i = 0; i < nMsgs; i++)
			{
				LOG.error("Error while executing PCo Tag List Query: "+results.getUserMessages().get(i).getText());
			    errorMsgs.append("\n");
                errorMsgs.append(results.getUserMessages().get(i).getText());
			}
		}
	}
}
