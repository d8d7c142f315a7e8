/*
 * Asks the PCo source for its feature tables and derives from them the query modes the connector
 * offers. processRequest sends a document holding only a feature row through PCoQuery, with this
 * processor as the handler. processResponse reads each returned table into a key/value map chosen
 * by the name of its first column and adds modes according to flags in those maps. It then emits
 * one ModeName dataset, followed by one dataset per feature table that was present. As in the
 * other processors, hasErrors and errorMsgs carry a FAILED result from processResponse back to
 * processRequest after doQuery returns.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * Processor which executes a XML based feature query to list all supported query modes along with the
 * supported features
 */

public class ModeListProcessor extends Processor
{
	/**
	 * Set only by processResponse when the result status is FAILED.
	 */
	private boolean hasErrors = false;
	private StringBuffer errorMsgs = new StringBuffer();
	
	public ModeListProcessor(final PCoConnector parent)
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
        // Unlike the list processors, no CDATA query text is added; the feature row is the whole
        // request.
        PCoXmlUtilities.addFeatureRow(doc);
        PCoQuery query = new PCoQuery(getConnector());
        query.doQuery(data,doc,this);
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
	public void processResponse(final QueryData data, final ResultModel results)
	{
		try {
			List<String> supportedModes = new ArrayList<String>();
			// Each map stays null unless its table arrives, and a null map later means no dataset
			// is written for it.
			Map<String,String> databaseFeatureSet = null;
			Map<String,String> tagFeatureSet = null;
			Map<String,String> textFeatureSet = null;
			if (results.getStatus().equals(FinalStatus.SUCCESS))
			{
				// ModeList is offered on every successful result, even when no feature tables come
				// back.
				supportedModes.add("ModeList");
				IDataConsumer builder = data.getBuilder();
				builder.QueryBegin();
		        
		        // Raw tables are never written as datasets here; their rows only fill the feature
		        // maps.
		        while (results.nextTable()) {
		        	Table table = results.getTable();
		        	MetaDataCollection mcol = table.getMetaData();
		        	MetaData [] colMetaData = mcol.getMetaDataArray();
		        	// Tables are told apart only by their first column name, and a table with any
		        	// other name is skipped unread. A table with no columns throws here and
		        	// surfaces as an LHException.
		        	if ("Database Features".equals(colMetaData[0].getColumnName())) {
		        		supportedModes.add("TableList");
		        		supportedModes.add("ColumnList");
		        		supportedModes.add("DBFixedQuery");
		        		supportedModes.add("DBCommandQuery");
		        		databaseFeatureSet = new HashMap<String,String>();
		        		storeFeatureData(builder,table, databaseFeatureSet);
		        		// A flag counts only if it parses to exactly 1; a missing key or text such
		        		// as true yields 0.
		        		int isSQLBased = getIntegerValue(databaseFeatureSet.get("IsSQLBased"));
		        		if (isSQLBased == 1) {
		        			supportedModes.add("DBQueryBuilder");
		        		}
		          	}
		        	if ("Tag Features".equals(colMetaData[0].getColumnName())) {
		        		supportedModes.add("TagList");
		        		supportedModes.add("ViewList");
		        		supportedModes.add("TagFixedQuery");
		        		tagFeatureSet = new HashMap<String,String>();
		        		storeFeatureData(builder,table, tagFeatureSet);
		        		// Each optional tag mode is added only when its flag is 1, in the order
		        		// checked below.
		        		int isGroupSupported = getIntegerValue(tagFeatureSet.get("Groups"));
		        		if (isGroupSupported == 1) {
	            			supportedModes.add("GroupList");
	            		}
		        		int isMetadataSupported = getIntegerValue(tagFeatureSet.get("Metadata"));
		        		if (isMetadataSupported == 1) {
	            			supportedModes.add("MetadataList");
	            		}
		        		int isSecondariesSupported = getIntegerValue(tagFeatureSet.get("Secondaries"));
		        		if (isSecondariesSupported == 1) {
		        			supportedModes.add("SecondaryList");
		        		}
		        		int isRetrieveSupported = getIntegerValue(tagFeatureSet.get("Retrieve"));
		        		if (isRetrieveSupported == 1) {
		        			supportedModes.add("TagRetrieveQuery");
		        		}
		        		int isAggregatesSupported = getIntegerValue(tagFeatureSet.get("Aggregates"));
		        		if (isAggregatesSupported == 1) {
		        			supportedModes.add("AggregateList");
		        			supportedModes.add("TagAggregateQuery");
		        		}
		        		int isStoreSupported = getIntegerValue(tagFeatureSet.get("Store"));
		        		int isMassStoreSupported = getIntegerValue(tagFeatureSet.get("MassStore"));
		        		int isHistoryStoreSupported = getIntegerValue(tagFeatureSet.get("HistoryStore"));
		        		int isMassHistoryStoreSupported = getIntegerValue(tagFeatureSet.get("MassHistoryStore"));
		        		// TagStoreQuery is offered when any one of the four store flags is 1.
		        		if (isStoreSupported == 1 || isHistoryStoreSupported == 1 || isMassStoreSupported == 1 || isMassHistoryStoreSupported == 1) {
		        			supportedModes.add("TagStoreQuery");
		        		}
		        	}
		          	// Text features add no modes; they are kept only so they can be written out
		          	// later.
		          	if ("Text Features".equals(colMetaData[0].getColumnName())) {
	            		        textFeatureSet = new HashMap<String,String>();
	            		        storeFeatureData(builder,table, textFeatureSet);
	            	}
		         }
		      
		        ListProcessor LP = new ListProcessor(builder);
				// The array keeps the order in which modes were added: ModeList first, then each
				// feature table's modes in the order the tables arrived.
				LP.processData(supportedModes.toArray(new String[supportedModes.size()]), "ModeName");
				// The feature datasets are written after the mode list, always in the order
				// database, tag, text.
				storeFeatureData(builder, databaseFeatureSet, tagFeatureSet, textFeatureSet);
				builder.QueryComplete();
			} else if (results.getStatus().equals(FinalStatus.FAILED)) {
				hasErrors = true;
	        	int nMsgs = results.getUserMessages().size();
	        	for (int i = 0; i< nMsgs; i++)
	        	{
	        		LOG.error("Error while executing PCo Mode List Query: "+ results.getUserMessages().get(i).getText());
	        		errorMsgs.append("\n");
	        		errorMsgs.append(results.getUserMessages().get(i).getText());
	        	}
			}
		} catch (Exception ex) {
	        // Any exception is logged and rethrown as LHException with the same message. This
	        // includes exceptions from the builder or from a malformed table.
	        LOG.error(ex.getLocalizedMessage(),ex);
	        throw new LHException(ex.getLocalizedMessage(),ex);
		}
	}
	
	/**
	 * Gives 0 for null or any text Integer.parseInt rejects. For example, "1" gives 1, while " 1"
	 * and "yes" give 0, and null also gives 0 because parseInt throws NumberFormatException for
	 * it.
	 */
	private int getIntegerValue(String val) {
		int result = 0;
		try {
			result = Integer.parseInt(val);
		} catch(NumberFormatException e) {
			
		}
		return result;
	}
	
	/**
	 * Takes each row's first cell as key and its second cell as value. A repeated key keeps the
	 * last value, and a row with fewer than two cells throws.
	 */
	private void storeFeatureData(IDataConsumer builder,Table table, Map<String,String> featureSet) throws Exception 
	{
		while (table.nextRow()) {
    		ArrayList<VariantData> row = table.getRowData();
    		featureSet.put(row.get(0).stringValue(), row.get(1).stringValue());
    	}     
	}
	/**
	 * Writes each non-null map as a dataset with two VARCHAR columns: the feature table's name and
	 * Supported. Each entry becomes one row. Row order follows HashMap iteration, so it need not
	 * match the source order. An empty map still yields a dataset with headers and no rows.
	 */
	private void storeFeatureData(IDataConsumer builder, Map<String,String> databaseFeatureSet,
			Map<String,String> tagFeatureSet,
			Map<String,String> textFeatureSet) {
		if (databaseFeatureSet != null) {
			builder.DatasetStart();
			MetaData [] metaData = new MetaData[2];
			metaData[0] = new MetaData("Database Features");
			metaData[0].setSQLDataType(java.sql.Types.VARCHAR);
			metaData[1] = new MetaData("Supported");
			metaData[1].setSQLDataType(java.sql.Types.VARCHAR);
			builder.ProcessMetaData(metaData);
		    for (String key : databaseFeatureSet.keySet()) {
		    	builder.DataBegin();
		    	builder.PrintString(key);
		    	builder.PrintString(databaseFeatureSet.get(key));
		    	builder.DataEnd();
		    }
		    builder.DatasetEnd();
		}
		if (tagFeatureSet != null) {
			builder.DatasetStart();
			MetaData [] metaData = new MetaData[2];
			metaData[0] = new MetaData("Tag Features");
			metaData[0].setSQLDataType(java.sql.Types.VARCHAR);
			metaData[1] = new MetaData("Supported");
			metaData[1].setSQLDataType(java.sql.Types.VARCHAR);
			builder.ProcessMetaData(metaData);
			for (String key : tagFeatureSet.keySet()) {
			    	builder.DataBegin();
			    	builder.PrintString(key);
			    	builder.PrintString(tagFeatureSet.get(key));
			    	builder.DataEnd();
			}
			builder.DatasetEnd();
		}
		if (textFeatureSet != null) {
			builder.DatasetStart();
			MetaData [] metaData = new MetaData[2];
			metaData[0] = new MetaData("Text Features");
			metaData[0].setSQLDataType(java.sql.Types.VARCHAR);
			metaData[1] = new MetaData("Supported");
			metaData[1].setSQLDataType(java.sql.Types.VARCHAR);
			builder.ProcessMetaData(metaData);
			for (String key : textFeatureSet.keySet()) {
			    	builder.DataBegin();
			    	builder.PrintString(key);
			    	builder.PrintString(textFeatureSet.get(key));
			    	builder.DataEnd();
			}
			builder.DatasetEnd();
		} 
	}
}
