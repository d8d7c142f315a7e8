/*
 * Brings the stored system data up to the running application version at startup and reloads the
 * bundled default projects and role profiles. checkSystem reads the key/value rows from DBInitDAO
 * and compares the stored VERSION with the running version. Unless the stored version is newer, it
 * runs a chain of version-gated migrations, reinstalls defaults from the web root's
 * WEB-INF/blobdata tree, reindexes and records the new VERSION. Most steps catch and log their own
 * failures so later steps still run. The DSTATUS helpers at the end record initialisation status
 * separately from VERSION.
 */
package com.sap.xmii.dbinit;

import com.sap.lhcommon.io.FileUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.Illuminator.content.ContentManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.services.queryCaching.CacheCatalog;
import com.sap.xmii.Illuminator.system.ProfileManager;
import com.sap.xmii.Illuminator.templates.PropertyManager;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.indexing.Indexer;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.migration.DBRoleNameMigrator;
import com.sap.xmii.migration.DynamicQueryMigrator;
import com.sap.xmii.migration.FileMigrator;
import com.sap.xmii.migration.MessageListenerMigrator;
import com.sap.xmii.migration.MigrationUtils;
import com.sap.xmii.migration.PasswordMigrator;
import com.sap.xmii.migration.QualityPortalMigrator;
import com.sap.xmii.migration.SAPServerMigrator;
import com.sap.xmii.migration.SystemPermissionMigrator;
import com.sap.xmii.migration.SystemPropertyMigrator;
import com.sap.xmii.migration.UMEMigrator;
import com.sap.xmii.rpco.manager.PCoNotificationManager;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.security.EncryptManager;
import com.sap.xmii.sqlj.FileDAO;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.ProjectInfo;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.system.VersionInfo;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.ETCManager;
import com.sap.xmii.tagcatalog.manager.PropertySetManager;
import com.sap.xmii.tagcatalog.util.CatalogNodeAuthUtil;
import com.sap.xmii.xacute.properties.dao.PersistentPropertiesDAO;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.util.Date;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * System initialization manager.
 */
public class DBInitManager
{
	private static final Logger LOG = new Logger(DBInitManager.class);

	/**
	 * Owner name recorded for every role profile and project that this class saves, whatever user
	 * started the run.
	 */
	private static final String SYSTEM_USERNAME = "SYSTEM";

	/**
	 * Keys of the DBInitDAO rows. The two BLOB keys hold the time of the last default reload,
	 * VERSION holds the XML-format version last completed, and UPGRADED holds the time of the last
	 * content migration.
	 */
	public static final String BLOB_PROJECT_DATA = "BLOB_PROJECT_DATA";
	public static final String BLOB_CONFIG_DATA  = "BLOB_CONFIG_DATA";
	public static final String VERSION           = "VERSION";
	public static final String UPGRADED          = "UPGRADED";

	/**
	 * DSTATUS is the key for the initialisation status; the methods at the end of the class write
	 * SUCCESS or INITIALISE under it.
	 */
	public static final String DSTATUS      = "DSTATUS";
	public static final String SUCCESS      = "SUCCESS";
	public static final String INPROGRESS   = "INPROGRESS";
	public static final String INITIALISE   = "INITIALISE";


	/**
	 * All members are static, so instances are not allowed.
	 */
	private DBInitManager(){}

	/**
	 * Checks to see if the system is properly initialized. If not, initialiation will occur.
	 */

	public static final void checkSystem(User user) {
		try {
			LOG.system("Application Version is " + VersionInfo.SYSTEM_VERSION);

			// check to see if system initiliazation is required
			Map<String, String> map = DBInitDAO.getAll();
			VersionInfo version = MigrationUtils.parseVersion(map.get(VERSION));
			// All later comparisons use this four-part copy of the running version, while the
			// final VERSION write uses SYSTEM_VERSION itself.
			VersionInfo newVersion = new VersionInfo(VersionInfo.SYSTEM_VERSION.getMajor(),
					VersionInfo.SYSTEM_VERSION.getMinor(),
					VersionInfo.SYSTEM_VERSION.getSubminor(),
					VersionInfo.SYSTEM_VERSION.getBuild());

			LOG.system("Old Version is: " + version.getFullFormat());
			LOG.system("New Version is: " + newVersion.getFullFormat());
			LOG.system("version.compareTo(newVersion): " + version.compareTo(newVersion));

			// The block also runs when both versions compare equal, so a restart on an unchanged
			// version still reruns the always-run steps, initialize and the VERSION write. Only a
			// stored version newer than the running one skips everything.
			if (version.compareTo(newVersion) <= 0)
			{
				LOG.system("System requires intialization");

				// re-encrypt passwords still stored as BASE64 or DES
				EncryptManager.getInstance();
				EncryptManager.getInstance().migrateFromBase64OrDES(user);

				// The file count gates the content migration below and, later, the reindex. With
				// an empty files table, as on a fresh install, only the version-gated table
				// updates and initialize run.
				long numberFiles = FileDAO.count();
				if (numberFiles > 0) {

					LOG.system("System content (" + numberFiles + " files) will be migrated to the current version");

					try {
						LOG.system("Clearing the query cache, items may no longer be valid");
						CacheCatalog.clear();
					} catch( Exception e ) {
						LOG.error("Unable to clear the query cache", e);
					}

					try {
						LOG.system("Clearing the temp table, items may no longer be valid");
						TempFileManager.deleteAll();
					} catch( Exception e ) {
						LOG.error("Unable to clear the temp file table", e);
					}

					// Compares by release rather than the full version; only pre-12.1 systems get
					// the UME and role-name migrations. UMEMigrator.migrate has no try of its own,
					// so a failure there ends the whole run in the outer catch.
					if (version.compareRelease(MigrationUtils.VERSION_12_1_0_0) < 0) {

						UMEMigrator.migrate(MigrationUtils.mapping_120_to_121);

						LOG.system("Migrating systenm properties...");
						try {
							SystemPropertyMigrator.migrate();
						} catch( Exception e ) {
							LOG.error("Unable to migrate system properties", e);
						}

						LOG.system("Migrating System Permissions to UME actions...");
						try {
							SystemPermissionMigrator.migrateFromDB(user);
						} catch( Exception e ) {
							LOG.error("Unable to system permissions", e);
						}

						LOG.system("Migrating SAP Servers...");
						try {
							SAPServerMigrator.migrateFromDB(user);
						} catch( Exception e ) {
							LOG.error("Unable to migrate SAP servers", e);
						}

						LOG.system("Migrating Data Server passwords...");
						try {
							PasswordMigrator.migrateDataServers();
						} catch( Exception e ) {
							LOG.error("Unable to migrate data server passwords", e);
						}

						LOG.system("Migrating Scheduled Job passwords...");
						try {
							PasswordMigrator.migrateJobs();
						} catch( Exception e ) {
							LOG.error("Unable to migrate scheduled job passwords", e);
						}

						LOG.system("Migrating Message Listeners...");
						try {
							MessageListenerMigrator.migrateFromDB(user);
						} catch( Exception e ) {
							LOG.error("Unable to migrate message listeners", e);
						}

						try {
							LOG.system("Migrating server permission maps...");
							DBRoleNameMigrator.convertServerPermissionMapping(MigrationUtils.mapping_120_to_121);
						} catch( Exception e ) {
							LOG.error("Unable to migrate all system permission maps, role names may not be correct", e);
						}

						try {
							LOG.system("Migrating navigation profile mappings...");
							DBRoleNameMigrator.convertProfileMappings(MigrationUtils.mapping_120_to_121);
						} catch( Exception e ) {
							LOG.error("Unable to migrate all profile mappings, role names may not be correct", e);
						}

						try {
							LOG.system("Migrating custom attribute mappings...");
							DBRoleNameMigrator.convertCustomAttributeMappings(MigrationUtils.mapping_120_to_121);
						} catch( Exception e ) {
							LOG.error("Unable to migrate all custom attribute mappings, role names may not be correct", e);
						}

						try {
							LOG.system("Migrating content map mappings...");
							DBRoleNameMigrator.convertContentMapMappings();
						} catch( Exception e ) {
							LOG.error("Unable to migrate all content map mappings, role names may not be correct", e);
						}
					}

					// Runs for any stored version, as long as files exist.
					try {
						LOG.system("Migrating persistent properties to ID lookups...");
						PersistentPropertiesDAO.migrate();
					} catch( Exception e ) {
						LOG.error("Unable to migrate persistent properties to ID lookups", e);
					}

					try {
						LOG.system("Migrating job mappings...");
						CronManager.migrateFromDb(user);
					} catch( Exception e ) {
						LOG.error("Unable to migrate unmapped jobs, scheduled jobs may be out of sync", e);
					}

					// always migrate files...
					LOG.system("Migrating all content in files table...");

					// Not wrapped. An exception here goes to the outer catch, which skips
					// UPGRADED, the later migrations, initialize and the VERSION write, so the
					// next startup tries again.
					FileMigrator.migrate(user);

					try {
						LOG.system("Checking meta-inf file status for projects...");
						ProjectManager.checkMetaFiles(user);
					} catch( Exception ex ) {
						LOG.error("Could not generate meta-inf files for projects", ex);
					}

					LOG.system("Migration completed.");
					// UPGRADED is only set when there were files to migrate.
					DBInitDAO.set(UPGRADED, new Date().toString());
				}

				// These gates sit outside the file-count block, so they apply even to an empty
				// files table.
				if (version.compareTo(MigrationUtils.VERSION_12_1_5_31) < 0) {
					LOG.system("Migrating Quality Portal Suppressed Points Data...");
					try {
						QualityPortalMigrator.migrateSuppressedPointsData();
					} catch( Exception e ) {
						LOG.error("Unable to migrate quality portal suppressed points data", e);
					}
				}

				if (version.compareTo(MigrationUtils.VERSION_14_0_0_0) < 0) {
					LOG.system("Migrating Data Servers from release " + version.getXMLFormat() + " to " +
						VersionInfo.SYSTEM_VERSION.getXMLFormat() + " with respect to AllowDynamicQuery property");
					try	{
						DynamicQueryMigrator.migrateConnectorsAndDataServers();
					} catch( Exception e ) {
						LOG.error("Unable to migrate Data Servers from release " + version.getXMLFormat() + " to " +
							VersionInfo.SYSTEM_VERSION.getXMLFormat() + " with respect to AllowDynamicQuery property", e);
					}
				}

				if (version.compareTo(MigrationUtils.VERSION_15_1_0_0) < 0) {
					try {
						// Only SQLException is caught here. Any other exception reaches the outer
						// catch and skips the rest of the run, VERSION included.
						ETCManager.initializePropertyStringValues();
					}catch( SQLException e ) {
						// Only the exception's string form is logged here, with no stack trace.
						LOG.error("Error while initializing property string values for tables - XMII_TAGPROP,XMII_TAGPROP_ACT,XMII_TG_PROP,XMII_TG_PROP_ACT, " + e);
					}

					LOG.system("Updating KPI names along with generated table names");
					try {
						KPIManager.storeKPITableNames();
					} catch( Exception e ) {
						LOG.error("Error while initializing table XMII_KPI_TBS, " + e);
					}
				}

				if (version.compareTo(MigrationUtils.VERSION_15_1_1_0) < 0) {
					LOG.system("Migrating localizations for tags and groups...");
					try {
						ETCManager.migrateTranslations();
					} catch( SQLException e ) {
						LOG.error("Unable to migrate localizations for tags and groups", e);
					}
				}

				if (version.compareTo(MigrationUtils.VERSION_15_1_3_0) < 0) {
					LOG.system("Updating Master Properties table with additional properties added for SAP_Equipment && SAP_FunctionalLocation");
					try {
						PropertySetManager.updateMasterPropertiesWithAdditionalProperties();
					} catch( SQLException e ) {
						LOG.error("Unable to update new properties in the Master Properties Table", e);
					}
					LOG.system("Updating Master Properties table with properties added for SAP_OEE_PH_NODE");
					try {
						PropertySetManager.updateMasterPropertiesWithOEEProperties();
					} catch( SQLException e ) {
						LOG.error("Unable to update new properties in the Master Properties Table", e);
					}
					LOG.system("Everyone user group is added in NodeAdmin and TagGroupAuthorization for all TagGroups in PIM and PIC");
					try{
						CatalogNodeAuthUtil.initializeNodeAuthorization();
					}catch( SQLException e){
						LOG.error("Error when initializing user authorization data in PIM and PIC", e);
					}
				}

				if(version.compareTo(MigrationUtils.VERSION_15_1_0_0) >= 0){
					LOG.system("Updating Energy Data's relevantAnalysis and add SAP_ME propertyset");
					try{
						// A ServiceLocatorException from this call is not caught here. It ends the
						// run in the outer catch.
						checkEnergyData();
					}catch( SQLException e){
						LOG.error("Unable to update Energy Data in the Master Properties Table", e);
					}
				}

				// always try to initialize...
				LOG.system("Initializing predefined content and profiles...");
				// Not wrapped in its own try. A failure here skips the reindex and the VERSION
				// update.
				initialize(user);
				// Reindexing is also needed when there are PCo notification configurations but no
				// files, so both counts are checked. It starts once the predefined content is loaded
				// again, so that it reads the files that stand now.
				int numberNotifications = new PCoNotificationManager(user).getAllNotificationConfigurations().size();
				if (numberFiles > 0 || numberNotifications > 0) {
                    LOG.debug("Content is being reindexed because index does not appear to be correct");
                    Indexer.start();
                }
				// Written last, so VERSION only advances once every unwrapped step above has
				// succeeded.
				DBInitDAO.set(VERSION, VersionInfo.SYSTEM_VERSION.getXMLFormat());
			}
		}
		catch(SecurityException e)
		{
			// Security failures go on to the caller. Every other Throwable, Errors included, is
			// only logged, and checkSystem returns normally.
			LOG.error("Security Exception occured", e);
			throw e;
		}
		catch(Throwable e)
		{
			LOG.error("Unable to completely initialize system content", e);
		}
	}

	/**
	 * Runs the five updates in order. The first exception stops the rest and goes to the caller.
	 */
	private static void checkEnergyData() throws SQLException, ServiceLocatorException {
		PropertyManager.updateAnalysisFlag();
		PropertySetManager.updateMasterPropertiesWithMEProperties();
		CategoryManager.updateCategoryDiscreteFlag();
		PropertySetManager.updateMasterPropertiesWithShiftProperties();
		PropertySetManager.updateMasterPropertiesWithTariffProperties();
	}

	/**
	 * Checks to see if the system has been fully initialized or not.
	 */
	public static boolean isInitialized() throws SQLException
	{
		// Any row in the files table counts as initialized.
		return FileDAO.count() > 0;
	}

	/**
	 * Reinstalls the default configuration
	 *
	 * @param user The user who is initializing the system.
	 * @exception Exception
	 */
	public static void initialize(User user) throws Exception
	{
		// Projects load before role profiles. If the project reload throws, the profiles are not
		// reloaded and neither timestamp is written for them.
		reloadDefaultProjects(user);
		reloadDefaultConfig();
	}

	/**
	 * Reinstalls the default projects, replacing any existing versions of them.
	 *
	 * @param user The user who is initializing the system.
	 * @exception Exception
	 */
	public static void reloadDefaultProjects(User user) throws Exception
	{
		// The web root is joined by plain concatenation, so it must end with a path separator.
		String baseDir = WebInfo.getWebRoot() + "WEB-INF/blobdata";

		processProjectFiles(baseDir + "/Projects", user);
		// The timestamp is written only after every project has been processed, and also when the
		// Projects directory is missing.
		DBInitDAO.set(BLOB_PROJECT_DATA, new Date().toString());
	}

	/**
	 * Reloads the default system configuration
	 *
	 * @exception Exception
	 */
	public static void reloadDefaultConfig() throws Exception
	{
		String baseDir = WebInfo.getWebRoot() + "WEB-INF/blobdata";

		processConfigFiles(baseDir + "/Configuration/Roles");
		DBInitDAO.set(BLOB_CONFIG_DATA, new Date().toString());
	}

	private static void processConfigFiles(String baseDir) throws Exception
	{
		LOG.system("Initializing default profiles");

		File dir = new File(baseDir);
		// A missing Roles directory is not an error. The caller still records BLOB_CONFIG_DATA.
		if (! dir.exists())
		{
			return;
		}

		File[] files = dir.listFiles();
		for (int i = 0; i < files.length; i++)
		{
			LOG.info("Importing role profile " + files[i].getAbsolutePath());
			byte[] bytes = FileUtil.getFileAsBytes(files[i]);
			// Profile files are decoded as UTF-8 before parsing.
			Document xml = XMLHandler.createDocument(new String(bytes, "UTF-8"));
			String roleName = files[i].getName();
			// The role name is the file name up to the first dot, so "Admin.role.xml" gives
			// "Admin". A name with no dot makes indexOf return -1, and substring then throws,
			// which stops the remaining profiles.
			roleName = roleName.substring(0, roleName.indexOf("."));
			ProfileManager.saveProfile(roleName, "ROLE", xml, SYSTEM_USERNAME);
		}
	}

	private static void processProjectFiles(String baseDir, User user) throws Exception
	{
		LOG.system("Initializing default project data");

		// One stream variable serves the whole loop. It is reset to null after each close, so the
		// finally block only closes a stream left open when getDocument throws.
		FileInputStream fis = null;
		File dir = new File(baseDir);
		try {
			if (! dir.exists())
			{
				return;
			}

			File[] files = dir.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				LOG.info("Processing project " + files[i].getName());

				// Each top-level entry name is taken as a project path. An existing path is
				// deleted first, so the project is replaced, not merged.
				Path path = FileManager.getPath(files[i].getName());
				if (path != null)
				{
					LOG.info("Deleting old version of project " + files[i].getName());
					PathsDAO.delete(path);
				}
				ProjectInfo info = null;
				// Project settings come from META-INF/ProjectInfo.xml when present. Otherwise the
				// project is created as hidden and system.
				File f = new File(files[i].getAbsolutePath() + "/META-INF/ProjectInfo.xml");
				if(f.exists()) {
					fis = new FileInputStream(f);
					Document doc = XMLHandler.getDocument(fis);
					StringUtil.closeStream(fis);
					fis = null;
					info = ProjectManager.fromXML(doc);
				} else {
					info = new ProjectInfo(files[i].getName());
					info.setHidden(true);
					info.setSystem(true);
				}
				ProjectManager.create(info, SYSTEM_USERNAME);
				// Recurses over the whole project entry, META-INF included, after the project
				// record exists.
				processProjectFile(baseDir, files[i], user);
				LOG.debug("Blowout project " +files[i].getName());
				// Sent once per project, after all of its files are saved.
				ContentManager.sendBlowoutMessage(files[i].getName());
			}
		} finally {
			StringUtil.closeStream(fis);
		}
	}


	private static void processProjectFile(String baseDir, File file, User user) throws Exception
	{
		// A null user falls back to LOCAL_ADMIN_USER. Recursive calls receive the substituted
		// user.
		if (user == null)
		{
			user = SessionHandler.LOCAL_ADMIN_USER;
		}

		if (file.isDirectory())
		{
			LOG.debug("Processing directory " + file.getName());
			File[] files = file.listFiles();
			for (int i = 0; i < files.length; i++)
			{
				processProjectFile(baseDir, files[i], user);
			}
		}
		else
		{
			// process file

			String filepath = file.getAbsolutePath();
			LOG.debug("Processing file " + filepath);

			byte[] bytes = FileUtil.getFileAsBytes(file);
			// Empty or unreadable files are skipped.
			if (bytes == null || bytes.length < 1)
			{
				LOG.debug("Empty file " + filepath + " ignored");
				return;
			}

			// xmii/Projects/demo/xxx/Templates/aaa/bb.xlst
			String fullpath = filepath.substring(baseDir.length() + 1);
			// Backslashes must become '/' before parsePath, which splits only on '/'.
			fullpath = fullpath.replace('\\', '/');

			String[] parts = parsePath(fullpath);

			// parts[0] is the folder ("demo/Web") and parts[1] is the file name ("a.html"). A
			// missing folder is created with the user's name as owner.
			PathBasic p = FileManager.getBasicPath(parts[0]);
			if (p == null)
			{
				long pathId = FileManager.createPath(parts[0], user.getName());
				p = FileManager.getBasicPath(pathId);
			}

			// The type comes from the file name. Templates are saved as UTF-8 text and "Content"
			// as raw bytes, both by full path. Every other type is saved by FileManager under
			// folder p.
			String type = FileConstants.getClass(parts[1]);
			LOG.debug("Saving " + type + " to " + p);

			if (FileConstants.isTemplate(type))
			{
				TemplateManager.save(fullpath, new String(bytes, "UTF-8"), user, null, false);
			}
			else if (type.equals("Content"))
			{
				ContentManager.save(fullpath, bytes, user, false, null, false);
			}
			else
			{
				FileManager.save(p, parts[1], bytes, user.getName(), null);
			}
		}
	}

	/**
	 * Splits at the last '/'. A path with no '/' gives idx -1, and substring(0, -1) throws.
	 */
	private static String[] parsePath(String fullpath)
	{
		String[] path = new String[2];

		int idx = fullpath.lastIndexOf("/");
		path[0] = fullpath.substring(0, idx);
		path[1] = fullpath.substring(idx + 1);

		return path;
	}

	/**
	 * If system is not initialized, this method will return true indicating that system initialisation is required.
	 */
	public static final boolean isApplicationInitialisationNeeded()
	{
		try
		{
			// Only SQLException is caught.
			return DBInitDAO.isApplicationInitialisationNeeded();
		}
		catch (SQLException e)
		{
			LOG.error("Chekcking System Deployment Status",e);
		}
		// A failed status read counts as needing initialisation.
		return true;
	}

	/**
	 * After successfully finishing system initialisation, this method must be called to update the database with
	 * the information that initialisation has finished.
	 */
	public static final void initialisationFinished()
	{
		try
		{
			// A failed write is only logged, so the caller cannot tell that DSTATUS is still not
			// SUCCESS.
			DBInitDAO.set(DSTATUS, SUCCESS);
		}
		catch(Exception e)
		{
			LOG.error("DStatus still not SUCCESS",e);
		}
	}

	/**
	 * Marks the system as requiring initialisation.
	 */
	public static final void setInitialisationNeeded()
	{
		try
		{
			// Writes INITIALISE. A failure is logged with the same message as
			// initialisationFinished.
			DBInitDAO.set(DSTATUS, INITIALISE);
		}
		catch(Exception e)
		{
			LOG.error("DStatus still not SUCCESS",e);
		}
	}
}
