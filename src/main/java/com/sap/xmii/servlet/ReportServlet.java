/*
 * Serves report pages. Each request, whatever its HTTP method, is checked for the ReportServlet
 * system permission. Its URI is then mapped to a file under the web application's root folder and
 * handed to ReportParser, which writes the formatted report into the response. After the
 * permission check, the response stream is closed and the session deleted whether or not the
 * report succeeds.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.gui.irpt.ReportParser;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.SystemPermissionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.File;
import java.io.IOException;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportServlet extends HttpServlet
{
    private static final Logger LOG = new Logger (ReportServlet.class);

    public void init(ServletConfig cfg) throws ServletException
    {
        super.init(cfg);
    }

    @Override
    public void service (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        callCustomParserForCR (req, res);
    }

    //Parses the requested report file, the response will contain the formatted report
    private void callCustomParserForCR (HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
    {
        User user = SessionHandler.getUser (req);
        // Without the permission, the session is deleted and an exception is thrown before any
        // response header is set.
        if (!SystemPermissionManager.hasPermission ("ReportServlet", user))
        {
            LOG.error("Invalid permission to access service ReportServlet");
            SessionHandler.deleteSession(req);
            throw new LHException ("UNAUTHORIZED_SERVICE_ACCESS", "ReportServlet");
        }
        
        // The request encoding has to be set before any parameter is read, so requests that
        // declare no encoding are read as UTF-8.
        if(req.getCharacterEncoding() == null)
        {
        	 req.setCharacterEncoding("UTF-8");
        }
        else
        {
            req.setCharacterEncoding(req.getCharacterEncoding());
        }
        
        res.setContentType("text/html; charset=UTF-8");        

        String filename = null;
        res.setHeader ("Expires", "0");
        res.setHeader ("Pragma", "no-cache");        
        
        try
        {
            String uri = req.getRequestURI();
            if (LOG.isDebugEnabled()) LOG.debug ("Requested URI is " + uri);
            filename = determineFilename (req, uri);
            if (LOG.isDebugEnabled()) LOG.debug ("Path is " + filename);
            
            ReportParser parser = new ReportParser(req, res);
            parser.parse (filename);
        }
        catch (Exception e)
        {
            LOG.error ("Internal Error (file = " + filename + ")", e);
            // Any failure, including a path outside the root, ends as an HTTP 500, and the cause
            // appears only in the log.
            res.sendError (javax.servlet.http.HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
        finally
        {
            try
            {
                res.getOutputStream ().close ();
            }
            catch (Exception ignore)
            { 
            	//ignore
            }
            SessionHandler.deleteSession(req);
        }
    }

    //get the full path of the file, params are a part of the URI not of query string
    private String determineFilename (HttpServletRequest req, String requestedURI)
    {
        ServletContext ctx = req.getSession().getServletContext ();
        // The URI is decoded before it is joined and checked, so the containment check sees the
        // same path the file system will.
        String uri = WebUtil.decodeURI (requestedURI);
        // Resolve filename of requested report
        String path = ctx.getRealPath("");
        // The URI starts with the context path, so /app/Reports/a.irpt is first tried as root +
        // /app/Reports/a.irpt.
        String filename = path + uri; //context path also included
        File f = new File (filename);
        if (!isWithin (path, f))
        {
            throw new IllegalArgumentException ("Invalid report path: " + uri);
        }
        if (!f.exists())
        {
            // Retry without the first path segment of the URI
            int p = uri.indexOf ('/', 1);
            String tempFilename = path + uri.substring(p);
            f = new File (tempFilename);
            if (f.exists() && isWithin (path, f))
            {
                return tempFilename;
            }        
        }
        // If the retry finds no file, the first candidate is returned even though it does not
        // exist.
        return filename;
    }

    //checks that the file resolves to a location inside the base folder
    private static boolean isWithin (String base, File file)
    {
        try
        {
            // Canonical paths resolve .. segments and symbolic links, so the test compares real
            // locations.
            String root = new File (base).getCanonicalPath ();
            String target = file.getCanonicalPath ();
            // The trailing separator keeps a sibling such as /srv/app2 from passing for the root
            // /srv/app.
            String prefix = root.endsWith (File.separator) ? root : root + File.separator;
            return target.equals (root) || target.startsWith (prefix);
        }
        catch (IOException e)
        {
            // A path that cannot be canonicalized counts as outside and is rejected.
            return false;
        }
    }
}
