/*
 * Base class for connectors that wraps a subclass's doProcessRequest with data buffering and also
 * lists catalog folders or files. initialize stores the connector parameters and the connection
 * holder. processRequest stores the QueryData and then either runs the request or queues it in
 * DataBufferManager: it queues when buffering is allowed and an earlier entry is pending for the
 * same server, or when a CommunicationException occurs. processMode and getDocument read the
 * stored QueryData, so they depend on processRequest having run first. createEntry needs the
 * parameters that initialize stored.
 */
package com.sap.xmii.Illuminator.connectors;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.connectors.IDBC.Parameters;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.Connector;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.BuilderMode;
import com.sap.xmii.Illuminator.tools.database.ConnectionHolder;
import com.sap.xmii.Illuminator.xml.DocumentOutputEngine;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.dataqueue.DataBufferEntry;
import com.sap.xmii.dataqueue.DataBufferManager;
import com.sap.xmii.dataqueue.data.BufferData;
import com.sap.xmii.dataqueue.data.QueryBufferData;
import com.sap.xmii.dataqueue.enums.DataBufferEntryStatus;
import com.sap.xmii.dataqueue.enums.DataBufferEntryType;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.common.CatalogUtilities;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.w3c.dom.Document;

public abstract class AbstractConnector implements Connector, ErrorAcceptor
{
    private static final Logger LOG = new Logger(AbstractConnector.class);
    /**
     * Holds the SAPINFO system property, read once when the class loads; it is null if the
     * property is not set.
     */
    public static final String SYSTEM = System.getProperty("SAPINFO");
    private DataBufferManager manager = DataBufferManager.getInstance();

    public AbstractConnector()
	{}

	public static final String TARGETFOLDERLIST_MODE = "TargetFolderList";
	public static final String TARGETFILELIST_MODE = "TargetFileList";
	private QueryData data; //store the request
	private ConnectionHolder holder; //store the connection with which we are initialized
	/**
	 * createEntry reads the buffering settings RetryInterval, MaxRetryCount, DaysRetention and
	 * RetryImmediately from this map.
	 */
	private Map params;
	
	public void initialize(Map parameters, ConnectionHolder holder) 
	{
		this.holder = holder;
		this.params = parameters;
	}

	public void processRequest(QueryData data)
	{
		this.data = data;
		boolean hasBufferedEntry = false;	// assume no buffered entry
		if (data.getRequest() != null)
		{
			// A request that carries a BUFFER_ENTRY attribute is replayed from the buffer. Such a
			// request skips the pending-entry check and runs directly.
			hasBufferedEntry = data.getRequest().getAttribute("BUFFER_ENTRY") != null;
		}
		// Boolean.valueOf returns true only for "true", in any case; a missing value or any other
		// text disables buffering.
		boolean buffer = Boolean.valueOf(data.getParameters().getParameter("AllowBuffering")).booleanValue();
		try
		{
			DataBufferEntry entry = null;
			if (!hasBufferedEntry)
			{			
				if (buffer)
				{
					String server = data.getParameters().getParameter("Server");
					// A non-null result means an older request for this server is still queued.
					// The new request is then queued behind it instead of being run.
					entry = DataBufferManager.getInstance().getEarliestBufferEntryForFilter(server);
				}
				if (entry == null)
				{
					doProcessRequest(data);
				}
				else
				{
					//need to buffer current entry so it won't be lost and inform the user that there
					//are other queries buffered
					createEntry(data, null, null);
					addFatalResponseMessage(data, "Pending requests found, current request will be retried at a later date");
				}
			}
			else
			{
				doProcessRequest(data);
			}
		
		}
		catch (Throwable e)
		{
			// Only a CommunicationException can lead to buffering. Any other Throwable is passed
			// to ErrorHandler and rethrown wrapped in an LHException.
			if (e instanceof CommunicationException)
			{
				if (buffer)
				{
					if (hasBufferedEntry)
					{
						//already a buffered request: leave the failure to the caller
						throw (CommunicationException)e;
					}
				
					// The failed request is stored with ERROR status and the exception message.
					// The caller then gets an informational response instead of an exception.
					createEntry(data, e, DataBufferEntryStatus.ERROR);
					addBufferedMessage(data);
				}
				else
				{
					ErrorHandler.handleError(this, e);
					// Without buffering, a CommunicationException is rethrown only if it has a
					// cause. Otherwise it is only handled by ErrorHandler, and the method returns
					// normally.
					if (e.getCause() !=  null)
					{
						throw (CommunicationException)e;
					}
				}
			}
			else
			{
				ErrorHandler.handleError(this, e);
				throw new LHException(e);
			}
			
		}

	}

	public abstract String[] getQueryModes();
	
	public abstract ConnectorStatus getStatus();

	protected abstract void doProcessRequest(QueryData data) throws Exception;
	
	public QueryData getDataWrapper()
	{
		return data;
	}

	protected Map getInitParams()
	{
		return params;
	}

	protected ConnectionHolder getConnectionHolder()
	{
		return holder;
	}

	/**
	 * Closes any open data and dataset sections in that order and opens the query if it has not
	 * begun. The builder therefore always receives a complete query before QueryComplete. If there
	 * is no builder, the message is not recorded.
	 */
	private void addFatalResponseMessage(QueryData data, String message)
	{
		IDataConsumer builder = data.getBuilder();
		if (builder != null)
		{
			data.getMessageStore().addFatalMessage(message);
			if (data.isDataBegun())
			{
				builder.DataEnd();
			}
			if (data.isDatasetBegun())
			{
				builder.DatasetEnd();
			}
			if (!data.isQueryBegun())
			{
				builder.QueryBegin();
			}
			builder.QueryComplete();
		}		
	}

	/**
	 * Sends an empty query that contains only the buffered-for-retry message; it does nothing if
	 * there is no builder.
	 */
	private void addBufferedMessage(QueryData data)
	{
		IDataConsumer builder = data.getBuilder();
		if (builder != null)
		{
			data.getMessageStore().addMessage("Unable to connect, query has been buffered for retry");
			builder.QueryBegin();
			builder.QueryComplete();
		}		
	}

	/**
	 * Builds and queues a retry entry from the request. Missing settings use these defaults:
	 * RetryInterval 30000, MaxRetryCount 5, DaysRetention 7, RetryImmediately false. For example,
	 * the parameters {"MaxRetryCount":"3"} give 30000, 3, 7 and false. A non-numeric setting
	 * throws NumberFormatException before anything is buffered.
	 */
	private DataBufferEntry createEntry(QueryData data, Throwable ex, DataBufferEntryStatus status)
	{		
		String comment = data.getParameters().getParameter("Comment");
		Map connectorParams = getInitParams();
		if (connectorParams == null)
		{
			// This happens when initialize was not called or was given a null map.
			throw new NullPointerException("Connector wasn't initialized with any parameters");
		}
		String retryValue = (String)connectorParams.get("RetryInterval");
		long retryInterval = 30000l;
		if (retryValue != null)
		{
			retryInterval = Long.parseLong(retryValue);
		}

		String maxRetryValue = (String)connectorParams.get("MaxRetryCount");
		int maxRetryCount = 5;
		if (maxRetryValue != null)
		{
			maxRetryCount = Integer.parseInt(maxRetryValue);
		}

		String daysRetentionValue = (String)connectorParams.get("DaysRetention");
		int daysRetention = 7;
		if (daysRetentionValue != null)
		{
			daysRetention = Integer.parseInt(daysRetentionValue);
		}

		//determine whether the buffered request is retried immediately
		String sRetryImmediately = (String)connectorParams.get("RetryImmediately");
		boolean retryImmediately = false;
		if (sRetryImmediately != null)
		{
			retryImmediately = Boolean.parseBoolean(sRetryImmediately);
		}

		String server = data.getParameters().getParameter("Server");
		if(LOG.isDebugEnabled()){
			LOG.debug("SERVER: " + server );
		}

		// The stored request must be present here, because its URL, parameters and user name are
		// all read from it.
		String url = data.getRequest().getRequestURL().toString();
		if(LOG.isDebugEnabled()){
			LOG.debug("URL: " + url);
		}

		Map params = getRequestParameters(data.getRequest());
		if(LOG.isDebugEnabled()){
			SessionHandler.logRequestParameters(data.getRequest());
		}

		String user = SessionHandler.getUsername(data.getRequest());
		if(LOG.isDebugEnabled()){
			LOG.debug("USER: " + user);
		}

		BufferData bufData = new QueryBufferData(url, server, params);
		DataBufferEntry entry = new DataBufferEntry(user, DataBufferEntryType.QUERY, bufData, comment, server);
		// The first retry date is set to the current time in milliseconds.
		entry.setRetryDate(System.currentTimeMillis());
		// A null status, as on the pending-entries path, leaves the status that the
		// DataBufferEntry constructor set.
		if (status != null)
		{
			entry.setStatus(status);
		}
		// The pending-entries path passes no exception, so a fixed placeholder text is recorded as
		// the error.
		String error = ex == null ? "No stack information given" : ex.getMessage();
		DataBufferManager.buffer(entry, server, maxRetryCount, retryInterval, 
				daysRetention, error, entry.getStatus(), retryImmediately);

		return entry;
	}

	/**
	 * Copies every request parameter, URL-encoded with WebUtil.encode, but drops any Content-Type
	 * parameter regardless of case. It then puts in the XML format mode string, so the stored
	 * request always asks for XML output.
	 */
	private Map getRequestParameters(HttpServletRequest request)
	{
		Map params = new HashMap();
		Enumeration e = request.getParameterNames();
		while (e.hasMoreElements())
		{
			String name = (String)e.nextElement();
			if (!name.equalsIgnoreCase("Content-Type"))
			{
				params.put(name, WebUtil.encode(request.getParameter(name)));
			}
		}
		//add our own content-type
		params.put("Content-Type", BuilderMode.XML_FORMAT.ModeString());
		return params;
	}

 
	/**
	 * The processMode method processes a given ExecMode.
	 * 
	 * @param parameters    The Parameters object
	 * @param mask          File mask for the file list mode
	 * 
	 * @exception Exception Error handling
	 */
	public void processMode(Parameters parameters, String mask) throws Exception
	{

		// The row count from the parameters is passed on to DocumentOutputEngine together with the
		// stored builder and QueryData.
		int maxRows = parameters.getRowCount();

		Document doc = getDocument(parameters, mask, SessionHandler.getUser(
				data.getRequest()), data.getServiceConnection());
		
		DocumentOutputEngine docEngine = new DocumentOutputEngine(data.getBuilder(), data, doc, "",
				maxRows);

		docEngine.print();
		
    }

	/*========================= Helper methods =======================*/ 
	private Document getDocument(Parameters parameters, String mask, User user, ServiceConnection conn) 
		throws Exception
	{
		Document doc;

		String sMode = parameters.getExecMode();
		InputParams inputParams = data.getParameters();
		String sFolder = inputParams.getParameter("Folder");
		String sType = inputParams.getParameter("Type");
		
		// Exec modes are compared without regard to case. Any mode other than the two list modes
		// yields an empty document.
		if (sMode.equalsIgnoreCase(TARGETFOLDERLIST_MODE))
		{
			// Type "MDO" selects flag 16; any other type, including null or empty, selects 12.
			int showFolderType;
			
			// folder type flags passed to the catalog lookup
			if (!StringUtil.isNullOrEmpty(sType) && sType.equals("MDO"))
				showFolderType = 16;
			else
				showFolderType = 12;
			
			doc = CatalogUtilities.GetDBFolderList(sFolder, sType, showFolderType, user, false);		
		}
		else if (sMode.equalsIgnoreCase(TARGETFILELIST_MODE))
		{
			// The mask is used only in this file-list mode.
			doc = CatalogUtilities.GenericGetLocalFileList(mask, sFolder, true, user);
		}
		else {
			doc = XMLHandler.createDocument();
		}
		return doc;
	}

}
