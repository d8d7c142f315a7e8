package com.sap.xmii.system;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.ZIP;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.content.ContentManager;
import com.sap.xmii.Illuminator.localization.ResourceKey;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.Role;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.alerts.core.AlertManager;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.contentmanagement.deploy.exception.DeployException;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.MDORuntimeException;
import com.sap.xmii.mdo.core.MDOValidationException;
import com.sap.xmii.migration.ProjectMigrator;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.scheduler.JobSecureDataHandler;
import com.sap.xmii.security.EncryptManager;
import com.sap.xmii.security.Encryptor;
import com.sap.xmii.sqlj.FileDAO;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.sqlj.ProjectDAO;
import com.sap.xmii.sqlj.ProjectPermissionDAO;
import com.sap.xmii.util.VirusChecker;
import com.sap.xmii.xacute.properties.SSCEExtensionManager;
import com.sap.xmii.xacute.properties.SSCEExtnPropertyInfo;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;
import com.sap.xmii.xacute.properties.SharedPropertyManager;
import com.sap.xmii.xacute.properties.utils.SSCEExtnUtilities;
import com.sap.xmii.xacute.properties.utils.SharedPropertyUtilities;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Central class for handling all operations on a project. Selection,
 * creation and import/export/deploy/undeploy of existing projects.
 */

public class ProjectManager {
	private static final Logger LOG = new Logger(ProjectManager.class);
	private static final Logger auditLog = new Logger(ProjectManager.class,
			LogCategory.IMPORT_EXPORT);
	
	/**
	 * Name of the manifest file object.
	 */
	public static final String MANIFEST_FILE = "ExportManifest.xml";
	/**
	 * Name of the project information (metadata) file.
	 */
	public static final String PROJECTINFO_FILE = "ProjectInfo.xml";
	
	/**
	 * Name of the jobsconfig.xml file. 
	 */
	public static final String JOBSCONFIG_FILE = "jobsconfig.xml";
	
	/**
	 * Full location of project info file.
	 */
	public static final String PROJECTINFO_FILE_LOCATION = "/META-INF/"
			+ PROJECTINFO_FILE;
	
	/**
	 * Full location of job schedule file.
	 */
	public static final String JOBSCONFIG_FILE_LOCATION = "/META-INF/"
			+ JOBSCONFIG_FILE;
	
	public static boolean PERFORM_FILE_CHECK = true;

	/**
	 * Extracts a project name from a full path. Essentially reads the full path
	 * until it finds the first /. The project name is then whatever was between
	 * the start of the string and the /
	 * 
	 * @param fullpath
	 *            Full project path
	 * @return Project name portion of the full path
	 */
	public static String extractProjectName(final String fullpath) {
		String result = fullpath;
		int slashIndex = fullpath.indexOf('/');
		if (slashIndex > 0) {
			result = fullpath.substring(0, slashIndex);
		}
		return result;
	}

	/**
	 * Selects the project information for a name.
	 * 
	 * @param name
	 *            Project name
	 * @return Matching project for the specified name
	 * @throws SQLException
	 * @see ProjectDAO#select(String)
	 */
	public static ProjectInfo get(String name) throws SQLException {
		return ProjectDAO.select(name);
	}

	/**
	 * Selects all projects.
	 * 
	 * @return List of all projects
	 * @throws SQLException
	 * @see ProjectDAO#select()
	 */
	public static List<ProjectInfo> getProjects() throws SQLException {
		return ProjectDAO.select();
	}

   /**
    * Returns the map of project name and usage monitoring flag
    * 
    * @return Map
    * @throws SQLException
    */
   public static Map<String, Boolean> getMonitoringData() throws SQLException {
      return ProjectDAO.getMonitoringData();
   }

	/**
	 * Creates a new project.
	 * 
	 * @param info
	 *            Project information, which corresponds to a project row.
	 * @param username
	 *            Username of who is making the request
	 * @return Primary key id of the project
	 * @throws SQLException
	 * @see ProjectDAO#create(ProjectInfo, String)
	 */
	public static long create(final ProjectInfo info, final String username)
			throws SQLException {
		if (info.getName().startsWith("/")) {
			throw new LHException("PROJECT_NAME_CANNOT_START_WITH_SLASH");
		}
		long id = ProjectDAO.create(info, username);

		// Check for usage monitoring and send the reload message
		MonitoringDataManager.sendReloadNotificationMessage();

		return id;
	}

	/**
	 * Selects all projects deployed to a component.
	 * 
	 * @param componentName
	 *            Name of the component
	 * @return List of projects deployed to the specified component
	 * @throws Exception
	 * @see ProjectDAO#getDeployedProjects(String)
	 */
	public static ProjectInfo[] getDeployedProjects(String componentName)
			throws Exception {
		return ProjectDAO.getDeployedProjects(componentName);
	}

	/**
	 * Gets all development component names for a service component.
	 * 
	 * @param scName
	 *            Name of the service component
	 * @param scVendor
	 *            Vendor of the service component
	 * @return List of development component names for the service component
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 * @see ProjectDAO#select(String, String)
	 */
	public static List<String> getCreatedDCList(String scName, String scVendor)
			throws SQLException, ServiceLocatorException {
		return ProjectDAO.select(scName, scVendor);
	}

	/**
	 * Exports a project into a zip file. The zip file will be created on the
	 * server and stored at the zipName location.
	 * 
	 * @param folderName
	 *            Full path to of the project to be exported
	 * @param zipName
	 *            Local path to where the zip file will be stored
	 * @param username
	 *            Username of who is exporting the project
	 * @throws Exception
	 * @see ProjectManager#writeManifest(ZipOutputStream, String, String)
	 * @see ProjectManager#writeFiles(ZipOutputStream, String, String, boolean)
	 */
	public static void doExport(final String folderName, final String zipName,
			final String username) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipName));
		try {
			writeManifest(out, folderName, username);
			writeFiles(out, folderName, username, true);
		} catch (Throwable t) {
			LOG.warn("Export error: ", t);
			if (t instanceof Exception)
				throw (Exception) t;
			throw (Error) t;
		} finally {
			out.close();
		}
	}

	/**
	 * Exports a project into a zip file. The zip file will be created on the
	 * server and stored at the zipName location.This method exports contents of
	 * type and name specified. If type and name both are null, exports whole
	 * layer. If only type is null, exports only the specified, layer element
	 * 
	 * @param folderName
	 *            Full path to of the project to be exported
	 * @param zipName
	 *            Local path to where the zip file will be stored
	 * @param username
	 *            Username of who is exporting the project
	 * @param type
	 *            Type (i.e the folder)to export
	 * @param mask
	 *            Name Mask to export
	 * @throws Exception
	 * @see ProjectManager#writeManifest(ZipOutputStream, String, String)
	 * @see ProjectManager#writeFilesForTypeAndMask(ZipOutputStream, String, String, boolean, String, String)
	 */
	public static void doExportForTypeAndMask(final String folderName,
			final String zipName, final String username, final String type,
			final String mask) throws Exception {
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipName));
		try {
			writeManifest(out, folderName, username);
			writeFilesForTypeAndMask(out, folderName, username, true, type,
					mask);
		} catch (Throwable t) {
			LOG.warn("Export error: ", t);
			if (t instanceof Exception)
				throw (Exception) t;
			throw (Error) t;
		} finally {
			out.close();
		}
	}

	/**
	 * Deploys a project zip file to a specified component.
	 * 
	 * @param f
	 *            File containing the project
	 * @param user
	 *            User who is deploying the project
	 * @return Name of the project that was deployed
	 * @throws Exception
	 * @see ProjectManager#readManifest(ZipFile, String)
	 */
	public static String doDeploy(File f, User user, String componentName, 
	              List<SharedPropertyInfo> globalProperties, List<String> messages)
			throws Exception {
	 String username = user.getName();
		ZipFile file = null;
		try {
			VirusChecker.checkFile(f);
			file = new ZipFile(f);

			ProjectInfo info = readManifest(file, username);
			if (LOG.isDebugEnabled())
				LOG.debug("Manifest " + info.toString());
			ProjectInfo existing = get(info.getName());
			if (existing != null) {
				auditLog.system("Deployed project " + info.getName()
						+ " already exists");
				throw new DeployException("Project " + info.getName()
						+ " is already deployed");
			} else {
				auditLog.system(username + " deploying new project "
						+ info.getName());
				info.setComponentName(componentName);
				ProjectDAO.create(info, username);
				deployFiles(file, user, globalProperties, false, info.getName(), messages);
				
				try {
                 // Deleting the localization from cache
		         ServiceUpdateMessageSender.getInstance().sendMessage(
                      "RESOURCE_BUNDLE",
                      "Unload_All",
                      new ResourceKey(info.getName(), null));  
				} catch (Exception ex) {
				   LOG.warn("Could not clear localization cache", ex);
				}
				
				return info.getName();
			}
		} catch (Exception e) {
			throw e;
		} finally {
			StringUtil.closeStream(file);
		}
	}

	/**
	 * Updates a deployed project with a zip file. If the project did not
	 * previously exist, a new project will be deployed.
	 * 
	 * @param f
	 *            File containing the project
	 * @param user
	 *            User who is deploying the project
	 * @return Name of the project that was deployed
	 * @throws Exception
	 * @see ProjectManager#deployFiles(ZipFile, User, List, boolean, String, List)
	 * @see ProjectManager#doDeploy(File, User, String, List, List)
	 */
   public static String doUpdate(File f, User user, String componentName, List<String> messages) throws Exception {
       String username = user.getName();
       VirusChecker.checkFile(f);
       ZipFile file = new ZipFile(f);
       ProjectInfo info = readManifest(file, username);
       ProjectInfo existing = get(info.getName());
       try {
           if (existing != null) {
               String deployComponent = existing.getComponentName();
               if (StringUtil.isNullOrEmpty(deployComponent)) {
                   throw new DeployException("Project "
                               + info.getName()
                               + " was not deployed previously. Cannot deploy this project. Please remove the existing project manually to deploy this project.");
               } else if (!deployComponent.equals(componentName)) {
                   throw new DeployException(
                           "A project with this name already exists and was deployed but for a different component "
                                   + deployComponent
                                   + " and not the specified component "
                                   + componentName + ". Cannot deploy this project.");
               }
               
               // Get the original design properties for the original project
               // These will be used to see what properties from the runtime status should not be
               // overwriting incoming design properties for this project upon successful deployment
               // The default values of these properties specify whether or not to overwrite.  
               // The goal is to keep the runtime value for any shared property whose default value was not changed
               // by the import of a new version of the project. 
               String projectName = info.getName();
               List<SharedPropertyInfo> originalDesignProperties = SharedPropertyManager.getDesignPropertyList(projectName);
               Map<String, SharedPropertyInfo> originalPropertyMap = new HashMap<String, SharedPropertyInfo>();
               
               for (SharedPropertyInfo property : originalDesignProperties)
               {
                  originalPropertyMap.put(property.getFullNamespace(), property);
               }
               
               // Get the original runtime properties for the previous version of the project
               // Remember that the preexisting runtime values are what silently overwrite those from the incoming import.  
               // The goal is to keep PREVIOUS runtime values for variables whose definition had not changed
               // (simply getting past the exact namespace in the property list manager will not work if the behavior
               // of the other fields changed between two versions of a deployed archive).
               Collection<SharedPropertyInfo> runtimeProperties = SharedPropertyManager.getInstance().getAllRuntimeProperties(existing.getName(), null);
               
               // Delegate to the actual deployment operation
               deployFiles(file, user, originalDesignProperties, true, info.getName(), messages);
               
               // The incoming design property list will now contain the most recent imported .SSCE files.
               // Get this map now of fully qualified shared property names to the incoming property definitions.
               Map<String, SharedPropertyInfo> finalDesignProperties = SharedPropertyManager.getDesignPropertyMap(projectName);
               
               for (SharedPropertyInfo property : runtimeProperties)
               {
                  // Retrieve the same shared variable's stats from the original list of design properties (before the import)
                  // and the incoming list of design properties (after the import).  This should be safe, although if for some bizarro
                  // reason the same property does not exist in both places, disallow overwriting. 
                  SharedPropertyInfo originalDesignProperty = originalPropertyMap.get(property.getFullNamespace());
                  SharedPropertyInfo finalDesignProperty = finalDesignProperties.get(property.getFullNamespace());
                  VariantData runtimeValue = property.getRuntimeValue();
                  
                  // Default is to keep the existing runtime property value (i.e. "true" for "SavePropertyToActiveMemory")
                  boolean savePropertyToActiveMemory = true;
                 
                  if (finalDesignProperty == null 
                        || finalDesignProperty.isReadOnly())
                  {
                     savePropertyToActiveMemory = false;
                  }
                  else
                  {
                     if (originalDesignProperty == null) 
                     {
                        savePropertyToActiveMemory = true;
                     }
                     else
                     {
                        // Check if the property default value changed between the original definition and the final definition alter deployment.  
                        // Assuming that the property's data type does NOT change, check if the default value changed on re-deployment. 
                        VariantData originalDefault           = originalDesignProperty.getDefaultValue();
                        VariantData finalDefault              = finalDesignProperty.getDefaultValue();
                        int originalType                      = originalDesignProperty.getType();
                        int activeType                        = finalDesignProperty.getType();
               
                        // There is no use case where importing a new version of a project would change the data type of an SSCE.xml 
                        // structure, just change the value.  Attempting to recast the original data type if it changes is the only way 
                        // to have the slightest hope of retaining its original string representation under most scenarios.  This
                        // is not bulletproof or even 100% thought out (i.e. if you were in the act of typing a very long string, 
                        // changing the data type of the property, then converting back to string would result in the deletion of the
                        // very long string as Boolean cannot handle values this large). 
                        // 
                        if (originalType != activeType)
                        {
                           try
                           {
                              boolean force = true;
                              runtimeValue.changePrimaryType(VariantDataTypes.getTypeFromBitValue(originalType), force);
                              savePropertyToActiveMemory = true;
                           }
                           catch (Exception ex)
                           {
                              LOG.error("Could Not Convert Shared Property", ex);
                              savePropertyToActiveMemory = false;
                           }
                        }
                        else
                        {
                           if ( 
                                ((originalDefault == null && runtimeValue == null)
                                 || (originalDefault != null && originalDefault.equals(runtimeValue)))
                              )
                           {
                              savePropertyToActiveMemory = false;
                           }
                           else
                           {
                              savePropertyToActiveMemory = true;
                           }
                        }
                     }
                  }
                     
                  if (savePropertyToActiveMemory)
                  {
                     try
                     {
                        SharedPropertyManager.getInstance().setRuntimeProperty(property.getStorageType(), property.getFullNamespace(),
                              projectName, runtimeValue, true, user);
                     }
                     catch (Exception ex)
                     {
                        LOG.error("Could Not Retain Active Memory Value For " + property, ex); 
                     }
                  }
               } 
               
               try {
                   // Deleting the localization from cache
                   ServiceUpdateMessageSender.getInstance().sendMessage(
                       "RESOURCE_BUNDLE",
                       "Unload_All",
                       new ResourceKey(info.getName(), null));  
                   } catch (Exception ex) {
                      LOG.warn("Could not clear localization cache", ex);
                   }
           } else {
               // Project not found
               doDeploy(f, user, componentName,null, messages);
           }
       } catch (Exception e) {
           throw e;
       } finally {
           StringUtil.closeStream(file);
       }
       return info.getName();
   }

	/**
	 * Undeploys a project. All files within the project will be deleted.
	 * 
	 * @param pathId
	 *            Path primary key
	 * @param user
	 *            User who is undeploying the project
	 * @throws Exception
	 * @see FileManager#undeployProject(PathBasic, User)
	 */
	public static void doUndeploy(long pathId, User user)
			throws Exception {
		try {
			PathBasic path = FileManager.getBasicPath(pathId);
			FileManager.undeployProject(path, user);
		} catch (Exception exe) {
			LOG.error("Exception during undeployment of project " + pathId, exe);
			throw exe;
		}

	}

	/**
	 * Imports a project into the system.
	 * 
	 * @param f
	 *            Zip file that is being imported
	 * @param user
	 *            User who is importing the zip file
	 * @return List of errors that occurred during the import
	 * @throws Exception
	 * @see ProjectManager#readManifest(ZipFile, String)
	 * @see ProjectManager#readFiles(ZipFile, ProjectMigrator, User)
	 * 
	 */
	public static List<String> doImport(File f,
                                       ProjectMigrator migrator, User user)
			throws Exception {
     String username = user.getName();
		VirusChecker.checkFile(f);

		List<String> errors = null;
		ZipFile file = null;
		
		try {
			file = new ZipFile(f);
		} catch (Exception ex) {
			LOG.error("Project Import Failed, Zip File Is Not Valid", ex);
			throw new LHException("PROJECT_FILE_NOT_VALID", ex);
		}
		
		try {
			ProjectInfo info = readManifest(file, username);
			if (LOG.isDebugEnabled())
				LOG.debug("Imported " + info.toString());
			ProjectInfo existing = get(info.getName());
			if (existing != null) {
				if (!StringUtil.isNullOrEmpty(existing.getDcName())) {
					throw new LHException(
							"Project with same name is already shared. Cannot import a project that is shared. Please use Sync operation.");
				} else if (!StringUtil.isNullOrEmpty(existing
						.getComponentName())) {
					throw new LHException(
							"Project with same name is already deployed. Cannot import a project that is deployed. Please use Deploy operation.");
				} else {
					// Only update the description and hidden flag if the
					// project already exists
					auditLog.system(username
							+ " importing and updating files for project "
							+ info.getName());
					existing.setDescription(info.getDescription());
					existing.setHidden(info.isHidden());
					ProjectDAO.update(existing);
				}

			} else {
				// Normal project creation on import
				auditLog.system(username + " importing new project "
						+ info.getName());
				ProjectDAO.create(info, username);
			}

			errors = readFiles(file, migrator, user);
			if (LOG.isDebugEnabled())
				LOG.debug(errors.size() + " errros occured during import of "
						+ info.getName());
			for (String error : errors)
				LOG.error(error);

			// Blow out the project tree
			ContentManager.sendBlowoutMessage(info.getName());

			// Check for usage monitoring and send the reload message
			MonitoringDataManager.sendReloadNotificationMessage();

			try {
		          // Deleting the localization from cache
				ServiceUpdateMessageSender.getInstance().sendMessage(
						"RESOURCE_BUNDLE",
						"Unload_All",
						new ResourceKey(info.getName(), null));
			} catch (Exception ex) {
			   LOG.warn("Could not clear localization cache", ex);
			}

		} finally {
			try {
				file.close();
			} catch (Exception e) {
				// ignore
			}
		}
		return errors;
	}

	private static void writeFiles(ZipOutputStream out, String path,
			String username, boolean isProjectName) throws Exception {
		auditLog.system(username + " is exporting the " + path + " project.");
		String projectName = null;
		if (!StringUtil.isNullOrEmpty(path)) {
			Timestamp mod = null;
			if (isProjectName) {
				ProjectInfo info = ProjectDAO.select(path);
				mod = info.getModified() == null ? info.getCreated() : info
						.getModified();
				projectName = path;
			} else {
				Path info = PathsDAO.getPath(path);
				mod = info.getModified() == null ? info.getCreated() : info
						.getModified();
				projectName = path.substring(0, path.indexOf("/"));
			}
			if (mod == null) {
				mod = new Timestamp(System.currentTimeMillis());
			}

			ZipEntry entry = new ZipEntry(path + "/");
			entry.setTime(mod.getTime());
			out.putNextEntry(entry);
			out.closeEntry();

			List<DBFileInfo> files = FileManager.getFileList(path, null);
			for (DBFileInfo fileInfo : files) {
				DBFile file = FileManager.select(fileInfo.getFileId());
				entry = new ZipEntry(path + "/" + file.getFileName());
				Timestamp modified = file.getModified();
				if (modified == null)
					modified = file.getCreated();
				entry.setTime(modified.getTime());
				out.putNextEntry(entry);
				out.write(file.getBytes());
				out.closeEntry();
			}

		}

		List<Path> paths = FileManager.getPathList(path);
		for (Path p : paths) {
			writeFiles(out, p.getFullPath(), username, false);
		}
	}

	private static void writeFilesForTypeAndMask(ZipOutputStream out,
			String path, String username, boolean isProjectName, String type,
			String mask) throws Exception {
		auditLog.system(username + " is exporting the " + path + " project.");
		String projectName = null;
		if (!StringUtil.isNullOrEmpty(path)
				&& StringUtil.isNullOrEmpty(type)) {
			Timestamp mod = null;
			if (isProjectName) {
				ProjectInfo info = ProjectDAO.select(path);
				mod = info.getModified() == null ? info.getCreated() : info
						.getModified();
				projectName = path;
			} else {
				Path info = PathsDAO.getPath(path);
				mod = info.getModified() == null ? info.getCreated() : info
						.getModified();
				projectName = path.substring(0, path.indexOf("/"));
			}

			ZipEntry entry = new ZipEntry(path + "/");
			entry.setTime(mod.getTime());
			out.putNextEntry(entry);
			out.closeEntry();

			List<DBFileInfo> files = FileManager
					.getFileListWithMask(path, mask);
			for (DBFileInfo fileInfo : files) {
				DBFile file = FileManager.select(fileInfo.getFileId());
				entry = new ZipEntry(path + "/" + file.getFileName());
				Timestamp modified = file.getModified();
				if (modified == null)
					modified = file.getCreated();
				entry.setTime(modified.getTime());
				out.putNextEntry(entry);
				out.write(file.getBytes());
				out.closeEntry();
			}

		}

		List<Path> paths = FileManager.getPathList(path);
		for (Path p : paths) {
			if (!StringUtil.isNullOrEmpty(type)) {
				if (p.getFullPath().equalsIgnoreCase(path + "/" + type)) {
					writeFilesForTypeAndMask(out, p.getFullPath(), username,
							false, null, mask);
				}
			} else {
				writeFilesForTypeAndMask(out, p.getFullPath(), username, false,
						null, mask);
			}
		}
	}

	private static void writeManifest(ZipOutputStream out, String name,
			String username) throws Exception {
		Document doc = null;
		ProjectInfo project = null;
		DBFile file = FileDAO.select(name + "/" + "META-INF", PROJECTINFO_FILE);
		if (file != null) {
			doc = XMLHandler.createDocument(file.getContent());
			project = fromXML(doc);
		} else {
			// No meta files in project, either old or corrupted
			project = get(name);
			if (project == null)
				project = new ProjectInfo(name);
		}
		doc = toXML(project, username);

		ZipEntry entry = new ZipEntry(MANIFEST_FILE);
		out.putNextEntry(entry);

		// Manifest is written UTF-8 encoded
		out.write(XMLHandler.outputXMLDoc(doc).getBytes("UTF-8"));
		out.closeEntry();
	}

	public static ProjectInfo readManifest(final ZipFile file, String username)
			throws Exception {
		ProjectInfo info = null;
		ZipEntry entry = file.getEntry(MANIFEST_FILE);
		if (entry != null) {
			LOG.debug("Parsing project manifest file...");
			Document doc = XMLHandler.getDocument(file.getInputStream(entry));
			info = fromXML(doc);
		} else {
			// Older export without manifest file
			String projectName = determineProjectName(file);
			if (StringUtil.isNullOrEmpty(projectName)) {
				throw new Exception("Unable to determine porject name");
			}
			entry = file.getEntry(projectName + PROJECTINFO_FILE_LOCATION);
			if (entry != null) {
				LOG.debug("Parsing project info file for project " + projectName);
				Document doc = XMLHandler.getDocument(file
						.getInputStream(entry));
				info = fromXML(doc);
			} else {
				LOG
						.debug("No manifest or project info file found, using default project configuration for "
								+ projectName);
				info = new ProjectInfo(projectName);
			}
		}

		ZipEntry testEntry = file.getEntry(info.getName());
		if (testEntry == null) {
			auditLog.system(username
					+ " attempted to import a project whose manifest file project name "
					+ info.getName() + " does not match imported file structer.");
			throw new Exception("Manifest file project name " + info.getName()
					+ " does not match imported file structure.");
		}
		return info;
	}

	public static List<String> readFiles(ZipFile file,
                                        ProjectMigrator migrator, User user)
			throws Exception {
     String username = user.getName();
		List<String> errors = new ArrayList<String>();
		List<ZipEntry> xmlEntries = new ArrayList<ZipEntry>();
		List<ZipEntry> joinedMDOs = new ArrayList<ZipEntry>();
		boolean isMDOCacheCreationFailed = false ;
		
		Enumeration e = file.entries();
		while (e.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) e.nextElement();
			int i = entry.getName().lastIndexOf("/");
			String name = entry.getName().substring(i + 1);
			String type = FileConstants.getClass(name);
			if (entry.isDirectory()) {
				FileManager.createPath(entry.getName(), username);
			} else if (entry.getName().indexOf(MANIFEST_FILE) > -1) {
				continue;
			} else if (Path.isMetaPath(entry.getName().split("/"))
					&& entry.getName().indexOf(PROJECTINFO_FILE) > -1) {
				continue;
			} else if (type.equalsIgnoreCase("ReferenceDocument")) {
				// Defer reference documents until all other files
				// have been imported
				xmlEntries.add(entry);
			} else if (entry.getName().indexOf("mdoj") > -1) {
				// Joined MDO files got to be imported at last
				joinedMDOs.add(entry);
			}else {			
				try {
					deployFile(file, entry, migrator, user, false, null, errors);
				} catch (MDORuntimeException ex){
					isMDOCacheCreationFailed = true;
				} catch (MDOValidationException ex){
					isMDOCacheCreationFailed = true;
				} catch (Exception ex) {
					LOG.error("Unable to import file " + entry.getName(), ex);
					errors.add("Unable to import file " + entry.getName() + ","
							+ ex.getMessage());
				}
			}
		}
		
		if (isMDOCacheCreationFailed){
			errors.add("Cache creation for some MDOs is failed. Please check the logs and correct MDO definition. ");
		}

		// Import all deferred reference documents
		for (ZipEntry entry : xmlEntries) {
			try {
				deployFile(file, entry, migrator, user, false, null, errors);
			} catch (Exception e1) {
				LOG.error("Unable to import file " + entry.getName(), e1);
				errors.add("Unable to import file " + entry.getName() + ","
						+ e1.getMessage());
			}
		}

		// Deploy Joined MDO files
		if (joinedMDOs != null && joinedMDOs.size() > 0) {
			for (ZipEntry entry : joinedMDOs) {
				deployFile(file, entry, null, user, true, null, errors);
			}
		}

		return errors;
	}

   /**
    * Deploys from a zip file into the system. This method works well for both initial deploy and re-deploy
    * operations from a previous archive of compatible version(s).  Special care is taken to protect 
    * shared property values upon re-deployment. 
    * 
    * @param file         The ZIP archive
    * @param user         The user
    * @param update       Whether an existing project is re-deployed; paths and files missing from the archive are then deleted
    * @param projectName  The name of the project
    * @throws Exception
    */
   public static void deployFiles(ZipFile file, User user,
                                  List<SharedPropertyInfo> globalProperties, boolean update,
                                  String projectName, List<String> messages) throws Exception
   {
       List<Path> paths = null;
       List<DBFileInfo> files = null;

      // jobsconfig.xml is deployed after all other files of the archive
      ZipFile jobsConfig = null;
      ZipEntry jobsEntry = null;
      
      // Joined MDO files are deployed after all other files except jobsconfig.xml
      List<ZipEntry> joinedMDOs = new ArrayList<ZipEntry>();

		if (update) {
			paths = FileManager.getPathHiearchyWithWeb(projectName);
			files = FileManager.getFileListForProject(projectName);
		}
		Enumeration e = file.entries();
		while (e.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) e.nextElement();
			if (entry.isDirectory()) {
				if (update) {
					Path path = new Path(entry.getName().substring(0,entry.getName().length() - 1));
					if (paths.indexOf(path) != -1) {
						paths.remove(path);
					} 
				}
				continue;
			} else if (entry.getName().indexOf(MANIFEST_FILE) > -1) {
				continue;
			}

			if (update) {
				DBFileInfo fileInfo = new DBFileInfo();
				int i = entry.getName().lastIndexOf("/");

				if (i > -1) {					
					String path = entry.getName().substring(0, i);
					String name = entry.getName().substring(i + 1);
					fileInfo.getPath().setFullPath(path);
					fileInfo.setFileName(name);
					int index = files.indexOf(fileInfo);

					while (index != -1) {
						files.remove(index);
						index = files.indexOf(fileInfo);
					}
				}

      } 
      
      // jobsconfig.xml has to be imported as the last file in the project. 
      if (entry.getName().indexOf(JOBSCONFIG_FILE_LOCATION) > -1){
   		jobsConfig = file;
   		jobsEntry = entry;
				continue;
			}

			// To defer deployment of joined MDO (.mdoj) files
      if (entry.getName().substring(entry.getName().lastIndexOf(".") + 1).equals("mdoj")) {
   		joinedMDOs.add(entry);
      }
      else{
     	 deployFile(file, entry, null, user, true, globalProperties, messages);
      }
		}
		if (joinedMDOs != null && joinedMDOs.size() > 0){
			for (ZipEntry entry : joinedMDOs) {
  	   	 deployFile(file, entry, null, user, true, globalProperties, messages);
			}
		}   

    if (jobsConfig != null && jobsEntry != null){
   		 deployFile(jobsConfig, jobsEntry, null, user, true, globalProperties, messages);
    } 

      if (paths != null) {
         for (Path path : paths) {
            if (!path.isMDOPath() && !path.isWebPath() && 
                !path.isMetaPath() && !path.isRoot()) {
             
              FileManager.deletePath(path, user, false);
            }
         }
      }

      if (files != null) {
         for (DBFileInfo fileInfo : files) {
            FileManager.deleteFile(fileInfo.getFileId());
         }
      }
   }

   private static void deployFile(ZipFile file, ZipEntry entry,
                                 ProjectMigrator migrator, User user, boolean isDeploying,
	                               List<SharedPropertyInfo> globalProperties, List<String> messages) throws Exception
   {
      String username = user.getName(); 
      byte[] content = ZIP.getBytes(file.getInputStream(entry));      

		int i = entry.getName().lastIndexOf("/");
		String path = entry.getName().substring(0, i);
		String name = entry.getName().substring(i + 1);
		PathBasic p = FileManager.getBasicPath(path);
		if (p == null) {
			long pathId = FileManager.createPath(path, username);
			p = FileManager.getBasicPath(pathId);
		}

		// CHECK IF FILE EXISTS
		boolean fileExists = false;
		boolean fileIsIdentical = false;
		if (PERFORM_FILE_CHECK) {
		   try {
            long incomingFileSize = content.length;
            long fileSize = FileDAO.getFileSize(p, name);

            if (fileSize != 0) {
               fileExists = true;
               if ((fileSize != incomingFileSize) && (fileSize != -1)) {
                  if (LOG.isDebugEnabled()) {
                     LOG.debug("file size check shows a difference, so skip");
                  }
                  fileIsIdentical = false;
               } else {
                  DBFileContent existingFile = FileDAO.selectContent(path, name);
                  if (existingFile != null) {
                     byte[] existingContent = existingFile.getBytes();
                     fileIsIdentical = Arrays.equals(content, existingContent);
                  }
               }
            }
         } catch (Exception ex) {
            if (LOG.isWarnEnabled()) {
               LOG.warn("existing file check failed", ex);
            }
            fileExists = false;
            fileIsIdentical = false;
         }
		}

		if (fileExists && fileIsIdentical) {
		   if (LOG.isDebugEnabled()) {
	         LOG.debug("skipping file as it is the same as existing file: " + path + ", " + name);
	      }
		} else {
		   String type = FileConstants.getClass(name);
         if (LOG.isDebugEnabled())
            LOG.debug("Importing file " + name + " to " + p);

			if (FileConstants.isTemplate(type)) {
			   Document doc = XMLHandler.getDocument(new ByteArrayInputStream(content));
			   if (migrator != null) {
				 migrator.migrateTemplate(doc);
			  }
			  String content1 = XMLHandler.outputXMLDoc(doc);
			  TemplateManager.save(entry.getName(), content1, user, null, false);
         } else if (type.equals("Content") || type.equalsIgnoreCase("TransactionDocumentation")) {
            ContentManager.save(entry.getName(), content, user, false, null, false);
			} else if (type.equals("Transaction")) {
				Document document = XMLHandler.getDocument(new ByteArrayInputStream(content));
				if (migrator != null) {
					migrator.migrateTransaction(document);
				}
				TransactionManager.save(entry.getName(), document, user, false, isDeploying, null, true, true);
         } else if ("GlobalMemory".equals(type)) {
				List<SharedPropertyInfo> newProperties;			   
				
				String sContent = null;
				Document document = XMLHandler.getDocument(new ByteArrayInputStream(content));
				List<SharedPropertyInfo> mergedProperties;
				
				newProperties = SharedPropertyUtilities.convertToList(document);
				if ( globalProperties != null)
				{
				   mergedProperties = SharedPropertyManager.getInstance().mergeSharedProperties(p.getProjectName(), 
				                                                                            globalProperties, newProperties);
				   sContent = XMLHandler.outputXMLDoc(SharedPropertyUtilities.buildDocument(p.getProjectName(), mergedProperties));
				}
				else
				{
				   globalProperties = new ArrayList<SharedPropertyInfo>();
				   sContent = XMLHandler.outputXMLDoc(SharedPropertyUtilities.buildDocument(p.getProjectName(), newProperties));
				}
				String sObjectName = p.getFullPath() + "/" + name;				

				SharedPropertyManager.getInstance().saveDesignDocument(sObjectName, sContent, user, 
				      false, null, globalProperties);
			} else if ("SSCEEXTN".equals(type)) {
				List<SSCEExtnPropertyInfo> newProperties;			   
				
				String sContent = null;
				Document document = XMLHandler.getDocument(new ByteArrayInputStream(content));
				
				newProperties = SSCEExtnUtilities.convertToList(document);
				List<SSCEExtnPropertyInfo> extnProperties = new ArrayList<SSCEExtnPropertyInfo>();
				sContent = XMLHandler.outputXMLDoc(SSCEExtnUtilities.buildDocument(p.getProjectName(), newProperties));
				String sObjectName = p.getFullPath() + "/" + name;				

				SSCEExtensionManager.getInstance().saveSSCEExtension(sObjectName, sContent, user, 
				      false, null, extnProperties);
			} else if ("MDOOnDemandDefinition".equals(type)
					|| "MDOPersistentDefinition".equals(type)
					|| "MDOJoinedDefinition".equals(type)) {
            Document document = XMLHandler.getDocument(new ByteArrayInputStream(
                  content));
            String sContent = XMLHandler.outputXMLDoc(document);
            LOG.debug("Incoming MDO definition for MDO " + entry.getName() +  "is " + sContent);
            String message = MDOManager.saveDefinition(entry.getName(), sContent, null,
                  user, true, isDeploying);
            if (!StringUtil.isNullOrEmpty(message)) {
               messages.add(message);
            }
         } else if ("BaseKPIDefinition".equals(type)
               || "CompositeKPIDefinition".equals(type)) {
            Document document = XMLHandler.getDocument(new ByteArrayInputStream(
                  content));
            String sContent = XMLHandler.outputXMLDoc(document);
            String message = KPIManager.saveDefinition(entry.getName(), sContent, null,
                  user, true, isDeploying);
            if (!StringUtil.isNullOrEmpty(message)) {
               messages.add(message);
            }
         } else if ("AlertDefinition".equals(type)) {
            Document document = XMLHandler.getDocument(new ByteArrayInputStream(
                  content));
            String sContent = XMLHandler.outputXMLDoc(document);
            AlertManager.saveDefinition(entry.getName(), sContent, null,
                  user, true, true);
         } else {

				// If we are importing a project with roles in it, then create
				// the incoming roles in the system
				if (type.equals("ReferenceDocument")
						&& entry.getName().contains("META-INF/Roles.xml")) {
					Document doc = XMLHandler.createDocument(new String(content, "UTF-8"));
					Element rootElement = doc.getDocumentElement();
					NodeList elements = rootElement.getElementsByTagName("Role");
					for (int nl = 0; nl < elements.getLength(); nl++) {
						final Element roleElement = (Element) elements.item(nl);
						String roleName = XMLHandler.getNodeValue(roleElement);
						UMEManager.getInstance().createRole(roleName);
					}
				}else		
				
		      // Scheduler jobs defined in jobsconfig.xml
		      if (entry.getName().contains("META-INF/jobsconfig.xml")) {
		   	   Document jobDocument = XMLHandler.createDocument(new String(content, "UTF-8"));

		   	   Encryptor encryptor = EncryptManager.getInstance().getEncryptor();
		   	   DBFileContent existingFile = FileManager.selectContent(entry.getName());
		   	   
		   	   byte[] existingContent = null;
		   	   if (existingFile != null) {
		   	    existingContent = existingFile.getBytes();
		   	   }
		   	   List<Job> deployedJobs = null;
		   	   if ((existingContent != null) && (existingContent.length > 0)) {
		   	    Document doc = XMLHandler.createDocument(existingContent);
		   	    deployedJobs = CronManager.fromXML(doc, encryptor);
		   	   }
		   	   
		   	   List<Job> jobs = CronManager.fromXML(jobDocument, encryptor);
            JobSecureDataHandler handler = new JobSecureDataHandler(null);
            if (isDeploying){
               String message = handler.deployJobs(jobs, deployedJobs, user, p.getFullPath() + "/" + name);
               if (!StringUtil.isNullOrEmpty(message)) {
                  messages.add(message);
               }
            }
            else{
                  handler.save(jobs, user, true, true);
            }
		      }

               FileManager.save(p, name, content, username, null);
				}
			}
	}

	private static final String determineProjectName(ZipFile file) {
		Enumeration e = file.entries();
		while (e.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) e.nextElement();
			Path path = new Path(entry.getName());
			if (path.getProjectName() != null)
				return path.getProjectName();
		}
		return null;
	}

	@SuppressWarnings("unused")
	private static String getProjectName(Document doc) {
		String projectName = null;
		Node n = XMLHandler.selectSingleNode(doc.getDocumentElement(),
				"/Transaction/Name");
		projectName = XMLHandler.getNodeValue(n);
		return projectName;
	}

    public static Document toXML(ProjectInfo info, String username)
            throws Exception {
        Document doc = XMLUtil.createDocument();
        Element rootElement = doc.createElement("ExportManifest");
        doc.appendChild(rootElement);
        rootElement.setAttribute("Project_Name", info.getName());
        rootElement.setAttribute("Project_Description", info.getDescription() == null ? "" : info.getDescription());
        rootElement.setAttribute("Hidden_Project", String.valueOf(info.isHidden()));
        rootElement.setAttribute("System_Project", String.valueOf(info.isSystem()));
        rootElement.setAttribute("Monitoring", String.valueOf(info.isMonitoring()));
        rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
        rootElement.setAttribute("Export_User", username);
        rootElement.setAttribute("Timestamp", new Date().toString());
        rootElement.setAttribute("Project_Created", info.getCreated() == null ? "" : info.getCreated().toString());
        rootElement.setAttribute("Project_Created_By", info.getCreatedBy() == null ? "" : info.getCreatedBy());
      
         // add the List of custom properties to the XML
         Element custAttrElement = doc.createElement("CustomAttributes");
         rootElement.appendChild(custAttrElement);
   
         // add the custom properties
         TreeMap<String, String>custAtt = info.getCustomAttributes();
         for (String key : custAtt.keySet()) {
            Element propertyElement = doc.createElement("CustomProperty");
            custAttrElement.appendChild(propertyElement);
            IllumXmlUtilities.addItem(doc, propertyElement, "PropertyName", key);
            IllumXmlUtilities.addItem(doc, propertyElement, "PropertyValue", custAtt.get(key));
         }
        return doc;
    }

    public static ProjectInfo fromXML(final Document doc) {
        Element root = doc.getDocumentElement();
        ProjectInfo info = new ProjectInfo(root.getAttribute("Project_Name"));
        String desc = root.getAttribute("Project_Description");
        if (!StringUtil.isNullOrEmpty(desc))
            info.setDescription(desc);
        info.setHidden(Boolean.parseBoolean(root.getAttribute("Hidden_Project")));
        info.setSystem(Boolean.parseBoolean(root.getAttribute("System_Project")));
        String monitoring = root.getAttribute("Monitoring");
        // A missing attribute is returned as an empty string
        if (StringUtil.isNullOrEmpty(monitoring))
            info.setMonitoring(true);
        else
            info.setMonitoring(Boolean.parseBoolean(monitoring));

        String created = root.getAttribute("Project_Created");
        String createdBy = root.getAttribute("Project_Created_By");

        try {
            info.setCreated(Timestamp.valueOf(created), createdBy);
        } catch (java.lang.Throwable t) {
            // ignore
        }

		NodeList nNodeList = XMLHandler.selectNodes(doc,
				"/ExportManifest/CustomAttributes/CustomProperty");

		if (nNodeList != null) {
			int nNodes = nNodeList.getLength();
			for (int i = 0; i < nNodes; i++) {
				Element eRow = (Element) nNodeList.item(i);
				String name = XMLHandler.getChildElementValueByTagName(eRow,
						"PropertyName");
				String value = XMLHandler.getChildElementValueByTagName(eRow,
						"PropertyValue");

				info.addCustomAttributes(name, value);
			}
		}

		return info;
    }

	public static void update(ProjectInfo info) throws SQLException {
		ProjectDAO.update(info);
	}

	public static void checkMetaFiles(User user) throws SQLException {
		List<ProjectInfo> projects = getProjects();
		for (ProjectInfo project : projects) {
			ProjectDAO.checkMetaFiles(project, user.getName());
		}
    }
    
      /**
       * Returns the Document with report details of Project(s).
       * @param projectInfo
       * @return Document
       * @throws Exception
       */
    public static Document toXML(List<ProjectInfo> projectInfo)
            throws Exception {
        String projectType = null;
        Document doc = XMLHandler.createDocument();
        Element projDetailsElem = doc.createElement("ProjectDetail");
        for (ProjectInfo info : projectInfo) {
            if (info.getComponentName() != null
                    && !info.getComponentName().equals("")) {
                projectType = "Deployed";
            } else if (info.getScName() != null
                    && !info.getScName().equals("")) {
                projectType = "Shared";
            } else {
                projectType = "Local";
            }

            Element projElem = doc.createElement("Project");
            if (!StringUtil.isNullOrEmpty(info.getName()))
                projElem.setAttribute("Name", info.getName());

            Element descElem = doc.createElement("Description");
            if (!StringUtil.isNullOrEmpty(info.getDescription()))
                XMLHandler.setNodeValue(descElem, info.getDescription());
            projElem.appendChild(descElem);

            Element typeElem = doc.createElement("Type");
            if (!StringUtil.isNullOrEmpty(projectType))
                XMLHandler.setNodeValue(typeElem, projectType);
            projElem.appendChild(typeElem);

            Element systemProjElem = doc.createElement("SystemProject");
            XMLHandler.setNodeValue(systemProjElem, String.valueOf(info.isSystem()));
            projElem.appendChild(systemProjElem);

            Element usageMonitoringElem = doc.createElement("UsageMonitoring");
            XMLHandler.setNodeValue(usageMonitoringElem, String.valueOf(info.isMonitoring()));
            projElem.appendChild(usageMonitoringElem);

            Element createdByElem = doc.createElement("CreatedBy");
            if (!StringUtil.isNullOrEmpty(info.getCreatedBy()))
                XMLHandler.setNodeValue(createdByElem, info.getCreatedBy());
            projElem.appendChild(createdByElem);

            Element componentElem = doc.createElement("ComponentName");
            if (!StringUtil.isNullOrEmpty(info.getComponentName()))
                XMLHandler.setNodeValue(componentElem, info.getComponentName());
            projElem.appendChild(componentElem);

            Element dcNameElem = doc.createElement("DCName");
            if (!StringUtil.isNullOrEmpty(info.getDcName()))
                XMLHandler.setNodeValue(dcNameElem, info.getDcName());
            projElem.appendChild(dcNameElem);

            Element dcVendorElem = doc.createElement("DCVendor");
            if (!StringUtil.isNullOrEmpty(info.getDcVendorName()))
                XMLHandler.setNodeValue(dcVendorElem, info.getDcVendorName());
            projElem.appendChild(dcVendorElem);

            Element scNameElem = doc.createElement("SCName");
            if (!StringUtil.isNullOrEmpty(info.getScName()))
                XMLHandler.setNodeValue(scNameElem, info.getScName());
            projElem.appendChild(scNameElem);

            Element scVendorElem = doc.createElement("SCVendor");
            if (!StringUtil.isNullOrEmpty(info.getScVendorName()))
                XMLHandler.setNodeValue(scVendorElem, info.getScVendorName());
            projElem.appendChild(scVendorElem);

            projDetailsElem.appendChild(projElem);

        }
        doc.appendChild(projDetailsElem);
        return doc;
    }
    
    /**
     * Sets the permissions for the project
     * 
     * @param projectName
     * @param roles
     * @throws SQLException
     */
    public static void saveRolesForProject(String projectName,
            List<String> roles) throws SQLException {
        if (LOG.isDebugEnabled())
            LOG.debug("Setting project permission " + projectName);
        ProjectPermissionDAO.update(projectName, roles);
    }
    /**
     * Get the list of allowed roles for a project
     * @param projectName
     * @return String[]
     * @throws SQLException
     */
    public static String[] getAllowedRoles(String projectName) throws SQLException {
        List<String> roles = ProjectPermissionDAO.selectRoles(projectName);
        return roles.toArray(new String[0]);
    }
    
    /**
     * returns the list of project names for which access is not allowed for the logged in user
     * @param user
     * @return List<String>
     * @throws SQLException
     */
    public static List<String> getProjectNotAllowedForRoles(User user) throws SQLException {
        List<Role> userRoles = user.getRoles();
        return ProjectPermissionDAO.getProjectNotAllowedForRoles(userRoles);
    }
}
