/*
 * Serves the NWDI property page, and only for users holding both the NWDIProperties read and nwdi
 * permissions; anyone else is audit-logged and redirected to the error page. The action parameter
 * picks one of four paths: changeaction saves properties, browseAction echoes the form and lists
 * development configurations, Login signs in to the DI landscape, and Display clears that login.
 * Every path reports back through request attributes such as error, saveSuccess, Activities,
 * OpenActivities, Redirect, properties and devConfigNames, which the page renders. The save path
 * walks the stored property keys, reads each new value from a PROP_-prefixed parameter and
 * validates any change of development configuration. It refuses to switch configuration or turn
 * NWDI off while activities are open, unless the Change parameter confirms it; otherwise it
 * updates and saves the properties.
 */
package com.sap.xmii.Illuminator.gui.handlers;

import com.sap.di.sdic.DiLandscapeManager;
import com.sap.di.sdic.DiManager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.common.SystemTypedProperties;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivitiesOfDevConfig;
import com.sap.xmii.Illuminator.logging.AuditLog;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.NWDIProperties;
import com.sap.xmii.Illuminator.system.NWDIPropertyManager;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.contentmanagement.versionmanagement.ActivityManager;
import com.sap.xmii.contentmanagement.versionmanagement.ContentManager;
import com.sap.xmii.contentmanagement.versionmanagement.ContentProjectManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 *
 * Handles the actions that occur on the NWDI property page.
 *
 */
public class NWDIPropertyHandler extends AbstractHandler 
{
    
   /**
    * Static instance of the logging class
    */
   public static Logger LOG = new Logger(NWDIPropertyHandler.class);
   
   /**
    * Value of the action parameter that clears the user's DiLandscapeManager attribute and asks
    * for a redirect.
    */
   public static final String DISPLAY = "Display";

   /**
    * Value of the action parameter that logs in to the DI landscape with the UserName and Password
    * parameters.
    */
   public static final String LOGIN = "Login";

   /**
    * Request parameter holding the DI login user name; it is also put into the login-failure
    * message.
    */
   public static final String USERNAME = "UserName";

   /**
    * Request parameter holding the DI login password, passed straight to ContentManager.login.
    */
   public static final String PASSWORD = "Password";

   public static final String READONLY = "ReadOnly";

   /**
    * Request attribute set to "true" after both Login and Display, whether or not the login
    * succeeded.
    */
   public static final String REDIRECT = "Redirect";

   /**
    * Request parameter read with Boolean.parseBoolean; "true" in any case confirms a save despite
    * open activities, and anything else, including a missing value, counts as false.
    */
   public static final String CHANGE = "Change";

   /**
    * Request attribute set to "true" when a save is refused because open activities exist.
    */
   public static final String OPENACTIVITIES = "OpenActivities";
   
   /**
    * Request attribute that carries the error message for the page.
    */
   public static final String ERROR = "error";
   
   public NWDIPropertyHandler()
   {
       super();
   }

    /**
     * No configuration is needed, so the configuration objects are ignored.
     */
    @Override
    public void init(Object[] configurationObjects) 
    {   
    }    

    /**
    * This method takes the post/get request for nwdi property page 
    * and determines the operation to take place 
    * @param request The form data request from the client
    * @param response Response expected
    */
    @Override
    public void process(HttpServletRequest request, HttpServletResponse response)
                 throws ServletException, IOException 
    {
        User user = SessionHandler.getUser(request);
        String action = request.getParameter("action");
        
         // Both the read and the nwdi permissions are required, so lacking either one ends the
         // request before any action runs. If the redirect itself throws an IOException, the
         // message is stored under ERROR instead, falling back to INTERNAL_ERROR when the
         // exception message is empty.
         if (!user.hasPermission(new UMEPermissionActionManager("NWDIProperties", "read")))
         {
            AuditLog.logMessage (request, "Attempted to access NWDI Properties without proper security access");

            try
            {
               response.sendRedirect("../error.jsp?msg=" + localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
            }        
            catch(IOException e)
            {
               LOG.error("Error processing request", e);
               request.setAttribute(ERROR, StringUtil.isNullOrEmpty(e.getLocalizedMessage()) ? localizer.getError("INTERNAL_ERROR"): e.getLocalizedMessage());                  
            }            
            return;
         }
         else if (!user.hasPermission(new UMEPermissionActionManager("NWDIProperties", "nwdi")))
         {
            AuditLog.logMessage (request, "Attempted to access NWDI Properties without proper security access");

            try
            {
               response.sendRedirect("../error.jsp?msg=" + localizer.getError("UNAUTHORIZED_PAGE_ACCESS"));
            }        
            catch(IOException e)
            {
               LOG.error("Error processing request", e);
               request.setAttribute(ERROR, StringUtil.isNullOrEmpty(e.getLocalizedMessage()) ? localizer.getError("INTERNAL_ERROR"): e.getLocalizedMessage());
            }            
            return;
         }
         
                
        // Saves the submitted properties. Any Throwable raised in this block is logged and its
        // message stored under ERROR, and nothing more is saved after it.
        if ( action.equals( "changeaction" ))
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug( "Processing Save User Login Details action." );
            }

            try 
            {
                if (LOG.isDebugEnabled())
                {
                    LOG.debug("Updating NWDI properties");
                }

                // Collects only the values to write. DevelopmentConfigurationVersion enters this
                // map only through validation, because the loop below skips that key.
                Map<String, String> newProperties   = new HashMap<String, String>();
                String devConfigVersion             = "";

                ContentManager mgr      = ContentManager.getInstance();
                // Starts as the manager cached on the user under DIMANAGERCONFIG. It is replaced
                // when validation succeeds and is used for the open-activity check when NWDI is
                // switched off.
                DiManager diManager     = (DiManager) user.getAttribute("DIMANAGERCONFIG");
                // Get the current settings, so we can see if we need to remove a DI project
                NWDIProperties oldProps = NWDIPropertyManager.getNWDIProperties();
                String authenticationModel  = request.getParameter("PROP_Authentication");
                String devConfigName        = request.getParameter("PROP_DevelopmentConfigurationName");
                String supportComponent     = request.getParameter("PROP_SupportComponent");
                // The availability checkbox counts as on for "ON" in any case or for "true".
                boolean bNWDIAvail          = "ON".equalsIgnoreCase(request.getParameter("PROP_NWDIAvailable")) || Boolean.parseBoolean(request.getParameter("PROP_NWDIAvailable"));
                //Check if this is a change operation
                boolean bChange             = Boolean.parseBoolean(request.getParameter(CHANGE));
                // When the form omits the authentication model, the stored one is used, both for
                // validation and for the attributes echoed back.
                if (StringUtil.isNullOrEmpty(authenticationModel))
                    authenticationModel = oldProps.getAuthenticationModel();
                // The loop is driven by the stored property keys, not by the request, so only keys
                // already stored are written. Each key K is read from parameter PROP_K; for
                // example, key SupportComponent reads PROP_SupportComponent.
                Iterator<Map.Entry<String,String>> i  = oldProps.entrySet().iterator();
                while (i.hasNext())
                {
                    Map.Entry<String,String> entry      = i.next();
                    String key                          = entry.getKey();
                    String propName                     = "PROP_" + key;
                    String propValue                    = request.getParameter(propName);     //get new value                                                                                                                                             
                    String oldDevConfig                 = oldProps.getDevConfigName();
                    // Enters when no configuration is stored yet or the submitted name differs.
                    // For example, stored "A" with submitted "B" enters, while stored "A" with
                    // submitted "A" skips.
                    if ("DevelopmentConfigurationName".equals(key) && (StringUtil.isNullOrEmpty(oldDevConfig) || !oldDevConfig.equals(propValue)))
                    {
                        List<ActivitiesOfDevConfig> activities = null;
                        // Open activities are looked up only when a non-empty stored configuration
                        // is being replaced and Change is not confirmed. The old configuration's
                        // manager is obtained with BASIC authentication.
                        if(!StringUtil.isNullOrEmpty(oldDevConfig) && !oldDevConfig.equals(propValue) && !bChange)
                        {
                            DiManager oldDiManager = mgr.getDiManager(oldDevConfig, "BASIC", user);
                            activities             = ActivityManager.getAllOpenActivitiesInDevConfig(oldDiManager);
                        }
                        // Any open activity aborts the save before anything is written. The form
                        // values are echoed back as attributes and OpenActivities is set, so the
                        // page can list the activities and resubmit with Change.
                        if (activities != null && activities.size() > 0 )
                        {                                                                                
                            request.setAttribute("Activities", activities);
                            request.setAttribute("PROP_DevelopmentConfigurationName", devConfigName);
                            request.setAttribute("PROP_SupportComponent", supportComponent);
                            request.setAttribute("PROP_Authentication", authenticationModel);
                            request.setAttribute("PROP_ExtendedNWDISupport", request.getParameter("PROP_ExtendedNWDISupport"));
                            request.setAttribute("PROP_NWDIAvailable", request.getParameter("PROP_NWDIAvailable"));
                            request.setAttribute(OPENACTIVITIES, "true");
                            LOG.error("Cannot change Development Configuration as there are open activities ");
                            return;
                        }
                        // Validation runs only when NWDI is marked available. On failure it stores
                        // the message under ERROR and returns without saving; a
                        // ContentManagementException supplies its own message, and any other
                        // exception is wrapped in DEVCONFIG_VALIDATION_ERROR with the
                        // configuration name.
                        if (bNWDIAvail)
                        {
                            try
                            {
                                diManager               = mgr.validateDevelopmentConfiguration(propValue, authenticationModel, user);                   
                                devConfigVersion        = diManager.getDevConfig().getConfigVersion();
                                newProperties.put("DevelopmentConfigurationVersion", devConfigVersion);                        
                            }
                            catch (ContentManagementException cme)
                            {               
                                request.setAttribute(ERROR, cme.getLocalizedMessage());
                                LOG.warn(cme);
                                return;
                            }
                            catch (Exception e)
                            {
                                request.setAttribute(ERROR, localizer.getError("DEVCONFIG_VALIDATION_ERROR", new Object[]{devConfigName, e.getLocalizedMessage()}));
                                LOG.warn(e);
                                return;
                            }
                        }

                        // Runs on every configuration change that reaches this point, whether
                        // validation passed or was skipped; the second argument is the negation of
                        // the Change flag.
                        ContentProjectManager.removeSharedProjects(user, !bChange);
                    }
                    if (LOG.isDebugEnabled())
                    {
                        LOG.debug("NWDI property name is " + propName + " and value is " + propValue);
                    }

                    // A missing parameter becomes the empty string. An absent boolean field (an
                    // unchecked checkbox) is therefore saved as false, and an absent text field is
                    // saved as "".
                    if (propValue == null)
                        propValue = "";

                    if (SystemTypedProperties.isBooleanProperty(key))
                    {

                        // Only "ON" or "TRUE", in any case, map to "true"; every other value maps
                        // to "false".
                        if (((propValue.equalsIgnoreCase("ON"))||(propValue.equalsIgnoreCase("TRUE"))))
                        {
                            newProperties.put(key, new Boolean(true).toString());
                        }
                        else
                        {
                            //if it's the NWDI on/off, no 'change', and it's currently on, return to notify that open activities must be handled
                            if (key.equals("NWDIAvailable") && oldProps.getNWDIAvailable())
                            {
                                // Switching NWDI off while it is stored as on, without Change,
                                // looks up open activities through the current diManager and
                                // aborts the same way if any are found.
                                if (!bChange)
                                {
                                    List<ActivitiesOfDevConfig> activities      = ActivityManager.getAllOpenActivitiesInDevConfig(diManager);
                                    if (activities != null && activities.size() > 0 )
                                    {                                                                                
                                        request.setAttribute("Activities", activities);
                                        request.setAttribute("PROP_DevelopmentConfigurationName", devConfigName);
                                        request.setAttribute("PROP_SupportComponent", supportComponent);
                                        request.setAttribute("PROP_Authentication", authenticationModel);
                                        request.setAttribute("PROP_ExtendedNWDISupport", request.getParameter("PROP_ExtendedNWDISupport"));
                                        request.setAttribute("PROP_NWDIAvailable", request.getParameter("PROP_NWDIAvailable"));
                                        request.setAttribute(OPENACTIVITIES, "true");
                                        LOG.error("Cannot change Development Configuration as there are open activities ");
                                        return;
                                    }
                                }
                                // because we are disconnecting from the DI environment, we must remove the project now.
                                ContentProjectManager.removeSharedProjects(user, false);
                            }

                            // Reached for every boolean key not set to on, including NWDIAvailable
                            // after its projects are removed.
                            newProperties.put(key, new Boolean(false).toString());
                        }
                    }
                    else
                    {
                        // The version is never taken from the form, so a stale or forged value
                        // cannot overwrite the one obtained by validation.
                        if (!key.equals("DevelopmentConfigurationVersion"))
                            newProperties.put(key, propValue);
                    }                
                }

                // The map is applied first and then persisted. The audit entry then reads the
                // properties back, so it records the saved state.
                NWDIPropertyManager nwdiMgr = NWDIPropertyManager.getInstance();
                nwdiMgr.update(newProperties);
                nwdiMgr.save();

                AuditLog.admin(request, "Update", NWDIPropertyManager.getNWDIProperties().toString(), "");
                request.setAttribute("saveSuccess", localizer.getMessage("NWDI_PROPS_UPDATED_SUCCESS"));

            }
            catch (Throwable err)
            {
                LOG.error("An error occurred trying to update  nwdi properties ", err);
                request.setAttribute(ERROR, err.getLocalizedMessage());            
            }            
        }
         else if ( action.equals( "browseAction" ))
        {            
            // Echoes the form back with normalised checkbox values and attaches the list of
            // development configurations; nothing is persisted on this path.
            String authenticationModel  = request.getParameter("PROP_Authentication");            
            request.getParameter("HasChanges");            
            String devConfigName        = request.getParameter("PROP_DevelopmentConfigurationName");
            String supportComponent     = request.getParameter("PROP_SupportComponent");
            String extendedSupport      = request.getParameter("PROP_ExtendedNWDISupport");
            String nwdiAvailable        = request.getParameter("PROP_NWDIAvailable");
            
            // A missing, "ON" or "TRUE" value is normalised the same way as in the save path, so
            // the page always receives "true" or "false".
            if (extendedSupport != null && (extendedSupport.equalsIgnoreCase("ON") || extendedSupport.equalsIgnoreCase("TRUE")))
            {
                extendedSupport = new Boolean(true).toString();
            }
            else
            {
                extendedSupport = new Boolean(false).toString();
            }
                        
            if (nwdiAvailable != null && (nwdiAvailable.equalsIgnoreCase("ON") || nwdiAvailable.equalsIgnoreCase("TRUE")))
            {
                nwdiAvailable   = new Boolean(true).toString();
            }
            else
            {
                nwdiAvailable   = new Boolean(false).toString();
            }
                       
            // The new property set is built only from the form values, not merged with the stored
            // properties.
            NWDIProperties props = new NWDIProperties();
            props.put("DevelopmentConfigurationName", devConfigName);
            props.put("SupportComponent", supportComponent);
            props.put("NWDIAvailable", nwdiAvailable);
            props.put("ExtendedNWDISupport", extendedSupport);
            props.put("Authentication", authenticationModel);          
            request.setAttribute("properties", props);
            try 
            {                                
                // If the configuration list cannot be fetched, the properties attribute is still
                // set and only an error is added.
                List<String> devConfigurationNames = ContentManager.getInstance().getAllDevConfigs(user);
                request.setAttribute("devConfigNames", devConfigurationNames);
            }
            catch (Throwable err)
            {
                LOG.error("An error occurred while retrieving development configurations ", err);
                request.setAttribute(ERROR, err.getLocalizedMessage());
            }            
        }
        else if (action.equals(LOGIN))
        {
            // On success the landscape manager is kept on the user under DiLandscapeManager. On
            // failure that attribute is cleared and an error naming the user name is set; Redirect
            // is set to "true" in both cases.
            String username     = request.getParameter(USERNAME);
            String password     = request.getParameter(PASSWORD);
            try
            {
                DiLandscapeManager landscapeManager          = ContentManager.getInstance().login(username, password);
                user.setAttribute("DiLandscapeManager", landscapeManager);
                request.setAttribute(REDIRECT, new Boolean(true).toString());            
            }
            catch (Exception exe)
            {
                LOG.error("An error occurred trying to update  nwdi properties ", exe);
                request.setAttribute(ERROR, localizer.getError("LOGIN_FAILED_FOR_USER", new Object[]{username}));
                request.setAttribute(REDIRECT, new Boolean(true).toString());
                user.setAttribute("DiLandscapeManager", null);
            } 
        }       
        else if (action.equals(DISPLAY))
        {      
            // Clears the landscape login kept on the user, then asks for a redirect.
            user.setAttribute("DiLandscapeManager", null);
            request.setAttribute(REDIRECT, new Boolean(true).toString());
        }
        else
        {   
            // Any other action value is reported under error through INVALID_OPERATION and logged.
            request.setAttribute("error", localizer.getError("INVALID_OPERATION", action));
            LOG.error("Invalid Operation was performed " + action);
        }
    } // End of process        
}
