/*
 * Deploys an OEE content archive. The file is unzipped next to itself, and each top-level entry is
 * handled by its extension. Project files are updated or freshly deployed, depending on whether a
 * project of that name exists. Action assemblies are updated against all library files found in
 * the same archive. The content types seen are then sent with the project list as a reload
 * message. The call is refused unless a frame of the OEEDeploymentManager class is on the current
 * stack, and any failure is logged and rethrown as RuntimeException.
 */
package com.sap.xmii.system;

import com.sap.engine.services.content.handler.api.ContentOperationInfo;
import com.sap.lhcommon.util.ZIP;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.contentmanagement.deploy.ContentDeployUtil;
import com.sap.xmii.contentmanagement.deploy.DeployContentInfo;
import com.sap.xmii.xacute.components.ComponentCatalogManager;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipFile;

/**
 * Utility class to provide a Auto Deploy entry point for OEE Deployments
 */
public class OEEContentDeployer {
	private static final Logger log = new Logger(OEEContentDeployer.class);
	
	public static void deploy(File sdaFile) {
        try {
        	// Runs first, so nothing is unzipped or deployed for a refused caller.
        	checkForOEECaller();
            // The logged-on user's unique name is used both for reading manifests and for looking
            // up the User passed to every deploy step.
            String username = UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName();
            ArrayList<String> projectList = new ArrayList<String>();
            List<String> contentList = new ArrayList<String>();
            List<File> assemblies = new ArrayList<>();
            List<File> dependencies = new ArrayList<>();
            List<String> warnings = new ArrayList<String>();
            User user = UMEManager.getInstance().getUser(username);
            ProjectInfo existing;

            // The target directory is the archive's own path plus ".unzip", for example
            // dir/oee.sda unzips into dir/oee.sda.unzip.
            File unzipDirectory = new File(sdaFile.getParent() + File.separatorChar + sdaFile.getName() + ".unzip");
            ZIP.unzip(sdaFile, null, unzipDirectory.getPath());

            String[] unzippedFiles = unzipDirectory.list();
            for (int i = 0; i < unzippedFiles.length; i++) {
                File innerFile = new File(unzipDirectory.getPath() + File.separatorChar + unzippedFiles[i]);
                String str = innerFile.getName();
                // The extension keeps its dot and is compared case-sensitively, so a.mii-project
                // yields ".mii-project". Names without a dot, or with any other extension, are
                // skipped.
                if (str.lastIndexOf(".") != -1) {
                    String fileExt = str.substring(str.lastIndexOf('.'));

                    if (".mii-project".equals(fileExt)) {
                        // contentList records each content kind once, however many files of that
                        // kind appear.
                        if (!contentList.contains(".mii-project"))
                            contentList.add(".mii-project");
                        ProjectInfo info = ProjectManager.readManifest(new ZipFile(innerFile), username);
                        // A project whose manifest name already exists is updated; otherwise it is
                        // deployed as new.
                        existing = ProjectManager.get(info.getName());
                        if (existing != null) {
                            projectList.add(ProjectManager.doUpdate(innerFile, user, "sap.com/xapps~mpm~mii", warnings));
                        } else {
                            projectList.add(ProjectManager.doDeploy(innerFile, user, "sap.com/xapps~mpm~mii", null, warnings));
                        }
                    } else if (".mii-actions".equals(fileExt)) {
                        if (!contentList.contains(".mii-actions"))
                            contentList.add(".mii-actions");
                        assemblies.add(innerFile);
                    } else if (".mii-library".equals(fileExt)) {
                        if (!contentList.contains(".mii-library"))
                            contentList.add(".mii-library");
                        dependencies.add(innerFile);
                    }
                }
            }

            // Assemblies are processed after the loop, so that every library in the archive is
            // passed to each assembly update, whatever order the entries were listed in.
            File[] dependencyFiles = dependencies.toArray(new File[0]);
            for (int j = 0; j < assemblies.size(); j++) {
                ComponentCatalogManager.updateAssembly(assemblies.get(j), dependencyFiles, username, "sap.com/xapps~mpm~mii");
            }

            ContentOperationInfo info = new ContentOperationInfo(contentList.toArray(new String[0]));
            DeployContentInfo deployInfo = new DeployContentInfo(info, projectList,
                    "sap.com/xapps~mpm~mii", user);
            // Set the operation name
            deployInfo.setTagFunctionName("reload");
            // Sent only after all projects and assemblies are done, as a non-import reload
            // carrying the collected content kinds.
            ContentDeployUtil.sendMessages(deployInfo, /*isImport*/false);

            log.info("Deployed Projects:"+projectList);
            log.info("Deployed Total Artifacts:"+contentList);
            log.info("Warnings:"+warnings);
        } catch (IOException e) {
        	log.error("Unable to read file", e);
        	throw new RuntimeException(e);
        } catch (SQLException e) {
        	log.error("Unable to check existing file", e);
        	throw new RuntimeException(e);
        } catch (Exception e) {
        	log.error("Other Exception", e);
        	throw new RuntimeException(e);
        }
    }
	
	/**
	 * Passes only if some frame on the current thread's stack has exactly the class name checked
	 * below; otherwise it throws a checked Exception, which deploy wraps in a RuntimeException.
	 */
	private static void checkForOEECaller() throws Exception {
		boolean oeeCheck = false;
		StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
		  for (StackTraceElement stElement : stackTraceElements) {
              if(stElement.getClassName().equals("com.sap.xapps.oee.ejb.deploy.services.OEEDeploymentManager") )
				{
					oeeCheck = true;
					break;
				}
		  }
		  if(!oeeCheck) {
			  throw new Exception("Caller Unauthorized");
		  }
	}
}
