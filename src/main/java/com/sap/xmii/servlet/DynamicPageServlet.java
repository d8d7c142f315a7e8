package com.sap.xmii.servlet;

import com.google.gson.Gson;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.SystemPermissionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.templates.ObjectRender;
import com.sap.xmii.Illuminator.templates.TemplateConstants;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Properties;
import java.util.TreeMap;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Builds the page that shows a display template with the rows of a query template, as the
 * Workbench's Generate Sample, its page generator and the MDO and KPI tests ask for it. The request
 * parameters (QueryTemplate, DisplayTemplate or the properties of an unsaved display template,
 * Applet, Width, Height, MDODefinition and the inputs) become the applet's parameters, or the
 * properties of the UI5 object when Applet names one.
 */
public class DynamicPageServlet extends HttpServlet
{
	private static final Logger LOG = new Logger(DynamicPageServlet.class);

	/**
	 * Parameters that ask for the page or sign the user in; they are not passed to the object.
	 */
	private static final String[] RESERVED_PARAMETERS = { "btnGeneratePage", "Content-Type", "JSESSIONID",
			"IllumLoginName", "IllumLoginPassword", "session" };

	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		User user = SessionHandler.getUser(req);
		try
		{
		if (!SystemPermissionManager.hasPermission("DynamicPageServlet", user) &&
			!SystemPermissionManager.hasPermission("DynamicPageGenerator", user))
		{
			LOG.error("Invalid permission to access service DynamicPageServlet");
			throw new LHException("UNAUTHORIZED_SERVICE_ACCESS", "DynamicPageServlet");
		}

		Properties props = new Properties();
		for (Enumeration e = req.getParameterNames(); e.hasMoreElements();)
		{
			String name = (String) e.nextElement();
			if (!isReserved(name))
			{
				props.setProperty(name, req.getParameter(name));
			}
		}

		res.setContentType("text/html; charset=UTF-8");
		res.setHeader("Expires", "0");
		res.setHeader("Pragma", "no-cache");
		PrintWriter out = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));

		// With SSI the page is embedded in another one, so only the object is written.
		boolean bSSI = LHUtilFunctions.parseBooleanValue(WebUtil.getParameter(req, "SSI"));
		if (!bSSI)
		{
			out.println("<HTML>");
			out.println("<HEAD>");
			out.println("<TITLE>Dynamic Page</TITLE>");
			out.println("<META HTTP-EQUIV='Expires' content='0'>");
			out.println("<META HTTP-EQUIV='Pragma' content='no-cache'>");
			out.println("</HEAD>");
			out.println("<BODY>");
		}

		String applet = props.getProperty("Applet");
		String json = new Gson().toJson(new TreeMap<Object, Object>(props));
		if (ObjectRender.i5CHART_DOCTYPE.equals(applet))
		{
			ObjectRender.renderi5Chart(props, json, out);
		}
		else if (ObjectRender.i5GRID_DOCTYPE.equals(applet))
		{
			ObjectRender.renderi5Grid(props, json, out);
		}
		else if (ObjectRender.i5SPCCHART_DOCTYPE.equals(applet))
		{
			ObjectRender.renderi5SPCChart(props, json, out);
		}
		else if (TemplateConstants.VALUE_HELP.equals(applet))
		{
			ObjectRender.renderi5ValueHelp(props, json, out);
		}
		else
		{
			ObjectRender.renderApplet(props, out, user);
		}

		if (!bSSI)
		{
			out.println("</BODY>");
			out.println("</HTML>");
		}
		out.flush();
		out.close();

		}
		finally
		{
			SessionHandler.deleteSession(req);
		}
	}

	private static boolean isReserved(String name)
	{
		for (int i = 0; i < RESERVED_PARAMETERS.length; i++)
		{
			if (RESERVED_PARAMETERS[i].equalsIgnoreCase(name))
			{
				return true;
			}
		}
		return false;
	}
}
