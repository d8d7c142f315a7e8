/*
 * Serves JNLP descriptors for the logic editor. service picks a descriptor by the end of the
 * request URI: two fixed library lists, or one built from the component catalog for a deployed jar
 * whose name matches the requested file. Built descriptors are kept in a static cache as templates
 * that still hold their placeholders, so each request fills in its own codebase and heap size.
 * clearJnlpCache empties the cache so that later requests rebuild from the catalog. The finally
 * block closes the output stream and deletes the session on both the success and the error path.
 */
package com.sap.xmii.servlet;

import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.components.DeployedJarInfo;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class JNLPServlet extends HttpServlet
{
	/**
	 * Heap limit in megabytes; "m" is appended on substitution, so 128 becomes "128m" in
	 * max-heap-size.
	 */
	private static final int maxHeapSize = 128;

	/**
	 * Shared by all requests; keys are "SAP_Libs.jnlp", "Apache_Libs.jnlp" or a
	 * custom jar name without the ".jnlp" suffix.
	 */
	private static Map<String, String> jnlpMap = new ConcurrentHashMap<String, String>();

	private static final Logger LOG = new Logger(JNLPServlet.class);

	public void init(ServletConfig cfg) throws ServletException
	{
		super.init(cfg);
	}

	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{

		//default the request charset to UTF-8
		if (req.getCharacterEncoding() == null)
		{
			req.setCharacterEncoding("UTF-8");
		}
		else
		{
			// Re-setting the existing encoding leaves it unchanged; only a missing encoding is
			// defaulted.
			req.setCharacterEncoding(req.getCharacterEncoding());
		}
		res.setContentType("text/html; charset=UTF-8");
		res.setHeader("Expires", "0");
		res.setHeader("Pragma", "no-cache");

		try
		{
			String uri = req.getRequestURI();
			// Every jar href is resolved against this codebase, which is the server URL plus the
			// /XMII/CMSLogicEditor path.
			String codebase = WebInfo.getServerURL(req) + "/XMII/CMSLogicEditor";
			String output = null;

			if (uri.endsWith("CMSLogicEditor/SAP_Libs.jnlp"))
			{
				//get SAP standard libraries
				output = getSAPLibsJNLP(codebase);
			}
			else if (uri.endsWith("CMSLogicEditor/Apache_Libs.jnlp"))
			{
				//get most Apache libraries
				output = getApacheLibsJNLP(codebase);
			}
			else
			{
				//get custom action JNLP
				String filename = FileConstants.getFileNameFromPath(uri);
				// Any URI not ending in the two fixed names falls here; loadCustomAction strips a
				// trailing ".jnlp" before looking the name up.
				output = loadCustomAction(filename, codebase);
			}
			if (output == null)
			{
				// A null descriptor is thrown rather than returned so the catch below turns it
				// into the same 500 response as any other failure.
				throw new LHException("NO_FILE_FOUND", uri);
			}
			//write the output as UTF-8
			res.getOutputStream().write(output.getBytes("UTF-8"));
			res.getOutputStream().flush();
		}
		catch (Exception ex)
		{
			LOG.error("Internal Error", ex);
			// Every failure, including an unknown jar name, becomes a bare 500; the finally block
			// still runs afterwards.
			res.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
			return;
		}
		finally
		{
			try
			{
				// Close errors are ignored so that the session deletion below still runs.
				res.getOutputStream().close();
			}
			catch (Exception ex)
			{}

			SessionHandler.deleteSession(req);
		}
	}

	private static String getSAPLibsJNLP(String codebase)
	{
		String file = null;
		// Two concurrent first requests may both build the same text; the later put simply
		// overwrites an identical value.
		if (jnlpMap.containsKey("SAP_Libs.jnlp"))
		{
			file = jnlpMap.get("SAP_Libs.jnlp");
		}
		else
		{
			StringBuffer buf = new StringBuffer();
			buf.append("<jnlp spec=\"1.0+\" codebase=\"CODEBASE_VALUE\">");
			buf.append("<information>");
			buf.append("<title>SAP_Libs</title>");
			buf.append("<vendor>SAP</vendor>");
			buf.append("</information>");
			buf.append("<security><all-permissions/></security>");
			buf.append("<resources>");
			buf.append("<j2se version=\"1.5+\" max-heap-size=\"MAX_HEAP_SIZE_VALUE\"/>");
			buf.append("<jar href=\"frog.jar\" download=\"eager\"/>");
			buf.append("</resources>");
			buf.append("<component-desc/>");
			buf.append("</jnlp>");
			file = buf.toString();
			jnlpMap.put("SAP_Libs.jnlp", file);
		}
		// The cached string is not altered, because replaceAll returns a new string, so the
		// placeholders stay available for the next request's codebase.
		file = file.replaceAll("CODEBASE_VALUE", codebase);
		file = file.replaceAll("MAX_HEAP_SIZE_VALUE", maxHeapSize+"m");
		return file;
	}

	private static String getApacheLibsJNLP(String codebase)
	{
		String file = null;
		if (jnlpMap.containsKey("Apache_Libs.jnlp"))
		{
			file = jnlpMap.get("Apache_Libs.jnlp");
		}
		else
		{
			StringBuffer buf = new StringBuffer();
			buf.append("<jnlp spec=\"1.0+\" codebase=\"CODEBASE_VALUE\">");
			buf.append("<information>");
			buf.append("<title>Apache_Libs</title>");
			buf.append("<vendor>Apache</vendor>");
			buf.append("</information>");
			buf.append("<security><all-permissions/></security>");
			buf.append("<resources>");
			buf.append("<j2se version=\"1.5+\" max-heap-size=\"MAX_HEAP_SIZE_VALUE\"/>");
			buf.append("<jar href=\"batik-all.jar\" download=\"eager\"/>");
			buf.append("<jar href=\"commons-logging.jar\" download=\"eager\"/>");
			buf.append("<jar href=\"servletapi-2.3.jar\" download=\"eager\"/>");
			buf.append("<jar href=\"jax-1_1-fr-qname-class.jar\" download=\"eager\"/>");
			buf.append("<jar href=\"wsdl4j.jar\" download=\"eager\"/>");
			buf.append("</resources>");
			buf.append("<component-desc/>");
			buf.append("</jnlp>");
			file = buf.toString();
			jnlpMap.put("Apache_Libs.jnlp", file);
		}
		file = file.replaceAll("CODEBASE_VALUE", codebase);
		file = file.replaceAll("MAX_HEAP_SIZE_VALUE", maxHeapSize+"m");
		return file;
	}

	private String loadCustomAction(String targetName, String codebase)
	{
		DeployedJarInfo[] jarList = ComponentCatalogManager.getLocalInstance().getAssemblyList();
		if (targetName.endsWith(".jnlp"))
		{
			// Drops the five characters of ".jnlp", so "Foo.jar.jnlp" becomes "Foo.jar", which is
			// then compared with catalog jar names and used as the cache key.
			targetName = targetName.substring(0, targetName.length() - 5);
		}
		String file = null;
		if (jnlpMap.containsKey(targetName))
		{
			file = jnlpMap.get(targetName);
		}
		else
		{
			// The loop does not stop at a match; if several entries carry the same name, the last
			// one's descriptor is the one kept and cached.
			for (int i = 0, n = jarList.length; i < n; i++)
			{
				DeployedJarInfo jarInfo = jarList[i];
				if (jarInfo != null)
				{
					String jarName = jarInfo.getJarName();
					if (jarName != null && jarName.length() > 0 && jarName.equals(targetName))
					{
						StringBuffer buf = new StringBuffer();
						buf.append("<jnlp spec=\"1.0+\" codebase=\"CODEBASE_VALUE\">");
						buf.append("<information>");
						buf.append("	<title>" + jarName + " libraries</title>");
						buf.append("	<vendor>Custom</vendor>");
						buf.append("</information>");
						// All-permissions is requested only for jars the catalog marks as
						// requiring security, unlike the two fixed descriptors, which always
						// request it.
						if (jarInfo.isRequiresSecurity())
						{
							buf.append("<security><all-permissions/></security>");
						}
						buf.append("<resources>");
						buf.append(" <j2se version=\"1.5+\" max-heap-size=\"MAX_HEAP_SIZE_VALUE\"/> ");
						buf.append(" <jar href=\"" + jarName + "\" download=\"eager\"/> ");
						// Each dependency name from the catalog becomes another eager jar entry
						// resolved against the same codebase.
						List dependencies = ComponentCatalogManager.getLocalInstance().getDependencies(jarName);
						if (dependencies != null)
						{
							Iterator d = dependencies.iterator();
							while (d.hasNext())
							{
								String sDependantJar = (String) d.next();
								buf.append(" <jar href=\"" + sDependantJar + "\" download=\"eager\"/> ");
							}
						}
						buf.append("</resources>");
						buf.append("<component-desc/>");
						buf.append("</jnlp>");
						file = buf.toString();
						jnlpMap.put(targetName, file);
					}
				}
			}
		}
		// With no matching jar, file stays null, nothing is cached, and service reports the error.
		if( file != null ) {
			file = file.replaceAll("CODEBASE_VALUE", codebase);
			file = file.replaceAll("MAX_HEAP_SIZE_VALUE", maxHeapSize+"m");
		}
		return file;
	}

	public static void clearJnlpCache()
	{
		// After clearing, the next request for any descriptor rebuilds it, picking up the
		// catalog's current jars, dependencies and security flags.
		jnlpMap.clear();
	}
}
