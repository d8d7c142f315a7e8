/*
 * Builds a fixed query from the connector parameters, fills in the start and end dates, sends the
 * query to PCo as an XML document, and streams the returned tables into the request's data
 * consumer. processRequest puts the query text in a CDATA section and runs it through a PCoQuery,
 * passing itself as the response handler. processResponse and processRequest share hasErrors and
 * errorMsgs. A FAILED response sets the flag and collects the message texts. After doQuery
 * returns, processRequest copies those texts into the parameters' error message and raises
 * QUERY_EXECUTION_FAILED.
 */
package com.sap.xmii.Illuminator.connectors.PCo;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Implementation class that processes Fixed Query type request and response.
 */
public class TagFixedQueryProcessor extends Processor
{
	/** Indicates whether the query execution returned error messages or not. */
	private boolean hasErrors=false;
	
	/** StringBuffer to hold the error messages returned by a query execution. */
	private StringBuffer errorMsgs = new StringBuffer();
	private static final Logger LOG = new Logger(TagFixedQueryProcessor.class, LogCategory.CONNECTOR);

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            Parent connector
	 */
	public TagFixedQueryProcessor(PCoConnector parent)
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
		
		//query is used for Fixed Query
		String sbQuery = getConnector().getParameters().buildFixedOrCommandQuery();

		// The isDebug guard skips building the concatenated log string when debug logging is off.
		if(LOG.isDebug())
			LOG.debug("Fixed query: "+ sbQuery);
	
		// A null or blank query sends nothing and reports INVALID_PARAMETERS_ERROR with whatever
		// error message the parameters already hold.
		if ((sbQuery != null) && !sbQuery.trim().isEmpty())
		{
		    Parameters parameters = getConnector().getParameters();
		   
		    getConnector().getParameters().add("Param", 32);
		    
		    // replace Start and End Date
 	        StringBuffer start = new StringBuffer();
 	        StringBuffer end = new StringBuffer();
 	             	        
 	        // Each date is wrapped as DatePrefix + value + DatePostfix, so a prefix P, value V and
 	        // postfix Q give "PVQ".
 	        start.append(parameters.DatePrefix);
 	        // With a time zone set, the stored date is reformatted from the internal date format
 	        // into that zone. Without one, the raw value is appended unchanged.
 	        if(parameters.getTimeZone() != null)
 	        {
 	            start.append(TimeUtil.timeToFormattedString(parameters.getStartDate(), 
 	                                        parameters.getInternalDateFormat(), 
 	                                        parameters.getTimeZone()));
 	        }
 	        else
 	        {
 	            start.append(parameters.getStartDate());    
 	        }
 	        
            start.append(parameters.DatePostfix);
                        
 	        end.append(parameters.DatePrefix);
 	        if(parameters.getTimeZone() != null)
 	        {
 	            end.append(TimeUtil.timeToFormattedString(parameters.getEndDate(), 
 	                                        parameters.getInternalDateFormat(), 
 	                                        parameters.getTimeZone()));
 	        }
 	        else
 	        {
 	            end.append(parameters.getEndDate());    
 	        }
 	        	        
	        end.append(parameters.DatePostfix);
            	        
 	        // SD and ED are stored before replaceParams runs, because that is the call that
 	        // substitutes parameter values into the query text.
 	        parameters.add("SD", start.toString());
 	        parameters.add("ED", end.toString());
 	        
 	        sbQuery =  getConnector().getParameters().replaceParams(sbQuery);
 	        if(LOG.isDebug())
 				LOG.debug("Fixed query with replaced params: "+ sbQuery);
 	      
 	        
            // Fixed query is added as cdata section because it requires special characters as quotations etc.
			PCoXmlUtilities.addCDataSection(doc, eTag,sbQuery.toString());
		
			// The PCoQuery is created per request and is handed this processor, so processResponse
			// receives the result.
			PCoQuery query = new PCoQuery(getConnector());
			query.doQuery(data, doc, this);
			
			// This is read only after doQuery returns, so it reports failures that processResponse
			// recorded during the call.
			if(hasErrors)
			{				
				getConnector().getParameters().setErrorMessage(errorMsgs.toString());
				ErrorHandler.handleError(this, "QUERY_EXECUTION_FAILED",getConnector().getParameters().getErrorMessage());
			}
		}
		else
        {
		    ErrorHandler.handleError(this, "INVALID_PARAMETERS_ERROR",getConnector().getParameters().getErrorMessage());
        }
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.Illuminator.connectors.Processor#processResponse(com.sap.xmii.Illuminator.system.QueryData,com.sap.xmii.protocol.ResultModel)
	 */
	@Override
	public void processResponse(QueryData data, ResultModel results)
	{
		if(LOG.isDebug())
			LOG.debug("ResultModel status: " + results.getStatus());			

		// Statuses other than SUCCESS and FAILED produce neither output nor an error.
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
				// The column count comes from the metadata array, so each row must hold at least
				// that many values or row.get(i) fails.
				int nColumns = colMetaData.length;

				builder.ProcessMetaData(colMetaData);

				while (table.nextRow())
				{
					ArrayList<VariantData> row = table.getRowData();				
					builder.DataBegin();

					for (int i = 0; i < nColumns; i++)
					{								
						// writeValue picks how to print each cell from the column's SQL data type.
						getConnector().getParameters().writeValue(table.getMetaData().get(i).getSQLDataType(), builder, row.get(i));

					}
					builder.DataEnd();
				}
				builder.DatasetEnd();
			}

		 
		    // User messages are null-checked and copied into the message store before
		    // QueryComplete, so notices travel with a successful result.
		    if(results.getUserMessages()!= null)
		    {
		        int nMsgs = results.getUserMessages().size();
			    
                for(int i=0;i<nMsgs;i++)
			    {	
				  data.getMessageStore().addMessage(results.getUserMessages().get(i).getText());
			    } 
		    }
			
			builder.QueryComplete();
		}	
	    else if (results.getStatus().equals(FinalStatus.FAILED))
		{    
			// Each message is logged and appended after a newline. Messages "a" and "b" therefore
			// give "\na\nb".
			hasErrors = true;
			int nMsgs = results.getUserMessages().size();

			for (int i = 0; i < nMsgs; i++)
			{
				LOG.error("Received error: " + results.getUserMessages().get(i).getText());
			    errorMsgs.append("\n");
                errorMsgs.append(results.getUserMessages().get(i).getText());
			}
		}		
	}		
}
