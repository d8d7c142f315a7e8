/*
 * Serves a chart either as a rendered image or as a small HTML page whose IMG tag points back at
 * this servlet. A caller must hold the "ChartServlet" or "DynamicPageGenerator" permission, or the
 * session is deleted and an exception is thrown. The HTMLPage parameter picks the branch. In page
 * mode the request's other parameters are copied into the image URL with HTMLPage forced to false,
 * so the browser's follow-up request takes the rendering branch. The session is deleted at the end
 * of each completed request.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.SystemPermissionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.applet.chart.server.CommonChartRenderer;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ChartServlet extends HttpServlet 
{
    /**
     * Class logger
     */
    private static final Logger LOG = new Logger(ChartServlet.class);
    /**
     * HTML Page parameter name
     */
    private final static String HTMLPAGE_PARAMETER = "HTMLPage";
    
    public void init(ServletConfig cfg) throws ServletException 
    {
        super.init(cfg);
    }
    
    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException 
    {
        User user = SessionHandler.getUser(req);
    	// Either permission is enough; the session is removed before the throw, so a refused
    	// caller keeps no session.
    	if (!SystemPermissionManager.hasPermission("ChartServlet", user) && 
    		!SystemPermissionManager.hasPermission("DynamicPageGenerator", user))
    	{
    		LOG.error("Invalid permission to access service ChartServlet");
    		SessionHandler.deleteSession(req);
    		throw new LHException("UNAUTHORIZED_SERVICE_ACCESS", "ChartServlet");
    	}
    	
    	if (req.getCharacterEncoding() != null) {
            req.setCharacterEncoding(req.getCharacterEncoding());            
        }
    	
    	// Check if page rather than image is requested.
    	boolean bHTMLPage = LHUtilFunctions.parseBooleanValue(WebUtil.getParameter(req,HTMLPAGE_PARAMETER));
    	if (LOG.isDebugEnabled())
    		LOG.debug("Build HTML page is " + bHTMLPage);
    	
    	if (bHTMLPage)
    	{
    		buildDynamicPage(req, res); 
    	}
    	else
    	{
    		// The image is rendered through a local service connection bound to this request
    		// rather than through a network call.
    		CommonChartRenderer.render(req, res, 0, new LocalServiceConnection(req));
    	}
    	
    	// Not reached if rendering throws, since nothing here catches exceptions from either
    	// branch.
    	SessionHandler.deleteSession(req);
    }
    
    private void buildDynamicPage(HttpServletRequest req, HttpServletResponse res)
    {
    	res.setContentType("text/html");
    	res.setHeader("Expires", "0");
        res.setHeader("Pragma", "no-cache");
        try 
        {
        	PrintWriter out = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
        	
        	// Check if only IMG tag is needed, in case the page 
        	// is embedded into another page as an Iframe
        	boolean bSSI = LHUtilFunctions.parseBooleanValue(WebUtil.getParameter(req, "SSI"));
        	if (LOG.isDebugEnabled())
        		LOG.debug("Image is embedded in another page is " + bSSI);
        	
        	// With SSI set, only the bare IMG tag is written, so the output can sit inside a page
        	// that already has its own HTML, HEAD and BODY.
        	if (!bSSI)
        	{        	
        		out.println("<HTML>");
        		out.println("<HEAD>");
        		out.println("<TITLE>");
        		out.println("Illuminator Chart Server");
        		out.println("</TITLE>");
        	
        		int nRefreshRate = LHUtilFunctions.parseIntegerValue(WebUtil.getParameter(req, "RefreshRate"));
        		// A missing or non-positive RefreshRate adds no refresh tag, so the page loads
        		// once.
        		if (nRefreshRate > 0)
        			out.println("<META HTTP-EQUIV='Refresh' content='" + nRefreshRate + "'>");
        		out.println("<META HTTP-EQUIV='Expires' content='0'>");
        		out.println("<META HTTP-EQUIV='Pragma' content='no-cache'>");
        		out.println("<META HTTP-EQUIV='Cache-Control' content='no-cache'>");
        		out.println("</HEAD>");
        		out.println("<BODY>");
        	}
        	
        	// HTMLPage=false is written first, and incoming HTMLPage parameters are skipped in any
        	// letter case, so the image URL holds exactly one HTMLPage value.
        	StringBuffer sbQuery = new StringBuffer();
        	
        	// Ensure the image rather than the page is requested
        	sbQuery.append(HTMLPAGE_PARAMETER);
        	sbQuery.append("=");
        	sbQuery.append("false");

        	for (Enumeration e=req.getParameterNames(); e.hasMoreElements();) 
        	{
        	    String strParamName = (String) e.nextElement();
        	    if (!strParamName.equalsIgnoreCase(HTMLPAGE_PARAMETER))
        	    {	        	    
	                String[] strParamValues = req.getParameterValues(strParamName);
	                // Each value of a repeated parameter is appended as its own pair:
	                // Width=300&Tag=a&Tag=b from the request yields
	                // "HTMLPage=false&Width=300&Tag=a&Tag=b", with names and values passed through
	                // sapEncodeURL.
	                for (int j=0; j < strParamValues.length; j++) 
	                {	                   
	                    sbQuery.append("&");
	                    sbQuery.append(IllumWebUtil.sapEncodeURL(strParamName));
	                    sbQuery.append("=");
	                    sbQuery.append(IllumWebUtil.sapEncodeURL(strParamValues[j]));
	                }
        	    }
        	}
    		// The image URL is built from the server URL of the incoming request, so the browser
    		// calls back the same server.
    		RemoteServiceConnection conn = new RemoteServiceConnection(WebInfo.getServerURL(req));
	        String url = conn.getServletURL("ChartServlet") + "?" + sbQuery.toString();
	        if (LOG.isDebugEnabled())
	        	LOG.debug("Image URL is " + url);
	        out.println("<IMG SRC=\"" + url + "\" ALT=\"Dynamically Generated Image\"/>");
	        
        	if (!bSSI)
        	{        	
        		out.println("</BODY>");
        		out.println("</HTML>");
        	}
        	
        	// Closing the writer also closes the response output stream, so nothing can be written
        	// to the response after this.
        	out.flush();
        	out.close();
        }
        catch (IOException e) 
        {
        	// Write failures are only logged, so the caller gets no error, and the session is
        	// still deleted afterwards.
        	LOG.error(e);
        }    	
    } // buildDynamicPage

}
