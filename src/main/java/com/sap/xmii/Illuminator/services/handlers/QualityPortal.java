/*
 * Routes a Quality Portal request to a processor chosen by its Mode parameter. processRequest
 * stores the QueryData in datawrapper, which getDataWrapper then returns. process reads Mode, asks
 * QualityPortalServiceFactory for a matching IRequestProcessor and hands that processor the same
 * QueryData. A missing Mode, or a mode with no processor, is reported as INVALID_EXECMODE_ERROR.
 * Any LHException thrown while processing is passed to ErrorHandler with this object as the
 * acceptor.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.services.qualityportal.QualityPortalServiceFactory;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**
 *  Handles various incoming requests for the Quality Portal Service
 *
 */
public class QualityPortal implements IService, ErrorAcceptor
{

	private static final Logger LOG = new Logger(QualityPortal.class, LogCategory.SERVICE);

	/**
	 * data wrapper to pass on the objects the data are carried in
	 */
	QueryData datawrapper;

	/*
	 * Default Constructor
	 */
	public QualityPortal()
	{
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.xmii.Illuminator.services.IService#getServiceName()
	 */
	public String getServiceName()
	{
		return "QualityPortal";
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.sap.xmii.Illuminator.services.IService#isListable()
	 */
	public boolean isListable()
	{
		return false;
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
		// Must be set before process runs, because process reads Mode and passes the request on
		// through this field rather than through a parameter.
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
			String mode = this.datawrapper.getParameters().getParameter("Mode");
			if (mode != null)
			{
				IRequestProcessor request = QualityPortalServiceFactory.createRequest(mode);
				if (LOG.isDebugEnabled())
				{
					LOG.debug("Using request processor: " + request);
				}
				// A null result means the factory has no processor for this mode. The debug line
				// above runs before this check, so it may print null.
				if (request != null)
				{
					if (LOG.isDebugEnabled())
					{
						LOG.debug("Processing request now");
					}
					request.processRequest(this.datawrapper);
					if (LOG.isDebugEnabled())
					{
						LOG.debug("Done processing request for processor: " + request);
					}
				}
				else
				{
					ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
				}
			}
			else
			{
				// mode is null on this path, so the error is reported with a null argument.
				ErrorHandler.handleError(this, "INVALID_EXECMODE_ERROR", mode);
			}
		}
		catch (LHException ex)
		{
			ErrorHandler.handleError(this, ex);
		}
	}
}
