/*
 * Checks that the caller may use the service named by the Service parameter, then hands the
 * request to an ObjectCacheHandler. The user comes from the HTTP session when a request exists,
 * and otherwise from the QueryData itself.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.SessionHandler;

public class QueryCaching implements IService, ErrorAcceptor
{
	private QueryData DATA=null;
	public QueryData getDataWrapper()
	{
		return DATA;
	}

	public String getServiceName()
	{
		return "QueryCaching";
	}

	public boolean isListable()
	{
		return true;
	}

	public void processRequest(QueryData data)
	{
		this.DATA = data;

		// check permissions for QueryCaching
		String serviceName = data.getParameters().getParameter("Service");
		// Without a Service parameter, the permission check is made against IlluminatorService.
		if (serviceName == null) serviceName = "IlluminatorService";
		IService service = com.sap.xmii.Illuminator.services.ServiceFactory.createRequest(serviceName);
		User user=null;
		if(data.getRequest()!=null)
		{
			user = SessionHandler.getUser(data.getRequest());
		}
		else
		{
			user = data.getUser();
		}

		// Check Permissions
			com.sap.xmii.Illuminator.services.ServiceManager.checkPermissions(user, service);


		// Only an LHException from the cache handler is caught here, because the permission check
		// runs before the try block.
		try
		{
			com.sap.xmii.Illuminator.services.queryCaching.ICacheHandler handler= new com.sap.xmii.Illuminator.services.queryCaching.ObjectCacheHandler();
			handler.processRequest(data);
		}
		catch(LHException ex)
		{
			ErrorHandler.handleError(this, ex);
		}
	}
}
