/*
 * Holds the workbench's process-wide connection state as static fields and static methods over one
 * lazily created ClientConnection: host, port, protocol, credentials, cookies and the service
 * connection. login posts the credentials to the server, stores the returned cookies, then calls
 * assignServiceConnection, which builds the service connection and loads the permission flags,
 * session properties and role list. relogin and checkConnection drive an authentication dialog
 * around login when the session or credentials are missing. Later requests reuse the session
 * through appendUserInfo, the timeout accessors and getServerVersion, so these expect login or
 * relogin to have run first.
 */
package com.sap.xmii.xacute.common;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.focus.FocusPolicyManager;
import com.sap.xmii.system.VersionInfo;
import com.sap.xmii.xacute.editors.shared.dialogs.SimpleAuthenticationDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.swing.JOptionPane;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * HostConnection class contains static methods and variables
 * that encapsulate information about the User's connection
 * to the host system.
 *
 * This class is <i>not</i> synchronized in any way -- the
 * Static defaults of connection type and user/password have
 * not necessarily been checked.
 */
public class HostConnection {
   /**
    * Server-side session properties, replaced as a whole by assignServiceConnection; it stays an
    * empty map until that call succeeds.
    */
   private static Map<String, String> sessionPropertyMap    = new HashMap<String, String>();
   private static boolean             accessibilityFlag     = false;
   /**
    * Listeners kept in registration order; addRoleChangeListener keeps out duplicates.
    */
   private static List<IRoleChangeListener>  roleListeners       = new ArrayList<IRoleChangeListener>();
   /**
    * The four development flags are set together in assignServiceConnection from the permission
    * results, and all stay false when the permission request fails.
    */
   private static boolean             hasXacuteDevelopment  = false;
   private static boolean             hasSVGDevelopment     = false;
   private static boolean             hasTemplateDevelopment = false;
   private static boolean             hasContentDevelopment = false;

   /**
    * Failed logins relogin allows before it gives up with result 2.
    */
   private final static int MAX_RETRY_COUNT = 3;

   public final static String JSESSION_COOKIE_CONTEXT = "/XMII";

   /**
    * The ticket received from SSO when applicable
    */
   private static String              ssoTicket             = null;

   /**
    * Plain UI preference flags; nothing in this class reads them besides their own accessors.
    */
   private static boolean shouldScrollCustomPanels = false;
   private static boolean shouldUseInternalPanels = false;

   private static String preferredLogType = "Basic";

   private static boolean showKPIWarnings = true;

   private static String breakPointTimeout;

   /**
    * Created on first use by getInstance; every other method reaches the connection state through
    * it.
    */
   private static ClientConnection instance = null;

   /**
    * Creates the instance without any locking, so two threads racing on the first call could each
    * build one.
    */
   public static ClientConnection getInstance() {
      if(instance == null) {
         instance = new ClientConnection();
      }
      return instance;
   }

   /**
    * Copies host, port and protocol from the Web Start launch into the connection.
    */
   public static void assignFromWebStartHost() {
      try {
         getInstance().setHostName(JavaWebStartUtilities.getHost());
         getInstance().setPort(JavaWebStartUtilities.getPort());
         getInstance().setProtocol(JavaWebStartUtilities.getProtocol());
      }
      catch(Exception ex) {
         // The first getInstance call in the try has already created the instance, so this reset
         // to an empty host name cannot meet a null instance.
         instance.setHostName("");
         ConsoleLogger.error(ex);
      }
   }

   /**
    * Returns true only when the response left a non-empty JSESSIONID cookie; any failure is shown
    * in a message dialog and gives false.
    */
   public static boolean login() {
      try {
         // A fresh connection to the base URL is used here, independent of any existing service
         // connection.
         RemoteServiceConnection rsConn = new RemoteServiceConnection(getInstance().getBaseURL());
         rsConn.setReadTimeout(60000);
         StringBuffer sbAuthString = new StringBuffer();
         sbAuthString.append("Service").append('=').append("SystemInfo");
         sbAuthString.append('&').append("Mode").append('=').
                 append("ModeList");
         sbAuthString.append('&').append("IllumLoginName").append('=').
                 append(WebUtil.encode(getInstance().getUserName()));
         sbAuthString.append('&').append("IllumLoginPassword").append('=').
                 append(WebUtil.encode(getInstance().getPassword()));
         sbAuthString.append('&').append("session").append('=').append("true");

         String sPostContent = sbAuthString.toString();

         // Basic credentials are attached only when a user name is set; the form fields carry them
         // in either case.
         if(!"".equals(getInstance().getUserName())) {
            rsConn.getConnection().setBasicAuthCredentials(getInstance().getUserName(), getInstance().getPassword());
         }

         rsConn.post("Illuminator", sPostContent, "application/x-www-form-urlencoded;charset=utf-8");

         int statusCode = rsConn.getConnection().getStatusCode();
         // Client and server errors (400 to 599) and a 302 redirect all count as failed logins.
         // Other statuses fall through, and success then rests only on the session cookie.
         if(statusCode >= 400 && statusCode < 600) {
            throw new Exception("Could not log in: " + rsConn.getConnection().getStatusMessage());
         }
         else if(statusCode == 302) {
            throw new Exception("Could not log in: " + rsConn.getConnection().getStatusMessage());
         }

         // Cookies must be stored before assignServiceConnection runs, because the service
         // connection and hasSession both read them.
         getInstance().setCookies(WebUtil.parseCookies(rsConn.getConnection().getResponseCookieHeaders()));
         assignServiceConnection();
         return hasSession();
      }
      catch(UnknownHostException wex) {
         String _errormessage = "UnknownHost: " + wex.getMessage();
         WorkbenchOptionPane.showMessageDialog(null, _errormessage);
         return false;
      }
      catch(Exception exc) {
         String _errormessage = exc.getMessage();
         WorkbenchOptionPane.showMessageDialog(null, _errormessage);
         return false;
      }
   }

   /**
    * Loads and caches the role list when it is missing or empty. Returns true only when the user
    * has exactly one role and it is the read-only role named below; a user holding that role plus
    * any other is not read-only.
    */
   public static boolean isReadOnly() throws Exception {
      List<String> roleList = getInstance().getRoleList();
      if(roleList == null || roleList.size() == 0) {
         roleList = ClientCatalogUtilities.GetRoleList(getInstance().getUserName());
         getInstance().setRoleList(roleList);
      }
      return roleList.size() == 1 && roleList.contains("SAP_JAVA_NWADMIN_CENTRAL_READONLY");
   }

   /**
    * Scans the stored cookies for the first one named JSESSIONID, ignoring case, and returns its
    * value. Returns null when there are no cookies, no match, or an exception, which is logged.
    */
   public static String getSessionCookieString() {
      try {
         Cookie[] cookiesReq = getInstance().getCookies();
         if (cookiesReq != null) {
            for (int i = 0; i < cookiesReq.length; ++i) {
               if (cookiesReq[i].getName().equalsIgnoreCase("JSESSIONID")) {
                  return cookiesReq[i].getValue();
               }
            }
            return null;
         }
         else {
            return null;
         }
      }
      catch(Exception ex) {
         ConsoleLogger.error(ex);
         return null;
      }
   }

   public static Cookie[] getSessionCookies() {
      return getInstance().getCookies();
   }

   /**
    * An empty cookie value counts as no session, the same as a missing cookie.
    */
   public static boolean hasSession() {
      try {
         String sessionId = getSessionCookieString();
         return sessionId != null && sessionId.length() > 0;
      }
      catch(Exception ex) {
         ConsoleLogger.error(ex);
         return false;
      }
   }

   /**
    * Both user name and password must be non-null and non-empty; checkConnection uses a false
    * result to force relogin.
    */
   public static boolean checkUserAndPassword() {
      return (getInstance().getUserName() != null && getInstance().getUserName().length() > 0 &&
              getInstance().getPassword() != null && getInstance().getPassword().length() > 0);
   }

   /**
    * Clearing the cookies makes hasSession return false afterwards; port -1 marks the port as
    * unset.
    */
   public static void logout() {
      getInstance().setCookies(null);
      getInstance().setHostName(null);
      getInstance().setPort(-1);
      getInstance().setPassword(null);
      getInstance().setUserName(null);
   }

   /**
    * Authentication dialog.
    */
   private static SimpleAuthenticationDialog authenticationDialog = null;

   /**
    * Flag to prevent two dialogs opening up simultaneously
    */
   private static boolean authenticationAttemptInProgress = false;

   /**
    * True while relogin is running its dialog loop; the finally block in relogin resets it.
    */
   public static boolean isAuthenticationAttemptInProgress() {
      return authenticationAttemptInProgress;
   }

   /**
    * Re-initializes the Connection via a new Logon Dialog.  The old connection information is discarded
    * when creating the new one.
    *
    * @return 0 if the dialog was OK'd, 1 if Cancelled, 2 if the Max Retry Count has been exceeded, -1 if the dialog was already open (and this should be ignored) or an error occurred
    */
   public static int relogin(Window parentFrame) {
      // A second caller during an open dialog only brings that dialog to the front and gets -1; it
      // does not wait for the outcome.
      if(authenticationAttemptInProgress) {
         if(authenticationDialog != null) {
            authenticationDialog.toFront();
         }
         ConsoleLogger.debug("relogin attempt in progress..");
         return -1;
      }

      try {
         authenticationAttemptInProgress = true;
         int retries = 0;
         int iLoggedIn = -1; // -1 = no attempts, 0 success, 1 cancel, 2 max retries exceeded
         ConsoleLogger.warn("Relogin: " + retries);

         // The dialog is created once and reused, with the first caller's window as parent; a
         // parent that is not a Dialog is cast to Frame.
         if(authenticationDialog == null) {
            if(parentFrame instanceof Dialog) {
               authenticationDialog =
                       new SimpleAuthenticationDialog((Dialog) parentFrame);
            }
            else {
               authenticationDialog =
                       new SimpleAuthenticationDialog((Frame) parentFrame);
            }
         }
         // Fields are pre-filled only when the dialog is not showing, and the password is always
         // blanked so it must be typed again.
         if(!authenticationDialog.isVisible()) {
            authenticationDialog.setHostName(getInstance().getHostName());
            authenticationDialog.setPort(getInstance().getPort());
            authenticationDialog.setUserName(getInstance().getUserName());
            authenticationDialog.setPassword("");
            authenticationDialog.setProtocol(getProtocol());
         }

         // Loops until OK leads to a login, the user cancels, or the retries run out; one pass
         // runs per dialog result.
         while(iLoggedIn == -1) {

            if(!authenticationDialog.isVisible()) {
               authenticationDialog.show();
            }
            authenticationDialog.toFront();

            if(authenticationDialog.wasOKPressed()) {
               String sHost = authenticationDialog.getHostName();
               // A port typed into the host field wins over the port field. For "server:50000" the
               // host becomes "server" and the port 50000; "server:abc" gives port -1. A leading
               // colon (index 0) falls to the else branch, so the whole text is kept as the host.
               if(sHost.indexOf(':') > 0) {
                  getInstance().setHostName(sHost.substring(0, sHost.indexOf(':')));
                  try {
                     getInstance().setPort(Integer.parseInt(sHost.substring(sHost.indexOf(':') + 1)));
                  }
                  catch(Exception e) {
                     getInstance().setPort(-1);
                  }
               }
               else {
                  getInstance().setHostName(sHost);
                  getInstance().setPort(authenticationDialog.getPort());
               }

               getInstance().setProtocol(authenticationDialog.getProtocol());
               getInstance().setUserName(authenticationDialog.getUserName());
               getInstance().setPassword(authenticationDialog.getPassword());

               // login shows its own error dialog on failure, so the user sees each failed attempt
               // before the dialog is shown again.
               boolean login = login();
               if(login) {
                  iLoggedIn = 0;
                  if(Workbench.isUserLoggedIn()) {
                     Workbench.setUserLoggedIn(false);
                  }
               }
               else {
                  // Retries count only failed logins: with MAX_RETRY_COUNT 3, the third failure
                  // returns 2 and cancelling never counts.
                  if(++retries >= MAX_RETRY_COUNT) {
                     iLoggedIn = 2;
                  }
               }
            }
            else // cancel or close
            {
               iLoggedIn = 1;
            }

         } // end while loop
         return iLoggedIn;
      }
      catch(Exception e) {
         ConsoleLogger.error("Error During Relogin Attempt", e);
         return -1;
      }
      finally {
         // Runs on every exit path, including exceptions, so a later relogin call can open the
         // dialog again.
         authenticationAttemptInProgress = false;
      }
   }

   /**
    * Adds a listener that will be notified when the user's roles change, and then
    * calls the listener immediately with the user's current roles.
    *
    * @param listener the listener to add
    */
   public static void addRoleChangeListener(IRoleChangeListener listener) {
      // Uses the cached role list if present, otherwise fetches it from the catalog for the
      // current user; a fetch failure is shown in an error dialog and registers nothing.
      try {
         List<String> roleList = getInstance().getRoleList();
         if(roleList == null) {
            roleList = ClientCatalogUtilities.GetRoleList(getInstance().getUserName());
         }

         if(roleListeners == null) {
            roleListeners = new ArrayList<IRoleChangeListener>();
         }
         // A listener already registered is neither added twice nor notified again, but the
         // fetched role list is still cached below.
         if(!roleListeners.contains(listener)) {
            roleListeners.add(listener);
            listener.rolesChanged(roleList);
         }
         getInstance().setRoleList(roleList);
      }
      catch(Exception ex) {
         WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), ex);
      }
   }

   /**
    * Notifies all registered listeners of the current role list.
    */
   private static void fireRoleChangeEvent() {
      // Each listener gets the cached role list as it stands at call time, in registration order.
      if(roleListeners != null) {
         Iterator<IRoleChangeListener> i = roleListeners.iterator();
         while(i.hasNext()) {
            IRoleChangeListener listener = i.next();
            listener.rolesChanged(getInstance().getRoleList());
         }
      }
   }

   public static ServiceConnection getServiceConnection() {
      return getInstance().getServiceConnection();
   }

   /**
    * Must run after the cookies are set, since it builds the service connection first and the
    * permission, session property and role requests below all go through it.
    */
   public static void assignServiceConnection() {
      getInstance().createServiceConnection();
      String[] tokens = new String[]{"transaction",
              "dyngraphic",
              "templates",
              "content"};
      // Results line up by index with the tokens, so results[0] is the first token and so on; any
      // value above 0 grants the matching flag.
      int[] results = getPermissionStatus("Workbench",
              tokens);
      hasXacuteDevelopment = results[0] > 0;
      hasSVGDevelopment = results[1] > 0;
      hasTemplateDevelopment = results[2] > 0;
      hasContentDevelopment = results[3] > 0;

      //save the server settings
      try {

         // If the session properties request fails, the old map is kept; if only the role request
         // fails, the map is already replaced but the role list is not.
         sessionPropertyMap = ClientCatalogUtilities.GetSessionProperties(getServiceConnection());
         getInstance().setRoleList(ClientCatalogUtilities.GetRoleList(getInstance().
                 getUserName()));
      }
      catch(Exception e) {
         ConsoleLogger.error(e);
      }

   }

   /**
    * Asks the server for one status per token and returns them in token order. For tokens
    * {"transaction","dyngraphic"} the query holds Service=Permission, Name=Workbench and the
    * comma-joined token list. On any error the entries not yet filled stay 0, meaning no
    * permission.
    */
   private static int[] getPermissionStatus(String permission, String[] tokens) {
      String tokenList = StringUtil.expandList(tokens, ",");
      StringBuffer permissionQuery = new StringBuffer();
      permissionQuery.append("&Service=Permission");
      permissionQuery.append("&Name=").append(permission);
      permissionQuery.append("&Token=").append(tokenList);
      permissionQuery.append("&").append("Content-Type=text/xml");

      int[] results = new int[tokens.length];
      try {
         String content = ClientCatalogUtilities.postServiceConnection(getInstance().getServiceConnection(),
                 "Illuminator", permissionQuery.toString());
         Document doc = XMLHandler.createDocument(content);
         IllumXmlUtilities.checkFatalError(doc);
         NodeList statusNodes = doc.getDocumentElement().getElementsByTagName("Status");
         // Status elements are read in document order into the same index as their token; an extra
         // element beyond the token count throws, is caught below, and keeps the values already
         // read.
         for(int i = 0; i < statusNodes.getLength(); ++i) {
            Node statusNode = statusNodes.item(i);
            results[i] = Integer.parseInt(XMLHandler.getNodeValue(statusNode));
         }
      }
      catch(Exception ex) {
         ConsoleLogger.error("Error Retrieving Permissions for " + tokenList + ": " + ex.getMessage());
      }
      return results;
   }

   public static boolean hasXacutePermission() {
      return hasXacuteDevelopment;
   }

   public static boolean hasSVGPermission() {
      return hasSVGDevelopment;
   }

   public static boolean hasTemplatePermission() {
      return hasTemplateDevelopment;
   }

   public static boolean hasContentDevelopment() {
      return hasContentDevelopment;
   }

   /**
    * True as soon as any one of the four development flags is set.
    */
   public static boolean hasAnyPermissions() {
      return hasXacutePermission() ||
              hasSVGPermission() ||
              hasTemplatePermission() ||
              hasContentDevelopment();
   }

   /**
    * Adds session or credential parameters to a request URL being built and returns the same
    * buffer. The buffer must not be empty, because its last character is read first.
    */
   public static StringBuffer appendUserInfo(StringBuffer sb) {
      //First, check to see if we're appending additional tokens...
      char lastChar = sb.charAt(sb.length() - 1);
      // Adds a separator unless the text already ends in one: "Illuminator" gets '?',
      // "Illuminator?a=1" gets '&', and text ending in '&' or '?' is left alone.
      if(lastChar != '&' && lastChar != '?') {
         int idx = sb.lastIndexOf(String.valueOf('?'));
         if(idx > -1) {
            sb.append('&');
         }
         else {
            sb.append('?');
         }
      }

      String sessionId = getSessionCookieString();
      // An existing session is reused by id; only without one are credentials sent.
      if(sessionId != null && sessionId.length() > 0) {
         sb.append("JSESSIONID").append('=').append(sessionId);
      }
      else {
         // May open the relogin dialog or end the process before the credentials are read, so the
         // values appended are the ones after any relogin.
         HostConnection.checkConnection();
         String plainTextPassword = getInstance().getPassword();
         sb.append("IllumLoginName").append('=').
                 append(WebUtil.encode(getInstance().getUserName()));
         sb.append('&').append("IllumLoginPassword").append('=').
                 append(WebUtil.encode(plainTextPassword));
         // session=false asks for no server session, unlike login, which sends true.
         sb.append('&').append("session").append('=').append("false");
      }

      return sb;
   }

   public static boolean isAccessible() {
      return accessibilityFlag;
   }

   /**
    * Keeps the focus policy in step with the flag, so the two never disagree after this call.
    */
   public static void setAccessibility(boolean accessibility) {
      accessibilityFlag = accessibility;
      FocusPolicyManager.setLocalAccessibilityModus(accessibilityFlag);
   }

   /**
    * Reconnects only when credentials are missing or the catalog session check fails. Result 2
    * shows a message and ends the process with status 0. Cancel (1) changes nothing. Success (0)
    * and the in-progress or error result (-1) both refresh the status bar host.
    */
   public static void checkConnection() {
      if(!HostConnection.checkUserAndPassword() || !ClientCatalogUtilities.checkSession()) {
         int sessionResult = HostConnection.relogin(WorkbenchFrame.getInstance());
         if(sessionResult == 2) {
            WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
                    Workbench.getLocalizer().getMessage("MAXIMUM_LOGIN_ATTEMPTS_REACHED"),
                    Workbench.getLocalizer().getLabel("XTIT_LOGIN"), JOptionPane.ERROR_MESSAGE);
            System.exit(0);
         }
         else if(sessionResult != 1) {
            WorkbenchFrame.getStatusBar().setHost(getInstance().getHostName());
            if(Workbench.isUserLoggedIn()) {
               Workbench.setUserLoggedIn(false);
            }
         }
      }
   }

   public static void setSSOTicket(String ticket) {
      ssoTicket = ticket;
   }


   public static String getSSOTicket() {
      return ssoTicket;
   }

   public static Map<String, String> getSessionMap() {
      return sessionPropertyMap;
   }

   public static String getHostName() {
      return getInstance().getHostName();
   }

   public static void setHostName(String value) {
      getInstance().setHostName(value);
   }

   public static String getUserName() {
      return getInstance().getUserName();
   }

   public static void setUserName(String value) {
      getInstance().setUserName(value);
   }

   public static String getPassword() {
      return getInstance().getPassword();
   }

   public static void setPassword(String value) {
      getInstance().setPassword(value);
   }

   public static String getProtocol() {
      return getInstance().getProtocol();
   }

   public static void setProtocol(String value) {
      getInstance().setProtocol(value);
   }

   public static int getPort() {
      return getInstance().getPort();
   }

   public static void setPort(int value) {
      getInstance().setPort(value);
   }

   public static String getBaseURL() {
      return getInstance().getBaseURL();
   }

   public static boolean shouldScrollCustomPanels() {
      return shouldScrollCustomPanels;
   }

   public static void setScrollCustomPanels(boolean val) {
      shouldScrollCustomPanels = val;
   }

   public static boolean shouldUseInternalPanels() {
      return shouldUseInternalPanels;
   }

   public static void setUseInternalPanels(boolean val) {
      shouldUseInternalPanels = val;
   }

   /**
    * Parses the text as an integer and applies it to the service connection. Negative or
    * unparseable values become 0: "-5" logs an error and sets 0. A service connection that is not
    * a RemoteServiceConnection ignores the value.
    */
   public static void setConnectTimeout(String text) {
      ServiceConnection conn = getServiceConnection();
      int timeout = 0;
      try {
         timeout = ConversionUtil.stringToInteger(text);
         if(timeout < 0) {
            ConsoleLogger.error("Invalid ConnectTimeout Value Defined, Using 0 as Default: " + text);
            timeout = 0;
         }
      }
      catch(DataConversionException e) {
         ConsoleLogger.error("ConnectTimeout Error: " + e.getMessage());
         timeout = 0;
      }
      if(conn instanceof RemoteServiceConnection) {
         ((RemoteServiceConnection) conn).setConnectTimeout(timeout);
      }
   }

   /**
    * Returns "-1" when the service connection is not a RemoteServiceConnection, including when
    * none has been assigned.
    */
   public static String getConnectTimeout() {
      ServiceConnection conn = getServiceConnection();
      if(conn instanceof RemoteServiceConnection) {
         return String.valueOf(((RemoteServiceConnection) conn).getConnection().getConnectTimeout());
      }
      return String.valueOf(-1);
   }

   /**
    * Follows the same rules as setConnectTimeout: negative or unparseable text becomes 0, and only
    * a RemoteServiceConnection takes the value.
    */
   public static void setReadTimeout(String text) {
      ServiceConnection conn = getServiceConnection();
      int timeout = 0;
      try {
         timeout = ConversionUtil.stringToInteger(text);
         if(timeout < 0) {
            ConsoleLogger.error("Invalid ReadTimeout Value Defined, Using 0 as Default: " + text);
            timeout = 0;
         }
      }
      catch(DataConversionException e) {
         ConsoleLogger.error("ReadTimeout Error, using default of 0: " + e.getMessage());
         timeout = 0;
      }
      if(conn instanceof RemoteServiceConnection) {
         ((RemoteServiceConnection) conn).setReadTimeout(timeout);
      }
   }

   /**
    * Returns "-1" when there is no RemoteServiceConnection to ask.
    */
   public static String getReadTimeout() {
      ServiceConnection conn = getServiceConnection();
      if(conn instanceof RemoteServiceConnection) {
         return String.valueOf(((RemoteServiceConnection) conn).getConnection().getReadTimeout());
      }
      return String.valueOf(-1);
   }

   public static String getPreferredLogType() {
      return preferredLogType;
   }

   public static void setPreferredLogType(String preferredLogType) {
      HostConnection.preferredLogType = preferredLogType;
   }

   public static String getBreakPointTimeout() {
      return breakPointTimeout;
   }

   public static void setBreakPointTimeout(String breakPointTimeout) {
      HostConnection.breakPointTimeout = breakPointTimeout;
   }

   /** VersionInfo for the XMII Server we're connected to. Cached to avoid multiple requests. */
   private static VersionInfo serverVersion = null;

   /**
    * Parse the server version from the provided string.
    * @param versionString the version string
    * @throws Exception if parsing the version string failed
    */
   public static void setServerVersion(String versionString) throws Exception {
      // If parsing throws, the assignment never happens and the previous cached version stays.
      serverVersion = VersionInfo.parseXMLVersion(versionString);
   }

   /**
    * Retrieves the VersionInfo for the XMII Server we're connected to. Lazily looks up version info
    * from the server.
    * @return the VersionInfo object holding the server version info, or <code>null</code> if an error occurred
    */
   public static VersionInfo getServerVersion() {
      // Fetched only while the cache is empty; a failed fetch leaves it null, so the next call
      // asks the server again.
      if(serverVersion == null) {
         try {
            String version = ClientCatalogUtilities.getXMLVersion(getServiceConnection());
            if(ConsoleLogger.isDebugEnabled()) {
               ConsoleLogger.debug("Server version: " + version);
            }
            serverVersion = VersionInfo.parseXMLVersion(version);
         }
         catch(Exception e) {
            ConsoleLogger.error("Failed to get XML version from server", e);
         }
      }
      return serverVersion;
   }

   public static boolean isShowKPIWarnings() {
      return showKPIWarnings;
   }

   public static void setShowKPIWarnings(boolean showKPIWarnings) {
      HostConnection.showKPIWarnings = showKPIWarnings;
   }
}
