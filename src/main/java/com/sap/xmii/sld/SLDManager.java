/*
 * Registers this server in the System Landscape Directory (SLD) and reads other systems back from
 * it, through a WBEM client obtained by a JNDI lookup in the constructor. Registration creates
 * three instances: an application system, an HTTP service port whose URL carries the server's
 * current time zone offset, and an association that links them. Before that, isAlreadyRegistered
 * either refreshes the URL of an existing pair or removes a system whose port is missing.
 * Unregistration, the lookup of other instances with the same name prefix and the lookup of Plant
 * Connectivity systems all walk the same association from system to HTTP port. All methods share
 * the one client field, and matching always uses the static names built from host and system name.
 */
package com.sap.xmii.sld;

import com.sap.lhcommon.util.StringUtil;
import com.sap.sld.api.std.tech.SLD_ApplicationSystem;
import com.sap.sld.api.std.tech.SLD_ComputerSystem;
import com.sap.sld.api.std.tech.SLD_HTTPServicePort;
import com.sap.sld.api.std.tech.SLD_InstalledProduct;
import com.sap.sld.api.wbem.cim.CIMClass;
import com.sap.sld.api.wbem.cim.CIMElementList;
import com.sap.sld.api.wbem.cim.CIMInstance;
import com.sap.sld.api.wbem.cim.CIMObjectWithReference;
import com.sap.sld.api.wbem.cim.CIMProperty;
import com.sap.sld.api.wbem.cim.CIMReference;
import com.sap.sld.api.wbem.cim.CIMType;
import com.sap.sld.api.wbem.cim.CIM_Util;
import com.sap.sld.api.wbem.client.WBEMClient;
import com.sap.sld.api.wbem.client.WBEMClientUtil;
import com.sap.sld.api.wbem.exception.CIMException;
import com.sap.sld.api.wbem.sap.SLDElementNames;
import com.sap.sldserv.SldApplicationServiceInterface;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SystemInfo;
import com.sap.xmii.system.VersionInfo;

import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import javax.naming.Context;
import javax.naming.InitialContext;

/**
 * SAP Manufacturing Integration and Visibility
 *
 */
public class SLDManager {

    private static final Logger LOG = new Logger(SLDManager.class);
    /**
     * Set once by the constructor through setWBEMClient and used by every public method; an
     * instance never exists without it, because the constructor throws when the lookup or server
     * check fails.
     */
    private WBEMClient wbemClient = null;

    /**
     * Joins the major, minor and subminor parts of the system version with dots; it appears only
     * in the captions below.
     */
    private static final String version = VersionInfo.SYSTEM_VERSION.getMajor() + "." + VersionInfo.SYSTEM_VERSION.getMinor()+ "." + VersionInfo.SYSTEM_VERSION.getSubminor();

    //For creating MII Application System
    private static final String MII_SLD_NAME = "SAP_MII_" + SystemInfo.HOST + "_" + SystemInfo.SYSTEM_NAME;
    /**
     * This name and MII_SLD_NAME identify this server's own entries; registration checks and
     * unregistration compare them by exact equality, so a change of host or system name makes
     * earlier entries unrecognised.
     */
    private static final String MII_HTTP_SLD_NAME = "SAP_MII_HTTP_" + SystemInfo.HOST + "_" + SystemInfo.SYSTEM_NAME;
    /**
     * Captions are display text and log context only; no lookup matches on them, so the version
     * inside them can change without breaking recognition of existing entries.
     */
    private static final String MII_SLD_CAPTION = "SAP MII on " + SystemInfo.HOST + ", Server: " + SystemInfo.SYSTEM_NAME + ", Version: " + SLDManager.version;
    private static final String MII_HTTP_SLD_CAPTION = "SAP MII HTTP on " + SystemInfo.HOST + ", Server: " + SystemInfo.SYSTEM_NAME + ", Version: " + SLDManager.version;

    //For matching other registered MII Instances in SLD
    private static final String OTHER_MII_SLD_NAME = "SAP_MII_";
    /**
     * Prefix filters for other servers' entries; getOtherRegisteredMIISystemsFromSLD applies the
     * first to application system names and the second to their HTTP port names.
     */
    private static final String OTHER_MII_HTTP_SLD_NAME = "SAP_MII_HTTP_";

    // Parameters appended to the URL property of the HTTP_ServicePort
    /*
        Parameter1: LegacyURL
        Parameter1 Values: true or false
        Parameter1 Description: always false for SLD registration

        Parameter2: TimeZone
        Parameter2 Values: Time Zone Offset +05:30 => 19800000 milli seconds, -08:00 => -28800000
        Parameter2 Description: current timezone offset of the MII server
     */
    private static final String APPEND_TO_URL = "?LegacyURL=false&TimeZone=";

    /**
     * Compared with equals against the installed product name, so the match is exact and case
     * sensitive.
     */
    private final String PCO_SLD_PRODUCT_NAME = "PLANT CONNECTIVITY";

    /**
     * Builds a new manager on every call, so each call repeats the JNDI lookup and the server
     * availability check; synchronized only serialises that construction.
     */
    public static synchronized SLDManager getInstance() throws Exception  {
        return new SLDManager();
    }

    /**
     * Construction fails with the lookup's exception when SLD cannot be reached, so callers get
     * either a connected manager or an exception.
     */
    private SLDManager() throws Exception {
        setWBEMClient();
    }

    /**
     * Resolves the SLD service under the JNDI name "applsld", takes its WBEM client and then
     * checks that the server answers before the client is used.
     */
    private void setWBEMClient() throws Exception {
        try {
            Context jndiContext = new InitialContext();
            SldApplicationServiceInterface srvContext =
                (SldApplicationServiceInterface) jndiContext.lookup("applsld");
            this.wbemClient = srvContext.getWbemClient();

            //Check server availability
            WBEMClientUtil.checkServer(wbemClient, 3);
        } catch (Exception ex) {
            // Logs with context and rethrows the same exception, so the constructor and
            // getInstance fail with the original cause.
            LOG.error("Error while performing lookup for SLD_Client. Hence, could not connect to System Landscape Directory (SLD).", ex);
            throw ex;
        }
    }

    /**
     * Creates the system, then the port, then the association; this order is required because the
     * port copies its SystemName and SystemCreationClassName from the created system's reference
     * and the association needs both references. Nothing is rolled back when a later step fails,
     * so a system may remain without a port; the next call finds it in isAlreadyRegistered,
     * removes it and creates a fresh pair.
     */
    public void registerMIIintoSLD(String url) throws Exception {
        // When this returns true the port's URL has already been refreshed inside the check, so
        // nothing more is created.
        if(!isAlreadyRegistered(this.wbemClient, url)) {
            CIMReference miiSystemRef = null;
            CIMReference miiHttpSystemRef = null;
            CIMInstance miiSystem = new CIMInstance(SLDElementNames.C_SAP_ApplicationSystem);
            miiSystem.setBaseProperty(new CIMProperty(SLDElementNames.P_Name, CIMType.STRING, MII_SLD_NAME));
            miiSystem.setBaseProperty(new CIMProperty(SLDElementNames.P_Caption, CIMType.STRING, MII_SLD_CAPTION));
            // The creation class name is part of the reference returned by createInstance and is
            // later copied into the port's SystemCreationClassName.
            miiSystem.setBaseProperty(new CIMProperty(SLDElementNames.P_CreationClassName, CIMType.STRING, SLDElementNames.C_SAP_ApplicationSystem.toString()));
            try {
                miiSystemRef = this.wbemClient.createInstance(miiSystem);
            } catch (CIMException cimEx) {
                LOG.error("Error while registering MII Instance in System Landscape Directory (SLD). MII Instance: " + MII_SLD_CAPTION, cimEx);
                throw cimEx;
            }

            try {
                // Starting from the complete class definition gives a template with every property
                // of the port class, so only the values below need to be set.
                CIMClass httpSystemClass = WBEMClientUtil.getClassComplete(this.wbemClient , SLDElementNames.C_SAP_HTTPServicePort);
                CIMInstance miiHttpSystem = httpSystemClass.createInstanceTemplateComplete();
                miiHttpSystem.setValue(SLDElementNames.P_CreationClassName, SLDElementNames.C_SAP_HTTPServicePort.toString());
                miiHttpSystem.setValue(SLDElementNames.P_Name, MII_HTTP_SLD_NAME);
                miiHttpSystem.setValue(SLDElementNames.P_Caption, MII_HTTP_SLD_CAPTION);
                miiHttpSystem.setValue(SLDElementNames.P_SystemName, miiSystemRef.getValue(SLDElementNames.P_Name));
                miiHttpSystem.setValue(SLDElementNames.P_SystemCreationClassName, miiSystemRef.getValue(SLDElementNames.P_CreationClassName));
                String serverTimezoneOffset = String.valueOf(TimeZone.getDefault().getOffset(new Date().getTime()));
                StringBuffer sURL = new StringBuffer(url);
                sURL.append(APPEND_TO_URL);
                sURL.append(serverTimezoneOffset);
                miiHttpSystem.setValue(SLDElementNames.P_URL, sURL.toString());

                miiHttpSystemRef = this.wbemClient.createInstance(miiHttpSystem);
            } catch (CIMException cimEx) {
                LOG.error("Error while registering MII HTTP Service Port System in System Landscape Directory (SLD). HTTPServicePort: " + MII_HTTP_SLD_CAPTION, cimEx);
                throw cimEx;
            }

            try {
                // The system takes the Antecedent role and the port the Dependent role; the later
                // lookups query associators with these same roles, so changing them here would
                // hide the port from them.
                CIMInstance assoc = CIM_Util.buildAssociationInstance(
                                        SLDElementNames.C_SAP_ApplicationSystemHTTPServicePort,
                                        SLDElementNames.ROLE_Antecedent, miiSystemRef,
                                        SLDElementNames.ROLE_Dependent, miiHttpSystemRef);
                this.wbemClient.createInstance(assoc);
            } catch (CIMException cimEx) {
                LOG.error("Error while creating association between MII System and MII HTTP Service Port System in System Landscape Directory (SLD)." + "MII Instance: " + MII_SLD_CAPTION + " HTTPServicePort: " + MII_HTTP_SLD_CAPTION, cimEx);
                throw cimEx;
            }
        }
    }

    /**
     * Returns true only when an application system named MII_SLD_NAME has an associated port named
     * MII_HTTP_SLD_NAME, and then rewrites that port's URL as a side effect. If the system is
     * found without such a port it is removed and false is returned. A CIMException on one system
     * is logged and the loop moves on; any other failure, including the enumeration itself, is
     * logged and yields false, so registration goes ahead and tries to create the entries.
     */
    private static boolean isAlreadyRegistered(WBEMClient wbemClient, String url) {
        boolean result = false;

        try {
            // Get all MII Application systems
            CIMElementList<com.sap.sld.api.wbem.cim.CIMObjectWithReference> cimObjects = WBEMClientUtil.enumerateInstancesComplete(wbemClient, SLDElementNames.C_SAP_ApplicationSystem);

            // Match the MII system name and the name of its HTTP Service Port
            int nSize = cimObjects.size();
            for (int i = 0; i < nSize; i++) {
                try {
                    CIMObjectWithReference objectWRef = cimObjects.get(i);
                    SLD_ApplicationSystem miiSys = new SLD_ApplicationSystem(wbemClient, objectWRef);
                    // Exact name equality: entries of other servers share the "SAP_MII_" prefix
                    // but never equal this server's full name.
                    if (miiSys.getName().equals(MII_SLD_NAME)) {
                        CIMReference fetchedMIISystemRef = objectWRef.getReference();
                        // Navigates from the system (Antecedent) over the system-to-port
                        // association to its HTTP ports (Dependent); the two false flags and the
                        // null leave qualifiers, class origin and property filtering at their
                        // defaults.
                        CIMElementList<CIMObjectWithReference> associators = wbemClient.associators(fetchedMIISystemRef,
                                SLDElementNames.C_SAP_ApplicationSystemHTTPServicePort,
                                SLDElementNames.C_SAP_HTTPServicePort,
                                SLDElementNames.ROLE_Antecedent,
                                SLDElementNames.ROLE_Dependent, false, false, null);

                        int nAssociators = associators.size();
                        for (int k = 0; k < nAssociators; k++) {
                            CIMObjectWithReference objWRef = associators.get(k);
                            SLD_HTTPServicePort miiHttpSys = new SLD_HTTPServicePort(wbemClient, objWRef);
                            if (miiHttpSys.getName().equals(MII_HTTP_SLD_NAME)) {

                                //Update timezone and legacy url values
                                String serverTimezoneOffset = String.valueOf(TimeZone.getDefault().getOffset(new Date().getTime()));
                                StringBuffer sURL = new StringBuffer(url);
                                sURL.append(APPEND_TO_URL);
                                sURL.append(serverTimezoneOffset);
                                miiHttpSys.setURL(sURL.toString());
                                // save writes the new URL back to SLD; without it the change would
                                // stay on the local wrapper only.
                                miiHttpSys.save();
                                result = true;
                                return result;
                            }
                        }
                        // Stops at the first system with this name even when its port is missing,
                        // removing that system and returning false so a new pair is created.
                        miiSys.remove();
                        return result;
                    }
                } catch (CIMException cimEx) {
                    LOG.warn("Error while looping through registered Application Systems in System Landscape Directory (SLD).", cimEx);
                }
            }
        } catch (Exception ex) {
            // Any failure outside the per-system handler counts as not registered.
            result = false;
            LOG.error("Error while checking if this MII Instance is already registered in System Landscape Directory (SLD) or not. MII Instance: " + MII_SLD_CAPTION, ex);
        }

        return result;
    }

    /**
     * Removes the HTTP port named MII_HTTP_SLD_NAME first and then its system, for the first
     * system named MII_SLD_NAME only; when no such system exists the method does nothing. Every
     * failure is logged and rethrown, so a partial removal, such as port removed but system left,
     * is reported to the caller.
     */
    public void unregisterMIIfromSLD() throws Exception {
        try {
            CIMElementList<CIMObjectWithReference> cimObjects = WBEMClientUtil.enumerateInstancesComplete(this.wbemClient, SLDElementNames.C_SAP_ApplicationSystem);
            int nSize = cimObjects.size();
            for (int i = 0; i < nSize; i++) {
                CIMObjectWithReference objectWRef = cimObjects.get(i);
                SLD_ApplicationSystem miiSys = new SLD_ApplicationSystem(wbemClient, objectWRef);
                if (miiSys.getName().equals(MII_SLD_NAME)) {
                    CIMReference fetchedMIISystemRef = objectWRef.getReference();
                    CIMElementList<CIMObjectWithReference> associators = wbemClient.associators(fetchedMIISystemRef,
                            SLDElementNames.C_SAP_ApplicationSystemHTTPServicePort,
                            SLDElementNames.C_SAP_HTTPServicePort,
                            SLDElementNames.ROLE_Antecedent,
                            SLDElementNames.ROLE_Dependent, false, false, null);

                    int nAssociators = associators.size();
                    for (int k = 0; k < nAssociators; k++) {
                        CIMObjectWithReference objWRef = associators.get(k);
                        SLD_HTTPServicePort miiHttpSys = new SLD_HTTPServicePort(wbemClient, objWRef);
                        if (miiHttpSys.getName().equals(MII_HTTP_SLD_NAME)) {
                            // Only the first port with this server's port name is removed.
                            miiHttpSys.remove();
                            break;
                        }
                    }
                    // The system is removed even when no matching port was found under it.
                    miiSys.remove();
                    break;
                }
            }
        } catch (Exception ex) {
            String errorMessage = "Error while unregistering MII Instance from System Landscape Directory (SLD). MII Instance: " + MII_SLD_CAPTION;
            LOG.error(errorMessage, ex);
            throw ex;
        }
    }

    /**
     * Lists every application system whose name has the "SAP_MII_" prefix except this server's
     * own, paired with the URL of its first associated port whose name starts with
     * "SAP_MII_HTTP_". Systems without such a port are left out, a port whose URL makes
     * MIIInstanceInfo throw MalformedURLException is logged and skipped, and a CIMException on one
     * system only skips that system. Failures outside the loop are logged and rethrown, so callers
     * get either the full list or an exception.
     */
    public List<MIIInstanceInfo> getOtherRegisteredMIISystemsFromSLD() throws Exception {
        List<MIIInstanceInfo> miiSystemsList = new ArrayList<MIIInstanceInfo>();
        try {
            CIMElementList<CIMObjectWithReference> cimObjects = WBEMClientUtil.enumerateInstancesComplete(this.wbemClient, SLDElementNames.C_SAP_ApplicationSystem);
            int nSize = cimObjects.size();
            for (int i = 0; i < nSize; i++) {
                try {
                    CIMObjectWithReference objectWRef = cimObjects.get(i);
                    SLD_ApplicationSystem miiSys = new SLD_ApplicationSystem(wbemClient, objectWRef);

                    // Both conditions are needed: the prefix keeps other products out, and the
                    // equality check keeps this server out of its own list.
                    if (miiSys.getName().startsWith(OTHER_MII_SLD_NAME) &&
                        !miiSys.getName().equals(MII_SLD_NAME)) {

                        CIMReference fetchedMIISystemRef = objectWRef.getReference();
                        CIMElementList<CIMObjectWithReference> associators = wbemClient.associators(fetchedMIISystemRef,
                                SLDElementNames.C_SAP_ApplicationSystemHTTPServicePort,
                                SLDElementNames.C_SAP_HTTPServicePort,
                                SLDElementNames.ROLE_Antecedent,
                                SLDElementNames.ROLE_Dependent, false, false, null);

                        int nAssociators = associators.size();
                        
                        for (int k = 0; k < nAssociators; k++) {
                            CIMObjectWithReference objWRef = associators.get(k);
                            SLD_HTTPServicePort miiHttpSys = new SLD_HTTPServicePort(wbemClient, objWRef);

                            if (miiHttpSys.getName().startsWith(OTHER_MII_HTTP_SLD_NAME)) {
                                try {
                                    MIIInstanceInfo info = new MIIInstanceInfo(miiSys.getCaption(), miiHttpSys.getURL());
                                    miiSystemsList.add(info);
                                    // Only the first matching port counts, so each system adds at
                                    // most one entry.
                                    break;
                                } catch (MalformedURLException mURLEx) {
                                    // skip to next MII Instance
                                    LOG.warn("Invalid URL found while looping through registered MII Instances in System Landscape Directory (SLD).", mURLEx);
                                    // A bad URL ends the search for this system rather than trying
                                    // its other ports.
                                    break;
                                }
                            }
                        }
                    }
                } catch (CIMException cimEx) {
                    LOG.warn("Error while looping through registered Application Systems in System Landscape Directory (SLD).", cimEx);
                }
            }
        } catch (Exception ex) {
            String errorMessage = "Error while fetching registered MII Instances from System Landscape Directory (SLD).";
            LOG.error(errorMessage, ex);
            throw ex;
        }

     return miiSystemsList;
    }

    /**
     * Enumerates StandaloneDotNetSystem instances and reads each one through the application
     * system wrapper. For each installed product named PLANT CONNECTIVITY it takes the first
     * associated HTTP port and the first host computer, and adds an entry only when both exist, so
     * a system with two matching products yields two entries. A CIMException on one system skips
     * that system; other failures are logged and rethrown.
     */
    public List<PCoSystemsInfo> getRegisteredPCoSystems() throws Exception {
        List<PCoSystemsInfo> pcoSystemList = new ArrayList<PCoSystemsInfo>();

        try {
            CIMElementList<CIMObjectWithReference> cimObjects = WBEMClientUtil
                    .enumerateInstancesComplete(this.wbemClient,
                            SLDElementNames.C_SAP_StandaloneDotNetSystem);
            int nSize = cimObjects.size();
            for (int i = 0; i < nSize; i++) {
                try {
                    CIMObjectWithReference objectWRef = cimObjects
                            .get(i);
                    CIMReference fetchedPCoSystemRef = objectWRef.getReference();

                    SLD_ApplicationSystem pcoAppSystem = new SLD_ApplicationSystem(this.wbemClient,objectWRef);

                    // Installed products are reached with the system in the System role and the
                    // product in the Product role of the installed-product association.
                    CIMElementList<CIMObjectWithReference> productsAssociators = this.wbemClient
                            .associators(fetchedPCoSystemRef,
                                    SLDElementNames.C_SAP_InstalledProductOnApplicationSystem,
                                    SLDElementNames.C_SAP_InstalledProduct,
                                    SLDElementNames.ROLE_System,
                                    SLDElementNames.ROLE_Product, false, false,
                                    null);

                    int nAssociators = productsAssociators.size();

                    for (int k = 0; k < nAssociators; k++) {
                        CIMObjectWithReference objWRef = productsAssociators
                                .get(k);

                        SLD_InstalledProduct pcoInstalledPrdts = new SLD_InstalledProduct(
                                this.wbemClient, objWRef);

                        if (PCO_SLD_PRODUCT_NAME.equals(pcoInstalledPrdts
                                .getProductName())) {
                            CIMElementList<CIMObjectWithReference> httpAssociators = this.wbemClient
                                    .associators(
                                            fetchedPCoSystemRef,
                                            SLDElementNames.C_SAP_ApplicationSystemHTTPServicePort,
                                            SLDElementNames.C_SAP_HTTPServicePort,
                                            SLDElementNames.ROLE_Antecedent,
                                            SLDElementNames.ROLE_Dependent,
                                            false, false, null);

                            // Only the first port is read; systems with several ports report just
                            // that one.
                            if (httpAssociators != null
                                    && httpAssociators.size() > 0) {
                                CIMObjectWithReference objWRef_Http = httpAssociators
                                        .get(0);
                                SLD_HTTPServicePort pcoHttpPort = new SLD_HTTPServicePort(
                                        this.wbemClient, objWRef_Http);

                                // Here the roles are reversed compared with the port lookup: the
                                // application system is the Dependent and the host computer is the
                                // Antecedent of the host association.
                                CIMElementList<CIMObjectWithReference> compAssociators = this.wbemClient
                                        .associators(
                                                fetchedPCoSystemRef,
                                                SLDElementNames.C_SAP_ApplicationSystemHost,
                                                SLDElementNames.C_SAP_ComputerSystem,
                                                SLDElementNames.ROLE_Dependent,
                                                SLDElementNames.ROLE_Antecedent,
                                                false, false, null);

                                if (compAssociators != null
                                        && compAssociators.size() > 0) {
                                    CIMObjectWithReference objWRef_Comp = compAssociators
                                            .get(0);
                                    SLD_ComputerSystem pcoComputerSys = new SLD_ComputerSystem(
                                            this.wbemClient, objWRef_Comp);

                                    //Create PCoSystemsInfo object
                                    PCoSystemsInfo pcoSystem = new PCoSystemsInfo(
                                            pcoAppSystem.getName(),
                                            pcoAppSystem.getCaption());
                                    pcoSystem.setProductName(pcoInstalledPrdts
                                            .getProductName());
                                    pcoSystem.setProductVersion(pcoInstalledPrdts
                                            .getProductVersion());

                                    // Chooses the plain URL, then the secure URL, then an empty
                                    // string, so the entry's URL is never null; e.g. an empty URL
                                    // with a set secure URL gives the secure one.
                                    if (StringUtil.isNullOrEmpty(pcoHttpPort
                                            .getURL())) {
                                        if (StringUtil.isNullOrEmpty(pcoHttpPort
                                                .getSecureURL())) {
                                            pcoSystem.setUrl("");
                                        } else {
                                            pcoSystem.setUrl(pcoHttpPort
                                                    .getSecureURL());
                                        }
                                    } else {
                                        pcoSystem
                                                .setUrl(pcoHttpPort.getURL());
                                    }

                                    // The host name is the computer system's Name property.
                                    pcoSystem.setHostName(pcoComputerSys
                                            .getName());

                                    pcoSystemList.add(pcoSystem);
                                }
                            }
                        }
                    }
                } catch (CIMException cimEx) {
                    // Logged as a warning so that one unreadable system does not stop the listing
                    // of the others.
                    LOG.warn(
                            "Error while looping through registered StandaloneDotNetSystem in System Landscape Directory (SLD).",
                            cimEx);
                }
            }
        } catch (Exception ex) {
            String errorMessage = "Error while fetching registered PCo Systems from System Landscape Directory (SLD).";
            LOG.error(errorMessage, ex);
            throw ex;
        }

        return pcoSystemList;
    }// end of function
}
