/*
 * Answers XML requests about JRA/RFC functions for users who pass the development permission
 * check. The "Mode" parameter picks one of three handlers. Load builds sample XML for an RFC. List
 * searches RFC names through a connection factory. ListAdapters names the available adapters.
 * Every outcome, failures included, is written as UTF-8 XML, with an error document in place of an
 * HTTP error status; the writer is then closed and the session deleted.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.storage.connections.JRAConnection;
import com.sap.xmii.storage.connections.JRAUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.common.UserSecurityHelper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.Set;

import javax.resource.ResourceException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A client proxy for JCO, it allows the client to list the RFCs 
 * in an RFC library.  Also the proxy creates sample XML.
 */
public class JRAProxy extends HttpServlet
{
	private static final Logger LOG = new Logger(JRAProxy.class, LogCategory.XACUTE);

	public JRAProxy()
	{}

	/**
	 * 
	 * @see javax.servlet.http.HttpServlet#service(HttpServletRequest, HttpServletResponse)
	 */
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
		res.setHeader("Expires", "0");
		res.setHeader("Pragma", "no-cache");
		res.setContentType("text/xml; charset=UTF-8");
		// All output goes through this UTF-8 writer to match the declared charset; the finally
		// block flushes and closes it.
		PrintWriter os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));

		try
		{
			// Checked before any parameter is read; a refusal is thrown and reported through the
			// error document below.
			UserSecurityHelper.checkXacuteDevelopment(SessionHandler.getUser(req));
			String mode = WebUtil.getParameter(req, "Mode");
			String factoryName = WebUtil.getParameter(req, "FactoryName");
			String function = WebUtil.getParameter(req, "SAPRFC");
			// Absent or any value other than "true" (case ignored) yields false; the value is
			// handed on as the isNewRFC flag.
			boolean isNewRFC = Boolean.parseBoolean(WebUtil.getParameter(req, "Legacy"));
			Document results = null;
			if ("Load".equals(mode))
			{
				String sDirection = WebUtil.getParameter(req, "Direction");
				if (sDirection == null) {
					sDirection = "Inbound";
				}
				String requestXml =  WebUtil.getParameter(req, "RequestXML");
				results = handleLoad(factoryName, function, sDirection, requestXml, isNewRFC);
			}
			else if ("List".equals(mode))
			{
				results = handleList(factoryName, function);
			}
			else if ("ListAdapters".equals(mode))
			{
				results = handleListAdapters();
			}
			else
			{
				// A missing Mode parameter also ends here, since null matches none of the names.
				throw new Exception("Invalid Mode " + mode);
			}
			if (results == null)
			{
				throw new Exception("Could Not Generate Results");
			}
			os.println(XMLHandler.outputXMLDoc(results));
		}
		catch (Throwable ex)
		{
			LOG.error("JRA Proxy Error: " + ex.getMessage(), ex);
			try
			{
				// Any failure, even an Error, is turned into a fatal-error XML document on the
				// same writer; a failure while writing it is ignored.
				XMLHandler.outputXMLDoc(IllumXmlUtilities.createFatalErrorDocument("JRAProxy error: " + ex.getMessage()), os);
			}
			catch (Exception ex2)
			{}
			return;
		}
		finally
		{
			os.flush();
			os.close();

			SessionHandler.deleteSession(req);
		}
	}

	/**
	 * buildSampleXML returns a pair of documents; index 0 is returned for "Inbound", and index 1
	 * for any other direction such as "Outbound".
	 */
	private Document handleLoad(String factoryName, String function, String direction, String requestXml, boolean isNewRFC)
		throws Throwable
	{
		JRAConnection conn = new JRAConnection(factoryName);
		XMLDataType[] result = conn.buildSampleXML(function, requestXml, isNewRFC);
		if (direction.equals("Inbound"))
		{
			return result[0].getDocument();
		}
		else
		{
			return result[1].getDocument();
		}
	}

	private Document handleList(String factoryName, String function) throws Throwable
	{
		try
		{
			// A ResourceException is logged and replaced by the search-string error; any other
			// failure passes through unchanged.
			return JRAUtil.buildRFCList(factoryName, function);
		}
		catch (ResourceException ex)
		{
			LOG.error("JCO Proxy Error (handleList): " + ex.getLocalizedMessage(), ex);
			throw new LHException("NO_ENTRIES_FOR_SEARCH_STRING");
		}
	}

	/**
	 * Builds an AdapterList root with one Adapter child per set element, in the set's iteration
	 * order; an empty set gives an empty root.
	 */
	private Document handleListAdapters() throws Exception
	{
		Set adapterSet = JRAUtil.getAdapterSet();
		Document doc = XMLHandler.createDocument();
		Element eHeader = doc.createElement("AdapterList");
		doc.appendChild(eHeader);
		Iterator i = adapterSet.iterator();
		while (i.hasNext())
		{
			String value = (String) i.next();
			Element eValue = doc.createElement("Adapter");
			XMLHandler.setNodeValue(eValue, value);
			eHeader.appendChild(eValue);
		}
		return doc;
	}

}
