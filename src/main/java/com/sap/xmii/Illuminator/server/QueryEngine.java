package com.sap.xmii.Illuminator.server;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.ServerPermissionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.bls.exceptions.BlsException;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.system.Logger;

import java.net.URLEncoder;
import java.sql.SQLException;
import java.util.Map;

/**
 * The <code>QueryEngine</code> class provides common functions relating to
 * running queries.
 * 
 * 
 */
public class QueryEngine {

	private static final Logger LOG = new Logger(QueryEngine.class);

	public static void run(String serverName, QueryData data, User user) throws LHException {
		Server server = null;
		// ETC server names are handed to ETCQueryEngine before any lookup, so they never pass
		// through getServer and its enabled and permission checks here.
		if (ETCQueryEngine.isETCQuery(serverName)) {
			ETCQueryEngine.run(serverName, data, user);
		} else {
			server = QueryEngine.getServer(serverName, user);
			QueryEngine.run(server, data, user);
		}

	}

	/**
	 * Process a query with the given query builder using the provided server
	 * connection and user information.
	 * 
	 * @param server
	 *            The server to use for processing the query.
	 * @param data
	 *            The query data with the query name and parameters.
	 * @param user
	 *            The user to check permissions for.
	 */
	private static void run(Server server, QueryData data, User user) throws LHException {
		Connector connector = server.getConnector();
		if (connector != null) {
			InputParams params = data.getParameters();

			long start = System.currentTimeMillis();
			// Timing starts just before the request, so the duration sent to monitoring covers
			// only connector processing; the row count is read after it returns, since the builder
			// is filled during processing.
			connector.processRequest(data);

			long rowCount = data.getBuilder().getRowCount();
			Template template = params.getTemplate();

			// Queries without a template are recorded with a null name and an id of -1.
			if (template == null) {
				MonitoringDataManager.update(server.getName(), null, -1, user.getName(), rowCount, System.currentTimeMillis() - start);
			} else {
				MonitoringDataManager.update(server.getName(), template.getFullname(), template.getId(), user.getName(), rowCount, System.currentTimeMillis() - start);
			}
		} else {
			// getConnector never returns null, as it throws itself when the class cannot be
			// created, so this branch is not reached by the shown code.
			throw new LHException("NO_CONNECTION_ERROR");
		}
	}

	/**
	 * Execute a template on a specified server
	 * 
	 * @param conn
	 *            - connection object
	 * @param templateName
	 *            - Template name with it's fullpath
	 * @param overrides
	 *            - list of parameters to override
	 * @param timeout
	 *            read timeout to wait for server response
	 * @return XML result from Illuminator
	 * @throws BlsException
	 */
	public static XMLDataType execute(ServiceConnection conn, String templateName, Map<String, String> overrides, int timeout) throws BlsException {
		try {
			// The template name is appended without URL encoding, while override values are
			// encoded as UTF-8.
			String postdata = buildQueryString(templateName, overrides);
			conn.setReadTimeout(timeout);
			String resultStr = com.sap.xmii.xacute.common.ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", postdata);

			return new XMLDataType(com.sap.lhcommon.xml.XMLHandler.createDocument(resultStr), false, false);
		} catch (Exception e) {
			// Any failure, whether in the post, a timeout or XML parsing, leaves only its message
			// in the BlsException; the cause and stack trace are dropped.
			throw new BlsException(e.getMessage());
		}
	}

	/**
	 * Helper method to get server name from <code>InputParams</code>.
	 * 
	 * @param params
	 *            The input parameters to obtain server name from.
	 * @return The server name.
	 * @exception LHException
	 *                An LHException is thrown in case the server name is not
	 *                accessible.
	 */
	public static String getServerName(InputParams params) {
		// "Server" takes precedence over "Connector"; when only "Connector" is given, it is copied
		// into "Server" so later reads of "Server" find the same name.
		String serverName = params.getParameter("Server");
		if (StringUtil.isNullOrEmpty(serverName)) {
			serverName = params.getParameter("Connector");
			if (StringUtil.isNullOrEmpty(serverName)) {
				throw new LHException("INVALID_SERVER_NAME");
			}
			// InputParams connector and server are equivalent in this context,
			// just set the server name here for simplicity.
			params.addSystemParameter("Server", serverName);
		}
		return serverName;
	}

	/**
	 * Obtain the server object using server name. The provided user
	 * permissions are also checked.
	 * 
	 * @param serverName
	 *            The name of the server to obtain from the server manager
	 * @param user
	 *            The user whose permissions should be checked.
	 * @return The server instance for the server name provided.
	 * @throws LHException
	 *             An exception is thrown if the server does not exist or is not
	 *             enabled.
	 */
	public static Server getServer(String serverName, User user) throws LHException {
		// Only enabled servers are returned, so a null result is told apart by a second lookup
		// that reports a disabled server differently from an unknown one.
		Server server = ServerManager.getInstance().getEnabled(serverName);
		if (server == null) {
			try {
				// Both throws below are LHExceptions and leave the try; the catch handles only the
				// database lookup failing.
				if (ServerManager.exists(serverName)) {
					LOG.error("Server " + serverName + " is not enabled");
					throw new LHException("SERVER_NOT_ENABLED", serverName);
				}
				LOG.error("Server " + serverName + " does not exist");
				throw new LHException("INVALID_SERVER_ERROR", serverName);
			} catch (SQLException e) {
				LOG.error("Unable to query database for server " + serverName, e);
				throw new LHException(e);
			}
		} else {
			// The permission check uses the stored server name, not the name the caller passed in.
			if (!ServerPermissionManager.hasPermission(server.getName(), user)) {
				LOG.error("Invalid permission to access server " + serverName);
				throw new LHException("UNAUTHORIZED_SERVER_ACCESS", serverName);
			}
		}

		return server;
	}

	/**
	 * Same lookup as above but with no user permission check, so it is only for callers that need
	 * no authorization.
	 */
	public static Server getServer(String serverName) throws LHException {
		Server server = ServerManager.getInstance().getEnabled(serverName);
		if (server == null) {
			try {
				if (ServerManager.exists(serverName)) {
					LOG.error("Server " + serverName + " is not enabled");
					throw new LHException("SERVER_NOT_ENABLED", serverName);
				}
				LOG.error("Server " + serverName + " does not exist");
				throw new LHException("INVALID_SERVER_ERROR", serverName);
			} catch (SQLException e) {
				LOG.error("Unable to query database for server " + serverName, e);
				throw new LHException(e);
			}
		}

		return server;
	}
	
	/**
	 * Returns true if it is a dynamic query request
	 * @param params
	 * @return
	 */
	public static boolean isDynamicQuery(InputParams params){
		// Only the request parameter is checked, so a "Query" value set as a system parameter does
		// not count; null and empty both give false.
		String query = params.getRequestParameter("Query");
		if (!StringUtil.isNullOrEmpty(query)) {
			return true;
		}
		
		return false;
	}

	/**
	 * Returns true if any parameters can be overriden
	 * @param params
	 * @return
	 */
	public static boolean isOverridesAllowed(InputParams params) {
		Template template = params.getTemplate();
		// With no template, or one without restricted overrides, every parameter may be
		// overridden.
		if (template == null) {
			return true;
		}

		if (!template.isRestrictedPropertyOverride()) {
			return true;
		}

		LOG.debug("Parameter override is restricted, checking parameters");

		boolean allowed = true;
		// check to see which parameters are being overriden. The checks are only
		// performed with regards to overriding parameters if templates are used
		Template defaultTemplate = TemplateManager.getDefaultTemplate(template.getTypeName());
		Map<String, Boolean> overrides = defaultTemplate.getOverrides();
		for (Map.Entry<String, Boolean> entry : overrides.entrySet()) {
			if (entry.getValue().booleanValue() == false) {
				// The loop goes on after the first violation, so every forbidden parameter in the
				// request is logged before false is returned.
				if (params.getRequestParameter(entry.getKey()) != null) {
					LOG.warn("Override of parameter " + entry.getKey() + " is not allowed");
					allowed = false;
				}
			}
		}

		return allowed;
	}

	/*
	 * Prepare query string parameter.
	 */
	private static String buildQueryString(String templateName, Map<String, String> params) throws Exception {
		StringBuffer queryBuffer = new StringBuffer();

		// convert the parameter array to a valid query string.
		queryBuffer.append("QueryTemplate").append("=").append(templateName);
		for (Map.Entry<String, String> parameter : params.entrySet()) {
			String key = parameter.getKey();
			// Any caller-supplied content-type is skipped so exactly one content-type=text/xml
			// ends the string; entries with a null or empty key are dropped too.
			if (StringUtil.isNullOrEmpty(key) || key.equalsIgnoreCase("content-type")) {
				continue;
			}
			queryBuffer.append("&").append(key).append("=").append(URLEncoder.encode(parameter.getValue(), "UTF-8"));
		}
		queryBuffer.append("&").append("content-type=text/xml");

		return queryBuffer.toString();
	}
}
