package com.sap.xmii.system;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.security.core.server.csi.URLChecker;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.xacute.common.CatalogUtilities;

import java.io.IOException;
import java.util.Date;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CMSecurityFilter extends SecurityFilter
{
    private static final Logger LOG = new Logger(SecurityFilter.class);

    @Override
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain fc) throws IOException, ServletException
    {
        HttpServletRequest request;
        HttpServletResponse response;

        if (!(req instanceof HttpServletRequest) || !(res instanceof HttpServletResponse))
        {
            throw new ServletException("CMSFilter protects only HTTP resources");
        }
        else
        {
            request = (HttpServletRequest) req;
            response = (HttpServletResponse) res;
        }

        // set the encoding for the request
        if (request.getCharacterEncoding() == null)
        {
            request.setCharacterEncoding("UTF-8");
        }
        else
        {
            request.setCharacterEncoding(request.getCharacterEncoding());
        }

        SessionHandler.logRequestParameters(request);

        String uri = request.getRequestURI();
        if (uri.startsWith("/XMII/CM"))
        {
            // check if there is an existing session
            if (SessionHandler.isAuthenticated(request))
            {
                LOG.debug("Was Already Authenticated");

                // validate the user
                if (!hasDashboardReadPermission(request, response))
                {
                    return;
                }

                if (redirectToDesktopOrMobilePage(request, response))
                {
                    return;
                }

                fc.doFilter(request, response);
                return;
            }

            // check if there is a SESSION ID param in the request
            String sessionid = WebUtil.getParameter(request, "JSESSIONID");
            if (!StringUtil.isNullOrEmpty(sessionid))
            {
                LOG.debug("Received a SESSION ID parameter, creating SESSION ID cookie and redirecting");
                redirectWithCookie(request, response, sessionid);
                return;
            }

            // validate the username and password from the request
            String[] credsArray = retrieveIlluminatorLoginCredentialsFromRequest(request);
            String username = credsArray[0];
            String password = credsArray[1];

            User user = null;
            UMEManager userMgr = UMEManager.getInstance();
            if (username != null && password != null)
            {
                user = authenticateUserFromIlluminatorLoginParameters(request, response, userMgr, username, password);
                if (user == null)
                {
                    return;
                }
            }
            else
            {
                IUser loggedUser = null;

                loggedUser = UMFactory.getAuthenticator().forceLoggedInUser(request, response);
                if (loggedUser == null)
                {
                    return;
                }

                loggedUser = UMFactory.getAuthenticator().forceLoggedInUser(request, response);
                // authentication succeeded, convert the UM user into a Manufacturing
                // Integration user.
                user = userMgr.convert(loggedUser);
            }

            if (user != null)
            {
                // create a new session with the necessary parameters
                HttpSession session = createSession(request, user);

                SessionHandler.logSessionAttributes(session);

                // check the user's dashboard read permission
                if (!hasDashboardReadPermission(request, response))
                {
                    return;
                }

                if (redirectToDesktopOrMobilePage(request, response))
                {
                    return;
                }

                // if everything is ok, continue the filter chain
                fc.doFilter(request, response);
            }
            else
            {
                // let the SecurityFilter take care of all other cases
                super.doFilter(req, res, fc);
            }
        }
        else
        {
            // let the SecurityFilter take care of all other cases
            super.doFilter(req, res, fc);
        }
    }

    /**
     * Validates the user's dashboard read permissions.
     */
    private boolean hasDashboardReadPermission(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {
            String uri = request.getRequestURI();

            // translate the URI into an object name, e.g. /XMII/CM/Project/page.irpt
            // becomes Project/WEB/page.irpt
            String objectName = uri.substring(9);
            objectName = IllumWebUtil
                            .urlDecode(objectName.substring(0, objectName.indexOf("/")) + "/WEB" + objectName.substring(objectName.indexOf("/")));

            User user = SessionHandler.getUser(request);
            Path filePath = CatalogUtilities.getPathForFile(objectName, user.getName(), false);
            if (filePath == null)
            {
                return true;
            }

            // get the last token in the object name, which should be the file name
            int filenameMarker = objectName.lastIndexOf("/");
            String filename = objectName.substring(filenameMarker + 1, objectName.length());

            DBFile file = FileManager.select(filePath, filename);
            if (file == null)
            {
                if (URLChecker.isValidURL(uri))
                {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, "Requested resource " + uri + " does not exist.");
                    return false;
                }
                else
                {
                    response.sendError(HttpServletResponse.SC_NOT_FOUND, "Requested resource does not exist.");
                    return false;
                }
            }

            // check if the file has an ssce generated bpmn meta model associated
            String fileExtension = objectName.substring(objectName.lastIndexOf(".") + 1, objectName.length());
            Object[] metadataPathAndFiles = CatalogUtilities.isSSCEGeneratedWebPage(fileExtension, objectName, user);
            if (metadataPathAndFiles == null)
            {
                return true;
            }

            DBFile metamodelFile = (DBFile) metadataPathAndFiles[1];
            String json = new String(metamodelFile.getBytes(), "UTF-8");

            // the creator of the meta model or a user with read permission may see the dashboard
            if (metamodelFile.getCreatedBy().equalsIgnoreCase(user.getName())
                            || CatalogUtilities.validateUserPermissionsAgainstSSCEDashboard(json, user, "read"))
            {
                return true;
            }

            // else redirect the user to the error page with the proper message
            response.setStatus(HttpServletResponse.SC_FORBIDDEN);

            StringBuffer url = new StringBuffer();
            url.append(IllumWebUtil.getServletContext("error.jsp"));
            url.append("?msg=").append(WebUtil.encode("USER_DOES_NOT_HAVE_ROLE"));
            url.append("&arg=").append(WebUtil.encode(user.getName()));

            response.sendRedirect(url.toString());
        }
        catch (Exception e)
        {
            LOG.error(e);
            try
            {
                if (!response.isCommitted())
                {
                    response.sendError(HttpServletResponse.SC_FORBIDDEN);
                }
            }
            catch (IOException ioe)
            {
                LOG.error(ioe);
            }
            return false;
        }

        return false;
    }

    private boolean redirectToDesktopOrMobilePage(HttpServletRequest request, HttpServletResponse response)
    {
        try
        {

            String uri = request.getRequestURI();

            // the desktop version was explicitly requested
            String desktopVersion = WebUtil.getParameter(request, "displayDesktopVersion");
            if (!StringUtil.isNullOrEmpty(desktopVersion) && desktopVersion.equalsIgnoreCase(Boolean.TRUE.toString()))
            {
                return false;
            }

            // do not try redirection when the file is not a standard Illuminator file
            if (!uri.endsWith("html") && !uri.endsWith("irpt") && !uri.endsWith("jsp"))
            {
                return false;
            }

            // translate the URI into an object name, e.g. /XMII/CM/Project/page.irpt
            // becomes Project/WEB/page_mobile.irpt
            String objectName = uri.substring(9);
            if (objectName.contains("_mobile"))
            {
                // don't double redirect, the file we want is already the mobile version
                return false;
            }

            objectName = IllumWebUtil
                            .urlDecode(objectName.substring(0, objectName.indexOf("/")) + "/WEB" + objectName.substring(objectName.indexOf("/")));
            objectName = objectName.substring(0, objectName.lastIndexOf(".")) + "_mobile"
                            + objectName.substring(objectName.lastIndexOf("."), objectName.length());

            User user = SessionHandler.getUser(request);
            // determine if the user agent is a mobile device
            String userAgent = request.getHeader("user-agent");
            if (!(userAgent.contains("Android") || userAgent.contains("iPod") || userAgent.contains("iPhone") || userAgent.contains("iPad")
                            || userAgent.contains("iOS") || userAgent.contains("BlackBerry") || userAgent.contains("Windows Mobile")
                            || userAgent.contains("WebOS") || userAgent.contains("PalmOS") || userAgent.contains("Maemo") || userAgent.contains("Symbian") || userAgent
                            .contains("Series 40")))
            {
                return false;
            }

            Path filePath = CatalogUtilities.getPathForFile(objectName, user.getName(), false);
            if (filePath == null)
            {
                return false;
            }

            if (!FileManager.exists(objectName))
            {
                return false;
            }

            String newDashboardName = uri.substring(0, uri.lastIndexOf(".")) + "_mobile"
                            + uri.substring(uri.lastIndexOf("."), uri.length());
            response.sendRedirect(newDashboardName + "?JCacheID=" + new Date().getTime());
            return true;
        }
        catch (Exception e)
        {
            LOG.error(e);
            return false;
        }
    }
}
