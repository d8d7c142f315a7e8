package com.sap.xmii.Illuminator.gui.handlers;

import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Base class for the request handlers of the administration pages.
 * 
 * To manage messages and errors, it uses the localizer.
 */
public abstract class AbstractHandler {

	protected Localizer localizer = null;

	/**
	 * Set by subclasses after they have streamed a file, so the caller knows the response body is
	 * already written.
	 */
	protected boolean download = false;

	/**
	 * This method is used to indicate if a page has sent a file download back to the client.
	 * 
	 * @param value true if a file download was sent
	 */
	public void setDownload(boolean value){
		download = value;
	}
	
	/**
	 * This method is used by pages to check if they have sent a file download to the client or not.
	 * 
	 * @return true if a file download was sent
	 */
	public boolean isDownload(){
		return download;
	}

	/**
	 * This method must be implemented to provide one time initialization functionality
	 */
	public abstract void init(Object[] arr);

	/**
	 * This method must be implemented to process a HTTP Servlet Request
	 * 
	 * @param req  HttpServletRequest
	 * @param resp HttpServletResponse
	 * @throws ServletException Servlet error while processing the request
	 * @throws IOException      I/O error while processing the request
	 */
	protected abstract void process(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException;

	/**
	 * This method sets up the localizer for the request and then processes it
	 * 
	 * @param req  HttpServletRequest
	 * @param resp HttpServletResponse
	 * @throws ServletException Servlet error while processing the request
	 * @throws IOException      I/O error while processing the request
	 */
	public final void processRequest(HttpServletRequest req,
			HttpServletResponse resp) throws ServletException, IOException {

		// SessionHandler.getUser is expected to return a user here; the locale check below
		// dereferences it without a null test.
		User user = SessionHandler.getUser(req);

		// A user locale is used only when it differs in language from the browser locale; when the
		// languages match, the request-based localizer is built instead.
		if (null != (user.getLocale()) && !user.getLocale().getLanguage().equals(req.getLocale().getLanguage())) {
			// The locale from the user settings takes precedence over the browser locale
			localizer = new Localizer(user.getLocale());
		} else {
			localizer = new Localizer(req);
		}

		// The localizer must be set before process runs, because subclasses read it for every
		// message and error they report.
		process(req, resp);

	}
	
}
