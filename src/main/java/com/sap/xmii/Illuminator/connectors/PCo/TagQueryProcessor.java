/*
 * Builds a PCo RETRIEVE statement and sends it through PCoQuery. The statement covers the selected
 * tags with optional renames, a view, included secondaries, requested metadata names, a row count
 * and start and end dates. The Interpolate view also gets an interval count and a resolution.
 * processResponse streams each result table to the data consumer. When metadata was requested, it
 * appends one more dataset of per-tag metadata built by storeMetaDataValues. selMetadata carries
 * the requested names from processRequest to processResponse. hasErrors and errorMsgs carry a
 * FAILED result back so processRequest can raise QUERY_EXECUTION_FAILED.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation class that processes Tag Query type request and response like 'RETRIEVE'.
 */
public class TagQueryProcessor extends Processor
{
	/**
	 * Metadata names split on commas from SelectedMetadata. processResponse and
	 * storeMetaDataValues use them as the metadata columns, and null means no metadata dataset.
	 */
	private String[] selMetadata = null;
	
	/** Indicates whether the query execution returned error messages or not. */
	private boolean hasErrors=false;
	
	/** StringBuffer to hold the error messages returned by a query execution. */
	private StringBuffer errorMsgs = new StringBuffer();
	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Parent connector
	 */
	public TagQueryProcessor(PCoConnector parent)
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
	    // Set only when the view is Interpolate, in any case. It gates the IntervalCount and
	    // Resolution properties.
	    boolean isCallingInterpolateView = false;
	    Document doc = PCoXmlUtilities.createBasicDocument();
		Element eTag = PCoXmlUtilities.addTagRow(doc);
		String[] selTagDisplayNames = null;
		StringBuffer sbQuery = null;
		
		String sSelectedTags = data.getParameters().getParameter("SelectedTags");			
		String sSelTagsDisplayName = data.getParameters().getParameter("SelectedTagsDisplayName");
		// Without SelectedTags nothing is sent and NO_TAGS_SELECTED is reported.
		if(!StringUtil.isNullOrEmpty(sSelectedTags))
		{ 
			String sSelectedView = data.getParameters().getParameter("SelectedView");			
			
			// Build Tag Query String
			sbQuery =  new StringBuffer("");
			
			boolean isMultiRowsetResponseRequired = ConversionUtil.safeStringToBoolean(data.getParameters().getParameter("MultiRowsetResponse"), true);
			if(("Event".equals(sSelectedView) || "Current".equals(sSelectedView)) && isMultiRowsetResponseRequired)
			{
				sbQuery.append("pragma UseLegacy;");
			}

			sbQuery.append("RETRIEVE ");
			// Tags and display names are paired by index. Extra display names are ignored, and a
			// missing or empty one means no rename.
			String[] selTags = sSelectedTags.split(",");
			if(!StringUtil.isNullOrEmpty(sSelTagsDisplayName))
				selTagDisplayNames = sSelTagsDisplayName.split(",");
			for(int i=0;i<selTags.length;i++)
			{
				if(i>0)
					sbQuery.append(",");
				
				// The tag is encoded in place, so the rename check below compares two encoded
				// strings.
				selTags[i] = IllumWebUtil.sapEscapeToJS(selTags[i]);
				selTags[i] = IllumWebUtil.sapEncodeHTML(selTags[i]);
				sbQuery.append("'");
				sbQuery.append(selTags[i]);
				sbQuery.append("'");
				if(selTagDisplayNames!=null && i<selTagDisplayNames.length)
				{
					if(!StringUtil.isNullOrEmpty(selTagDisplayNames[i]))
					{
						String displayName = encodeQueryLiteral(selTagDisplayNames[i]);
						// RENAME is added only when the names differ. Tags "A,B" with display
						// names "Alpha," give 'A' RENAME 'Alpha','B'.
						if(displayName.compareTo(selTags[i])!=0)
						{
							sbQuery.append(" RENAME ");
							sbQuery.append("'");
							sbQuery.append(displayName);
							sbQuery.append("'");
						}
					}
				}
			}
			
			// Add tabular queries. Add view
			if(!StringUtil.isNullOrEmpty(sSelectedView) && isQueryKeyword(sSelectedView))
			{
			    sbQuery.append(" VIEW ");
			    sbQuery.append(sSelectedView);
			    if("Interpolate".equalsIgnoreCase(sSelectedView))
				isCallingInterpolateView = true;
			}

			// Add includes
			String sSelectedSecondaries = data.getParameters().getParameter("SelectedSecondaries");			
			// Secondaries are encoded and single-quoted, giving for example INCLUDE 'S1','S2'.
			if(!StringUtil.isNullOrEmpty(sSelectedSecondaries))
			{
			    sbQuery.append(" INCLUDE ");
			    String[] selSecondaries = sSelectedSecondaries.split(",");

			    for(int i=0;i<selSecondaries.length;i++)
			    {
			        if(i > 0)
			            sbQuery.append(",");
			        sbQuery.append("'");
			        sbQuery.append(encodeQueryLiteral(selSecondaries[i]));
			        sbQuery.append("'");			        
			    }
			}

			// Add metadata
			String sSelectedMetadata = data.getParameters().getParameter("SelectedMetadata");			
			if(!StringUtil.isNullOrEmpty(sSelectedMetadata))
			{
			    sbQuery.append(" METADATA ");			    
			    // Stored in the field so processResponse knows metadata was requested.
			    selMetadata = sSelectedMetadata.split(",");
			    
			    for(int i=0;i<selMetadata.length;i++)
			    {
			        if(i>0)
			            sbQuery.append(",");

			        sbQuery.append("'");
			        sbQuery.append(encodeQueryLiteral(selMetadata[i]));
			        sbQuery.append("'");		        
			    }
			}
						
			// Add WHERE clause. Place all tabular query properties in the WHERE clause
			boolean hasWhere = false;
			
			// Add rowcount
			int nRowCount = getConnector().getParameters().getRowCount();
			// hasWhere records whether WHERE has been written, so each later property is joined
			// with ", " instead.
			if(nRowCount > 0)
			{
				sbQuery.append(" WHERE RowCount = " + nRowCount);
				hasWhere = true;
			}
			
			// Add start/end date
			hasWhere = addDatesFilter(sbQuery,getConnector().getParameters().getInternalDateFormat(), hasWhere);

			// Add interval count for Interpolate view
			if(isCallingInterpolateView)
			{
				// IntervalCount is sent as a quoted string.
				if(hasWhere)
					sbQuery.append(", IntervalCount = '" + getConnector().getParameters().getIntervalCount() + "'");
				else{
					sbQuery.append(" WHERE IntervalCount = '" + getConnector().getParameters().getIntervalCount() + "'");
					hasWhere = true;
				}
			}

			//add Resolution for Interpolate view
			String resolution = data.getParameters().getParameter("Resolution");
			// Resolution is used only with the Interpolate view. parseDouble merely validates it,
			// and the original text is appended unquoted.
			if(!StringUtil.isNullOrEmpty(resolution) && isCallingInterpolateView)
			{
				try {
					//check that Resolution is a number
					Double.parseDouble(resolution);
					
					if(hasWhere){
						sbQuery.append(", Resolution = " + resolution);
					}
					else{
						sbQuery.append(" WHERE Resolution = " + resolution);
					}
				} catch (NumberFormatException e) {
					LOG.error("NumberFormatException in Resolution : " + e.getLocalizedMessage(), e);
				}
			}
			
			sbQuery.append(";");			
			
			// Add the query to the pco xml document
			PCoXmlUtilities.addCDataSection(doc, eTag, sbQuery.toString());
			
			// Execute query, processResponse is called with the result
			PCoQuery query = new PCoQuery(getConnector());
			query.doQuery(data, doc, this);
		}else
		{
		    ErrorHandler.handleError(this, "NO_TAGS_SELECTED",getConnector().getParameters().getErrorMessage());		    
		}
		
		// This sits outside the if and so also runs after NO_TAGS_SELECTED. It fires only if a
		// processResponse call set the flag.
		if(hasErrors)
    	{    		
    		getConnector().getParameters().setErrorMessage(errorMsgs.toString());
    		ErrorHandler.handleError(this, "QUERY_EXECUTION_FAILED",getConnector().getParameters().getErrorMessage());
    	}
	}
	
	/**
	 * Uses the same JS-escape-then-HTML-encode order as the tag names, so encoded display names
	 * can be compared with encoded tags.
	 */
	private static String encodeQueryLiteral(String value)
	{
		return IllumWebUtil.sapEncodeHTML(IllumWebUtil.sapEscapeToJS(value));
	}

	/**
	 * Empty strings pass, since the loop never runs, and any Unicode letter or digit is accepted.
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

	/**
	 * Converts each date from fromFormat to yyyy-MM-dd'T'HH:mm:ssZZZ and, when a time zone is set,
	 * reformats it into that zone. It then writes StartDate and EndDate as quoted values. Because
	 * it always writes both, it always returns true.
	 */
	private boolean addDatesFilter(StringBuffer sbQuery, String fromFormat, boolean hasWhere)
	{
		String startDate = LHUtilFunctions.dateFormat(getConnector().getParameters().getStartDate(),fromFormat,"yyyy-MM-dd'T'HH:mm:ssZZZ");		
	    if(getConnector().getParameters().getTimeZone() != null)
    	{
	    	startDate = TimeUtil.timeToFormattedString(startDate, "yyyy-MM-dd'T'HH:mm:ssZZZ",getConnector().getParameters().getTimeZone());
    	}
	    if(hasWhere)
	    	sbQuery.append(", StartDate = '" + startDate + "'");
	    else
	    {
	    	sbQuery.append(" WHERE StartDate = '" + startDate + "'");
	    	hasWhere = true;
	    }
	    String endDate = LHUtilFunctions.dateFormat(getConnector().getParameters().getEndDate(),fromFormat,"yyyy-MM-dd'T'HH:mm:ssZZZ");
	    if(getConnector().getParameters().getTimeZone() != null)
    	{
	    	endDate = TimeUtil.timeToFormattedString(endDate, "yyyy-MM-dd'T'HH:mm:ssZZZ", getConnector().getParameters().getTimeZone());
    	}
	    if(hasWhere)
	    	sbQuery.append(", EndDate = '" + endDate + "'");
	    else
	    {
	    	sbQuery.append(" WHERE EndDate = '" + endDate + "'");
	    	hasWhere = true;
	    }
	    return hasWhere;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.Illuminator.connectors.Processor#processResponse(com.sap.xmii.Illuminator.system.QueryData,com.sap.xmii.protocol.ResultModel)
	 */
	@Override
	public void processResponse(QueryData data, ResultModel results)
	{
		// For each table, a column is collected for the metadata dataset when its name matches a
		// display name or a tag name and metadata was requested.
		if (results.getStatus().equals(FinalStatus.SUCCESS))
		{
			List<MetaData> metaDataColList = new ArrayList<MetaData>();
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
				
				// Get tag names which have metadata to be fetched
				String sSelectedTags = data.getParameters().getParameter("SelectedTags");				
				if(!StringUtil.isNullOrEmpty(sSelectedTags))
				{
					// Read the list of tag names to be stored in metadata
					List<String> selTags =  WorkbenchUtils.stringToArrayList(sSelectedTags, ",");
					List<String> selTagsDisplayName =  WorkbenchUtils.stringToArrayList(data.getParameters().getParameter("SelectedTagsDisplayName"), ",");
					
					for(int i=0;i< nColumns;i++)
					{
						// Display names are checked first because renamed columns carry the
						// display name. The raw, unencoded parameter values are matched exactly
						// against column names.
						int idx = selTagsDisplayName.indexOf(colMetaData[i].getColumnName());
						if(idx == -1)
						{
							idx = selTags.indexOf(colMetaData[i].getColumnName());
						}
						if(idx > -1)
						{							
							if(selMetadata!=null)
							{
								metaDataColList.add(colMetaData[i]);
							}
						}
					}					
				}				
				
				builder.ProcessMetaData(colMetaData);

				while (table.nextRow())
				{
					ArrayList<VariantData> row = table.getRowData();
					builder.DataBegin();

					for (int i = 0; i < nColumns; i++)
					{
						// Check datatype to print out the data correctly
						getConnector().getParameters().writeValue(table.getMetaData().get(i).getSQLDataType(), builder, row.get(i));
					}
					builder.DataEnd();
				}
				builder.DatasetEnd();
			}
			
			// Stores the metadata information
			if(selMetadata!=null && metaDataColList.size()>0)
			{				
				storeMetaDataValues(builder, metaDataColList);
			}
			
			// Messages from a successful result go to the message store before QueryComplete.
			int nMsgs = results.getUserMessages().size();
			
			for(int i=0;i<nMsgs;i++)
		    {	
			  data.getMessageStore().addMessage(results.getUserMessages().get(i).getText());
		    }
		    		    	
			builder.QueryComplete();
		}
		else if (results.getStatus().equals(FinalStatus.FAILED))
		{
			// The flag and the collected texts make processRequest raise QUERY_EXECUTION_FAILED.
			hasErrors = true;
			int nMsgs = results.getUserMessages().size();

			for (int i = 0; i < nMsgs; i++)
			{
				LOG.error("Error while executing PCo Tag Retrieve Query: "
						+ results.getUserMessages().get(i).getText());
			    errorMsgs.append("\n");
                errorMsgs.append(results.getUserMessages().get(i).getText());
			}
		}
	}

	/**
	 * Writes the metadata information as an additional dataset.
	 * 
	 * @param builder
	 * @param metaDataColList
	 */
	private void storeMetaDataValues(IDataConsumer builder, List<MetaData> metaDataColList)
	{
		// Produces a VARCHAR TagName column plus one VARCHAR column per requested name, in request
		// order, and one row per matched column. For example, ["Max","Units"] gives the columns
		// TagName, Max and Units, and a row of the column name, its max range and the Units
		// property or "".
		String sData;
		builder.DatasetStart();
	
		// One slot more than the requested names, for the leading TagName column.
		MetaData[] metaData = new MetaData[selMetadata.length+1];
		// Name column
		metaData[0] = new MetaData("TagName");
		metaData[0].setSQLDataType(Types.VARCHAR);
		// Metadata columns
		for(int i = 0;i<selMetadata.length;i++)
		{
			metaData[i+1] = new MetaData(selMetadata[i]);
			metaData[i+1].setSQLDataType(Types.VARCHAR);
		}		 
		builder.ProcessMetaData(metaData);
		
		// Fill in the metadata values.
		for(MetaData meta : metaDataColList)
		{
			builder.DataBegin();
			// First column is the name column.
			builder.PrintString(meta.getColumnName());
			// Check metadata which is selected.
			for(String selMeta: selMetadata)
			{
				// Max, Min and Description are matched in any case and read from MetaData fields.
				// Any other name is looked up in the properties map by its exact text.
				if("Max".equalsIgnoreCase(selMeta))
				{
					builder.PrintString(String.valueOf(meta.getMaxRange()));
				}				
				else
				if("Min".equalsIgnoreCase(selMeta))
				{
					builder.PrintString(String.valueOf(meta.getMinRange()));
				}
				else
				if("Description".equalsIgnoreCase(selMeta))
				{
					builder.PrintString(meta.getColumnDescription());
				}
				else
				{
				    sData="";
					try {
						// An absent property or a null value leaves the cell as an empty string.
						if(meta.getProperties().get(selMeta)!=null && meta.getProperties().get(selMeta).getValue()!=null)
						    sData=meta.getProperties().get(selMeta).getValue().stringValue();
					} catch (DataConversionException e) {
						// A value that cannot be converted to a string is also written as an empty
						// string, so every row keeps its full column count.
						sData="";
					}
				    builder.PrintString(sData);
				}
			}
			builder.DataEnd();
		}
		builder.DatasetEnd();
	}
}
