/*
 * Reports the caller's login state as one Java-serialized map written to the response body. With a
 * session user the map carries STATUS 1 plus the name, locale, accessibility flag, help link, user
 * and server time zone IDs and a comma-joined role list. Without one it carries STATUS 0 and a
 * message. The session state for the request is deleted afterwards, whether or not writing
 * succeeded.
 */
package com.sap.xmii.servlet;

import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.help.HelpLinkManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class AppletAuthenticator extends HttpServlet
{
	/**
	 * These keys travel inside the serialized map, so whatever reads the map back must use the
	 * same strings.
	 */
	private static final String MESSAGE = "MESSAGE";
	private static final String TIMEZONE = "TIMEZONE";
	private static final String SERVER_TIMEZONE = "SERVER_TIMEZONE";
	private static final String ACCESSIBLE = "ACCESSIBLE";
	private static final String LOCALE = "LOCALE";
	private static final String USER = "USER";
	private static final String STATUS = "STATUS";
	private static final String HELP_LINK = "HELP_LINK";
	private static final String ASSIGNED_ROLES = "ASSIGNED_ROLES";

	private static final Logger LOG = new Logger(AppletAuthenticator.class);

	/** Message indicating that we are not authenticated. */
	private static final String NOT_AUTHENTICATED = "Authentication Required";


	public void init(ServletConfig cfg) throws ServletException
	{
		super.init(cfg);
	}


	public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException
	{
		try
		{

			// Building the ObjectOutputStream writes its stream header to the response at once,
			// before the map is filled.
			ObjectOutputStream oos = new ObjectOutputStream(resp.getOutputStream());

			Map<String,Object> info = new HashMap<String,Object>();

			User user = SessionHandler.getUser(req);
			if (LOG.isDebugEnabled())
				LOG.debug("Checking authentication for ["+user+"]");

			if (user != null) {
				info.put(STATUS,Integer.valueOf(1));
				info.put(USER,user.getName());
				info.put(LOCALE,user.getLocale());
				info.put(ACCESSIBLE, Boolean.valueOf(user.isAccessible()));

				Locale loc = user.getLocale();
				// The fallback only chooses the help link language. LOCALE in the map keeps the
				// user's own value, which may be null.
				if (loc == null) {
					loc = Locale.getDefault();
				}

				String helpLink = HelpLinkManager.getLink("applets_general",loc.getLanguage());
				info.put(HELP_LINK,helpLink);
				TimeZone tz = user.getTimeZone();
				if (tz != null) {
					info.put(AppletAuthenticator.TIMEZONE, tz.getID());
				} else {
					// The key is still put, with a null value, so TIMEZONE is present in both
					// cases.
					info.put(AppletAuthenticator.TIMEZONE, null);
				}
				// The server zone is the JVM default zone that Calendar.getInstance() uses.
				info.put(SERVER_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
				
				String[] roles = user.getRoleNames();
				StringBuffer rolesBuffer = new StringBuffer();
				// Joins roles with commas and no spaces. For example, {"Admin","Viewer"} becomes
				// "Admin,Viewer", and no roles gives an empty string.
				for(int i=0,n=roles.length;i<n;i++){
					if(i>0){
						rolesBuffer.append(",");
					}
					rolesBuffer.append(roles[i]);
				}
				info.put(ASSIGNED_ROLES, rolesBuffer.toString());
					
			} else {
				info.put(STATUS,Integer.valueOf(0));
				info.put(MESSAGE,NOT_AUTHENTICATED);
			}
			oos.writeObject(info);
			oos.flush();
			oos.close();
		}catch(Exception e){
			LOG.fatal(e);
			ErrorHandler.handleError(this, e);
		}finally{
			SessionHandler.deleteSession(req);
		}
	}


}
