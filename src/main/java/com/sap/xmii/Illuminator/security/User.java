package com.sap.xmii.Illuminator.security;

import com.sap.security.api.IUser;
import com.sap.xmii.Illuminator.system.ProfileManager;
import com.sap.xmii.system.Logger;

import java.io.Serializable;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.w3c.dom.Document;

/**
 * Session-side view of a logged-in user, wrapping an optional UME user; groups are transient, so
 * after deserialization they are null.
 */
public class User implements Serializable
{
	private static final long serialVersionUID = 1L;
	private static final Logger LOG = new Logger(User.class);
	private IUser user = null;

	private String username;
	private Locale locale = null;
	private long created = System.currentTimeMillis();
	private long lastAccess = created;
	private long maxTimeoutInterval = 0;
	private TimeZone timeZone;
	private String mimeType;
	private String[] roleNames = new String[0];
	private List<Role> roles = new ArrayList<Role>();
	/**
	 * Transient, so it is not serialized and is null on a deserialized copy; groupsAsStr is the
	 * serialized form.
	 */
	private transient Set<String> groups = new HashSet<String>();
	private String groupsAsStr;
	private Map<String,Object> attributes = new HashMap<String,Object>();

	public User(IUser user)
	{
		this.user = user;
		username = user.getName();
		timeZone = user.getTimeZone();
	}

	/**
	 * Built from a name alone; the UME user stays null, so every permission check passes and
	 * getFirstName and getLastName throw.
	 */
	public User(String userName)
	{
		username = userName;
	}

	/**
	 * Convenience method to retrieve the user name.
	 *
	 * @return the name of the user
	 */
	public String getName()
	{
		return username;
	}

	/**
	 * Retrieves the system time in milliseconds when the user object was created.
	 *
	 * @return the number of milliseconds that have passed between
	 * midnight, January 1, 1970 Universal Time and the time the user object
	 * was created
	 */
	public long getCreated()
	{
		return created;
	}

	public Locale getLocale()
	{
		return locale;
	}

	public void setLocale(Locale locale)
	{
		this.locale = locale;
	}

	/**
	 * Retrieves the system time in milliseconds when the user performed his/her last request.
	 *
	 * @return the number of milliseconds that have passed between
	 * midnight, January 1, 1970 Universal Time and the time of the user's last request
	 */
	public long getLastAccess()
	{
		return lastAccess;
	}

	public void setLastAccess(long date)
	{
		lastAccess = date;
	}

	/**
	 * Retrieves the maximum time interval in milliseconds configured for the user between two
	 * consecutive requests.
	 *
	 * @return the number of milliseconds.
	 */
	public long getMaxTimeoutInterval()
	{
		return maxTimeoutInterval;
	}

	public void setMaxTimeoutInterval(long milliseconds)
	{
		maxTimeoutInterval = milliseconds;
	}

	/**
	 * Retrieves the role names.
	 *
	 * @return an array of role names
	 */
	public String[] getRoleNames()
	{
		return roleNames;
	}

	public void setRoleNames(List<String> roleNameList)
	{
		// Copies the list into a new array, so later changes to the list are not seen.
		roleNames = roleNameList.toArray(new String[0]);
	}

	/**
	 * Sets the role names for a user.
	 *
	 * @param roleNames an array of role names
	 */
	public void setRoleNames(String[] roleNames)
	{
		this.roleNames = roleNames;
	}

	public void setRoles(List<Role> roles)
	{
		this.roles = roles;
	}

	public List<Role> getRoles()
	{
		return roles;
	}

	public Set<String> getGroups()
	{
		return groups;
	}

	/**
	 * Sets the group names of the user. The groups are not serialized.
	 *
	 * @param groups the set of group names
	 */
	public void setGroups(Set<String> groups)
	{
		this.groups = groups;
	}

	public String getGroupsAsStr()
	{
		return groupsAsStr;
	}

	public void setGroupsAsStr(String grpsStr)
	{
		this.groupsAsStr = grpsStr;
	}

	public boolean isAccessible()
	{
		// A missing Accessibility attribute parses as false.
		return Boolean.valueOf(getProperty("Accessibility")).booleanValue();
	}

	public Object getAttribute(String key)
	{
		return attributes.get(key);
	}

	public void setAttribute(String name, Object value)
	{
		attributes.put(name, value);
	}

	public Map<String,Object> getAttributes()
	{
		return attributes;
	}

	public void setAttributes(Map<String,Object> attributes)
	{

		// Stores the login name in the given attribute map.
		if(attributes!=null)
			attributes.put("IllumLoginName", getName());

		this.attributes = attributes;
	}

	public String getMimeType()
	{
		return mimeType;
	}

	public void setMimeType(String mimetype)
	{
		this.mimeType = mimetype;
	}

	public void setStyleSheet(String style)
	{
		Document prof = ProfileManager.getProfile(getName(), "USER");
		prof.getDocumentElement().setAttribute("Theme", style);
		// Saves the whole profile document back after changing the Theme attribute alone.
		ProfileManager.saveProfile("USER", getName(), prof, username);
	}

	public String getStyleSheet()
	{
		// Sets the profile locale before reading, which only this getter does.
		ProfileManager.setLocale(getLocale());
		Document prof = ProfileManager.getProfile(getName(), "USER");
		return prof.getDocumentElement().getAttribute("Theme");
	}

	public void setMobileStyleSheet(String mobileStyle)
	{
		Document prof = ProfileManager.getProfile(getName(), "USER");
		prof.getDocumentElement().setAttribute("MobileTheme", mobileStyle);
		ProfileManager.saveProfile("USER", getName(), prof, username);
	}

	public String getMobileStyleSheet()
	{
		Document prof = ProfileManager.getProfile(getName(), "USER");
		return prof.getDocumentElement().getAttribute("MobileTheme");
	}

	public String getProperty(String propName)
	{
		// Throws ClassCastException if the attribute holds a non-String value.
		String value = (String) attributes.get(propName);
		if (LOG.isDebugEnabled())
			LOG.debug("getProperty(" + propName + ") value is '" + value + "'");
		return value;
	}

	/**
	 * Returns whether the user has been granted the specified (action) permission.
	 * @param permission permission to check
	 * @return true - the permisstion is granted, false otherwise.
	 */
	public boolean hasPermission(UMEPermissionActionManager permission)
	{
		// Without a UME user every permission is granted.
		if (user == null) {
			return true;
		}
		return user.hasPermission(permission);
	}

	public void checkPermission(UMEPermissionActionManager permission)
			throws AccessControlException
	{
		// Without a UME user the check never throws.
		if (user == null) {
			return;
		}
		user.checkPermission(permission);
	}

	/**
	 * Returns timezone of the user
	 *
	 * @return timezone
	 */
	public TimeZone getTimeZone()
	{

		return timeZone;
	}

	/**
	 * For internal use.
	 *
	 * @return the underlying UME user
	 */
	public IUser getRawUser()
	{
		return user;
	}

	/**
	 * Returns the user's first name
	 *
	 * @return <code>IUser</code>'s first name
	 */
	public String getFirstName()
	{
		return user.getFirstName();
	}

	/**
	 * Returns the user's last name
	 *
	 * @return <code>IUser</code>'s last name
	 */
	public String getLastName()
	{
		return user.getLastName();
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		StringBuffer buf = new StringBuffer();
		buf.append("User");
		buf.append("[username=").append(username);
		buf.append(",locale=").append(locale);
		buf.append(",timeZone=").append(timeZone);
		buf.append(",created=").append(created);
		buf.append(",lastAccess=").append(lastAccess);
		buf.append(",maxTimeoutInterval=").append(maxTimeoutInterval);
		buf.append(",mimeType=").append(mimeType);
		buf.append(",roles=").append(Arrays.asList(roleNames));
		buf.append(",attributes=").append(attributes);
		buf.append(",groups=").append(groups);
		buf.append(']');
		return buf.toString();
	}

}
