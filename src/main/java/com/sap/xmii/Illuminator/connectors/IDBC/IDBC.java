package com.sap.xmii.Illuminator.connectors.IDBC;

import com.sap.lhcommon.sql.SQLUtil;
import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.database.ConnectionHolder;
import com.sap.xmii.Illuminator.tools.database.JDBCFields;
import com.sap.xmii.Illuminator.tools.parameterParser.QueryParameters;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * 
 * IDBC connector implementation provides the basis for handling all JDBC or
 * database connectoring. This class implements a single point of entry for all
 * query requests (DataSource query requests in particular, or actual JDBC
 * connections). The processing of a JDBC request is farmed out through the
 * ProcessFactory class, which determines the object that is used to process
 * these requests (DBQuery, ColumnList, TableList, etc).<br>
 * <br>
 * In regards to this class :<br>
 * 
 * <ul>
 * <li>the parameter list that is used to create the connection is handled as a
 * set of initialization parameters - see the Parameters class for details</li>
 * <li>if a server username and password are given with the request, a direct
 * connection is created for that user and closed afterwards; otherwise a
 * connection is taken from the connection holder and released afterwards</li>
 * </ul>
 */
public class IDBC extends AbstractConnector
{
	private static final Logger LOG = new Logger(IDBC.class, LogCategory.CONNECTOR);

	protected Parameters parameters;

	protected QueryParameters queryParams;
	
	protected Connection connection;
	
	public Connection getConnection()
	{
		return this.connection;
	}
	
	@Override
	public String[] getQueryModes() 
	{
		return ProcessFactory.getModes();
	}
	
	@Override
	public ConnectorStatus getStatus() 
	{	
		String name = PropertiesUtil.getPropertyValue(getInitParams(), "Name");
		String type = PropertiesUtil.getPropertyValue(getInitParams(), "ConnectorType");	
		return new ConnectorStatus(name, type, getConnectionHolder());	
	}
	
	/**
	 * Returns the QueryParameters instance in use by this thread
	 */
	protected QueryParameters getQueryParameters()
	{
		return this.queryParams;
	}

	/**
	 * Returns the parameter set in use by this thread
	 */
	protected Parameters getParameters()
	{
		return this.parameters;
	}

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
	
		if (process instanceof ModeProcessor)
		{
			// mode processors take no connection
			((ModeProcessor)process).processRequest(data);
		}
		else
		{
			ConnectionHolder holder = getConnectionHolder();
			if (holder == null)
			{
				throw new CommunicationException("NO_CONNECTION_ERROR");
			}
			String username = data.getParameters().getParameter("ServerUsername");
			String password = data.getParameters().getParameter("ServerPassword");
			if (username != null && password != null)
			{
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Username and password specified, creating direct connection for user " + username);
				}
				this.connection = createConnection(username, password, holder);
				try
				{
					process.processRequest(data);
				}
				catch (SQLException e)
				{
					throw new LHException(e);
				}
				finally
				{
					SQLUtil.close(this.connection);
					this.connection = null;
				}
			}
			else
			{
				this.connection = holder.getConnection();
				try
				{
					process.processRequest(data);
				}
				catch (Exception ex)
				{
					throw new LHException(ex);
				}
				finally
				{
					if (holder != null)
					{
						holder.releaseConnection(this.connection);
					}
					this.connection = null;
				}
			}
		}
	}

	/**
	 * Create a direct JDBC connection to the database using the provided credentials.
	 */
	private Connection createConnection(String username, String password, ConnectionHolder holder)
	{
		JDBCFields fields = holder.getPool().getConfiguration();
		try
		{
			Driver driver = (Driver) Class.forName(fields.getDriver()).newInstance();
			DriverManager.setLoginTimeout(fields.getTimeout());
			return DriverManager.getConnection(fields.getUrl(), username, password);
		}
		catch (Exception e)
		{
			throw new CommunicationException(e);
		}
	}
}
