/*
 * Builds a PCo AGGREGATE query from request parameters and sends it through PCoQuery. The query
 * covers the selected tags, each renamed to a display name, plus the aggregates, secondaries and
 * metadata items. It ends with a WHERE clause of row count, interval count and start and end
 * dates. processRequest stores the chosen metadata names in selMetadata, which processResponse and
 * storeMetaDataValues read later, so a request must precede its response. On SUCCESS each result
 * table becomes a dataset. When metadata was requested, one more dataset lists the requested
 * properties for each column whose source column matches a selected display name. On FAILED,
 * messages go into errorMsgs and hasErrors, reported after doQuery returns.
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
 * This class constructs the query for PCo tag aggregate query.
 */
public class TagAggregateQueryProcessor extends Processor {

	/**
	 * Metadata selected by users
	 */
	private String[] selMetadata = null;
	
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
	public TagAggregateQueryProcessor(PCoConnector parent) {
			
		super(parent);
	}
	
	/**
	 * processRequest
	 * @param data				QueryData
	 */
	public void processRequest(QueryData data) {

		LOG.info("Entering Process Request -  TagAggregateQuery");

		Document doc = com.sap.xmii.Illuminator.connectors.PCo.PCoXmlUtilities.createBasicDocument();
		Element eTag = com.sap.xmii.Illuminator.connectors.PCo.PCoXmlUtilities.addTagRow(doc);
		
		String[] selTagDisplayNames = null;	
		StringBuffer sbQuery = null;
		
		String sSelectedTags = data.getParameters().getParameter("SelectedTags");
		
		String sSelTagsDisplayName = data.getParameters().getParameter("SelectedTagsDisplayName");
		if (!StringUtil.isNullOrEmpty(sSelectedTags)) {
			
			sbQuery = new StringBuffer("");

			boolean isMultiRowsetResponseRequired = 
										 ConversionUtil.safeStringToBoolean(data.getParameters().getParameter("MultiRowsetResponse"),true);
			if(isMultiRowsetResponseRequired)
			{
				sbQuery.append("pragma UseLegacy;");
			}
			
			sbQuery = sbQuery.append("AGGREGATE ");
			String[] selTags = sSelectedTags.split(",");
			
			if (!StringUtil.isNullOrEmpty(sSelTagsDisplayName)) {
				selTagDisplayNames = sSelTagsDisplayName.split(",");
			}

			for (int i = 0; i < selTags.length; i++) {
				if ( i > 0)
					sbQuery.append(",");
				// Encode HTML <> in the tag
				selTags[i] = IllumWebUtil.sapEncodeHTML(selTags[i]);
				sbQuery.append("'");
				sbQuery.append(selTags[i]);
				sbQuery.append("' ");
				sbQuery.append("RENAME ");
				sbQuery.append("'");
				// A display name is used only if one exists at the same index and is non-empty;
				// otherwise the tag's last path segment is used, e.g. 'Plant/Line1/Temp' RENAME
				// 'Temp', and a tag without "/" is renamed to itself.
				if (selTagDisplayNames != null && i < selTagDisplayNames.length && !StringUtil.isNullOrEmpty(selTagDisplayNames[i])) {
					sbQuery.append(IllumWebUtil.sapEscapeToJS(selTagDisplayNames[i]));
				} else {
					int idx = selTags[i].lastIndexOf("/");
					if (idx > -1) {
						sbQuery.append(selTags[i].substring(idx + 1));
					} else {	
						sbQuery.append(selTags[i]);
					}
				}
				sbQuery.append("'");
			}

			String sSelectedAggregates = data.getParameters().getParameter("SelectedAggregates");
			
			if (!StringUtil.isNullOrEmpty(sSelectedAggregates)) {
				sbQuery.append(" GET ");
				
				String[] selAggregates = sSelectedAggregates.split(",");

				for (int i = 0; i < selAggregates.length; i++) {			
					if ( i > 0)
						sbQuery.append(",");				
					// Every non-word character is removed from the aggregate name, so "Avg;"
					// becomes "Avg" and "Time Weighted" becomes "TimeWeighted".
					selAggregates[i] = selAggregates[i].replaceAll("\\W", "");
					sbQuery.append(selAggregates[i]);
					// Only Integral takes a scale factor: IntegralFactor "2" gives Integral
					// (ScaleFactor=2), while a value that is not a double gives Integral
					// (ScaleFactor='').
					if("Integral".equalsIgnoreCase(selAggregates[i]))
					{
						sbQuery.append(" (ScaleFactor=");
						String intFactor = data.getParameters().getParameter("IntegralFactor");
						if(!StringUtil.isDouble(intFactor))
							sbQuery.append("'')");
						else
							sbQuery.append(intFactor + ")");
					}
				}
			}
				
			String sSelectedSecondaries = data.getParameters().getParameter("SelectedSecondaries");
			
			if (!StringUtil.isNullOrEmpty(sSelectedSecondaries)) {
				sbQuery.append(" INCLUDE ");
				String[] selSecondaries = sSelectedSecondaries.split(",");

				for (int i = 0; i < selSecondaries.length; i++) {			
					if ( i > 0)
						sbQuery.append(",");
					sbQuery.append("'");
					sbQuery.append(IllumWebUtil.sapEscapeToJS(selSecondaries[i]));
					sbQuery.append("'");
				}

			}
			
			String sSelectedMetadata = data.getParameters().getParameter("SelectedMetadata");
			
			if (!StringUtil.isNullOrEmpty(sSelectedMetadata)) {
				sbQuery.append(" METADATA ");
				// selMetadata persists on the instance and is set only here, so processResponse
				// sees the names from the last request that had SelectedMetadata.
				selMetadata = sSelectedMetadata.split(",");

				for (int i = 0; i < selMetadata.length; i++) {			
					if ( i > 0) {
						sbQuery.append(",");
					}
					sbQuery.append("'");
					sbQuery.append(IllumWebUtil.sapEscapeToJS(selMetadata[i]));
					sbQuery.append("'");
				}

			}
			
			boolean hasWhere = false;

			int nRowCount = getConnector().getParameters().getRowCount();
			if (nRowCount > 0) {
				sbQuery.append(" WHERE RowCount = " + nRowCount); 
				hasWhere = true;
			}

			// IntervalCount is always appended, so hasWhere is always true when the dates are
			// added: with row count 0 and interval count 10 the clause reads WHERE IntervalCount =
			// 10, StartDate = '...', EndDate = '...'.
			if (hasWhere) {
				sbQuery.append(", IntervalCount = " + getConnector().getParameters().getIntervalCount()); 
			} else {
				sbQuery.append(" WHERE IntervalCount = " + getConnector().getParameters().getIntervalCount()); 
				hasWhere = true;
			}

			addDatesFilter(sbQuery, getConnector().getParameters().getInternalDateFormat(), hasWhere);
			
			sbQuery.append(";");
			
			com.sap.xmii.Illuminator.connectors.PCo.PCoXmlUtilities.addCDataSection(doc, eTag, sbQuery.toString());

			PCoQuery query = new PCoQuery(getConnector());
			query.doQuery(data, doc, this);

		} else {
			ErrorHandler.handleError(this, "NO_TAGS_SELECTED", getConnector().getParameters().getErrorMessage());
		}
		
		if (hasErrors) { 
			getConnector().getParameters().setErrorMessage(errorMsgs.toString());
			ErrorHandler.handleError(this, "QUERY_EXECUTION_FAILED", getConnector().getParameters().getErrorMessage());

		}

	}
	
	/**
	 * addDatesFilter
	 * Add startDate and endDate to the PCo query
	 * @param sbQuery
	 * @param fromFormat
	 * @param hasWhere
	 */
	private void addDatesFilter(StringBuffer sbQuery, String fromFormat, boolean hasWhere) {

			// Start and end dates are converted from the connector's internal format to a pattern
			// with an offset; when a time zone is set, each is re-rendered in that zone.
			String startDate = LHUtilFunctions.dateFormat(getConnector().getParameters().getStartDate(), fromFormat, "yyyy-MM-dd'T'HH:mm:ssZZZ");
			
			if(getConnector().getParameters().getTimeZone() != null)
				startDate = TimeUtil.timeToFormattedString(startDate , "yyyy-MM-dd'T'HH:mm:ssZZZ", getConnector().getParameters().getTimeZone());
		
			// hasWhere is a local copy, so setting it here affects only the EndDate branch below,
			// not the caller.
			if (hasWhere) { 
				sbQuery.append(", StartDate = '" + startDate + "'");
			} else {
				sbQuery.append(" WHERE StartDate = '" + startDate + "'");
				hasWhere = true;
			}

			String endDate = LHUtilFunctions.dateFormat(getConnector().getParameters().getEndDate(), fromFormat, "yyyy-MM-dd'T'HH:mm:ssZZZ");
			
			if(getConnector().getParameters().getTimeZone() != null)
				endDate = TimeUtil.timeToFormattedString(endDate , "yyyy-MM-dd'T'HH:mm:ssZZZ", getConnector().getParameters().getTimeZone());

			if (hasWhere) { 
				sbQuery.append(", EndDate = '" + endDate + "'");
			} else {
				sbQuery.append(" WHERE EndDate = '" + endDate + "'");
				hasWhere = true;
			}

	}

	/**
	 * processResponse
	 * @param data				QueryData
	 * @param results			ResultModel
	 */
	public void processResponse(QueryData data, ResultModel results) {

		// Statuses other than SUCCESS and FAILED are ignored.
		if (results.getStatus().equals(FinalStatus.SUCCESS)) {

			List<MetaData> metaDataColList = new ArrayList<MetaData>();

			IDataConsumer builder = data.getBuilder();	
			
			builder.QueryBegin();		

			while (results.nextTable()) {
				builder.DatasetStart();

				Table table = results.getTable();
				
				
				MetaDataCollection mcol = table.getMetaData();
				MetaData[] colMetaData = mcol.getMetaDataArray();
				
				int nColumns = colMetaData.length;
				
				// STORE METADATA (eg:Max/Min values) LIST FOR TAGS
				String sSelectedTags = data.getParameters().getParameter("SelectedTags");
				// populating metadata values to metaDataColList variable
				if (!StringUtil.isNullOrEmpty(sSelectedTags)) {
					
					WorkbenchUtils.stringToArrayList(sSelectedTags, ",");
					// Columns are matched against display names, so a column is kept for the
					// metadata dataset only when its source column equals one of them and metadata
					// names were requested.
					List<String> selTagsDisplayName = WorkbenchUtils.stringToArrayList(data.getParameters().getParameter("SelectedTagsDisplayName"), ",");
					
					int idx; 
					for (int i = 0; i < nColumns; i++) {
						idx = selTagsDisplayName.indexOf(colMetaData[i].getSourceColumn());
						if (idx > -1 && selMetadata != null) {
							metaDataColList.add(colMetaData[i]);	
						}
					}
				}
				
				builder.ProcessMetaData(colMetaData);
				
				while (table.nextRow()) {
					ArrayList<VariantData> row = table.getRowData();
					builder.DataBegin();

					for (int i = 0; i < nColumns; i++) {
						LOG.info("Dana_Debug: Row data "+row.get(i).toString());
						// Each value is written by its column's SQL type; the row must hold at
						// least nColumns entries.
						getConnector().getParameters().writeValue(table.getMetaData().get(i).getSQLDataType(), builder, row.get(i));						
					}			
					
					builder.DataEnd();
				}
	
				builder.DatasetEnd();
			}
			
			// The metadata dataset is appended after all result datasets and before QueryComplete,
			// and only if at least one column matched.
			if (selMetadata != null && metaDataColList.size() > 0) {
				storeMetaDataValues(builder, metaDataColList);		
			}
			
			int nMsgs = results.getUserMessages().size();
			for (int i = 0; i < nMsgs; i++) {
				data.getMessageStore().addMessage(results.getUserMessages().get(i).getText());
			}


			builder.QueryComplete();

	} else if (results.getStatus().equals(FinalStatus.FAILED)) {
			hasErrors = true;
			int nMsgs = results.getUserMessages().size();
			for (int i = 0; i < nMsgs; i++) {
				LOG.error("Error while executing PCo Tag Aggregate Query: " + results.getUserMessages().get(i).getText());
				errorMsgs.append("\n");
				errorMsgs.append(results.getUserMessages().get(i).getText());
			}
		}
		
	}
	
	/**
	 * Function to store Metadata values (max or min range)
	 * 
	 * @param builder
	 * @param metaDataColList
	 */
	private void storeMetaDataValues(IDataConsumer builder, List<MetaData> metaDataColList) {
		// Emits one extra dataset whose columns are TagName and then one column per requested
		// metadata name, all VARCHAR, with one row per matched column. Max, Min and Description
		// are matched without regard to case and read from the column's range and description. Any
		// other name is looked up in the column's properties by its exact text and prints an empty
		// string when absent or unconvertible. Example: names Max,Units give columns TagName, Max,
		// Units and a row such as Temp, its max range, its Units property.
		builder.DatasetStart();
		
		// One slot more than the requested names, for the leading TagName column.
		MetaData[] metaData = new MetaData[selMetadata.length + 1];
		metaData[0] = new MetaData("TagName");
		metaData[0].setSQLDataType(Types.VARCHAR);
		
		for (int i = 0; i < selMetadata.length; i++) {
			metaData[i + 1] = new MetaData(selMetadata[i]);
			metaData[i + 1].setSQLDataType(Types.VARCHAR);
		}
		
		builder.ProcessMetaData(metaData);
		
		for(MetaData meta : metaDataColList) {
			builder.DataBegin();
			// The first cell is the column name, which for tag columns is the name assigned by
			// RENAME in the query.
			builder.PrintString(meta.getColumnName());
			for (String selMeta : selMetadata) {
				if ("Max".equalsIgnoreCase(selMeta)) {
					builder.PrintString(String.valueOf(meta.getMaxRange()));
				} else if ("Min".equalsIgnoreCase(selMeta)) {
					builder.PrintString(String.valueOf(meta.getMinRange()));
				} else if ("Description".equalsIgnoreCase(selMeta)) {
					builder.PrintString(meta.getColumnDescription());
				} else {
					String value = "";
					try {
						if (meta.getProperties().get(selMeta) != null)
							value = meta.getProperties().get(selMeta).getValue().stringValue();
					} catch (DataConversionException e) {
					}
					builder.PrintString(value);
				}
			}
			builder.DataEnd();
		}
		
		
		
		builder.DatasetEnd();
		
	}				
}
