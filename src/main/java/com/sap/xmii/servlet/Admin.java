/*
 * Runs a named admin handler for the request, then forwards to a caller-supplied JSP and ends the
 * session. The handler is looked up either as a stateless instance or through the dispatcher's
 * regular lookup, depending on the "stateless" flag. A handler that reports a download wrote its
 * own output, so the forward is skipped for it. Any handler failure is logged and passed to the
 * forwarded page as the "error" request attribute.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.gui.handlers.AbstractHandler;
import com.sap.xmii.Illuminator.gui.handlers.HandlerDispatcher;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class Admin extends HttpServlet
{   
	private static Logger LOG = new Logger(Admin.class);
	public static final String LOGOUT = "logout";

	public void init(ServletConfig config) throws ServletException
	{
	}

	public void service(HttpServletRequest request, HttpServletResponse response)
			 throws ServletException, IOException
	{
		request.getHeader("Content-Type");

		String handlerClassName = IllumWebUtil.sapEncodeURL(request.getParameter("handler"));
		String responseURL = IllumWebUtil.sapEncodeURL(request.getParameter("responseURL"));

		// Boolean.valueOf gives true only for "true" in any letter case; a missing or other value
		// selects the non-stateless lookup.
		boolean stateless = Boolean.valueOf(request.getParameter("stateless")).booleanValue();
		if (LOG.isDebugEnabled())
        	LOG.debug("Parameters: [handler=" + handlerClassName + ",stateless" +
                      stateless + ",responseUrl=" + responseURL + "]");
		
        try
        {
        	AbstractHandler handler = null;
        	if (stateless) {
        		handler = HandlerDispatcher.getStatelessHandler(request, handlerClassName);
        	} else {
        		handler = HandlerDispatcher.getHandler(request, handlerClassName);
        	}
        	// A null handler or any exception from processing lands in the catch below, so the
        	// forward and session cleanup still run.
        	handler.processRequest(request, response);
        	if (handler.isDownload()) {
        		// Clearing responseURL makes the forward check below fail, so nothing is written
        		// over the downloaded content.
        		responseURL = null;
        		handler.setDownload(false);
        	}
        } catch (Exception e) {
        	request.setAttribute("error", e.getLocalizedMessage());
        	LOG.error("Error processing request", e);
        }
        
        // Forwards only to a JSP page outside the content folder /CM, checked on the path as the container decodes it
        String checkURL = responseURL == null ? "" : "/" + IllumWebUtil.urlDecode(responseURL).replace('\\', '/')
                .toUpperCase(Locale.ROOT).replaceFirst("(?s)[?;].*", "");
        // The leading "/" added to checkURL lets a relative path be caught too: "cm/x.jsp?a=1"
        // becomes "/CM/X.JSP", which contains "/CM/" and is not forwarded.
        if (!StringUtil.isNullOrEmpty(responseURL) && !checkURL.contains("..")
                && !checkURL.contains("WEB-INF") && !checkURL.contains("META-INF")
                && !checkURL.contains("/CM/") && checkURL.endsWith(".JSP")) {
        	RequestDispatcher dispatcher = request.getRequestDispatcher(responseURL);
        	dispatcher.forward(request, response);
        }
        
        // This runs after a forward or a skipped one, since handler exceptions are caught above.
        SessionHandler.deleteSession(request);
	}
}
