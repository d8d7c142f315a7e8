// Stand-in for the SAP NetWeaver user management (UME) user store: users, groups and roles kept in memory and in a file.
package com.sap.security.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.Permission;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.sap.security.api.permissions.ActionPermission;

/**
 * Keeps the users with their logon accounts, the groups and the roles, with their assignments,
 * in memory. It is the user, role, group, account and principal factory and the password
 * policy at once.
 * <p>
 * At start it reads the optional class path resource {@code principals.properties}, with keys
 * of the form kind.name.attribute:
 * <pre>
 * user.&lt;logon ID&gt;.password, .roles, .groups, .email, .displayName, .locale, .locked
 * group.&lt;name&gt;.roles
 * role.&lt;name&gt;.description, .actions
 * action.&lt;action name&gt;.permissions = Name:action, Name:action
 * </pre>
 * Lists are comma-separated. A role grants the action permissions that its UME actions list;
 * an action ID may carry a prefix up to a '$' (as "...$XMII_AdminService"), which is ignored.
 * <p>
 * What is committed at run time (new users with their details and password hash, new roles with
 * their actions, role assignments) is kept in the same keys in the file that {@link #open} names,
 * which is read after {@code principals.properties} whenever the store is opened.
 */
public class PrincipalStore implements IUserFactory, IRoleFactory, IGroupFactory, ISecurityPolicy {

    /**
     * Keeps all users, groups, roles and logon accounts in memory, filled from
     * principals.properties and then from the file that open names, and rewrites that whole file
     * on each commit; UME itself reads and writes its principals through its configured data
     * sources, such as a database or an LDAP directory.
     */
    static final String USER_PREFIX = "USER.PRIVATE_DATASOURCE.un:";
    static final String GROUP_PREFIX = "GRUP.PRIVATE_DATASOURCE.un:";
    static final String ROLE_PREFIX = "ROLE.UME_ROLE_PERSISTENCE.un:";
    static final String ROLE_NAMESPACE = "com.sap.security.core.role";
    static final String ACTIONS = "actions";

    private static final String SETTINGS = "principals.properties";
    private static final Logger LOG = Logger.getLogger(PrincipalStore.class.getName());
    private static final PrincipalStore INSTANCE = load();

    private final Map<String, StoredUser> users = new LinkedHashMap<String, StoredUser>();
    private final Map<String, StoredAccount> accounts = new HashMap<String, StoredAccount>();
    private final Map<String, StoredGroup> groups = new LinkedHashMap<String, StoredGroup>();
    private final Map<String, StoredRole> roles = new LinkedHashMap<String, StoredRole>();
    private final Map<String, List<ActionPermission>> actionPermissions = new HashMap<String, List<ActionPermission>>();
    private final SecureRandom random = new SecureRandom();
    /** What is committed at run time, in the keys of principals.properties; kept in the file. */
    private final Properties committed = new Properties();
    private File file;

    private PrincipalStore() {
    }

    static PrincipalStore getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the users, groups and roles again: those of principals.properties, then those kept in the
     * file, where each later commit is kept too. The container calls it at start (jetty-env.xml), with a
     * file beside the server's database, where the user store that this stands in for keeps them.
     */
    public static void open(File file) {
        INSTANCE.reopen(file);
    }

    // ---- users

    public synchronized IUser getUser(String uniqueId) throws UMException {
        StoredUser user = users.get(uniqueId);
        if (user == null) {
            throw new UMException("No user has the unique ID " + uniqueId);
        }
        return user;
    }

    public IUser getUserByLogonID(String logonId) throws UMException {
        return getUser(USER_PREFIX + logonId);
    }

    public IUser getUserByUniqueName(String uniqueName) throws UMException {
        return getUser(USER_PREFIX + uniqueName);
    }

    public synchronized ISearchResult getUniqueIDs() {
        return new IdSearchResult(new ArrayList<String>(users.keySet()));
    }

    public IUserSearchFilter getUserSearchFilter() {
        return new SearchFilter();
    }

    public synchronized ISearchResult searchUsers(IUserSearchFilter filter) {
        return search(users, (SearchFilter) filter);
    }

    public synchronized IUserMaint newUser(String logonId) throws UMException {
        if (users.containsKey(USER_PREFIX + logonId)) {
            throw new UserAlreadyExistsException("User " + logonId + " already exists");
        }
        return new StoredUser(this, logonId);
    }

    public synchronized void commitUser(IUserMaint user, IUserAccount account) throws UMException {
        if (!(user instanceof StoredUser) || !(account instanceof StoredAccount)) {
            throw new UMException("The user and account must come from newUser and newUserAccount");
        }
        if (users.containsKey(user.getUniqueID())) {
            throw new UserAlreadyExistsException("User " + user.getName() + " already exists");
        }
        users.put(user.getUniqueID(), (StoredUser) user);
        accounts.put(user.getName(), (StoredAccount) account);
        String hash = ((StoredAccount) account).getPasswordHash();
        if (hash != null) {
            committed.setProperty("user." + user.getName() + ".passwordHash", hash);
        }
        ((StoredUser) user).putDetails(committed);
        save();
    }

    // ---- accounts and principals

    public synchronized IUserAccount getUserAccountByLogonId(String logonId) throws UMException {
        StoredAccount account = accounts.get(logonId);
        if (account == null) {
            throw new UMException("No account has the logon ID " + logonId);
        }
        return account;
    }

    /** Returns a new, not yet saved account; it is saved with IUserFactory.commitUser. */
    public IUserAccount newUserAccount(String logonId) {
        return new StoredAccount(logonId);
    }

    /** Returns the role of the unique ID for changing its attributes. */
    public IPrincipalMaint getMutablePrincipal(String uniqueId) throws UMException {
        // Only roles can be changed here. The call goes through getRole, so the unique ID of a
        // user or group throws NoSuchRoleException, whereas UME's principal factory also gives
        // changeable users and groups.
        return (StoredRole) getRole(uniqueId);
    }

    /**
     * Always returns 12 characters drawn from this fixed set, whatever password rules are
     * configured, whereas UME generates passwords that follow its configured password policy.
     */
    public String generatePassword() {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZabcdefghijkmnopqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    // ---- roles

    public synchronized IRole getRole(String uniqueId) throws UMException {
        StoredRole role = roles.get(uniqueId);
        if (role == null) {
            throw new NoSuchRoleException("No role has the unique ID " + uniqueId);
        }
        return role;
    }

    public IRole getRoleByUniqueName(String uniqueName) throws UMException {
        return getRole(ROLE_PREFIX + uniqueName);
    }

    public synchronized IRole newRole(String uniqueName) throws UMException {
        if (roles.containsKey(ROLE_PREFIX + uniqueName)) {
            throw new RoleAlreadyExistsException("Role " + uniqueName + " already exists");
        }
        return new StoredRole(this, uniqueName);
    }

    public synchronized void addUserToRole(String userId, String roleId) throws UMException {
        IUser user = getUser(userId);
        StoredRole role = (StoredRole) getRole(roleId);
        if (role.userIds.add(userId)) {
            String key = "user." + user.getName() + ".roles";
            String names = committed.getProperty(key);
            committed.setProperty(key, names == null ? role.getName() : names + ", " + role.getName());
            save();
        }
    }

    public IRoleSearchFilter getRoleSearchFilter() {
        return new SearchFilter();
    }

    public synchronized ISearchResult searchRoles(IRoleSearchFilter filter) {
        return search(roles, (SearchFilter) filter);
    }

    synchronized void commitRole(StoredRole role) throws UMException {
        StoredRole stored = roles.get(role.getUniqueID());
        if (stored != null && stored != role) {
            throw new RoleAlreadyExistsException("Role " + role.getName() + " already exists");
        }
        roles.put(role.getUniqueID(), role);
        String[] actions = role.getAttribute(ROLE_NAMESPACE, ACTIONS);
        StringBuilder list = new StringBuilder();
        for (int i = 0; actions != null && i < actions.length; i++) {
            list.append(i > 0 ? ", " : "").append(actions[i]);
        }
        committed.setProperty("role." + role.getName() + "." + ACTIONS, list.toString());
        if (role.getDescription() != null) {
            committed.setProperty("role." + role.getName() + ".description", role.getDescription());
        }
        save();
    }

    // ---- groups

    public synchronized IGroup getGroup(String uniqueId) throws UMException {
        StoredGroup group = groups.get(uniqueId);
        if (group == null) {
            throw new UMException("No group has the unique ID " + uniqueId);
        }
        return group;
    }

    public IGroup getGroupByUniqueName(String uniqueName) throws UMException {
        return getGroup(GROUP_PREFIX + uniqueName);
    }

    public IGroupSearchFilter getGroupSearchFilter() {
        return new SearchFilter();
    }

    public synchronized ISearchResult searchGroups(IGroupSearchFilter filter) {
        return search(groups, (SearchFilter) filter);
    }

    synchronized StoredGroup findGroup(String uniqueId) {
        return groups.get(uniqueId);
    }

    // ---- what a user has

    synchronized StoredUser findUser(String uniqueId) {
        return users.get(uniqueId);
    }

    /** Returns the user whose logon ID and password match an unlocked account, or null. */
    synchronized IUser checkLogon(String logonId, String password) {
        StoredAccount account = accounts.get(logonId);
        if (account == null || account.isUserAccountLocked() || !account.checkPassword(password)) {
            return null;
        }
        return users.get(USER_PREFIX + logonId);
    }

    /** Returns the unique IDs of the groups that hold the user. */
    synchronized List<String> groupsOf(StoredUser user) {
        List<String> ids = new ArrayList<String>();
        for (StoredGroup group : groups.values()) {
            if (group.userIds.contains(user.getUniqueID())) {
                ids.add(group.getUniqueID());
            }
        }
        return ids;
    }

    /** Returns the unique IDs of the user's roles; when recursive, also those of the user's groups. */
    synchronized List<String> rolesOf(StoredUser user, boolean recursive) {
        List<String> groupIds = recursive ? groupsOf(user) : new ArrayList<String>();
        List<String> ids = new ArrayList<String>();
        for (StoredRole role : roles.values()) {
            boolean member = role.userIds.contains(user.getUniqueID());
            for (int i = 0; !member && i < groupIds.size(); i++) {
                member = role.groupIds.contains(groupIds.get(i));
            }
            if (member) {
                ids.add(role.getUniqueID());
            }
        }
        return ids;
    }

    /** Tells whether an action of one of the user's roles grants the permission. */
    synchronized boolean grants(StoredUser user, Permission permission) {
        for (String roleId : rolesOf(user, true)) {
            String[] actions = roles.get(roleId).getAttribute(ROLE_NAMESPACE, ACTIONS);
            for (int i = 0; actions != null && i < actions.length; i++) {
                String action = actions[i].substring(actions[i].lastIndexOf('$') + 1);
                List<ActionPermission> granted = actionPermissions.get(action);
                for (int j = 0; granted != null && j < granted.size(); j++) {
                    if (granted.get(j).implies(permission)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static ISearchResult search(Map<String, ? extends StoredPrincipal> map, SearchFilter filter) {
        List<String> ids = new ArrayList<String>();
        for (StoredPrincipal p : map.values()) {
            if (filter.maxResults > 0 && ids.size() >= filter.maxResults) {
                break;
            }
            String description = p instanceof StoredRole ? ((StoredRole) p).getDescription() : null;
            if (filter.matches(p, description)) {
                ids.add(p.getUniqueID());
            }
        }
        return new IdSearchResult(ids);
    }

    // ---- settings

    private static PrincipalStore load() {
        PrincipalStore store = new PrincipalStore();
        store.readSettings();
        return store;
    }

    private void readSettings() {
        InputStream in = PrincipalStore.class.getClassLoader().getResourceAsStream(SETTINGS);
        if (in == null) {
            return;
        }
        Properties props = new Properties();
        try {
            try {
                props.load(in);
            } finally {
                in.close();
            }
            apply(props);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Unable to read the users, groups and roles from " + SETTINGS, e);
        }
    }

    private synchronized void reopen(File file) {
        users.clear();
        accounts.clear();
        groups.clear();
        roles.clear();
        actionPermissions.clear();
        committed.clear();
        readSettings();
        this.file = file;
        if (!file.isFile()) {
            return;
        }
        try {
            InputStream in = new FileInputStream(file);
            try {
                committed.load(in);
            } finally {
                in.close();
            }
            apply(committed);
        } catch (Exception e) {
            LOG.log(Level.SEVERE, "Unable to read the users, groups and roles kept in " + file, e);
        }
    }

    /** Writes what is committed to the file, when the store was opened on one. */
    private void save() throws UMException {
        // If open was never called, commits stay in memory only and are gone at restart; UME keeps
        // them in its data source.
        if (file == null) {
            return;
        }
        try {
            OutputStream out = new FileOutputStream(file);
            try {
                committed.store(out, "Users, roles and role assignments committed on the server, read after " + SETTINGS);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new UMException("Unable to keep the users, groups and roles in " + file + ": " + e.getMessage());
        }
    }

    private void apply(Properties props) throws UMException {
        // Roles and groups first, so that users can be assigned to them.
        for (int pass = 0; pass < 3; pass++) {
            for (String key : props.stringPropertyNames()) {
                int first = key.indexOf('.');
                int last = key.lastIndexOf('.');
                if (first < 0 || last <= first) {
                    continue;
                }
                String kind = key.substring(0, first);
                String name = key.substring(first + 1, last);
                String attr = key.substring(last + 1);
                String value = props.getProperty(key).trim();
                if (pass == 0 && "role".equals(kind)) {
                    applyRole(name, attr, value);
                } else if (pass == 0 && "action".equals(kind) && "permissions".equals(attr)) {
                    applyAction(name, value);
                } else if (pass == 1 && "group".equals(kind)) {
                    applyGroup(name, attr, value);
                } else if (pass == 2 && "user".equals(kind)) {
                    applyUser(name, attr, value);
                }
            }
        }
    }

    private StoredRole role(String name) {
        StoredRole role = roles.get(ROLE_PREFIX + name);
        if (role == null) {
            role = new StoredRole(this, name);
            roles.put(role.getUniqueID(), role);
        }
        return role;
    }

    private void applyRole(String name, String attr, String value) {
        StoredRole role = role(name);
        if ("description".equals(attr)) {
            role.setDescription(value);
        } else if (ACTIONS.equals(attr)) {
            for (String action : split(value)) {
                role.addAttributeValue(ROLE_NAMESPACE, ACTIONS, action);
            }
        }
    }

    private void applyAction(String name, String value) {
        List<ActionPermission> list = new ArrayList<ActionPermission>();
        for (String entry : split(value)) {
            int colon = entry.indexOf(':');
            if (colon > 0) {
                list.add(new ActionPermission(entry.substring(0, colon).trim(), entry.substring(colon + 1).trim()));
            }
        }
        actionPermissions.put(name, list);
    }

    private void applyGroup(String name, String attr, String value) {
        StoredGroup group = groups.get(GROUP_PREFIX + name);
        if (group == null) {
            group = new StoredGroup(this, name);
            groups.put(group.getUniqueID(), group);
        }
        if ("roles".equals(attr)) {
            for (String roleName : split(value)) {
                role(roleName).groupIds.add(group.getUniqueID());
            }
        }
    }

    private void applyUser(String logonId, String attr, String value) throws UMException {
        StoredUser user = users.get(USER_PREFIX + logonId);
        if (user == null) {
            user = new StoredUser(this, logonId);
            users.put(user.getUniqueID(), user);
            accounts.put(logonId, new StoredAccount(logonId));
        }
        StoredAccount account = accounts.get(logonId);
        if ("password".equals(attr)) {
            account.setPassword(value);
        } else if ("passwordHash".equals(attr)) {
            account.setPasswordHash(value);
        } else if ("locked".equals(attr)) {
            account.locked = Boolean.parseBoolean(value);
        } else if ("roles".equals(attr)) {
            for (String roleName : split(value)) {
                role(roleName).userIds.add(user.getUniqueID());
            }
        } else if ("groups".equals(attr)) {
            for (String groupName : split(value)) {
                applyGroup(groupName, "", "");
                groups.get(GROUP_PREFIX + groupName).userIds.add(user.getUniqueID());
            }
        } else if ("displayName".equals(attr)) {
            user.setDisplayName(value);
        } else if ("locale".equals(attr)) {
            user.setLocale(Locale.forLanguageTag(value));
        } else {
            user.details.put(attr, value);
        }
    }

    private static Set<String> split(String value) {
        Set<String> items = new LinkedHashSet<String>();
        for (String item : value.split(",")) {
            if (item.trim().length() > 0) {
                items.add(item.trim());
            }
        }
        return items;
    }
}
