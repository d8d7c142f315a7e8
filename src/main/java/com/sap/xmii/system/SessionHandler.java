/*
 * Keeps track of the logged-in user for web requests, either in a container HttpSession or in a
 * MockHttpSession stored on the request under LHSESSION. create builds the session: it carries
 * over old attributes, applies the timeout, picks a locale and copies the user's name, roles and
 * attributes into it. getSession and the accessors read that session back and treat one without a
 * user attribute as absent. A shared synchronized list of sessions backs the active-user queries
 * and is pruned as sessions lose their user. Helpers mask passwords in logs, honour kill-session
 * flags and fetch or release SSO2 cookies against the local server.
 */
package com.sap.xmii.system;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.mock.servlet.MockHttpSession;
import com.sap.lhcommon.mock.servlet.NWUtils;
import com.sap.lhcommon.network.http.HTTPConnection;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.config.ClientProperties;
import com.sap.xmii.Illuminator.gui.homepage.HomePage;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.security.Role;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.system.UserCache;
import com.sap.xmii.monitoring.MonitoringDataManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * All members are static, so the class acts as a global registry; the instance constructor holds
 * no state.
 */
public class SessionHandler {
    /**
     * Name of the single sign-on cookie; its value is mirrored into the session under the same
     * name by create and isAuthenticated.
     */
    private static final String SAP_SSO_COOKIE = "MYSAPSSO2";
    /**
     * Declared before LOCAL_ADMIN_USER and LOCAL_ADMIN_SESSION because static initializers run in
     * order and create, reached while building the admin session, logs through LOG.
     */
    private static final Logger LOG = new Logger(SessionHandler.class);
    public static final String LOCALIZER = "com.sap.xmii.illuminator.localizer";
    public static final String USER = "com.sap.xmii.illuminator.user";
    public static final String SESSION_ATTRIBUTE = "LHSESSION";
    public static final String LOCAL_ADMIN = "SYSTEM";
    /**
     * Must be initialized before LOCAL_ADMIN_SESSION, whose initializer passes this user to
     * create; swapping the two lines would hand create a null user.
     */
    public static final User LOCAL_ADMIN_USER = createLocalAdminUser();
    /**
     * Built with a mock request, so it lives only as a request attribute and never enters the
     * container's session store.
     */
    public static final HttpSession LOCAL_ADMIN_SESSION = createLocalAdminSession();
    /**
     * Minutes; create applies the same floor of 10 as a literal.
     */
    public static final int MINIMUM_SESSION_TIMEOUT = 10;
    /**
     * Synchronized so concurrent add and remove calls from different requests do not corrupt it.
     * It is still null while LOCAL_ADMIN_SESSION is being built, which is why
     * getActiveSessionUsers checks for null.
     */
    private static List<HttpSession> sessions = Collections.synchronizedList(new ArrayList());

    public SessionHandler() {
    }

    /**
     * Returns a ready session for the user. When persistent is true it uses a container session;
     * otherwise it uses a MockHttpSession that getSession finds through the LHSESSION request
     * attribute. The user's locale, Language, Country and Locale attributes may be filled in as a
     * side effect.
     */
    public static HttpSession create(HttpServletRequest request, User user, boolean persistent) {
        if(LOG.isDebugEnabled()) {
            LOG.debug(user);
        }

        Object session = null;
        if(persistent) {
            // false means no new session is created here, so oldSession is null when the client
            // had none.
            HttpSession oldSession = request.getSession(false);
            Map oldAttributes = new HashMap();
            if(oldSession != null) {
                Enumeration names = oldSession.getAttributeNames();
                while(names.hasMoreElements()) {
                    String name = (String)names.nextElement();
                    oldAttributes.put(name, oldSession.getAttribute(name));
                }
                // Attributes are copied before invalidate because they cannot be read afterwards.
                // The getSession(true) below then issues a fresh session that receives the same
                // attributes.
                oldSession.invalidate();
            }

            session = request.getSession(true);
            Iterator oldItr = oldAttributes.entrySet().iterator();
            while(oldItr.hasNext()) {
                Map.Entry entry = (Map.Entry)oldItr.next();
                ((HttpSession)session).setAttribute((String)entry.getKey(), entry.getValue());
            }

            // Example: a configured value of 5 is raised to 10, giving 600 seconds of inactivity
            // on the session and 600000 milliseconds on the user.
            int timeout = SystemPropertyManager.getSystemProperties().getSessionTimeOut();
            if(timeout < 10) {
                LOG.error("Session timeout of " + timeout + " minutes is less than minimum, setting timeout to " + 10 + " minutes");
                timeout = 10;
            }

            ((HttpSession)session).setMaxInactiveInterval(timeout * 60);
            user.setMaxTimeoutInterval(timeout * 60 * 1000);
            if(LOG.isInfoEnabled()) {
                LOG.info("Session timeout set to " + timeout + " minutes for user " + user.getName());
            }
        } else {
            // No container session is created; the mock lives only as long as the request that
            // carries it.
            session = new MockHttpSession();
            request.setAttribute("LHSESSION", session);
        }

        // Computed before the Localizer is built so both the Localizer and the user agree on one
        // locale.
        Locale locale = determineUserLanguage(request, user);
        if(LOG.isDebugEnabled()) {
            LOG.debug("Locale is " + locale);
        }

        ((HttpSession)session).setAttribute("com.sap.xmii.illuminator.localizer", new Localizer(locale));
        // An existing user locale is kept, and since determineUserLanguage returns it first in
        // that case, locale and user.getLocale() match either way.
        if(user.getLocale() == null) {
            user.setLocale(locale);
        }

        // user.getLocale() is non-null here because it was set just above when missing. These
        // attributes later reach the session through transfer.
        user.setAttribute("Language", user.getLocale().getLanguage());
        user.setAttribute("Country", user.getLocale().getCountry());
        user.setAttribute("Locale", user.getLocale().toString());
        ((HttpSession)session).setAttribute("com.sap.xmii.illuminator.user", user);
        // Stores the host name when name resolution is enabled, otherwise the IP address.
        boolean resolveOn = SystemPropertyManager.getSystemProperties().getResolveMachineName();
        if(resolveOn) {
            ((HttpSession)session).setAttribute("Machine", request.getRemoteHost());
        } else {
            ((HttpSession)session).setAttribute("Machine", request.getRemoteAddr());
        }

        // A cookie seen at login is copied into the session; isAuthenticated fills it in later if
        // it arrives only on a subsequent request.
        Cookie ssoCookie = WebUtil.getCookie(request, "MYSAPSSO2");
        if(ssoCookie != null) {
            ((HttpSession)session).setAttribute("MYSAPSSO2", ssoCookie.getValue());
            if(LOG.isDebugEnabled()) {
                LOG.debug("SSO Cookie value is non null.");
            }
        } else {
            if(LOG.isDebugEnabled()) {
                LOG.debug("SSO Cookie value is null.");
            }

            if(LOG.isDebugEnabled()) {
                LOG.debug("Remote user who accessed the sso cookie" + request.getRemoteUser());
            }
        }

        // Failures inside transfer are logged and swallowed, so session creation still completes
        // without the extra attributes.
        transfer((HttpSession)session);
        // Login statistics skip mock requests, including the local admin session, and the SYSTEM
        // user.
        if(!(request instanceof MockHttpServletRequest) && !user.getName().equals("SYSTEM")) {
            MonitoringDataManager.updateLogins(user.getName());
        }

        HomePage homePage = new HomePage(user);
        homePage.delete();
        return (HttpSession)session;
    }

    /**
     * Looks first for a mock session on the request, then for the container session. A container
     * session without a user attribute is reported as null, so callers treat it as not logged in.
     */
    public static final HttpSession getSession(HttpServletRequest request) {
        HttpSession session = (HttpSession)request.getAttribute("LHSESSION");
        if(session == null) {
            session = request.getSession(false);
            if(session != null) {
                User user = (User)session.getAttribute("com.sap.xmii.illuminator.user");
                if(user == null) {
                    session = null;
                }
            }
        }

        return session;
    }

    /**
     * Reapplies the configured timeout on each call, in minutes times 60; the value is used as
     * read, without the 10-minute floor applied in create.
     */
    public static final void touchSession(HttpServletRequest request) {
        HttpSession session = getSession(request);
        if(session != null) {
            int timeOutInMinutes = SystemPropertyManager.getSystemProperties().getSessionTimeOut();
            session.setMaxInactiveInterval(timeOutInMinutes * 60);
        }

    }

    /**
     * Looks in the reverse order from getSession, trying the container session before the mock
     * one. No user check is made, so a session without a user is still invalidated.
     */
    public static void delete(HttpServletRequest request) {
        HttpSession session = request.getSession(false);
        if(session == null) {
            session = (HttpSession)request.getAttribute("LHSESSION");
        }

        if(session != null) {
            // Clears any cached data held for this user name before the session is dropped.
            if((User)session.getAttribute("com.sap.xmii.illuminator.user") != null) {
                UserCache.getInstance().resetUserCache(((User)session.getAttribute("com.sap.xmii.illuminator.user")).getName());
            }

            // Unregisters the session first so getActiveSessionUsers stops reporting it even if
            // invalidate fails.
            removeSession(session);
            session.removeAttribute("com.sap.xmii.illuminator.user");
            session.removeAttribute("com.sap.xmii.illuminator.localizer");
            session.invalidate();
        }

    }

    public static void logSessionAttributes(HttpServletRequest request) {
        HttpSession session = getSession(request);
        logSessionAttributes(session);
    }

    /**
     * Prints nothing unless info logging is on. Hidden names are skipped, and string values have
     * any j_password value masked before printing.
     */
    public static void logSessionAttributes(HttpSession session) {
        if(session != null) {
            if(LOG.isInfoEnabled()) {
                Enumeration en = session.getAttributeNames();

                while(en.hasMoreElements()) {
                    String name = (String)en.nextElement();
                    if(!isHiddenSessionAttribute(name)) {
                        Object value = session.getAttribute(name);
                        if(value instanceof String) {
                            value = replacePasswordWithStars((String)value);
                        }

                        LOG.info("Session Attribute: " + name + " = " + value);
                    }
                }
            }

        }
    }

    public static boolean isHiddenSessionAttribute(String name) {
        // Name checks ignore case, but the PRINCIPAL_ prefix match is case-sensitive.
        return name.equalsIgnoreCase("IllumLoginPassword") || name.equalsIgnoreCase("com.sap.xmii.illuminator.localizer") || name.equalsIgnoreCase("com.sap.xmii.illuminator.user") || name.equalsIgnoreCase("MYSAPSSO2") || name.startsWith("PRINCIPAL_");
    }

    /**
     * Masks the value of the first j_password key. Example: "user=a&j_password=secret&x=1" finds
     * j_password at 7, moves to 18 just past the equals sign, finds the next '&' at 24 and returns
     * "user=a&j_password=********&x=1". Without a following '&' everything after the equals sign
     * is replaced.
     */
    private static String replacePasswordWithStars(String queryString) {
        if(queryString != null && !queryString.isEmpty()) {
            // The search is case-insensitive, and the index is reused on the original string
            // because English lowercasing keeps the length.
            int pos = queryString.toLowerCase(Locale.ENGLISH).indexOf("j_password");
            if(pos == -1) {
                return queryString;
            } else {
                // mask everything after "j_password=" up to the next '&'
                int endPos = -1;
                // Skips the ten characters of j_password plus the equals sign.
                pos += 11;
                // 38 is the character code of '&'.
                endPos = queryString.indexOf(38, pos);
                String ret = queryString.substring(0, pos) + "********";
                if(endPos != -1) {
                    ret = ret + queryString.substring(endPos);
                }

                return ret;
            }
        } else {
            return queryString;
        }
    }

    /**
     * Runs only when debug logging is on. It logs the URL with a masked query string, then each
     * visible parameter.
     */
    public static void logRequestParameters(HttpServletRequest request) {
        if(LOG.isDebug()) {
            String queryString = request.getQueryString();
            if(queryString != null) {
                queryString = "?" + replacePasswordWithStars(queryString);
            } else {
                queryString = "";
            }

            LOG.debug("Requested URL is " + request.getRequestURL() + queryString);
            // Image store uploads log only their URL; their parameters are not dumped.
            if(request.getRequestURI().indexOf("ImageStorageServlet/Store") != -1) {
                return;
            }

            Iterator itr = request.getParameterMap().entrySet().iterator();

            while(itr.hasNext()) {
                Map.Entry entry = (Map.Entry)itr.next();
                String name = (String)entry.getKey();
                // Any parameter whose name contains password or passwd, in any case, or is named
                // Content, is left out entirely.
                if(!isHiddenRequestParameter(name)) {
                    Object p = entry.getValue();
                    if(p != null) {
                        String item = null;
                        // Multi-valued parameters are joined with commas, so values a and b log as
                        // "a,b"; empty results are not logged.
                        if(p instanceof String[]) {
                            item = StringUtil.expandList(((String[])p), ",");
                        } else {
                            item = p.toString();
                        }

                        if(!item.equals("")) {
                            if(name.equalsIgnoreCase("j_password")) {
                                item = "********";
                            }

                            // Values can still hold a query-like string such as a redirect target,
                            // so embedded j_password values are masked too.
                            item = replacePasswordWithStars(item);
                            LOG.debug("Request Parameter: " + name + "=" + item);
                        }
                    }
                }
            }

        }
    }

    private static boolean isHiddenRequestParameter(String name) {
        String ln = name.toLowerCase(Locale.ENGLISH);
        // ln is already lowercase, so the equalsIgnoreCase call matches "content" in any case of
        // the original name.
        return ln.indexOf("password") != -1 || ln.indexOf("passwd") != -1 || ln.equalsIgnoreCase("Content");
    }

    /**
     * True only when getSession finds a session holding a user. As side effects it records the
     * session's last access time on the user and backfills the SSO cookie into the session if it
     * was not stored before.
     */
    public static boolean isAuthenticated(HttpServletRequest request) {
        boolean authenticated = false;
        HttpSession session = getSession(request);
        if(session != null) {
            User user = (User)session.getAttribute("com.sap.xmii.illuminator.user");
            if(user != null) {
                authenticated = true;
                user.setLastAccess(session.getLastAccessedTime());
                String ssoCookieValue = (String)session.getAttribute("MYSAPSSO2");
                // An empty stored value counts as missing, so a later request that carries the
                // cookie replaces it.
                if(ssoCookieValue == null || StringUtil.isEmpty(ssoCookieValue)) {
                    Cookie ssoCookie = WebUtil.getCookie(request, "MYSAPSSO2");
                    if(ssoCookie != null) {
                        session.setAttribute("MYSAPSSO2", ssoCookie.getValue());
                        if(LOG.isDebugEnabled()) {
                            LOG.debug("SSO Cookie value is non null.");
                        }
                    }
                }
            }

            if(LOG.isDebugEnabled()) {
                LOG.debug("Found session, has user attribute is " + authenticated);
            }
        } else if(LOG.isDebugEnabled()) {
            LOG.debug("No existing session was found");
        }

        return authenticated;
    }

    /**
     * Precondition: getSession must find a session, since the result is used without a null check.
     */
    public static final void setAttribute(HttpServletRequest request, String name, Object value) {
        HttpSession session = getSession(request);
        session.setAttribute(name, value);
    }

    /**
     * Returns a snapshot copy; changing the map does not change the session. Like setAttribute, it
     * needs an existing session.
     */
    public static Map getAttributes(HttpServletRequest request) {
        HttpSession session = getSession(request);
        HashMap map = new HashMap();
        Enumeration e = session.getAttributeNames();

        while(e.hasMoreElements()) {
            String name = (String)e.nextElement();
            map.put(name, session.getAttribute(name));
        }

        return map;
    }

    /**
     * Iterates the snapshot keys, so the session can change during iteration without affecting it.
     */
    public static Iterator getAttributeNames(HttpServletRequest request) {
        Map map = getAttributes(request);
        return map.keySet().iterator();
    }

    public static Object getAttribute(HttpServletRequest request, String name) {
        HttpSession session = getSession(request);
        return session.getAttribute(name);
    }

    /**
     * Scans every key case-insensitively. If several keys differ only in case, the last one met in
     * the HashMap's unspecified order wins. A null name returns null without touching the session.
     */
    public static Object getAttributeIgnoreCase(HttpServletRequest request, String name) {
        if(name == null) {
            return null;
        } else {
            Map map = getAttributes(request);
            Object value = null;
            String n = null;
            Iterator i = map.keySet().iterator();

            while(i.hasNext()) {
                n = (String)i.next();
                if(name.equalsIgnoreCase(n)) {
                    value = map.get(n);
                }
            }

            return value;
        }
    }

    public static User getUser(HttpServletRequest request) {
        HttpSession session = getSession(request);
        return session == null?null:(User)session.getAttribute("com.sap.xmii.illuminator.user");
    }

    public static String getLanguage(HttpServletRequest request) {
        User user = getUser(request);
        // Reads the Language attribute that create derived from the user's locale.
        return user == null?null:(String)user.getAttribute("Language");
    }

    public static Locale getLocale(HttpServletRequest request) {
        User user = getUser(request);
        // Falls back to the JVM default when nobody is logged in, unlike getLanguage, which
        // returns null.
        return user == null?Locale.getDefault():user.getLocale();
    }

    public static String getUsername(HttpServletRequest request) {
        User user = getUser(request);
        return user == null?null:user.getName();
    }

    /**
     * Prefers the Localizer that create stored. Otherwise it builds one from the request on every
     * call without caching it.
     */
    public static Localizer getLocalizer(HttpServletRequest request) {
        Localizer localizer = null;
        HttpSession session = getSession(request);
        if(session != null) {
            localizer = (Localizer)session.getAttribute("com.sap.xmii.illuminator.localizer");
        }

        if(localizer == null) {
            localizer = new Localizer(request);
        }

        return localizer;
    }

    /**
     * Names appear in the same order as getActiveSessionUsers returns users, one per live session,
     * so a user logged in twice appears twice.
     */
    public static String[] getActiveSessionUsernames() {
        User[] users = getActiveSessionUsers();
        String[] names = new String[users.length];

        for(int i = 0; i < users.length; ++i) {
            names[i] = users[i].getName();
        }

        return names;
    }

    /**
     * Copies the list to an array first, so removeSession can run inside the loop without
     * disturbing the iteration. Sessions that lost their user, or that throw IllegalStateException
     * because the container already invalidated them, are pruned as a side effect.
     */
    public static User[] getActiveSessionUsers() {
        ArrayList users = new ArrayList();
        if(sessions != null) {
            HttpSession[] session = sessions.toArray(new HttpSession[0]);

            for(int i = 0; i < session.length; ++i) {
                try {
                    User user = (User)session[i].getAttribute("com.sap.xmii.illuminator.user");
                    if(user != null) {
                        users.add(user);
                    } else {
                        removeSession(session[i]);
                    }
                } catch (IllegalStateException ex) {
                    removeSession(session[i]);
                }
            }
        }

        return (User[])users.toArray(new User[0]);
    }

    /**
     * Only sessions registered here are seen by getActiveSessionUsers; create does not register
     * anything itself.
     */
    protected static void addSession(HttpSession session) {
        sessions.add(session);
    }

    protected static void removeSession(HttpSession session) {
        sessions.remove(session);
    }

    /**
     * Copies login data into plain session attributes: IllumLoginName, a quoted role list, and
     * each non-null user attribute. The user attributes are copied last, so an attribute with the
     * same name overrides the earlier values. For the local admin, its unquoted IllumLoginRoles
     * attribute replaces the quoted list.
     */
    private static void transfer(HttpSession session) {
        try {
            long start = System.currentTimeMillis();
            User user = (User)session.getAttribute("com.sap.xmii.illuminator.user");
            if(LOG.isDebugEnabled()) {
                LOG.debug("Transfer attributes for user " + user.getName() + " into the session");
            }

            session.setAttribute("IllumLoginName", user.getName());
            String[] roles = user.getRoleNames();
            if(roles != null) {
                StringBuffer sb = new StringBuffer();

                for(int i = 0; i < roles.length; ++i) {
                    // Roles A and B become the string "'A','B'", with a comma only between
                    // entries.
                    sb.append("\'" + roles[i] + "\'");
                    if(i < roles.length - 1) {
                        sb.append(",");
                    }
                }

                if(LOG.isDebugEnabled() && roles != null) {
                    LOG.debug("Number of user roles: " + roles.length);
                    LOG.debug("Transfer role names string attribute" + sb.toString() + " into the session");
                }

                session.setAttribute("IllumLoginRoles", sb.toString());
            }

            Map attributes = user.getAttributes();
            if(LOG.isDebugEnabled() && attributes != null) {
                LOG.debug("User attribute map: " + attributes.toString());
                LOG.debug("Number of user attributes: " + attributes.size());
            }

            if(attributes != null) {
                Set attrSet = attributes.entrySet();
                if(attrSet != null) {
                    Iterator itr = attrSet.iterator();

                    while(itr.hasNext()) {
                        Map.Entry entry = (Map.Entry)itr.next();
                        // Null values are skipped rather than stored.
                        if(entry.getValue() == null) {
                            continue;
                        }

                        if(LOG.isDebugEnabled()) {
                            LOG.debug("Transfer user attribute" + entry.getKey() + "With Value" + entry.getValue() + " into the session");
                        }

                        session.setAttribute((String)entry.getKey(), entry.getValue());
                    }
                }
            }

            if(LOG.isDebugEnabled()) {
                LOG.debug("transfer method took " + (System.currentTimeMillis() - start) + "ms.");
            }
        } catch (Exception e) {
            LOG.error("Error transfering attributes from login object to the session", e);
        }

    }

    /**
     * Uses a mock request with no parameters and the non-persistent path. The session is read back
     * from the LHSESSION attribute that create set. On failure it logs a fatal error and the field
     * stays null.
     */
    private static HttpSession createLocalAdminSession() {
        try {
            HttpServletRequest request = new MockHttpServletRequest(IllumWebUtil.getLocalHostURL(), (Map)null);
            create(request, LOCAL_ADMIN_USER, false);
            return (HttpSession)request.getAttribute("LHSESSION");
        } catch (Exception e) {
            LOG.fatal("Unable to create local admin session", e);
            return null;
        }
    }

    /**
     * Builds the SYSTEM user with all three roles both as names and as Role objects. Language and
     * Locale come from the JVM default locale at class initialization.
     */
    private static User createLocalAdminUser() {
        String[] roles = new String[]{"SAP_XMII_Administrator", "SAP_XMII_Developer", "SAP_XMII_User"};
        HashMap attributes = new HashMap();
        attributes.put("Language", Locale.getDefault().getLanguage());
        attributes.put("Locale", Locale.getDefault().toString());
        attributes.put("FullName", "Localhost Administrator");
        attributes.put("Description", "Default Localhost User");
        attributes.put("IllumLoginRoles", "SAP_XMII_Administrator,SAP_XMII_Developer,SAP_XMII_User");
        User user = new User("SYSTEM");
        user.setAttributes(attributes);
        user.setRoleNames(Arrays.asList(roles));
        ArrayList roleObjs = new ArrayList();

        for(int i = 0; i < roles.length; ++i) {
            String role = roles[i];
            roleObjs.add(new Role(role));
        }

        user.setRoles(roleObjs);
        user.setMimeType(ClientProperties.DEFAULT_TOKEN.getMimeType());
        return user;
    }

    /**
     * Tries sources in order: the user's own locale, the user's Language attribute, the request
     * locale, the system language property, and finally the JVM default. Language strings become
     * language-only locales, so "de" yields a locale with no country.
     */
    private static Locale determineUserLanguage(HttpServletRequest request, User user) {
        String lang = null;
        Locale locale = user.getLocale();
        if(LOG.isDebugEnabled()) {
            LOG.debug("Locale from local user is " + locale);
        }

        if(locale == null) {
            if(LOG.isDebugEnabled()) {
                LOG.debug("Get language atribute from request");
            }

            lang = (String)user.getAttribute("Language");
            // The literal text "null" in any case is treated like a missing value.
            if(!StringUtil.isNullOrEmpty(lang) && !lang.equalsIgnoreCase("null")) {
                if(LOG.isDebugEnabled()) {
                    LOG.debug("Creating locale from user language attribute " + lang);
                }

                locale = new Locale(lang);
                if(LOG.isDebugEnabled()) {
                    LOG.debug("Create locale from user language attribute (" + lang + ") is " + locale);
                }
            }

            if(locale == null) {
                if(LOG.isDebugEnabled()) {
                    LOG.debug("Getting locale from request");
                }

                locale = request.getLocale();
                if(LOG.isDebugEnabled()) {
                    LOG.debug("Request locale is " + locale);
                }
            }

            if(locale == null) {
                if(LOG.isDebugEnabled()) {
                    LOG.debug("Get language from system properties");
                }

                lang = SystemPropertyManager.getSystemProperties().getLanguage();
                if(!StringUtil.isNullOrEmpty(lang) && !lang.equalsIgnoreCase("null")) {
                    if(LOG.isDebugEnabled()) {
                        LOG.debug("Creating locale from system properties language");
                    }

                    locale = new Locale(lang);
                    if(LOG.isDebugEnabled()) {
                        LOG.debug("Created locale from language system property (" + lang + ") is " + locale);
                    }
                }
            }
        } else if(LOG.isDebugEnabled()) {
            LOG.debug("Locale language is [" + locale.getDisplayLanguage() + "," + locale.getLanguage() + "]");
        }

        // Final fallback, so the method never returns null.
        if(locale == null) {
            locale = Locale.getDefault();
            if(LOG.isDebugEnabled()) {
                LOG.debug("Unable to determine locale, using default " + locale);
            }
        }

        if(LOG.isDebugEnabled()) {
            LOG.debug("Final locale is " + locale);
        }

        return locale;
    }

    /**
     * An explicit KillSession header set to true ends the session. Otherwise a session parameter
     * that converts to false ends it. Example: no header and ?session=false deletes; ?session=true
     * keeps the session.
     */
    public static void deleteSession(HttpServletRequest request) {
        boolean sessionWasRemoved = false;
        String sessionHeader = request.getHeader("KillSession");
        if(sessionHeader != null) {
        	try {
                boolean killSessionValue = ConversionUtil.stringToBoolean(sessionHeader);
                if(killSessionValue) {
                    delete(request);
                    sessionWasRemoved = true;
                }
            } catch (DataConversionException e) {
                LOG.warn("Conversion exception during session flag processing", e);
            }
        }

        if(!sessionWasRemoved) {
            String sSessionFlag = WebUtil.getParameter(request, "session");
            if(!StringUtil.isNullOrEmpty(sSessionFlag)) {
            	try {
                    if(!ConversionUtil.stringToBoolean(sSessionFlag)) {
                        delete(request);
                    }
                } catch (DataConversionException e) {
                    LOG.warn("Conversion exception during session flag processing", e);
                }
            }
        }

    }

    /**
     * True only when the session parameter is present, not blank, and converts to false;
     * unreadable values count as false.
     */
    public static boolean isSessionSetToFalse(HttpServletRequest request) {
        String sSessionFlag = WebUtil.getParameter(request, "session");
        if(sSessionFlag != null && sSessionFlag.trim().length() != 0) {
        	try {
                return !ConversionUtil.stringToBoolean(sSessionFlag);
            } catch (DataConversionException e) {
                LOG.warn("Conversion exception during session flag processing", e);
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Updates every live user whose name matches ignoring case, so each of a user's several
     * sessions gets the same timestamp. Blank names do nothing.
     */
    public static void setLastAccessTimeForUser(String userName) {
        if(!StringUtil.isNullOrEmpty(userName)) {
            User[] users = getActiveSessionUsers();

            for(int i = 0; i < users.length; ++i) {
                User user = users[i];
                if(user != null && user.getName().equalsIgnoreCase(userName)) {
                    user.setLastAccess(System.currentTimeMillis());
                }
            }

        }
    }

    /**
     * Logs in against this server's own HTTP port, sending basic authentication plus credentials
     * in the query string, both URL-encoded as UTF-8. It returns every response cookie only when
     * MYSAPSSO2 is among them. Any other outcome, including an exception or a blank username,
     * yields null.
     */
    public static Cookie[] requestSSO2CookiesForLocalhost(String username, String password) {
        if(username != null && username.trim().length() != 0) {
        	try {
                HTTPConnection conn = new HTTPConnection();
                conn.setBasicAuthCredentials(username, password);
                int port = NWUtils.getHttpPort();
                conn.createConnection("http://localhost:" + port + "/XMII/Menu.jsp?j_username=" + URLEncoder.encode(username, "UTF-8") + "&" + "j_password" + "=" + (password == null ? null : URLEncoder.encode(password, "UTF-8")));
                String[] cookieHeaders = conn.getResponseCookieHeaders();
                if(cookieHeaders == null) {
                    return null;
                }

                Cookie[] cookies = WebUtil.parseCookies(cookieHeaders);
                if(!hasSSO2Cookie(cookies)) {
                    return null;
                }

                return cookies;
            } catch (Exception e) {
                if(LOG.isDebug()) {
                    LOG.debug("Failed to get SSO2 cookies", e);
                }

                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Compares names exactly, so the match is case-sensitive; a null array yields false.
     */
    private static boolean hasSSO2Cookie(Cookie[] cookie) {
        if(cookie == null) {
            return false;
        } else {
            for(int i = 0; i < cookie.length; ++i) {
                if("MYSAPSSO2".equals(cookie[i].getName())) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Does nothing unless the cookies include MYSAPSSO2. Otherwise it sends them back to the local
     * server with session=false, the same flag deleteSession treats as a request to end the
     * session. Failures are logged only at debug level.
     */
    public static void closeLocalhostSessionForCookies(Cookie[] cookie) {
        if(hasSSO2Cookie(cookie)) {
            HTTPConnection conn = new HTTPConnection();
            conn.setCookieHeader(WebUtil.getCookieHeader(cookie));

            try {
                conn.createConnection("http://localhost:" + NWUtils.getHttpPort() + "/XMII/Catalog?mode=version&session=false");
            } catch (Exception e) {
                if(LOG.isDebug()) {
                    LOG.debug("Failed to close session", e);
                }

            }
        }
    }
}
