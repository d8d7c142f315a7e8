package com.sap.xmii.Illuminator.connectors.OpenConnector;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.MetaDataCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.ConnectionHolder;
import com.sap.xmii.Illuminator.tools.database.DBQuery;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class OpenConnector extends AbstractConnector
{
	private Parameters    myParams;
	private Connection    connection;
	/* (non-Javadoc)
	 * @see com.sap.xmii.Illuminator.connectors.AbstractConnector#getQueryModes()
	 */
	@Override
	public String[] getQueryModes() { return QueryFactory.getModes(); }

	/* (non-Javadoc)
	 * @see com.sap.xmii.Illuminator.connectors.AbstractConnector#getStatus()
	 */
	@Override
	public ConnectorStatus getStatus() { 
		String name = PropertiesUtil.getPropertyValue(getInitParams(), "Name");
		String type = PropertiesUtil.getPropertyValue(getInitParams(), "ConnectorType");		
		return new ConnectorStatus(name,type,getConnectionHolder());
	}

	/**
	 * Builds the set of parameters from the init parameters and the query data.
	 * 
	 * @param data the query data to build the parameters from
	 */
	public void setNewParameters(QueryData data)
	{
		myParams = new Parameters(getInitParams(),data);
	}

	protected Parameters getParameters()
	{
		return myParams;
	}

	protected Connection getConnection()
	{
		return connection;
	}
	/**
	 * Here is where the real work is done.  Upon a process request,
	 * set up the parameters, look up the tags and then do the query
	 * 
	 * @param data the Data object which contains all necessary 
	 * 			data with which to process this query.
	 */
	@Override
	public void doProcessRequest(QueryData data)
	{
		ConnectionHolder holder = getConnectionHolder();
		if (holder == null)
			throw new CommunicationException("NO_CONNECTION_ERROR");

		setNewParameters(data);
		Query query = setUpQueryType();
		connection = holder.getConnection();

		try
		{
			if (myParams.isDataQuery())
				processDataQuery(query, data);
			else
				processNameQuery(query, data);
		}
		finally
		{
			holder.releaseConnection(connection);
			connection = null;
		}
	}
	
	/**
	 * Do a data query, which gets MetaData objects first
	 * @param query
	 * @param data
	 */
	private void processDataQuery(Query query, QueryData data)
	{
		if (myParams.getMask() != null || myParams.getGroup() != null)
			lookupTagsinGroup(data);
		
		MetaDataCollection allData = lookupTagInformation(data);
		int validatedTagCount = allData.getCount();

		if (validatedTagCount == 0)
			throw new LHException("NO_TAG_ERROR");

		data.getBuilder().QueryBegin();
		query.doQuery(allData.getMetaDataArray(), data);
		data.getBuilder().QueryComplete();
	}
	
	/**
	 * Do a name query, which simply calls query
	 * @param query
	 * @param data
	 */
	private void processNameQuery(Query query, QueryData data)
	{
		data.getBuilder().QueryBegin();
		query.doQuery(null, data);
		data.getBuilder().QueryComplete();
	}
	
	private Query setUpQueryType()
	{
	    //get the ExecMode directly
	    String Emode = myParams.getExecMode();

        //get the QueryType from the factory, null for an unknown mode
	    Query qtype = QueryFactory.createQueryType(Emode, this);
	    if (qtype == null)
	        throw new LHException("INVALID_EXECMODE_ERROR", Emode);
	    
	    return qtype;
	}
	/**
	 * Looks up all the tags in a group
	 * 
	 * @param data object containing all parameters
	 */
	private void lookupTagsinGroup(QueryData data)
	{
		DBQuery           dbQuery = new DBQuery();
		try
		{
			if (connection != null)
			{
				int irows=0;
				StringBuffer      sQuery = new StringBuffer();
				boolean           hasWhere = false;

				String strNameColumn = myParams.strTagListNameColumn;
				String strDescriptionColumn = myParams.strTagListDescriptionColumn;
				String strGroupColumn = myParams.strTagListGroupColumn;

				sQuery.append(getParameters().getTagListQuery());
    
				ResultSet rs = dbQuery.query(sQuery.toString(), connection, 0, getParameters().getQueryValues());
            
				if (rs == null)
					throw new LHException("SQL_ERROR", sQuery.toString());

				while(rs.next() )
				{
					//only 128 tags are allowed
					if (irows < 128)
					{
						String slabel = rs.getString(strNameColumn);
						data.getParameters().getColumnNames().addName(slabel);
						irows++;
					}
				}
			} 
		}
		catch(Exception ex)
		{
			throw new LHException(ex);
		}
		finally{ dbQuery.close(); }
	}

	/**
	 * Looks up information for each tag name
	 * 
	 * @param data object containing all parameters
	 * @return a collection of MetaDatas
	 */
	private MetaDataCollection lookupTagInformation(QueryData data)
	{
		DBQuery           dbQuery = new DBQuery();
		MetaDataCollection collection = new MetaDataCollection();
		ColumnType        types = new ColumnType(getParameters());
       
		int size = data.getParameters().getColumnNames().size();

    	if (size > 0)
    	{
			String sNames[] = new String[size];
			String sDescs[] = new String[size];
			String sTypes[] = new String[size];
			double dMins[] = new double[size];
			double dMaxs[] = new double[size];

			String tags[] = data.getParameters().getColumnNames().getNames();
		    
			int counter = 0;

			for (int i=0; i<tags.length; i++)
			{
				String tag = tags[i];

				String sQuery = null;
               
				String strNameColumn = myParams.strTagInfoNameColumn;
				String strDescriptionColumn = myParams.strTagInfoDescriptionColumn;
				String strMinRangeColumn = myParams.strTagInfoMinRangeColumn;
				String strMaxRangeColumn = myParams.strTagInfoMaxRangeColumn;
				String strTypeColumn = myParams.strTagInfoTypeColumn;
               
				sQuery = getParameters().getTagInfoQuery(tag);
				if (sQuery == null || sQuery.equalsIgnoreCase(""))
					ErrorHandler.handleError(this, "NO_QUERY_FOUND", null);
               
				if (connection != null)
				{        
					try
					{                
						ResultSet rs = dbQuery.query(sQuery, connection, 0, getParameters().getQueryValues());
						if (rs != null)
						{
							//rows is either 1 or 0.
							if( rs.next() )
							{
								String sname = StringUtil.removeSpaces(rs.getString(strNameColumn));
									
								String sTDesc = "";
								if (strDescriptionColumn != null)
									sTDesc = rs.getString(strDescriptionColumn);
                           
								 String sType = "";
								 if (strTypeColumn != null)
									sType = rs.getString(strTypeColumn);
                                
								double dMin = 0.0;
								double dMax = 1.0;

								if (strMinRangeColumn != null)
									dMin = rs.getDouble(strMinRangeColumn);
									
								if (strMaxRangeColumn != null)
									dMax = rs.getDouble(strMaxRangeColumn);
										
								sNames[counter] = sname;
								sDescs[counter] = sTDesc;
								sTypes[counter] = types.getTypeDesc(sType);
								dMins[counter] = dMin;
								dMaxs[counter] = dMax;
							}
						}
						else
							ErrorHandler.handleError(data.getMessageStore(), "INVALID_TAG_ERROR", tag);

						// a failed SQL query does not advance the slot
						counter++;
					}
					catch(SQLException ex)
					{
						ErrorHandler.handleError(this, ex);
					}
					finally
					{
						dbQuery.close();
					}
				}
			}
			
			//For each slabel, create a MetaData object, unresolved tags are reported
			for (int i=0; i<sNames.length; i++)
			{
				String slabel = sNames[i];
				if (slabel != null)
				{
					MetaData MD = new MetaData(slabel);
					MD.setColumnDescription(sDescs[i]);
					MD.setInternalDataType(types.getTypeValue(sTypes[i]));
					MD.setMinRange(dMins[i]);
					MD.setMaxRange(dMaxs[i]);
					collection.addMetaData(MD);
				}
				else
				{
					Object[] args = new Object[0];
					String msg = LocalizationManager.getErrorMessage("INVALID_TAG_ERROR", args) + " (" + tags[i] + ") ";
					data.getMessageStore().addMessage(msg);
				}
			}
		}
		return collection;
	}
	
    @Override
    public final Object clone() throws CloneNotSupportedException
    {
        // cloning is not supported
        throw new CloneNotSupportedException();
    }
}
