/*
 * Serves SPC charts over HTTP in one of two modes, chosen by the HTMLPage flag, after a permission
 * check for the "SPCChartServlet" service. In direct mode CommonChartRenderer writes the chart to
 * the response. In page mode buildDynamicPage writes HTML whose IMG tag points back at this
 * servlet with HTMLPage=false and the other parameters copied, so the browser's image request
 * takes the direct path. The session is deleted after either path returns.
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
import com.sap.xmii.system.LogCategory;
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

public class SPCChartServlet extends HttpServlet
{
   private static final Logger LOG = new Logger(SPCChartServlet.class, LogCategory.ILLUMINATOR);
   /**
    * Read as the mode flag in service; buildDynamicPage also drops the caller's value under this
    * name and forces false in the image URL.
    */
   static final String HTMLPAGE_PARAMETER = "HTMLPage";

   public void init(ServletConfig cfg) throws ServletException
   {
      super.init(cfg);
   }

   public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
   {
      // Check for renderer access
      User user = SessionHandler.getUser(req);
      // Permission is checked before any parameter is read or output written; without it the
      // session is deleted and an LHException is thrown.
      if (!SystemPermissionManager.hasPermission("SPCChartServlet", user))
      {
         LOG.error("Invalid permission to access service SPCChartServlet");
         SessionHandler.deleteSession(req);
         throw new LHException("UNAUTHORIZED_SERVICE_ACCESS", "SPCChartServlet");
      }
      if (req.getCharacterEncoding() != null)
      {
         // Re-applies the encoding the request declared before any parameter is read.
         req.setCharacterEncoding(req.getCharacterEncoding());
      }
      // HTMLPage
      boolean bHTMLPage = LHUtilFunctions.parseBooleanValue(WebUtil.getParameter(req, HTMLPAGE_PARAMETER));
      if (LOG.isDebugEnabled())
      {
         LOG.debug("Build HTML page is " + bHTMLPage);
      }
      if (bHTMLPage)
      {
         buildDynamicPage(req, res);
      }
      else
      {
         // The direct path passes the request, the response and a LocalServiceConnection built
         // from this request to the renderer.
         CommonChartRenderer.render(req, res, 1, new LocalServiceConnection(req));
      }
      // Delete the session
      SessionHandler.deleteSession(req);
   }

   /**
    * Writes a no-cache page (or only an IMG tag when SSI is true) whose image source re-invokes
    * this servlet in direct mode; an IOException is logged, not rethrown, so the response may be
    * partial.
    */
   private void buildDynamicPage(HttpServletRequest req, HttpServletResponse res)
   {
      res.setContentType("text/html");
      res.setHeader("Expires", "0");
      res.setHeader("Pragma", "no-cache");
      try
      {
         PrintWriter out = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
         boolean bSSI = LHUtilFunctions.parseBooleanValue(WebUtil.getParameter(req, "SSI"));
         if (LOG.isDebugEnabled())
         {
            LOG.debug("Image is embedded in another page is " + bSSI);
         }
         // With SSI false the output gets a full HTML, HEAD and BODY frame; with SSI true only the
         // IMG line is written, so it can sit inside another page.
         if (bSSI == false)
         {
            out.println("<HTML>");
            out.println("<HEAD>");
            out.println("<TITLE>");
            out.println("Illuminator SPC Chart Server");
            out.println("</TITLE>");
            int nRefreshRate = LHUtilFunctions.parseIntegerValue(WebUtil.getParameter(req, "RefreshRate"));
            // Only a positive rate adds a Refresh tag: RefreshRate=30 reloads the page, and with
            // it the image, every 30 seconds, while 0 or less writes none.
            if (nRefreshRate > 0)
            {
               out.println("<META HTTP-EQUIV='Refresh' content='" + nRefreshRate + "'>");
            }
            out.println("<META HTTP-EQUIV='Expires' content='0'>");
            out.println("<META HTTP-EQUIV='Pragma' content='no-cache'>");
            out.println("<META HTTP-EQUIV='Cache-Control' content='no-cache'>");
            out.println("</HEAD>");
            out.println("<BODY>");
         }
         StringBuffer sbQuery = new StringBuffer();
         sbQuery.append(HTMLPAGE_PARAMETER + "=false");
         Enumeration e = req.getParameterNames();
         while (e.hasMoreElements())
         {
            String strParamName = (String) e.nextElement();
            // The caller's HTMLPage, in any letter case, is skipped so only the forced false value
            // remains; every other parameter is copied once per value, so Tag=a&Tag=b stays
            // Tag=a&Tag=b.
            if (strParamName.equalsIgnoreCase(HTMLPAGE_PARAMETER) == false)
            {
               String[] strParamValues = req.getParameterValues(strParamName);
               for (int j = 0; j < strParamValues.length; j++)
               {
                  sbQuery.append("&");
                  sbQuery.append(IllumWebUtil.sapEncodeURL(strParamName));
                  sbQuery.append("=");
                  sbQuery.append(IllumWebUtil.urlEncode(strParamValues[j]));
               }
            }
         }
         RemoteServiceConnection conn = new RemoteServiceConnection(WebInfo.getServerURL(req));
         // For example, input HTMLPage=true&Mode=X gives the connection's SPCChartServlet URL
         // followed by ?HTMLPage=false&Mode=X.
         String url = conn.getServletURL("SPCChartServlet") + "?" + sbQuery.toString();
         if (LOG.isDebugEnabled())
         {
            LOG.debug("Image URL is " + url);
         }
         out.println("<IMG SRC=" + IllumWebUtil.sapEncodeHTML(url) + " ALT=\"Dynamically Generated Image\"/>");
         if (bSSI == false)
         {
            out.println("</BODY>");
            out.println("</HTML>");
         }
         // Flushing before closing pushes the buffered UTF-8 output to the response stream.
         out.flush();
         out.close();
      }
      catch (IOException e)
      {
         LOG.error(e);
      }
   }
}
