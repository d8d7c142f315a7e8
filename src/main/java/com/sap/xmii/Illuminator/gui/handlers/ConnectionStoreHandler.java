/*
 * Adds, updates or deletes a named entry in the connection store for an alias and a
 * RemoteConnectionType taken from the request. process first rejects an unknown type or empty
 * alias, then checks the UME ConnectionStore permission ("delete" for DELETE, "write" for ADD and
 * UPDATE), calls ConnectionStoreManager, writes an audit entry and sets "saveSuccess" or "error"
 * on the request. processFormData turns the form fields that belong to the connection type into
 * the property map that ConnectionStoreManager.store saves. Messages use the localizer that
 * processRequest sets before process runs.
 */
package com.sap.xmii.Illuminator.gui.handlers;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.logging.AuditLog;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Provides the functionality for connection store
 * 
 */
public class ConnectionStoreHandler extends AbstractHandler {

	private static Logger LOG = new Logger(ConnectionStoreHandler.class);

	/**
	 * Request parameter names; DESCRIPTION is also the form field read as each type's description.
	 */
	public static final String TYPE = "type";
	public static final String ALIAS = "alias";
	public static final String DESCRIPTION = "Description";

	@Override
	public void init(Object[] arr) {

	}

	@Override
	protected void process(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		User user = SessionHandler.getUser(req);
		String operation = req.getParameter("operation");
		String name = req.getParameter(ConnectionStoreHandler.ALIAS);
		String strType = req.getParameter(ConnectionStoreHandler.TYPE);
		if (LOG.isDebugEnabled()) {
			LOG.debug("Parameters [alias=" + name + ", type=" + strType
					+ ", operation=" + operation + "]");
		}
		// A null result or an empty alias ends processing with INVALID_PARAMETERS_ERROR, before
		// any permission check.
		RemoteConnectionType rctype = RemoteConnectionType.lookup(strType);
		if (rctype == null || StringUtil.isNullOrEmpty(name)) {
			req.setAttribute("error", localizer.getMessage("INVALID_PARAMETERS_ERROR"));
			req.setAttribute("operation", operation);
			// On this early return only "operation" is echoed back; "type" and "alias" are not.
			return;
		}
		// DELETE and UPDATE are matched case-sensitively while ADD uses equalsIgnoreCase, so "add"
		// is accepted but "delete" reaches the invalid-operation branch.
		if ("DELETE".equals(operation)) {
			// Without permission the attempt is audited and the client redirected; the return
			// skips setting any request attributes.
			if (!user.hasPermission(new UMEPermissionActionManager("ConnectionStore", "delete"))){
				AuditLog.logMessage(req, "Attempted to access ConnectionStoreHandler without proper security access");
				resp.sendRedirect("../error.jsp?msg=" + localizer.getError("UNAUTHORIZED_PAGE_ACCESS")); 
			    return;
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("Deleting connection store entry [alias=" + name
						+ ", type=" + strType + "]");
			}
			try {				
				ConnectionStoreManager.remove(name, rctype);
				// The audit entry is written only after remove returned without throwing.
				AuditLog.admin(req, "Delete " + strType + " connection properties from store",
	                    name, "ConnectionProperties");
				req.setAttribute("saveSuccess", localizer.getMessage("CONNECTION_DELETED_SUCCESSFULLY"));
			} catch (Throwable err) {
				LOG.error("An error occurred trying to delete " + strType
						+ " connection properties " + name + " from store", err);
				req.setAttribute("error", localizer.getError("INTERNAL_ERROR", err.toString()));
			}
		} else if ("ADD".equalsIgnoreCase(operation)) {
			if (!user.hasPermission(new UMEPermissionActionManager("ConnectionStore", "write"))){
				AuditLog.logMessage(req, "Attempted to access ConnectionStoreHandler without proper security access");
				resp.sendRedirect("../error.jsp?msg=" + localizer.getError("UNAUTHORIZED_PAGE_ACCESS")); 
			    return;
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("Adding connection store entry [alias=" + name
						+ ", type=" + strType + "]");
			}
			try {								
				// An alias that already exists for this type is refused with
				// DUPLICATE_CONNECTION_NAME and nothing is stored.
				if (ConnectionStoreManager.exists(name, rctype)) {
					req.setAttribute("error", localizer.getMessage("DUPLICATE_CONNECTION_NAME"));
				} else {
					Map<String, String> properties = processFormData(req, rctype);
					// Add and update both save through store; they differ only in the exists check
					// that comes before it.
					ConnectionStoreManager.store(name, rctype, properties, user);
					AuditLog.admin(req, "Added " + strType + " connection properties to store",
		                    name, "ConnectionProperties");
					req.setAttribute("saveSuccess", localizer.getMessage("CONNECTION_ADDED_SUCCESSFULLY"));
				}
			} catch (Throwable t) {
				LOG.error("An error occurred trying to add credential alias "
						+ name, t);
				req.setAttribute("error", localizer.getError("INTERNAL_ERROR", t.toString()));
			}
		} else if ("UPDATE".equals(operation)) {
			if (!user.hasPermission(new UMEPermissionActionManager("ConnectionStore", "write"))){
				AuditLog.logMessage(req, "Attempted to access ConnectionStoreHandler without proper security access");
				resp.sendRedirect("../error.jsp?msg=" + localizer.getError("UNAUTHORIZED_PAGE_ACCESS")); 
			    return;
			}

			if (LOG.isDebugEnabled()) {
				LOG.debug("Updating connection store entry [alias=" + name
						+ ", type=" + strType + "]");
			}
			try {
				// Update needs an existing entry for the same alias and type; otherwise
				// CONNECTION_DOES_NOT_EXIST is reported.
				if (!ConnectionStoreManager.exists(name, rctype)) {
					req.setAttribute("error", localizer.getMessage("CONNECTION_DOES_NOT_EXIST"));
				} else {
					// The property map is rebuilt entirely from the form, so a field absent from
					// the request goes into the map as null.
					Map<String, String> properties = processFormData(req, rctype);
					ConnectionStoreManager.store(name, rctype, properties, user);
					AuditLog.admin(req, "Update " + strType + " connection properties in store",
		                    name, "ConnectionProperties");
					req.setAttribute("saveSuccess", localizer.getMessage("CONNECTION_UPDATED_SUCCESSFULLY"));
				}
			} catch (Throwable t) {
				LOG.error("An error occurred trying to add credential alias "
						+ name, t);
				req.setAttribute("error", localizer.getError("INTERNAL_ERROR", t.toString()));
			}
		} else {
			// Also reached when "operation" is missing, in which case the message is built with a
			// null operation.
			LOG.warn(localizer.getError("INVALID_OPERATION", operation));
			req.setAttribute("error", localizer.getError("INVALID_OPERATION", operation));
		}
		// Echoed back so the page can show the entry again; not reached after a redirect or the
		// early return.
		req.setAttribute("operation", operation);
		req.setAttribute("type", strType);
		req.setAttribute("alias", name);
	}

	/**
	 * Builds a map keyed by upper-case property names, with a different key set for each type;
	 * text fields are copied as sent, while the flags SSL, SSO and PASSIVE_MODE become "true" or
	 * "false": a value of "TRUE" or "true" gives "true", while "on" or an absent field gives
	 * "false".
	 */
	private Map<String, String> processFormData(HttpServletRequest req,
			RemoteConnectionType rctype) throws Exception {
		Map<String, String> props = new HashMap<String, String>();
		switch (rctype) {
		case BC:
			// The form field "Description" is stored under the key "DESCRIPTION".
			props.put("DESCRIPTION", req
					.getParameter(DESCRIPTION));
			props.put("SERVER", req
					.getParameter("SERVER"));
			props.put("SERVER_ALIAS", req
					.getParameter("SERVER_ALIAS"));
			props.put("BC_LOGICAL_SYSTEM_NAME", req
					.getParameter("BC_LOGICAL_SYSTEM_NAME"));
			props.put("SAP_LOGICAL_SYSTEM_NAME", req
					.getParameter("SAP_LOGICAL_SYSTEM_NAME"));
			props.put("PORT", req
					.getParameter("PORT"));
			// propValue is declared in the BC case and reused by later cases, since all cases
			// share one switch block scope.
			String propValue = req.getParameter("SSL");
			props.put("SSL", String.valueOf("TRUE"
					.equalsIgnoreCase(propValue)));
			props.put("CONNECTION_TIMEOUT", req
					.getParameter("CONNECTION_TIMEOUT"));
			props.put("READ_TIMEOUT", req
					.getParameter("READ_TIMEOUT"));
			props.put("LANGUAGE", req
					.getParameter("LANGUAGE"));
			break;
		case WAS:
			props.put("DESCRIPTION", req
					.getParameter(DESCRIPTION));
			props.put("SERVER", req
					.getParameter("SERVER"));
			props.put("CLIENT", req
					.getParameter("CLIENT"));
			props.put("PORT", req
					.getParameter("PORT"));
			propValue = req.getParameter("SSO");
			props.put("SSO", String.valueOf("TRUE"
					.equalsIgnoreCase(propValue)));
			propValue = req.getParameter("SSL");
			props.put("SSL", String.valueOf("TRUE"
					.equalsIgnoreCase(propValue)));
			props.put("CONNECTION_TIMEOUT", req
					.getParameter("CONNECTION_TIMEOUT"));
			props.put("READ_TIMEOUT", req
					.getParameter("READ_TIMEOUT"));
			props.put("LANGUAGE", req
					.getParameter("LANGUAGE"));
			break;
		case JCO:
			props.put("DESCRIPTION", req
					.getParameter(DESCRIPTION));
			props.put("SERVER", req
					.getParameter("SERVER"));
			props.put("CLIENT", req
					.getParameter("CLIENT"));
			props.put("SYSTEM", req
					.getParameter("SYSTEM"));
			props.put("POOL_SIZE", req
					.getParameter("POOL_SIZE"));
			propValue = req.getParameter("SSO");
			props.put("SSO", String.valueOf("TRUE"
					.equalsIgnoreCase(propValue)));
			props.put("LANGUAGE", req
					.getParameter("LANGUAGE"));
			props.put("USELOGON_GROUP", req
					.getParameter("USELOGON_GROUP"));
			props.put("LOGON_GROUP", req
					.getParameter("LOGON_GROUP"));
			props.put("R3NAME", req
					.getParameter("R3NAME"));
			break;
		case MAIL:
			props.put("DESCRIPTION", req
					.getParameter(DESCRIPTION));
			props.put("SERVER", req
					.getParameter("SERVER"));
			props.put("PORT", req
					.getParameter("PORT"));
			props.put("CONNECTION_TIMEOUT", req
					.getParameter("CONNECTION_TIMEOUT"));
			props.put("READ_TIMEOUT", req
					.getParameter("READ_TIMEOUT"));
			props.put("PROTOCOL", req
					.getParameter("PROTOCOL"));
			break;
		case FTP:
			props.put("DESCRIPTION", req
					.getParameter(DESCRIPTION));
			props.put("SERVER", req
					.getParameter("SERVER"));
			props.put("PORT", req
					.getParameter("PORT"));
			props.put("CONNECTION_TIMEOUT", req
					.getParameter("CONNECTION_TIMEOUT"));
			props.put("MODE", req
					.getParameter("MODE"));
			propValue = req.getParameter("PASSIVE_MODE");
			props.put("PASSIVE_MODE", String
					.valueOf("TRUE"
							.equalsIgnoreCase(propValue)));
			break;
		case JMS:
			props.put("DESCRIPTION", req
					.getParameter(DESCRIPTION));
			props.put("URL", req
					.getParameter("URL"));
			props.put("JNDI_CONTEXT_PROVIDER", req
					.getParameter("JNDI_CONTEXT_PROVIDER"));
			props.put("JNDI_FACTORY_CONTEXT", req
					.getParameter("JNDI_FACTORY_CONTEXT"));
			break;
		case EJB:
			props.put("DESCRIPTION", req
					.getParameter(DESCRIPTION));
			props.put("SERVER", req
					.getParameter("SERVER"));
			props.put("PORT", req
					.getParameter("PORT"));
			break;
		// HANA_SDA carries no description or server; its map holds USER, PASSWORD, PORT and
		// CREDENTIALSTORE only.
		case HANA_SDA:
			props.put("USER", req
					.getParameter("USER"));
			props.put("PASSWORD", req
					.getParameter("PASSWORD"));
			props.put("PORT", req
					.getParameter("PORT"));
			props.put("CREDENTIALSTORE", req
					.getParameter("CREDENTIALSTORE"));
			break;
		// Any type without a case throws here; the caller's catch of Throwable shows it as
		// INTERNAL_ERROR and nothing is stored.
		default:
			throw new Exception(
					"Invalid connection type");
		}
		return props;
	}
}
