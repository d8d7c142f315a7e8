/*
 * Renders SPC chart data through LHSPCXMLRenderer after a permission check for the "SPCXMLServlet"
 * service. A single LocalServiceConnection built from the request is passed both to the renderer's
 * constructor and to its render call. The session is deleted in a finally block, whether rendering
 * succeeds or fails.
 */
package com.sap.xmii.servlet;

import com.sap.xmii.Illuminator.gui.spcchart.LHSPCXMLRenderer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.SystemPermissionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class SPCXMLServlet extends HttpServlet
{
   private static final Logger LOG = new Logger(SPCXMLServlet.class, LogCategory.ILLUMINATOR);

   public void init(ServletConfig cfg) throws ServletException
   {
      super.init(cfg);
   }

   public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
   {
      // Check for renderer access
      User user = SessionHandler.getUser(req);
      // The check comes before any rendering; on failure the session is deleted and an
      // LHException is thrown.
      if (!SystemPermissionManager.hasPermission("SPCXMLServlet", user))
      {
         LOG.error("Invalid permission to access service SPCXMLServlet");
         SessionHandler.deleteSession(req);
         throw new LHException("UNAUTHORIZED_SERVICE_ACCESS", "SPCXMLServlet");
      }
      if (req.getCharacterEncoding() != null)
      {
         // Re-applies the declared request encoding before the request is handed to the renderer.
         req.setCharacterEncoding(req.getCharacterEncoding());
      }
      LocalServiceConnection conn = new LocalServiceConnection(req);
      try
      {
         LHSPCXMLRenderer renderer = new LHSPCXMLRenderer(req, res, conn);
         renderer.render(conn);
      }
      catch (Exception e)
      {
         // Any rendering failure is rethrown as a ServletException.
         throw new ServletException(e.getMessage(), e);
      }
      finally
      {
         // Delete the session
         SessionHandler.deleteSession(req);
      }
   }
}
