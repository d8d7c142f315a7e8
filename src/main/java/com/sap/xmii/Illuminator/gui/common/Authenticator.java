/*
 * Asks the server whether the applet user is logged in and keeps the answer in static fields,
 * together with the user's name, locale, time zones, roles, help link and accessibility flag.
 * isAuthenticated fills these fields, and the getters only read them, returning null or false
 * until a check succeeds. All methods synchronize on the class, so a getter never sees a check
 * half done. After one success the server is not asked again, while after a failure each call
 * retries.
 */
package com.sap.xmii.Illuminator.gui.common;

import com.sap.xmii.common.ILogger;
import com.sap.xmii.common.ServiceConnection;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class Authenticator
{
	private static boolean authenticated = false;
	private static String username = null;
	private static Locale locale = null;
	private static String error = null;

	private static boolean accessible = false;
	private static TimeZone timeZone = null;
	private static TimeZone serverTimeZone = null;

	private static String helpLink = null;
	private static String assignedRoles = null;

	public synchronized static String getHelpLink()
	{
		return helpLink;
	}
	
	public synchronized static String getUsername()
	{
		return username;
	}
	
	public synchronized static String getAssignedRoles()
	{
		return assignedRoles;
	}
	

	public synchronized static String getError()
	{
		return error;
	}

	public synchronized static boolean isAccessibility()
	{
		return accessible;
	}
	
    public synchronized static Locale getLocale()
    {
        return locale;
    }    

	public synchronized static TimeZone getTimeZone()
	{
		return timeZone;
	}
	public synchronized static TimeZone getServerTimeZone()
	{
		return serverTimeZone;
	}

	/**
	 * Only contacts the AppletAuthenticator service while not yet authenticated. The response must
	 * be a serialized Map with an Integer STATUS: 1 means logged in, and any other value stores
	 * MESSAGE in error. Any exception, such as a missing or wrongly typed entry, is logged and the
	 * current authenticated value is returned.
	 */
	public synchronized static boolean isAuthenticated(
		ServiceConnection conn,
		ILogger logger)
	{
		if (!authenticated)
		{
			try
			{
				DataInputStream iStrm = conn.get("AppletAuthenticator", null, null);
				// Deserialization is limited to classes accepted by isPlatformValueClass. Any
				// other class in the stream throws InvalidClassException, which the catch below
				// logs.
				ObjectInputStream ois = new ObjectInputStream(iStrm) {
					protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException
					{
						if (!isPlatformValueClass(desc.getName()))
							throw new InvalidClassException(desc.getName(), "Unexpected class in authentication response");
						return super.resolveClass(desc);
					}
				};

				Map<String, Object> info = (Map<String, Object>) ois.readObject();
				int status = ((Integer) info.get("STATUS")).intValue();
				if (status == 1) {
					authenticated = true;
					username = (String) info.get("USER");
					locale = (Locale) info.get("LOCALE");
					accessible = ((Boolean) info.get("ACCESSIBLE")).booleanValue();
					assignedRoles = (String) info.get("ASSIGNED_ROLES");
                    
                    // A missing LOCALE falls back to the JVM default so the Calendar lookup below
                    // gets a non-null locale.
                    if(locale == null) {
                        locale = Locale.getDefault();
                    }                      
					
					String tzID = (String) info.get("TIMEZONE");
					// Without TIMEZONE, the calendar's time zone is used, which is the JVM default
					// time zone.
					if (tzID != null)
						timeZone = TimeZone.getTimeZone(tzID);
					else
						timeZone = Calendar.getInstance(locale).getTimeZone();

					String serverTZID = (String) info.get("SERVER_TIMEZONE");
					// A missing SERVER_TIMEZONE value leaves serverTimeZone as it was.
					if (serverTZID != null)
						serverTimeZone = TimeZone.getTimeZone(serverTZID);

					helpLink = (String) info.get("HELP_LINK");
					
					logger.debug("Authenticator::Authenticated user is " + username);
				} else {
					authenticated = false;
					error = (String) info.get("MESSAGE");
					logger.error("Authenticator::Authentication error is " + error);
				}
				ois.close();
				iStrm.close();
			} catch (Exception e)
			{
				logger.error("Authenticator::Unable to determine authenticatd user, " + e);
			}
		}

		return authenticated;
	}
	
	/**
	 * Accepts only classes directly in java.lang or java.util. For example java.util.HashMap
	 * passes, but java.util.concurrent.ConcurrentHashMap fails because a dot follows the prefix.
	 * Array names such as [Ljava.lang.String; fail because they start with neither prefix.
	 */
	private static boolean isPlatformValueClass(String className)
	{
		for (String pkg : new String[] { "java.lang.", "java.util." })
		{
			if (className.startsWith(pkg) && className.indexOf('.', pkg.length()) < 0)
				return true;
		}
		return false;
	}
	
}
