/*
 * Checks a query request and then runs it against one or more named data servers. The
 * comma-separated server list comes from the parameters, and the user comes from the session when
 * a servlet request exists, or from the QueryData otherwise. For dynamic queries it checks the
 * user's permission, then the first server's AllowDynamicQuery property and its role, before
 * QueryEngine.run gets the full list. On any failure it records a monitoring error, passes the
 * error to ErrorHandler and rethrows it as a CommunicationException or LHException.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.IExempt;
import com.sap.xmii.Illuminator.security.ServerPermissionManager;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.QueryEngine;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import javax.servlet.http.HttpServletRequest;
import java.util.StringTokenizer;

public class IlluminatorService implements IExempt, IService, ErrorAcceptor {

	private static final Logger LOG = new Logger(IlluminatorService.class);
	/**
	 * Set first in processRequest, so getDataWrapper returns the current request even when
	 * processing fails.
	 */
	private QueryData datawrapper;

	@Override
	public boolean isListable() {
		return true;
	}

	@Override
	public String getServiceName() {
		return "IlluminatorService";
	}

	@Override
	public QueryData getDataWrapper() {
		return this.datawrapper;
	}

	@Override
	public void processRequest(QueryData data) {

		datawrapper = data;

		Server server = null;
		// This may name several servers, e.g. "A,B"; only the first one is used for the permission
		// checks below.
		String serverName = QueryEngine.getServerName(data.getParameters());
		try {

			if (StringUtil.isNullOrEmpty(serverName)) {

				LOG.error("Server " + serverName + " is empty");
				// The catch block below counts this as a query error and rethrows it unchanged.
				throw new LHException("INVALID_SERVER_ERROR", serverName);
			}

			User user = null;
			HttpServletRequest req = data.getRequest();

			if(req != null){
				user = SessionHandler.getUser( data.getRequest() );
			}else{
				user = data.getUser();
			}

			String fromMonitorParameter = data.getParameters().getParameter("FromKPIMonitor");

			// True only when FromKPIMonitor resolves to true through getParameter but is absent
			// from the raw request, e.g. a system-set "true" passes, while "true" sent in the
			// request gives false.
			boolean fromMonitor = data.getParameters().getRequestParameter("FromKPIMonitor") == null
					&& ConversionUtil.safeStringToBoolean(fromMonitorParameter, false);

			// Restricted parameter overrides are refused unless the request is flagged as coming
			// from the KPI monitor by a system parameter; a raw request parameter does not count.
			if (!fromMonitor && !QueryEngine.isOverridesAllowed(data.getParameters())) {
				throw new LHException("RESTRICTED_PARAMETER_OVERRIDEN");
			}

			StringTokenizer tokenz = new StringTokenizer(serverName, ",");

			// A value made only of commas, such as ",,", has zero tokens, so server stays null and
			// nothing runs and no error is raised.
			if (tokenz.countTokens() > 0) {

				// Permissions are checked against the first server of the list
				String firstServerName = tokenz.nextToken();

				// With "A,B", only A is looked up and checked; B is used only when the query runs.
				server = QueryEngine.getServer(firstServerName, user);

				if (QueryEngine.isDynamicQuery(data.getParameters())) {
					LOG.debug("Dynamic query detected, checking user permissions");

					// When the user lacks the permission, a missing template selects the error
					// code that tells the caller to use a query template; otherwise the plain
					// refusal is thrown.
					if(!user.hasPermission(new UMEPermissionActionManager("DynamicQuery", "access"))) {
						if(data.getParameters().getTemplate() == null) {
							LHException e = new LHException("NO_DYN_QUERY_PERM_USE_QUERY_TEMP");
							LOG.error("Error occurred while running Dynamic Query on Data Server " + server.getName() + ". User " + user.getName() +
									" does not have the permission to run Dynamic Query. Query template must be used" );
							throw e;
						}
						LHException e = new LHException("USER_HAS_NO_DYN_QUERY_PERMISSION");
						LOG.error("Error occurred while running Dynamic Query on Data Server " + server.getName() + ". User " + user.getName() +
								" does not have the permission to run Dynamic Query" );
						throw e;
					}

					boolean areQueryParamsPresent = this.checkForQueryParameters(data);

					String allowDynamicQuery = server.getProperty("AllowDynamicQuery");
					// The server checks apply only when at least one of the four raw query
					// parameters is present and AllowDynamicQuery is set; an empty or missing
					// property skips both the flag and the role checks.
					if (areQueryParamsPresent && !StringUtil.isNullOrEmpty(allowDynamicQuery)) {

						// Any value that does not parse as true, including an unreadable one,
						// counts as false and refuses the query.
						if (!ConversionUtil.safeStringToBoolean(allowDynamicQuery, false)) {

							if(data.getParameters().getTemplate() == null) {
								LHException e = new LHException("NO_ALLOW_DYN_QUERY_USE_QUERY_TEMP");
								LOG.error("Error occurred while running Dynamic Query on Data Server " + server.getName() +
										". Allow Dynamic Query flag is not checked on the Data Server. Query template must be used");
								throw e;
							}
							LHException e = new LHException("ALLOW_DYNAMIC_QUERY_NOT_SET");
							LOG.error("Error occurred while running Dynamic Query on Data Server " + server.getName() +
									". Allow Dynamic Query flag is not checked on the Data Server");
							throw e;
						}

						if (!ServerPermissionManager.hasPermission(server.getName(), "SAP_XMII_DynamicQuery")) {

							if(data.getParameters().getTemplate() == null) {
								LHException e = new LHException("SERVER_NO_DYN_QUERY_ROLE_USE_QUERY_TEMP");
								LOG.error("Error occurred while running Dynamic Query on Data Server " + server.getName() +
										". Server does not have Dynamic Query role assigned. Query template must be used");
								throw e;
							}
							LHException e = new LHException("SERVER_HAS_NO_DYN_QUERY_ROLE");
							LOG.error("Error occurred while running Dynamic Query on Data Server " + server.getName() +
									". Server does not have Dynamic Query role assigned");
							throw e;
						}
					}
				}
			}

			if (server != null) {

				// The whole comma-separated list is passed on, not just the server checked above.
				QueryEngine.run(serverName, data, user);
			}

		} catch (Throwable ex) {

			// Communication failures are counted separately and skip queryError, then are rethrown
			// unchanged.
			if (ex instanceof CommunicationException) {
				MonitoringDataManager.communicationError(serverName);
				ErrorHandler.handleError(this, ex);
				throw (CommunicationException)ex;
			}

			MonitoringDataManager.queryError(serverName);
			ErrorHandler.handleError(this, ex);

			if (ex instanceof LHException) {
				throw (LHException) ex;
			} else {
				// Any other Throwable, including an Error, is wrapped so that callers only see
				// LHException.
				throw new LHException(ex);
			}
		}
	}

	/**
	 * checks for presence of query parameters, i.e.
	 * Query, FilterExpr, GroupingExpr or SortExpr.
	 * @param data : the data wrapper containing servlet information
	 * @return True, if any parameter from the list is involved in the query. False otherwise.
	 */
	private boolean checkForQueryParameters(QueryData data){
		String queryParam = data.getParameters().getRequestParameter("Query");
		String filterExpr = data.getParameters().getRequestParameter("FilterExpr");
		String sortExpr = data.getParameters().getRequestParameter("SortExpr");
		String groupExpr = data.getParameters().getRequestParameter("GroupingExpr");

		// A parameter counts as present even when its value is empty; only null means absent.
		if((queryParam == null) && (filterExpr == null) && (sortExpr == null) && (groupExpr == null)){
			return false;
		}

		return true;
	}
}
