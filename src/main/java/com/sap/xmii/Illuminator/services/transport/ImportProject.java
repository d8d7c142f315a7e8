/*
 * Imports a project from an uploaded zip for a user holding the Projects transport permission.
 * TransportUtil saves the upload to a temporary file, decoded or read as binary depending on the
 * Encoded parameter, and the file goes to ProjectManager.doImport together with a ProjectMigrator
 * for the same user. Returned errors become ordinary messages, an empty result yields Successful,
 * and exceptions become a fatal message.
 */
package com.sap.xmii.Illuminator.services.transport;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.migration.ProjectMigrator;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.SessionHandler;

import java.io.File;
import java.util.List;

/**
 * ImportProject
 * processRequest imports a project from the uploaded .zip file
 * 
 */
public class ImportProject implements IRequestProcessor {
    private static final Logger LOG = new Logger(ExportProject.class, LogCategory.SERVICE);

    /**
     * processRequest imports a project from the uploaded .zip file
     * 
     * @see IRequestProcessor#processRequest(QueryData)
     */
    @Override
    public void processRequest(QueryData data) {
        User user = SessionHandler.getUser(data.getRequest());
        File zip = null;
        // Any Encoded value other than a case-insensitive true, including a missing one, selects
        // the binary upload path.
        boolean encoded = Boolean.parseBoolean(data.getParameters().getParameter("Encoded"));

        try {
            if (!user.hasPermission(new UMEPermissionActionManager("Projects", "transport"))) {
                throw new Exception("Insufficient permission to import project");
            }

            if (encoded) {
                zip = TransportUtil.processEncodedInput(data.getRequest(), "IMPORTPROJECT");
            } else {
                zip = TransportUtil.processBinaryInput(data.getRequest(), "IMPORTPROJECT");
            }

            ProjectMigrator migrator = new ProjectMigrator(user);
            // Each returned string is reported as a separate non-fatal message; a null list is
            // treated like an empty one.
            List<String> errors = ProjectManager.doImport(zip, migrator, user);

            if (errors != null && errors.size() > 0) {
                for (String error : errors) {
                    data.getMessageStore().addMessage(error);
                }
            } else {
                data.getMessageStore().addMessage("Successful");
            }
        } catch (Exception e) {
            LOG.error("Unable to process project import", e);
            data.getMessageStore().addFatalMessage("Unable to process zip file, " + e.getLocalizedMessage());
        }

        data.getBuilder().QueryBegin();
        data.getBuilder().QueryComplete();

        // The temporary upload is deleted after the response is completed; zip is still null when
        // the permission check fails before the upload is read.
        try {
            if (zip != null) {
                zip.delete();
            }
        } catch (Exception e) {
            LOG.warn("Unable to delete temporary file " + zip.getAbsolutePath());
        }
    }

}
