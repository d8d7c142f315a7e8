/*
 * Serves workbench source-control requests. service reads the Mode parameter, checks NWDI
 * availability, obtains the caller's DiManager from ContentManager for all but four modes, and
 * passes it with one shared UTF-8 PrintWriter to the handler for that mode. Most file and folder
 * handlers find the project's ProjectInfo from the object path and take its SC and DC names. They
 * then pair a local state change in FileManager or PathsDAO with a remote ContentFileManager,
 * ContentFolderManager or ActivityManager call inside a JTAHandler transaction. Replies are XML
 * rowsets, message documents or fatal-error documents, and failures a handler does not catch reach
 * service, which answers through displayError.
 */
package com.sap.xmii.Illuminator.gui.workbench.contentmanagement.servlet;

import com.sap.di.sdic.DiManager;
import com.sap.di.sdic.component.DiDevelopmentComponent;
import com.sap.di.sdic.configuration.DiSourceCompartment;
import com.sap.di.sdic.exception.DiRemoteServerException;
import com.sap.di.sdic.repository.DiActivity;
import com.sap.di.sdic.repository.DiVersionedFile;
import com.sap.di.sdic.repository.DiVersionedResource;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivationRequestInfo;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivitiesOfSC;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivityInfo;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.VersionHistoryObject;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.NWDIProperties;
import com.sap.xmii.Illuminator.system.NWDIPropertyManager;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.common.CatalogUtil;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.contentmanagement.versionmanagement.ActivityManager;
import com.sap.xmii.contentmanagement.versionmanagement.ContentFileManager;
import com.sap.xmii.contentmanagement.versionmanagement.ContentFolderManager;
import com.sap.xmii.contentmanagement.versionmanagement.ContentManagementCommonUtilities;
import com.sap.xmii.contentmanagement.versionmanagement.ContentManager;
import com.sap.xmii.contentmanagement.versionmanagement.ContentProjectManager;
import com.sap.xmii.contentmanagement.versionmanagement.ResourceStateUpdater;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.system.TransactionManager;
import com.sap.xmii.xacute.common.UserSecurityHelper;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Keeps no request data in fields. Its only fields are the two static loggers, and every handler
 * gets the request, response, writer and DiManager as arguments, so nothing passes between
 * requests through this instance.
 */
public class ContentCatalog extends HttpServlet {
    private static Logger LOG = new Logger(ContentCatalog.class, LogCategory.CONTENT_MANAGEMENT);
    /**
     * Timing lines go to this separate category. Each timed handler tests isDebugEnabled before
     * building its START and END strings, so the string concatenation is skipped when the category
     * is not at debug level.
     */
    private static Logger PERFORMANCE_LOG = new Logger(ContentCatalog.class,LogCategory.CONTENT_MANAGEMENT_PERFORMANCE);

    /**
     * Delegates straight to HttpServlet.init, which stores the ServletConfig so getServletConfig
     * and getServletContext keep working; no setup of its own happens here.
     */
    @Override
    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
    }

    /**
     * Overriding the two-argument service replaces HttpServlet's split into doGet, doPost and the
     * rest, so every HTTP method reaches the same Mode dispatch below.
     */
    public void service(HttpServletRequest req, HttpServletResponse res)
            throws ServletException, IOException {
        // Opened before the try so that the catch and finally can use it. Once getOutputStream has
        // been called, the servlet API rejects getWriter on this response, so all later output
        // must go through os. UTF-8 is fixed here, independent of the request's encoding.
        PrintWriter os = null;
        os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(),
                "UTF-8"));
        try {
            // Re-applies the encoding the client declared. setCharacterEncoding only affects
            // parameter decoding when it is called before the first parameter is read, which is
            // why it precedes WebUtil.getParameter.
            if (req.getCharacterEncoding() != null) {
                req.setCharacterEncoding(req.getCharacterEncoding());
            }
            // Mode is mandatory. A missing or empty value throws MISSING_REQ_PARAMS, which the
            // outer catch turns into an ERROR document before any header has been set.
            String sMode = WebUtil.getParameter(req, "Mode");
            if ((sMode == null) || (sMode.length() == 0)) {
                throw new LHException("MISSING_REQ_PARAMS");
            }
            
            // When NWDI is flagged unavailable, every mode except Logout is refused with
            // NWDI_UNAVAILABLE, which carries the mode name. This test uses case-sensitive equals,
            // so only the exact spelling Logout gets through, while the dispatch further down
            // compares modes case-insensitively.
            boolean isNWDIAvailable = NWDIPropertyManager.getNWDIProperties()
                    .getNWDIAvailable();
            if (!isNWDIAvailable && !sMode.equals("Logout")) {
                throw new LHException("NWDI_UNAVAILABLE", new Object[] { sMode });
            }
            
            // Login setup, credential reading, logout and LoadCMInfo skip the DiManager lookup.
            // SourceControlLogin and GetCredentials are matched in any case, but Logout and
            // LoadCMInfo only as spelled. For example, Mode=loadcminfo is not exempt, so it needs
            // a logged-in source-control session even though it is dispatched to loadCMInfo.
            DiManager diManager = null;
            if (!sMode.equalsIgnoreCase("SourceControlLogin")
                    && !sMode.equalsIgnoreCase("GetCredentials")
                    && !sMode.equals("Logout")
                    && !sMode.equals("LoadCMInfo") ) {
                User user = SessionHandler.getUser(req);
                ContentManager contentMgr = ContentManager.getInstance();
                try {
                    // Any exception from the lookup is only logged and leaves diManager null. A
                    // failed lookup and a missing login therefore both end in the same
                    // USER_NOT_LOGGED_IN_SOURCE_CONTROL error naming the user.
                    diManager = contentMgr.getDiManagerForUser(null, user, null);
                } catch(Exception e) {
                    LOG.error( "Error while getting DiManager for user "
                            + user.getName(), e);
                }    
                // A null manager stops the request here. As a result, every handler that uses a
                // DiManager receives a non-null one, and only loadCMInfo can be handed the
                // variable while it is still null.
                if(diManager == null) {
                    throw new LHException("USER_NOT_LOGGED_IN_SOURCE_CONTROL", new Object[]{user.getName()});    
                }
            }
            
            // Logged at debug level only after the mode has passed the availability and login
            // checks, so rejected requests do not appear in this trace.
            if(LOG.isDebugEnabled()) {
                LOG.debug( "Processing Mode [" + sMode + "]");
            }
            // The anti-caching headers and the XML content type are set only after validation.
            // Errors thrown above reach displayError without them, and displayError sets the
            // content type to text/xml itself.
            res.setHeader("Expires", "0"); // prevents caching
            res.setHeader("Pragma", "no-cache");
            res.setContentType("text/xml; charset=UTF-8");
            // Modes are compared case-insensitively in this order, and each maps to exactly one
            // handler. A mode that matches none of them falls through without writing anything, so
            // the client receives an empty body with the XML content type.
            if (sMode.equalsIgnoreCase("SourceControlLogin")) {
                sourceControlLogin(req, res, os);
            } else if (sMode.equalsIgnoreCase("GetCredentials")) {
                getCredentials(req, res, os);
            } else if (sMode.equalsIgnoreCase("VersionHistory")) {
                versionHistory(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("SyncToVersion")) {
                syncToVersion(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("FileCheckout")) {
                fileCheckout(req, res, os, diManager);    
            } else if (sMode.equalsIgnoreCase("FileDelete")) {
                deleteFile(req, res, os, diManager);    
            } else if (sMode.equalsIgnoreCase("FileSync")) {
                fileSync(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("FileShare")) {
                // The FileShare mode is served by fileCreate, which creates the versioned resource
                // remotely and marks the local file CheckedOutForCreate.
                fileCreate(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("FileRevert")) {
                fileRevert(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("FilePreview")) {
                preview(req, res, os, diManager);    
            } else if (sMode.equalsIgnoreCase("OpenActivitiesinSC")) {
                getAllOpenActivitiesForSC(req, res, os, diManager);    
            } else if(sMode.equalsIgnoreCase("ActivityDetails")) {
                 getActivityDetails(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("OpenActivitiesForUser")) {
                getAllOpenActivities(req, res, os, diManager);    
            } else if (sMode.equalsIgnoreCase("FolderSync")) {
                folderSync(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("FolderDelete")) {
                folderDelete(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("CreateActivity")) {
                createActivity(req, res, os, diManager);    
            } else if (sMode.equalsIgnoreCase("DeleteActivity")) {
                deleteActivity(req, res, os, diManager);    
            } else if (sMode.equalsIgnoreCase("RevertActivity")) {
                revertActivity(req, res, os, diManager);       
            } else if (sMode.equalsIgnoreCase("RevertResources")) {
                revertResources(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("ActivityCheckin")) {
                activityCheckin(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("GetScNames")) {
                getSoftwareComponentsList(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("ProjectShare")) {
                // ProjectShare and CreateNewSharedProject both end in
                // ContentProjectManager.shareProjectHierarchy. They differ in the parameter that
                // names the project and in the boolean they pass.
                shareProjectHierarchy(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("FolderShare")) {
                shareFolderHierarchy(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("GetAllowedPrefixes")) {
                getAllowedPrefixes(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("CreateNewSharedProject")) {
                newSharedProject(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("ActivationPending")) {
                getActivationPendingActivities(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("ActivateActivity")) {
                activate(req, res, os, diManager);    
            } else if (sMode.equalsIgnoreCase("ProjectUnshare")) {
                unshareProject(req, res, os, diManager);    
            } else if (sMode.equalsIgnoreCase("ListDCforSC")) {
                getDevComponentsForSC(req, res, os, diManager);     
            } else if (sMode.equalsIgnoreCase("CreateProject")) {
                createProject(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("GetDCVendorNames")) {
                getDCVendorNameList(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("Logout")) {
                // Logout is the one mode allowed while NWDI is unavailable, and it receives no
                // DiManager.
                logout(req, res, os);
            } else if (sMode.equalsIgnoreCase("FileRename")) {
                fileRename(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("FolderRename")) {
                folderRename(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("FileCopy")) {
                fileCopy(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("FileMove")) { 
                fileMove(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("FolderCopy")) { 
                folderCopy(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("FolderMove")) {
                folderMove(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("LoadCMInfo")) {
                // LoadCMInfo receives the diManager variable, which is null when the mode was
                // spelled exactly LoadCMInfo because the lookup above was skipped; loadCMInfo does
                // not use it.
                loadCMInfo(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("BuildRequests")) {
                getBuildRequests(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("Import")) {
                importFile(req, res, os, diManager);
            } else if (sMode.equalsIgnoreCase("ImportFolder")) {
                importFolder(req, res, os, diManager);
            }
        } catch (Throwable exBig) {
               displayError(req, res, os, exBig.getLocalizedMessage());
               LOG.error("ContentCatalog Service Error", exBig);
        } finally {
            // Flushing pushes the buffered UTF-8 text to the client, and closing the PrintWriter
            // also closes the servlet output stream beneath it, which ends the response.
            if (os != null) {
                os.flush();
                os.close();
            }
        }
    } 

    /**
     * Writes a generic ERROR document carrying the given text, then flushes and closes the writer;
     * service relies on it for every failure that escapes a handler. When os is null, a fresh
     * UTF-8 writer is opened on the response stream.
     */
    private void displayError(HttpServletRequest req, HttpServletResponse res,
            PrintWriter os, String sMessage) {
        try {
            if (os == null) {
                os = new PrintWriter(new OutputStreamWriter(res
                        .getOutputStream(), "UTF-8"));
            }
            // A null message, as from an exception created without one, is replaced by the literal
            // Null. buildErrorResponse then appends it after the localized ERROR text.
            if (sMessage == null) {
                sMessage = "Null";
            }
            res.setContentType("text/xml");
            // The key ERROR is resolved by the Localizer and the message is appended as detail.
            // Because params is null, the one-argument getError is used, and addStateException is
            // false.
            os.print(buildErrorResponse("ERROR", sMessage, req, null, false));
        } catch (UnsupportedEncodingException e) {
               LOG.error("Error writing response", e);
        } catch (IOException e) {
               LOG.error("Error writing response", e);
        } finally {
            // The writer is closed here even though the caller passed it in, so nothing more can
            // be written to the response after displayError returns.
            if (os != null) {
                os.flush();
                os.close();
            }
        }
    }
    
    /**
     * Builds the fatal-error XML text. sMessage is a localization key, not display text, and is
     * resolved through getError with or without params; localizedErrorMessage is then appended
     * after a single space. For example, if FILE_SYNC_ERROR with params {"Demo/Web/a.html"}
     * resolved to "Sync of Demo/Web/a.html failed" and the exception said "timeout", the document
     * would carry "Sync of Demo/Web/a.html failed timeout". Callers passing "" get the key text
     * followed by a trailing space.
     */
    private String buildErrorResponse(String sMessage, String localizedErrorMessage, HttpServletRequest req, 
            Object[] params, boolean addStateException) {
        Localizer localizer = new Localizer(req);
        String message = null;
        if(params == null) {
            message = localizer.getError(sMessage);
        } else {
            message = localizer.getError(sMessage, params);    
        }
        message = message + " " + localizedErrorMessage;
        // addStateException is passed through unchanged. The handlers set it to true for a few
        // error keys, such as RESOURCE_IS_CHECKED_OUT and FILE_SYNC_ERROR, and to false elsewhere.
        return XMLHandler.outputXMLDoc(IllumXmlUtilities.createStateExceptionFatalErrorDocument(message, addStateException));
    }
    
    /**
     * Produces a localized success or info message. The key is resolved through getMessage, with
     * params when given, and wrapped in a single-message document; for example,
     * FILE_CHECKOUT_SUCCESS with {"Demo/Web/a.html"} hands that path to the Localizer as the first
     * parameter.
     */
    private String buildMessageResponse(HttpServletRequest req, String sMessage, Object[] params) {
        Localizer localizer = new Localizer(req);
        String message = null;
        if(params == null) {
            message = localizer.getMessage(sMessage);    
        } else {
            message = localizer.getMessage(sMessage, params);
        }
        return XMLHandler.outputXMLDoc(IllumXmlUtilities.createSingleMessageDocument(message));
    }
    
    /**
     * Wraps the text as given, with no localization. It is used where the caller has already
     * localized the text or has assembled comma-separated values, as preview and loadCMInfo do.
     */
    private String buildMessageResponse(String sMessage) {
        return XMLHandler.outputXMLDoc(IllumXmlUtilities.createSingleMessageDocument(sMessage));
    }
    
    
    /**
     * Returns the stored login data for the session user's source-control connection. Under BASIC,
     * compared case-insensitively, the stored DTR credential is looked up by the user's name.
     * Under any other model the credential stays null and an SSO connection is attempted instead;
     * its failure produces LOGIN_FAILED_FOR_USER naming the session user.
     */
    private void getCredentials(HttpServletRequest req, HttpServletResponse res, PrintWriter os) {
        User user = SessionHandler.getUser(req);
        NWDIProperties props = NWDIPropertyManager.getNWDIProperties();
        Credential credential = null;
        try {
            if(props != null && props.getAuthenticationModel().equalsIgnoreCase("BASIC")) {
                credential = CredentialStoreManager.lookup(user.getName(), CredentialType.DTR, user);
            } else {
                // The DiManager returned here is discarded. The call matters only for the
                // exception it may throw, which the catch reports as a login failure.
                ContentManager.getInstance().getDiManagerForUser(null, user, "SSO");    
            }
            
            // The document is built from the credential, which is null in the SSO case, together
            // with the authentication model name.
            Document doc = ContentManagementCommonUtilities.getCredentialDocument(credential , props.getAuthenticationModel());
            XMLHandler.outputXMLDoc(doc, os);
        } catch (Exception e) {
               LOG.error("Login into Source Control failed", e);
               os.print(buildErrorResponse("LOGIN_FAILED_FOR_USER", e.getLocalizedMessage(), req, new Object[]{user.getName()} ,false));
        }
    }
    
    /**
     * Connects the session user to source control and replies with a one-field message: T when a
     * DiManager came back, F otherwise. AutoLogin, SavePassword and HasChanges are forwarded to
     * ContentManager as the raw request strings; this method itself interprets only Authentication
     * and Password.
     */
    private void sourceControlLogin(HttpServletRequest req, HttpServletResponse res, PrintWriter os) {


        // Start Performance Logging
        long starttime = System.currentTimeMillis();
        // Timing pattern shared by the timed handlers. starttime is always read, but the START and
        // END lines are written only at debug level. END reports endtime minus starttime, so a
        // start of 1000 ms and an end of 1250 ms log a total of 250 ms. The END block runs after
        // the try/catch, so failed calls are timed too.
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug( "START -- ContentCatalog [sourceControlLogin()] -- Time -- " + starttime );
        }

        User user = SessionHandler.getUser(req);
        // The source-control user name can differ from the session user. It is used for the BASIC
        // login and in the error text, while the stored-credential lookup below uses the session
        // user's name.
        String username = WebUtil.getParameter(req, "UserName");
        // Should the next logins happen automatically or not?
        String autoLogin = WebUtil.getParameter(req, "AutoLogin");
        String savePassword = WebUtil.getParameter(req, "SavePassword");
        String hasChanges = WebUtil.getParameter(req, "HasChanges");


        // Authentication model: BASIC (username/password) or SSO
        String authentication = WebUtil.getParameter(req, "Authentication");

        ContentManager contentMgr = ContentManager.getInstance();
        DiManager diManager = null;
        String success="F";
        try
        {
            // Compared case-sensitively, unlike in getCredentials. A missing Authentication
            // parameter throws a NullPointerException, which the catch reports as
            // LOGIN_FAILED_FOR_USER. A value other than BASIC or SSO leaves diManager null, so the
            // reply is F.
            if(authentication.equals("BASIC")) {
                String password = WebUtil.getParameter(req, "Password");
                // The client sends the password Base64-encoded, and the mask check runs on the
                // decoded text, so the mask has to be encoded the same way as a real password.
                password = Base64Util.decodeString(password);
                // A masked password means the stored credential is to be used
                if ("******".equals(password)) {
                    // Six asterisks stand for the saved password, and the session user's stored
                    // DTR credential supplies the real one. A client that shows only the mask can
                    // therefore log in again without resending the password.
                    Credential credential = CredentialStoreManager.lookup(user.getName(), 
                        CredentialType.DTR, user);
                    password = credential.getPassword();
                }
                // The BASIC login passes the session user, the UserName value, the decoded
                // password and the three flag strings, with null as the final argument.
                diManager = contentMgr.getDiManagerForUser(user, username, password ,
                        autoLogin, savePassword, hasChanges, "BASIC", null);
            } else if(authentication.equals("SSO")) {
                // SSO uses the same three-argument form as service and getCredentials, with no
                // user name or password.
                diManager = contentMgr.getDiManagerForUser(null, user, "SSO");    
            }
            // success stays F unless a manager was returned, and it is sent through CatalogUtil's
            // builder rather than the localizing one.
            if(diManager != null) {
                success = "T";
            }
            os.print(CatalogUtil.buildMessageResponse(success));
        }
        catch(Exception e)
        {
               LOG.error("Login into Source Control failed", e);
               // The error parameters use the UserName request value, which is null if the client
               // did not send it.
               os.print(buildErrorResponse("LOGIN_FAILED_FOR_USER", e.getLocalizedMessage(), req, new Object[]{username} ,false));
        } 

        // End Performance Logging
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            long endtime = System.currentTimeMillis();
            PERFORMANCE_LOG.debug( "END -- ContentCatalog [sourceControlLogin()] -- Time -- "
                    + endtime + " -- Total Time -- " + (endtime - starttime) );
        }
    }
    

    
    /**
     * Get the development components based on the SC.
     * Pass the SC name and the SC vendor name to get the list of dependent dev components from SC.
     * @param req
     * @param res
     * @param os
     */
    private void getDevComponentsForSC(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        // The rowset and its DcName metadata column are created before the call, so an empty list
        // still returns a valid rowset with metadata and no rows. On failure this document is
        // dropped and DC_FETCH_ERROR is printed instead, with the SC name and vendor.
        ArrayList<String> dcList = null;
        String scName = WebUtil.getParameter(req, "SCName");
        String scVendor = WebUtil.getParameter(req, "SCVendor");
        Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),
                LHUtilFunctions.now());
        Element eRowset = IllumXmlUtilities.addRowset(doc);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "DcName", "DcName", 1,
                0.0, 1.0);
        try {
            // SCName and SCVendor are passed as received, and the boolean argument is fixed at
            // true here.
            dcList = ContentManager.getDevelopmentComponents(scName, scVendor, diManager, true);
            for(int i = 0; i < dcList.size(); i++) {
                Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
                IllumXmlUtilities.addItem(doc, eRow, "DcName", dcList.get(i));
            }
            XMLHandler.outputXMLDoc(doc, os);
        } catch (Exception e) {
               LOG.error("Error occured while fetching the DC's for the given SC", e);
               os.print(buildErrorResponse("DC_FETCH_ERROR", e.getLocalizedMessage(), req, new Object[]{scName, scVendor} ,false));
        } 
    }
    
    /**
     * Create the project on top of the given Development component 
     * @param req
     * @param res
     * @param os
     */
    private void createProject(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        // Creates one project per DevelopmentComponent entry in the ProjectList XML. The XML has
        // an ImportProject root holding SoftwareComponentDetails (SoftwareComponentName,
        // SoftwareComponentVendorName) and DevelopmentComponentDetails/DevelopmentComponent
        // entries (DevComponentName, DevComponentVendorName). XML values override the SCVendor,
        // DcName and DcVendorName parameters, and the SC name comes only from the XML. No
        // transaction is opened, so projects created before a failing entry stay created.
        String projectList = WebUtil.getParameter(req, "ProjectList");
        NodeList nlObjects = null;
        NodeList nlActivityObjects = null;
        String scName = null;
        String scVendorName = WebUtil.getParameter(req, "SCVendor");
        String dcName = WebUtil.getParameter(req, "DcName");
        String dcVendorName = WebUtil.getParameter(req, "DcVendorName");
        User user = SessionHandler.getUser(req);
        try {
            // A null document skips project creation and goes straight to the success message.
            Document doc = XMLHandler.createDocument(projectList);
            if (doc != null) {
                nlObjects = XPathAPI.selectNodeList(doc,
                        "/ImportProject/SoftwareComponentDetails");
                // Only the first SoftwareComponentDetails element is read, and its SC name and
                // vendor apply to every component in the loop.
                Element row = (Element) nlObjects.item(0);
                scName = XMLHandler.getElementValueByTagName(row, "SoftwareComponentName");
                scVendorName = XMLHandler.getElementValueByTagName(row,
                        "SoftwareComponentVendorName");
                nlActivityObjects = XPathAPI.selectNodeList(doc,
                        "/ImportProject/DevelopmentComponentDetails/DevelopmentComponent");
                int nObjects = nlActivityObjects.getLength();
                for (int i = 0; i < nObjects; i++) {
                    Element rowElem = (Element) nlActivityObjects.item(i);
                    dcName = XMLHandler.getElementValueByTagName(rowElem,
                            "DevComponentName");
                    dcVendorName = XMLHandler.getElementValueByTagName(rowElem,
                            "DevComponentVendorName");
    
                    // The default compartment is looked up on every pass with the same SC name and
                    // vendor. The DC is then taken from that compartment's inactive software
                    // component by name and vendor.
                    DiSourceCompartment compartment = (DiSourceCompartment) diManager
                            .getDevConfig().getDefaultCompartmentForSC(scName,
                                    scVendorName);
                    DiDevelopmentComponent dcComponent = compartment.getInactiveSoftwareComponent()
                            .getTopLevelDevelopmentComponent(dcName, dcVendorName);
                    // create receives the DC object, the SC names read from the XML, the DC vendor
                    // and the session user.
                    ContentProjectManager.create(diManager, dcComponent, scName,
                            scVendorName, dcVendorName, user);
                }
            }
        
        os.print(buildMessageResponse(req, "CREATE_PROJECT_SUCCESS", null));    
        } catch(Exception e) {
               LOG.error("Error occured while creating the project", e);
               os.print(buildErrorResponse("CREATE_PROJECT_ERROR", e.getLocalizedMessage(), req, null ,false));
        }    
    }

    /**
     * Lists the check-in history of one file as rows of VersionID, Username, CheckinDate,
     * ActivityName and ActivityDescription. The object name is normalized with the Class
     * parameter, its project supplies the SC and DC names, and the local file record supplies the
     * remote path that is queried. The rowset carries no metadata items, unlike the list handlers
     * that add a column definition.
     */
    private void versionHistory(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diDiManager)
{
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        String sClass = WebUtil.getParameter(req, "Class");
        User user = SessionHandler.getUser(req);
        String remotePath = null;
        try
        {
            // Every later lookup uses the name returned by checkName, not the raw ObjectName
            // parameter.
            sObjectName = FileConstants.checkName(sClass, sObjectName);
            String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(sObjectName);
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            String scName = projectInfo.getScName();
            String scVendorName = projectInfo.getScVendorName();
            String dcName = projectInfo.getDcName();
            String dcVendorName = projectInfo.getDcVendorName();
            DBFile fileInfo = FileManager.selectFile(sObjectName);
            remotePath = fileInfo.getRemotePath();
            ArrayList<VersionHistoryObject> versionHistoryList = ContentFileManager.getVersionHistory(diDiManager, 
                                            scName, scVendorName, dcName, dcVendorName, remotePath);
            Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
            Element eRowset = IllumXmlUtilities.addRowset(doc);
            // Because the null test is part of the loop condition, a null history list yields an
            // empty rowset instead of an exception.
            for(int i=0; versionHistoryList !=null && i < versionHistoryList.size(); i++)
            {
                    VersionHistoryObject vho = versionHistoryList.get(i);
                    Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
                    IllumXmlUtilities.addItem(doc, eRow, "VersionID", vho.getVersionNumber());
                    IllumXmlUtilities.addItem(doc, eRow, "Username", vho.getUsername());
                    IllumXmlUtilities.addItem(doc, eRow, "CheckinDate", vho.getCheckinDate());
                    IllumXmlUtilities.addItem(doc, eRow, "ActivityName", vho.getActivityName());
                    IllumXmlUtilities.addItem(doc, eRow, "ActivityDescription", vho.getActivityDescription());
            }
            XMLHandler.outputXMLDoc(doc, os);
        }
        catch(Exception exe)
        {
            // remotePath is still null in this log line when the failure happened before the file
            // record was read.
            LOG.error("Error in retrieving Version History for file path " + remotePath + " for user" + user.getName(), exe);
            os.print(buildErrorResponse("VERSION_HISTORY_ERROR",exe.getLocalizedMessage(), req, new Object[]{sObjectName}, false));
        }
    }

    /**
     * Syncs the file in the local Repository(DB) to the given version from the DCServer
     * @param req
     * @param res
     * @param os
     */
    private void syncToVersion(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        // Replaces the local content of a file with a given remote version, choosing the path by
        // the file's refreshed state. States held by others or pending deletion are refused, and
        // CheckedOutForEdit syncs at once. CheckedOutForCreate reports success without syncing,
        // while NotCheckedOut and OutOfSync are checked out into the activity and synced in one
        // transaction. Any other state writes nothing. For example, Version=3 on a NotCheckedOut
        // file marks it CheckedOutForEdit, checks it out, then syncs revision 3.
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        // Kept separately because syncToRevision receives this unnormalized name along with the
        // Class, while the checked name is used for the lookups and messages.
        String sOriginalObjectName = WebUtil.getParameter(req, "ObjectName");
        String versionNumberString = WebUtil.getParameter(req, "Version");
        String sClass = WebUtil.getParameter(req, "Class");
        String activityID = WebUtil.getParameter(req, "ActivityId");
        // Boolean.valueOf yields true only for the text true, in any case; an absent or any other
        // value gives false.
        boolean dropAndRecreate = Boolean.valueOf(WebUtil.getParameter(req, "DropAndRecreate"));
        User user = SessionHandler.getUser(req);
        String remotePath = null;
        // Stays -1 when Version is absent. A non-numeric value throws NumberFormatException before
        // assignment, so the SYNC_TO_VERSION_ERROR reply shows the version as -1.
        int versionNumber = -1;
        try {
            sObjectName = FileConstants.checkName(sClass, sObjectName);
            if (versionNumberString != null) {
                versionNumber = Integer.parseInt(versionNumberString);
            }
            String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(sObjectName);
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            String scName = projectInfo.getScName();
            String scVendorName = projectInfo.getScVendorName();
            String dcName = projectInfo.getDcName();
            String dcVendorName = projectInfo.getDcVendorName();
            DBFile fileInfo = FileManager.selectFile(sObjectName);
            remotePath = fileInfo.getRemotePath();
            // The activity is resolved before the state is known, so an unknown ActivityId fails
            // the request even for states that never use the activity.
            DiActivity activity = ActivityManager.getActivityByID(diManager,
                    activityID, projectInfo.getScName(), projectInfo
                            .getScVendorName());
            // The state helpers take a list, so the single file is wrapped in one.
            List<DBFileInfo> fileList = new ArrayList<DBFileInfo>();
            fileList.add(fileInfo);
            
            // On the non-SP5 path the code re-reads index 0 after getFileState and continues with
            // whatever object the list then holds. The SP5 branch does not re-read, so it depends
            // on the object passed in carrying the updated state.
            if (!ResourceStateUpdater.isStateUpdaterVersionSP5()) {
                ContentFileManager.getFileState(fileList, user);
                fileInfo = (DBFile) fileList.get(0);
            } else {
                ContentFileManager.checkCheckedOutByOthersStateForResources(fileList, user);
            }
            String destFileState = fileInfo.getState();
            // Three states block the sync, each with its own key: another user's pending creation,
            // another user's checkout, and a pending delete.
            if ("CheckedOutByOthersForCreate".equals(destFileState)) {
                throw new LHException("TARGET_RESOURCE_IS_NOT_SHARED");
            }        
            if ("CheckedOutByOthers".equals(destFileState)) {
                throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_BY_OTHERS");
            }
            if ("CheckedOutForDelete".equals(destFileState)) {
                throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_FOR_DELETE");
            }
                        
            // A file already checked out for edit needs no new checkout and no transaction, so the
            // version is pulled directly.
            if ("CheckedOutForEdit".equals(destFileState)) {
                ContentFileManager.syncToRevision(req, diManager, scName, scVendorName, dcName, dcVendorName, 
                        remotePath, versionNumber, sOriginalObjectName, sClass, user, dropAndRecreate);            
                os.print(buildMessageResponse(req, "FILE_SYNC_TO_VERSION_SUCCESS", new Object[]{ sObjectName, versionNumber }));
            } 
            else if ("CheckedOutForCreate".equals(destFileState)) {
                // For a file checked out for creation nothing is synced, yet the same success
                // message is returned.
                os.print(buildMessageResponse(req, "FILE_SYNC_TO_VERSION_SUCCESS", new Object[]{ sObjectName, versionNumber }));
            }    
            else if ("NotCheckedOut".equals(destFileState)
                    || "OutOfSync".equals(destFileState)) { 
                // The state change, the remote checkout and the sync run inside one JTAHandler.
                // The local state is written first, so if the remote checkout throws, the earlier
                // local update is covered by the rollback.
                JTAHandler trans = new JTAHandler();
                try {
                    trans.begin();
                    FileManager.updateFileInfo(user.getName(), remotePath,
                            sClass, sObjectName, "CheckedOutForEdit");
                    ContentFileManager.checkoutFile(diManager, scName,
                            scVendorName, dcName, dcVendorName, remotePath,
                            activity);
                    ContentFileManager.syncToRevision(req, diManager, scName, scVendorName, dcName, dcVendorName, 
                            remotePath, versionNumber, sOriginalObjectName, sClass, user, dropAndRecreate);
                    trans.commit();
                } catch (Exception exe) {
                    // After the local rollback, a file that started NotCheckedOut also has its
                    // remote checkout reverted, returning both sides to where they began; an
                    // OutOfSync file is not reverted. The exception is then rethrown for the outer
                    // catch to report.
                    trans.rollback();
                    if ("NotCheckedOut".equals(destFileState)) {
                        ContentFileManager.revertFile(diManager, scName, scVendorName, dcName, dcVendorName, remotePath,
                                sClass, sObjectName);
                    }
                    throw exe;
                }
                os.print(buildMessageResponse(req, "FILE_SYNC_TO_VERSION_SUCCESS", new Object[]{sObjectName,versionNumber}));
            }
        }
        catch(Exception e)
        {
            LOG.error("Error occured during sync to version on file with path " +  remotePath, e);
            os.print(buildErrorResponse("SYNC_TO_VERSION_ERROR", e.getLocalizedMessage(), req, new Object[]{sObjectName,versionNumber} ,false));
        }
    }

    
    /**
     * Checks out the file for modification from DCServer.
     * @param req
     * @param res
     * @param os
     */
    private void fileCheckout(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        // Start Performance Logging
        long starttime = System.currentTimeMillis();
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug( "START -- ContentCatalog [fileCheckout()] -- Time -- " + starttime );
        }
        // Pulls the latest content, marks the file CheckedOutForEdit and checks it out into the
        // activity, all inside one transaction. The remote checkout is the last step, so if it
        // throws, rollback is asked to undo the earlier local steps.
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        String sClass = WebUtil.getParameter(req, "Class");
        User user = SessionHandler.getUser(req);
        try {
            sObjectName = FileConstants.checkName(sClass, sObjectName);
            String projectName = ContentManagementCommonUtilities
                    .getProjectNameFromPath(sObjectName);
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            String scName = projectInfo.getScName();
            String scVendorName = projectInfo.getScVendorName();
            String dcName = projectInfo.getDcName();
            String dcVendorName = projectInfo.getDcVendorName();
            DBFile fileInfo = FileManager.selectFile(sObjectName);
            String remotePath = fileInfo.getRemotePath();
            DiActivity activity = ActivityManager.getActivityByID(diManager,
                    activityGUID, projectInfo.getScName(), projectInfo
                            .getScVendorName());
            JTAHandler trans = new JTAHandler();
            try {
                trans.begin();
                // The sync runs with dropAndRecreate fixed at true; this mode reads no
                // DropAndRecreate parameter.
                ContentFileManager.sync(diManager, scName, scVendorName, dcName,
                        dcVendorName, fileInfo, user, true);
                FileManager.updateFileInfo(user.getName(), remotePath, sClass,
                        sObjectName, "CheckedOutForEdit");
                ContentFileManager.checkoutFile(diManager, scName, scVendorName,
                        dcName, dcVendorName, remotePath, activity);
                trans.commit();
            } catch (Exception exe) {
                trans.rollback();
                throw exe;
            }
            os.print(buildMessageResponse(req, "FILE_CHECKOUT_SUCCESS", new Object[]{sObjectName}));          
        } catch (Exception e) {
            LOG.error( "Error while checking out the file " + sObjectName, e);
            // A ContentManagementException with key RESOURCE_IS_CHECKED_OUT or FILE_SYNC_ERROR
            // produces a document with addStateException true. Every other failure uses false,
            // with the same FILE_CHECKOUT_ERROR key and object name.
            if (e instanceof ContentManagementException) {
                if (((ContentManagementException) e).getErrorKey().equals(
                        "RESOURCE_IS_CHECKED_OUT")
                        || ((ContentManagementException) e).getErrorKey().equals(
                                "FILE_SYNC_ERROR")) {
                    os.print(buildErrorResponse("FILE_CHECKOUT_ERROR", e
                            .getLocalizedMessage(), req, new Object[] { sObjectName }, true));
                } else {
                    os.print(buildErrorResponse("FILE_CHECKOUT_ERROR", e
                            .getLocalizedMessage(), req, new Object[] { sObjectName }, false));
                }
            } else {
                os.print(buildErrorResponse("FILE_CHECKOUT_ERROR", e
                        .getLocalizedMessage(), req, new Object[] { sObjectName }, false));
            }
        }    
        // End Performance Logging
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            long endtime = System.currentTimeMillis();
            PERFORMANCE_LOG.debug( "END -- ContentCatalog [fileCheckout()] -- Time -- "
                    + endtime + " -- Total Time -- " + (endtime - starttime) );
        }
    }
    
    /**
     * Marks a file CheckedOutForDelete and deletes it remotely within the activity, after refusing
     * the default files a project keeps. It declares Throwable, but its catch handles every
     * Exception raised inside the try; failures before the try and Errors still reach service.
     */
    private void deleteFile(HttpServletRequest req, HttpServletResponse res, 
                            PrintWriter os, DiManager diManager) throws Throwable {
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        String sClass = WebUtil.getParameter(req, "Class");
        User user = SessionHandler.getUser(req);
        try {
            sObjectName = FileConstants.checkName(sClass, sObjectName);
            String projectName = ContentManagementCommonUtilities
                    .getProjectNameFromPath(sObjectName);
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            String scName = projectInfo.getScName();
            String scVendorName = projectInfo.getScVendorName();
            String dcName = projectInfo.getDcName();
            String dcVendorName = projectInfo.getDcVendorName();
            DBFile fileInfo = FileManager.selectFile(sObjectName);
            String remotePath = fileInfo.getRemotePath();
            
            PathBasic pathObj = fileInfo.getPath();         
            // The folder's full path is split on slashes and tested first as a meta-bundle path,
            // then as a meta path. In a meta-bundle folder the project's default bundle, named
            // after the project plus .properties, is refused case-insensitively: in project Demo,
            // both Demo.properties and demo.PROPERTIES are rejected.
            if (Path.isMetaBundlesPath(pathObj.getFullPath().split("/"))) {
                if ((pathObj.getProjectName() + "." + "properties").equalsIgnoreCase(fileInfo.getFileName())) {
                    throw new LHException("CANNOT_DELETE_META_BUNDLES_DEFAULT_RESOURCE_BUNDLE_FILE");
                }
            } else if (Path.isMetaPath(pathObj.getFullPath().split("/"))) {
                // In a meta folder, the last segment of the folder's full path is compared with
                // ProjectInfo.xml, ValueMap.vmap and Roles.xml, while SharedProperties.mem is
                // matched against the file name itself; each match throws its own LHException key.
                if (pathObj.getFullPath().substring(pathObj.getFullPath().lastIndexOf("/") + 1).
                        equalsIgnoreCase("ProjectInfo.xml")) {
                    throw new LHException("CANNOT_DELETE_META_DEFAULT_PROJECTINFO_FILE");
                } else if (pathObj.getFullPath().substring(pathObj.getFullPath().lastIndexOf("/") + 1).
                  equalsIgnoreCase("ValueMap.vmap")) {
                    throw new LHException("CANNOT_DELETE_META_DEFAULT_VALUEMAP_FILE");
                } else if (pathObj.getFullPath().substring(pathObj.getFullPath().lastIndexOf("/") + 1).
                   equalsIgnoreCase("Roles.xml")) {
                    throw new LHException("CANNOT_DELETE_ROLES_DEFAULT_FILE");
                } else if(fileInfo.getFileName().equalsIgnoreCase("SharedProperties.mem")) {
                    throw new LHException("CANNOT_DELETE_SHARED_PROPERTIES_FILE");
                }
            }

            // The activity lookup comes after the protection checks, so a protected file is
            // refused before any activity is requested from source control.
            DiActivity activity = ActivityManager.getActivityByID(diManager,
                    activityGUID, projectInfo.getScName(), projectInfo
                            .getScVendorName());
            JTAHandler trans = new JTAHandler();
            try {
                // The local state is written before the remote delete, so when the remote call
                // throws, the rollback covers the local change.
                trans.begin();
                FileManager.updateFileInfo(user.getName(), remotePath, sClass,
                        sObjectName, "CheckedOutForDelete");
                ContentFileManager.deleteFile(diManager, scName, scVendorName,
                        dcName, dcVendorName, remotePath, activity);
                trans.commit();
            } catch (Exception exe) {
                trans.rollback();
                throw exe;
            }
            os.print(buildMessageResponse(req, "FILE_DELETE_SUCCESS", new Object[]{sObjectName}));          
        } catch (Exception e) {
            LOG.error( "Error while deleting file " + sObjectName, e);
            // Only RESOURCE_IS_CHECKED_OUT sets addStateException here; FILE_SYNC_ERROR gets no
            // special treatment, unlike in fileCheckout.
            if (e instanceof ContentManagementException) {
                if (((ContentManagementException) e).getErrorKey().equals(
                        "RESOURCE_IS_CHECKED_OUT")) {
                    os.print(buildErrorResponse("FILE_DELETE_ERROR", e
                            .getLocalizedMessage(), req, new Object[] { sObjectName }, true));
                } else {
                    os.print(buildErrorResponse("FILE_DELETE_ERROR", e
                            .getLocalizedMessage(), req, new Object[] { sObjectName }, false));
                }
            } else {
                os.print(buildErrorResponse("FILE_DELETE_ERROR", e
                        .getLocalizedMessage(), req, new Object[] { sObjectName }, false));
            }
        }    
    }
    
    
    /**
     * Shares an existing local file. The versioned resource is created under /src/ plus the object
     * name within the activity, and the local record is then marked CheckedOutForCreate with the
     * DC-relative path the server returned. The remote step comes first because the local update
     * needs that path. A later local failure rolls back the database only; this method does not
     * revert the created remote resource.
     */
    private void fileCreate(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        String sClass = WebUtil.getParameter(req, "Class");
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        User user = SessionHandler.getUser(req);
        try {
            sObjectName = FileConstants.checkName(sClass, sObjectName);
            // For class Content, the object name also passes checkPath of the content-package
            // ContentManager. That class differs from the imported versionmanagement
            // ContentManager, so it is written fully qualified.
            if (sClass.equalsIgnoreCase("Content")) {
                sObjectName = com.sap.xmii.Illuminator.content.ContentManager.checkPath(sObjectName);
            }
            String projectName = ContentManagementCommonUtilities
                    .getProjectNameFromPath(sObjectName);
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            String scName = projectInfo.getScName();
            String scVendorName = projectInfo.getScVendorName();
            String dcName = projectInfo.getDcName();
            String dcVendorName = projectInfo.getDcVendorName();
            DiActivity activity = ActivityManager.getActivityByID(diManager,
                    activityGUID, projectInfo.getScName(), projectInfo
                            .getScVendorName());
            JTAHandler trans = new JTAHandler();
            try {
                trans.begin();
                DiVersionedResource resource = ContentFileManager.createFile(
                        diManager, scName, scVendorName, dcName, dcVendorName,
                        "/src/" + sObjectName, activity);
                String remotePath = resource.getDCRelativePath();
                FileManager.updateFileInfo(user.getName(), remotePath, sClass,
                        sObjectName, "CheckedOutForCreate");
                trans.commit();
            } catch (Exception exe) {
                trans.rollback();
                throw exe;
            }
            os.print(buildMessageResponse(req, "FILE_CREATE_SUCCESS", new Object[]{sObjectName}));          
        } catch (Exception e) {
            // A DiRemoteServerException is reported as INVALID_FILENAME with no parameters and no
            // detail text. Every other failure gets FILE_CREATE_ERROR with the name and the
            // exception message.
            if ((Object) e instanceof DiRemoteServerException) {
                LOG.error( "Invalid File name " + sObjectName, e);
                os.print(buildErrorResponse("INVALID_FILENAME", "", req, new Object[] {}, false));
            } else {
                LOG.error( "Error while creating file " + sObjectName, e);
                os.print(buildErrorResponse("FILE_CREATE_ERROR", e
                        .getLocalizedMessage(), req, new Object[] { sObjectName }, false));
            }
        }
    }

    
    /**
     * Syncs the latest File contents from DCServer to the local Repository(DB)
     * @param req
     * @param res
     * @param os
     */
    private void fileSync(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        // Pulls the latest remote content into the local file record; no transaction is opened
        // here. DropAndRecreate is read with Boolean.valueOf, so only the text true, in any case,
        // turns it on.
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        String sClass = WebUtil.getParameter(req, "Class");
        User user = SessionHandler.getUser(req);
        boolean dropAndRecreate = Boolean.valueOf(WebUtil.getParameter(req, "DropAndRecreate"));
        try {
            sObjectName = FileConstants.checkName(sClass, sObjectName);
            String projectName = ContentManagementCommonUtilities
                    .getProjectNameFromPath(sObjectName);
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            String scName = projectInfo.getScName();
            String scVendorName = projectInfo.getScVendorName();
            String dcName = projectInfo.getDcName();
            String dcVendorName = projectInfo.getDcVendorName();
            DBFile fileInfo = FileManager.selectFile(sObjectName);
            ContentFileManager.sync(diManager, scName, scVendorName, dcName,
                    dcVendorName, fileInfo, user, dropAndRecreate);
            os.print(buildMessageResponse(req, "FILE_SYNC_SUCCESS", new Object[]{ sObjectName }));
        } catch (Exception e) {
            LOG.error( "Error while file sync of " + sObjectName, e);
            // A ContentManagementException with key FILE_SYNC_ERROR is reported with
            // addStateException true; any other failure uses the same key with false.
            if (e instanceof ContentManagementException) {
                if (((ContentManagementException) e).getErrorKey().equals(
                        "FILE_SYNC_ERROR")) {
                    os.print(buildErrorResponse("FILE_SYNC_ERROR", e.getLocalizedMessage(),
                            req, new Object[] { sObjectName }, true));
                } else {
                    os.print(buildErrorResponse("FILE_SYNC_ERROR", e.getLocalizedMessage(),
                            req, new Object[] { sObjectName }, false));
                }
            } else {
                os.print(buildErrorResponse("FILE_SYNC_ERROR", e.getLocalizedMessage(),
                        req, new Object[] { sObjectName }, false));
            }
        }    
    }

    /**
     * This method copies the latest file contents from DC servers to the local repository.
     * Revert the file(removes the local changes)
     * @param req
     * @param res
     * @param os
     */
    private void fileRevert(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        // Discards local changes. The remote checkout is reverted and the file is then synced back
        // from source control, both in one transaction that is rolled back if either call throws.
        // Only the failure branch writes a document, so a successful revert answers with an empty
        // body.
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        String sClass = WebUtil.getParameter(req, "Class");
        User user = SessionHandler.getUser(req);
        boolean dropAndRecreate = Boolean.valueOf(WebUtil.getParameter(req, "DropAndRecreate"));
        try {
            sObjectName = FileConstants.checkName(sClass, sObjectName);
            String projectName = ContentManagementCommonUtilities
                    .getProjectNameFromPath(sObjectName);
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            String scName = projectInfo.getScName();
            String scVendorName = projectInfo.getScVendorName();
            String dcName = projectInfo.getDcName();
            String dcVendorName = projectInfo.getDcVendorName();
            DBFile fileInfo = FileManager.selectFile(sObjectName);
            String remotePath = fileInfo.getRemotePath();
            JTAHandler trans = new JTAHandler();
            try {
                trans.begin();
                ContentFileManager.revertFile(diManager, scName, scVendorName,
                        dcName, dcVendorName, remotePath, sClass, sObjectName);
                ContentFileManager.sync(diManager, scName, scVendorName, dcName,
                        dcVendorName, fileInfo, user, dropAndRecreate);
                trans.commit();
            } catch (Exception exe) {
                trans.rollback();
                throw exe;
            }
        } catch (Exception e) {
            LOG.error( "Error while reverting File ", e);
               os.print(buildErrorResponse("FILE_REVERT_ERROR", e.getLocalizedMessage(), req, new Object[]{ sObjectName }, false));
        }
    }
    
    /**
     * Used to preview Version of the File
     * @param req
     * @param res
     * @param os
     */
    private void preview(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        // Fetches one remote version of a file, stores it as a temporary file under a versioned
        // name, and answers with that name, the creator and the last-modified time joined by
        // commas. Version defaults to 0 when absent, and a non-numeric value ends in
        // PREVIEW_ERROR.
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        String versionNumberString = WebUtil.getParameter(req, "Version");
        String sClass = WebUtil.getParameter(req, "Class");
        try {
            sObjectName = FileConstants.checkName(sClass, sObjectName);
            String projectName = ContentManagementCommonUtilities
                    .getProjectNameFromPath(sObjectName);
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            String scName = projectInfo.getScName();
            String scVendorName = projectInfo.getScVendorName();
            String dcName = projectInfo.getDcName();
            String dcVendorName = projectInfo.getDcVendorName();
            DBFile fileInfo = FileManager.selectFile(sObjectName);
            String remotePath = fileInfo.getRemotePath();
            int version = 0;
            if (versionNumberString != null) {
                version = Integer.parseInt(versionNumberString);
            }
            DiVersionedFile file = ContentFileManager.preview(diManager, scName,
                    scVendorName, dcName, dcVendorName, remotePath, version);
            byte[] content = ContentFileManager.getContent(file);
            String creatorName = file.getCreatorName();
            Date creationDate = file.getLastModified();
            String fileName = sObjectName;
            // The version is inserted before the last dot: Demo/Web/page.html at version 4 becomes
            // Demo/Web/page_4.html. For a name without a dot, lastIndexOf returns -1, substring
            // throws, and the request ends in PREVIEW_ERROR.
            String fileNameWithoutExtn = fileName.substring(0, fileName.lastIndexOf("."));
            fileName = fileName.replace(fileNameWithoutExtn, fileNameWithoutExtn + "_" + version);
            // An existing temporary file of that name is kept rather than overwritten, so a second
            // preview of the same version reuses the first copy.
            if (!TempFileManager.exists(fileName)) {
                TempFileManager.create(fileName, content, sClass);
            }
            // A new SimpleDateFormat is made per call, so no formatter is shared between requests.
            // The pattern gives local time without a zone, with a literal T between date and time.
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            String message = fileName
                    + ","
                    + creatorName
                    + ","
                    + df.format(creationDate);
            // Sent unlocalized through the plain builder as three comma-joined fields, in the
            // order name, creator, time.
            os.print(buildMessageResponse(message));
        } catch (Exception e) {
            LOG.error("Error while Previewing ", e);
            os.print(buildErrorResponse("PREVIEW_ERROR", e.getLocalizedMessage(), req,
                    new Object[] { sObjectName }, false));
        }
    }
    
    /**
     * Returns the open activities for a given File
     */
    private void getAllOpenActivitiesForSC(HttpServletRequest req, HttpServletResponse res, PrintWriter os,
            DiManager diManager) {
        // Lists the user's open activities for one SC. An explicit SCName wins; when it is null or
        // empty, the SC name and vendor come from the project of ObjectName and the SCVendor
        // parameter is not used.
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        String scName = WebUtil.getParameter(req, "SCName");
        String scVendorName = WebUtil.getParameter(req, "SCVendor");
        User user = SessionHandler.getUser(req);
        try {
            if(StringUtil.isNullOrEmpty(scName)) {
                String projectName = ContentManagementCommonUtilities
                    .getProjectNameFromPath(sObjectName);
                ProjectInfo projectInfo = ProjectManager.get(projectName);
                scName = projectInfo.getScName();
                scVendorName = projectInfo.getScVendorName();
            }
            // The result is rendered by the same openActivitiesInDevConfig builder as the other
            // activity lists, so clients parse one format.
            List<ActivitiesOfSC> openActivities = ActivityManager.getOpenActivitiesForUser(diManager, scName, scVendorName);
            Document doc = ContentManagementCommonUtilities.openActivitiesInDevConfig(openActivities);
            XMLHandler.outputXMLDoc(doc, os);
        } catch (Exception e) {
            LOG.error( "Error in retrieving open activities for user "
                    + user.getName(), e);
            os.print(buildErrorResponse("OPEN_ACTIVITIES_SC_ERROR", 
                    e.getLocalizedMessage(), req, new Object[]{scName, scVendorName}, false));
        }
    }    
    

    /**
     * Returns all the open activities for a particular user
     * @param req
     * @param res
     * @param os
     * @param diManager
     */
    private void getAllOpenActivities(HttpServletRequest req, HttpServletResponse res, PrintWriter os,
            DiManager diManager) {
        // Performance Logging
        long starttime = System.currentTimeMillis();
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug( "START -- ContentCatalog [getAllOpenActivities()] -- Time -- " + starttime );
        }
        
        // Takes no request parameters besides the session; the DiManager alone scopes the query,
        // unlike the per-SC variant.
        User user = SessionHandler.getUser(req);
        try {
            List<ActivitiesOfSC> openActivities = ActivityManager.getUserOpenActivitiesinDevConfig(diManager);
            Document doc = ContentManagementCommonUtilities.openActivitiesInDevConfig(openActivities);
            XMLHandler.outputXMLDoc(doc, os);
        } catch (Exception e) {
            LOG.error( "Error in retrieving open activities for user : "
                    + user.getName(), e);
            os.print(buildErrorResponse("ALL_OPEN_ACTIVITIES_ERROR", 
                    e.getLocalizedMessage(), req, null, false));
        }
        
        // Performance Logging
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            long endtime = System.currentTimeMillis();
            PERFORMANCE_LOG.debug( "END -- ContentCatalog [getAllOpenActivities()] -- Time -- "
                    + endtime + " -- Total Time -- " + (endtime - starttime) );
        }
    }
    
    /**
     * Returns the details of the selected activity in the Activity Dialog
     */
    private void getActivityDetails(HttpServletRequest req, HttpServletResponse res, PrintWriter os,
            DiManager diManager) {
        long starttime = System.currentTimeMillis();
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug( "START -- ContentCatalog [getActivityDetails()] -- Time -- " + starttime );
        }
        // Returns the details of the activity given by ActivityId within SCName and SCVendor.
        // Errors reuse the ALL_OPEN_ACTIVITIES_ERROR key and the log text of getAllOpenActivities.
        User user = SessionHandler.getUser(req);
        String scName = WebUtil.getParameter(req, "SCName");
        String scVendorName = WebUtil.getParameter(req, "SCVendor");
        String activityID = WebUtil.getParameter(req, "ActivityId");
        try {
            ActivityInfo activityInfo = ActivityManager.getActivityDetails(diManager, activityID, scName, scVendorName);
            Document doc = ContentManagementCommonUtilities.getActivityDetails(activityInfo);
            XMLHandler.outputXMLDoc(doc, os);
        } catch (Exception e) {
            LOG.error( "Error in retrieving open activities for user : "
                    + user.getName(), e);
            os.print(buildErrorResponse("ALL_OPEN_ACTIVITIES_ERROR", 
                    e.getLocalizedMessage(), req, null, false));
        }
        
        // Performance Logging
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            long endtime = System.currentTimeMillis();
            PERFORMANCE_LOG.debug( "END -- ContentCatalog [getActivityDetails()] -- Time -- "
                    + endtime + " -- Total Time -- " + (endtime - starttime) );
        }
    }
    
    
    
    /**
     * Returns all the activities which are in pending state/activation pending state
     * @param req
     * @param res
     * @param os
     * @param diManager
     */
    private void getActivationPendingActivities(HttpServletRequest req, HttpServletResponse res, PrintWriter os,
            DiManager diManager) {
        // userName is filled only after the list call returns, so a failure in that call logs and
        // reports a null user name. The result uses the same document builder as the open-activity
        // lists.
        String userName = null;
        try {
            List<ActivitiesOfSC> openActivities = ActivityManager.getActivationPendingActivities(diManager);
            userName = diManager.getUserName();
            Document doc = ContentManagementCommonUtilities.openActivitiesInDevConfig(openActivities);
            XMLHandler.outputXMLDoc(doc, os);
        } catch (Exception e) {
            LOG.error( "Error in retrieving open activities for user" + userName, e);
            os.print(buildErrorResponse("ACTIVATION_PENDING_ACTIVITIES_ERROR", 
                            e.getLocalizedMessage(), req, new Object[] { userName }, false));
        }
    }

    /**
     * Checks in the specified Activity
     * @param req
     * @param res
     * @param os
     * @param diManager
     */
    private void activityCheckin(HttpServletRequest req, HttpServletResponse res, PrintWriter os,
            DiManager diManager) {
        long starttime = System.currentTimeMillis();
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug( "START -- ContentCatalog [activityCheckin()] -- Time -- " + starttime );
        }
        // Checks in the activity, optionally with activation, inside a transaction. A return value
        // of -1 from checkIn selects ACTIVITY_CHECKIN_SUCCESS. Any other value is shown as the
        // request id in ACTIVITY_CHECKIN_AND_ACTIVATE_SUCCESS; for example, 42 yields the second
        // message carrying 42.
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        String scName = WebUtil.getParameter(req, "SCName");
        String scVendor = WebUtil.getParameter(req, "SCVendor");
        // parseBoolean gives true only for the text true, in any case, so an absent ActivationFlag
        // means check-in without activation.
        boolean activationFlag = Boolean.parseBoolean(WebUtil.getParameter(req, "ActivationFlag"));
        User user = SessionHandler.getUser(req);
        String activityName = null;
        try {
	    DiActivity activity = ActivityManager.getActivityByID(diManager,
	            activityGUID, scName, scVendor);
            JTAHandler trans = new JTAHandler();
            long activationRequestId = 0;
            try {
                trans.begin();
                activationRequestId = ActivityManager.checkIn(diManager, activity, activationFlag, scName, scVendor, user.getName());
                trans.commit();
            } catch (Exception exe) {
                trans.rollback();
                throw exe;
            }
                    
            // The display name is read only after commit, so failures up to this point are
            // reported with a null activity name.
            activityName = activity.getDisplayName();
            if(activationRequestId==-1) {
                    os.print(buildMessageResponse(req, "ACTIVITY_CHECKIN_SUCCESS", new Object[]{ activityName }));                
            } else {
                os.print(buildMessageResponse(req, "ACTIVITY_CHECKIN_AND_ACTIVATE_SUCCESS", new Object[]{ activityName, activationRequestId }));
            }
        } catch (Throwable e) {
            // Throwable is caught, so even Errors from the check-in end as ACTIVITY_CHECKIN_ERROR
            // instead of reaching service.
            LOG.error( "Error in checkin activity " + activityGUID
                    + " for user" + user.getName(), e);
            os.print(buildErrorResponse("ACTIVITY_CHECKIN_ERROR", 
                        e.getLocalizedMessage(), req, new Object[] { activityName }, false));
        }
        
        // Performance Logging
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            long endtime = System.currentTimeMillis();
            PERFORMANCE_LOG.debug( "END -- ContentCatalog [activityCheckin()] -- Time -- "
                    + endtime + " -- Total Time -- " + (endtime - starttime) );
        }
    }

    /**
     * Reverts the specified Resource(or) list of resources
     * @param req
     * @param res
     * @param os
     * @param diManager
     */
    private void revertResources(HttpServletRequest req,
            HttpServletResponse res, PrintWriter os, DiManager diManager) {
        // Reverts chosen resources, grouped by SC and activity as parsed from the
        // RevertedResources parameter, inside one transaction that spans every group. For each
        // activity, revertResources returns folder paths, and each of them gets a doFolderSync. A
        // failing folder sync is logged and skipped, so it does not undo the revert. Any other
        // failure rolls everything back and reports RESOURCE_REVERT_ERROR without parameters.
        String revertedResourcesData = WebUtil.getParameter(req, "RevertedResources");
        User user = SessionHandler.getUser(req);
        String activityGUID = null;
        JTAHandler trans = new JTAHandler();
        try {    
            trans.begin();
            List<ActivitiesOfSC> revertedResourcesList = ContentManagementCommonUtilities.getRevertedResources(revertedResourcesData);
            for(int i=0; i < revertedResourcesList.size(); i++) {
                ActivitiesOfSC activityDetails = revertedResourcesList.get(i);
                String scName = activityDetails.getScName();
                String scVendorName = activityDetails.getScVendor();
                List<ActivityInfo> activityInfoList = activityDetails.getActivityInfoList();
                for(int j=0; j<activityInfoList.size();j++) {
                    ActivityInfo info = activityInfoList.get(j);
                    // activityGUID keeps the last activity attempted, which is the one named in
                    // the error log if the loop fails.
                    activityGUID = info.getActivityGuid();
                    DiActivity activity = ActivityManager.getActivityByID(diManager, activityGUID, scName, scVendorName);    
                    ArrayList<String> createList = ActivityManager.revertResources(diManager, 
                            activity, info.getResourceInfoList(), user);
                    for(int k=0; k<createList.size(); k++) {
                        try {
                            // doFolderSync begins and commits its own JTAHandler while this one is
                            // still open.
                            doFolderSync(createList.get(k), diManager, user);
                        } catch(Exception exe) {
                               LOG.error( "Error while syncing folder " + createList.get(k), exe);
                        }
                    }
                }
            }
            trans.commit();
            os.print(buildMessageResponse(req, "RESOURCE_REVERT_SUCCESS", null));
        } catch (Exception e) {
            // The rollback is wrapped so that a SQLException from it is logged and the original
            // failure is still reported.
            try {
                trans.rollback();
            } catch(SQLException sqle) {
                   LOG.error( "Error while rolling back changes ", sqle);
            }
            LOG.error( "Error in reverting resouces in activity  " + activityGUID
                    + " for user" + user.getName(), e);
            os.print(buildErrorResponse("RESOURCE_REVERT_ERROR", 
                    e.getLocalizedMessage(), req, null, false));
        }    
    }
    
    /**
     * Reverts the specified activity(Activity specifies Resources and its Changes)
     * @param req
     * @param res
     * @param os
     * @param diManager
     */
    private void revertActivity(HttpServletRequest req, HttpServletResponse res, PrintWriter os,
            DiManager diManager) {
        // Reverts a whole activity in one transaction, then syncs each folder path that revert
        // returns, logging and skipping folder failures as revertResources does. Throwable is
        // caught, so every failure reaches the rollback and ACTIVITY_REVERT_ERROR.
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        String scName = WebUtil.getParameter(req, "SCName");
        String scVendor = WebUtil.getParameter(req, "SCVendor");
        User user = SessionHandler.getUser(req);
        String activityName = null;
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            DiActivity activity = ActivityManager.getActivityByID(diManager, activityGUID, scName, scVendor);    
            ArrayList<String> folderCreateList = ActivityManager.revert(diManager, 
                    activity, scName, scVendor, user);
            // activityName is set only after revert returns, so a failure during the revert is
            // reported with a null name.
            activityName = activity.getDisplayName();
            for(int i=0; i<folderCreateList.size(); i++) {
                try {
                    doFolderSync(folderCreateList.get(i), diManager, user);
                } catch(Exception exe) {
                       LOG.error( "Error while syncing folder " + folderCreateList.get(i), exe);
                }
            }
            trans.commit();
            os.print(buildMessageResponse(req, "ACTIVITY_REVERT_SUCCESS", new Object[]{ activityName }));
        } catch (Throwable e) {
            try {
                trans.rollback();
            } catch(SQLException sqle) {
                   LOG.error( "Error while rolling back changes ", sqle);
            }
            LOG.error( "Error in reverting activity " + activityGUID
                    + " for user" + user.getName(), e);
            os.print(buildErrorResponse("ACTIVITY_REVERT_ERROR", 
                    e.getLocalizedMessage(), req, new Object[]{ activityName }, false));
        }    
    }
    
    
    
    /**
     * Deletes the specified Activity
     * @param req
     * @param res
     * @param os
     */
    private void deleteActivity(HttpServletRequest req, HttpServletResponse res, PrintWriter os,
            DiManager diManager) {
        // Deletes an activity without a transaction. The lookup passes the ActivityId value to
        // getActivityByName, whereas most handlers call getActivityByID with it. The display name
        // for the success message is read from the activity object after deletion.
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        String scName = WebUtil.getParameter(req, "SCName");
        String scVendor = WebUtil.getParameter(req, "SCVendor");
        String activityName = null;
        User user = SessionHandler.getUser(req);
        try {
            DiActivity activity = ActivityManager.getActivityByName(diManager, activityGUID, scName, scVendor);
            ActivityManager.deleteActivity(activity);
            activityName = activity.getDisplayName();
            os.print(buildMessageResponse(req, "ACTIVITY_DELETE_SUCCESS", new Object[]{ activityName }));
        } catch (Throwable e) {
            LOG.error( "Error in deleting activity " + activityGUID
                    + " for user" + user.getName(), e);
            os.print(buildErrorResponse("ACTIVITY_DELETE_ERROR", 
                    e.getLocalizedMessage(), req, new Object[] {  activityName }, false));
        }    
    }
    

    /**
     * Creates the Activity
     * @param req
     * @param res
     * @param os
     * @param diManager
     */
    private void createActivity(HttpServletRequest req, HttpServletResponse res, PrintWriter os,
            DiManager diManager) {
        long starttime = System.currentTimeMillis();
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug( "START -- ContentCatalog [createActivity()] -- Time -- " + starttime );
        }
        // Creates an activity in the SC of the ObjectName's project when ObjectName is given, and
        // otherwise in the SC named by SCName and SCVendor. The reply is the new activity's GUID
        // wrapped by CatalogUtil.buildMessageResponse, not a localized message.
        String activityName = WebUtil.getParameter(req, "ActivityName");
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        String activityDescription = WebUtil.getParameter(req, "Description");
        User user = SessionHandler.getUser(req);
        try {
            String scName = null;
            String scVendorName = null;
            if(!StringUtil.isNullOrEmpty(sObjectName)) {
                String projectName = ContentManagementCommonUtilities
                    .getProjectNameFromPath(sObjectName);
                ProjectInfo projectInfo = ProjectManager.get(projectName);
                scName = projectInfo.getScName();
                scVendorName = projectInfo.getScVendorName();
            } else {
                scName = WebUtil.getParameter(req, "SCName");
                scVendorName = WebUtil.getParameter(req, "SCVendor");
            }

	    String activityGUID = ActivityManager.createActivity(diManager,
	            scName, scVendorName, activityName, activityDescription);
	    os.print(CatalogUtil.buildMessageResponse(activityGUID));
        } catch (Exception e) {
            LOG.error( "Error while creating activity for user : "
                    + user.getName(), e);
            os.print(buildErrorResponse("ACTIVITY_CREATE_ERROR", 
                        e.getLocalizedMessage(), req, new Object[] { activityName }, false));
        }
        
        // Performance Logging
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            long endtime = System.currentTimeMillis();
            PERFORMANCE_LOG.debug( "END -- ContentCatalog [createActivity()] -- Time -- "
                    + endtime + " -- Total Time -- " + (endtime - starttime) );
        }
        
    }
    

    
    private void folderDelete(HttpServletRequest req, HttpServletResponse res,
            PrintWriter os, DiManager diManager) {
        // Deletes a shared folder, located under /src/ plus the object name, within the activity
        // and in a transaction. An empty ObjectName is refused at once with FOLDER_DELETE_ERROR.
        // The project and activity lookups happen before begin, so only the remote delete runs
        // inside the transaction.
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        User user = SessionHandler.getUser(req);
        String scName = null;
        String scVendorName = null;
        String dcName = null;
        String dcVendorName = null;
        JTAHandler trans = new JTAHandler();
        try {
    
            if (StringUtil.isNullOrEmpty(sObjectName)) {
                throw new ContentManagementException("FOLDER_DELETE_ERROR",
                        new Object[] { sObjectName });
            }
            String projectName = ContentManagementCommonUtilities
                    .getProjectNameFromPath(sObjectName);
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            scName = projectInfo.getScName();
            scVendorName = projectInfo.getScVendorName();
            dcName = projectInfo.getDcName();
            dcVendorName = projectInfo.getDcVendorName();
            DiActivity activity = ActivityManager.getActivityByID(diManager,
                    activityGUID, scName, scVendorName);
            trans.begin();
            ContentFolderManager.deleteFromVersionControl(diManager, scName,
                    scVendorName, dcName, dcVendorName, "/src/" + sObjectName,
                    activity, user);
            trans.commit();
            os.print(buildMessageResponse(req, "FOLDER_DELETE_SUCCESS", new Object[] { sObjectName }));
        } catch (Exception e) {
            try {
                trans.rollback();
            } catch(SQLException sqle) {
                   LOG.error( "Error while rolling back changes ", sqle);
            }
            LOG.error( "Error while creating activity for user : "
                    + user.getName(), e);
            // RESOURCE_IS_CHECKED_OUT sets addStateException; every other failure uses
            // FOLDER_DELETE_ERROR with false.
            if (e instanceof ContentManagementException) {
                if (((ContentManagementException) e).getErrorKey().equals(
                        "RESOURCE_IS_CHECKED_OUT")) {
                    os.print(buildErrorResponse("FOLDER_DELETE_ERROR", e
                            .getLocalizedMessage(), req, new Object[] { sObjectName }, true));
                } else {
                    os.print(buildErrorResponse("FOLDER_DELETE_ERROR", e
                            .getLocalizedMessage(), req, new Object[] { sObjectName }, false));
                }
            } else {
                os.print(buildErrorResponse("FOLDER_DELETE_ERROR", e
                        .getLocalizedMessage(), req, new Object[] { sObjectName }, false));
            }
        }    
    }
    
    /**
     * Performs the sync of the given folder from source control
     * @param req
     * @param res
     * @param os
     * @param diManager
     */
    private void folderSync(HttpServletRequest req, HttpServletResponse res, PrintWriter os,
            DiManager diManager)  {
        long starttime = System.currentTimeMillis();
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug( "START -- ContentCatalog [folderSync()] -- Time -- " + starttime );
        }
        // Wraps doFolderSync in an outer transaction, so the sync runs while two JTAHandlers are
        // open: this one and the one doFolderSync begins itself.
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        User user = SessionHandler.getUser(req);
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            doFolderSync(sObjectName, diManager, user);
            trans.commit();
            os.print(buildMessageResponse(req, "FOLDER_SYNC_SUCCESS", new Object[] { sObjectName }));
        } catch (Exception e) {
            try {
                trans.rollback();
            } catch(SQLException sqle) {
                   LOG.error( "Error while rolling back changes ", sqle);
            }
            LOG.error( "Error while creating the folder" + user.getName(), e);
            os.print(buildErrorResponse("FOLDER_SYNC_ERROR", 
                    e.getLocalizedMessage(), req, new Object[] { sObjectName }, false));
        }
        // Performance Logging
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            long endtime = System.currentTimeMillis();
            PERFORMANCE_LOG.debug( "END -- ContentCatalog [folderSync()] -- Time -- "
                    + endtime + " -- Total Time -- " + (endtime - starttime) );
        }
    }

    private void getSoftwareComponentsList(HttpServletRequest req, HttpServletResponse res, PrintWriter os,
           DiManager diManager) {
        // Lists SC names one per row in a ScName column. As in getDevComponentsForSC, the metadata
        // is added before the call, so an empty result still yields a rowset with its column
        // definition.
        User user = SessionHandler.getUser(req);
        Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),
              LHUtilFunctions.now());
        Element eRowset = IllumXmlUtilities.addRowset(doc);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "ScName", "ScName", 1,
              0.0, 1.0);
        try {
            ArrayList<String> scList = ContentManager.getSoftwareComponents(diManager);
            int nScList = scList.size();
            for(int i = 0; i < nScList; i++) {
                Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
                IllumXmlUtilities.addItem(doc, eRow, "ScName", scList.get(i));
            }
            XMLHandler.outputXMLDoc(doc, os);
        } catch (Exception e) {
              LOG.error("Error while getting software component list " + user.getName(), e);
              os.print(buildErrorResponse("SC_LIST_ERROR", e.getLocalizedMessage(), req, null, false));
        }    
    }
    		
    
    /**
     * Share the project Hierarchy
     */
    private void shareProjectHierarchy(HttpServletRequest req,
            HttpServletResponse res, PrintWriter os, DiManager diManager) {
        
        // Start Performance Logging
        long starttime = System.currentTimeMillis();
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug( "START -- ContentCatalog [shareProjectHierarchy()] -- Time -- " + starttime );
        }
        
        // Shares the project named by ObjectName into the given SC and DC, passing true as the
        // ninth argument of shareProjectHierarchy. newSharedProject makes the same call with false
        // and reads the name from ProjectName.
        String projectName = WebUtil.getParameter(req, "ObjectName");
        String activityId = WebUtil.getParameter(req, "ActivityId");
        User user = SessionHandler.getUser(req);
        String scName = WebUtil.getParameter(req, "SCName");
        String scVendor = WebUtil.getParameter(req, "SCVendor");
        String dcName = WebUtil.getParameter(req, "DcName");
        String dcVendor = WebUtil.getParameter(req, "DcVendorName");
        String description = WebUtil.getParameter(req, "Description");
        String prefix = WebUtil.getParameter(req, "Prefix");
        // A non-empty Prefix is joined directly to the DC name with no separator: Prefix ab/ and
        // DcName proj give ab/proj.
        if(!StringUtil.isNullOrEmpty(prefix)) {
            dcName = prefix + dcName;
        }
        try {
            
            ContentProjectManager.shareProjectHierarchy(projectName, activityId,
                    scName, scVendor, dcName, dcVendor, description, diManager, true, user.getName());
            // The success text is localized here and sent through the plain builder, which yields
            // the same single-message document the localizing overload would.
            Localizer localizer = new Localizer(req);
            String message = localizer.getMessage("PROJECT_ADDED_SUCCESSFULLY",
                    new Object[] { projectName });
            os.print(buildMessageResponse(message));
        } catch (Exception e) {
            LOG.error( "Error while creating the Project hierarchy"
                    + user.getName(), e);
            os.print(buildErrorResponse("SHARE_PROJECT_ERROR", e
                    .getLocalizedMessage(), req, new Object[] { projectName }, false));
        }
        
        // Performance Logging
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            long endtime = System.currentTimeMillis();
            PERFORMANCE_LOG.debug( "END -- ContentCatalog [shareProjectHierarchy()] -- Time -- "
                    + endtime + " -- Total Time -- " + (endtime - starttime) );
        }
    }

    /**
     * Create New Project
     */
    private void newSharedProject(HttpServletRequest req,
            HttpServletResponse res, PrintWriter os, DiManager diManager) {
        
        // Follows the same flow as shareProjectHierarchy, except that the project name comes from
        // ProjectName and false is passed as the boolean. It writes no timing log and reports
        // NEW_SHARED_PROJECT_ERROR on failure.
        String projectName = WebUtil.getParameter(req, "ProjectName");
        String activityId = WebUtil.getParameter(req, "ActivityId");
        User user = SessionHandler.getUser(req);
        String scName = WebUtil.getParameter(req, "SCName");
        String scVendor = WebUtil.getParameter(req, "SCVendor");
        String dcName = WebUtil.getParameter(req, "DcName");
        String dcVendor = WebUtil.getParameter(req, "DcVendorName");
        String description = WebUtil.getParameter(req, "Description");
        String prefix = WebUtil.getParameter(req, "Prefix");
        if(!StringUtil.isNullOrEmpty(prefix)) {
            dcName = prefix + dcName;
        }
        try {
            ContentProjectManager.shareProjectHierarchy(projectName, activityId,
                    scName, scVendor, dcName, dcVendor, description, diManager, false, user.getName());
            Localizer localizer = new Localizer(req);
            String message = localizer.getMessage("PROJECT_ADDED_SUCCESSFULLY",
                    new Object[] { projectName });
            os.print(buildMessageResponse(message));
        } catch (Exception e) {
            LOG.error( "Error while creating the Project hierarchy"
                    + user.getName(), e);
            os.print(buildErrorResponse("NEW_SHARED_PROJECT_ERROR", e
                    .getLocalizedMessage(), req, new Object[] { projectName }, false));
        }
    }

    private void shareFolderHierarchy(HttpServletRequest req,
            HttpServletResponse res, PrintWriter os, DiManager diManager) {
        
        // Hands the folder path, the activity and the project's SC and DC names to
        // ContentFolderManager.shareFolderHierarchy. No transaction is opened here, and the
        // project is found from the folder path itself.
        String folderName = WebUtil.getParameter(req, "ObjectName");
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        User user = SessionHandler.getUser(req);
        try {
            String projectName = ContentManagementCommonUtilities
                    .getProjectNameFromPath(folderName);
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            String scName = projectInfo.getScName();
            String scVendorName = projectInfo.getScVendorName();
            String dcName = projectInfo.getDcName();
            String dcVendorName = projectInfo.getDcVendorName();
            DiActivity activity = ActivityManager.getActivityByID(diManager,
                    activityGUID, scName, scVendorName);
            ContentFolderManager.shareFolderHierarchy(folderName, activity,
                    scName, scVendorName, dcName, dcVendorName, diManager, user.getName());
            os.print(buildMessageResponse(req, "FOLDER_ADDED_SUCCESSFULLY", new Object[] { folderName }));
        } catch (Exception e) {
            LOG.error( "Error while creating the Folder hierarchy "
                    + user.getName(), e);
            os.print(buildErrorResponse("FOLDER_SHARE_ERROR", e
                    .getLocalizedMessage(), req, new Object[] { folderName }, false));
        }
    }
    
    
    private void activate(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        // Requests activation of the activity found by passing the ActivityId value to
        // getActivityByName, and returns the activation request id inside ACTIVATE_SUCCESS.
        // Failures before the display name is read are reported with a null name.
        String scName = WebUtil.getParameter(req, "SCName");
        String scVendorName = WebUtil.getParameter(req, "SCVendor");
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        String activityName = null;
        User user = SessionHandler.getUser(req);
        try {
            DiActivity activity = ActivityManager.getActivityByName(diManager, activityGUID, scName, scVendorName);
            long activationRequestId = ActivityManager.activate(diManager, activity, user.getName());
            activityName = activity.getDisplayName();    
            os.print(buildMessageResponse(req, "ACTIVATE_SUCCESS", new Object[] {activityName, activationRequestId}));
        } catch (Exception e) {
            LOG.error( "Error while activating the activity"
                    + activityGUID, e);
            os.print(buildErrorResponse("ACTIVATION_ERROR", e
                    .getLocalizedMessage(), req, new Object[] { activityName }, false));
        }
    }

    /**
     * Removes the completely supplied project name hierarchy based on the name
     * Used generally by the workbench
     *
     * @param req
     * @param res
     * @param os
     */
    private void unshareProject(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        // Removes a project from source control through ContentProjectManager.unshare, given the
        // path and user; the DiManager is not used.
        String path = WebUtil.getParameter(req, "ObjectName");
        User user = SessionHandler.getUser(req);
        try {
            ContentProjectManager.unshare(path, user);
            os.print(buildMessageResponse(req, "PROJECT_UNSHARE_SUCCESS", new Object[] {path}));
        } catch(ContentManagementException cmex) {
               // For a ContentManagementException, the exception message itself is used as the
               // localization key, with empty detail text, so that message acts as a key for the
               // Localizer.
               LOG.error("Error while unsharing project " + path, cmex);
               os.print(buildErrorResponse(cmex.getMessage(), "", req, null, false));
        } catch(Throwable e) { 
               LOG.error("Error while unsharing project " + path, e);
               os.print(buildErrorResponse("PROJECT_UNSHARE_ERROR", e
            		   .getLocalizedMessage(), req, new Object[] { path }, false));
        }
    }
    
    
    /**
     * Gets the allowed prefix list supplied by DTR for a given vendor.
     * Only those prefixes can be added before the DC(Development Component) or used otherwise.
     * @param req
     * @param res
     * @param os
     */
    private void getAllowedPrefixes(HttpServletRequest req, HttpServletResponse res, PrintWriter os,
          DiManager diManager) {
        // Lists the prefixes for ProviderName one per row. Unlike the other list handlers, the
        // document is built only after the prefixes arrive, so a failure creates no rowset at all.
        String providerName = WebUtil.getParameter(req, "ProviderName");
        Document doc = null;
        try {
            String[] prefixes = ContentManager.getInstance().getAllowedPrefixes(diManager, providerName);
            doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),
                    LHUtilFunctions.now());
            Element eRowset = IllumXmlUtilities.addRowset(doc);
            IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Prefix", "Prefix", 1,
                    0.0, 1.0);
            int nScList = prefixes.length;
            for(int i = 0; i < nScList; i++) {
                Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
                IllumXmlUtilities.addItem(doc, eRow, "Prefix", prefixes[i]);
            }
            XMLHandler.outputXMLDoc(doc, os);
        }catch (Exception e) {
            LOG.error( "Error while getting the prefixes for provider " + providerName, e);
            os.print(buildErrorResponse("ALLOWED_PREFIXES_ERROR", e
                    .getLocalizedMessage(), req, new Object[] { providerName }, false));
        }
    }

    /**
     * Actual implementation of doing the Folder SYNC operation and has to be run within the context of the Transaction. 
     * @param folderPath
     * @param diManager
     * @param user
     * @throws Exception
     */
    private static void doFolderSync(String folderPath, DiManager diManager, User user)
    throws Exception {
        long starttime = System.currentTimeMillis();
        if(PERFORMANCE_LOG.isDebugEnabled()) {
            PERFORMANCE_LOG.debug( "START -- ContentCatalog [doFolderSync()] -- Time -- " + starttime );
        }
      // Shared by folderSync, revertResources and revertActivity. The method is static, resolves
      // the folder's project and path, and syncs the folder in its own transaction. When any of
      // the four SC or DC names is null or empty, the sync is skipped and the empty transaction is
      // committed, so such folders complete without contacting source control.
      String projectName = ContentManagementCommonUtilities
              .getProjectNameFromPath(folderPath);
      ProjectInfo projectInfo = ProjectManager.get(projectName);
      String scName = projectInfo.getScName();
      String scVendorName = projectInfo.getScVendorName();
      String dcName = projectInfo.getDcName();
      String dcVendorName = projectInfo.getDcVendorName();
      // The Path is read before the transaction begins, so a lookup failure here needs no
      // rollback.
      Path path = FileManager.getPath(folderPath);

      JTAHandler trans = new JTAHandler();
      trans.begin();
      try {
          if(!StringUtil.isNullOrEmpty(scName) &&
        		  !StringUtil.isNullOrEmpty(scVendorName) &&
        		  !StringUtil.isNullOrEmpty(dcName) &&
        		  !StringUtil.isNullOrEmpty(dcVendorName)  ) {
              ContentFolderManager.sync(diManager, scName, scVendorName, dcName,
                  dcVendorName, path, user);	
          }
          trans.commit();
      } catch(Exception e) {
          // After rollback the error is logged here and rethrown. folderSync reports it, while
          // revertResources and revertActivity log it again and carry on.
          trans.rollback();
          LOG.error( "Error while Sync of Folder " + path, e);
          throw e;
      }
      
      if(PERFORMANCE_LOG.isDebugEnabled()) {
          long endtime = System.currentTimeMillis();
          PERFORMANCE_LOG.debug( "END -- ContentCatalog [doFolderSync()] -- Time -- "
                  + endtime + " -- Total Time -- " + (endtime - starttime) );
      }
    }
    
    
    private void getDCVendorNameList(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        // Lists DC vendor names one per row in a DcVendorName column, with the metadata added
        // before the call as in the other rowset lists.
        User user = SessionHandler.getUser(req);
        Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),
                LHUtilFunctions.now());
        Element eRowset = IllumXmlUtilities.addRowset(doc);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "DcVendorName", "DcVendorName", 1,
                0.0, 1.0);
        try {
            String[] dcVendorNames = ContentManager.getInstance().getDevComponentProviderNames(diManager);
            int ndcVendorSize = dcVendorNames.length;
            for(int i = 0; i < ndcVendorSize; i++) {
                Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
                IllumXmlUtilities.addItem(doc, eRow, "DcVendorName", dcVendorNames[i]);
            }
            XMLHandler.outputXMLDoc(doc, os);
        } catch (Exception e) {
              LOG.error("Error while getting DC Vendor Name list " + user.getName(), e);
              os.print(buildErrorResponse("DC_VENDOR_ERROR", e.getLocalizedMessage(), req, null, false));
        }
    }
    
    private void logout(HttpServletRequest req, HttpServletResponse res, PrintWriter os) {
        // Stores null against the user in ContentManager and answers with an empty basic document;
        // it runs even when NWDI is unavailable. The error branch reuses the DC_VENDOR_ERROR key
        // and the log text of getDCVendorNameList.
        User user = SessionHandler.getUser(req);
        Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),
                LHUtilFunctions.now());
        ContentManager.getInstance().put(user, null);
        try {
            XMLHandler.outputXMLDoc(doc, os);
        } catch (Exception e) {
              LOG.error("Error while getting DC Vendor Name list " + user.getName(), e);
              os.print(buildErrorResponse("DC_VENDOR_ERROR", e.getLocalizedMessage(), req, null, false));
        }
    }
    
    private void fileRename(HttpServletRequest req, HttpServletResponse res, 
            PrintWriter os, DiManager diManager) {
        // Renames a file within its own folder as a remote delete plus a remote create. The
        // writer-permission check runs before the try, so its failure reaches service's catch
        // instead of producing RESOURCE_RENAME_ERROR.
        User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkFileSystemWriter(user);

        String sSource = WebUtil.getParameter(req, "Source");
        String sDestination = WebUtil.getParameter(req, "Destination");
        VariantData notify = new VariantData(WebUtil.getParameter(req, "notify"), true);
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        // Missing Source or Destination become empty strings, so the string operations below run
        // on empty text rather than null.
        if (sSource == null) sSource = "";
        if (sDestination == null) sDestination = "";

        try {

            if (!FileManager.exists(sSource)) throw new LHException("OBJECT_PATH_NOT_FOUND");
            DBFile file = FileManager.select(sSource);            
            // A file checked out for edit is refused with RESOURCE_IS_CHECKED_OUT naming who holds
            // it, which the catch reports with addStateException true.
            if("CheckedOutForEdit".equals(file.getState())) {
            	throw new ContentManagementException("RESOURCE_IS_CHECKED_OUT", new Object[]{file.getCheckedoutBy()});    
            }      
            // Only the last segment of Destination is used, and the new file stays in the source
            // folder. For example, Source Demo/Web/a.html with Destination x/b takes the source
            // extension to give b.html, and sDestination becomes Demo/Web/b.html.
            String destFileName = FileConstants.getFileNameFromPath(sDestination);
            // Append the extension of the source file if the destination filename has no extension.
            if (FileConstants.getExtension(destFileName) == null) {
            	destFileName = destFileName + "." + FileConstants.getExtension(file.getFileName());
            }
            // Renaming to the same name is refused even when only the case differs, because the
            // comparison ignores case.
            if (destFileName.equalsIgnoreCase(file.getFileName())) throw new LHException("FILE_ALREADY_EXISTS", sDestination);
            sDestination = FileConstants.getPath(sSource) + "/" + destFileName;
            if (FileManager.exists(sDestination)) throw new LHException("FILE_ALREADY_EXISTS", sDestination);
            // A path id of -1 is treated as a missing folder and reported as
            // OBJECT_PATH_NOT_FOUND.
            long targetPathId = file.getPath().getPathId();
            if (targetPathId == -1) throw new LHException("OBJECT_PATH_NOT_FOUND");
            if (LOG.isDebugEnabled()) LOG.debug("Rename source " + sSource + " to (" + targetPathId + ", " + destFileName + ")");
            // Permission checks follow the class of the destination name. Templates and
            // transactions check write rights against the current content, and AnimatedObject
            // needs the dynamic-graphics editor right. Content, or any file in a non-root web or
            // meta folder, needs content-development rights.
            String sClass = FileConstants.getClass(destFileName);
            if (FileConstants.isTemplate(sClass)) {
                    TemplateManager.checkWritePermissions(file.getContent(), user);
            } else if (sClass.equals("AnimatedObject")) {
                    UserSecurityHelper.checkDynamicGraphicsEditor(user);
            } else if (sClass.equals("Transaction")) {
                    TransactionManager.checkWritePermissions(file.getContent(), user);
                    // The transaction is dropped from the cache of
                    // com.sap.xmii.bls.engine.TransactionManager under its old full name, folder
                    // path plus file name, before the rename is carried out.
                    String name = file.getPath().getFullPath()+"/"+file.getFileName();
                    com.sap.xmii.bls.engine.TransactionManager.clearTransactionFromCache(name);
            } else if (sClass.equals("Content") || 
                            (!file.getPath().isRoot() &&
                            (file.getPath().isWebPath() || file.getPath().isMetaPath()))) {
                    UserSecurityHelper.checkContentDevelopment(user);
            }                                         
                
            String projectName = ContentManagementCommonUtilities.getProjectNameFromPath(sSource);
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            String scName = projectInfo.getScName();
            String scVendorName = projectInfo.getScVendorName();
            String dcName = projectInfo.getDcName();
            String dcVendorName = projectInfo.getDcVendorName();
                  
            // These flags record which remote steps have completed, so the catch reverts just
            // those.
            boolean isCheckedOutForDelete = false;
            boolean isSharedNew = false;
                 
            JTAHandler trans = new JTAHandler();
            try {
                trans.begin();
                DiActivity activity = ActivityManager.getActivityByID(diManager,
                    activityGUID, scName, scVendorName);
                // The source is marked CheckedOutForDelete and deleted remotely first. A local
                // copy with the same bytes is then inserted under the new name in the same folder,
                // created remotely under /src/ plus the destination path, and marked
                // CheckedOutForCreate.
                FileManager.updateFileInfo(user.getName(), file.getRemotePath(), sClass,
                        sSource, "CheckedOutForDelete");
                ContentFileManager.deleteFile(diManager, scName, scVendorName,
                        dcName, dcVendorName, file.getRemotePath(), activity);
                isCheckedOutForDelete = true;
                        
                FileManager.insert(file.getPath().getPathId(), destFileName,
                        file.getBytes(), user.getName(), null);
                        
                DiVersionedResource resource = ContentFileManager.createFile(
                diManager, scName, scVendorName, dcName, dcVendorName,
                        "/src/" + sDestination, activity);
                String remotePath = resource.getDCRelativePath();
                FileManager.updateFileInfo(user.getName(), remotePath, sClass,
                        sDestination, "CheckedOutForCreate");
                isSharedNew = true;
                trans.commit();
            } catch(Exception exe) {
                trans.rollback();
                // After the local rollback, the remote create is reverted before the remote
                // delete, undoing the remote steps in reverse order.
                if(isSharedNew) {
                    ContentFileManager.revertFile(diManager, scName, scVendorName, dcName, dcVendorName, 
                            "/src/" + sDestination, sClass, sDestination); 		
                }
                if(isCheckedOutForDelete) {
                    ContentFileManager.revertFile(diManager, scName, scVendorName, dcName, dcVendorName, 
                            file.getRemotePath(), sClass, sSource);        			
                }
                throw exe;
            } 
             
            // Refresh the web content of the parent path
            if (notify.booleanValue()) {
                // blowout runs on the source folder path only after commit, and only when notify
                // is set and the folder is a web folder.
                if (file.getPath().isWebPath()) {
                    com.sap.xmii.Illuminator.content.ContentManager.blowout(file.getPath().getFullPath());
                }
            }
            os.print(buildMessageResponse(req, "RESOURCE_RENAME_SUCCESS", new Object[]{ sSource, sDestination }));
        }    catch (Throwable e) {
            if(e instanceof ContentManagementException) {
                if(((ContentManagementException)e).getErrorKey().equals("RESOURCE_IS_CHECKED_OUT")) {
                    os.print(buildErrorResponse("RESOURCE_RENAME_ERROR", e
                            .getLocalizedMessage(), req, new Object[]{ sSource, sDestination }, true));
                } else {
                    os.print(buildErrorResponse("RESOURCE_RENAME_ERROR", e
                                .getLocalizedMessage(), req, new Object[]{ sSource, sDestination }, false));
                    
                }
           } else {
                   os.print(buildErrorResponse("RESOURCE_RENAME_ERROR", e
                        .getLocalizedMessage(), req, new Object[]{ sSource, sDestination }, false));
           }
        }    
    }
    
    private void folderRename(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        User user = SessionHandler.getUser(req);
        // The writer-permission check runs before the try, so its failure reaches service's catch
        // rather than RESOURCE_RENAME_ERROR.
        UserSecurityHelper.checkFileSystemWriter(user);

        String sSource = WebUtil.getParameter(req, "Source");
        String sDestination = WebUtil.getParameter(req, "Destination");        
        VariantData notify = new VariantData(WebUtil.getParameter(req, "notify"), true);
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        if (sSource == null) sSource = "";
        if (sDestination == null) sDestination = "";

        // As in fileRename, only the last segment of Destination is used, placed under the
        // source's parent: Source Demo/Web/old with Destination x/new gives Demo/Web/new.
        String destFolderName = FileConstants.getFileNameFromPath(sDestination);
        sDestination = FileConstants.getPath(sSource) + "/" + destFolderName;                  
            
        try{
            // The same-path check ignores case, so Demo/Web/Old renamed to demo/web/old is refused
            // as moving a folder into itself. An existing destination path is refused with
            // DEST_PATH_EXISTS.
            if (sSource.equalsIgnoreCase(sDestination))	throw new LHException("CANNOT_MOVE_FOLDER_INTO_ITSELF");                    
            if (FileManager.getPath(sDestination) != null) throw new LHException("DEST_PATH_EXISTS");
                
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            // The whole rename is delegated to ContentManagementCommonUtilities.folderRename
            // within one transaction. blowout of the source and destination runs only after
            // commit, and only for web paths.
            ContentManagementCommonUtilities.folderRename(sSource, sDestination, activityGUID, diManager, user);            
            trans.commit();
            if (notify.booleanValue()) {
                if (Path.isWebPath(sSource.split("/"))) {
                    com.sap.xmii.Illuminator.content.ContentManager.blowout(sSource);
                }
                if (Path.isWebPath(sDestination.split("/"))) {
                    com.sap.xmii.Illuminator.content.ContentManager.blowout(sDestination);
                }
            }
            os.print(buildMessageResponse(req, "RESOURCE_RENAME_SUCCESS", new Object[]{ sSource, sDestination }));
        } catch(Exception exe) {
            trans.rollback();
            throw exe;
        }        
        } catch (Exception e) {
            if(e instanceof ContentManagementException) {
                if(((ContentManagementException)e).getErrorKey().equals("RESOURCE_IS_CHECKED_OUT")) {
                    os.print(buildErrorResponse("RESOURCE_RENAME_ERROR", e
                            .getLocalizedMessage(), req, new Object[]{ sSource, sDestination }, true));
                } else {
                    os.print(buildErrorResponse("RESOURCE_RENAME_ERROR", e
                            .getLocalizedMessage(), req, new Object[]{ sSource, sDestination }, false));
                    
                }
        	} else {             
                    os.print(buildErrorResponse("RESOURCE_RENAME_ERROR", e
                            .getLocalizedMessage(), req, new Object[]{ sSource, sDestination }, false));
            }
        }
    }

    private void fileCopy(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkFileSystemWriter(user);
        // Copies a file through doFileCopy, which returns the final destination name used in the
        // success message. On failure, sDestination still holds the requested value.
        String sSource = WebUtil.getParameter(req, "Source");
        String sClass = WebUtil.getParameter(req, "Class");
        String sDestination = WebUtil.getParameter(req, "Destination");
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        boolean dropAndRecreate = Boolean.valueOf(WebUtil.getParameter(req, "DropAndRecreate"));
        try {
            sDestination = ContentManagementCommonUtilities.doFileCopy(sSource, sClass, sDestination, activityGUID, user, diManager, 
                    dropAndRecreate);
            os.print(buildMessageResponse(req, "RESOURCE_COPY_SUCCESS", new Object[]{ sDestination }));
        } catch (Exception e) {
            if(e instanceof ContentManagementException) {
                if(((ContentManagementException)e).getErrorKey().equals("RESOURCE_IS_CHECKED_OUT")) {
                    os.print(buildErrorResponse("RESOURCE_COPY_ERROR", e
                            .getLocalizedMessage(), req, new Object[]{ sDestination }, true));
                } else {
                    os.print(buildErrorResponse("RESOURCE_COPY_ERROR", e
                        .getLocalizedMessage(), req, new Object[]{ sDestination }, false));
                }
            } else {
            	// A failure whose message is exactly MDO_KPI_UPDATE_FAILED, after trimming and
            	// ignoring case, is reported under that key with no parameters and no detail.
            	if (e.getMessage() != null && e.getMessage().trim().equalsIgnoreCase(
            			"MDO_KPI_UPDATE_FAILED")) {    			
            		os.print(buildErrorResponse("MDO_KPI_UPDATE_FAILED", "", req,null, false));
            	} else {     			
            		os.print(buildErrorResponse("RESOURCE_COPY_ERROR", e
            				.getLocalizedMessage(), req, new Object[]{ sDestination }, false));
            	}
            }
        }    
    }
    
    private void fileMove(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkFileSystemWriter(user);
        // Moves a file through doFileMove, with separate source and destination activity ids and
        // flags saying whether each side is shared. parseBoolean makes absent flags false.
        String sSource = WebUtil.getParameter(req, "Source");
        String sClass = WebUtil.getParameter(req, "Class");
        String sDestination = WebUtil.getParameter(req, "Destination");
        String sourceActivityGUID = WebUtil.getParameter(req, "SourceActivityId");
        String destActivityGUID = WebUtil.getParameter(req, "DestinationActivityId");
        boolean isSourceShared = Boolean.parseBoolean(WebUtil.getParameter(req, "SourceShared"));
        boolean isTargetShared = Boolean.parseBoolean(WebUtil.getParameter(req, "TargetShared"));
        boolean dropAndRecreate = Boolean.valueOf(WebUtil.getParameter(req, "DropAndRecreate"));
        try {
            sDestination = ContentManagementCommonUtilities.doFileMove(sSource, sClass, sDestination, sourceActivityGUID, destActivityGUID, 
                        isSourceShared, isTargetShared, diManager, user, dropAndRecreate );
            os.print(buildMessageResponse(req, "RESOURCE_MOVE_SUCCESS", new Object[]{ sDestination }));
        } catch (Exception e) {
            if(e instanceof ContentManagementException) {
                if(((ContentManagementException)e).getErrorKey().equals("RESOURCE_IS_CHECKED_OUT")) {
                    os.print(buildErrorResponse("RESOURCE_MOVE_ERROR", e
                            .getLocalizedMessage(), req, new Object[]{ sDestination }, true));
                } else {
                    os.print(buildErrorResponse("RESOURCE_MOVE_ERROR", e
                            .getLocalizedMessage(), req, new Object[]{ sDestination }, false));
                    
                }
           } else {
                   os.print(buildErrorResponse("RESOURCE_MOVE_ERROR", e
                        .getLocalizedMessage(), req, new Object[]{ sDestination }, false));
           }
        }    
    }
    
    
    /**
     * Folder Copy function.
     * 
     * @param req
     * @param res
     * @param os
     * @param diManager
     */
    private void folderCopy(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkFileSystemWriter(user);
        // Copies a folder through doFolderCopy, passing true before the DropAndRecreate flag.
        // Results are reported under the RESOURCE_MOVE_SUCCESS and RESOURCE_MOVE_ERROR keys, and
        // MDO_KPI_UPDATE_FAILED is handled as in fileCopy.
        String sSource = WebUtil.getParameter(req, "Source");
        String sDestination = WebUtil.getParameter(req, "Destination");
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        boolean dropAndRecreate = Boolean.valueOf(WebUtil.getParameter(req, "DropAndRecreate"));
        try {
            sDestination = ContentManagementCommonUtilities.doFolderCopy(sSource,
                    sDestination, activityGUID, user, diManager, true, dropAndRecreate);
            os.print(buildMessageResponse(req, "RESOURCE_MOVE_SUCCESS", new Object[]{ sDestination }));
        } catch(Exception e) {
            if(e instanceof ContentManagementException) {
                if(((ContentManagementException)e).getErrorKey().equals("RESOURCE_IS_CHECKED_OUT")) {
                    os.print(buildErrorResponse("RESOURCE_MOVE_ERROR", e
                            .getLocalizedMessage(), req, new Object[]{ sDestination }, true));
                } else {
                    os.print(buildErrorResponse("RESOURCE_MOVE_ERROR", e
                            .getLocalizedMessage(), req, new Object[]{ sDestination }, false));                    
                }
           } else {
        	   if (e.getMessage() != null && e.getMessage().trim().equalsIgnoreCase(
        			   "MDO_KPI_UPDATE_FAILED")) {    			
        		   os.print(buildErrorResponse("MDO_KPI_UPDATE_FAILED", "", req,
        				   null, false));
        	   } else {     			 
        		   os.print(buildErrorResponse("RESOURCE_MOVE_ERROR", e
        				   .getLocalizedMessage(), req, new Object[]{ sDestination }, false));
        	   }
           }
        }
    }
    
    private void folderMove(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkFileSystemWriter(user);
        // Moves a folder through doFolderMove with the same parameters as fileMove except Class;
        // only RESOURCE_IS_CHECKED_OUT sets addStateException.
        String sSource = WebUtil.getParameter(req, "Source");
        String sDestination = WebUtil.getParameter(req, "Destination");
        String sourceActivityGUID = WebUtil.getParameter(req, "SourceActivityId");
        String destActivityGUID = WebUtil.getParameter(req, "DestinationActivityId");
        boolean isSourceShared = Boolean.parseBoolean(WebUtil.getParameter(req, "SourceShared"));
        boolean isTargetShared = Boolean.parseBoolean(WebUtil.getParameter(req, "TargetShared"));
        boolean dropAndRecreate = Boolean.valueOf(WebUtil.getParameter(req, "DropAndRecreate"));
        try {
            sDestination = ContentManagementCommonUtilities.doFolderMove(sSource, sDestination, 
                    sourceActivityGUID, destActivityGUID, isSourceShared, isTargetShared, diManager, user, 
                    dropAndRecreate);
            os.print(buildMessageResponse(req, "RESOURCE_MOVE_SUCCESS", new Object[]{ sDestination }));
        } catch(Exception e) {
            if(e instanceof ContentManagementException) {
                if(((ContentManagementException)e).getErrorKey().equals("RESOURCE_IS_CHECKED_OUT")) {
                    os.print(buildErrorResponse("RESOURCE_MOVE_ERROR", e
                            .getLocalizedMessage(), req, new Object[]{ sDestination }, true));
                } else {
                    os.print(buildErrorResponse("RESOURCE_MOVE_ERROR", e
                            .getLocalizedMessage(), req, new Object[]{ sDestination }, false));
                    
                }
           } else {
                   os.print(buildErrorResponse("RESOURCE_MOVE_ERROR", e
                        .getLocalizedMessage(), req, new Object[]{ sDestination }, false));
           }
        }
    }
    
    private void loadCMInfo(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager)
    throws Exception {
        // Reads only the local file record, so LoadCMInfo can run without a DiManager. The reply
        // is the version and the checked-out user joined by a comma, each empty when null or
        // empty; for example, version 5 with no holder gives 5 followed by an empty second field.
        String objectName = null;
        try {
            objectName = WebUtil.getParameter(req, "ObjectName");
            DBFile file = FileManager.select(objectName);
            String checkedOutBy = StringUtil.isNullOrEmpty(file.getCheckedoutBy()) ? "" : file.getCheckedoutBy();
            String version =  StringUtil.isNullOrEmpty(file.getVersion()) ? "" : file.getVersion();
            String message = version
                    + ","
                    + checkedOutBy;
            os.print(buildMessageResponse(message));
        } catch (Exception e) {
            LOG.error("Error while Previewing ", e);
            os.print(buildErrorResponse("CMLOAD_ERROR", e.getLocalizedMessage(), req,
                    new Object[] { objectName }, false));
        }
        
    }
    
    
    private void getBuildRequests(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager)
    throws Exception {
        try {
            // Lists the session user's build requests from ActivityManager.getBuildRequest and
            // renders them with buildRequestDocument. Failures become BUILD_REQUEST_ERROR without
            // parameters.
            User user = SessionHandler.getUser(req);
            List<ActivationRequestInfo> requests = ActivityManager
                    .getBuildRequest(diManager, user.getName());
            Document doc = ContentManagementCommonUtilities
                    .buildRequestDocument(requests);
            XMLHandler.outputXMLDoc(doc, os);
        } catch (Exception e) {
            LOG.error("Error while Previewing ", e);
            os.print(buildErrorResponse("BUILD_REQUEST_ERROR", e.getLocalizedMessage(), req, null, false));
        }
    }
    
    
    private void importFile(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        // Imports content over an existing file. The import-service check and the project-name
        // derivation run before the try, so their failures reach service's catch. The file state
        // is refreshed as in syncToVersion and the same states block the import. A NotCheckedOut
        // file is checked out into the activity first, and the content is then saved by
        // CatalogUtil.saveBinary inside the same transaction.
        User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkForService(user, "import");
        String sClass = WebUtil.getParameter(req, "Class");
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        String projectName = ContentManagementCommonUtilities
                .getProjectNameFromPath(sObjectName);
        
        try {
            ProjectInfo projectInfo = ProjectManager.get(projectName);
            String scName = projectInfo.getScName();
            String scVendorName = projectInfo.getScVendorName();
            String dcName = projectInfo.getDcName();
            String dcVendorName = projectInfo.getDcVendorName();
            
            // ReferenceDocument and ReferenceSchema names given without a dot get their class
            // extension appended, so that the lookup below finds the stored file.
            if(sObjectName.indexOf(".")==-1 && sClass != null &&
                 (sClass.equalsIgnoreCase("ReferenceDocument") || sClass.equalsIgnoreCase("ReferenceSchema"))) {
                 sObjectName = sObjectName + "." + FileConstants.getClassExtension(sClass);  
            }
            DBFile file = FileManager.selectFile(sObjectName);
            List<DBFileInfo> fileList = new ArrayList<DBFileInfo>();
            fileList.add(file);
            
            if (!ResourceStateUpdater.isStateUpdaterVersionSP5()) {
                ContentFileManager.getFileState(fileList, user);
                file = (DBFile) fileList.get(0);
            } else {
                ContentFileManager.checkCheckedOutByOthersStateForResources(fileList, user);
            }
            
            String destFileState = file.getState();
          
            JTAHandler trans = new JTAHandler();
            try {
                trans.begin();
                // Blocking states throw inside the transaction, so the catch rolls back. A state
                // matching none of these branches, such as OutOfSync, goes straight to the save
                // without a checkout.
                if ("CheckedOutByOthersForCreate".equals(destFileState)) {
                    throw new LHException("TARGET_RESOURCE_IS_NOT_SHARED");
                }        
                else if ("CheckedOutByOthers".equals(destFileState)) {
                    throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_BY_OTHERS");
                }
                else if ("CheckedOutForDelete".equals(destFileState)) {
                    throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_FOR_DELETE");
                }            
                else if ("CheckedOutForEdit".equals(destFileState)
                    || "CheckedOutForCreate".equals(destFileState)) {
                }
                else if ("NotCheckedOut".equals(destFileState)) {
                    DiActivity activity = ActivityManager.getActivityByID(diManager,
                        activityGUID, scName, scVendorName);
                    FileManager.updateFileInfo(user.getName(), file.getRemotePath(), sClass,
                            sObjectName, "CheckedOutForEdit");
                    ContentFileManager.checkoutFile(diManager, scName, scVendorName,
                            dcName, dcVendorName, file.getRemotePath(), activity);
                }
                
                // saveBinary receives the request and two null arguments, and the document it
                // returns is written to the client only after commit.
                Document result = CatalogUtil
                    .saveBinary(req, null, null);
                
                trans.commit();
                XMLHandler.outputXMLDoc(result, os);
            } catch(Exception e) {
                 trans.rollback();
                 // The file state is read again after rollback. If the record now reads
                 // NotCheckedOut, a remote checkout made in this attempt is reverted; a failed
                 // revert is only logged, so the original error is still reported.
                 DBFile newfile = FileManager.selectFile(sObjectName);
                 String newDestFileState = newfile.getState();
                 if ("NotCheckedOut".equals(newDestFileState)) {
                     try{
                    	 ContentFileManager.revertFile(diManager, scName, scVendorName, dcName, dcVendorName, 
                                file.getRemotePath(), sClass, sObjectName);
                     }catch(Exception ex) {
                            LOG.error("Error while Reverting File ", ex);
                        }
                }
                 throw e;
            } 
            
        } catch (Exception e) {
           if(e instanceof ContentManagementException) {
                 if(((ContentManagementException)e).getErrorKey().equals("RESOURCE_IS_CHECKED_OUT")) {
                        os.print(buildErrorResponse("FILE_IMPORT_ERROR", e
                                    .getLocalizedMessage(), req, new Object[]{ sObjectName }, true));
                 } else {
                           os.print(buildErrorResponse("FILE_IMPORT_ERROR", e
                                        .getLocalizedMessage(), req, new Object[]{ sObjectName }, false));
                        }
                } else {
                       os.print(buildErrorResponse("FILE_IMPORT_ERROR", e
                                    .getLocalizedMessage(), req, new Object[]{ sObjectName }, false));
                  }
          }
    }
    
    
    private void importFolder(HttpServletRequest req, HttpServletResponse res, PrintWriter os, DiManager diManager) {
        // Folder counterpart of importFile. It reads the folder's path record, refreshes its state
        // and applies the same blocking states. For NotCheckedOut it sets CheckedOutForEdit on the
        // path record through PathsDAO. No remote checkout is made here, and the activity is
        // looked up but not used further. The reply is the localized OBJECT_SAVE_SUCCESS.
        User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkForService(user, "import");
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        String activityGUID = WebUtil.getParameter(req, "ActivityId");
        String projectName = ContentManagementCommonUtilities
                .getProjectNameFromPath(sObjectName);
        
        try {
        ProjectInfo projectInfo = ProjectManager.get(projectName);
        String scName = projectInfo.getScName();
        String scVendorName = projectInfo.getScVendorName();
        String dcName = projectInfo.getDcName();
        String dcVendorName = projectInfo.getDcVendorName();
            
        // The new Path is replaced at once by the record from PathsDAO, so the stored state is
        // what gets checked.
        Path file = new Path(sObjectName);
        file = PathsDAO.getPath(sObjectName);
            List<Path> folderList = new ArrayList<Path>();
            folderList.add(file);
            
            if (!ResourceStateUpdater.isStateUpdaterVersionSP5()) {
                ContentFolderManager.getFolderState(folderList, user);
                file = folderList.get(0);
            } else {
                ContentFolderManager.checkCheckedOutByOthersStateForResources(folderList, user);
            }
        String destFileState = file.getState();
            
            
        JTAHandler trans = new JTAHandler();
        try {
            trans.begin();
            if ("CheckedOutByOthersForCreate".equals(destFileState)) {
                    throw new LHException("TARGET_RESOURCE_IS_NOT_SHARED");
                }
                else if ("CheckedOutByOthers".equals(destFileState)) {
                    throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_BY_OTHERS");
                }
                else if ("CheckedOutForDelete".equals(destFileState)) {
                    throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_FOR_DELETE");
                }            
                else if ("CheckedOutForEdit".equals(destFileState)
                    || "CheckedOutForCreate".equals(destFileState)) {
                }
                else if ("NotCheckedOut".equals(destFileState)) {
                    DiActivity activity = ActivityManager.getActivityByID(diManager,
                        activityGUID, scName, scVendorName);
                file.setState("CheckedOutForEdit");
                PathsDAO.updatePath(file);
            }
                
                // The reply text is built before commit but printed only after it, so a failing
                // commit produces the error document instead.
                String result = buildMessageResponse(SessionHandler.getLocalizer(req).getMessage("OBJECT_SAVE_SUCCESS"));
                                
                trans.commit();
            os.print(result);
            } catch(Exception e) {
                trans.rollback();               
                 throw e;
             } 
                
        } catch (Exception e) {
            if(e instanceof ContentManagementException) {
                 if(((ContentManagementException)e).getErrorKey().equals("RESOURCE_IS_CHECKED_OUT")) {
                        os.print(buildErrorResponse("FOLDER_IMPORT_ERROR", e
                                    .getLocalizedMessage(), req, new Object[]{ sObjectName }, true));
                } else {
                     os.print(buildErrorResponse("FOLDER_IMPORT_ERROR", e
                              .getLocalizedMessage(), req, new Object[]{ sObjectName }, false));
                 }
        } else {
            os.print(buildErrorResponse("FOLDER_IMPORT_ERROR", e
                                        .getLocalizedMessage(), req, new Object[]{ sObjectName }, false));
            }
        }
    }
}
