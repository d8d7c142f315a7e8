package com.sap.xmii.Illuminator.logging;

import com.sap.xmii.system.AuditLogger;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * AuditLog class writes to the audit log.
 * 
 */
public class AuditLog {
	/**
	 * Every entry goes through the audit logger rather than the ordinary application log.
	 */
	private static final Logger LOG = new AuditLogger(AuditLog.class);

	/**
	 * Logs a message into audit logger
	 * 
	 * @param request
	 *            HTTPServlet request
	 * @param action
	 *            Action being performed ex. "Login failed", "Logout", etc.
	 * @param object
	 *            Object v/s which action is being performed ex. user name etc.
	 * @param element
	 *            Srings which provides addtional information about the message
	 */
	public static void admin(HttpServletRequest request, String action, String object, String element) {
		String ip = getIPAddress(request);
		String username = SessionHandler.getUsername(request);
		// The array order fixes the placeholder numbers: ip is {0} and username is {1}, so the
		// pattern prints the user before the address.
		Object[] insertValues = new Object[] { ip, username, action, object, element };
		// MessageFormat treats single quotes in the pattern as escapes; the inserted values are
		// not parsed, so quotes inside action or object print as given.
		LOG.info(java.text.MessageFormat.format(
				"{1} [IP {0}] - Action: {2}; Object: {3}; Value: {4}", insertValues));
	}

	/**
	 * Logs a message into audit logger
	 * 
	 * @param request
	 *            HTTPServlet request
	 * @param message
	 *            Message to be printed into audit logger
	 */
	public static void logMessage(HttpServletRequest request, String message) {
		String ip = getIPAddress(request);
		String username = SessionHandler.getUsername(request);
		Object[] insertValues = new Object[] { ip, username, message };
		LOG.info(java.text.MessageFormat.format("{1} [IP {0}] - {2}", insertValues));
	}

	/**
	 * Generate audit log for an action on a template
	 * 
	 * @param request
	 *            HTTPServlet request
	 * @param action
	 *            Action being performed ex. "Executed", "Login failed", "Logout", etc.
	 * @param template
	 *            Information regarding the template which is executed
	 */
	public static void template(HttpServletRequest request, String action, String template) {
		String ip = getIPAddress(request);
		String username = SessionHandler.getUsername(request);
		Object[] insertValues = new Object[] { ip, username, action, template };
		LOG.info(java.text.MessageFormat.format("{1} [IP {0}] - Action: {2}; Template: {3}",
				insertValues));
	}

	/**
	 * Falls back to "Unknown" so the audit line never shows a null address; a null request still
	 * fails here.
	 */
	private static String getIPAddress(HttpServletRequest request) {
		String ip = request.getRemoteAddr();
		if (ip == null)
			ip = "Unknown";
		return ip;
	}
}
