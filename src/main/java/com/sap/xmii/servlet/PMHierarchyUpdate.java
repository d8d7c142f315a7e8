/*
 * Runs a PM hierarchy synchronization for one request and reports the outcome as a small HTML
 * page. Because service is overridden directly, every HTTP method is handled the same way. The
 * servlet requires MODE, NAMESPACE and USERNAME, builds a PICSynchronizationForPM from them, and
 * prints the Edit, New and Delete counts from the map it returns.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.servlet.cecatalog.CECatalogUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.PICSynchronizationForPM;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet that runs the PM hierarchy synchronization for the given mode, namespace and user
 * and writes the number of edited, added and deleted nodes as an HTML page.
 */
public class PMHierarchyUpdate extends HttpServlet
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = new Logger (Illuminator.class, LogCategory.PERMISSION_CHECK);

	public void init (ServletConfig cfg) throws ServletException
	{
		super.init (cfg);
	}

	protected void service (HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		// All three parameters are required. An empty string counts as missing, and the request
		// then ends with an error page before any synchronization starts.
		String mode = WebUtil.getParameter (req, "MODE");
		String nameSapce = WebUtil.getParameter (req, "NAMESPACE");
		String userName = WebUtil.getParameter (req, "USERNAME");
		if(StringUtil.isNullOrEmpty(mode) || StringUtil.isNullOrEmpty(nameSapce) || StringUtil.isNullOrEmpty(userName))
		{
			CECatalogUtil.displayError(resp, new LHException("MISSING_REQ_PARAMS"));
			return;
		}
		if (LOG.isDebugEnabled())
		{
			LOG.debug("Processing Mode [" + mode + "]");
		}
		try
		{
			// The constructor takes the namespace first, then the mode, then the user name, which
			// is not the order the parameters are read in.
			PICSynchronizationForPM picSynchronizationForPM = new PICSynchronizationForPM(nameSapce,mode,userName);
			Map<String, String> operationMap = picSynchronizationForPM.pmHierarchySynchronize();
			PrintWriter write = resp.getWriter();
			write.write("<html><body><h1>Operation Result</h1></br>");
			// A key absent from the map is concatenated as the text null, so the page still
			// renders.
			write.write("<h3>Total Number of Edited Node : "+operationMap.get("Edit")+"</h3></br>");
			write.write("<h3>Total Number of Newly Added Node : "+operationMap.get("New")+"</h3></br>");
			write.write("<h3>Total Number of Deleted Node : "+operationMap.get("Delete")+"</h3></br>");
			write.write("</body></html>");
		}
		catch (Exception e)
		{
			// Validation errors are rethrown, all other errors are only logged.
			if(e instanceof ETCValidationException)
			{
				throw new RuntimeException(e);
			}
			LOG.error("Error in invoking the pmHierarchyUpdate",e);
		}
	}
}
