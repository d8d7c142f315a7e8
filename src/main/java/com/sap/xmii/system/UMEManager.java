package com.sap.xmii.system;

import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.IGroup;
import com.sap.security.api.IGroupFactory;
import com.sap.security.api.IPrincipal;
import com.sap.security.api.IPrincipalMaint;
import com.sap.security.api.IPrincipalSet;
import com.sap.security.api.IRole;
import com.sap.security.api.IRoleFactory;
import com.sap.security.api.IRoleSearchFilter;
import com.sap.security.api.ISearchResult;
import com.sap.security.api.ISecurityPolicy;
import com.sap.security.api.IUser;
import com.sap.security.api.IUserAccount;
import com.sap.security.api.IUserFactory;
import com.sap.security.api.IUserMaint;
import com.sap.security.api.IUserSearchFilter;
import com.sap.security.api.InvalidPasswordException;
import com.sap.security.api.NoSuchRoleException;
import com.sap.security.api.RoleAlreadyExistsException;
import com.sap.security.api.UMException;
import com.sap.security.api.UMFactory;
import com.sap.security.api.UserAlreadyExistsException;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.security.CustomAttributeManager;
import com.sap.xmii.Illuminator.security.Role;
import com.sap.xmii.Illuminator.security.User;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class UMEManager {

	private static final Logger LOG = new Logger(UMEManager.class);

	public static final int UNLIMITED_RESULTS = 0; //0 results means unlimited

	private static UMEManager instance = null;

	public static final String SUPERADMINISTRATOR = "SAP_XMII_Super_Administrator";
	public static final String ADMINISTRATORS = "SAP_XMII_Administrator";
	public static final String DEVELOPERS = "SAP_XMII_Developer";
	public static final String USERS = "SAP_XMII_User";
	public static final String READ_ONLY = "SAP_XMII_Read_Only";
	public static final String DYNAMIC_QUERY = "SAP_XMII_DynamicQuery";

	/** The name of the NetWeaver administrators group. */
	public static final String NW_ADMINISTRATORS = "Administrators";

	public static final String DATASERVERROLES =
			SUPERADMINISTRATOR + "," + ADMINISTRATORS + "," + DEVELOPERS + "," + USERS;

	private static final String ROLE_NAMESPACE = "com.sap.security.core.role";
	private static final String ACTIONS = "actions";

	private boolean isEnhanced = false;

	/**
	 * singleton by lazy loading
	 * @return UMEManager class
	 */
	public static synchronized UMEManager getInstance() {
		if (instance == null) {
			instance = new UMEManager();
		}
		return instance;
	}

	/**
	 * Uses createRole, which returns an existing role unchanged, so this is safe to rerun on every
	 * start. The first failure stops the remaining roles from being created.
	 */
	public void createDefaultRoles() {
		try {
			createRole(SUPERADMINISTRATOR);
			createRole(ADMINISTRATORS);
			createRole(DEVELOPERS);
			createRole(USERS);
			createRole(READ_ONLY);
			createRole(DYNAMIC_QUERY);
		} catch (UMException e) {
			LOG.fatal("Unable to create default system roles", e);
		}
	}

	/**
	 * Assigns MII Admin role to the members of the Administrators group
	 */
	public void assignMIIAdminRoleTONWAdmin(){
		try{
			IGroup group = UMFactory.getGroupFactory().getGroupByUniqueName(NW_ADMINISTRATORS);
			Iterator members = group.getMembers(true);
			IRole role = UMFactory.getRoleFactory().getRoleByUniqueName(ADMINISTRATORS);
			while (members.hasNext()){
				String userUniqueid = members.next().toString();
				UMFactory.getRoleFactory().addUserToRole(userUniqueid, role.getUniqueID());
			}
		}catch (UMException e) {
			LOG.warn("Unable to assign MII Admin Role to user ", e);
		}

	}

	/**
	 * Checks user/password against user account.
	 *
	 * @param username the user name.
	 * @param password the password
	 * @return true if the user name and password are valid
	 */
	public boolean authenticate(String username, String password) {
		// Stays false for a locked account, an unknown logon ID or any exception, so callers
		// cannot tell these cases apart.
		boolean authenticated = false;
		try {
			IUserAccount userAcct = UMFactory.getUserAccountFactory().getUserAccountByLogonId(username);
			// A locked account is rejected before the password is checked.
			if (userAcct.isUserAccountLocked()) {
				LOG.error("User acount " + username + " is locked");
			} else {
				authenticated = userAcct.checkPassword(password);
			}
		} catch (Exception e) {
			LOG.warn("Unable to authenticate user " + username, e);
		}
		return authenticated;
	}

	/**
	 * Perform logout.
	 */
	public void logout(HttpServletRequest request, HttpServletResponse response) {
		UMFactory.getLogonAuthenticator().logout(request, response);
	}

	/**
	 * Convert IUser to User class
	 * @param user IUser
	 */
	public User convert(IUser user) {
		if (user == null) {
			return null;
		}
		String username = user.getName();
		User lhUser = new User(user);

		lhUser.setLocale(user.getLocale());

		//retrieve user role info
		Map<String, IRole> roles = null;
		if (ROLE_CACHING) {
			// The cached map is copied, so later changes here do not reach the cache.
			if (UMECache.INSTANCE.containsRole(username)) {
				roles = new HashMap<>(UMECache.INSTANCE.getRoleInfo(username));
			}
			if (LOG.isDebugEnabled()) {
				LOG.debug("Retrieving roles from memory cache: " + roles);
			}
		}

		// An empty cached map counts as a miss. A user with no roles is therefore looked up in UME
		// every time.
		if (roles == null || roles.size() == 0) { //not in cache or cache not in use
			if (LOG.isDebugEnabled()) {
				LOG.debug("Retrieving roles from UME");
			}
			// Keys are role display names, so two roles with the same display name keep only one
			// entry.
			roles = getRolenameMapForUser(user); //roles get from UME
			if (ROLE_CACHING) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Storing roles in memory cache: " + roles);
				}
				UMECache.INSTANCE.putRoleInfo(username, roles);
			}
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("Size of role list is " + roles.size());
		}
		lhUser.setRoleNames(roles.keySet().toArray(new String[]{}));

		/*
		 * Load and overlay role and user attributes
		 * 1. retrieve custom attributes for each role along with its priority
		 * 2. sort
		 * 3. retrieve the role attributes from UME --> guardpost
		 * 4. overlay based on priority
		 * 5. retrieve custom attributes for the user
		 * 6. overlay
		 */
		try {
			//retrieve roles by precedence
			List<Role> attsByPriority = null;
			if (ATTRIBUTE_CACHING) {
				// The cached list is copied, so sorting or editing it here leaves the cache as it
				// was.
				if (UMECache.INSTANCE.containsAttrByPriority(username)) {
					attsByPriority = new ArrayList<>(UMECache.INSTANCE.getAttrsByPriority(username));
				}
				if (LOG.isDebugEnabled()) {
					LOG.debug("Retrieving attributes by priority from memory cache: " + attsByPriority);
				}
			}
			if (attsByPriority == null || attsByPriority.size() == 0) {
				attsByPriority = new ArrayList<>();
				for (Map.Entry<String, IRole> entry : roles.entrySet()) {
					// Custom attributes are loaded first, and the UME attributes added afterwards
					// replace any custom value with the same name.
					Role role = CustomAttributeManager.getRoleInfo(entry.getKey()); //custom role attributes
					Map<String, String> rAttribs = getRoleAttributes(entry.getValue()); //role attributes from guardpost/UME
					if (rAttribs != null) {
						role.addAllAttributes(rAttribs);
					}
					attsByPriority.add(role);
				}
				// Roles are sorted by their natural order, which is their priority. In the merge
				// below, roles later in the list override earlier ones.
				Collections.sort(attsByPriority);
				if (ATTRIBUTE_CACHING) {
					UMECache.INSTANCE.putAttrsByPriority(username, attsByPriority);
				}
			}
			lhUser.setRoles(attsByPriority);

			Map<String, Object> attributes = null;
			if (ATTRIBUTE_CACHING) {
				if (UMECache.INSTANCE.containsAttr(username)) {
					attributes = new HashMap<>(UMECache.INSTANCE.getAttributes(username));
				}
				if (LOG.isDebugEnabled()) {
					LOG.debug("Retrieving attributes from memory cache: " + attributes);
				}
			}
			// The order of steps sets precedence, last write wins: required defaults, then roles
			// by priority, then UME user attributes, then custom user attributes.
			if (attributes == null || attributes.size() == 0) { // not in cache or cache not in use
				attributes = new HashMap<>();
				//required attributes value overlay
				attributes.putAll(CustomAttributeManager.getRequiredAttributeValues());

				if (LOG.isDebugEnabled()) {
					LOG.debug("Required attributes " + attributes);
				}

				//attributes value overlay based on priority
				for (Role role : attsByPriority) {
					// In enhanced mode each role's attributes are stored as one nested map under
					// the role name and are not merged. Role values then never override each other
					// or the required defaults.
					if (isEnhanced) {
						attributes.put(role.getName(), role.getAttributes());
					} else {
						attributes.putAll(role.getAttributes());
					}
					if (LOG.isDebugEnabled()) {
						LOG.debug(
								"Overlaid attributes for role " + role.getName() + "[" + role.getPriority() + "], " + attributes);
					}
				}

				//attributes value overlay (UME attributes first, user customized attributes last), totally overlay the role attributes
				attributes.putAll(getUserAttributes(user));
				// Runs last, so values set for the user override both UME user attributes and role
				// attributes.
				attributes.putAll(CustomAttributeManager.getUserAttributes(user.getName()));

				if (LOG.isDebugEnabled()) {
					LOG.debug("Overlaid attributes for user, " + attributes);
				}

				if (ATTRIBUTE_CACHING) {
					UMECache.INSTANCE.putAttributes(username, attributes);
				}
			}

			lhUser.setAttributes(attributes);

			Map<String, IGroup> groups = null;

			// Groups are not cached and are read from UME on every conversion.
			groups = getGroupsForUser(user);
			

			lhUser.setGroups(groups.keySet());
			lhUser.setGroupsAsStr(convertGroupsToString(groups.keySet()));
		} catch (Exception e) {
			LOG.error("Unable to load user and role attributes", e);
		}
		return lhUser;
	}

	/**
	 * Quotes each group and separates them with commas, for example {a, b} gives 'a','b'. The
	 * order follows the set's iteration order. An empty set gives "".
	 */
	private String convertGroupsToString(Set<String> groups) {
		StringBuilder groupAsStr = new StringBuilder();
		for (String group : groups) {
			groupAsStr.append("'").append(group).append("',");
		}
		if (groupAsStr.length() > 0) {
			// Removes the trailing comma after the last group.
			groupAsStr.deleteCharAt(groupAsStr.length() - 1);
		}

		return groupAsStr.toString();
	}



	/**
	 * Get a user. 1. Explicit username and password passed HTTP, use form based auth. 2. Use existing request attributes to see if user logged in already.
	 *
	 * @param username String
	 * @param password String
	 * @param request  HttpServletRequest
	 * @param response HttpServletResponse
	 * @return the UME User object
	 */
	public User getLoggedInUser(String username, String password, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// When a username is given, credentials are checked and the request session is ignored.
		// Otherwise the user comes from the current request. In both cases a failed lookup reaches
		// convert as null and returns null.
		IUser user = null;

		if (!StringUtil.isNullOrEmpty(username)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Username passed, trigger form based authentication.");
			}
			// Both values are also stored as request attributes under the j_username and
			// j_password names.
			request.setAttribute("j_username", username);
			request.setAttribute("j_password", password);
			// Authenticate
			if (user == null && authenticate(username, password)) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Authenticated as " + user);
				}
				user = UMFactory.getUserFactory().getUserByLogonID(username);
			}
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Checking request to see if user is loogged in...");
			}
			user = UMFactory.getAuthenticator().getLoggedInUser(request, response);
			if (LOG.isDebugEnabled()) {
				LOG.debug("Originaly logged in user: " + user);
			}
		}

		return convert(user);
	}


	/**
	 * Front end for getting a user
	 *
	 * @param username String
	 * @param password String
	 * @param request  HttpServletRequest
	 * @param response HttpServletResponse
	 * @return the UME User object
	 */
	public User getUser(String username, String password, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Same lookup as getLoggedInUser, except no request attributes are set.
		IUser user = null;
		if (!StringUtil.isNullOrEmpty(username)) {
			// perform authentication if the user should be authenticated.
			if (LOG.isDebugEnabled()) {
				LOG.debug("Authenticating username and password " + username + "...");
			}

			if (authenticate(username, password)) {
				user = UMFactory.getUserFactory().getUserByLogonID(username);
			}
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug("Checking request to see if user is loogged in...");
			}

			user = UMFactory.getAuthenticator().getLoggedInUser(request, response);
		}

		return convert(user);
	}

	public User getUser(String username) throws Exception {
		return convert(UMFactory.getUserFactory().getUserByLogonID(username));
	}

	/**
	 * Return the name of all user instances
	 *
	 * @return List of user names as String
	 */
	public String[] getUserNameList() {
		// A lookup failure ends the loop but still returns the names collected so far, sorted.
		List<String> names = new ArrayList<>();

		try {
			ISearchResult result = UMFactory.getUserFactory().getUniqueIDs();

			while (result.hasNext()) {
				String uniqueid = (String) result.next();
				IUser user = UMFactory.getUserFactory().getUser(uniqueid);
				names.add(user.getName());
			}
		} catch (UMException e) {
			LOG.error("Error getting user name list, ", e);
		}

		// Tertiary strength keeps case and accent differences, so names differing only in case
		// both stay and are ordered next to each other.
		Collator myCollator = Collator.getInstance();
		myCollator.setStrength(Collator.TERTIARY);
		//sort for the presentation
		String[] userNames = names.toArray(new String[]{});
		Arrays.sort(userNames, myCollator);
		return userNames;
	}

	public List<String> filterUserNames(String mask) {
		List<String> names = new ArrayList<>();
		try {
			IUserFactory userfact = UMFactory.getUserFactory();
			IUserSearchFilter searchFilter = userfact.getUserSearchFilter();

			// A null or empty mask leaves the filter open, so every user is returned.
			if (!StringUtil.isNullOrEmpty(mask)) {
				searchFilter.setUniqueName(mask, 1, false);
			}

			ISearchResult result = userfact.searchUsers(searchFilter);
			while (result.hasNext()) {
				String userName = (String) result.next();
				IUser user = userfact.getUser(userName);
				names.add(user.getUniqueName());
			}
		} catch (Exception e) {
			LOG.warn(e);
		}
		return names;
	}

	/**
	 * Filters the role names based on a mask value.
	 *
	 * @param mask role name to search for
	 * @return a list of role names based on filter, where each entry is the role unique name
	 */
	public List<String> filterRoleNames(String mask) {
		List<String> names = new ArrayList<>();

		try {
			IRoleFactory rolefactory = UMFactory.getRoleFactory();
			IRoleSearchFilter rolefltr = rolefactory.getRoleSearchFilter();
			// Only null skips the filter here. An empty mask is still passed to the search.
			if (mask != null) {
				rolefltr.setUniqueName(mask, 1, false);
			}
			ISearchResult result = rolefactory.searchRoles(rolefltr);

			while (result.hasNext()) {
				String uniqueid = (String) result.next();
				IRole role = rolefactory.getRole(uniqueid);
				names.add(role.getUniqueName());
			}
		} catch (UMException e) {
			LOG.error("Error getting role details ", e);
		}
		return names;
	}

	/**
	 * Determines whether or not the given user name exists
	 *
	 * @param username user name
	 * @return true of false
	 */
	public boolean userExists(String username) {
		try {
			IUser user = UMFactory.getUserFactory().getUserByLogonID(username);
			// False covers both a missing user and any lookup error.
			return user != null;
		} catch (Exception e) {
			LOG.error("Unable to lookup user " + username, e);
			return false;
		}
	}

	/**
	 * Return the name of all MII users
	 *
	 * @return List of user names as String
	 */
	public String[] getXMIIUserNameList() {
		// Lists members of the SAP_XMII_User role, including those reached through nested
		// membership.
		String[] userNames = getMembersForRole(USERS);
		Collator myCollator = Collator.getInstance();
		myCollator.setStrength(Collator.TERTIARY);
		Arrays.sort(userNames, myCollator);
		return userNames;
	}

	/**
	 * @return a map of user attributes for the user specified
	 */
	public Map<String, String> getUserAttributes(String logonId) {
		Map<String, String> attributes = new HashMap<>();

		try {
			IUser iuser = UMFactory.getUserFactory().getUserByUniqueName(logonId);
			attributes = getUserAttributes(iuser);
		} catch (UMException e) {
			LOG.error("Error determining user attributes ", e);
		}

		return attributes;
	}

	/**
	 * Get the Email, name, locale, accessibility and predefined attributes from the user
	 *
	 * @return a map of user attributes for the IUser
	 */
	public Map<String, String> getUserAttributes(IUser user) {
		// Language is the literal text "null" when no locale is set. Accessibility is "true" only
		// for a level above 0. The predefined fields below are left out when null.
		Map<String, String> attributes = new HashMap<>();
		attributes.put("EmailAddress1", user.getEmail());
		attributes.put("FullName", user.getDisplayName());
		attributes.put("Language", user.getLocale() == null ? "null" : user.getLocale().getLanguage());
		attributes.put("Accessibility", String.valueOf(user.getAccessibilityLevel() > 0));

		addPredefinedAttribute("Salutation", user.getSalutation(), attributes);
		addPredefinedAttribute("Phone", user.getTelephone(), attributes);
		addPredefinedAttribute("CellPhone", user.getCellPhone(), attributes);
		addPredefinedAttribute("Fax", user.getFax(), attributes);
		addPredefinedAttribute("Street", user.getStreet(), attributes);
		addPredefinedAttribute("City", user.getCity(), attributes);
		addPredefinedAttribute("State", user.getState(), attributes);
		addPredefinedAttribute("Zip", user.getZip(), attributes);
		addPredefinedAttribute("Country", user.getCountry(), attributes);
		addPredefinedAttribute("Currency", user.getCurrency(), attributes);
		addPredefinedAttribute("Company", user.getCompany(), attributes);
		addPredefinedAttribute("Department", user.getDepartment(), attributes);
		addPredefinedAttribute("Title", user.getTitle(), attributes);

		// Namespace attributes are added last and can replace any key set above, such as FullName,
		// when a namespace holds an attribute of the same name.
		return getPrincipalAttributes(user, attributes);
	}

	/**
	 * add the predefined attribute by UME Admin to attribute map
	 *
	 * @param name String attribute name
	 * @param value String attribute value
	 * @param attributes Map attribute map
	 */
	private void addPredefinedAttribute(String name, String value, Map<String, String> attributes) {
		// Null values are skipped so absent fields have no key, rather than a null value.
		if (value != null) {
			attributes.put(name, value);
		}
	}

	/**
	 * Return the role names.
	 *
	 * @param logonId the user to return the roles for
	 * @return the roles for the user
	 */
	public String[] getRolesForUser(String logonId) {
		// Lookup failures give an empty array and are only logged.
		String[] roles = {};
		try {
			IUser iuser = UMFactory.getUserFactory().getUserByUniqueName(logonId);
			roles = getRolesForUser(iuser);
		} catch (UMException e) {
			LOG.error("Error while looading roles for user " + logonId + ", ", e);
		}
		Collator myCollator = Collator.getInstance();
		myCollator.setStrength(Collator.TERTIARY);
		//sort by in-memory collator
		Arrays.sort(roles, myCollator);
		return roles;
	}


	/**
	 *
	 * @param user IUser
	 * @return the display names of the user's roles
	 */
	public String[] getRolesForUser(IUser user)
	{
		// Returns display names, not unique names. Roles that fail to load are skipped with a
		// warning.
		List<String> roleNames = new ArrayList<>();

		Iterator rit = user.getRoles(true);
		IRoleFactory rfact = UMFactory.getRoleFactory();
		while (rit.hasNext()) {
			String roleName = (String) rit.next();

			IRole role = null;
			try {
				role = rfact.getRole(roleName);
				roleNames.add(role.getDisplayName());
			} catch (UMException e1) {
				LOG.warn(e1);
			}
		}
		return roleNames.toArray(new String[]{});
	}

	/**
	 * Return the groups for a given user
	 *
	 */
	public Map<String, IGroup> getGroupsForUser(String logonId) {
		try {
			IUser iuser = UMFactory.getUserFactory().getUserByUniqueName(logonId);
			return getGroupsForUser(iuser);
		} catch (UMException e) {
			LOG.error("Error while looading roles for user " + logonId + ", ", e);
			return new HashMap<>();
		}
	}

	/**
	 *
	 * Return the groups for an IUser
	 */
	public Map<String, IGroup> getGroupsForUser(IUser user)
	{
		// Keys are group unique names. Parent groups are read recursively, and groups that fail to
		// load are skipped.
		Map<String, IGroup> groups = new HashMap<>();

		Iterator it = user.getParentGroups(true);
		IGroupFactory gfact = UMFactory.getGroupFactory();
		while (it.hasNext()) {
			String groupName = (String) it.next();
			IGroup group = null;
			try {
				group = gfact.getGroup(groupName);
				groups.put(group.getUniqueName(), group);
			} catch (UMException e1) {
				LOG.warn(e1);
			}
		}
		return groups;
	}

	/**
	 * Returns role names as a String list where each entry is the role unique name
	 *
	 * @param maxResults the maximum number of role names to return
	 * @return an array of role unique names
	 */
	public String[] getRoleNames(int maxResults) {
		List<String> roleNames = new ArrayList<>();
		try {
			IRoleFactory rolefactory = UMFactory.getRoleFactory();
			IRoleSearchFilter rolefltr = rolefactory.getRoleSearchFilter();
			// UNLIMITED_RESULTS (0) removes the limit.
			rolefltr.setMaxSearchResultSize(maxResults);
			ISearchResult result = rolefactory.searchRoles(rolefltr);

			while (result.hasNext()) {
				String uniqueid = (String) result.next();
				IRole role = rolefactory.getRole(uniqueid);
				roleNames.add(role.getUniqueName());
			}
		} catch (UMException e) {
			LOG.error("Error retrieving role names,", e);
		}
		Collator myCollator = Collator.getInstance();
		myCollator.setStrength(Collator.TERTIARY);
		String[] namesList = roleNames.toArray(new String[]{});
		//sort for presentation
		Arrays.sort(namesList, myCollator);
		return namesList;
	}

	/**
	 * Returns the role unique names mapped to their descriptions
	 *
	 * @param maxResults the maximum number of roles to return
	 * @return a map of role unique names and descriptions
	 */
	public Map<String, String> getRoleDetails(int maxResults) {
		return getRoleDetailsByName(maxResults, null);
	}

	/**
	 * @param maxResults maximum number of results to return
	 * @param name a mask to filter the role name
	 * @return Map of roles and discriptions
	 */
	public Map<String, String> getRoleDetailsByName(int maxResults, String name) {
		Collator myCollator = Collator.getInstance();
		myCollator.setStrength(Collator.TERTIARY);
		// The collator-backed TreeMap keeps keys in presentation order. Keys equal under the
		// collator share one entry.
		Map<String, String> roleNames = new TreeMap<>(myCollator);
		try {
			IRoleFactory rolefactory = UMFactory.getRoleFactory();
			IRoleSearchFilter rolefltr = rolefactory.getRoleSearchFilter();
			rolefltr.setMaxSearchResultSize(maxResults);
			if (name != null) {
				rolefltr.setUniqueName(name, 1, false);
			}
			ISearchResult result = rolefactory.searchRoles(rolefltr);

			while (result.hasNext()) {
				String uniqueid = (String) result.next();
				IRole role = rolefactory.getRole(uniqueid);
				roleNames.put(role.getUniqueName(), role.getDescription());

			}
		} catch (UMException e) {
			LOG.error("Error getting role details for role " + name + ", ", e);
		}

		return roleNames;
	}


	/**
	 * @param maxResults maximum number of results to return
	 * @param desc a mask to filter role description
	 * @return Map of roles and discriptions
	 */
	public Map<String, String> getRoleDetailsByDescription(int maxResults, String desc) {
		Collator myCollator = Collator.getInstance();
		myCollator.setStrength(Collator.TERTIARY);
		Map<String, String> roleNames = new TreeMap<>(myCollator);
		try {
			IRoleFactory rolefactory = UMFactory.getRoleFactory();
			IRoleSearchFilter rolefltr = rolefactory.getRoleSearchFilter();
			rolefltr.setMaxSearchResultSize(maxResults);
			if (desc != null) {
				rolefltr.setDescription(desc, 1, false);
			}

			ISearchResult result = rolefactory.searchRoles(rolefltr);

			while (result.hasNext()) {
				String uniqueid = (String) result.next();
				IRole role = rolefactory.getRole(uniqueid);
				roleNames.put(role.getUniqueName(), role.getDescription());
			}
		} catch (UMException e) {
			LOG.error("Get role details by description, ", e);
		}

		return roleNames;
	}

	/**
	 * Feeds the role cache in convert. Keys are display names, so roles sharing a display name
	 * overwrite each other.
	 */
	public Map<String, IRole> getRolenameMapForUser(IUser user) {
		Map<String, IRole> map = new HashMap<>();
		Iterator rit = user.getRoles(true);
		IRoleFactory rfact = UMFactory.getRoleFactory();
		while (rit.hasNext()) {
			String roleName = (String) rit.next();

			IRole role = null;
			try {
				role = rfact.getRole(roleName);
				map.put(role.getDisplayName(), role);
			} catch (UMException e1) {
				LOG.warn(e1);
			}
			
		}
		return map;
	}

	/**
	 * Determines whether or not the given role exists
	 *
	 * @return true of false
	 */
	public boolean roleExists(String rolename) {
		try {
			IRole irole = UMFactory.getRoleFactory().getRoleByUniqueName(rolename);
			return irole != null;
		} catch (Exception e) {
			LOG.error("Unable to lookup role " + rolename, e);
			return false;
		}
	}

	/**
	 * @return a map of properties for the role specified
	 */
	public Map<String, String> getRoleAttributes(String rolename) {
		Map<String, String> attributes = new HashMap<>();
		try {
			IRole role = UMFactory.getRoleFactory().getRoleByUniqueName(rolename);
			attributes = getRoleAttributes(role);
		} catch (UMException e) {
			LOG.error("Error loading role attributes for " + rolename, e);
		}
		return attributes;
	}

	/**
	 * @return a map of properties for the role specified
	 */
	public Map<String, String> getRoleAttributes(IRole role) {
		Map<String, String> attributes = new HashMap<>();
		// The namespace scan below may replace these two entries.
		attributes.put("Description", role.getDescription());
		attributes.put("FullName", role.getDisplayName());
		return getPrincipalAttributes(role, attributes);
	}

	/**
	 * Return the attributes of a principal
	 *
	 * @return attributes as a map
	 */
	private Map<String, String> getPrincipalAttributes(IPrincipal principal, Map<String, String> attributes) {
		//Scan through all the namespaces
		String[] namespaces = principal.getAttributeNamespaces();
		// When several namespaces hold the same attribute name, the later namespace's value wins.
		String ns = null;
		for (int i = 0; i < namespaces.length; i++) {
			ns = namespaces[i];
			String[] attrNames = principal.getAttributeNames(ns);
			for (int j = 0; j < attrNames.length; j++) {
				String sAttr = null;

				try {
					//binary values are Base64 encoded, multiple string value entries are joined
					String attrType = principal.getAttributeType(ns, attrNames[j]);
					// Binary attributes are Base64-encoded, and empty or null byte arrays are
					// skipped. Other values are joined with commas, for example {a, b} gives
					// "a,b".
					if ("Byte".equals(attrType)) {
						byte[] attr = principal.getBinaryAttribute(ns, attrNames[j]);
						if (attr != null && attr.length > 0) {
							sAttr = new String(Base64Util.encode(attr), "UTF-8");
						}
					} else {
						Object[] attr = principal.getAttribute(ns, attrNames[j]);
						if (attr != null) {
							sAttr = StringUtil.expandList(attr, ",");
						}
					}
				} catch (Exception ex) //Ignore problems.
				{
					// A failing attribute is left out, and the scan continues with the rest.
					LOG.warn("Could not assign principal attribute " + attrNames[j], ex);
					sAttr = null;
				}

				if (sAttr != null) {
					attributes.put(attrNames[j], sAttr);
				}
			}
		}
		return attributes;
	}

	/**
	 * Return the members for a given role
	 *
	 * @param rolename the role to find the members of
	 * @return the members for a given role
	 */
	public String[] getMembersForRole(String rolename) {
		String[] members = {};
		try {
			IRole irole = UMFactory.getRoleFactory().getRoleByUniqueName(rolename);
			members = getMembersForRole(irole);
		} catch (UMException e) {
			LOG.error("Error getting members for role " + rolename, e);
		}
		return members;
	}

	/**
	 * Return the members for a given role
	 *
	 * @param role the Role
	 * @return the members for a given role as String array
	 */
	public String[] getMembersForRole(IRole role) {
		return getMembersForPrincipal(role);
	}

	/**
	 * method to fetch user list from the role.
	 *
	 * @param principal IPrincipalSet
	 * @return String[]
	 */
	private String[] getMembersForPrincipal(IPrincipalSet principal) {
		// Members are read recursively. Returns user names, and entries that fail to load are
		// skipped.
		List<String> members = new ArrayList<>();
		Iterator rit = principal.getMembers(true);
		IUserFactory userfact = UMFactory.getUserFactory();
		while (rit.hasNext()) {
			String userName = (String) rit.next();

			IUser user = null;
			try {
				user = userfact.getUser(userName);
				members.add(user.getName());
			} catch (UMException e1) {
				LOG.warn(e1);
			}
		}
		return members.toArray(new String[]{});
	}

	/**
	 * Filter results based on user name mask.
	 *
	 * @param mask String filter
	 * @return String[] names
	 */
	public String[] getXMIIUserListByFilter(String mask) {
		// Searches all users matching the mask, then keeps only those in SAP_XMII_User, directly
		// or through nesting. Any UME failure ends the loop and returns the partial result,
		// sorted.
		List<String> members = new ArrayList<>();
		try {
			IPrincipalSet principal = UMFactory.getRoleFactory().getRoleByUniqueName(UMEManager.USERS);
			IUserFactory userfact = UMFactory.getUserFactory();
			IUserSearchFilter searchFilter = userfact.getUserSearchFilter();

			if (!StringUtil.isNullOrEmpty(mask)) {
				searchFilter.setUniqueName(mask, 1, false);
			}

			ISearchResult result = userfact.searchUsers(searchFilter);
			while (result.hasNext()) {
				String userName = (String) result.next();
				if (!principal.isMember(userName, true)) {
					continue;
				}

				IUser user = userfact.getUser(userName);
				members.add(user.getUniqueName());
			}

		} catch (UMException e1) {
			LOG.warn(e1);
		}

		Collator myCollator = Collator.getInstance();
		myCollator.setStrength(Collator.TERTIARY);
		String[] userNames = members.toArray(new String[]{});
		Arrays.sort(userNames, myCollator);
		return userNames;
	}

	/**
	 * Create the roles found in the XML document. The format of the XML document is as follows: <DistributionModel><Role>roleName</Role>...
	 * </DistributionModel>
	 *
	 * @param doc the XML document to process
	 * @return any relevant messages encountered while creating the roles.
	 */
	public List<String> createRolesFromXML(Document doc) throws Exception {
		// Each role is created on its own. An existing role is reused, and a failure is recorded
		// in the messages without stopping the rest.
		ArrayList<String> messages = new ArrayList<>();

		Element root = doc.getDocumentElement();
		NodeList roleList = root.getElementsByTagName("Role");

		for (int x = 0; x < roleList.getLength(); x++) {
			// Create the new roles
			Element roleElement = (Element) roleList.item(x);
			String roleName = roleElement.getFirstChild().getNodeValue();
			try {
				createRole(roleName);
			} catch (Exception e) {
				LOG.error("Failed to add role " + roleName, e);
				messages.add("Failed to add role " + roleName + ", " + e.getLocalizedMessage());
			}
		}

		return messages;
	}

	/**
	 * Create a new user. The format for the XML is: <User name="user" password="base64 password"><Attribute name="foo" value="bar"/>...<Role>foo</Role>...</User>
	 *
	 * @param doc the XML document to process
	 * @return list of messages encountered
	 */
	public List<String> createUserFromXML(Document doc) throws Exception {
		ArrayList<String> messages = new ArrayList<>();

		Element root = doc.getDocumentElement();
		String userName = root.getAttribute("name");

		try {
			IUserMaint user = UMFactory.getUserFactory().newUser(userName);
			IUserAccount userAcct = UMFactory.getUserAccountFactory().newUserAccount(userName);

			// create the account for the user.
			String password = Base64Util.decodeString(root.getAttribute("password"));
			try {
				userAcct.setPassword(password);
			} catch (InvalidPasswordException e) {
				LOG.error("Unable to set password for user " + userName + ", " + e.getLocalizedMessage());
				ISecurityPolicy sp = UMFactory.getSecurityPolicy();
				// A rejected password is replaced by a policy-generated one that must be changed
				// at next logon. The generated value is returned in the messages.
				password = sp.generatePassword();
				messages.add("Generated password for user " + userName + " is " + password
						+ ", orginal password did not meet the minimum password requirements");
				// This will cause the user to reset his password upon next logon
				userAcct.setPasswordChangeRequired(true);
				try {
					userAcct.setPassword(password);
				} catch (Exception e2) {
					LOG.error("Unable to set the password to generated value for user " + userName + ", " + e2.getLocalizedMessage());
					messages.add("Unable to set the password for user " + userName + ", " + e2.getLocalizedMessage());
				}
			}
			userAcct.setValidFromDate(new Date());

			// Set the user attributes
			NodeList attributeList = root.getElementsByTagName("Attribute");
			for (int att = 0; att < attributeList.getLength(); att++) {
				Element attribute = (Element) attributeList.item(att);
				String attributeName = attribute.getAttribute("name");
				String attributeValue = attribute.getAttribute("value");
				setUserAttribute(user, attributeName, attributeValue);
			}

			try {
				// The user must be committed before roles are assigned, because the assignment
				// uses the committed user's unique ID. If the commit fails, no roles are assigned.
				UMFactory.getUserFactory().commitUser(user, userAcct);
				LOG.debug("Successfully added new user " + userName);

				// Add the role assignments
				NodeList roleList = root.getElementsByTagName("Role");
				for (int x = 0; x < roleList.getLength(); x++) {
					Element roleElement = (Element) roleList.item(x);
					String roleName = roleElement.getFirstChild().getNodeValue();

					// Roles named in the document are created if missing, then assigned.
					IRole role = createRole(roleName);
					try {
						UMFactory.getRoleFactory().addUserToRole(user.getUniqueID(), role.getUniqueID());
						LOG.debug("Successfully added user " + userName + " to role " + roleName);
					} catch (Exception e) {
						LOG.error("Failed to add user " + userName + " to role " + roleName, e);
						messages.add("Failed to add user " + userName + " to role " + roleName + ", " + e.getLocalizedMessage());
					}
				}
			} catch (Exception e) {
				LOG.error("Failed to commit new user " + userName, e);
				messages.add("Unable to add user " + userName + ", " + e.getLocalizedMessage());
			}

		} catch (UserAlreadyExistsException uaee) {
			LOG.warn("User " + userName + " already exists.");
			messages.add("User " + userName + " already exists.");
		}

		return messages;
	}

	/**
	 * Returns the IRole for a given role name
	 *
	 * @param roleName the role name
	 * @return The role
	 */
	public IRole getRole(String roleName) throws UMException {
		return UMFactory.getRoleFactory().getRoleByUniqueName(roleName);
	}

	/**
	 * Create a new role in the datastore
	 *
	 * @param roleName the role name to create
	 * @return the new or already existing role
	 */
	public IRole createRole(String roleName) throws UMException {
		IRole role = null;
		try {
			// Looks up the role first and creates it only on NoSuchRoleException, so repeated
			// calls return the same existing role.
			role = UMFactory.getRoleFactory().getRoleByUniqueName(roleName);
			LOG.warn("Role " + roleName + " already exists");
		} catch (NoSuchRoleException nsre) {
			try {
			role = UMFactory.getRoleFactory().newRole(roleName);
			role.commit();
			LOG.debug("Successfully added new role " + roleName);
				}
			catch( RoleAlreadyExistsException raee) {
				LOG.warn("Role " + roleName + " already exists.");
				}
			}
		return role;
	}


	/**
	 * Add list of rules to given role.
	 *
	 * @param role - to add rules to
	 * @param actionNames - list of action names to add to role.
	 * @throws UMException if the role cannot be read or updated
	 */
	public void addActions(IRole role, List<String> actionNames) throws UMException{
		IPrincipalMaint roleMaint = UMFactory.getPrincipalFactory().getMutablePrincipal(role.getUniqueID());
		String[] actions = roleMaint.getAttribute(ROLE_NAMESPACE, ACTIONS);
		// The Arrays.asList view is only read here to check for existing entries.
		List<String> existing = actions==null ? new ArrayList<>() : Arrays.asList(actions);
		String actionID = null;
		for(String actionName : actionNames) {
			// The action ID is this fixed prefix followed by the action name, for example "Foo"
			// gives the prefix ending in $Foo.
			actionID = "ACTN.AUTH_DS.un:N$sap.com/xapps~xmii~umeactions$" + actionName;
			// IDs already on the role are not added again.
			if (!existing.contains(actionID))
				roleMaint.addAttributeValue(ROLE_NAMESPACE,ACTIONS, actionID);
		}
		// A single commit stores every added action at once.
		roleMaint.commit();
	}


	/**
	 *
	 * Set a predefined user attribute by name
	 */
	private void setUserAttribute(IUserMaint user, String name, String value) {
		// Names are matched without regard to case, and unknown names are silently ignored.
		// Language expects a language code for new Locale.
		if (name.equalsIgnoreCase("CellPhone")) {
			user.setCellPhone(value);
		} else if (name.equalsIgnoreCase("City")) {
			user.setCity(value);
		} else if (name.equalsIgnoreCase("Company")) {
			user.setCompany(value);
		} else if (name.equalsIgnoreCase("Country")) {
			user.setCountry(value);
		} else if (name.equalsIgnoreCase("Currency")) {
			user.setCurrency(value);
		} else if (name.equalsIgnoreCase("Department")) {
			user.setDepartment(value);
		} else if (name.equalsIgnoreCase("DisplayName")) {
			user.setDisplayName(value);
		} else if (name.equalsIgnoreCase("Email")) {
			user.setEmail(value);
		} else if (name.equalsIgnoreCase("Fax")) {
			user.setFax(value);
		} else if (name.equalsIgnoreCase("FirstName")) {
			user.setFirstName(value);
		} else if (name.equalsIgnoreCase("Language")) {
			user.setLocale(new Locale(value));
		} else if (name.equalsIgnoreCase("LastName")) {
			user.setLastName(value);
		} else if (name.equalsIgnoreCase("Salutation")) {
			user.setSalutation(value);
		} else if (name.equalsIgnoreCase("State")) {
			user.setState(value);
		} else if (name.equalsIgnoreCase("Telephone")) {
			user.setTelephone(value);
		} else if (name.equalsIgnoreCase("Title")) {
			user.setTitle(value);
		} else if (name.equalsIgnoreCase("Zip")) {
			user.setZip(value);
		}
	}

	/**
	 * Switches convert between nested per-role attribute maps (true) and a merged map (false).
	 * This flag is not part of the cache key, so toggling it does not clear cached attributes.
	 */
	public void setEnhanced(boolean isEnhanced) {
		this.isEnhanced = isEnhanced;
	}

	// caching apis
	private static boolean USER_CACHING = false;

	private static boolean ROLE_CACHING = false;

	private static boolean ATTRIBUTE_CACHING = false;

	public static boolean isRoleCaching() {
		return ROLE_CACHING;
	}

	public static boolean isAttributeCaching() {
		return ATTRIBUTE_CACHING;
	}

	public static boolean isUserCaching() {
		return USER_CACHING;
	}

	/**
	 * clears the cache and switches role caching
	 * @param val true to enable role caching
	 */
	public static synchronized void  setRoleCaching(boolean val) {
			// The cache is cleared before the flag changes, so entries built under the old setting
			// are not served afterwards.
			UMECache.INSTANCE.clear();
			ROLE_CACHING = val;
	}

	public static synchronized void  setAttributeCaching(boolean val) {
			UMECache.INSTANCE.clear();
			ATTRIBUTE_CACHING = val;

	}

	/**
	 * Kept for the cache maps, while convert reads and writes through UMECache.INSTANCE.
	 */
	private static Map<String, Map<String, IRole>> roleInfoCache = new ConcurrentHashMap<>();

	private static Map<String, List<Role>> attrsByPriorityCache = new ConcurrentHashMap<>();

	private static Map<String, Map<String, Object>> attributesCache = new ConcurrentHashMap<>();

	public static synchronized void  setUserCaching(boolean val) {
			UMECache.INSTANCE.clear();
			USER_CACHING = val;

	}

	/**
	 *  clears the local cache
	 */
	public static void clearCaches() {
			// Clears only this node's cache. Use callClearCacheService to clear every node in the
			// cluster.
			UMECache.INSTANCE.clear();
	}

	/**
	 * send cluster update message
	 */
	public static void callClearCacheService() {
		try {
			// Sends the clear request to the cluster. A send failure is logged, not thrown.
			ServiceUpdateMessageSender.getInstance()
				.sendMessage("UME_CACHING", "clearAll", null);
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	/**
	 * send cluster update message
	 */
	public static void callSetRoleCaching(boolean val) {
		try {
			// Sends the role-caching switch to the cluster so all nodes change together. Send
			// failures are only logged.
			ServiceUpdateMessageSender.getInstance()
				.sendMessage("UME_CACHING", "setRoleCaching", val);
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	/**
	 * send cluster update message
	 */
	public static void callSetAttributeCaching(boolean val) {
		try {
			ServiceUpdateMessageSender.getInstance()
				.sendMessage("UME_CACHING", "setAttributeCaching", val);
		} catch (Exception e) {
			LOG.error(e);
		}
	}

	/**
	 * send cluster update message
	 */
	public static void callSetUserCaching(boolean val) {
		try {
			ServiceUpdateMessageSender.getInstance()
				.sendMessage("UME_CACHING", "setUserCaching", val);
		} catch (Exception e) {
			LOG.error(e);
		}

	}
}
