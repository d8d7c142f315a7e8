/*
 * Guards and dispatches requests for the message listener service. process first resolves the user
 * and requires a WSMessageListener access permission. Only then does it look up an
 * IRequestProcessor for the Mode parameter in WSMessageListenerFactory. The processor works on the
 * same QueryData that processRequest stored in datawrapper. Authorization failures are thrown as
 * LHException and caught at the end of process, so they reach ErrorHandler the same way as
 * processing errors.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.services.wsMessageListener.WSMessageListenerFactory;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

/**
 *  Handles various incoming requests for the WS Message Listener service
 *
 */
public class WSMessageListener implements IService, ErrorAcceptor
{

	private static final Logger LOG = new Logger(WSMessageListener.class, LogCategory.SERVICE);

	/**
	 * data wrapper to pass on the objects the data are carried in
	 */
	QueryData datawrapper;

	/*
	 * Default Constructor
	 */
	public WSMessageListener()
	{
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.xmii.Illuminator.services.IService#getServiceName()
	 */
	public String getServiceName()
	{
		return "WSMessageListener";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.xmii.Illuminator.services.IService#isListable()
	 */
	public boolean isListable()
	{
		return true;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.xmii.Illuminator.services.IService#getDataWrapper()
	 */
	public QueryData getDataWrapper()
	{
		return this.datawrapper;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.xmii.Illuminator.services.IService#processRequest(com.sap.xmii.Illuminator.system.QueryData)
	 */
	public void processRequest(QueryData data)
	{
		this.datawrapper = data;
		this.process();
	}

	/*
	 * Processes the given request
	 */
	private void process()
	{
		try
		{
			User user = null;
			// With no HTTP request there is no session to read, so the user carried by the
			// QueryData is used instead.
			if(this.datawrapper.getRequest()!=null)
			{
				user = SessionHandler.getUser(this.datawrapper.getRequest());
			}
			else
			{
				user = this.datawrapper.getUser();
			}
			// Both sources may give no user. That case is treated as unauthorized rather than left
			// to fail later on a null user.
			if(user==null)
			{
				LOG.error("No user available, not authorized to access service "+"WSMessageListener");
				throw new LHException("UNAUTHORIZED_SERVICE_ACCESS", "WSMessageListener");
			}
			// The permission is checked before Mode is read, so an unauthorized caller gets the
			// access error even for an unknown or missing mode.
			if(!user.hasPermission(new UMEPermissionActionManager("WSMessageListener","access")))
			{
				LOG.error("User "+user.getName()+" not authorized to access service "+"WSMessageListener");
				throw new LHException("UNAUTHORIZED_SERVICE_ACCESS", "WSMessageListener");
			}
			String mode = this.datawrapper.getParameters().getParameter("Mode");
			if (mode != null)
			{
				IRequestProcessor request = WSMessageListenerFactory.createRequest(mode);
				if (LOG.isDebugEnabled())
				{
					LOG.debug("WSMESSAGELISTENER::Using request processor: " + request);
				}
				if (request != null)
				{
					if (LOG.isDebugEnabled())
					{
						LOG.debug("WSMESSAGELISTENER::Processing request now");
					}
					request.processRequest(this.datawrapper);
					if (LOG.isDebugEnabled())
					{
						LOG.debug("WSMESSAGELISTENER::Done processing request for processor: " + request);
					}
				}
				else
				{
					ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
				}
			}
			else
			{
				// Reached only when Mode is absent; an unknown mode is reported in the branch
				// above.
				ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
			}
		}
		catch (LHException ex)
		{
			ErrorHandler.handleError(this, ex);
		}
	}
}
