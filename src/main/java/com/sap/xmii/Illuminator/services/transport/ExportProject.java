/*
 * Sends one project as a zip download. The caller needs the Projects transport permission and a
 * Name naming a project without a component name, since a project with one counts as deployed. The
 * project is exported to a temporary file, in full when Type is empty or filtered by Type and Mask
 * otherwise, then copied byte by byte to the response as Name.zip. Failures become a fatal message
 * with an empty query, and the temporary file is deleted afterwards.
 */
package com.sap.xmii.Illuminator.services.transport;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.SessionHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

/**
 * ExportProject
 * processRequest is called to export project file as a .zip file
 * It checks whether user has permission to export project file 
 * then checks project name and type
 * 
 */
public class ExportProject implements IRequestProcessor {
    private static final Logger LOG = new Logger(ExportProject.class, LogCategory.SERVICE);

    /**
     * processRequest is called to export project file as a .zip file
     * It checks whether user has permission to export project file 
     * then checks project name and type
     * 
     * @see IRequestProcessor#processRequest(QueryData)
     */
    @Override
    public void processRequest(QueryData data) {
        String name = data.getParameters().getParameter("Name");
        String type = data.getParameters().getParameter("Type");
        String mask = data.getParameters().getParameter("Mask");

        File f = null;
        User user = SessionHandler.getUser(data.getRequest());
        FileInputStream fis = null;
        OutputStream out = null;
        try {
            // Permission is checked first, so no project lookup happens for a caller without the
            // Projects transport action.
            if (!user.hasPermission(new UMEPermissionActionManager("Projects", "transport"))) {
                throw new Exception("Insufficient permission to import project");
            }
            if (StringUtil.isNullOrEmpty(name)) {
                throw new Exception("Invalid Parameters, no project name specified");
            }

            ProjectInfo project = ProjectManager.get(name);
            if (project == null) {
                throw new Exception("Invalid project name");
            }
            // A non-empty component name marks a deployed project, which this service will not
            // export.
            if (!StringUtil.isNullOrEmpty(project.getComponentName())) {
                throw new Exception("Unable to export a deployed project");
            }

            // Appending temp keeps the prefix at least three characters, which File.createTempFile
            // requires, even for a one-letter project name such as A.
            f = File.createTempFile(name + "temp", "export");
            // Without a Type the whole project is exported; with one, Mask is passed along even
            // when it is null.
            if (StringUtil.isNullOrEmpty(type)) {
                ProjectManager.doExport(name, f.getAbsolutePath(), SessionHandler.getUsername(data.getRequest()));
            } else {
                ProjectManager.doExportForTypeAndMask(
                    name,
                    f.getAbsolutePath(),
                    SessionHandler.getUsername(data.getRequest()),
                    type,
                    mask);
            }
			
            fis = new FileInputStream(f);
            HttpServletResponse response = data.getResponse();
            out = response.getOutputStream();

            // The download name is the Name parameter as given, e.g. Demo becomes Demo.zip.
            response.addHeader("Content-Disposition", "attachment; filename=" + name + ".zip");
            response.setContentType("application/x-zip");
            response.setContentLength(fis.available());
            //flush out the file
            for (int b = fis.read(); b != -1; b = fis.read()) {
                out.write(b);
            }
            out.flush();

        } catch (Exception e) {
            data.getMessageStore().addFatalMessage("Export failed, " + e.getLocalizedMessage());
            data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();
        } finally {
            StringUtil.closeStream(out);
            StringUtil.closeStream(fis);
        }

        // Deletion runs after the streams are closed, on success or failure; f is still null when
        // the failure came before the temporary file was made.
        try {
            if (f != null) {
                f.delete();
            }
        } catch (Exception e) {
            LOG.warn("Unable to delete temporary file " + f.getAbsolutePath());
        }
    }
}
