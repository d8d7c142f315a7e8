package com.sap.xmii.Illuminator.connectors.IDBC;

import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocator;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 
 * 
 * DataSource : an IConnector implementation that handles queries to database
 * sources that are available as DataSource objects (such as those provided by
 * JNDI sources). This connector will extract the database connection (in a JDBC
 * compatible format) and then execute a DBQuery to process the given request.
 * The DBQuery class is used for many of the processing bits : for something
 * handled as a standard JDBC compliant connection -- see the IDBC class for
 * more information.
 * 
 * 
 */
public final class DataSource extends IDBC
{
	private static final Logger LOG = new Logger(DataSource.class, LogCategory.CONNECTOR);

	private static boolean dataSourceCaching = false;
	
	@Override
	public ConnectorStatus getStatus() 
	{
		return null;	
	}
	/*
	 * Overrides IDBC doProcessRequest. Rather than create a JDBC connection from the parameters here 
	 * in the data connector, we will attempt to grab a named DataSource object which we will
	 * then use to get us a connection. The connection is closed after each request.
	 * 
	 */
	@Override
	public void doProcessRequest(final QueryData data)
	{
		this.queryParams = data.getQueryParams();
		this.parameters = new Parameters(super.getInitParams(), data);

		// find ModeProcessor to process the request
		final String mode = this.parameters.getExecMode();
		final Processor process = ProcessFactory.createProcessor(mode, this);

		if (process == null)
		{
			throw new LHException("INVALID_EXECMODE_ERROR", mode);
		}
		
		String datasource = (String) super.getInitParams().get("Datasource");
		javax.sql.DataSource dataSource = null;
		if (dataSourceCaching == true)
		{
			dataSource = DataSourceCache.INSTANCE.getDataSource(datasource);
			Connection conn = null;
			try
			{	
				if (dataSource != null)
				{
					//we now have an active cached Datasource object
					//get its connection
					try
					{
						conn = dataSource.getConnection();
					}
					catch (Throwable ex)
					{
						LOG.error("Could not use cached DataSource " + datasource, ex);
						clearDataSourceCache();
						conn = null;
					}
				}
				else
				{
					try
					{
						//we didn't have a cached Datasource object
						//create a new one here and add to the cache
						javax.sql.DataSource ds = ServiceLocator.getInstance().getDataSource(datasource);
						conn = ds.getConnection();
						DataSourceCache.INSTANCE.putDataSource(datasource, ds);
					}
					catch (Throwable ex)
					{
						LOG.error("Could not create a new DataSource object for caching " + datasource, ex);
						clearDataSourceCache();
						conn = null;
					}
				}
				if (conn == null)
				{	
					// connection wasnt valid, do it the original way.
					javax.sql.DataSource dataSource1 = ServiceLocator.getInstance().getDataSource(datasource);
					conn = dataSource1.getConnection();
				}
				super.connection = conn;
			} 
			catch (Throwable e)
			{
				LOG.error("Unable to create datasource connection for " + datasource, e);
				throw new CommunicationException(e);
			}
		}
		else
		{
			try
			{
				super.connection = ServiceLocator.getInstance().getDataSource(datasource).getConnection();
			} 
			catch (Throwable e)
			{
				LOG.error("Unable to create datasource connection for " + datasource, e);
				throw new CommunicationException(e);
			}
		}
		
		// finally process query to get results
		try
		{
			process.processRequest(data);
		}
		catch (Exception e)
		{
			ErrorHandler.handleError(this, e);
			throw new LHException(e);
		}
		finally
		{
			if (super.connection != null)
			{
				try
				{
					super.connection.close();
				} 
				catch (SQLException e)
				{
				}
			}
		}
		super.connection = null;
	}
	
	public static void clearDataSourceCache()
	{
		if (LOG.isDebugEnabled())
		{
			LOG.debug("clearing data source cache..");
		}
		DataSourceCache.INSTANCE.clear();
	}
	
	public static void setCacheEnabled(boolean val)
	{
		DataSource.dataSourceCaching = val; 
		DataSource.clearDataSourceCache();
	}
}
