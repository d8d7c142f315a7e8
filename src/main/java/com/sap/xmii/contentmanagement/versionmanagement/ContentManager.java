package com.sap.xmii.contentmanagement.versionmanagement;

import com.sap.di.sdic.DiLandscapeManager;
import com.sap.di.sdic.DiManager;
import com.sap.di.sdic.DiManagerFactory;
import com.sap.di.sdic.component.DiDCTypeEnum;
import com.sap.di.sdic.component.DiDevelopmentComponent;
import com.sap.di.sdic.component.DiSWComponent;
import com.sap.di.sdic.configuration.DiCompartment;
import com.sap.di.sdic.configuration.DiDevConfig;
import com.sap.di.sdic.configuration.DiSourceCompartment;
import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.exception.DiInitializationException;
import com.sap.di.sdic.landscape.DiDevConfigHeader;
import com.sap.di.sdic.landscape.DiNameService;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.IUser;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.NWDIProperties;
import com.sap.xmii.Illuminator.system.NWDIPropertyManager;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.contentmanagement.versionmanagement.sdicimpl.ActivityElementFactoryImpl;
import com.sap.xmii.contentmanagement.versionmanagement.sdicimpl.RepositoryCallbackImpl;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.sqlj.ProjectDAO;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStorageException;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ProjectManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Class Declaration and Methods for ContentManager
 */
public class ContentManager {

    /**
     * The Instance of ContentManager
     */
    private static ContentManager contentManagerInstance = null;

    /**
     * The Instance of DiManagerFactory
     */
    private DiManagerFactory _factory = null;

    /** Logger */
    private static Logger LOG = new Logger(ContentManager.class, LogCategory.CONTENT_MANAGEMENT);
    
    /** Performance Logger */
    private static Logger PERFORMANCE_LOG = new Logger(ContentManager.class, LogCategory.CONTENT_MANAGEMENT_PERFORMANCE);

    /**
     * The DiManager Instances assigned to each user
     * */
    private HashMap<String, DiManager> diManagerMap = new HashMap<String, DiManager>();

    /**
     * Returns an Instance of ContentManager
     * @return Returns ContentManager
     */
    public static ContentManager getInstance() {
        // Lazy creation without synchronization. Two threads calling this at the same time can
        // each construct an instance and repeat the JNDI lookup.
        if (contentManagerInstance == null)
            contentManagerInstance = new ContentManager();
        return contentManagerInstance;
    }

    /**
     * Private Constructor for ContentManager
     */
    private ContentManager() {

        Properties ctxProp = new Properties();
        Context ctx = null;
        try {
            // Empty properties make the lookup use the server's default JNDI environment.
            ctx = new InitialContext(ctxProp);
            Object lookupResult = ctx.lookup(ContentManagementConstants.SDIC_LOOKUP);

            // On a null lookup result or a NamingException, _factory stays null and every later
            // factory call throws NullPointerException.
            if (lookupResult != null)
                _factory = (DiManagerFactory)lookupResult;
            else {
                LOG.error("Could not get the factory instance from the Service");
            }
        } catch (NamingException e) {
            LOG.error("Naming Exception",e);
        }
    }

    /**
     * Return the DiManager Instance for current Logged user
     * @param user logged user
     * @param username user name for NWDI
     * @param password password for NWDI
     * @param autologin autologin flag
     * @param savePassword save password flag
     * @param hasChanges whether the login data has changed
     * @param authenticationModel authentication Model for NWDI
     * @param devconfigName name of the devconfig
     * @return DiManager Diamanager instance for current used
     */
    public synchronized DiManager getDiManagerForUser(
        User user,
        String username,
        String password,
        String autologin,
        String savePassword,
        String hasChanges,
        String authenticationModel,
        String devconfigName) throws Exception {
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug("START -- ContentManager [getDiManagerForUser(User, String, String, String, String, String, String, String)] -- Time -- "+System.currentTimeMillis());
        }
        DiManager diManager = null;
        // A new DiManager is built when the caller flags changed login data or none is cached for
        // this user name. Otherwise the cached one is reused even if other arguments differ.
        if (Boolean.parseBoolean(hasChanges) || diManagerMap.get(user.getName()) == null) {
            diManager = getDiManager(username, password, devconfigName, authenticationModel, user);
            diManagerMap.put(user.getName(), diManager);
        } else {
            diManager = diManagerMap.get(user.getName());
        }

        // Credentials are stored only when saving is requested and the login data changed. Turning
        // saving off removes any stored DTR credential, so an unchanged login with saving on keeps
        // the existing entry.
        if (Boolean.parseBoolean(savePassword) && Boolean.parseBoolean(hasChanges)) {
            Map<String, String> properties = new HashMap<String, String>();
            properties.put(ContentManagementConstants.AUTOLOGIN, autologin);
            properties.put(ContentManagementConstants.SAVEPASSWORD, savePassword);
            Credential credential = new Credential(username, password, properties);
            CredentialStoreManager.store(user.getName(), CredentialType.DTR, credential, user, new String[] { }, false);
        } else if (!Boolean.parseBoolean(savePassword) && CredentialStoreManager.exists(user.getName(), CredentialType.DTR)) {
            CredentialStoreManager.remove(user.getName(), CredentialType.DTR);
        }
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug("END -- ContentManager [getDiManagerForUser(User, String, String, String, String, String, String, String)] -- Time -- "+System.currentTimeMillis());
        }
        return diManager;
    }

    public synchronized DiManager getDiManagerForUser(String devconfigName, User user, String authenticationModel) throws Exception {
        
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug("START -- ContentManager [getDiManagerForUser(String, User, String)] -- Time -- "+System.currentTimeMillis());
        }
        // Without a cached manager and with an empty authentication model, this returns null
        // rather than building one.
        DiManager diManager = diManagerMap.get(user.getName());
        if (diManager == null) {
            if (!StringUtil.isNullOrEmpty(authenticationModel)) {
                // Goes through the overload that passes the user name and a null password, which
                // fits SSO. BASIC authentication would send a null credential.
                diManager = getDiManagerForUser(user, devconfigName, authenticationModel);
                diManagerMap.put(user.getName(), diManager);
            }
        }
        
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug("END -- ContentManager [getDiManagerForUser(String, User, String)] -- Time -- "+System.currentTimeMillis());
        }
        return diManager;
    }

    /**
     * Put the values to DiManagerMap
     * @param user user to be added
     * @param diManager Instance of DiManager
     */
    public synchronized void put(User user, DiManager diManager) {
        diManagerMap.put(user.getName(), diManager);
    }

    /**
     * Get the DiManager Instance from DiManagerMap for given user
     * @param user User to be loaded
     * @return DiManager Instance
     */
    public synchronized DiManager get(User user) {
        return diManagerMap.get(user.getName());
    }

    /**
     * Return the DiManager Instance
     * @param devconfigName name of the devconfig
     * @param authenticationModel authentication model
     * @param user user for whom DiManager is requested
     * @return return the DiManager Instance
     * @throws Exception all Exception
     */
    private synchronized DiManager getDiManagerForUser(User user, String devconfigName, String authenticationModel) throws Exception {
        // The NWDI user name is taken from the MII user name.
        return getDiManager(user.getName(), null, devconfigName, authenticationModel, user);
    }

    public synchronized DiManager getDiManager(
        String devconfigName,
        String authenticationModel,
        User user) throws Exception {
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug("START -- ContentManager [getDiManager(String, String, User)] -- Time -- "+System.currentTimeMillis());
        }
        // This needs the landscape manager stored on the user by the login flow; without it, the
        // next line throws NullPointerException.
        DiLandscapeManager landscapeManager =
            (DiLandscapeManager)user.getAttribute(ContentManagementConstants.ATTR_LANDSCAPEMANAGER);
        Hashtable<String, Object> environment = landscapeManager.getEnvironment();
        // Works on a copy, so the devconfig override does not change the landscape manager's own
        // environment.
        Hashtable<String, Object> newEnvironment = new Hashtable<String, Object>();
        newEnvironment.putAll(environment);
        if (devconfigName != null) {
            newEnvironment.put("sdic.control.devconfig", devconfigName);
        }

        DiManager diManager = _factory.getDiManager(newEnvironment);
        updateDevConfig(diManager, devconfigName);
        // The newest manager is also stored on the user session attribute. Unlike the other paths,
        // this path does not update diManagerMap.
        user.setAttribute(ContentManagementConstants.ATTR_DIMANAGER_CONFIG, diManager);
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug("END -- ContentManager [getDiManager(String, String, User)] -- Time -- "+System.currentTimeMillis());
        }
        return diManager;
    }

    /**
     * Return the Instance of DiManager based on given parameters
     * @param userName user name
     * @param password password
     * @param devconfigName name of the devconfig
     * @param authenticationModel authentication Model for NWDI
     * @param user user for whom Diamanager is created
     * @return the initialized DiManager for user
     * @throws Exception all Exceptions
     */
    public DiManager getDiManager(
        String userName,
        String password,
        String devconfigName,
        String authenticationModel,
        User user) throws Exception {
        
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug("START -- ContentManager [getDiManager(String, String, String, String, User)] -- Time -- "+System.currentTimeMillis());
        }
        try {
            DiManager diManager = null;
            Hashtable<String, Object> environment = new Hashtable<String, Object>();
            NWDIProperties props = NWDIPropertyManager.getNWDIProperties();
            // An empty model or devconfig name falls back to the NWDI properties, so the devconfig
            // check in updateDevConfig uses these resolved values.
            if (StringUtil.isNullOrEmpty(authenticationModel)) {
                authenticationModel = props.getAuthenticationModel();
            }
            if (StringUtil.isNullOrEmpty(devconfigName)) {
                devconfigName = props.getDevConfigName();
            }
            // The returned version is discarded.
            props.getDevConfigVersion();

            // Only BASIC, in any case, sends a user name and password. Every other value,
            // including null, switches to SSO2 and passes the raw IUser as the principal.
            if (authenticationModel != null && authenticationModel.equalsIgnoreCase(ContentManagementConstants.BASIC)) {
                environment.put("sdic.security.principal", userName);
                environment.put("sdic.security.credentials", password);
                environment.put("sdic.security.authentication", authenticationModel);
            } else {
                environment.put("sdic.security.authentication", "SSO2");
                IUser iUser = user.getRawUser();
                environment.put("sdic.security.principal", iUser);
            }

            if (devconfigName != null) {
                environment.put("sdic.control.devconfig", devconfigName);
            }

            environment.put("sdic.control.side.component.code", ContentManagementConstants.SIDEID);
            environment.put("sdic.control.side.component.release", ContentManagementConstants.SIDE_RELEASE);
            // Callbacks and the activity element factory are enlisted again on every call, before
            // the manager is created from this environment.
            _factory.getDiCallbackManager().enlistRepositoryCallback(new RepositoryCallbackImpl());
            _factory.enlistDiActivityElementFactory(new ActivityElementFactoryImpl());
            diManager = _factory.getDiManager(environment);
            updateDevConfig(diManager, devconfigName);
            if(PERFORMANCE_LOG.isDebugEnabled()) {
                PERFORMANCE_LOG.debug("END -- ContentManager [getDiManager(String, String, String, String, User)] -- Time -- "+System.currentTimeMillis());
            }
            return diManager;
        } catch (Exception e) {
            LOG.error("Error while creating DiManager Instance", e);
            // The exception is logged here and rethrown unchanged, so callers may log it again.
            throw e;
        }
    }

    /**
     * Get the List of Softwarecomponent for Diamanager
     * @param diManager Instance of Diamanager
     * @return List of SoftwareComponent Name
     * @throws DiException DiExceptions
     */
    public static ArrayList<String> getSoftwareComponents(DiManager diManager) throws DiException {
        ArrayList<String> scList = new ArrayList<String>();
        StringBuffer scTemp = null;
        DiCompartment[] compartments = diManager.getDevConfig().getCompartments();
        int found = 0;
        for (int i = 0; i < compartments.length; i++) {
            // Only compartments with source state can be MII software components.
            if (compartments[i].getHasSourceState()) {
                // Only compartments that use the MII build plugin component count
                found = 0;
                DiCompartment[] usedCompartment = compartments[i].getUsedCompartments();
                for (int p = 0; p < usedCompartment.length; p++) {
                    String usedCompName = usedCompartment[p].getSCName();
                    if (ContentManagementConstants.MII_DEPENDENTCOMP_BP.equals(usedCompName)) {
                        found++;
                    }
                }
                if (found > 0) {
                    DiSWComponent swComp = compartments[i].getActiveSoftwareComponent();
                    scTemp = new StringBuffer();
                    scTemp.append(swComp.getName());
                    scTemp.append(",");
                    scTemp.append(swComp.getVendorName());
                    // Entries have the form "name,vendor". Callers split on the first comma, so a
                    // name containing a comma would be misread.
                    scList.add(scTemp.toString());
                }

            }
        }
        return scList;
    }

    /**
     * Return the List of Development Component for software component and diamanager
     * @param scName name of the Software component
     * @param scVendor vendor of software component
     * @param diManager Instances of DiManager
     * @param checkDuplicates to specify duplicates for dev component to be checked
     * @return List of Development component
     * @throws DiException DiException
     * @throws SQLException SQLException
     */
    public static ArrayList<String> getDevelopmentComponents(String scName, String scVendor, DiManager diManager, boolean checkDuplicates)
            throws DiException, SQLException {
        DiDevelopmentComponent devComponents[] = null;
        ArrayList<String> dcList = null;
        StringBuffer dcTemp = null;
        DiSourceCompartment compartment =
            (DiSourceCompartment)diManager.getDevConfig().getDefaultCompartmentForSC(scName, scVendor);
        // Reads the inactive (editable) software component's top-level DCs. A null compartment for
        // this SC causes a NullPointerException.
        devComponents = compartment.getInactiveSoftwareComponent().getTopLevelDevelopmentComponents();
        List<String> alreadyCreatedDCs = null;
        if (checkDuplicates) {
            try {
                // If this lookup fails, alreadyCreatedDCs stays null, and with checkDuplicates set
                // the condition below then excludes every DC, giving an empty list.
                alreadyCreatedDCs = ProjectManager.getCreatedDCList(scName, scVendor);
            } catch (Exception e) {
                
            }
        }
        dcList = new ArrayList<String>();
        for (int j = 0; j < devComponents.length; j++) {
            if ((!checkDuplicates || (alreadyCreatedDCs != null && !alreadyCreatedDCs.contains(devComponents[j].getName())))
                    && devComponents[j].getType().equals(getMIIDCType())) {
                dcTemp = new StringBuffer();
                dcTemp.append(devComponents[j].getName());
                dcTemp.append(",");
                dcTemp.append(devComponents[j].getVendorName());
                dcList.add(dcTemp.toString());
            }
        }
        // Sorted by "name,vendor" string, so the list orders by DC name first.
        Collections.sort(dcList);
        return dcList;
    }

    /**
     * Validate the devconfig and return diamanager
     * @param devconfigName name of the devconfig
     * @param authenticationModel authentication Model for NWDI
     * @param user user for whom Diamanager is to be created
     * @return the initialized DiManager for user
     * @throws Exception Exception
     */
    public synchronized DiManager validateDevelopmentConfiguration(
        String devconfigName,
        String authenticationModel,
        User user) throws Exception {
        NWDIProperties props = NWDIPropertyManager.getNWDIProperties();
        DiManager diManager = null;
        // An explicit model takes precedence; properties are only a fallback.
        if (authenticationModel == null && props != null) {
            authenticationModel = props.getAuthenticationModel();
        }
        if (authenticationModel == null) {
            throw new ContentManagementException("NO_AUTHENTICATION_MODEL"); //No AuthenticationModel is specified.
        }
        diManager = getDiManager(devconfigName, authenticationModel, user);
        List<String> softwareComponents = getSoftwareComponents(diManager);
        // A devconfig with no compartment that uses the MII build plugin is rejected.
        if (softwareComponents.size() <= 0) {
            throw new ContentManagementException("DEVCONFIG_NOT_VALID", new Object[] { devconfigName });
        }
        return diManager;
    }

    /**
     * Return the DC type for MII content, creating it if it is not defined yet
     * @return DiDCTypeEnum Instance
     */
    public static DiDCTypeEnum getMIIDCType() {
        // Looks up the custom type by name and vendor and creates it on first use. Two threads
        // reaching this together could both try to create it.
        DiDCTypeEnum dcTypeEnum =
            DiDCTypeEnum.getCustomDCType(ContentManagementConstants.MII_COMPONENT_TYPE,
                                         null,
                                         ContentManagementConstants.MII_COMPONENT_VENDOR);

        if (dcTypeEnum == null)
            dcTypeEnum = createMIIDCType();
        return dcTypeEnum;
    }

    private static DiDCTypeEnum createMIIDCType() {
        ArrayList<String> requiredSrcFolders = new ArrayList<String>();
        requiredSrcFolders.add(ContentManagementConstants.MII_SOURCE_FOLDER);
        // Left empty so the type requires no package folders; only the "src" source folder is
        // required.
        ArrayList<String> requiredPackageFolders = new ArrayList<String>();
        
        String usedPublicPart = ContentManagementConstants.MII_BP_PUBLICPARTNAME;
        DiDCTypeEnum dcTypeEnum =
            DiDCTypeEnum.createCustomDCType(ContentManagementConstants.MII_COMPONENT_TYPE,
                                            null,
                                            ContentManagementConstants.MII_COMPONENT_VENDOR,
                                            ContentManagementConstants.MII_BUILD_PLUGIN,
                                            ContentManagementConstants.MII_SUPPORT_COMPONENT_VENDOR,
                                            usedPublicPart,
                                            requiredSrcFolders,
                                            requiredPackageFolders);
        return dcTypeEnum;
    }

    /**
     * Return the AllowedPrefixes for given manager and provider
     * @param manager Instances of DiManager for logged in user
     * @param providerName Name of the Provider
     * @return  AllowedPrefixStrings
     * @throws Exception Exception
     */
    public synchronized String[] getAllowedPrefixes(DiManager manager, String providerName) throws Exception {
        DiDevConfig devConfig = manager.getDevConfig();
        DiNameService nameService = devConfig.getNameService();
        String allowedPrefixes[] = nameService.getDevComponentAllowedPrefixes(providerName);
        return allowedPrefixes;
    }

    /**
     * Return the List of Provider Name for user
     * @param manager Instance of DiManager
     * @return List of name of the Providers
     * @throws Exception Exception
     */
    public synchronized String[] getDevComponentProviderNames(DiManager manager) throws Exception {
        DiDevConfig devConfig = manager.getDevConfig();
        DiNameService nameService = devConfig.getNameService();
        return nameService.getDevComponentProviderNames();
    }

    /**
     * Get the Credentials for user
     * @param user User for whom Credentials to be fetched
     * @return credentials for given user
     * @throws CredentialStorageException CredentialStorageException
     */
    public static Credential getCredentialsForUser(User user) throws CredentialStorageException {
        Credential credential = null;       
        credential = CredentialStoreManager.lookup(user.getName(), CredentialType.DTR,user);
        return credential;
    }

    /**
     * Gets all DevConfigs
     * @param user user whose landscape manager is used
     * @return List of all devconfig available
     * @throws Exception all Exceptions
     */
    public List<String> getAllDevConfigs(User user) throws Exception {
        DiLandscapeManager landscapeManager = (DiLandscapeManager)user.getAttribute(ContentManagementConstants.ATTR_LANDSCAPEMANAGER);
        DiDevConfigHeader[] devConfigHeaders = landscapeManager.getSLDServer().getDevConfigHeaders();
        List<String> devConfigNames = new ArrayList<String>();
        for (int i = 0; i < devConfigHeaders.length; i++) {
            String devConfigName = devConfigHeaders[i].getName();
            devConfigNames.add(devConfigName);
        }
        return devConfigNames;
    }

    /**
     * Method for Basic Authentication of the User
     * @param username Name of the user to be logged in
     * @param password Password of the for user
     * @return DiLandscapeManagerInstance of the User
     * @throws DiException DIException
     * @throws ContentManagementException ContentManagementException
     */
    public DiLandscapeManager login(String username, String password) throws DiException, ContentManagementException {
        Hashtable<String, Object> environment = new Hashtable<String, Object>();
        environment.put("sdic.security.principal", username);
        environment.put("sdic.security.credentials", password);
        environment.put("sdic.security.authentication", "BASIC");
        environment.put("sdic.control.side.component.code", ContentManagementConstants.SIDEID);
        environment.put("sdic.control.side.component.release", ContentManagementConstants.SIDE_RELEASE);
        DiLandscapeManager landscapeManager = _factory.getDiLandscapeManager(environment);
        try {
        	// Called only to force initialization, so a missing technical configuration shows up
        	// as a ContentManagementException at login rather than later.
        	landscapeManager.getSLDServer();
        } catch (DiInitializationException e) {
            throw new ContentManagementException("MISSING_TECHNICAL_CONFIGURATION");
        }
        return landscapeManager;
    }

     /**
     * Update Dev Config data if it's changed.
     * @param diManager Instance of DiManager
     * @param devconfigName DevconfigName
     * @throws Exception
     */
    private void updateDevConfig(DiManager diManager, String devconfigName) throws Exception {
        NWDIProperties props = NWDIPropertyManager.getNWDIProperties();
        String devConfigVersion = props.getDevConfigVersion();
        String latestVersion = diManager.getDevConfig().getConfigVersion();
        // Cleanup runs only for the configured devconfig and only when its stored version differs
        // from the server's current one. A null stored version skips it.
        if ((devconfigName != null) && (devconfigName.equals(props.getDevConfigName()))) {
            if ((devConfigVersion != null) && (!latestVersion.equals(devConfigVersion))) {
                ArrayList<String> softwareComp = getSoftwareComponents(diManager);
                if(softwareComp.size() == 0) {
                    throw new ContentManagementException("NO_VALID_SOFTWARECOMPONENT");
                }
                List<String> scInMII = ProjectDAO.selectUniqueSoftwareComponent();
                for (int i = 0; i < softwareComp.size(); i++) {
                    // Each entry is "name,vendor", as built by getSoftwareComponents.
                    String[] scDetails = softwareComp.get(i).split(",");
                    String scName = scDetails[0];
                    String scVendor = scDetails[1];
                    // Matching is by SC name only; vendor is not compared.
                    if (scInMII.contains(scName)) {
                        //SC exist in the current dev config, check DCs status if any deleting DCs in this SC
                        ArrayList<String> devComps = getDevelopmentComponents(scName, scVendor, diManager, false);
                        List<String> devCompsInMII = ProjectDAO.getDevelopmentComponents(scName, scVendor);
                        for (int j = 0; j < devComps.size(); j++) {
                            // Removes DCs that still exist, leaving only those present in the
                            // local records but gone from the devconfig.
                            if (devCompsInMII.contains(devComps.get(j))) {
                                // Mutates the DAO's returned list in place, so it must be
                                // modifiable.
                                devCompsInMII.remove(devComps.get(j));
                            }
                        }
                        //Clean DC and path info from MII system
                        for (int j = 0; j < devCompsInMII.size(); j++) {
                            String[] dcDetails = devCompsInMII.get(j).split(",");
                            String dcName = dcDetails[0];
                            String dcVendor = dcDetails[1];
                            Path localPath = PathsDAO.selectPathForProject(dcName, dcVendor, scName, scVendor);
                            PathsDAO.delete(localPath);
                        }
                        // Removing a matched SC means the loop below sees only SCs that are no
                        // longer in the devconfig.
                        scInMII.remove(scName);
                    }
                }
                //Clean SC and path info from MII system
                for (int i = 0; i < scInMII.size(); i++) {
                    String scName = scInMII.get(i);
                    if (!StringUtil.isNullOrEmpty(scName)) {
                        // All local paths for a vanished SC are deleted.
                        List<Path> localPath = PathsDAO.selectPathForProjects(scName);
                        for (int j = 0; j < localPath.size(); j++) {
                            PathsDAO.delete(localPath.get(j));
                        }
                    }
                }
                //update new version to file
                Map<String, String> newProperties = new HashMap<String, String>();
                // The new version is saved only after the cleanup succeeds. If a delete throws,
                // the old version stays and the cleanup runs again next time.
                newProperties.put("DevelopmentConfigurationVersion", latestVersion);
                NWDIPropertyManager nwdiMgr = NWDIPropertyManager.getInstance();
                nwdiMgr.update(newProperties);
                nwdiMgr.save();

            }
        }
    }
}
