package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.SystemPermissionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * This service returns a list of property names and values set in HTTP session.<br/>
 *
 * Mode=list
 *
 * This service retrieves the property name and value for a specific property name.<br/>
 *
 * Mode=retrieve
 *
 * PropName Name of the property to retrieve<br/>
 *
 * This service sets the property name and value that is stored in the HTTP session.<br/>
 *
 * Mode=store
 *
 * PropName Name of the property to set<br/>
 * PropValue Value of the property to store<br/>
 */
public class PropertyAccessService implements IService, com.sap.xmii.Illuminator.security.IExempt, ErrorAcceptor
{
	private final static Logger LOG = new Logger(PropertyAccessService.class);
	private static final String LIST = "list";
	private static final String RETRIEVE = "retrieve";
	private static final String STORE = "store";
	public static final String PROP_NAME = "PropName";
	public static final String PROP_VALUE ="PropValue";

	/**
	 * data wrapper to pass on the objects the data are carried in
	 */
	private com.sap.xmii.Illuminator.system.QueryData datawrapper;

	/**
	 * Construct a new <code>PropertyAccessService</code> object.
	 */
	public PropertyAccessService()
	{
	}

	/**
	 * Return the name of the service
	 *
	 * @return the name of the service
	 */
	public String getServiceName()
	{
		return "PropertyAccessService";
	}

	/**
	 * Return the listable status of the service
	 *
	 * If this method returns <tt>true</tt> the service is listed in the services list.
	 * <p>
	 * @return the listable status of the service
	 */
	public boolean isListable()
	{
		return false;
	}

	/**
	 *  Get the data wrapper of the service
	 *
	 * @return the data wrapper of the service
	 */
	public com.sap.xmii.Illuminator.system.QueryData getDataWrapper()
	{
		return this.datawrapper;
	}

	/**
	 * Process the given request
	 *
	 * @param data the data wrapper for the request.
	 */
	public void processRequest(com.sap.xmii.Illuminator.system.QueryData data)
	{
		this.datawrapper = data;
		// Check permissions on this service
		HttpServletRequest request = data.getRequest();
		User user = SessionHandler.getUser(request);
		// The mode is compared case-insensitively, so "LIST", "List" and "list" all select the
		// same branch; a null mode falls through to the invalid-mode error.
		String mode = this.datawrapper.getParameters().getParameter("Mode");
		try
		{
			if (LIST.equalsIgnoreCase(mode))
			{
				// Listing and retrieving need the "read" action on PropertyAccess, while storing
				// needs "write"; a denied check reports an error and no data is built.
				if(SystemPermissionManager.hasPermission("PropertyAccess","read",user))
				{
					this.list();
				}
				else
				{
					ErrorHandler.handleError(this,"UNAUTHORIZED_SERVER_ACCESS","PropertyAccess");
				}
			}
			else if (STORE.equalsIgnoreCase(mode))
			{
				if(SystemPermissionManager.hasPermission("PropertyAccess","write",user))
				{
					this.store();
				}
				else
				{
					ErrorHandler.handleError(this,"UNAUTHORIZED_SERVER_ACCESS","PropertyAccess");
				}
			}
			else if (RETRIEVE.equalsIgnoreCase(mode))
			{
				if(SystemPermissionManager.hasPermission("PropertyAccess","read",user))
				{
					this.retrieve();
				}
				else
				{
					ErrorHandler.handleError(this,"UNAUTHORIZED_SERVER_ACCESS","PropertyAccess");
				}
			}
			else
			{
				// The mode is HTML-encoded before it goes into the error text because it comes
				// straight from the request.
				com.sap.xmii.Illuminator.logging.ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR",
					IllumWebUtil.sapEncodeHTML(mode));
			}
		}
		catch(com.sap.xmii.Illuminator.logging.LHException ex)
		{
			com.sap.xmii.Illuminator.logging.ErrorHandler.handleError(this, ex);
		}
	}

	private void list()
	{
		com.sap.xmii.Illuminator.common.IDataConsumer builder = this.datawrapper.getBuilder();
		// Every session attribute is walked, but only visible ones holding String values are
		// emitted; other value types are skipped entirely rather than converted.
		Map attributes = com.sap.xmii.system.SessionHandler.getAttributes(this.datawrapper.getRequest());
		builder.QueryBegin();
		builder.DatasetStart();
		builder.ProcessMetaData(this.createMetaData());
		Iterator i = attributes.entrySet().iterator();
		while (i.hasNext()) {
			Map.Entry entry = (Map.Entry) i.next();
			String name = (String) entry.getKey();
			Object value= entry.getValue();
			if(!com.sap.xmii.system.SessionHandler.isHiddenSessionAttribute(name) && value instanceof String)
			{
				// Locale and Language are both reported through the localizer's ISO 639 form
				// instead of the raw stored string.
				if(name.equals("Locale"))
				{
					value=com.sap.xmii.system.SessionHandler.getLocalizer(this.datawrapper.getRequest()).getISO639Locale(value.toString());
				}
				if(name.equals("Language"))
				{
					value=com.sap.xmii.system.SessionHandler.getLocalizer(this.datawrapper.getRequest()).getISO639Locale(value.toString());
				}
				builder.DataBegin();
				builder.PrintString(name);
				// A null value is written as an empty string so each row always has two columns.
				builder.PrintString((value == null) ? "" : (String) value);
				builder.DataEnd();
			}
		}
		builder.DatasetEnd();
		builder.QueryComplete();
	}

	private void retrieve()
	{
		// Without a name the row is emitted with empty name and value rather than as an error, so
		// callers always get exactly one row.
		String name = this.datawrapper.getParameters().getParameter(PROP_NAME);
		String value="";
		if (name != null)
		{
			if(!com.sap.xmii.system.SessionHandler.isHiddenSessionAttribute(name))
			{
				// The lookup ignores case, whereas store writes the name exactly as given.
				Object o = com.sap.xmii.system.SessionHandler.getAttributeIgnoreCase(this.datawrapper.getRequest(), name);
				// Hidden attributes and non-String values both leave the value as the empty
				// string.
				if(o instanceof String)
					if (o != null)
					{
						value = (String) o;
					}
			}
		}
		else
		{
			name = "";
		}
		if (LOG.isDebugEnabled())
		{
			LOG.debug("retrieve [name=" + name + ",value=" + value + "]");
		}
		com.sap.xmii.Illuminator.common.IDataConsumer builder = this.datawrapper.getBuilder();
		builder.QueryBegin();
		builder.DatasetStart();
		builder.ProcessMetaData(this.createMetaData());
		builder.DataBegin();
		builder.PrintString(name);
		builder.PrintString(value);
		builder.DataEnd();
		builder.DatasetEnd();
		builder.QueryComplete();
	}

	/**
	 * Both columns are VARCHAR so list and retrieve share the same Name/Value layout.
	 */
	private MetaData[] createMetaData()
	{
		final int NUM_NAME_VALUE_COLUMNS = 2;
		MetaData[] metaData = new MetaData[NUM_NAME_VALUE_COLUMNS];
		metaData[0] = new MetaData("Name");
		metaData[0].setSQLDataType(java.sql.Types.VARCHAR);
		metaData[1] = new MetaData("Value");
		metaData[1].setSQLDataType(java.sql.Types.VARCHAR);
		return metaData;
	}

	private void store()
	{
		com.sap.xmii.Illuminator.common.IDataConsumer builder = this.datawrapper.getBuilder();
		com.sap.xmii.Illuminator.system.InputParams parameters = this.datawrapper.getParameters();
		String name = parameters.getParameter(PROP_NAME);
		String value = parameters.getParameter(PROP_VALUE);
		if (LOG.isDebugEnabled())
		{
			LOG.debug("store [name=" + name + ",value=" + value + "]");
		}
		// getSession(false) never creates a session; without an existing one nothing is stored.
		HttpSession session = this.datawrapper.getRequest().getSession(false);
		if (session != null)
		{
			if (name != null)
			{
				if(!com.sap.xmii.system.SessionHandler.isHiddenSessionAttribute(name))
				{
					if (value != null)
					{
						// A missing PropValue stores an empty string, so a property can be cleared
						// but never removed.
						session.setAttribute(name, value);
					}
					else
					{
						session.setAttribute(name, "");
					}
					if (LOG.isDebugEnabled())
					{
						LOG.debug("Property has been set in the session");
					}
					this.datawrapper.getMessageStore().addMessage("Successful");
				}
				else
				{
					LOG.warn("Cannot set property, not allowed");
					// Hidden session attributes cannot be overwritten through this service.
					this.datawrapper.getMessageStore().addFatalMessage("Cannot set property, not allowed");
				}
			}
			else
			{
				LOG.warn("No properties were set, no property name specified");
				this.datawrapper.getMessageStore().addFatalMessage("No properties were set, no property name specified");
			}
		}
		else
		{
			LOG.warn("No properties were set, invalid session");
			this.datawrapper.getMessageStore().addFatalMessage("No properties were set, invalid session");
		}
		// The empty query is produced on every path so the caller always gets a response; results
		// are carried only by the message store.
		builder.QueryBegin();
		builder.QueryComplete();
	}
}
