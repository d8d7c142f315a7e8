/*
 * Starts the Workbench desktop client, launched through Java Web Start. main sets up XML hardener
 * logging and loads the launch arguments into the shared HostConnection: cookies, service
 * connection and server version. It then logs in again if the session is invalid, picks the locale
 * and accessibility mode from the session, shows the startup dialog, installs keyboard focus
 * handling, and exits if the user has no permissions. createAndShowGUI then loads the
 * source-control flags and globals and builds the main frame on the Swing event thread, warning
 * when the stored Workbench version differs from the server's. Static fields hold the locale, the
 * localizer, four source-control flags and a cached version shared across the client.
 */
package com.sap.xmii.Illuminator.gui.workbench;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.FactoryManager;
import com.sap.lhcommon.util.WebUtil;
import com.sap.security.hardener.log.Logging;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.StartupDialog;
import com.sap.xmii.Illuminator.gui.workbench.utils.HardenerConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.common.ui.focus.ExtendedFocusPolicy;
import com.sap.xmii.common.ui.focus.FocusPolicyManager;
import com.sap.xmii.common.ui.focus.WorkbenchKeyDispatcher;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.system.VersionInfo;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.common.JavaWebStartUtilities;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.editors.common.EditorSystemProperties;
import com.sap.xmii.xacute.editors.shared.components.LookAndFeelInitializer;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.EventQueue;
import java.awt.KeyboardFocusManager;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.Cookie;
import javax.swing.JOptionPane;

public class Workbench
{

    /**
     * Set by main, or filled lazily by getLocalizer if it is called earlier.
     */
    private static Locale locale = null;
    private static WorkbenchLocalizer localizer = null;
    /**
     * These four flags are filled by setSourceControlInformation and stay false until then.
     */
    private static boolean isNWDIAvailable = false;
    private static boolean isUserLoggedIn = false;
    private static boolean isActivationViewRequired = false;
    private static boolean isExtendedNWDISupportON = false;
    
	/**
	 * Cached Workbench version, filled on the first getVersion call.
	 */
	private static VersionInfo VERSION;
	/**
	 * Java Web Start persistence key under which the Workbench version is kept between launches.
	 */
	private static final String WORKBENCH_VERSION_MUFFIN = "WorkbenchVersionMuffin";

    public static void main(String[] args)
    {
    	// The hardener and editor system properties are set up before anything else. The hardener
    	// logger starts at ERROR until args[2] names another level.
    	FactoryManager.USE_XML_HARDENER = true;
        EditorSystemProperties.Initialize();
        
        HardenerConsoleLogger logger = new HardenerConsoleLogger(LogLevel.ERROR);
        Logging.setExternalLogger(logger);
        
        String serverVersion = null;
        try
        {
            // Expected layout: args[0] is the debug flag, args[1] the server version string,
            // args[2] the hardener log level name, and each entry from args[3] on is one
            // serialized cookie. Any exception in this block is logged, the remaining steps are
            // skipped, and startup goes on to the session check.
            if (args != null && args.length > 0)
            {                
                boolean debugFlag = Boolean.parseBoolean(args[0]);
                serverVersion = args[1];
                
                String xmlHardenerLogLevel = args[2];
                if(!StringUtil.isNullOrEmpty(xmlHardenerLogLevel))
                {
                	// If getLevel returns null, the logger keeps the ERROR level.
                	LogLevel l = LogLevel.getLevel(xmlHardenerLogLevel);
                	if(l != null)
                	{
                		logger.setLogLevel(l);
                	}
                }

                ConsoleLogger.getInstance().setDebug(debugFlag);

                List<Cookie> cookieList = new ArrayList<Cookie>();
                int n = args.length;
                for (int i = 3; i < n; i++)
                {
                    cookieList.add(WebUtil.DeserializeCookie(args[i]));
                }
                
                if(ConsoleLogger.isDebugEnabled())
                	ConsoleLogger.debug("Assigning from WS Host");

                // The host is assigned before setCookies, which acts on
                // HostConnection.getInstance(). The service connection and server version are set
                // after that.
                HostConnection.assignFromWebStartHost();
                
                if(ConsoleLogger.isDebugEnabled())
                	ConsoleLogger.debug("Setting Cookies");

                HostConnection.getInstance().setCookies(cookieList.toArray(new Cookie[0]));
                
                if(ConsoleLogger.isDebugEnabled())
                	ConsoleLogger.debug("Assigning Service Connection");

                HostConnection.assignServiceConnection();
                
                if(ConsoleLogger.isDebugEnabled())
                	ConsoleLogger.debug("Saving Server Version: " + serverVersion);

                HostConnection.setServerVersion(serverVersion);
                
            }
        }
        catch (Exception ex)
        {
            ConsoleLogger.error(ex);
        }
        
        if(ConsoleLogger.isDebugEnabled())
        	ConsoleLogger.debug("Checking Session Validity");

        // re-login
        if (!ClientCatalogUtilities.checkSession())
        {
            // When the session check fails, the user is asked to log in again. Any non-zero result
            // ends the process with exit code 0, and a result of 2 first shows the
            // maximum-login-attempts message. getLocalizer works here even though main has not yet
            // created the localizer.
            int result = HostConnection.relogin(WorkbenchFrame.getInstance());
            if (result != 0)
            {
                if (result == 2)
                {
                    WorkbenchOptionPane.showMessageDialog(WorkbenchFrame.getInstance(),
                            getLocalizer().getMessage("MAXIMUM_LOGIN_ATTEMPTS_REACHED"),
                            getLocalizer().getLabel("XTIT_LOGIN"), JOptionPane.ERROR_MESSAGE);
                    System.exit(0);
                }
                else
                {
                    System.exit(0);
                }
            }
        }

        String languageLocale = null;
        String username = null;
        boolean accessibility = false;
        
        if(ConsoleLogger.isDebugEnabled())
        	ConsoleLogger.debug("Reading User Parameters From Session");

        // Each session value is read in its own try, so a failure leaves only that value at its
        // default: null for the locale and name, false for accessibility.
        try
        {
            languageLocale = HostConnection.getSessionMap().get("locale");
        }
        catch (Exception e)
        {
            languageLocale = null;
        }
        
        try
        {
            username = HostConnection.getSessionMap().get("illumloginname");
        }
        catch (Exception e)
        {
            username = null;
        }
        
        try
        {
            accessibility = Boolean.valueOf(HostConnection.getSessionMap().get("accessibility"));
        }
        catch (Exception e)
        {
            accessibility = false;
        }

        // Without a session locale, the JVM default is used, with Locale.US as a fallback.
        // Otherwise the locale entry only decides which path is taken, and the locale is built
        // from the separate language and country entries. A missing country becomes empty, so
        // language "de" with no country gives Locale("de", "").
        if (languageLocale == null)
        {
            locale = Locale.getDefault();
            if (locale == null)
            {
                locale = Locale.US;
            }
        }
        else
        {
            String userLanguage = HostConnection.getSessionMap().get("language");
            String userCountry = HostConnection.getSessionMap().get("country");
            if(ConsoleLogger.isDebugEnabled())
            	ConsoleLogger.debug("Language : " + userLanguage + " Country : " + userCountry);
            locale = new Locale(userLanguage, userCountry == null ? "" : userCountry, "");
        }
        
        if(ConsoleLogger.isDebugEnabled())
        	ConsoleLogger.debug("Loading Localizer");

        // Created once the locale is fixed, so the dialogs and messages that follow use it.
        localizer = new WorkbenchLocalizer(locale);
        
        // Any Throwable from the look-and-feel setup is logged and startup continues.
        try
        {
    		if(ConsoleLogger.isDebugEnabled())
    			ConsoleLogger.debug("Initializing Look And Feel");
            LookAndFeelInitializer.InitializeLookAndFeel(locale);
        }
        catch (Throwable ex)
        {
            ConsoleLogger.error(ex);
        }

        HostConnection.setAccessibility(accessibility);
        
        if(ConsoleLogger.isDebugEnabled())
        	ConsoleLogger.debug("Launching Splash Screen");

        // The splash screen appears before focus setup, the permission check and the frame build,
        // so createAndShowGUI can add messages to it.
        StartupDialog.getInstance().show();
        
        if(ConsoleLogger.isDebugEnabled())
        	ConsoleLogger.debug("Preparing Keyboard Focus Manager");

        FocusPolicyManager.setLocalAccessibilityModus(accessibility);
        // One WorkbenchKeyDispatcher acts as both dispatcher and post-processor on the current
        // focus manager, and ExtendedFocusPolicy becomes the default traversal policy.
        KeyboardFocusManager mgr = KeyboardFocusManager.getCurrentKeyboardFocusManager();
        WorkbenchKeyDispatcher dispatch = new WorkbenchKeyDispatcher();
        mgr.addKeyEventDispatcher(dispatch);
        mgr.addKeyEventPostProcessor(dispatch);
        mgr.setDefaultFocusTraversalPolicy(new ExtendedFocusPolicy());
        
        if(ConsoleLogger.isDebugEnabled())
        	ConsoleLogger.debug("Checking User Permissions");
        
        // With no permissions at all, an error dialog is shown and the process exits with -1.
        // Otherwise a non-empty session login name is stored before the GUI is built.
        if (!HostConnection.hasAnyPermissions())
        {
            WorkbenchOptionPane.showErrorDialog(null, getLocalizer().getError("NO_EDITORS_FOUND"));
            System.exit(-1);
        }
        else
        {
            if (username != null && username.length() > 0)
            {
                HostConnection.setUserName(username);
            }

            createAndShowGUI();
        }

    }
    
	/**
	 * Runs the remaining startup steps in order. An exception before invokeLater is written into
	 * the startup dialog instead of being thrown, and the main frame is then never queued for
	 * creation.
	 */
	private static void createAndShowGUI()
	{
		try
		{
			if(ConsoleLogger.isDebugEnabled())
				ConsoleLogger.debug("Checking JWS Settings");
			
			JavaWebStartUtilities.starter();
			
			if(ConsoleLogger.isDebugEnabled())
				ConsoleLogger.debug("Retrieving Source Control Information from JWS");

			// The source-control flags and the server version line in the splash are set before
			// the frame is built on the event thread.
			setSourceControlInformation();
			
			if (HostConnection.getServerVersion() != null)
			{
				StartupDialog.getInstance().appendMessage("" + HostConnection.getServerVersion().getFullFormat());
			}

			if(ConsoleLogger.isDebugEnabled())
				ConsoleLogger.debug("Loading Global Parameters");
			Globals.forceReload();

			// initialize the user interface component in swing
			EventQueue.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					if(ConsoleLogger.isDebugEnabled())
						ConsoleLogger.debug("Launching Main Workbench Frame");

					// Runs on the Swing event thread, as Swing component work requires.
					WorkbenchFrame.getInstance().initialize();

					// Worked example: on a first launch with no stored muffin, getVersion saves
					// and returns the server version, so the comparison gives 0 and no dialog
					// appears. If the server is later upgraded while the muffin still holds the
					// older version, the comparison is non-zero and the mismatch error is shown.
					if (HostConnection.getServerVersion().compareTo(getVersion()) != 0)
					{
						WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), getLocalizer().getError(
								"WORKBENCH_VERSION_MISMATCH", VersionInfo.SYSTEM_VERSION, HostConnection.getServerVersion()));
					}
				}
			});
		}
		catch (Exception e)
		{
			StartupDialog.getInstance().appendMessage(e.getLocalizedMessage());
		}
	}

    /**
     * Lazily creates a localizer for the current locale, falling back to the JVM default when main
     * has not set one. This lets callers such as the relogin dialog get messages before main
     * creates the localizer.
     */
    public static WorkbenchLocalizer getLocalizer()
    {
        if (localizer == null)
        {
            if (locale == null)
            {
                locale = Locale.getDefault();
                if (locale == null)
                {
                    localizer = new WorkbenchLocalizer(Locale.US);
                }
            }

            localizer = new WorkbenchLocalizer(locale);
        }

        return localizer;
    }

    public static boolean isNWDIAvailable()
    {
        return Workbench.isNWDIAvailable;
    }

    public static void setNWDIAvailable(boolean isNWDIAvailable)
    {
        Workbench.isNWDIAvailable = isNWDIAvailable;
    }

    public static boolean isUserLoggedIn()
    {
        return Workbench.isUserLoggedIn;
    }

    public static void setUserLoggedIn(boolean isUserLoggedIn)
    {
        Workbench.isUserLoggedIn = isUserLoggedIn;
    }

    public static boolean isActivationViewRequired()
    {
        return Workbench.isActivationViewRequired;
    }

    public static void setActivationViewRequired(boolean isActivationViewRequired)
    {
        Workbench.isActivationViewRequired = isActivationViewRequired;
    }

    public static boolean isExtendedNWDISupportON()
    {
        return Workbench.isExtendedNWDISupportON;
    }

    public static void setExtendedNWDISupportON(boolean isExtendedNWDISupportON)
    {
        Workbench.isExtendedNWDISupportON = isExtendedNWDISupportON;
    }

    /**
     * Reads four flags in a fixed order from the server's source-control list: NWDI available,
     * user logged in, activation view required, and extended NWDI support. Text that does not
     * convert becomes false. A null or empty list leaves the flags unchanged, and any exception
     * while reading resets all four to false.
     */
    private static void setSourceControlInformation()
    {
        try
        {
            ArrayList<String> srcCntlInfo = ContentCatalogUtilities.getSourceControlInformation();
            if (srcCntlInfo != null && srcCntlInfo.size() > 0)
            {
                setNWDIAvailable(ConversionUtil.safeStringToBoolean(srcCntlInfo.get(0), false));
                setUserLoggedIn(ConversionUtil.safeStringToBoolean(srcCntlInfo.get(1), false));
                setActivationViewRequired(ConversionUtil.safeStringToBoolean(srcCntlInfo.get(2), false));
                setExtendedNWDISupportON(ConversionUtil.safeStringToBoolean(srcCntlInfo.get(3), false));
            }
        }
        catch (Exception e)
        {
            ConsoleLogger.error("Error occured while retrieving Source Control Properties.", e);
            setNWDIAvailable(false);
            setUserLoggedIn(false);
            setActivationViewRequired(false);
            setExtendedNWDISupportON(false);
        }
    }
    
    /**
     * Returns the cached Workbench version, loading it once from the Web Start muffin. If reading
     * or parsing the muffin fails, the server version is taken and written to the muffin for later
     * launches. If that write also fails, the server version is used without being stored.
     */
    public static VersionInfo getVersion()
	{
		if (VERSION == null)
		{
			try
			{
				try
				{
					String version = JavaWebStartUtilities.getMuffinValue(WORKBENCH_VERSION_MUFFIN);
					VERSION = VersionInfo.parseXMLVersion(version);
				}
				catch (Exception fnfe)
				{
					ConsoleLogger.debug("Creating the version muffin");
					VERSION = HostConnection.getServerVersion();
					JavaWebStartUtilities.setMuffinValue(WORKBENCH_VERSION_MUFFIN, VERSION.getXMLFormat());
				}
			}
			catch (Exception e)
			{
				ConsoleLogger.error("Failed to get Workbench version.", e);
				VERSION = HostConnection.getServerVersion();
				ConsoleLogger.log("Workbench version received from host connection: " + VERSION);
			}
		}

		return VERSION;
	}

}
