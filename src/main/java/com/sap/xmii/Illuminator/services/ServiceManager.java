/*
 * Runs one service request end to end and builds the QueryData it works on. createData wraps the
 * servlet request parameters and fills in the default service. run computes the query time window
 * and swaps in the QueryCaching service for cachable undated requests. It then gets the handler
 * from ServiceFactory, checks the caller's permission unless told to bypass it, attaches the
 * builder and hands the data to the handler. Every failure leaves run as an LHException.
 */
package com.sap.xmii.Illuminator.services;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.IExempt;
import com.sap.xmii.Illuminator.security.SystemPermissionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.services.handlers.IService;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.time.TimeEngine;
import com.sap.xmii.Illuminator.time.TimeParams;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ServiceManager class
 */
public class ServiceManager 
{
	
	// The logger
	private static final Logger LOG = new Logger(ServiceManager.class, LogCategory.SERVICE);
		
	
	public static void run(QueryData data, IBuilder builder, boolean bypassSecurity)
		throws LHException
	{
		try
		{
			QueryTimes qt = null;
			// KPIQuery documents use the KPI time calculation, steered by UseTimePeriodAndDate;
			// any other or missing DocType uses the standard calculation.
			if(data.getParameters().getParameter("DocType")!=null && data.getParameters().getParameter("DocType").compareToIgnoreCase("KPIQuery")==0){
				qt = TimeEngine.runForKPIQuery(new TimeParams(data),Boolean.parseBoolean(data.getParameters().getParameter("UseTimePeriodAndDate")));	
			}else{
				qt = TimeEngine.run(new TimeParams(data));
			}
			if(LOG.isInfoEnabled()) LOG.info(qt);
			// Times are stored before the service is created, so handlers can read them from data.
			data.setQueryTimes(qt);
	
			String strService = useCachingService(data);
	
			if(LOG.isDebugEnabled()) LOG.debug("Using service: " + strService);
			
			IService service = ServiceFactory.createRequest(strService);
		
			// ensure we got a service and builder
			if (service == null || builder == null)
			{
				// Even this error passes through the catch below, so it is logged before being
				// rethrown.
				throw new LHException("INVALID_SERVICE_ERROR");
			}
			
			if(!bypassSecurity)
			{
				if(LOG.isDebugEnabled()) LOG.debug("Validating service permissions...");
				
				User user = null;
				// A live HTTP request supplies the session user; without one, the user carried in
				// data is checked.
				if(data.getRequest() != null)
				{
					user = SessionHandler.getUser(data.getRequest());
				}
				else
				{
					user = data.getUser();
				}
				
				checkPermissions(user, service);
			}
			
			// Set only after the permission check, right before processRequest.
			data.setBuilder(builder);
			
			if(LOG.isDebugEnabled()) LOG.debug("Trying to process request");
			
			service.processRequest(data);
			if(LOG.isDebugEnabled()) LOG.debug("Done processing request");
		}
		catch(Exception e)
		{
			LOG.error("Unable to run the query", e);
			// Other exceptions are wrapped; an LHException is rethrown unchanged so its message
			// key survives.
			if (!(e instanceof LHException))
			{
				throw new LHException(e);
			}
			
			throw ((LHException)e);
		}

	}

	
	/**
	 * IExempt handlers pass for everyone. Any other handler needs a non-null user who holds
	 * permission for the name the handler reports; otherwise UNAUTHORIZED_SERVICE_ACCESS is
	 * thrown.
	 */
	public static void checkPermissions(User user, IService service)
	{
		String serviceName = service.getServiceName();

		if(service instanceof IExempt)
		{
			// always allowed
			if(LOG.isDebugEnabled()) LOG.debug("Service " + serviceName + " is exempt from validation");
		}
		else
		{
			if(user == null)
			{
				LOG.error("Service " + serviceName + " requires user permission, no user specified");
				throw new LHException("UNAUTHORIZED_SERVICE_ACCESS", serviceName);
			}
			else if (!SystemPermissionManager.hasPermission(serviceName, user))
			{
				LOG.error("Invalid permission to access service " + serviceName);
				throw new LHException("UNAUTHORIZED_SERVICE_ACCESS", serviceName);
			}
		}
	}

		
		

	// create the query data object 
	public static QueryData createData(HttpServletRequest req, HttpServletResponse resp, ServiceConnection conn)
	{
		InputParams parms = new InputParams(req);
			 
		QueryData data = new QueryData(req, resp, parms, conn);
		 
		// Fall back to the default service if none was given
		String strService = data.getParameters().getParameter("Service");
		// An empty or missing Service becomes IlluminatorService, added as a system parameter.
		if(StringUtil.isNullOrEmpty(strService))
			data.getParameters().addSystemParameter("Service", ServiceFactory.DEFAULT_SERVICE);

		return data;
	}

	
	// Use the QueryCaching service for cachable requests without explicit start and end dates
	private static String useCachingService(QueryData data)
	{
		String strService = data.getParameters().getParameter("Service");

		// Example: Service=Foo with IsCachable=true and no StartDate or EndDate gives QueryCaching
		// and marks data as cached. Supplying either date keeps Foo, and false is the fallback
		// when IsCachable is not parsed as true.
		if (
			ConversionUtil.safeStringToBoolean(
				data.getParameters().getParameter("IsCachable"), false)
				&& data.getParameters().getParameter("StartDate") == null
				&& data.getParameters().getParameter("EndDate") == null)
		{
			strService = ServiceFactory.QUERYCACHING;
			data.setCached(true);
		}

		return strService;
	}
}
