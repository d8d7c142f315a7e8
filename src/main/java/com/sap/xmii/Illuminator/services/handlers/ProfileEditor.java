/*
 * Reads and saves the session user's profile, dispatching on the Mode parameter. Load and
 * UserAttribList answer no data themselves. They set system parameters naming the Admin service, a
 * mode and the user's login name as Group, then hand the same QueryData to ServiceManager.run. The
 * default branch parses the Payload parameter as an XML document and saves it through
 * ProfileManager. Every branch needs a session user; without one it reports
 * URL_CERT_NOT_SUPPORTED.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.services.ServiceManager;
import com.sap.xmii.Illuminator.system.ProfileManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import org.w3c.dom.Document;

public class ProfileEditor implements ErrorAcceptor, IService {

    private static final Logger LOG = new Logger(ProfileEditor.class);
    private QueryData datawrapper;

    @Override
    public String getServiceName() {
        return "ProfileEditor";
    }

    @Override
    public boolean isListable() {
        return true;
    }

    @Override
    public QueryData getDataWrapper() {
        return datawrapper;
    }

    @Override
    public void processRequest(QueryData data) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("PROFILEEDITOR::processRequest");
        }
        this.datawrapper = data;
        String sMode = data.getParameters().getParameter("Mode");
        // A missing Mode becomes an empty string, so it matches none of the named modes and falls
        // through to the profile save.
        if (sMode == null) {
            sMode = "";
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("PROFILEEDITOR::MODE is " + sMode);
        }
        if (sMode.equalsIgnoreCase("Load")) {
            getUserProfile(data);
        } else if (sMode.equalsIgnoreCase("Update")) {
            updateUserAttribs(data);
        } else if (sMode.equalsIgnoreCase("UserAttribList")) {
            getUserAttribs(data);
        } else {
            // Any mode that is not Load, Update or UserAttribList, including a missing one, saves
            // the Payload as the user's profile.
            updateUserProfile(data);
        }
    }

    /**
     * This method gets the attributes free formed for every user
     */
    private void getUserAttribs(QueryData data) {
        // Unlike the profile load, this also sets Mask to the login name along with Group, before
        // ServiceManager.run handles the request with the same builder.
        User user = SessionHandler.getUser(data.getRequest());
        if (user != null) {
            String loginName = user.getName();
            data.getParameters().addSystemParameter("Mode", "UserAttribList");
            data.getParameters().addSystemParameter("Group", loginName);
            data.getParameters().addSystemParameter("Service", "Admin");
            data.getParameters().addSystemParameter("Mask", loginName);
            ServiceManager.run(data, data.getBuilder(), true);
        } else {
            ErrorHandler.handleError(this, "URL_CERT_NOT_SUPPORTED", null);
        }

    }

    /**
     * This method checks for the user and grabs the doc (XML data)
     * to be updated and calls the profilemanager method
     *
     * @param data
     */
    private void updateUserProfile(QueryData data) {
        String sContent = data.getParameters().getParameter("Payload");
        if (sContent != null) {
            User user = SessionHandler.getUser(data.getRequest());
            if (LOG.isDebugEnabled()) {
                LOG.debug("PROFILEEDITOR::Found user for update " + user);
            }
            if (user != null) {
                //The Payload contains the Entire XML Document.
                try {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("PROFILEEDITOR::Updating User Profile " + user.getName());
                    }
                    Document doc = XMLHandler.createDocument(sContent);
                    // The profile is stored under the user's name with type USER. The session
                    // username from the request is passed as the last argument.
                    boolean success = ProfileManager.saveProfile(user.getName(), "USER", doc,
                            SessionHandler.getUsername(data.getRequest()));
                    // Both outcomes send an empty query begin/complete pair, so the result reaches
                    // the client only through the message store: "Successful" or the localized
                    // fatal XML_PROCESSING_ERROR text.
                    if (success) {
                        data.getMessageStore().addMessage("Successful");
                        data.getBuilder().QueryBegin();
                        data.getBuilder().QueryComplete();
                    } else {
                        String msg = LocalizationManager.getErrorMessage("XML_PROCESSING_ERROR", null);
                        data.getMessageStore().addFatalMessage(msg);
                        data.getBuilder().QueryBegin();
                        data.getBuilder().QueryComplete();
                    }
                } catch (Exception e) {
                    // Any exception, whether from parsing the payload or from saving, is reported
                    // as XML_WRITE_ERROR, and the exception itself is not logged.
                    ErrorHandler.handleError(this, "XML_WRITE_ERROR", null);
                }

            } else {
                ErrorHandler.handleError(this, "URL_CERT_NOT_SUPPORTED", null);
            }
        } else {
            // The missing-parameter error names Payload, the one parameter this branch requires.
            ErrorHandler.handleError(this, "MISSING_PARAMETER", "Payload");
        }

    }

    private void updateUserAttribs(QueryData data) {
    }

    /**
     * This method calls another modeler query called
     * UserProfile
     *
     * @param data
     */
    private void getUserProfile(QueryData data) {
        // The debug line checks for a user itself, because logging runs before the null check
        // below.
        User user = SessionHandler.getUser(data.getRequest());
        if (LOG.isDebugEnabled() && user != null) {
            LOG.debug("Getting User Profile for user " + user.getName());
        }
        if (user != null) {
            String loginName = user.getName();
            // Mode is set to UserProfile and Service to Admin, so the run below is answered by
            // that mode of the Admin service for the user's group.
            data.getParameters().addSystemParameter("Mode", "UserProfile");
            data.getParameters().addSystemParameter("Group", loginName);
            data.getParameters().addSystemParameter("Service", "Admin");
            if (LOG.isDebugEnabled()) {
                LOG.debug("Running query with data: " + data);
            }
            // load the userprofile
            ServiceManager.run(data, data.getBuilder(), true);
        } else {
            ErrorHandler.handleError(this, "URL_CERT_NOT_SUPPORTED", null);
        }

    }

}
