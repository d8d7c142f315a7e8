package com.sap.xmii.system;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * Session listener.
 * Listens for adds and removes of sessions 
 */
public final class SessionListener implements HttpSessionListener {
	private static final Logger LOG = new Logger(SessionListener.class);

	/**
	 * Registers a session with the SessionHandler
	 */
	public void sessionCreated(HttpSessionEvent event) {
		if (LOG.isDebugEnabled()) LOG.debug("Creating session " + event);
		SessionHandler.addSession(event.getSession());
	}

	/**
	 * Removes a session from the SessionHandler
	 */
	public void sessionDestroyed(HttpSessionEvent event) {
		if (LOG.isDebugEnabled()) LOG.debug("Destroying session " + event);
		SessionHandler.removeSession(event.getSession());
	}
}
